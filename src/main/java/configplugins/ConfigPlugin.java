package configplugins;

/**
 * A plugin handed to a configuration; ConfigBuilder only keeps them in a list.
 */
public interface ConfigPlugin {
}
