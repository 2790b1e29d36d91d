/*
 * Regression-test driver that reads a list of media URLs, each optionally paired with an SQL file,
 * and runs each one through an AnnotationHandler. Depending on command-line flags it parses each
 * URL, optionally extracts its media and inserts it into the database, and then prints, saves or
 * compares the resulting annotation as XML. Control moves through callbacks: the handler calls
 * parsePerformed, extractionPerformed, insertionPerformed, errorOccured or warningOccured, and
 * each one either starts the next step or calls NextURL. NextURL parses the next URL or exits the
 * process once the list is used up. The callbacks share the current URL, current annotation, start
 * time and pending sub-annotations through fields, so only one URL is in progress at a time.
 */
package oracle.ord.media.annotator.regtests;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.db.OrdFileMapping;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.listeners.OutputListener;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

// This class acts as Main class for the RegTest application
// The application performs regression testing on the AnnotationHandler
// It implements different actions for some AnnListener event

public class RegTest implements AnnListener, OutputListener
{
    /**
     * Bit flags that main ORs into m_sTestFlags and the callbacks test one by one with &; for
     * example "-pel" gives 0x0001|0x0002|0x0008 = 0x000B.
     */
    private static final short REG_TEST_FLAG_PARSE = 0x0001;
    private static final short REG_TEST_FLAG_EXTRACT = 0x0002;
    private static final short REG_TEST_FLAG_INSERT = 0x0004;
    private static final short REG_TEST_FLAG_PERFORMANCE = 0x0008;

    /**
     * Values for m_iTestCode, which picks the single check HandleTest runs; 0 is the default, so
     * without -s or -c the annotation is printed.
     */
    private static final int REG_TEST_PRINT_ANN = 0;
    private static final int REG_TEST_SAVE_ANN = 1;
    private static final int REG_TEST_COMP_ANN = 2;

    /**
     * Output mode main passes to Status.SetOutputMode for -n; it is stored in an int there and
     * cast back to short.
     */
    private static final short REG_TEST_NO_CONSOLE = -1;

    private int m_iTestCode;
    private short m_sTestFlags;
    private AnnotationHandler m_annHdlr;
    private Vector m_vctUrls;
    private Vector m_vctSqls; 
    /**
     * Created by RunTest and advanced by NextURL, so RunTest must run before any callback calls
     * NextURL.
     */
    private Enumeration m_urlEnum;
    private PrintWriter m_pw;
    private String m_szURL;

    /**
     * Public so main can change the output mode after construction.
     */
    public  Status m_stCurrent;

    /**
     * Set in parsePerformed and read in extractionPerformed once the last sub-annotation has been
     * extracted.
     */
    private Annotation m_annCurr;
    /**
     * Milliseconds since the epoch, reset before parsing and before extraction starts;
     * PrintProcessingTime measures from it.
     */
    private long m_lStartTime;
    /**
     * Sub-annotations still waiting for extraction; extractionPerformed starts the next one, so
     * only one extraction is in flight at a time.
     */
    private Enumeration m_subAnn;

    public RegTest (String szSrc, int iTestCode, short sTestFlags, String szFile) throws IOException
    {
        m_iTestCode = iTestCode;
        m_sTestFlags = sTestFlags;
        m_annCurr = null;

        // Passes this object, which implements OutputListener, to Status; mode 1 matches -v and is
        // replaced later by the mode main parsed.
        Status.initStatus (this);
        m_stCurrent = Status.getStatus ();         
        m_stCurrent.SetOutputMode ((short)1) ;

        try { m_annHdlr = new AnnotationHandler (); }
        catch (Exception e)
        { 
            System.err.println ("Unable to instantiate the AnnotationHandler.");
            System.err.println ("Error occured was: " + e.getMessage ()); 
            // Failure to create the handler ends the process with exit status 0.
            System.exit (0);
        }

        m_vctUrls = new Vector ();
        m_vctSqls = new Vector ();
        // LoadUrls keeps the two vectors index-aligned, and insertMedia relies on that to find a
        // URL's SQL file.
        LoadUrls (szSrc, m_vctUrls, m_vctSqls);

        // main always passes null here, so output goes to System.out with autoflush.
        if (szFile != null)
        {
            FileOutputStream fos = new FileOutputStream (szFile) ;
            m_pw = new PrintWriter (fos) ;
        }
        else
            m_pw = new PrintWriter (System.out, true) ;
    }

    /**
     * Walks the source annotation's attribute codes, compares the string form of each value with
     * the destination's value for the same code, and stops at the first mismatch with -1. Returns
     * 0 when all match or the source has no attributes; attributes present only in the destination
     * are not checked.
     */
    public int CompareAttributes (String szIndent, Annotation annSrc, Annotation annDst)
    {
        String        szAttrValSrc ;
        String        szAttrValDst ;
        String        attrCode ;
        AnnotationDesc annDesc = annSrc.getDescriptor ();
        
        for (Enumeration e = annSrc.getAttributes() ; e.hasMoreElements() ;) 
        {
            attrCode = (String)e.nextElement () ;

            szAttrValSrc = annSrc.getAttribute(attrCode).toString() ;
            szAttrValDst = annDst.getAttribute(attrCode).toString() ;

            if (szAttrValSrc.compareTo (szAttrValDst) != 0)
            {
                Print (szIndent + "-- " + "Attribute Comparision failed for attrCode = " + 
                    annDesc.getAttributeDesc (attrCode).getProperty ("AttributeName"));

                Print (szIndent + "--  " + "Src value is <" + szAttrValSrc + ">");
                Print (szIndent + "--  " + "Dst value is <" + szAttrValDst + ">");

                return -1;
            }
            else
                
                Print (szIndent + "-- " + "Attribute Comparision succeded for attrCode = " + 
                    annDesc.getAttributeDesc (attrCode).getProperty ("AttributeName"));
        }

        return 0;
    }

    /**
     * Prints without a newline and flushes, so its text keeps its place among Print lines on the
     * same writer.
     */
    public void ConsoleOutput (String szMessage)
    {
        m_pw.print (szMessage);
        m_pw.flush ();
    }

    /**
     * Loads the stored annotation from "<last URL path segment>.xml" in the working directory, the
     * same name HandleSaveTest writes, so a -s run produces the files a later -c run reads. For
     * example, "file:/media/clip.mov" gives getFile "/media/clip.mov" and then "clip.mov.xml". Any
     * failure is printed and no comparison is made.
     */
    public void HandleCompTest (Annotation annCurrent)
    {
        Annotation annStored = null;

        try
        {
            URL url = new URL (m_szURL);
            String szSrcFile = url.getFile ();
            // With no '/', lastIndexOf returns -1 and +1 keeps the whole string.
            String szDstFile = szSrcFile.substring (szSrcFile.lastIndexOf("/") + 1);
            szDstFile = szDstFile + ".xml";

            FileReader frDst = new FileReader (szDstFile);
            annStored = m_annHdlr.importFromXML (frDst); 
        }
        catch (Exception e)
        {
            Print (Utils.GetShortName (e) + " <" + e.getMessage () + ">");
            Print ("-- Unable to load  stored annotation");

            return;
        }

        Print ("-- Comparing Annotation for media <" + m_szURL + ">...");
        HandleCompTest (annCurrent, annStored, "", "/" + Utils.GetShortName (annCurrent));
    }

    /**
     * Recursively compares attributes, then pairs sub-annotations by position, building paths such
     * as "/A/B". An attribute mismatch stops this level before the "Done" line, and a missing
     * destination child stops the loop; extra destination children are not reported. A failure in
     * a child does not stop its siblings.
     */
    private void HandleCompTest (Annotation annSrc, Annotation annDst, String szIndent, 
        String szAnnPath)
    {
        // Compare Annotation attributes
        Print (szIndent + "-- Comparing Annotation: " + szAnnPath + "...");
        if (CompareAttributes (szIndent + "  ", annSrc, annDst) == -1)
            return;

        // Compare Sub Annotations
        Enumeration enSrc = annSrc.getSubAnnotations ();
        Enumeration enDst = annDst.getSubAnnotations ();
        Annotation annTmpSrc;
        Annotation annTmpDst;
        String      szShortName;

        while (enSrc.hasMoreElements ())
        {
            annTmpSrc = ((Annotation) enSrc.nextElement ());
            if (!enDst.hasMoreElements ())
            {
                Print (szIndent + "  -- " + "Sub Annotation Comparision failed: missing sub annotation in " + szAnnPath);
                return;
            }
            annTmpDst = ((Annotation) enDst.nextElement ());
            szShortName = Utils.GetShortName (annTmpSrc);

            HandleCompTest (annTmpSrc, annTmpDst, szIndent + "  ", szAnnPath + "/" + szShortName);
        }

        Print (szIndent + "-- Comparing Annotation: " + szAnnPath + "... Done");
    }

    /**
     * Writes the XML to System.out directly rather than to m_pw, between two progress lines that
     * go through Print.
     */
    public void HandlePrintTest (Annotation annCurrent)
    {
        Print ("-- Print Annotation for media <" + m_szURL + ">...");

        PrintWriter pw = new PrintWriter (System.out, true);
        m_annHdlr.exportToXML (pw, annCurrent);
        pw.flush ();

        Print ("-- Print Annotation for media <" + m_szURL + ">... Done");
    }

    /**
     * Writes the annotation as XML to "<last URL path segment>.xml" in the working directory,
     * replacing any existing file; a bad URL or a write error is printed and reported as Failed.
     */
    public void HandleSaveTest (Annotation annCurrent)
    {
        Print ("-- Save Annotation for media <" + m_szURL + ">...");

        OutputStreamWriter fw = null;
        URL url;
        
        try { url = new URL (m_szURL); }
        catch (Exception e)
        {
            Print (Utils.GetShortName (e) + " <" + e.getMessage () + ">");
            Print ("-- Save Annotation for media <" + m_szURL + ">... Failed");
            return;
        }

        String szDstFile = url.getFile ();
        szDstFile = szDstFile.substring (szDstFile.lastIndexOf("/") + 1);
        szDstFile = szDstFile + ".xml";

        try
        {
            fw = new FileWriter (szDstFile);
            m_annHdlr.exportToXML (fw, annCurrent);
            fw.flush ();
            fw.close ();
        }
        catch (Exception e)
        {
            Print (Utils.GetShortName (e) + " <" + e.getMessage () + ">");
            Print ("-- Save Annotation for media <" + m_szURL + ">... Failed");
            return;
        }

        Print ("-- Save Annotation for media <" + m_szURL + ">... Done");
    }

    /**
     * Codes other than the three constants do nothing.
     */
    public void HandleTest (Annotation annCurrent)
    {
        switch (m_iTestCode)
        {
        case REG_TEST_PRINT_ANN:
            HandlePrintTest (annCurrent);
            break;

        case REG_TEST_SAVE_ANN:
            HandleSaveTest (annCurrent);
            break;

        case REG_TEST_COMP_ANN:
            HandleCompTest (annCurrent);
            break;
        }
    }

    /**
     * Each non-blank line has the form "url=sqlfile". StringTokenizer splits on every '=' and
     * skips empty tokens, so the URL is the text before the first '=', only the next token is kept
     * as the SQL file, and a line made only of '=' adds nothing. An exception while reading ends
     * loading silently, keeping the lines read so far.
     */
    public void LoadUrls (String szFileName, Vector vctUrls, Vector vctSql) throws IOException
    {
        BufferedReader br = new BufferedReader (new FileReader (szFileName));
        String  szLine;
        String  szUrl;    
        String  szSql;

        try
        {        
        while ((szLine = br.readLine ()) != null)
        {
            if (szLine.trim ().length () == 0)
                continue;

            StringTokenizer st = new StringTokenizer (szLine, "=");
            if (st.hasMoreTokens ())
            {
                // get Url
                szUrl = st.nextToken ();
                vctUrls.addElement (szUrl);

                // and Sql
                if (st.hasMoreTokens ())
                {
                    szSql = st.nextToken ();
                    vctSql.addElement (szSql);
                }
                else
                    vctSql.addElement (null);
            }
        }
        }
        catch (Exception e) { return ; }
    }

    /**
     * Callbacks drive the loop, so this exit is what ends a run that has processed every URL.
     */
    public void NextURL ()
    {
        if (m_urlEnum.hasMoreElements ())
            parseMedia ((String) m_urlEnum.nextElement ());
        else 
            System.exit (0);  
    }

    public void Print (String szMsg)
    {
        m_pw.println (szMsg);
        m_pw.flush ();
    }

    /**
     * Does nothing unless -l was given. For example, 125432 ms elapsed gives millis 432 and 125
     * seconds, which becomes 2 minutes and 5 seconds, printed as "2:5.432" without zero padding.
     */
    public void PrintProcessingTime (Calendar cal)
    {
        if ((m_sTestFlags & REG_TEST_FLAG_PERFORMANCE) == 0)
            return;   

        // print the perfomance 
        long lNow = cal.getTime ().getTime ();
        long lMillis = (lNow - m_lStartTime) % 1000 ; 
        long lSecond = (lNow - m_lStartTime) / 1000 ;
        long lMinute = lSecond / 60 ;
    
        lSecond = lSecond % 60 ;

        NumberFormat nf = NumberFormat.getInstance () ; 
        nf.setMinimumIntegerDigits (2) ;

        Print ("-- Processing Time: " + lMinute + ":" + lSecond + "." + lMillis);  
    }

    public static void PrintUsage ()
    {
        System.err.println ("Usage RegTest -hpei[s|c][n|m|v|t]x "+
                "url_source_fileName\n where: " +                
                "\n        -h print this message and exit"+
                "\n        -p indicates that the source has to be parsed and an annotation created"+
                "\n        -e samples have to be extracted from the annotation source"+
                "\n        -i the annotation as to be inserted into the database"+
                "\n        -s after the annotation is created, it is saved to file"+
                "\n        -c after the annotation is created, it is compared to a saved one"+
                "\n        -n keep output messages to none other than exceptions"+
                "\n        -m keep output messages to the minimum"+
                "\n        -v set output mode to verbose"+
                "\n        -t set output mode to trace"+
                "\n        -l log additional info as performance timing"+
                "\n        url_source_fileName properties file with url-sql file pair\n");
    }

    /**
     * Starts only the first URL; the callbacks chain the rest. With an empty list nothing is
     * parsed and the method just returns.
     */
    public void RunTest () throws IOException
    {
        m_urlEnum = m_vctUrls.elements ();
        if (m_urlEnum.hasMoreElements ())
            parseMedia ((String) m_urlEnum.nextElement ());
    }

    /**
    * Handle the parse error condition
    * @param annTriggered    The failed annotation
    * @param e               The exception that triggered this event
    */  
    public void errorOccured (Annotation annTriggered, Exception e)
    {
        // Any failed step abandons the current URL and moves on to the next one.
        Print (Utils.GetShortName (e) + " <" + e.getMessage () + ">");
        e.printStackTrace ();
        NextURL ();
    }

    /**
    * Extract the media of the annotation's sub annotations, or of the
    * annotation itself when it has none
    * @param annotation              the annotation whose media is extracted
    */    
    public void extractMedia (Annotation annotation)
    {
        // Extracts only the first sub-annotation here, or the annotation itself when it has none;
        // extractionPerformed starts the rest one by one.
        Print ("-- Extracting Media <" + m_szURL + ">...");

        m_lStartTime = Calendar.getInstance ().getTime ().getTime ();
        m_subAnn = annotation.getSubAnnotations ();
        if (m_subAnn.hasMoreElements ())        
            m_annHdlr.extractMedia ((Annotation)m_subAnn.nextElement (), this);  
        else
            m_annHdlr.extractMedia (annotation, this);  
    }

    /**
    * Notify the extraction has been done
    * @param annotation      the annotation whose extraction has been done 
    */
    public void extractionPerformed (Annotation annotation)
    {
        // The start time is not reset between sub-annotations, so each later timing includes the
        // earlier extractions.
        PrintProcessingTime (Calendar.getInstance ());
        Print ("-- Extracting Media <" + m_szURL + ">... Done");

        if (m_subAnn.hasMoreElements ())        
        {
            m_annHdlr.extractMedia ((Annotation)m_subAnn.nextElement (), this);  
            return;
        }

        // After the last extraction, runs the test on the parsed annotation and then either
        // inserts it or moves on. With -e but neither -i nor -p, no further URL is started.
        HandleTest (m_annCurr);  
        if ((m_sTestFlags & REG_TEST_FLAG_INSERT) != 0)
            insertMedia (m_annCurr);
        else if( (m_sTestFlags & REG_TEST_FLAG_PARSE) != 0)
            NextURL ();  
    }

    /**
     * Insert the media into the database
     * @param annotation      The annotation whose is wanted to be inserted
     */    
    public void insertMedia (Annotation annotation)
    {
        Print ("-- Inserting Media <" + m_szURL + ">...");

        // indexOf returns the first match, so a URL listed twice always uses the SQL file from its
        // first line.
        int index = m_vctUrls.indexOf (m_szURL);

        String sqlFile = (String)m_vctSqls.elementAt (index);
        if (sqlFile == null)
        {
            Print ("-- Inserting Media: Invalid Sql fiel specified. No insertion performed.");
            NextURL ();
            return;
        }

        // The SQL file is the upload template; insertionPerformed or errorOccured moves on.
        m_annHdlr.insertMedia (annotation, new OrdFileMapping (sqlFile), this);
    }

    /**
     * Notify the media has been inserted in the database
     * @param annotation              the annotation whose insertion has been done
     * @param con      the connection that can be used for commit, rollback or close connection
     */    
    public void insertionPerformed (Annotation annotation, Connection con)
    {
        // Timing is measured from the start time set when parsing or extraction began, so it
        // includes those steps.
        PrintProcessingTime (Calendar.getInstance ());
        Print ("-- Inserting Media <" + m_szURL + ">... Done");

        try
        {
            // Commits and closes the connection the handler passed in; an SQL failure is only
            // printed.
            con.commit ();
            con.close ();
        }
        catch (SQLException e)
        {
            e.printStackTrace ();
        }

        // Without -p, the run stops after this URL's insertion.
        if ((m_sTestFlags & REG_TEST_FLAG_PARSE) != 0)
            NextURL ();
    }

    public static void main (String arg[])
    {
        short sTestFlags = 0;
        int iTestCode = 0;
        int iOutputMode = 0;
        String szSrc = null;
        String szDst = null;

        // An argument starting with '-' is a set of one-letter options, and unknown letters are
        // ignored; any other argument is the source file, and the last one given wins. A later -s
        // or -c overrides an earlier one.
        for (int i = 0; i < arg.length; i++)
        {
            // If its starts with an '-'
            if (arg[i].charAt (0) == '-')
            {
                for (int j = 1; j < arg[i].length (); j++)
                {
                    switch (arg[i].charAt (j))
                    {
                    case 'c':
                        iTestCode = REG_TEST_COMP_ANN;
                        break;

                    case 'e':
                        sTestFlags |= REG_TEST_FLAG_EXTRACT;
                        break;

                    case 'h':
                        // -h prints usage and ends main at once, even partway through the options.
                        PrintUsage ();
                        return;

                    case 'i':
                        sTestFlags |= REG_TEST_FLAG_INSERT;
                        break;

                    case 'l':
                        sTestFlags |= REG_TEST_FLAG_PERFORMANCE;
                        break;

                    case 'm':
                        iOutputMode = 0;
                        break;

                    case 'n':
                        iOutputMode = REG_TEST_NO_CONSOLE;
                        break;
                        
                    case 'p':
                        sTestFlags |= REG_TEST_FLAG_PARSE;
                        break;

                    case 's':
                        iTestCode = REG_TEST_SAVE_ANN;
                        break;

                    case 't':
                        iOutputMode = 2;
                        break;

                    case 'v':
                        iOutputMode = 1;
                        break;
                    }   // switch
                }   // for
            }   // if
            // It is a file name
            else
                szSrc = new String (arg[i]);
        }

        // Did we detect a file name
        if   (szSrc == null || sTestFlags == 0) 
        {
            PrintUsage ();        
            return;
        }

        RegTest rt = null;
        try 
        {
            rt = new RegTest (szSrc, iTestCode, sTestFlags, szDst);
            // Replaces the mode set in the constructor with the one from the command line.
            rt.m_stCurrent.SetOutputMode ((short) iOutputMode) ;

            rt.RunTest ();
        }
        catch (Exception e)
        { 
            e.printStackTrace ();
            System.err.println (Utils.GetShortName (e) + " <" + e.getMessage () + ">");
            System.err.println ("Test Initialization failed.");
        }
    }

    /**
    * Parse the media whose url is the parameter
    * @param szURLName       the media url to be parsed 
    */ 
    public void parseMedia (String szURLName)
    {
        Print(" ");
        Print ("-- ");
        Print ("-- ");
        Print ("-- Parsing Media <" + szURLName + ">...");
        // Recorded before parsing starts because every callback reads m_szURL for its messages and
        // file names.
        m_szURL = szURLName;
        m_lStartTime = Calendar.getInstance ().getTime ().getTime ();
        m_annHdlr.parseMedia (szURLName, this);
    }

    /**
    * Notify the parsing has been done
    * @param annotation      the annotation created by the parsing 
    */
    public void parsePerformed (Annotation annotation)
    {
        PrintProcessingTime (Calendar.getInstance ());
        Print ("-- Parsing Media <" + m_szURL + ">... Done");

        // Kept for extractionPerformed, which has only the extracted sub-annotation in hand.
        m_annCurr = annotation;
        // One branch is chosen here, in the order extract, insert, then test. Extraction runs the
        // test from its completion callback and insertion runs it before uploading; both move to
        // the next URL from their own completion callbacks.
        if ((m_sTestFlags & REG_TEST_FLAG_EXTRACT) != 0)
            extractMedia (annotation);
        else if ((m_sTestFlags & REG_TEST_FLAG_INSERT) != 0)
        {
            HandleTest (annotation);
            insertMedia (annotation);  
        }
        else if ((m_sTestFlags & REG_TEST_FLAG_PARSE) != 0)
        {
            HandleTest (annotation);
            NextURL ();  
        }
    }  

    /*
    * Handle the parse warning event
    * @param annotation      The partial annotation object obtained
    * @param e               The parse exception that triggered this event
    */ 
    public void warningOccured (Annotation annotation, Exception e)
    {
        // Warnings are handled like errors: the partial annotation is not tested and the next URL
        // is started.
        Print (Utils.GetShortName(e) + " <" + e.getMessage () + ">");
        e.printStackTrace ();
        NextURL ();
    }
}
