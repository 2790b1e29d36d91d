package oracle.ord.media.img;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Class which converts an image from the input stream to the output
 * stream according to a conversion command string.
 *
 */
public class CvtCore {

    private static DebugPrinter debugPrinter = new DebugPrinter(false);

    /**
     * A flag, per thread, indicating whether or not the invoker of these methods
     * is executing client-side.
     */
    private static final ThreadLocal<Boolean> clientSideInvoker = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * The public method which performs the conversion of the image.
     *
     *
     * @param instr SeekableStream on the raw image.
     * @param outstr Outputstream on which to write the converted image.
     * @param command The conversion command.
     * @param headerlessInfo Description of a headerless (raw pixel) input image; may be null.
     */
    static public void Convert(final SeekableStream instr, final OutputStream outstr, final String command, final String headerlessInfo) throws ImgException {
        // Conversion runs privileged so that codecs reach resources under this class's
        // permissions, not the caller's.
        PrivilegedExceptionAction action =
            new PrivilegedExceptionAction() {
                    public Object run() throws ImgException {
                        ConvertMethod(instr, outstr, command, headerlessInfo);
                        return null;
                    }
                };

        try {
            AccessController.doPrivileged(action);
        }
        catch (PrivilegedActionException e) {
            // Only ImgException can escape run(), so this cast holds.
            throw (ImgException)e.getException();
        }
        catch (RuntimeImgException rte) {
            debugPrinter.print(rte);
            throw rte.getImgException();
        }
        catch (Exception e) {
            debugPrinter.print(e);
            throw new ImgException(2);
        }
        catch (Throwable t) {
            debugPrinter.print(t);
            throw new ImgException(2);
        }
    }
    
    /**
     * Entry point for conversion calls made outside of the database
     * server.  Also useful for testing.
     */
    static public void ConvertClient(SeekableStream instr, OutputStream outstr, String command, String headerlessInfo)
    throws ImgException {
        clientSideInvoker.set(Boolean.TRUE);
        try {
            Convert(instr, outstr, command, headerlessInfo);
        }
        finally {
            clientSideInvoker.set(Boolean.FALSE);
        }
    }
    
    static private void ConvertMethod(SeekableStream instr, OutputStream outstr, String command, String headerlessInfo) throws ImgException {
        
        Codecs.registerCodecs(clientSideInvoker.get());
        // Determine what type of codec to use for input.
        
  
        String[] decoders = null;
        String codecName = null;
        // A non-empty headerlessInfo means raw pixels, so the "rpix" codec is forced and content
        // sniffing is skipped.
        if (headerlessInfo!=null&&headerlessInfo.length()>0) {
            codecName="rpix";
        } else {
            try {
                decoders = ImgUtils.getDecoderNames(instr);
            } catch (IllegalArgumentException e) {
                throw new ImgException(702);
            } catch (IOException e) {
                throw new ImgException(703);
            }        
            
            // No matching decoder on empty input gives 730, and on unrecognized content gives 705.
            if (decoders == null || decoders.length == 0) {
                if (ImgUtils.seekableStreamLength(instr) == 0)
                    throw new ImgException(730);
                // No Decoder exists for the format of the contents of the image
                throw new ImgException(705);
            }
            
            // The first decoder that matches is used.
            codecName =  decoders[0];
        }
        
        // Parse the user's command.
        CvtCommand cmd = new CvtCommand(command, codecName, headerlessInfo);
        
        ImageDecoder decoder = ImageCodec.createImageDecoder(codecName, instr, cmd.decParam);
        // Read and decode the input.
        RenderedImage op = null;
        try {
            if (cmd.hasPageNum)
                op = decoder.decodeAsRenderedImage(cmd.pageNum);
            else
                op = decoder.decodeAsRenderedImage();
            
            // Record the codec name on the decoded image
            op = ImgUtils.setProperty(op,"codec_name", codecName);
        }
		catch (RuntimeImgException rte) {
	    	throw rte.getImgException();
	 	}            
        catch (Exception e) {
            debugPrinter.print(e);
            throw new ImgException(703);
        }
        
        // Options are adjusted only after decoding, because they depend on the decoded image.
        cmd.adjustCvtOptions(op);
        cmd.setupEncodeParam();
        
        // Dither type 1 is ordered dithering
        if (cmd.hasDitherType) {
            if (cmd.ditherType == CvtCommand.DITHER_ORDERED_DITHER)
                op = ImgUtils.setProperty(op, "im_dither_type", "ordered_dither");
        }
        
        // Wrap the image before applying the conversion operations.
        op = CvtOps.wrapOpImage(op);
        
        // Handle the cut option.
        if (cmd.hasCut)
            op = CvtOps.crop(op, cmd.x, cmd.y, cmd.width, cmd.height);
        
        // Handle the scaling options.
        if (cmd.hasXScale || cmd.hasYScale)
            op = CvtOps.scaleXandY(op, cmd.xScale, cmd.yScale);
        else if (cmd.hasFixedScale)
            op = CvtOps.scaleFixed(op, cmd.xSize, cmd.ySize);
        else if (cmd.hasMaxScale)
            op = CvtOps.scaleMax(op, cmd.xSize, cmd.ySize);
        
        
        // Color mode 2 takes priority over 0, and any other requested content falls through to
        // RGB; each enforcement clears the flag so only one is applied.
        boolean performContentConversion = cmd.hasContent;
        // Handle forced output color modes: monochrome (2), gray (0), or RGB.
        // Gray and RGB conversions also may require a change in bit depth.
        if (performContentConversion && cmd.colorSpace == CvtCommand.COLORSPACE_MONO) {
            op = CvtOps.enforceMonochrome(op);
            performContentConversion = false;
        } 
        if (performContentConversion && cmd.colorSpace == CvtCommand.COLORSPACE_GRAY) {
            op = CvtOps.enforceGray(op, cmd.bitDepth, cmd.pixInterp);
            performContentConversion = false;
        }
        if (performContentConversion) {
            op = CvtOps.enforceRGB(op, cmd.bitDepth, cmd.pixInterp);
            performContentConversion = false;
        } 
        
        if (cmd.hasDiagnostics)
            ImgUtils.printImageInfo(op, "**Diagnostic Output:");
        
        // Encode and write to the output.
        ImageCodec codec = ImageCodec.getCodec(cmd.outputFormat);
        if (codec == null) 
            throw new ImgException(713);
        // An image the output codec cannot encode gives 720 before any output is written.
        if (!codec.canEncodeImage(op, cmd.encParam)) {
            throw new ImgException(720);
        }
        
        ImageEncoder encoder = ImageCodec.createImageEncoder(
        cmd.outputFormat, outstr, cmd.encParam);
        
        try
        {
            long startTime = 0;
            long endTime = 0;
            if (cmd.hasDiagnostics)
                startTime = System.currentTimeMillis();
            encoder.encode(op);
            // Closing the stream is part of the write, so a failure while closing also maps to
            // 710.
            outstr.close();
            if (cmd.hasDiagnostics)
            {
                endTime = System.currentTimeMillis();
                debugPrinter.print("Encoded image in " + (endTime - startTime) + " millis");
            }
        }
        catch (IOException e) {
            throw new ImgException(710);
        }
    }
    
    static public boolean isClientSide() {
        return clientSideInvoker.get();
    }
    
}
