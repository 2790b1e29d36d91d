package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class pnotAtom extends Atom
{
	public pnotAtom(FourCC fccType, int iSize, QtParser qtp)
	{
		super(fccType, iSize, qtp);
	}

	/**
	 * The type and index together name the atom that holds the preview.
	 */
	public short GetPreviewAtomIndex()
	{
		return m_sPreviewAtomIndex;
	}

	public FourCC GetPreviewAtomType()
	{
		return m_fccPreviewAtomType;
	}

	/**
	 * Get the preview fields of the "pnot" atom.
	 * @param str The stream from which to read
	 * @return The size of this atom
	 * @exception java.io.IOException if reading from the stream fails
	 */
	public long ParseAtom(MADataInputStream str) throws IOException
	{
		// The payload is 12 bytes: modification date 4, version 2, preview atom type 4 and preview
		// atom index 2.
		str.startBlock(m_iSizeLeft);		

		m_dModificationTime = str.readDate();
		m_sVersionNumber = str.readShort();
		m_fccPreviewAtomType = str.readFourCC();
		m_sPreviewAtomIndex = str.readShort();

		str.endBlock(m_fccAtom);

		//return actual atomsize
		return m_iAtomSize;
	}

	/**
	 * These two are read to keep the block aligned, and no getter exposes them.
	 */
	private Date		m_dModificationTime;
	private short		m_sVersionNumber;
	private FourCC		m_fccPreviewAtomType;
	private short		m_sPreviewAtomIndex;
}
