/*
 * Holds one shared ResourceBundle that every lookup reads. setLocale swaps it, falling back to the
 * default bundle when the requested one fails, and getString loads the default lazily if no locale
 * was ever set.
 */
package edu.jalvano.mangobot;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides localized strings from the locales.locale_* resource bundles.
 */
public class Localization {
	private static final String DEFAULT_LOCALE = "en";
	private static ResourceBundle bundle = null;
	private static String locale = DEFAULT_LOCALE;

	private Localization() {
	}

	/**
	 * Exits the program if even the default bundle is missing.
	 */
	private static void loadDefaultLocale() {
		try {
			bundle = ResourceBundle.getBundle("locales.locale_" + DEFAULT_LOCALE);
		} catch (MissingResourceException e) {
			System.out.println(System.currentTimeMillis() + " Cannot "
					+ "find the default locale file: " + "locale_"
					+ DEFAULT_LOCALE + ".properties");
			System.exit(0);
		}
	}

	public static boolean setLocale(String locale) {
		try {
			bundle = ResourceBundle.getBundle("locales.locale_" + locale);
			// Set only on success, so after a failed switch getLocale still reports the previous
			// locale while the default bundle is in use.
			Localization.locale = locale;
			return true;
		} catch (Exception e) {
			loadDefaultLocale();
			return false;
		}
	}

	/**
	 * Returns the localized string for the key, or the key surrounded by '!'
	 * if it is missing.
	 */
	public static String getString(String key) {
		if (bundle == null)
			loadDefaultLocale();

		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... args) {
		// Without arguments, String.format is skipped, so a literal '%' in the text is never
		// parsed.
		return (args.length != 0) ? String.format(getString(key), args) : getString(key);
	}

	public static String getLocale() {
		return locale;
	}
}
