package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Sound media header; only the version and balance are kept, for Print.
 */
public class smhdAtom extends Atom
{
	public smhdAtom(FourCC fccType, int iSize, QtParser qtp)
	{
		super(fccType, iSize, qtp);
	}

	/**
	 * Get the resources of the "smhd" atom and add them to the list of fields of the
	 * "smhd" atom. 
	 * @param str The stream from which to read
	 * @return The size of this atom
	 * @exception java.io.IOException if reading from the stream fails
	 */
	public long ParseAtom(MADataInputStream str) throws IOException 
	{
		// The payload is 8 bytes: version 1, flags 3, balance 2 and reserved 2; the skips keep
		// endBlock aligned.
		str.startBlock(m_iSizeLeft);
		
		//read version information
		m_cVersion = str.readByte();
		
		//read flags	
		str.skipBytes(3);
		
		//read the balance parameter
		m_sBalance = str.readShort();
		
		//reserved field
		str.skipBytes(2);
		
		str.endBlock(m_fccAtom);
		
		//return actual atomsize
		return m_iAtomSize;
	}

	/**
	 * Prints (debugging) the field values of "smhd" atom.
	 */
	public void Print()
	{
		super.Print();
		Print(new StringBuffer("")
			.append("\t Version: \t\t").append(m_cVersion).append("\n")
			.append("\t Balance: \t\t").append(m_sBalance).toString());
	}

	private byte	m_cVersion;
	private short	m_sBalance;
}
