package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.utils.Status;

/*******************************************************************************
<b>PLSQLPreprocessor</b> is the class that translates a PL/SQL template,
containing flow control constructs, into the JDBC statement which is sent
to the database.<p>

The flow control constructs (ifdef, ifequals, iterate, track) are evaluated
against the given Annotation, and <code>${attribute}</code> references are
replaced by the attribute values. Upload constructs register UploadDirectives
for the media source or the annotation's XML document.<p>


Notable Private Data Members<br>
<table>
<tr> <b>m_vctUploads</b> A list of UploadDirectives (supports multiple uploads)
</tr>
<tr> <b>m_sbOutput</b> The translated SQL statement
</tr>
</table>
*******************************************************************************/
public class PLSQLPreprocessor {

    ////////////////////////
    // Private data members
    ////////////////////////
    
    /** The Status/Logging module */
    private Status m_stCurrent = Status.getStatus();

    /** The translated SQL statement */
    private StringBuffer m_sbOutput;
    
    /** The UploadDirectives collected while preprocessing */
    private Vector m_vctUploads;

    /** A handle for calling the methods in AnnotationHandler **/
    private AnnotationHandler m_annHandler;
    
    ///////////////////////
    // Constants
    ///////////////////////
    
    /** Delimiters for the flow control to do nesting, iterating, and checks */
    static final String
        SZ_IFDEF_DELIM_BEG = "${MANN_BEGIN_IFDEF}" ,
        SZ_IFDEF_DELIM_END = "${MANN_END_IFDEF}" ,
        SZ_IFEQUALS_DELIM_BEG = "${MANN_BEGIN_IFEQUALS}" ,
        SZ_IFEQUALS_DELIM_END = "${MANN_END_IFEQUALS}" ,
        SZ_ITERATE_DELIM_BEG = "${MANN_BEGIN_ITERATE}" ,
        SZ_ITERATE_DELIM_END = "${MANN_END_ITERATE}" ,
        SZ_TRACK_DELIM_BEG = "${MANN_BEGIN_TRACK}" ,
        SZ_TRACK_DELIM_END = "${MANN_END_TRACK}" ,
        SZ_UPLOAD_SRC = "${MANN_UPLOAD_SRC}" ,
        SZ_UPLOAD_XML = "${MANN_UPLOAD_XML}" ;

    /** String representation of a new line object */
    private static final String ms_szNewLine = 
        System.getProperty("line.separator");


    ////////////////////////
    // Error Codes
    ////////////////////////

    protected static final int 
    
    // Content Errorcodes
        MANNPREPROC_ERR_MISSING_BRAC              = 101,
        MANNPREPROC_ERR_MISSING_DELIM             = 102,
    
    // Annotation Errors
        MANNPREPROC_ERR_INVALID_ANN               = 201,
        MANNPREPROC_ERR_INVALID_ATT               = 202,
        
    // Security Errors
        MANNPREPROC_ERR_FORBID_ANN                = 301,
        MANNPREPROC_ERR_FORBID_ATT                = 302,
        
    // New Content Errorcodes: 3xx
        MANNPREPROC_ERR_MISSING_ARG               = 303;

    //////////////////////////
    // Static Data Structures
    //////////////////////////
    
    /** Facilitate Class comparisons **/
    private static final Class ANNOTATION_CLASS =
        (new Annotation()).getClass();

    ////////////////////////
    // Source line
    ////////////////////////
    private class SQLLine {
        ////////////////////////
        // Private data members
        ////////////////////////
        String  m_szContent = null;
        /**
         * Set from a 1-based counter that includes comment lines, so it matches the line number in
         * the source template even though comment lines are never stored.
         */
        int     m_iLineNum = -1;
        
        ////////////////////////
        // Construction
        ////////////////////////

        /*
        ** Parameters:
        **      szContent (input) - content
        **      iLineNum (input) - line num
        */
          
        public SQLLine(String szContent, int iLineNum){
            m_szContent = szContent;
            m_iLineNum = iLineNum;
        }

        ////////////////////////
        // Accessors
        ////////////////////////

        public String GetContent(){
            return m_szContent;
        }
        public int    GetLineNum(){
            return m_iLineNum;
        }
    }

    ////////////////////////
    // Exceptions
    ////////////////////////
    // ExceptionInfo - passing information along exceptions
    private class ExceptionInfo {
        ////////////////////////
        // Private data members
        ////////////////////////
        String  m_szAnnotation = null;
        /**
         * Stays null for errors that concern only an annotation; GetErrString reads it only for
         * the attribute codes 202 and 302.
         */
        String  m_szAttribute  = null;
        
        ////////////////////////
        // Construction
        ////////////////////////

        /*
        ** Members:
        **      szAnnotation (input) - annotation
        */
          
        public ExceptionInfo(String szAnnotation){
            m_szAnnotation = szAnnotation;
            m_szAttribute = null;
        }

        /*
        ** Members:
        **      szAnnotation (input) - annotation
        **      szAttribute  (input) - attribute
        */

        public ExceptionInfo(String szAnnotation, String szAttribute){
            m_szAnnotation = szAnnotation;
            m_szAttribute = szAttribute;
        }

        ////////////////////////
        // Accessors
        ////////////////////////

        public String GetAnnotation(){
            return m_szAnnotation;
        }
        
        public String GetAttribute(){
            return m_szAttribute;
        }
    }

    /*
    ** Parent Syntax_Exception Class
    */
    public static class SyntaxException 
        extends AnnotatorException {
        ////////////////////////
        // Private data members
        ////////////////////////

        /** Error Code: */
        int m_iErrCode = 0;

        ////////////////////////
        // Construction
        ////////////////////////
        
        // For Create method below
        protected SyntaxException(int iErrCode, String szMsg){
            super(szMsg);

            m_iErrCode = iErrCode;
        } 
        
        // Catcher Constructor
        protected SyntaxException(int iErrCode, String szMsg, AnnotatorException xc){
            super(szMsg, xc);

            m_iErrCode = iErrCode;
        }
        
        /**
         * Leaves the error code at 0, so when this exception is later wrapped by Create(SQLLine,
         * ...) the message starts with "0: ".
         */
        public SyntaxException(String szMsg, AnnotatorException xc){
            super(szMsg, xc);
        }
        
        ////////////////////////
        // Imperatives
        ////////////////////////
        
        /*
        ** Parameters:
        **      iErrCode (input) - error code
        **      info (input)     - exception information
        */
        
        public static SyntaxException Create(int iErrCode, ExceptionInfo info){
            // Info may be null only for codes whose message does not read it (101, 303 and unknown
            // codes); the other codes dereference it in GetErrString.
            String szMsg = GetErrString(iErrCode, info);
            
            return new SyntaxException(iErrCode, szMsg);
        }
        
        /**
         * The message reads "<code>: Syntax Error <wrapped text>", and the cause carries the line
         * number and content. GetExceptionType is static and called unqualified here, so the type
         * text is always "Syntax Error ", even when the wrapped exception is a
         * ValueNotFoundException.
         */
        public static SyntaxException Create(SQLLine sline, SyntaxException sexpWrapped){
            // Combine this error with the line it occurred on
            String szMsg = new 
                String(sexpWrapped.GetErrorCode() + ": " 
                             + GetExceptionType() 
                             + sexpWrapped.toString()); 
            
            String szLine = new 
                String("at Line #" 
                             + sline.GetLineNum() 
                             + ": [" 
                             + sline.GetContent() 
                             + "]");
            
            SyntaxException xcLine = new SyntaxException(sexpWrapped.GetErrorCode(), szLine);
            
            return new SyntaxException(sexpWrapped.GetErrorCode(), szMsg, xcLine); 
        }
        
        public static String GetErrString(int iErrCode, ExceptionInfo info){
            switch(iErrCode){
                case   MANNPREPROC_ERR_MISSING_BRAC:
                    return new String("Missing closing bracket ");
                case   MANNPREPROC_ERR_MISSING_DELIM:
                    return new String("Missing closing flow delimiter " + info.GetAnnotation());
                
                // New Content Errorcodes: 3xx
                case   MANNPREPROC_ERR_MISSING_ARG:
                    return new String("Missing argument ");
                
                // Annotation Errors
                case   MANNPREPROC_ERR_INVALID_ANN:
                    return new String( "Invalid annotation " + info.GetAnnotation() );
                case   MANNPREPROC_ERR_INVALID_ATT:
                    return new String( "Invalid attribute " + info.GetAttribute()
                                                            + " for annotation " 
                                                            + info.GetAnnotation() );
                    
                // Security Errors
                case   MANNPREPROC_ERR_FORBID_ANN:
                    return new String( "Forbidden annotation " + info.GetAnnotation() );
                case   MANNPREPROC_ERR_FORBID_ATT:
                    return new String( "Forbidden attribute " + info.GetAttribute()
                                                              + " for annotation " 
                                                              + info.GetAnnotation() );
                
                default:
                    return new String("Unknown SyntaxError");
            }
        }
        
        ////////////////////////
        // Accessors
        ////////////////////////
        
        public int GetErrorCode(){
            return m_iErrCode;
        }
        
        public static String GetExceptionType(){
            return new String("Syntax Error ");
        }
    }
    
    // Value Not Found Exception
    public static class ValueNotFoundException
        extends SyntaxException {
        ////////////////////////
        // Construction
        ////////////////////////
        
        protected ValueNotFoundException(int iErrCode, String szMsg){
            super(iErrCode, szMsg);
        }
        
        ////////////////////////
        // Imperatives
        ////////////////////////
        
        public static String GetErrString(int iErrCode, ExceptionInfo info){
            return new String("");
        }
        
        public static String GetExceptionType(){
            return new String("Value Not Found ");
        }
    }

    //////////////////////////
    // Construction
    //////////////////////////
    
    /*
    ** Parameters:
    **      annHandler (input/output) - a handler which helps call the necessary
    **          modules
    */
    public PLSQLPreprocessor(AnnotationHandler annHandler) {
        m_annHandler = annHandler;
        m_vctUploads = new Vector();
    }


    //////////////////////////
    // Imperatives
    //////////////////////////
    
    /*
    ** Parameters:
    **      rdr (input/output) - reader with which to access file
    **
    ** Returns:
    **      Vector (Element = SQLLine) - the non-comment lines of the original file,
    **      or null on a read error
    */
    
    private Vector DumpFileToVector(BufferedReader rdr) {
        // Reads until readLine returns null or EOFException is thrown. Any other IOException ends
        // the read with null, so no partial content is returned.
        Vector v = new Vector();
        String szLine = null;
        int iLine = 0;
        while (true) {
            try {
                szLine = rdr.readLine();
            } catch (EOFException ex) {
                break;
            } catch (IOException ex) {
                m_stCurrent.Report((short) 0, "Warning: Non EOF IOException thrown");
                m_stCurrent.ReportError((short) 1, ex);
                return null;
            }

            if (szLine == null)
                break;
            else
                iLine++;

            // Comment lines are dropped here, before any construct is recognised, so a construct
            // written on a comment line is never seen.
            if (!IsComment(szLine)) {
                m_stCurrent.Report((short) 2, new StringBuffer("Read a real line: ")
                    .append(szLine).toString());
                v.addElement(new SQLLine(szLine, iLine));
            } else  {
                m_stCurrent.Report((short) 2, new StringBuffer("Read a comment line: ")
                    .append(szLine).toString());
            }
        }

        return v;
    }

    /*
    ** By passing in delimiters, this function will extract a portion of the code,
    ** up to the matching end delimiter.
    **
    ** Parameters:
    **      szBegDelim (input) - beginning delimiter of the block
    **      szEndDelim (input) - ending delimiter of the block
    **      xr (input/output) - the remaining lines
    **
    ** Returns:
    **      Vector of the lines within the block
    */

    private Vector GetBlockDelimitedBy(String szBegDelim, String szEndDelim, Enumeration xr) 
        throws SyntaxException {
        return GetBlockDelimitedBy(szBegDelim, szEndDelim, true, xr);
    }
    
    /**
     * Consumes lines from the shared enumeration up to and including the matching end delimiter;
     * the end line itself is not returned. Only delimiters of this kind change the depth, so other
     * constructs pass through as plain lines. Example, after the caller has read
     * "${MANN_BEGIN_IFDEF} A": the lines "${MANN_BEGIN_IFDEF} B", "x", "${MANN_END_IFDEF}",
     * "${MANN_END_IFDEF}" take the depth to 2, 2, 1 and 0, and the first three are returned.
     */
    private Vector GetBlockDelimitedBy(String szBegDelim, String szEndDelim, boolean bReturnVector, Enumeration xr) 
        throws SyntaxException {

        // Vector of the lines within the block, or of one string holding them all
        Vector vctReturn = new Vector();
        
        // The number of blocks we're "in" at any given time:
        // iDepth == 0 --> Block finished.
        int iDepth = 1;
        SQLLine xLine = null;
        String szLine = null;
        
        // Flag for whether we completed the block or not
        boolean bCompleted = false;
        
        StringBuffer sb = new StringBuffer();

        // While there's still input,
        while (xr.hasMoreElements()) {
            // Get next line
            xLine = (SQLLine) xr.nextElement();
            szLine = xLine.GetContent();
            
            // If we see the beginning delimiter,
            // then we've increased our depth (nested block)
            if (szLine.trim().startsWith(szBegDelim)) {
                iDepth++;
            }
            
            // If we see the ending delimiter,
            if (szLine.trim().startsWith(szEndDelim)) {
                // Decrease our depth,
                iDepth--;
                
                // If the outermost block is closed,
                if (iDepth == 0)
                {
                    m_stCurrent.Report((short) 2, "Finished Block");
                    bCompleted = true;
                    break;
                }
            }

            // With bReturnVector false, the lines are joined with "\n" into a single string
            // element; callers use this form only to skip a block.
            if (bReturnVector)
                vctReturn.addElement(xLine);
            else
                sb.append(szLine + "\n");
        }
        
        // Compose the information that we'll pass along in the error
        String szStatStart = new StringBuffer(szBegDelim)
            .append(" ... ")
            .append(szEndDelim)
            .toString();
        
        // Reached when the input runs out first; by then every remaining line has been consumed.
        if (!bCompleted) {
            throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_DELIM,
                new ExceptionInfo(szStatStart));
        }

        if (!bReturnVector) {
            vctReturn.addElement(sb.toString());
        }
        return vctReturn;
    }

    /**
     * m_sbOutput is created by Preprocess, so this is only meaningful after a call to it.
     */
    public String GetJDBCStatement() {
        return m_sbOutput.toString();
    }

    /**
     * The enumeration is passed through so that a construct can consume its own block; when this
     * returns, the caller's loop resumes after the block's end delimiter. A construct is
     * recognised only as the first whitespace-separated token of a line. Its arguments are the
     * following tokens, and anything after them is ignored.
     */
    private void InterpretLine(Annotation ann, SQLLine xLine, Enumeration xr) 
        throws SyntaxException, ValueNotFoundException, IOException {
        
        String szContent = xLine.GetContent();
        
        // If line is empty then append a new-line
        if (szContent.trim().length() == 0) {
            // Whitespace-only lines emit just a line separator.
            m_sbOutput.append(ms_szNewLine);
            return;
        }

        // Get the tokens of the line we're on
        StringTokenizer st = new StringTokenizer(szContent);
        try {
            // See if the pre-processor knows how to parse it or not
            String szWord = nextToken(st);

            // A track block uses the iterate logic but is applied to the first matching
            // sub-annotation only.
            if (szWord.compareTo(SZ_ITERATE_DELIM_BEG) == 0) {
                // if iterate
                parseIterateBlock(ann, nextToken(st), xr, true);
            } else if (szWord.compareTo(SZ_IFDEF_DELIM_BEG) == 0) {
                // if ifdef
                parseIfDefBlock(ann, nextToken(st), xr);
            } else if (szWord.compareTo(SZ_IFEQUALS_DELIM_BEG) == 0) {
                // if ifequals
                parseIfEqualsBlock(ann, nextToken(st), nextToken(st), xr);
            } else if (szWord.compareTo(SZ_TRACK_DELIM_BEG) == 0) {
                // if track
                parseIterateBlock(ann, nextToken(st), xr, false);
            } else if (szWord.compareTo(SZ_UPLOAD_SRC) == 0) {
                parseUploadSource(ann, nextToken(st));
            } else if (szWord.compareTo(SZ_UPLOAD_XML) == 0) {
                parseUploadXML(ann, nextToken(st));
            } else {
                // general case
                String szTemp = replaceAttributes(ann, szContent);
                // Plain lines go through attribute substitution and end with the platform line
                // separator.
                m_sbOutput.append(szTemp + ms_szNewLine);
            }
        } catch (ValueNotFoundException ex) {
            // An error in a nested line is wrapped once more by each enclosing construct line it
            // passes through on the way out.
            throw SyntaxException.Create(xLine, ex);
        } catch (SyntaxException ex) {
            throw SyntaxException.Create(xLine, ex);
        }
    }
    
    /*
    ** First strips to the trimmed content.
    ** Then, tests for string comparison.
    */
    
    private static boolean IsComment(String szLine) {
        // A null line counts as a comment. The test is a case-sensitive prefix test on the trimmed
        // text, so "rem", "REM" and anything starting with them, such as "remark", are comments,
        // while "Rem" is not.
        if (szLine == null)
            return true;

        if (szLine.trim().startsWith("--") ||
            szLine.trim().startsWith("rem") ||
            szLine.trim().startsWith("REM"))
            return true;
        else
            return false;
    }

    public void Preprocess(Annotation ann, Reader rdr) 
        throws SyntaxException, ValueNotFoundException, IOException {

        // Resetting both fields lets one instance be reused. getUploadDirectives returns this same
        // Vector, so a reference kept from an earlier run is emptied here.
        m_vctUploads.removeAllElements();  
        m_sbOutput = new StringBuffer();

        // Handler for file input
        BufferedReader brFile = null;
        try {
            brFile = new BufferedReader(rdr);
        } catch (Exception ex) {
            m_stCurrent.ReportError((short) 1, ex);
            return;
        }

        // Translate the file into a vector of lines
        Vector vctXMLContent = DumpFileToVector(brFile);
        if (vctXMLContent == null)
            throw new IOException("Unable to read the template");

        // Parse the lines in the vector
        parse(ann, vctXMLContent.elements());
    }
    
    /*
    ** Converts single quotes to double single quotes, as per SQL syntax
    ** Strips carriage return from the string
    **
    ** Parameters:
    **      szOut (input) - string to be converted
    **      szUncommented (output) - receives the converted string
    **
    ** Returns:
    **      the number of single quotes doubled
    */
    
    private int alterQuotes(String szOut, StringBuffer szUncommented) {
        
        // To keep track of the number of single quotes altered for reporting
        int iQuotes = 0;
        // Each single quote is written twice and carriage returns are dropped. Example: "it's\r\n"
        // becomes "it''s\n" and the method returns 1. The result is longer than the input by the
        // returned count minus the number of dropped carriage returns.
        StringBuffer szNoQuotes = new StringBuffer();
        
        int iLength = szOut.length();
        
        // For every character,
        for (int i = 0; i < iLength; i++) {
            char c = szOut.charAt(i);
            
            // To double up on the quotes
            if (c == '\'') {
                iQuotes++;
                szNoQuotes.append(c);
            }

            // But remove the return characters.
            if (c != '\r') {
                szNoQuotes.append(c);
            }
        }
        
        szUncommented.append(szNoQuotes.toString());
        return iQuotes;
    }

    public Vector getUploadDirectives() {
        return m_vctUploads;
    }

    /**
     * Turns a missing argument into code 303; passing null info is acceptable because that message
     * does not read it.
     */
    private String nextToken(StringTokenizer st) throws SyntaxException {
        String sz = null;
        try {
            sz = st.nextToken();
        } catch (NoSuchElementException ex) {
            throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_ARG, null);
        }

        return sz;
    }

    /**
     * Called again for the lines of each accepted block, so nesting is handled by recursion over
     * the block's own enumeration.
     */
    private void parse(Annotation ann, Enumeration xr) 
        throws SyntaxException, ValueNotFoundException, IOException {
        SQLLine xLine = null;
            
        // Parse the lines, one by one
        while (xr.hasMoreElements()) {
            xLine = (SQLLine)(xr.nextElement());
            InterpretLine(ann, xLine, xr);
        }
    }

    /**
     * Any non-null value, including an empty string, enables the block. The block is consumed in
     * both branches, so the outer enumeration always resumes past its end delimiter. Skipped lines
     * are not interpreted, so errors inside them are not reported.
     */
    private void parseIfDefBlock(Annotation ann, String szAttrName, Enumeration xr) 
        throws SyntaxException, ValueNotFoundException, IOException {
        Object obj = ann.getAttribute(szAttrName);

        if (obj == null) {
            GetBlockDelimitedBy(
                SZ_IFDEF_DELIM_BEG, SZ_IFDEF_DELIM_END, false, xr);
        } else {
            parse (
                ann,
                GetBlockDelimitedBy(
                    SZ_IFDEF_DELIM_BEG, SZ_IFDEF_DELIM_END, xr).elements());
        }
    }
    
    private void parseIfEqualsBlock(Annotation ann, String szAttrName, 
        String szCompareVal, Enumeration xr)
        throws SyntaxException, ValueNotFoundException, IOException {
        
        m_stCurrent.Report((short) 2, 
            new StringBuffer("IfEquals block encountered: Comparing value of ")
                .append(szAttrName)
                .append(" and ")
                .append(szCompareVal)
                .toString());
        
        // The attribute must hold a String or be absent. Any other type fails this cast with a
        // ClassCastException, which is not turned into a SyntaxException.
        String szAttrVal = (String) ann.getAttribute(szAttrName);
        m_stCurrent.Report((short) 2, 
            new StringBuffer("Value of ")
                .append(szAttrName)
                .append(" is ")
                .append(szAttrVal)
                .toString());
        // A missing attribute never matches, and the comparison is exact and case-sensitive. The
        // compare value is a single token, so it cannot contain spaces.
        if (szAttrVal != null && 
            szAttrVal.compareTo(szCompareVal) == 0) {
            parse (ann,
                GetBlockDelimitedBy(
                    SZ_IFEQUALS_DELIM_BEG, SZ_IFEQUALS_DELIM_END, xr).elements());
        } else {
            GetBlockDelimitedBy(
                SZ_IFEQUALS_DELIM_BEG, SZ_IFEQUALS_DELIM_END, false, xr);
        }
    }

    /**
     * Writes the annotation's XML as one or more calls of the form szInsertAnn(LENGTH('chunk'),
     * 'chunk'); with single quotes doubled. Empty lines are dropped. A final call is always
     * written, even when the remaining chunk is empty.
     */
    private void parseInsertAnnXML (Annotation ann, String szInsertAnn) {

        StringWriter sw = new StringWriter();
        m_annHandler.exportToXML(sw, ann);
        String szXML = sw.toString();
        StringBuffer szContent = new StringBuffer();
        
        int iQuotes = alterQuotes(szXML, szContent);

        // Length of the content without the doubled quotes
        int iContentSize = szContent.toString().length() - iQuotes;
        // A chunk is flushed as soon as its length passes this value, so it can exceed the value
        // by up to one line. Example with a one-character separator: 1000-character lines add 1001
        // characters each, so the chunk is written after 31 lines, at 31031 characters.
        int iMAX_SIZE = 31000;
        
        StringBuffer szDecomposedLength = new StringBuffer();
        StringReader sr = new StringReader(szContent.toString());
        BufferedReader br = new BufferedReader(sr);
        String szLine = null;

        try {
            szLine = br.readLine();
        } catch (Exception ex) {
        }

        while ( szLine != null ) {
            if (szLine.length() != 0)
                szDecomposedLength.append(szLine + ms_szNewLine);
            
            // Check if the buffer size reaches size limit
            if (szDecomposedLength.length() > iMAX_SIZE) {
                m_sbOutput.append(szInsertAnn + "(" 
                    + "LENGTH('" + szDecomposedLength + "')" + ", '" 
                    + szDecomposedLength + "');\n");
                szDecomposedLength.setLength(0);
            }
            try {
                szLine = br.readLine();
            } catch (Exception ex) {
                m_stCurrent.ReportError(
                    (short) 1, ex);
            }
        }
        
        // Write the remaining chunk
        int iLength = szDecomposedLength.length();
        m_sbOutput.append(szInsertAnn + "(" 
            + "LENGTH('" + szDecomposedLength + "')" 
            + ", '" + szDecomposedLength + "');\n");
    }

    /**
     * The block is read off the enumeration before the name is validated, so its lines are
     * consumed even when this method throws.
     */
    private void parseIterateBlock(Annotation ann, String szAnnName, 
        Enumeration xr, boolean bIterate)
        throws SyntaxException, ValueNotFoundException, IOException {
        Vector vctContent;
        if (bIterate)
            // Get the vector of lines betwen the two iterate delimiters.
            vctContent = GetBlockDelimitedBy(SZ_ITERATE_DELIM_BEG, 
                SZ_ITERATE_DELIM_END, xr);
        else
            vctContent = GetBlockDelimitedBy(SZ_TRACK_DELIM_BEG, 
                SZ_TRACK_DELIM_END, xr);
        
        // Check if the annotation type is valid
        boolean bAnnValid = false;
        // If the handler cannot list names, the error is printed and the name is then reported as
        // invalid (code 201).
        Enumeration enumAnnNames = null;
        try {
            enumAnnNames = m_annHandler.getAnnotationNames();
        } catch (AnnotatorException eex) {
            eex.printStackTrace();
        }
        if (enumAnnNames != null) {
            while( enumAnnNames.hasMoreElements()) {
                if (szAnnName.equals((String)enumAnnNames.nextElement())) {
                    bAnnValid = true;
                    break;
                }
            }
        }


        // if the no annotation name matches
        if (!bAnnValid) {
            throw SyntaxException.Create(MANNPREPROC_ERR_INVALID_ANN,
                new ExceptionInfo(szAnnName));
        }
        
        // Only direct sub-annotations are searched. Each match becomes the annotation against
        // which the block's references and nested constructs are evaluated; with no match, nothing
        // is written.
        Enumeration enm = ann.getSubAnnotations();

        // parse the block for the matching sub-annotations
        // (only the first one for a track block)
        
        while (enm.hasMoreElements()) {
            Annotation tmpAnn = (Annotation) enm.nextElement();
            if (tmpAnn.getName().compareTo(szAnnName) != 0) continue;
            // Parses the same stored lines for every match, so the block's text is repeated once
            // per matching sub-annotation.
            parse(tmpAnn, vctContent.elements());
            if (!bIterate) break;
        }
    }

    /**
     * Writes a trim of the LOB and a "?" assignment, then records where the data comes from. The
     * SQL is written before the URL check, so it appears whether or not a directive is added.
     */
    private void parseUploadSource(Annotation ann, String szLOB) {
        String sz =
            "DBMS_LOB.TRIM(" + szLOB + ", 0); " + ms_szNewLine + "? := " + szLOB + ";" + ms_szNewLine;
        m_sbOutput.append(sz);
        
        // Get the vital statistics for uploading
        String szSrcURL = (String) ann.getAttribute("MEDIA_SOURCE_URL");

        if (szSrcURL == null) {
            Status.Verbose(new StringBuffer(
                "Unable to upload Media source for Annotation ")
                .append(ann.getClass()).toString());
            return;
        }

        UploadDirective ud = null;
        Object objMediaSize = ann.getAttribute("MEDIA_SIZE");
        if (objMediaSize == null) {
            ud = new UploadDirective(szSrcURL, false);
        } else {
            // MEDIA_SIZE must be a Long; without it, the directive's length stays -1.
            ud = new UploadDirective(szSrcURL, ((Long) objMediaSize).longValue(), false);
        }
        // Appends at the end, so directives follow the order of the upload constructs in the
        // template.
        m_vctUploads.insertElementAt(ud, m_vctUploads.size()); 
    }

    private void parseUploadXML(Annotation ann, String szLOB) {
        String sz =
            "DBMS_LOB.TRIM(" + szLOB + ", 0); " + ms_szNewLine + "? := " + szLOB + ";" + ms_szNewLine;
        m_sbOutput.append(sz);
        
        // Get the XML document
        StringWriter sw = new StringWriter();
        m_annHandler.exportToXML(sw, ann);

        String szXML = sw.toString();
        // For XML, the directive's source is the document text itself, and its length is the
        // character count of that text.
        UploadDirective ud = new UploadDirective(szXML, szXML.length(), true);
        m_vctUploads.insertElementAt(ud, m_vctUploads.size()); 
    }
    
    /*
    ** Replaces every ${attribute} or ${(method)attribute} reference in the line
    ** with the value of the attribute (or the result of the method invoked on it),
    ** with single quotes doubled.
    **
    ** Parameters:
    **      ann (input) - the annotation providing the attribute values
    **      szContent (input) - the line
    ** Returns:
    **      the line with the references replaced
    ** Comments:
    **      The newline is added by the caller.
    */
    
    private String replaceAttributes(Annotation ann, String szContent ) 
        throws SyntaxException, ValueNotFoundException {

        // References take the form ${name} or ${(method)name}. Example: with TITLE holding
        // "O'Neil", "t := '${TITLE}';" becomes "t := 'O''Neil';".
        StringBuffer sb = new StringBuffer();
        
        // For all the characters in the line,
        int iPos = 0;
        int iLen = szContent.length();
        while (iPos < iLen) {
            // Get the next character
            char c = szContent.charAt(iPos++);
            
            // If matched, replace
            if (c == '$' && szContent.startsWith("{", iPos)) {
                char cNext = szContent.charAt(iPos);
                
                if (cNext == '{') {
                    // Found a ${
                    int iAttStart = iPos + 1;
                    
                    // Find closing brace
                    int iEndAttSequence = szContent.indexOf('}', iAttStart);
                    if (iEndAttSequence == -1) {
                        throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_BRAC, null);
                    }
                    
                    String szReference = szContent.substring(iAttStart, iEndAttSequence);
                    
                    // name of the method to invoke on the attribute value
                    String szCastType = null;
                    // name of the attribute
                    String szAtt = null;
                    
                    if (szReference != null) {
                        // Without a ')', the whole reference, parenthesis included, is used as the
                        // attribute name.
                        if (szReference.startsWith("(")) {
                            int iFirstCloses = szReference.indexOf(')');
                            
                            // there is no end parenthese
                            if (iFirstCloses < 0) {
                                // invalid format, take all of them as copy
                                szAtt = szReference;
                            } else {
                                // remove the parenthese and grab the cast
                                szCastType = szReference.substring(1, iFirstCloses);
                                szAtt = szReference.substring(iFirstCloses + 1, szReference.length());
                            }
                        } else {
                            // Not (Cast)Attributes, take all of them as
                            // attributes
                            szAtt = szReference;
                        }
                    }
                    
                    Object objReturn = null;
                    if (szCastType == null) {
                        // A missing attribute is replaced by an empty string, not reported.
                        objReturn = ann.getAttribute(szAtt);
                    } else {
                        try {
                            Object objAtt = ann.getAttribute(szAtt);
                            
                            // When the attribute is missing, objAtt is null and this throws a
                            // NullPointerException, which is caught below, so the reference also
                            // becomes an empty string.
                            Class clObject = objAtt.getClass();
                            
                            // the method to call to cast attribute
                            Method method = null;
                            Object[] objArgs = null;
                            
                            try {
                                // try to invoke the method (Annotation) first
                                method = clObject.getDeclaredMethod(szCastType, ANNOTATION_CLASS);
                                objArgs = new Object[] {ann};
                            } catch (NoSuchMethodException nsmex) {
                                // Failed, try to invoke the method without parameter
                                Status.Trace(new StringBuffer(szCastType)
                                    .append("(Annotation) is not found. ")
                                    .append("Try to invoke ")
                                    .append(szCastType)
                                    .append("()")
                                    .toString());
                                
                                method = clObject.getDeclaredMethod(szCastType);
                                objArgs = new Object[] {};
                            }
                            
                            // Any lookup or invocation failure becomes a SyntaxException with
                            // error code 0 that carries the reference text.
                            objReturn = method.invoke(objAtt, objArgs);
                        } catch (NoSuchMethodException ex) {
                            throw new SyntaxException(
                                new StringBuffer("Fail to cast the attribute")
                                    .append(szReference)
                                    .toString(),
                                new AnnotatorException(ex));
                        } catch (SecurityException ex) {
                            throw new SyntaxException(
                                new StringBuffer("Fail to cast the attribute")
                                    .append(szReference)
                                    .toString(),
                                new AnnotatorException(ex));
                        } catch (IllegalAccessException ex) {
                            throw new SyntaxException(
                                new StringBuffer("Fail to cast the attribute")
                                    .append(szReference)
                                    .toString(),
                                new AnnotatorException(ex));
                        } catch (IllegalArgumentException ex) {
                            throw new SyntaxException(
                                new StringBuffer("Fail to cast the attribute")
                                    .append(szReference)
                                    .toString(),
                                new AnnotatorException(ex));
                        } catch (InvocationTargetException ex) {
                            throw new SyntaxException(
                                new StringBuffer("Fail to cast the attribute")
                                    .append(szReference)
                                    .append(": ")
                                    .append(ex.getTargetException().getMessage())
                                    .toString(),
                                new AnnotatorException(ex));
                        } catch (NullPointerException ex) {
                            objReturn = null;
                            Status.Trace(new StringBuffer(szAtt)
                                .append(" with casting ")
                                .append(szCastType)
                                .append(" returns nothing for current annotation.")
                                .toString()); 
                        }
                    }
                    String szAttValue;
                    if (objReturn == null) {
                        szAttValue = "";
                    } else {
                        szAttValue = objReturn.toString();
                    }
                    
                    StringBuffer szNoQuotes = new StringBuffer();
                    // Every substituted value has its single quotes doubled and carriage returns
                    // removed, wherever the reference sits in the line.
                    alterQuotes(szAttValue, szNoQuotes);
                    
                    // Append the value of the attribute in place of the reference.
                    if (szNoQuotes != null)
                        sb.append(szNoQuotes.toString());
                    
                    // Go to next character, which is one past the }
                    iPos = iEndAttSequence + 1;
                }
            } else {
                sb.append(c);
            }
        } // While not at the end.

        return sb.toString();
    } // end replaceAttributes


    /**
     * An inner class, so each directive belongs to a preprocessor instance. The length is -1 when
     * not known. The source is a media URL, or the XML text itself when isXML is true.
     */
    public class UploadDirective {
        private long m_lLength = -1;
        private String m_szSource = null;
        private boolean m_bIsXML = false;

        public UploadDirective(String szSource, long lLength, boolean bIsXML) {
            m_szSource = szSource;
            m_lLength = lLength;
            m_bIsXML = bIsXML;
        }

        public UploadDirective(String szSource, boolean bIsXML) {
            m_szSource = szSource;
            m_bIsXML = bIsXML;
        }

        public long getLength() {
            return m_lLength;
        }

        public String getSource() {
            return m_szSource;
        }

        public boolean isXML() {
            return m_bIsXML;
        }

        public void setXML(boolean bXML) {
            m_bIsXML = bXML;
        }
    }
}
