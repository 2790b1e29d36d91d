package oracle.ord.media.jai.codec;

/**
 * A subclass of <code>ImageCodec</code> that handles the portable graymap format (PGM, "P2" in text
 * and "P5" in binary): a <code>PNMCodec</code> of that variant.
 */
public final class PGMCodec extends PNMCodec
{
  public PGMCodec()
  {
    // This variant writes PGM and recognises only "P2" and "P5" headers.
    super("pgm", PNMEncodeParam.VARIANT_PGM);
  }
}
