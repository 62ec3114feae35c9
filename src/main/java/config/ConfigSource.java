/*
 * Describes a configuration source: its context, its priority level, named properties and a
 * project id.
 */
package config;

import android.content.Context;

public interface ConfigSource {
  Context getContext();
  Priority getLevel();
  String getProperty(String propertyName);
  String getProjectId();
}
