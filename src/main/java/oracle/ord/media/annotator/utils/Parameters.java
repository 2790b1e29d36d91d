package oracle.ord.media.annotator.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class Parameters Description:
 * 
 * Implementation the "Parameters" XML tag
 * Langauge: Java
 *
 * @see org.w3c.dom.NodeList
 *
 */

public class
    Parameters
{

    public static final String ms_szParameters       = "Parameters";
    public static final String ms_szParameter        = "Parameter";
    public static final String ms_szParamProp        = "ParameterProperties";
    public static final String ms_szParamName        = "ParameterName";

    /**
     * The table maps a name to its group. The vector holds names in insertion order, which
     * getParameters and save follow. Hashtable rejects null keys and values with
     * NullPointerException.
     */
    private Hashtable m_htParams = new Hashtable();
    private Vector m_vctParams = new Vector();

    /**
     * Constructor Parameters()
     *
     * Constructor of class Parameters with Vector as argument
     *
     * @param  PropertiesGroups - vector of properties groups form which
     *              the parameters will be set up
     */
    public
        Parameters(Vector PropertiesGroups)
    {

        //
        // Vector of properties group to configure the parameters properties
        //
        String szParamName;
        // iVecInd always equals the vector's size, so each insert appends.
        int    iVecInd = 0;
        PropertiesGroup PropGroup;
        // Get an enumerator for the properties groups vector
        for (java.util.Enumeration enumeration = PropertiesGroups.elements( );
                enumeration.hasMoreElements( ); ) {
            // Every group must carry a ParameterName; a missing one makes put throw
            // NullPointerException. A repeated name replaces the earlier group in the table but is
            // listed again in the vector.
            PropGroup = (PropertiesGroup)enumeration.nextElement( );
            // get the parameter name from the properties
            szParamName = PropGroup.getProperty(ms_szParamName);
            // use the name as the key in the paramters table
            m_htParams.put(szParamName, PropGroup);
            // add the parameter name to the vector of parameters
            m_vctParams.insertElementAt(szParamName, iVecInd++);
        }

    }

    /**
     * Constructor Parameters()
     *
     * Constructor of class Parameters with NodeList
     *
     * @param  nl - NodeList to parse the parameters group's from
     * @exception  AnnotatorException - exception from attempts to parse the
     *              node list
     *
     */
    public
        Parameters(NodeList nl) throws AnnotatorException
    {
        parseNodeList(nl);
    }

    /**
     * Method getParameter()
     *
     * access a Parameter
     *
     * @param  Name - parameter name
     * @return  PropertiesGroup - the parameter (or null if not found)
     *
     */
    public PropertiesGroup
        getParameter(String Name)
    {
        return (PropertiesGroup)m_htParams.get(Name);
    }

    /**
     * Method getParameters()
     *
     * access the parameters
     *
     * @return  Enumeration - the parameters names
     *
     */
    public java.util.Enumeration
        getParameters()
    {
        return m_vctParams.elements();
    }

    /**
     * Method parseNodeList()
     *
     * parse node list to extract the parameters
     *
     * @param  nl - the NodeList to parse the parameters group's from
     * @exception  AnnotatorException - exception from attempts to parse the
     *              node list
     *
     */
    private void
        parseNodeList(NodeList nl) throws AnnotatorException
    {
        int             num_of_nodes = 0;       // number of nodes in the NodeList
        int             iIndex = 0;
        String          szName;                 // name of the current node
        String          szParamName;
        Node            n;                      // current node
        Node            curr_node;              // current child node
        PropertiesGroup PropGroup = null;
        NodeList        PropNL;

        num_of_nodes = nl.getLength();

        // go through the nodes
        for (int i = 0; i < num_of_nodes; i++) {
            n = nl.item(i);
            // Text and comment nodes between elements are skipped. Any element other than
            // <Parameter> aborts the whole parse.
            if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                szName = n.getNodeName();
                if (!szName.equals(ms_szParameter)) {
                    throw new AnnotatorException("Unexpected element <" +
                                                 szName + "> while expecting <"
                                                 + ms_szParameter + ">");
                }
                Status.Trace("Found Parameter <" + szName + ">");
                // The first child of <Parameter> must be the properties element, because its
                // children are what gets parsed. No whitespace or comment may come before it.
                curr_node = n.getFirstChild();
                PropGroup = null;
                PropNL = curr_node.getChildNodes();
                try {
                    PropGroup = new PropertiesGroup(ms_szParamProp, PropNL);
                } catch (PropertiesGroupException ex) {
                    throw new AnnotatorException("Failed in parsing parameter properties", ex);
                }
                szParamName = PropGroup.getProperty(ms_szParamName);
                // A parameter without a ParameterName property is skipped, not rejected.
                if (szParamName!=null && PropGroup!=null) {
                    m_vctParams.insertElementAt(szParamName, iIndex++);
                    m_htParams.put(szParamName, PropGroup);
                }
                Status.Trace("Found Parameter Name <" + szParamName + ">");

            }
        }
    }

    /**
     * Method save()
     *
     * save the parameters configuration to a file
     *
     * @param  fOut - ouput file
     * @param  tabs - tabs to indent at
     *
     * @exception IOException - in case of Input /Output exception
     *
     */
    public void
        save(FileWriter fOut, int tabs) throws IOException {

        // With no parameters, nothing is written, not even the enclosing tags.
        if (m_htParams.isEmpty()) {
            return;
        }
        // write opening tag
        String szTabs = writeTabs(tabs);
        fOut.write(szTabs + "<" + ms_szParameters + ">\n");
        // get an enumeration of mappings
        Enumeration enumMaps = this.getParameters();
        PropertiesGroup PropGroup;
        // for each mapping
        while (enumMaps.hasMoreElements()) {
            // get the mapping key
            String szParamName = (String)enumMaps.nextElement();
            // get the actual mapping
            PropGroup = getParameter(szParamName);
            // If put in setParameter threw on a null group, its name is still in the vector
            // without a table entry. Such names are skipped here. A name listed twice is written
            // twice.
            if (PropGroup!=null) {
                // write opening tag
                fOut.write(szTabs + "<" + ms_szParameter + ">\n");
                // The properties are indented one tab deeper than the <Parameter> tags.
                PropGroup.save(fOut, tabs+1);
                // write closing tag
                fOut.write(szTabs + "</" + ms_szParameter + ">\n");
            }
        }
        // write closing tag
        fOut.write(szTabs + "</" + ms_szParameters + ">\n");
    }

    /**
     * Method setParameter()
     *
     * set a parameter value
     *
     * @param  szName - paramter's name
     * @param  PropGroup - propertis group to set
     *
     * @return Object - old value of the parameter (if was set)
     *
     */
    public Object setParameter(String szName, PropertiesGroup PropGroup) {

        // The name is appended even if it is already present. The vector is updated before put,
        // which throws on a null name or group.
        m_vctParams.insertElementAt(szName, m_vctParams.size());
        return m_htParams.put(szName, PropGroup);
    }

    /**
     * Method writeTabs()
     *
     * auxilary method to write tabs
     *
     * @param  tabs - number of tabs ot write
     *
     * @return String - string containing number of tabs
     *
     */
    protected String writeTabs(int tabs) {
        // For example, writeTabs(2) returns "\t\t", and 0 or a negative count returns "".
        StringWriter szTabs = new StringWriter();
        //Prepare the tabs
        for (int i = 0; i < tabs; i++) {
            szTabs.write("\t");
        }
        return szTabs.toString();
    }

}
