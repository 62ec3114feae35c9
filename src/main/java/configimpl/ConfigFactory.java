/*
 * Wraps any ConfigSource as an AppConfig through SourceConfig, which takes both its context and
 * its config from that source, and keeps one process-wide default built from ConfigBuilder.
 * getDefault returns null until initialize has run.
 */
package configimpl;

import android.content.Context;

import config.AppConfig;
import config.ConfigBuilder;
import config.ConfigSource;

/**
 * Makes AppConfig instances and keeps the default one built by initialize.
 */
public final class ConfigFactory {
    /**
     * Public and non-final, so code outside initialize can also assign it directly.
     */
    public static AppConfig defaultConfig;

    public static AppConfig create(ConfigSource source) {
        return new SourceConfig(source);
    }

    public static AppConfig getDefault() {
        return defaultConfig;
    }

    public static void initialize(Context context) {
        // Later calls, even with a different Context, keep the first default.
        if (defaultConfig == null) {
            defaultConfig = create(new ConfigBuilder().build(context));
        }
    }

    public static final class SourceConfig extends AppConfig {
        public final ConfigSource source;

        public SourceConfig(ConfigSource source) {
            this.source = source;
        }

        @Override
        public Context getContext() {
            return source.getContext();
        }

        @Override
        public ConfigSource getConfig() {
            return source;
        }
    }
}
