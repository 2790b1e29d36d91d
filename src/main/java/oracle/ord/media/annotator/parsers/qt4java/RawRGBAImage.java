package oracle.ord.media.annotator.parsers.qt4java;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

/**
  * This class is used to store the RGBA values for each pixel of an image
  * and to determine if the image is a constant one-tone image.
  */
public class RawRGBAImage 
{
  /**
    * Pixel RGBA Values
    */
  private int m_pixels[][];
  
  /**
    * Height
    */
  private int m_iHeight;
  
  /**
    * Width
    */
  private int m_iWidth;

  /**
    * Exception thrown during image processing.
    */
  public static class ImageProcessingException extends Exception
  {
    public ImageProcessingException()
    {
    }

    public ImageProcessingException(String msg)
    {
      super("Image Processing Exception: " + msg);
    }
  }

  /**
   * Empty Constructor
   */
  public RawRGBAImage()
  {
    m_iHeight = 0;
    m_iWidth  = 0;
  }

  /**
    * Creates a RawRGBAImage object from reading from an Image
    * @see java.awt.Image
    * @param img Image to be read from
    * @throws ImageProcessingException
    */
  public RawRGBAImage(Image img) throws ImageProcessingException
  {
    // Get the Height and Width
    m_iWidth   = img.getWidth(null);
    m_iHeight  = img.getHeight(null);

    // Allocate space for storage of Pixel values
    m_pixels      = new int[4][m_iWidth * m_iHeight];

    int tempPixels[] = new int[m_iWidth * m_iHeight];

    // * Copy the image to the array.
    // * Note1 : Formula to determine index into 1D array is y * width + x
    // * Note2 : The transparency byte is stored as MSB of the returned
    // *         integer from grabpixels.
    PixelGrabber pixelGrabber = new PixelGrabber(img, 0,  0, 
                                         m_iWidth, m_iHeight,
                                         tempPixels, 0, m_iWidth);
    try
    {
      pixelGrabber.grabPixels();
    }
    catch (InterruptedException e)
    {
      throw new ImageProcessingException("interrupted waiting for pixels!");
    }

    // If the pixel grabber failed, throw an Exception
    if ((pixelGrabber.getStatus() & ImageObserver.ABORT) != 0)
    {
      throw new ImageProcessingException("image fetch aborted or errored");
    }

    // Store the RGBA pixel values
    final int ALPHA = 3;
    final int RED   = 0;
    final int GREEN = 1;
    final int BLUE  = 2;
    // With default RGB packing, a value of 0x80FF0000 unpacks to alpha 128, red 255, green 0 and
    // blue 0.
    final int FULL_CHANNEL = 0xFF;

    for(int y=0; y < m_iHeight; y++)
    {
      for(int x=0; x < m_iWidth; x++)
      {
        // Figure out the index of the currently processed pixel
        int pixIndex = (y * m_iWidth) + x;

        // Fetch the full pixel value
        int packedPix = tempPixels[(y * m_iWidth) + x];

        // Unpack the four 8-bit RGBA channels from the full pixel
        m_pixels[ALPHA][pixIndex] = (packedPix >> 24) & FULL_CHANNEL;
        m_pixels[RED][pixIndex]   = (packedPix >> 16) & FULL_CHANNEL; 
        m_pixels[GREEN][pixIndex] = (packedPix >> 8 ) & FULL_CHANNEL;
        m_pixels[BLUE][pixIndex]  =  packedPix & FULL_CHANNEL; 
      } 
    }
  }

  /**
    * Returns the Average <I>X</I> Value
    * @param channel <I>X</I> channel to be averaged
    * @return Average <I>X</I> Value
    */
  private int getAverage(int channel)
  {
    int avg = 0;
    int size = m_iHeight * m_iWidth;

    for(int i = 0; i < size; i++)
    {
      avg = avg + m_pixels[channel][i];
    }  

    return(avg / size);
  }
 
  /** 
    * Returns the Standard Deviation for a given channel
    * @param channel - Channel to compute standard deviation for
    * @return standard deviation of channel
    */
  private double getSD(int channel)
  {
    double sd = 0;
    int channelAvg = getAverage(channel);
    int size = m_iHeight * m_iWidth;

    // Iterate over the channel array for the pixels
    for(int i = 0; i < size; i++)
    {
      sd = sd + (Math.pow(((double)m_pixels[channel][i] - channelAvg), 2));
    }

    return(Math.sqrt(sd/(size)));
  }

  /**
    * Returns true or false depending on whether the RawRGBAImage was a constant
    * image or not
    * @return isConstant
    */
  public boolean isConstantImage()
  {
    final int RED   = 0;
    final int GREEN = 1;
    final int BLUE  = 2;

    // Thresholds for white and black channel averages
    final int WHITE_THRESHOLD = 215;
    final int BLACK_THRESHOLD = 40;

    final int SD_THRESHOLD    = 10; // A constant colored image should have all channels
                                    // have standard deviations less than this

    double rsd = getSD(RED);
    double gsd = getSD(GREEN);
    double bsd = getSD(BLUE);


    // If every channel stays close to its own average, then 
    // the image is a solid color
 
    if( rsd < SD_THRESHOLD && gsd < SD_THRESHOLD && bsd < SD_THRESHOLD )
    {
      return true;
    }    

    return false;
  }
}
