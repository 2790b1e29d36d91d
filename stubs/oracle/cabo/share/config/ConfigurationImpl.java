/*
 * Stand-in for the vendor's web UI renderer: a configuration naming where the renderer's
 * resources live (oracle.cabo.share.config.ConfigurationImpl). Written from its caller
 * (JSPRenderingContext): URI and path pairs by key, registered under the configuration's id.
 */
package oracle.cabo.share.config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationImpl
{
  public static final String BASE_DIRECTORY = "baseDirectory";

  public ConfigurationImpl(String id)
  {
    _id = id;
  }

  public void putFullURIAndPath(String key, String uri, String path)
  {
    _uris.put(key, uri);
    _paths.put(key, path);
  }

  public void register()
  {
    _REGISTERED.put(_id, this);
  }

  private final String _id;
  private final Map<String, String> _uris = new HashMap<>();
  private final Map<String, String> _paths = new HashMap<>();
  private static final Map<String, ConfigurationImpl> _REGISTERED = new ConcurrentHashMap<>();
}
