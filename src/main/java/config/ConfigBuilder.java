/*
 * Collects the settings for a configuration source and builds a DefaultConfig from them. The level
 * defaults to LOWEST, name and inputStream start as null, and the options map and plugins list
 * start empty. Only the input stream has a fluent setter; the other fields are assigned directly.
 */
package config;

import android.content.Context;

import configoptions.DefaultConfig;

import configplugins.ConfigPlugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigBuilder {
  public Priority level;
  public InputStream inputStream;
  public String name;
  
  public final Map<String, String> options;
  public final List<ConfigPlugin> plugins;
  
  public ConfigBuilder() {
    level = Priority.LOWEST;
    options = new HashMap<>();
    plugins = new ArrayList<>();
  }
  
  public ConfigBuilder setInputStream(final InputStream source) {
    inputStream = source;
    return this;
  }
  
  public ConfigSource build(final Context context) {
    // Each call creates a new DefaultConfig from the current field values and hands over the
    // builder's own options map and plugins list. The final argument is always null.
    return new DefaultConfig(context, name, level, inputStream, options, plugins, null);
  }
}
