/*
 * Reads a QuickTime track header: version, creation and modification dates, track ID, duration,
 * layer, alternate group, volume and the track's width and height, skipping flags, reserved bytes
 * and the matrix. ParseAtom must run before Print, SaveIntoAnnotation or getTrackID.
 * SaveIntoAnnotation copies only the track ID into an annotation.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class tkhdAtom extends Atom
{
   // Local Variables.
   private byte  m_cVersion;

   private Date  m_dCreationTime;
   private Date  m_dModificationTime;
   private int   m_iTrackID;
   private int   m_iDuration;

   // 8-byte reserved field

   private short m_sLayer;
   private short m_sAltGroup;
   private short m_sVolume;

   private FixedPoint32 m_fpTrackWidth;
   private FixedPoint32 m_fpTrackHeight;

   public tkhdAtom(FourCC parentFCC, int atomSize, QtParser parser)
   {
      super(parentFCC, atomSize, parser);
   }

   public long ParseAtom(MADataInputStream db) throws IOException
   {
      db.startBlock(m_iSizeLeft);

      // Every read and skip from here on must follow the atom's byte layout in order. Dropping or
      // reordering one shifts every later field.
      m_cVersion           = db.readByte();

      db.skipBytes(3);     // flags are not used

      m_dCreationTime      = db.readDate();
      m_dModificationTime  = db.readDate();
      m_iTrackID           = db.readInt();
      db.skipBytes(4);     // reserved 4-bytes
      m_iDuration          = db.readInt();
      db.skipBytes(8);     // reserved 8-bytes
      m_sLayer             = db.readShort();
      m_sAltGroup          = db.readShort();
      m_sVolume            = db.readShort();

      db.skipBytes(2);     // skipping reserved.

      // The 36-byte transformation matrix is skipped rather than stored.
      db.skipBytes(36);    // track matrix

      // track's visual presentation size
      m_fpTrackWidth       = db.readFixedPoint32();
      m_fpTrackHeight      = db.readFixedPoint32();

      db.endBlock(m_fccAtom);
      return m_iAtomSize;
   }

   public void Print()
   {
      super.Print();
      Print( "\t Version: \t\t"          + m_cVersion + "\n" +
             "\t Creation Time: \t"      + m_dCreationTime  + "\n" +
             "\t Modification Time: \t"  + m_dModificationTime + "\n" +
             "\t Track ID: \t\t"         + m_iTrackID + "\n" +
             "\t Duration: \t\t"         + m_iDuration + "\n" +
             "\t Layer: \t\t"            + m_sLayer + "\n" +
             "\t Alternate Group: \t"    + m_sAltGroup + "\n" +
             "\t Volume: \t\t"           + m_sVolume + "\n" +
             "\t Track Width: \t\t"      + m_fpTrackWidth + "\n" +
             "\t Track Height: \t\t"     + m_fpTrackHeight );
   }

   public void SaveIntoAnnotation(Annotation ann)
   {
      // With a null annotation, a message is printed and no attribute is set.
      if(ann == null)
      {
         Print("Annotation is null");return;
      }
      // The track ID is stored as an Integer under MEDIA_TRACK_ID.
      ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackID));
   }

   /**
    * Package-private; trakAtom.getTrackID forwards to it through its tkhd child.
    */
   int getTrackID()
   {
      return m_iTrackID;
   }

}
