/*
 * Describes one parameter: its name, source and target classes, enabled flag and the locales used
 * with it. Unset locales and the real-database flag fall back to defaults when read.
 */
package TelnoLin;

import java.util.Locale;

public class ParameterDescriptor {
	
	private String name = null;
	private Class sourceClass;
	private Class targetClass;
	private Boolean realDb;
	private boolean enabled;
	private Locale locale;
	private Locale fallbackLocale;

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public Class getSourceClass() {
		return sourceClass;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	public Locale getLocale() {
		// A null locale yields the JVM default at each call without storing it, so later default
		// changes are seen.
		if (locale == null) return Locale.getDefault();
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public Locale getFallbackLocale() {
		// When no fallback locale is set, Locale.US is returned.
		if (fallbackLocale == null) return Locale.US;
		return fallbackLocale;
	}
	
	public void setFallbackLocale(Locale fallbackLocale) {
		this.fallbackLocale = fallbackLocale;
	}
	
	public boolean isRealDb() {
		// The RealDB config property is compared with "TRUE" once and cached, so later config
		// changes are not seen by this instance.
		if (realDb == null) realDb = StringUtils.equal(Config.getProperty("RealDB"), "TRUE");
		return realDb;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
