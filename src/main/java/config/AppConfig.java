/*
 * An abstract handle pairing a Context with a ConfigSource; creation, the default instance and
 * initialization are all delegated to ConfigFactory.
 */
package config;

import android.content.Context;

import configimpl.ConfigFactory;

public abstract class AppConfig {
  public abstract Context getContext();
  public abstract ConfigSource getConfig();
  
  public static AppConfig create(ConfigSource config) {
    return ConfigFactory.create(config);
  }
  
  public static AppConfig createDefault() {
    return ConfigFactory.getDefault();
  }

  /**
   * This is synchronized on the AppConfig class, so concurrent initialize calls run one at a time.
   */
  public static synchronized void initialize(Context context) {
    ConfigFactory.initialize(context);
  }
}
