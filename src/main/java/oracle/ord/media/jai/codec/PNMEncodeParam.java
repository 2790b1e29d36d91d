/*
 * Holds PNM encoding options: a raw flag, true by default, and a variant code from 0 to 3,
 * VARIANT_PNM by default.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

import oracle.ord.media.img.RuntimeImgException;

public class PNMEncodeParam implements ImageEncodeParam {
  public static final int VARIANT_PNM         = 0;
  public static final int VARIANT_PBM         = 1;
  public static final int VARIANT_PGM         = 2;
  public static final int VARIANT_PPM         = 3;

  private boolean raw = true;
  private int variant = PNMEncodeParam.VARIANT_PNM;

  public PNMEncodeParam() {}
  public PNMEncodeParam(int variant) 
  {
    // The four VARIANT constants run consecutively from 0 to 3, so this check accepts exactly
    // them; for example, -1 or 4 throws error 719.
    if(variant < VARIANT_PNM || variant > VARIANT_PPM)
      throw new RuntimeImgException("Invalid PNM variant specified",
                                 719);
    else
      this.variant = variant;
  }

  public boolean getRaw() { return raw; }
  public int getVariant() { return variant; }

  public void setRaw(boolean raw) { this.raw = raw; }
  public void setVariant(int var)
  {
    // Same range check as the constructor, so a rejected value never replaces the stored variant.
    if(var < VARIANT_PNM || var > VARIANT_PPM)
      throw new RuntimeImgException("Invalid PNM variant specified",
                                 719);
    else
      this.variant = var;
  }
}
