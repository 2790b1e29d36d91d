package oracle.ord.media.annotator.handlers.annotation;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.parser.ParserDescriptorFactory;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 * Creates annotations from descriptors. It picks the annotation and parser for a MIME type through
 * the mime map and wires the parser to the annotation before parsing.
 */
public class AnnotationFactory 
{
    private Vector m_vtAnnotations;
    private AnnDescriptorFactory m_annDescFactory;
    private ParserDescriptorFactory m_parDescFactory;
    private Status m_stCurrent;
    private MimeMap m_mimeMap;
    
    /** 
     * Class constructor
     * 
     * @param aMimeMap The mime map
     */
    public AnnotationFactory(MimeMap aMimeMap)
    {
        m_vtAnnotations = new Vector();
        m_annDescFactory = new AnnDescriptorFactory();
        m_parDescFactory = new ParserDescriptorFactory();
        m_stCurrent = Status.getStatus();
        m_mimeMap = aMimeMap;
    }    
    
    
    /** Create annotation based on mime type and parser and DOES parse the file stream */
    public Annotation createAnnotation(InputStream aSource, String aMimeType, AnnTaskManager aTaskManager) 
        throws AnnotationFactoryException
    {
        // Without an explicit encoding, the MADataInputStream default is used.
        return createAnnotation(aSource, aMimeType, aTaskManager, MADataInputStream.getDefaultEncoding());
    }//createAnnotation

    /** 
     * Create an annotation based on a mime type and parser that will parse the file stream.   
     * @param aSource The source input stream (file, url, remote file, etc)
     * @param aMimeType The type of file we are parsing
     * @param aCharEncoding The default character encoding to use on the source if 
     *                      not present in the MIME header
     * @exception AnnotationFactoryException
     */ 
    public Annotation createAnnotation(InputStream aSource, 
                                       String aMimeType, 
                                       AnnTaskManager aTaskManager,
                                       String aCharEncoding) 
        throws AnnotationFactoryException
    {
        String annName = m_mimeMap.getAnnotationName(aMimeType);
        if(annName == null){
            throw new AnnotationFactoryException("No Annotation found for mime type: " + aMimeType);
        }
        // The annotation is created before the parser is resolved. A later failure throws and
        // discards it.
        Annotation ann = newAnnotation(annName);

        String parName = m_mimeMap.getParserName(aMimeType);
        if(parName == null) {
            throw new AnnotationFactoryException("No Parser Descriptor found for mime type: " + aMimeType);
        }
        ParserDesc pDesc = null;
        try{
            pDesc = (ParserDesc) m_parDescFactory.getDescriptor(parName);
        }catch(DescriptorException de){
            throw new AnnotationFactoryException("Cannot instantiate parser descriptor for <" + parName + ">", de);
        }
        // A parser descriptor must name its class; unlike annotations, there is no default parser
        // class.
        String parClassName = pDesc.getProperty("ClassName");
        if(parClassName == null){
            throw new AnnotationFactoryException("No Parser class found for mime type: " + aMimeType);
        }
        Parser parser = (Parser) Utils.loadModule(parClassName);
        // A null from loadModule is treated as a failed load.
        if(parser == null) {
            throw new AnnotationFactoryException("Cannot instantiate parser class for <" + parName + ">");
        }
        try{
            // The parser is fully configured before it is handed to the annotation and parse is
            // called.
            parser.setDescriptor(pDesc);
            parser.setAnnotationFactory(this);
            parser.setSource(aSource);         
            parser.setCharEncoding(aCharEncoding);
            parser.setAnnTaskManager(aTaskManager);
        }catch(ParserException pe){
            throw new AnnotationFactoryException("Parser initialization failed",pe);
        }
        try{
            ann.setSource(aMimeType, true);
            ann.setParser(parser); 
            ann.parse();
        }catch(Exception ae){
            throw new AnnotationFactoryException("Parse failed" , ae);
        }
        return ann;
    }//createAnnotation   
    
    /** Create annotation based on mime type and parser and DOES parse the file stream */
    public Annotation createAnnotation(String anUrl, AnnTaskManager aTaskManager) 
        throws AnnotationFactoryException
    {
       return createAnnotation(anUrl, aTaskManager, MADataInputStream.getDefaultEncoding());
    }    
    
    
    
    /**
     * Create an annotation based on a mime type and parser that will parse the file stream
     * @param anUrl The url to be parsed
     * @param aCharEncoding The default character encoding to be used on the source if 
     *                      not present in the MIME header
     * @exception AnnotationFactoryException
     */    
    public Annotation createAnnotation(String anUrl, AnnTaskManager aTaskManager, String aCharEncoding) 
        throws AnnotationFactoryException
    {
        URL urltoParse = null;
        URLHelper urlh = null;
        String mimeType = null;
        String annName = null;
        Annotation ann = null;
        String parName = null;
        ParserDesc pDesc = null;
        String parClassName = null;
        Parser parser = null;    
    
        try{
            // Unlike the stream overload, the MIME type is found from the URL itself through
            // URLHelper.
            urltoParse = new URL(anUrl);
        }catch(MalformedURLException mue){
            throw new AnnotationFactoryException("Invalid URL", mue);
        }
        try{
            urlh = new URLHelper(urltoParse);
            mimeType = urlh.getMimeType();
        }
        catch(Exception me){
            throw new AnnotationFactoryException("Unsupported media type: " + mimeType, me);
        }
        
        annName = m_mimeMap.getAnnotationName(mimeType);
        if(annName == null){
            throw new AnnotationFactoryException("No Annotation found for mime type: " + mimeType);
        }
        ann = newAnnotation(annName);

        parName = m_mimeMap.getParserName(mimeType);
        if(parName == null) {
            throw new AnnotationFactoryException("No Parser Descriptor found for mime type: " + mimeType);
        }
        pDesc = null;
        try{
            pDesc = (ParserDesc) m_parDescFactory.getDescriptor(parName);
        }catch(DescriptorException de){
            throw new AnnotationFactoryException("Cannot instantiate parser descriptor for <" + parName + ">", de);
        }
        parClassName = pDesc.getProperty("ClassName");
        if(parClassName == null){
            throw new AnnotationFactoryException("No Parser class found for mime type: " + mimeType);
        }
        parser = (Parser) Utils.loadModule(parClassName);
        if(parser == null) {
            throw new AnnotationFactoryException("Cannot instantiate parser class for <" + parName + ">");
        }
        try{
            parser.setDescriptor(pDesc);
            parser.setAnnotationFactory(this);
            parser.setSource(urltoParse);         
            parser.setCharEncoding(aCharEncoding);
            parser.setAnnTaskManager(aTaskManager);            
        }catch(ParserException pe){
            throw new AnnotationFactoryException("Parser initialization failed",pe);
        }
        try{
            // The annotation gets the URLHelper as its source, while the parser gets the URL.
            ann.setSource(urlh, true);
            ann.setParser(parser); 
            ann.parse();
        }catch(Exception ae){
            throw new AnnotationFactoryException("Parse failed" , ae);
        }
        return ann;
    }// createAnnotation    
        
    
    

    /**
     *  Creates a new annotation from the descriptor with the given name
     */
    public Annotation createAnnotationByName(String annName)
        throws AnnotationFactoryException
    {
        // Creates an annotation without parsing anything; the XML import builds annotations this
        // way.
        Annotation ann = null;
        ann = newAnnotation(annName);
        return ann;
    }

    /**
     * retrieve the annotation descriptor names from the descriptor factory
     */
    public Enumeration getAnnotationNames() throws DescriptorException
    {
        // Names are whatever the annotation descriptor factory enumerates.
        return m_annDescFactory.getDescriptors();
    }//getAnnotationNames

   /**
    * retrieve the parser names from the parser descriptor factory
    */
    public Enumeration getParserNames() throws DescriptorException 
    {
        return m_parDescFactory.getDescriptors();
    }//getParserNames

   /**
    * Creates a new annotation based on a descriptor.
    * @param aName The annotation name
    */
    private Annotation newAnnotation(String aName) 
        throws AnnotationFactoryException
    {
        
        // "ClassName" is optional: without it a plain Annotation is used. If it is given but
        // cannot be loaded, this throws rather than falling back to Annotation.
        AnnotationDesc annDesc = null;
        Annotation annotation = null;

        try {
            annDesc = (AnnotationDesc) m_annDescFactory.getDescriptor(aName);
        }
        catch (DescriptorException e) {
            throw new AnnotationFactoryException("Cannot load descriptor for annotation <" + aName + ">", e);
        }

        String clazzName = annDesc.getProperty("ClassName");

        if (clazzName != null) {
            annotation = (Annotation) (Utils.loadModule(clazzName));
        }
        else annotation = new Annotation();

        if (annotation == null) throw new AnnotationFactoryException("Cannot instantiate annotation class for <" + aName
            + ">");

        // Every annotation returned here has its descriptor set.
        annotation.setDescriptor(annDesc);

        return annotation;
    }

}
