package oracle.ord.media.annotator.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 * Class that defines the interface used by all parsers. Parsers tell us something about
 * the source. Because the source has no meaning to Java (a sequence of bytes is 
 * assumed), parsers extract information from the source and make it available by 
 * adding it to an Annotation.<br><br>
 * 
 * Some parsers may also be able to extract the content of the source using
 * the <code>extractSamples()</code> call.<br><br>
 * 
 * The <code>m_sStatus</code> variable is used for reporting status back to the user.  This 
 * variable is set in the constructor.
 * <br><br>
 * 
 * The <code>m_madisResource</code> variable is the stream whose data needs to be 
 * loaded into the annotation.  This variable is set by the <code>setSource()</code>
 * methods.
 * <br><br>
 * 
 * The <code>saveToAnnotation()</code> function is used to map data gathered from the 
 * stream to the annotation.
 * <br><br> 
 * 
 * The <code>parse()</code> function reads and parses the data of the source.
 * <br><br>
 * 
 * The <code>close()</code> function releases the stream held in
 * <code>m_madisResource</code>.
 * <br><br>
 * 
 * The parser can be asked whether it can extract samples or not through
 * <code>isExtractable()</code>, which returns the <code>m_bExtractable</code> flag.
 * <br><br>
 * 
 * A character encoding can be set by users for parsers that read character
 * information from the source input stream.
 * <br><br>
 * 
 * @see oracle.ord.media.annotator.descriptors.ParserDesc
 */
public abstract class Parser
{
    // ------------------------- M E M B E R   V A R I A B L E S   S E C T I O N ------------------------- \\
    protected ParserDesc m_pd;
    /**
     * Stream set by setSource; parse reads from it and close releases it. It stays null until a
     * setSource call succeeds.
     */
    protected MADataInputStream m_madisResource;
    protected Status m_sStatus;
    protected Annotation m_annInst;
    protected AnnTaskManager m_annTaskMan;
    protected AnnotationFactory m_annFactory;
    /**
     * Never set to true in this class; a subclass that can extract samples sets it so
     * isExtractable reports true.
     */
    protected boolean m_bExtractable = false;

    /**
     * Never null: the constructor and setCharEncoding both fall back to the stream's default
     * encoding.
     */
    private String m_szCharEncoding;


    // ---------------------------------- C O N S T R U C T O R   S E C T I O N ---------------------------------- \\
    /**
     * Creates a default instance of the parser class.  The m_madisResource has to be set 
     * through <code>setSource()</code>.
     */
    public Parser()
    {
        m_szCharEncoding = MADataInputStream.getDefaultEncoding();
        m_sStatus = Status.getStatus();
    }


    /**
     * Closes the data stream given to the parser as the resource
     */
    protected void close()
    {
        // Before any setSource the stream is null; the catch absorbs that NullPointerException and
        // every close failure, so close and finalize never throw.
        try
            { m_madisResource.close(); }
        catch (Exception e)
            {}
    }

    public abstract void extractSamples()
        throws ParserException;
    
    /**
     * Called just before the object is garbage collected
     */
    protected void finalize()
        { close(); }

    /**
     * Returns the annotation task manager associated with the parser.
     */
    public AnnTaskManager getAnnTaskManager()
        { return m_annTaskMan; }

    /**
     * Returns the annotation instance with which the parser is associated.
     */
    public Annotation getAnnotation()
        { return m_annInst; }

    /**
     * Returns the annotation factory instance associated with the parser.
     */
    public AnnotationFactory getAnnotationFactory()
        { return m_annFactory; }

    /**
     * Returns the character encoding used when reading character data.
     */
    public String getCharEncoding()
        { return m_szCharEncoding; }

    /**
     * Returns the parser descriptor associated with the parser.
     */
    public ParserDesc getDescriptor()
        { return m_pd; }

    /**
     * Returns the <code>extractable</code> flag telling whether the parser is capable
     * of extracting samples from the media's underlying data source.
     * 
     * @param annotation Annotation for which the extraction would be done
     */
    public boolean isExtractable(Annotation annotation)
        { return m_bExtractable; }

    /**
     * Subclasses read from m_madisResource here, so setSource must be called first.
     */
    public abstract void parse()
        throws ParserException;

    public abstract void saveToAnnotation();

    /**
     * Sets the annotation task manager associated with the parser.
     */
    public void setAnnTaskManager(AnnTaskManager annTaskManager)
        { m_annTaskMan = annTaskManager; }

    /**
     * Sets the annotation instance with which the parser is associated.
     */
    public void setAnnotation(Annotation annInst)
        { m_annInst = annInst; }

    /**
     * Sets the annotation factory associated with the parser.
     */
    public void setAnnotationFactory(AnnotationFactory annFactory)
        { m_annFactory = annFactory; }

    /**
     * Sets the character encoding if an encoding is given.  Otherwise, simply
     * use the default encoding.
     * 
     * @param szCharEncoding Encoding name
     */
    public void setCharEncoding(String szCharEncoding)
        { m_szCharEncoding = (szCharEncoding == null) ? MADataInputStream.getDefaultEncoding() : szCharEncoding; }

    /**
     * Sets the parser descriptor associated with the parser.
     */
    public void setDescriptor(ParserDesc pd)
        { m_pd = pd; }

    /**
     * Sets data from input stream using input stream instance.
     */
    public void setSource(InputStream inStre)
        throws ParserException
    {
        // The level-2 status is reported before the stream is wrapped, so it appears even when
        // wrapping fails.
        m_sStatus.Report((short) 2, "Initializing " + Utils.GetShortName(this.getClass().toString()) + "... ");
        MADataInputStream inStreTmp = null;

        // Any failure leaves m_madisResource unchanged, because the field is assigned only after
        // the wrapper is built.
        try
            { inStreTmp = new MADataInputStream(inStre); }
        catch (Exception e)
            { throw new ParserException("Error in initalizing the input stream.", e); }

        m_madisResource = inStreTmp;
    }

    /**
     * Sets data from input stream using URL instance.
     */
    public void setSource(URL u)
        throws ParserException
    {
        m_sStatus.Report((short) 2, "Initializing " + Utils.GetShortName(this.getClass().toString()) + "... ");
        MADataInputStream inStre = null;

        // Only IOException is wrapped here, unlike the InputStream overload, which wraps any
        // Exception. A null URL raises NullPointerException to the caller.
        try
            { inStre = new MADataInputStream(u.openStream()); }
        catch (IOException e)
            { throw new ParserException("Cannot open source stream. ", e); }

        // The stream opened from the URL belongs to this parser and is released by close.
        m_madisResource = inStre;
    }
}
