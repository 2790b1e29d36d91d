/*
 * Converts an annotation tree to XML text and rebuilds one from such text. On export, addBody
 * recursively emits one element per annotation, named by its descriptor's Name property. Each
 * element holds an Attributes block of CDATA values and then the nested elements of its
 * sub-annotations. On import, a non-validating DOM parse feeds parseAnnotation, which asks the
 * factory for an annotation by element name, fills attributes through parseAttributes and
 * addAttribute, and recurses into every other child element. Unknown attributes, bad values and
 * write failures go to the shared Status instead of stopping the run.
 */
package oracle.ord.media.annotator.handlers.annotation;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AnnotationException;
import oracle.ord.media.annotator.annotations.Attribute;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.AttributeDesc;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.VectorSorter;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Exports annotations to XML and imports them back from XML.
 */
public class AnnXMLHandler
{
	/**
	 * Shared status sink: problems reported here do not stop processing, so export and import
	 * carry on past bad attributes.
	 */
	private Status m_st = Status.getStatus();
	
	private Annotation m_annInst;

	/**
	 * register an attribute on the annotation and set it to the given value
	 * 
	 * @param anAnnotation :
	 *            The Annotation
	 * @param aName :
	 *            The name of the attribute
	 * @param aValue :
	 *            The String of the value ( data )
	 */
	private void addAttribute(Annotation anAnnotation, String aName, String aValue)
        throws AnnotationException
    {
        // The XML tag name is used directly as the attribute key, so it must match a name the
        // annotation's descriptor (including inherited attributes) defines.
        AnnotationDesc aDesc = anAnnotation.getDescriptor();
        AttributeDesc aAttrDesc = aDesc.getAttributeDesc(aName);

        if (aAttrDesc == null) {
            // Reported rather than thrown, so the remaining attributes of the element are still
            // loaded; this attribute is simply skipped.
            m_st.ReportError((short) 0, new AnnotationException("Undefined attribute <" + aName + ">"
                + " for annotation <" + aDesc.getProperty("Name") + ">"));
        } else{
            try {
                // The descriptor decides the value's type, not the dt attribute written on export;
                // a null result leaves the attribute unset.
                Object attrValue = Attribute.valueOf(aAttrDesc, aValue);
                if (attrValue != null) {
                    anAnnotation.setAttribute(aName, attrValue);
                }
            }
            catch (AnnotationException e) {
                m_st.ReportError((short) 0, new AnnotationException("Cannot set value for attribute <" + aName + ">"
                 + " in annotation <" + aDesc.getProperty("Name") + ">", e));
            }
        }
    }//addAttribute

	/**
	 * Builds the XML element of an annotation, its attributes and its sub-annotations
	 */
    private String addBody(Annotation anAnnInst, String aTab)
    {
        Object attrName, objAttrValue;
        Annotation subAnn;
        String body, strAttrValue, strAttrClas;
        String annClass, annName, attrXMLName;
        Descriptor desc;
        AnnotationDesc annDesc;

        body = new String();
        annDesc = anAnnInst.getDescriptor();
        annClass = anAnnInst.getClass().getName();
        annName = annDesc.getProperty("Name");
        // Opening tag, e.g. descriptor Name "Movie" on an instance of class p.M gives <Movie
        // dt="p.M">; on import only the tag name is used to pick the descriptor.
        body += aTab + "<" + annName + " dt=\"" + annClass + "\">\n";
        body += aTab + "  <Attributes>" + "\n";

        Enumeration enum_attrs = VectorSorter.sortStringVector(anAnnInst.getAttributes());
        attrName = null; 

        while (enum_attrs.hasMoreElements()) {
            attrXMLName = null;
            attrName = enum_attrs.nextElement();
            desc = annDesc.getAttributeDesc((String) attrName);
            // Without a descriptor the attribute's element name is left empty; the value is still
            // written below.
            if (desc == null) {
                attrXMLName = "";
                m_st.ReportError((short) 0, new Exception("No desc for attribute " + (String) attrName));
            }
            else attrXMLName = desc.getProperty("AttributeName");

            objAttrValue = anAnnInst.getAttribute((String) attrName);
            strAttrValue = null;
            strAttrClas = null;
            // Null or NullValue attributes are reported at level 1 and produce no element at all,
            // so they are absent after a round trip.
            if ((objAttrValue == null) || (objAttrValue instanceof Attribute.NullValue)) {
                m_st.ReportError((short) 1, new AnnotationException("getAttribute(" + (String) attrName
                                                                                     + ") failed"));
            }
            else {
                strAttrValue = objAttrValue.toString();
                strAttrClas = objAttrValue.getClass().getName();

                // a "]]>" inside the value would end the CDATA section early
                if (strAttrValue != null) {
                    // Splits the value across two CDATA sections: "a]]>b" becomes
                    // "a]]]]><![CDATA[>b", which getNodeValue joins back into "a]]>b" because it
                    // concatenates adjacent CDATA and text children.
                    strAttrValue = strAttrValue.replace("]]>", "]]]]><![CDATA[>");
                }
                body += aTab + "    <" + attrXMLName + " dt=\"" + strAttrClas + "\">" + "<![CDATA[" + strAttrValue
                        + "]]>" + "</" + attrXMLName + ">" + "\n";
            }
        }

        body += aTab + "  </Attributes>" + "\n";
        Enumeration subAnns = anAnnInst.getSubAnnotations();
        while(subAnns.hasMoreElements()){
            subAnn = (Annotation) (subAnns.nextElement());
            // Each nested annotation is rendered with two more spaces of indentation, to any
            // depth.
            body += aTab + addBody(subAnn, aTab + "  ");
        }
        body += aTab + "</" + annName + ">\n";
        return body;
    }//addBody

	/**
	 * Writes the annotation and its sub-annotations as an XML document.
	 * Write errors are reported through the status.
	 * 
	 * @param wrt :
	 *            the writer
	 * @param anAnnInst :
	 *            the annotation instance
	 */
    public void exportToXML(Writer wrt, Annotation anAnnInst)
    {
        String xmlIntro = new String();
        xmlIntro += ("<?xml version=\"1.0\"?>\n" + "<!-- Generated by Oracle interMedia Annotator 1.5 -->\n");
        // The whole document is built in memory before anything is written.
        xmlIntro += (addBody(anAnnInst, "") );
        try {
            // A single write; the writer is neither flushed nor closed here, so the caller owns
            // it.
            wrt.write(xmlIntro);
        }
        catch (IOException e) {
            // Write failures are reported, not thrown, so callers get no exception on I/O errors.
            m_st.ReportError((short) 0, new AnnotationException("Cannot write the annotation XML", e));
        }
        
    }//exportToXML
    
    private String getNodeValue(Node aNode)
    {
        // Starts empty, so an element with no text yields "" rather than null; child elements and
        // comments are ignored.
        String nodeValue = new String("");
        NodeList children = aNode.getChildNodes();
        for(int i=0, childCount=children.getLength(); i < childCount; i++){
            Node child = children.item(i);
            switch(child.getNodeType()){
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:    /** go with CDATA / TEXT **/
                        nodeValue += child.getNodeValue(); 
                        break;
                default:
                    break;
            }//switch
        }//for
        return nodeValue;
    }//getNodeValue


	/**
	 * Imports an annotation and its sub-annotations from XML
	 * 
	 * @param aReader :
	 *            the reader instance
	 * @param aFactory
	 *            The annotation factory
	 * @return Returns the built annotation and it's children
	 * @throws AnnotationException :
	 *             If the XML cannot be parsed or an annotation cannot be filled in
	 * @throws AnnotationFactoryException : If the annotation cannot be created from the descriptor
	 */
    public Annotation importFromXML(Reader aReader, AnnotationFactory aFactory)
        throws AnnotationException, AnnotationFactoryException
    {

        XMLParser parser;
        Element root;

        Status.Trace("Creating new XML Parser for Annotation Parsing...");

        // Validation is off, so the document needs no DTD; warnings are shown only in output mode
        // 2.
        parser = new DOMParser();
        ((DOMParser) parser).setValidationMode(false);

        if (m_st.GetOutputMode() == 2) {
            ((DOMParser) parser).showWarnings(true);
        }

        Status.Trace("Parsing Annotation Document...");

        parse(parser, aReader);

        // The document element is the top-level annotation; everything below hangs off it.
        root = ((DOMParser) parser).getDocument().getDocumentElement();

        Status.Trace("Extracting XML elements from Annotation document...");
         
        return parseAnnotation(root, aFactory);

    }//fromXML

	/**
	 * Parses the reader, wrapping any parse failure in an AnnotationException
	 */
   private void parse(XMLParser parser, Reader aReader) 
       throws AnnotationException
   {
       String exp = "";
       try {
           parser.parse(aReader);
       }
       catch (XMLParseException e) {
           // Each parse error is listed with its line, column and message, e.g. "l:3 c:10 msg:…".
           exp = new String("\t" + "{XMLParseException}" + " " + "\n");

           for (int i = 0, errCount = e.getNumMessages(); i < errCount; i++) {
               exp += ("\t" + "\t" + " l:" + e.getLineNumber(i) + " " + "c:" + e.getColumnNumber(i) + " " + "msg:"
                   + e.getMessage(i) + "\n");
           }

           throw new AnnotationException("Error parsing the XML: \n" + exp);
       }
       catch (Exception e) {
           // Any other failure during parsing is wrapped with its cause.
           throw new AnnotationException("Error parsing the XML descriptor", e);
       }
    }
    
    
    private Annotation parseAnnotation(Element anElement, AnnotationFactory aFactory)
        throws AnnotationException, AnnotationFactoryException {

        Annotation annotation;
        Annotation subAnn;
        NodeList nodes;
        Node aNode;
        String tagName, attrValue;

        tagName = anElement.getNodeName();
        // Element names must be annotation descriptor names, as addBody writes them; an unknown
        // name makes the factory throw.
        annotation = aFactory.createAnnotationByName(tagName);

        nodes = anElement.getChildNodes();

        for (int i = 0, nodesCount = nodes.getLength(); i < nodesCount; i++) {
            aNode = nodes.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE) continue;

            tagName = aNode.getNodeName();

            // Only a child named Attributes is read as the attribute block; every other element
            // child becomes a sub-annotation.
            if (tagName.equals("Attributes")) {
                parseAttributes((Element) aNode, annotation);
                // Checked after all attributes are loaded; an unreachable media URL is only
                // reported and the annotation is still returned.
                attrValue = (String) annotation.getAttribute("MEDIA_SOURCE_URL");
                if (attrValue != null) testMediaSourceUrl(attrValue, anElement.getNodeName());
            }
            else {
                subAnn = parseAnnotation((Element) aNode, aFactory);
                if (subAnn != null) annotation.addSubAnnotation(subAnn);
            }

            Status.Trace("Found Element <" + tagName + ">");
        }
        return annotation;
    }//parseAnnotation
    
    
    private void parseAttributes(Element anElement, Annotation anAnnotation)
        throws AnnotationException
    {
        Node aNode;
        String tagName, strTagValue;

        NodeList nodes = anElement.getChildNodes();
        
        for (int i = 0, nodesCount = nodes.getLength(); i < nodesCount; i++) {

            
            aNode = nodes.item(i);
            // Skips whitespace text and other non-element nodes between attribute elements.
            if (aNode.getNodeType() != Node.ELEMENT_NODE) continue;

            tagName = aNode.getNodeName();
            // The value is the element's concatenated text and CDATA; its dt attribute is not
            // read.
            strTagValue = getNodeValue(aNode);
            addAttribute(anAnnotation, tagName, strTagValue);

            Status.Trace( new StringBuffer("Found Attribute <")
                          .append(tagName).append('>').toString());
        }

    }//parseAttributes
    

 
    // check if url can be opened; report an error if it cannot.
    private void testMediaSourceUrl(String urlStr, String aParentName) {
		URL anUrl;
		try {
			// A malformed URL or a failed connection both land in the catch below and are
			// reported, not thrown.
			anUrl = new URL(urlStr);
			URLConnection anUrlConnection = anUrl.openConnection();
			anUrlConnection.connect(); // at this point we know the file is available
		} catch (Exception e) {
			m_st.ReportError((short) 0, new AnnotationException(
					"Cannot open connection to MEDIA_SOURCE_URL <" + urlStr
							+ "> for " + aParentName + " annotation."));
		}
	}

}//Class
