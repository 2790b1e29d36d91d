package oracle.ord.media.jai.codec;

/**
 * A subclass of <code>ImageCodec</code> that handles the portable pixmap format (PPM, "P3" in text
 * and "P6" in binary): a <code>PNMCodec</code> of that variant.
 */
public final class PPMCodec extends PNMCodec
{
  public PPMCodec()
  {
    // This variant writes PPM and recognises only "P3" and "P6" headers.
    super("ppm", PNMEncodeParam.VARIANT_PPM);
  }
}
