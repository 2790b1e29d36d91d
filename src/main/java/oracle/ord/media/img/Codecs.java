/*
 * Maps between JAI codec names and four-character file format names, and registers this package's
 * codecs with JAI's ImageCodec registry. CvtCore calls registerCodecs at the start of every
 * conversion, passing its per-thread client-side flag. The two mappings are not exact inverses:
 * "fpx" maps to "FPIX", but "FPIX" maps back to "fpix".
 */
package oracle.ord.media.img;

import com.sun.media.jai.codec.ImageCodec;

import oracle.ord.media.jai.codec.BMPCodec;
import oracle.ord.media.jai.codec.CALSCodec;
import oracle.ord.media.jai.codec.GIFCodec;
import oracle.ord.media.jai.codec.JPEGCodec;
import oracle.ord.media.jai.codec.PBMCodec;
import oracle.ord.media.jai.codec.PCXFCodec;
import oracle.ord.media.jai.codec.PGMCodec;
import oracle.ord.media.jai.codec.PICTCodec;
import oracle.ord.media.jai.codec.PNGCodec;
import oracle.ord.media.jai.codec.PNMCodec;
import oracle.ord.media.jai.codec.PPMCodec;
import oracle.ord.media.jai.codec.RASFCodec;
import oracle.ord.media.jai.codec.RPIXCodec;
import oracle.ord.media.jai.codec.TGAFCodec;
import oracle.ord.media.jai.codec.TIFFCodec;
import oracle.ord.media.jai.codec.WBMPCodec;

public class Codecs {
    
    // The ImageCodec format name in the JAI extension is different
    // from that in ORDCodec. So we do the mapping here
    public static String codecNameToFileFormat(String formatName) {
        
        // compareToIgnoreCase lets "JPEG" and "jpeg" both match; a null name throws
        // NullPointerException.
        if (formatName.compareToIgnoreCase("fpx") == 0)
            return "FPIX";
        else if (formatName.compareToIgnoreCase("jpeg") == 0)
            return "JFIF";
        else {
            // The file format name has to be 4 bytes so pad it if it's too short
            if (formatName.length() < 4) {
                // Pads with "F" up to four characters, so "bmp" becomes "bmpF" and then "BMPF",
                // and "gif" becomes "GIFF". Names of four or more characters, such as "tiff", are
                // only uppercased and never truncated.
                int count = 4 - formatName.length();
                for (int i = 0; i < count; i++)
                    formatName += "F";
            }
            return formatName.toUpperCase();
        }
    }
    
    // The ImageCodec format name in the JAI extension is different
    // from that in ORDCodec. We implement the conversion here.
    public static String fileFormatToCodecName(String formatName) {
        // Names not listed here are just lowercased, so "TIFF" becomes "tiff". A padded name that
        // is not listed keeps its padding, so it does not map back to its codec name.
        if (formatName.compareToIgnoreCase("BMPF") == 0)
            return "bmp";
        else if (formatName.compareToIgnoreCase("FPIX") == 0)
            return "fpix";
        else if (formatName.compareToIgnoreCase("GIFF") == 0)
            return "gif";
        else if (formatName.compareToIgnoreCase("JFIF") == 0)
            return "jpeg";
        else if (formatName.compareToIgnoreCase("PBMF") == 0)
            return "pbm";
        else if (formatName.compareToIgnoreCase("PCXF") == 0)
            return "pcx";
        else if (formatName.compareToIgnoreCase("PGMF") == 0)
            return "pgm";
        else if (formatName.compareToIgnoreCase("PNGF")== (0))
            return "png";
        else if (formatName.compareToIgnoreCase("PNMF") == 0)
            return "pnm";
        else if (formatName.compareToIgnoreCase("PPMF") == 0)
            return "ppm";
        else if (formatName.compareToIgnoreCase("RASF") == 0)
            return "ras";
        else if (formatName.compareToIgnoreCase("TGAF") == 0)
            return "tga";
        else
            return formatName.toLowerCase();
    }
    
    /**
     * Ten codecs are always registered. The six in the block below are added only when
     * isClientSide is false.
     */
    public static void registerCodecs(boolean isClientSide) {
        // Register additional codecs with extended formats.
        ImageCodec.registerCodec(new BMPCodec());
        ImageCodec.registerCodec(new GIFCodec());
        ImageCodec.registerCodec(new PBMCodec());
        ImageCodec.registerCodec(new PGMCodec());
        ImageCodec.registerCodec(new PNGCodec());
        ImageCodec.registerCodec(new PNMCodec());
        ImageCodec.registerCodec(new PPMCodec());
        ImageCodec.registerCodec(new RPIXCodec());
        ImageCodec.registerCodec(new TIFFCodec());
        ImageCodec.registerCodec(new WBMPCodec());
        
        // With isClientSide true, this method registers no CALS, JPEG, PCXF, PICT, RASF or TGAF
        // codec.
        if (!isClientSide) {
            ImageCodec.registerCodec(new CALSCodec());
            ImageCodec.registerCodec(new JPEGCodec());
            ImageCodec.registerCodec(new PCXFCodec());
            ImageCodec.registerCodec(new PICTCodec());
            ImageCodec.registerCodec(new RASFCodec());
            ImageCodec.registerCodec(new TGAFCodec());
        }
    }
}
