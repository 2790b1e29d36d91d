/*
 * Stand-in for the vendor's web UI renderer: a configuration naming where the renderer's
 * resources live (oracle.cabo.share.config.ConfigurationImpl). Written from its caller
 * (JSPRenderingContext); nothing reads a configuration back, so it keeps nothing.
 */
package oracle.cabo.share.config;

public class ConfigurationImpl
{
  public static final String BASE_DIRECTORY = "baseDirectory";

  public ConfigurationImpl(String id)
  {
  }

  public void putFullURIAndPath(String key, String uri, String path)
  {
  }

  public void register()
  {
  }
}
