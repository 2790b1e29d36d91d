package oracle.ord.media.annotator.handlers.db;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.Status;

/**
 * This class extends OrdMapping inorder to expose to the
 * wizard the inner GUI workings that this version of the
 * Mapping requires.
 */

public class OrdWizardMapping extends OrdMapping {
	/**
	 * Every field is assigned only in the constructor and has no setter, so the mapping is fixed
	 * once built. The insert vector is held as passed.
	 */
	private String m_szDirAlias;
	private String m_szDirectory;
	private	String m_szTable;
	private	Vector m_vctInsert;
	private String	m_szSelect, m_szFrom, m_szWhere;
	private Integer m_iCurrPanel; //Which Wizard panel to go to.
	private Boolean m_bDoImport; //Do import or not.
	private Boolean m_bDoBFile;  //Use bfile to import data as opposed to
			       //full import.
    private String m_szORDType;  //ORDType to use through out this mapping.

	public OrdWizardMapping(String szDirAlias, String szDirectory, String szTable,
			Vector vctInsert, String szSelect, String szFrom,
			String szWhere, boolean doImport, boolean doBFile,
			int currPanel, String szORDType) {
		m_szDirAlias = szDirAlias;
		m_szDirectory = szDirectory;
		m_szTable = szTable;
		m_vctInsert = vctInsert;
		m_szSelect = szSelect;
		m_szFrom = szFrom;
		m_szWhere = szWhere;
		// The flags and panel are boxed here and never null, so the getters can unbox them
		// directly.
		m_iCurrPanel = new Integer(currPanel);
		m_bDoImport = new Boolean(doImport);
		m_bDoBFile = new Boolean(doBFile);
		m_szORDType = szORDType;

        // A null or empty insert vector is traced as size 0.
        int isize = 0;
        if (m_vctInsert != null &&
            m_vctInsert.size()>0)
            isize = m_vctInsert.size();

        String bImport;

        if (getDoImport())
            bImport = "true";
        else
            bImport = "false";

        Status.getStatus();
        // The trace leaves out the BFILE flag and ORD type.
        Status.Trace("OrdWizardMapping created: \n"+
                "  Diralias = "+m_szDirAlias+"\n"+
                "  Directory = "+m_szDirectory+"\n"+
                "  Table = "+m_szTable+"\n"+
                "  Insert vector size = "+isize+"\n"+
                "  Select = "+m_szSelect+"\n"+
                "  From = "+m_szFrom+"\n"+
                "  Where = "+m_szWhere+"\n"+
                "  CurrPanel = "+m_iCurrPanel+"\n"+
                "  doImport = "+bImport+"\n");
	}

	  /**
	    * Generate SQL which will create an insert statement
	    * for the given annotation.
	    *
	    *	@param  ai  <code> Annotation </code> object that is the result of
	                    parsing XML data
	    *	@return <code> String </code>string containing the SQL statements
	                  necessary to create an insert for the given annotation
	    *           using the X->R mapping information stored in <code> this
        </code>.
	    *
	    *	@throws IOException if there is no mapping set for this annotation
	    *			       or if the SQL generation fails
	    */
	public String generateStatement(Annotation ai)
		throws IOException {
	 //Create the generator and use in manner that is similar to the Base
	 //mapping code.
		OrdSQLGenerator gen = new OrdSQLGenerator(this);

		OrdAnnMap annMap;

		try {
			// A missing mapping for the annotation surfaces as IOException, with the original
			// exception text prefixed to its message.
			annMap = getOrdAnnMap(ai);
		} catch (OrdMappingException ome) {
			throw new IOException(ome + ": "+ome.getMessage());
		}

		try {
			// Generator failures are rewrapped the same way, so callers only handle IOException.
			return gen.generate(annMap);
		} catch (OrdSQLGenerator.OrdSQLGeneratorException osge) {
			throw new IOException(osge + ": " + osge.getMessage());
		}

   	}

    public int getCurrPanel() {
		return m_iCurrPanel.intValue();
    }

    public String getDirAlias() {
		return m_szDirAlias;
    }

    public String getDirectory() {
		return m_szDirectory;
    }

    public boolean getDoBFile() {
		return m_bDoBFile.booleanValue();
    }

    public boolean getDoImport() {
		return m_bDoImport.booleanValue();
    }

    public String getFrom() {
		return m_szFrom;
    }

    public Vector getInsertVals() {
		return m_vctInsert;
    }

	public String getORDType() {
		return m_szORDType;
	}

    public String getSelect() {
		return m_szSelect;
    }

    public String getTable() {
		return m_szTable;
    }

    public String getWhere() {
		return m_szWhere;
    }

    /**
     * This returns true only for a non-null, non-empty insert vector.
     */
    public boolean isInserting() {
		if (m_vctInsert != null && m_vctInsert.size() >0)
			return true;
		else
			return false;
    }

    public void saveMapping(String mapFile, Annotation annotation)
    	throws IOException {

		// Only names ending exactly in ".ofm" are written. Any other name returns without creating
		// a file.
		if (mapFile.endsWith(".ofm")) {
			new OrdSQLGenerator(this);
			String mapping = null;

			//Do basic mapping
			mapping = generateStatement(annotation);

			FileWriter mappingFile = new FileWriter(mapFile);
			//Output this mapping to the text file
			try {
				mappingFile.write(mapping);
			} finally {
				mappingFile.close();
			}
		}
	}

}
