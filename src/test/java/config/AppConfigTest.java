/*
 * Checks that a ConfigSource built through AppConfig answers each property from builder options
 * first, then from a registered resolver, then from the JSON stream. It also checks that
 * slash-separated paths reach into nested JSON objects, giving null where a path ends on an
 * object, misses a key, or passes through a string. A second test checks that initialize sets the
 * default once. The @After step resets the static registry and default, so neither test sees state
 * left by the other.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import configimpl.ConfigFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // The registry and the default config are static and shared by both tests, so the first
        // test's resolvers and default would otherwise still be there, and the second test's first
        // assertion expects no default.
        ConfigRegistry.registry.clear();
        ConfigFactory.defaultConfig = null;
    }

    @Test
    public void answersFromOptionsThenResolverThenNestedJson() {
        String json = "{\"project_id\":\"p1\",\"key\":\"json\",\"region\":\"json\",\"none\":\"json\","
                + "\"client\":{\"app\":{\"id\":\"a1\"}}}";
        ConfigBuilder builder = new ConfigBuilder().setInputStream(new ByteArrayInputStream(json.getBytes()));
        builder.options.put("key", "option");
        ConfigRegistry.register("key", c -> "resolver");
        // The resolver is handed the source being built, so it can read other properties:
        // project_id "p1" from the JSON gives "resolver p1".
        ConfigRegistry.register("region", c -> "resolver " + c.getProperty("project_id"));
        // A resolver that returns null does not hide the value: the lookup falls through to the
        // JSON, so "none" still answers "json".
        ConfigRegistry.register("none", c -> null);
        ConfigSource source = AppConfig.create(builder.build(context)).getConfig();

        assertEquals("option", source.getProperty("key"));
        assertEquals("resolver p1", source.getProperty("region"));
        assertEquals("json", source.getProperty("none"));
        assertEquals("a1", source.getProperty("client/app/id"));
        assertEquals("p1", source.getProjectId());
        assertNull(source.getProperty("client/app"));
        assertNull(source.getProperty("client/missing/id"));
        assertNull(source.getProperty("project_id/id"));
    }

    @Test
    public void initializeMakesTheDefault() {
        assertNull(AppConfig.createDefault());
        AppConfig.initialize(context);
        AppConfig config = AppConfig.createDefault();
        assertSame(context, config.getContext());
        assertNull(config.getConfig().getProjectId());
        // Calling initialize again keeps the first default, so createDefault returns the very same
        // instance.
        AppConfig.initialize(context);
        assertSame(config, AppConfig.createDefault());
    }
}
