/*
 * Specializes DescriptorFactory for parser descriptors by returning the fixed directory name
 * "parsers" and by building a ParserDesc from each URL passed to newDescriptor, which may throw
 * DescriptorException.
 */
package oracle.ord.media.annotator.handlers.parser;

import java.net.URL;

import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.DescriptorFactory;
import oracle.ord.media.annotator.descriptors.ParserDesc;

/**
 * <code>ParserDescriptorFactory</code> knows how to create the parser descriptor
 * objects.
 */
public class ParserDescriptorFactory extends DescriptorFactory
{
  protected String getDirectoryName()
  {
    return new String("parsers");
  }

  protected Descriptor newDescriptor(URL url) throws DescriptorException
  {
    return new ParserDesc(url);
  }
}
