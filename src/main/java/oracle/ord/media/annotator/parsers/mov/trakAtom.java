package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.types.FourCC;

/**
 * One track. It keeps its header, media and user-data children so SaveIntoAnnotation can pick the
 * sub-annotation by media handler.
 */
public class trakAtom extends Atom
  {
    private udtaAtom m_udtaAtom;      /* QT User Data Atom  "udta"    */
    private tkhdAtom m_tkhdAtom;      /* QT Track Header    "tkhd"    */
    private mdiaAtom m_mdiaAtom;      /* QT Media           "mdia"    */

    public trakAtom(FourCC parentFCC, int atomSize, QtParser parser)
    {
      super(parentFCC, atomSize, parser);
    }

    /**
     * This initializer runs after the superclass constructor returns, so it sees whatever m_qtp
     * that constructor left.
     */
    private Vector m_vctStbls = m_qtp.getStbls();

    /**
     * Children other than the named ones become LeafAtom. A clip atom is built and parsed but not
     * kept.
     */
    protected Atom AtomDispatcher(FourCC currentFCC, int nAtomSize)
    {
      switch(currentFCC.intValue())
      {
        case 0x6D646961: // "mdia"
          m_mdiaAtom = new mdiaAtom(currentFCC, nAtomSize, m_qtp, this);
          return m_mdiaAtom;
          // track header
        case 0x746B6864: // "tkhd"
          m_tkhdAtom = new tkhdAtom(currentFCC, nAtomSize, m_qtp);
          return m_tkhdAtom;
          // user data
        case 0x75647461: // "udta"
          m_udtaAtom = new udtaAtom(currentFCC, nAtomSize, m_qtp);
          return m_udtaAtom;
        case 0x636C6970: // "clip", *can* be a container for clip atoms
          return new clipAtom(currentFCC, nAtomSize, m_qtp);

        default:
          return new LeafAtom(currentFCC, nAtomSize, m_qtp);
      }
    }

    /*
    * saves data from this atom into
    * sub-annotation of object passed in as parameter.
    * The names of the sub-annotation are determined by
    * the media type of this trak atom (video, audio or text)
    */
    public void SaveIntoAnnotation(Annotation ann)
    {
      // Needs an mdia child; if none was parsed, m_mdiaAtom is null and this throws.
      hdlrAtom hdlr = m_mdiaAtom.getHeaderAtom();
      if(hdlr == null || !hdlr.GetCompType().equals(0x6D686C72))
         return;   // only works for media handler ("mhlr") atoms

      Annotation subAnn = null;
      String fileType=(String)ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT");
      // Hint tracks only mark the parent and get no sub-annotation. Any other subtype leaves
      // subAnn null, and nothing more is saved.
      switch(hdlr.GetCompSubtype().intValue())
      {
        case 0x736F756E:   //  Audio ("soun")
           subAnn = createSubAnnotation(ann, "AudioAnn");
           break;
        case 0x76696465:   //  Video ("vide")
           subAnn = createSubAnnotation(ann, "VideoAnn");
           break;
        case 0x68696E74:   //  QTSS ("hint")
           ann.setAttribute("MEDIA_SOURCE_STREAMABLE", "QTSS");
           break;
        case 0x4D504547:   //  MPEG ("MPEG")
           subAnn = createSubAnnotation(ann, "VideoAnn");
           break;
        case 0x74657874:   //  Text ("text")
           subAnn = createSubAnnotation(ann, "TextAnn");
           break;
      }
      if(subAnn != null)
      {
          // Children save into the sub-annotation, and a language found there is copied up to the
          // parent.
          super.SaveIntoAnnotation(subAnn);
          Object lang = subAnn.getAttribute("MEDIA_LANGUAGE");
          if(lang != null) ann.setAttribute("MEDIA_LANGUAGE", lang);
      }
    }

    private Annotation createSubAnnotation(Annotation ann, String name)
    {
       Annotation subAnn = null;
       try
       {
         subAnn = m_annFactory.createAnnotationByName(name);
       }
       catch(AnnotationFactoryException afe)
       {
         m_sStatus.ReportError((short) 0, afe);
       }
       // If the factory failed, the error is reported and subAnn is still null when it is added
       // and returned.
       ann.addSubAnnotation(subAnn);
       return subAnn;
    }

    int getTrackID()
    {
      // Needs a tkhd child; otherwise m_tkhdAtom is null.
      return m_tkhdAtom.getTrackID();
    }
  }
