/*
 * Reads the whole input stream into memory at construction and parses it as UTF-8 JSON, keeping
 * the tree for later lookups. A null stream, a read failure or a parse failure leaves json null,
 * so lookups that reach the JSON step return null. getProjectId goes through the same lookup chain
 * as any other property.
 */
package configoptions;

import android.content.Context;

import config.ConfigRegistry;
import config.ConfigSource;
import config.Priority;

import configplugins.ConfigPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The ConfigSource that ConfigBuilder builds: answers a property from the options, then from a
 * resolver registered under its name, then from the JSON read from the input stream.
 */
public class DefaultConfig implements ConfigSource {
    public final Context context;
    public final String name;
    public final Priority level;
    public final Map<String, String> options;
    public final List<ConfigPlugin> plugins;
    public final String id;
    /**
     * Not final: it stays null unless the stream parses into a JSON object.
     */
    public JSONObject json;

    public DefaultConfig(Context context, String name, Priority level, InputStream inputStream,
                         Map<String, String> options, List<ConfigPlugin> plugins, String id) {
        this.context = context;
        this.name = name;
        this.level = level;
        this.options = options;
        this.plugins = plugins;
        this.id = id;
        // The stream is read to its end but never closed here, so closing it stays with the
        // caller.
        if (inputStream != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = inputStream.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The text must be a single JSON object; any other top-level value throws
                // JSONException and ends in the null case below.
                json = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                json = null;
            }
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Priority getLevel() {
        return level;
    }

    @Override
    public String getProperty(String propertyName) {
        // A key mapped to null counts as absent here, so lookup falls through to the resolver.
        String value = options.get(propertyName);
        if (value != null) {
            return value;
        }
        ConfigRegistry.ConfigResolver resolver = ConfigRegistry.getRegistry().get(propertyName);
        // A resolver can decline by returning null, which lets the JSON answer instead.
        if (resolver != null && (value = resolver.resolve(this)) != null) {
            return value;
        }
        // A '/'-separated name walks nested objects.
        Object node = json;
        // Example: "a/b" on {"a":{"b":5}} takes object a, then 5, giving "5". A missing key makes
        // node null, and the next part then returns null; a null json returns null at once.
        for (String part : propertyName.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        // Numbers, booleans and arrays come back in string form, for example true as "true";
        // objects and JSON null give null.
        return node == null || node == JSONObject.NULL || node instanceof JSONObject ? null : String.valueOf(node);
    }

    @Override
    public String getProjectId() {
        return getProperty("project_id");
    }
}
