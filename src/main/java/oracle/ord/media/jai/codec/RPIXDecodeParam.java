package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;

/**
 * Decoding parameters for raw pixel (RPIX) images: the bands to take, either one band read as
 * gray or three bands read as red, green and blue (band numbers start at 1). Unset, the image's
 * own choice applies.
 */
public class RPIXDecodeParam implements ImageDecodeParam
{
  private boolean gray = false;
  /**
   * This flag stays false until setGray or setRGB is called, so RPIXImage keeps the header's or
   * descriptor's bands.
   */
  private boolean channelsSet = false;
  private int grayBand = 1;
  private int redBand = 1;
  private int greenBand = 2;
  private int blueBand = 3;

  public RPIXDecodeParam()
  {
  }

  /**
   * Band numbers start at 1 and are not checked here. RPIXImage gives error 732 for a band beyond
   * those present.
   */
  public void setGray(int band)
  {
    gray = true;
    channelsSet = true;
    grayBand = band;
  }

  public void setRGB(int red, int green, int blue)
  {
    gray = false;
    channelsSet = true;
    redBand = red;
    greenBand = green;
    blueBand = blue;
  }

  public boolean isChannelsSet()
  {
    return channelsSet;
  }

  public boolean isGray()
  {
    return gray;
  }

  public int getGrayBand()
  {
    return grayBand;
  }

  public int getRedBand()
  {
    return redBand;
  }

  public int getGreenBand()
  {
    return greenBand;
  }

  public int getBlueBand()
  {
    return blueBand;
  }
}
