package oracle.ord.media.jai.codec;

/**
 * A subclass of <code>ImageCodec</code> that handles the portable bitmap format (PBM, "P1" in text
 * and "P4" in binary): a <code>PNMCodec</code> of that variant.
 */
public final class PBMCodec extends PNMCodec
{
  public PBMCodec()
  {
    // The format name is fixed to "pbm" and the variant to PBM.
    super("pbm", PNMEncodeParam.VARIANT_PBM);
  }
}
