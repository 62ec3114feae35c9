/*
 * A deprecated abstract class that declares no members.
 */
package config;

@Deprecated
public abstract class LegacyConfig {

}
