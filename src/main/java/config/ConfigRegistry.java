/*
 * A process-wide static table from string keys to resolvers that compute a string from a
 * ConfigSource.
 */
package config;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRegistry {
  public static final Map<String, ConfigResolver> registry = new HashMap<>();
  
  public interface ConfigResolver {
    String resolve(final ConfigSource config);
  }
  
  public static void register(final String key, ConfigResolver resolver) {
    // A second registration under the same key replaces the earlier resolver.
    registry.put(key, resolver);
  }
  public static Map<String, ConfigResolver> getRegistry() {
    // The live map is returned, so callers see and can change the same table.
    return registry;
  }
}
