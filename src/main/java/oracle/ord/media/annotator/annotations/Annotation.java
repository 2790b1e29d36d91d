package oracle.ord.media.annotator.annotations;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

/**
 * An annotation: a set of typed attributes by name, described by an annotation
 * descriptor, with ordered sub-annotations. The top annotation of a tree holds the
 * parser that filled it; a sub-annotation without a parser of its own uses its
 * parent's (e.g. to extract the samples of a track).
 */
public class Annotation
{
    private AnnotationDesc m_desc;
    /**
     * Null values are stored as Attribute.NullValue, so every key here has a non-null value and
     * put/remove return null only for an absent name.
     */
    private Hashtable m_htAttrs = new Hashtable();
    /**
     * Names in the order they were first set; kept in step with m_htAttrs.
     */
    private Vector m_vctAttrNames = new Vector();
    private Vector m_vctSubAnns = new Vector();
    private Annotation m_annParent;
    private Parser m_parser;
    private String m_szMimeType;

    public Annotation()
    {
    }

    public AnnotationDesc getDescriptor()
    {
        return m_desc;
    }

    public void setDescriptor(AnnotationDesc desc)
    {
        m_desc = desc;
    }

    /**
     * Returns the type name of the annotation, as its descriptor names it.
     */
    public String getName()
    {
        return (m_desc == null) ? null : m_desc.getProperty("Name");
    }

    /**
     * Returns the value of the attribute, or null when the annotation doesn't have it or has it
     * with no value.
     */
    public synchronized Object getAttribute(String name)
    {
        Object value = m_htAttrs.get(name);
        // NullValue stands for an attribute set with no value, and is never returned as such.
        return (value instanceof Attribute.NullValue) ? null : value;
    }

    /**
     * Sets the value of the attribute as given. A null value gives the annotation the attribute
     * with no value (the GUI's Add Attribute); its name is listed, and export leaves it out.
     */
    public synchronized void setAttribute(String name, Object value)
    {
        // put returns the old value, which is never null for an existing name, so a name is listed
        // only once and keeps its first position when its value is replaced.
        if (m_htAttrs.put(name, (value == null) ? new Attribute.NullValue() : value) == null)
            m_vctAttrNames.addElement(name);
    }

    public synchronized void removeAttribute(String name)
    {
        if (m_htAttrs.remove(name) != null)
            m_vctAttrNames.removeElement(name);
    }

    /**
     * Returns the names of the attributes set, in the order they were first set.
     */
    public synchronized Enumeration getAttributes()
    {
        // The enumeration runs over a copy, so later changes to the attributes don't show in it.
        return ((Vector) m_vctAttrNames.clone()).elements();
    }

    public Annotation getParent()
    {
        return m_annParent;
    }

    /**
     * Returns the sub-annotations in the order they were added.
     */
    public synchronized Enumeration getSubAnnotations()
    {
        // A copy, so sub-annotations can be added or removed while it is being enumerated.
        return ((Vector) m_vctSubAnns.clone()).elements();
    }

    /**
     * Adds a sub-annotation at the end and makes this annotation its parent.
     * A null annotation is ignored.
     */
    public synchronized void addSubAnnotation(Annotation ann)
    {
        if (ann == null)
            return;
        // The parent link is what getParser follows to find an inherited parser.
        ann.m_annParent = this;
        m_vctSubAnns.addElement(ann);
    }

    public synchronized void removeSubAnnotation(Annotation ann)
    {
        // The parent link is cleared only if the annotation was a child here.
        if (m_vctSubAnns.removeElement(ann))
            ann.m_annParent = null;
    }

    /**
     * Tells whether the annotation is of the given type or of a type that extends it.
     */
    public boolean isDescendentOf(String typeName)
    {
        if (typeName == null || m_desc == null)
            return false;
        if (typeName.equals(getName()))
            return true;
        // Ancestors come from the descriptor, so an annotation without one is of no type.
        return m_desc.getAncestors().contains(typeName);
    }

    /**
     * Returns the parser of the annotation, or else the one of its nearest ancestor.
     */
    public Parser getParser()
    {
        if (m_parser != null)
            return m_parser;
        // Walks up the tree until an annotation with its own parser is found; null when none has
        // one.
        return (m_annParent == null) ? null : m_annParent.getParser();
    }

    /**
     * Sets the parser and gives it this annotation to fill.
     */
    public void setParser(Parser parser)
    {
        m_parser = parser;
        if (parser != null)
            parser.setAnnotation(this);
    }

    /**
     * Parses the media source into this annotation.
     */
    public void parse() throws ParserException
    {
        Parser parser = getParser();
        if (parser == null)
            throw new ParserException("No parser for annotation <" + getName() + ">");
        // An inherited parser was last given its owner or another annotation, so it is pointed at
        // this one before parsing.
        parser.setAnnotation(this);
        parser.parse();
    }

    /**
     * Extracts the samples of this annotation through its parser, which reports the
     * end of the task to the task manager. Where the parser can't extract from this
     * annotation, its sub-annotations are extracted instead, each the same way.
     */
    public void extractSamples(AnnTaskManager tm) throws ParserException
    {
        Parser parser = getParser();
        if (parser == null)
            throw new ParserException("No parser for annotation <" + getName() + ">");
        // A subtree where no annotation is extractable ends without calling the parser and without
        // reporting to the task manager.
        if (!parser.isExtractable(this))
        {
            for (Enumeration e = getSubAnnotations(); e.hasMoreElements();)
                ((Annotation) e.nextElement()).extractSamples(tm);
            return;
        }
        // Both the target and the task manager must be set before extraction, since the parser
        // reports the end to the manager.
        parser.setAnnotation(this);
        parser.setAnnTaskManager(tm);
        parser.extractSamples();
    }

    /**
     * Records the MIME type of the source (a stream). With <i>setAttrs</i>,
     * sets MEDIA_SOURCE_MIME_TYPE.
     */
    public void setSource(String mimeType, boolean setAttrs)
    {
        m_szMimeType = mimeType;
        if (setAttrs)
            setAttribute("MEDIA_SOURCE_MIME_TYPE", mimeType);
    }

    /**
     * Records the source URL. With <i>setAttrs</i>, sets the MEDIA_SOURCE_URL,
     * _FILENAME, _DIRECTORY, _PROTOCOL and _MIME_TYPE attributes from it.
     */
    public void setSource(URLHelper helper, boolean setAttrs) throws AnnotatorException
    {
        try
        {
            // The MIME type must be recorded first; MEDIA_SOURCE_MIME_TYPE is taken from it.
            setSource(helper);
            if (!setAttrs)
                return;
            setAttribute("MEDIA_SOURCE_URL", helper.getURLString());
            setAttribute("MEDIA_SOURCE_FILENAME", helper.getFileName());
            setAttribute("MEDIA_SOURCE_DIRECTORY", helper.getDirectory());
            setAttribute("MEDIA_SOURCE_PROTOCOL", helper.getProtocol());
            setAttribute("MEDIA_SOURCE_MIME_TYPE", m_szMimeType);
        }
        catch (IOException e)
        {
            // Only IOException is wrapped; an AnnotatorException from setSource passes through
            // unchanged.
            throw new AnnotatorException("Cannot set the source attributes", e);
        }
    }

    /**
     * Records the source URL's MIME type; the caller sets the attributes.
     */
    public void setSource(URLHelper helper) throws IOException, AnnotatorException
    {
        m_szMimeType = helper.getMimeType();
    }

    /**
     * Returns every sample annotation (one with a SAMPLE_TIMESTAMP) below this one.
     */
    public Enumeration getSampleAnns()
    {
        Vector vct = new Vector();
        collectSampleAnns(this, vct);
        return vct.elements();
    }

    private static void collectSampleAnns(Annotation ann, Vector vct)
    {
        for (Enumeration e = ann.getSubAnnotations(); e.hasMoreElements();)
        {
            Annotation sub = (Annotation) e.nextElement();
            if (sub.getAttribute("SAMPLE_TIMESTAMP") != null)
                vct.addElement(sub);
            // Depth first: a sample's own sub-annotations are searched too, and each sample comes
            // before those below it.
            collectSampleAnns(sub, vct);
        }
    }

    /**
     * Removes the sample annotations among the sub-annotations of this one.
     */
    public synchronized void removeSampleAnns()
    {
        // Only direct sub-annotations are removed; samples deeper in the tree stay. The
        // enumeration is a copy, so removing during the loop skips nothing.
        for (Enumeration e = getSubAnnotations(); e.hasMoreElements();)
        {
            Annotation sub = (Annotation) e.nextElement();
            if (sub.getAttribute("SAMPLE_TIMESTAMP") != null)
                removeSubAnnotation(sub);
        }
    }
}
