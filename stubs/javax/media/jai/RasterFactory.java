/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.RasterFactory: the two factory methods its
 * callers in this repository use.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class RasterFactory
{
  /** A pixel-interleaved sample model with bands at offsets 0, 1, 2 ... */
  public static PixelInterleavedSampleModel createPixelInterleavedSampleModel(int dataType,
                                                                            int width,
                                                                            int height,
                                                                            int numBands)
  {
    int[] bandOffsets = new int[numBands];
    for (int i = 0; i < numBands; i++)
      bandOffsets[i] = i;
    return new PixelInterleavedSampleModel(dataType, width, height, numBands,
                                           width * numBands, bandOffsets);
  }

  public static WritableRaster createWritableRaster(SampleModel sampleModel, DataBuffer dataBuffer,
                                                    Point location)
  {
    return Raster.createWritableRaster(sampleModel, dataBuffer, location);
  }
}
