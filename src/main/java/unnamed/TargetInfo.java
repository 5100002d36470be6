/*
 * Declares config options keyed by target name and class, both with null defaults, along with
 * target-name accessors.
 */
package unnamed;

public interface TargetInfo extends i61 {
	public static final ConfigOption TARGET_NAME = new ConfigOption("camerax.core.target.name", String.class, null);
	public static final ConfigOption TARGET_CLASS = new ConfigOption("camerax.core.target.class", Class.class, null);

	public String getTargetName();

	public String getTargetNameFor(String str);
}
