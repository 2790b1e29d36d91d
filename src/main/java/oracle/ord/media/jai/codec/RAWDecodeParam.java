package oracle.ord.media.jai.codec;

/**
 * Description of headerless (raw) pixel data, as CvtCommand reads it from the headerless
 * descriptor: width and height, compression (1 none, 2 CCITT group 3, 3 CCITT group 4), offset of
 * the pixel data, pixel order (1 normal, 2 reversed), scanline order (1 normal, 2 inverse),
 * interleave (1 BIP, 2 BIL, 3 BSQ), number of bands and the band(s) to show as gray or as red,
 * green and blue. It is an RPIXDecodeParam, so inputChannels can override the bands.
 */
public class RAWDecodeParam extends RPIXDecodeParam
{
  private final int width;
  private final int height;
  private int compression = 1;
  private long dataOffset = 0;
  private int pixelOrder = 1;
  private int scanlineOrder = 1;
  private int interleave = 1;
  private int numBands = 1;
  private boolean rawGray = true;
  private int grayBand = 1;
  private int redBand = 1;
  private int greenBand = 2;
  private int blueBand = 3;

  /**
   * Width and height are fixed here. The rest default to no compression, offset 0, normal orders,
   * BIP, one band, and gray from band 1.
   */
  public RAWDecodeParam(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int getRawWidth() { return width; }
  public int getRawHeight() { return height; }

  public void setRawCompression(int compression) { this.compression = compression; }
  public int getRawCompression() { return compression; }

  public void setRawDataOffset(long dataOffset) { this.dataOffset = dataOffset; }
  public long getRawDataOffset() { return dataOffset; }

  public void setRawPixelOrder(int pixelOrder) { this.pixelOrder = pixelOrder; }
  public int getRawPixelOrder() { return pixelOrder; }

  public void setRawScanlineOrder(int scanlineOrder) { this.scanlineOrder = scanlineOrder; }
  public int getRawScanlineOrder() { return scanlineOrder; }

  public void setRawInterleave(int interleave) { this.interleave = interleave; }
  public int getRawInterleave() { return interleave; }

  public void setRawNumBands(int numBands) { this.numBands = numBands; }
  public int getRawNumBands() { return numBands; }

  /**
   * These raw band choices are separate from setGray and setRGB of RPIXDecodeParam. When those are
   * set, they replace these in RPIXImage.
   */
  public void setRawGray(int band)
  {
    rawGray = true;
    grayBand = band;
  }

  /**
   * The gray band is kept but no longer read once RGB is chosen.
   */
  public void setRawRGB(int red, int green, int blue)
  {
    rawGray = false;
    redBand = red;
    greenBand = green;
    blueBand = blue;
  }

  public boolean isRawGray() { return rawGray; }
  public int getRawGrayBand() { return grayBand; }
  public int getRawRedBand() { return redBand; }
  public int getRawGreenBand() { return greenBand; }
  public int getRawBlueBand() { return blueBand; }
}
