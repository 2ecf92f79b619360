package egr.eai.ws.plugins.excel;

import egr.eai.ws.plugins.ExcelPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads "labels" bundles from the plugin's i18n directory through a class loader dedicated to that
 * directory.
 */
public class I18nHelper {
	private static final String BASE_NAME = "labels";
	
	private final URLClassLoader bundleClassLoader;
	
	/**
	 * Initializes the {@link I18nHelper I18nHelper}.
	 */
	public I18nHelper() {
		URLClassLoader classLoader;
		try {
			File i18nDirectory = ExcelPlugin.PLUGIN_SETTINGS.i18nDirectory();
			// A missing directory leaves the loader null. getI18n then yields no bundles, and
			// every text falls back to its key.
			if(!i18nDirectory.isDirectory()) {
				throw new FileNotFoundException();
			}
			URL[] urls = {i18nDirectory.toURI().toURL()};
			classLoader = new URLClassLoader(urls);
		}
		catch(RuntimeException | MalformedURLException | FileNotFoundException ex) {
			classLoader = null;
		}
		
		bundleClassLoader = classLoader;
	}
	
	/**
	 * Closes the {@link #bundleClassLoader bundleClassLoader}.
	 * Consecutive calls have no effect.
	 * @throws IOException Closing the {@code bundleClassLoader} raised an {@code IOException}
	 */
	public void flush() throws IOException {
		if(bundleClassLoader != null) {
			bundleClassLoader.close();
		}
	}
	
	/**
	 * Gets a localized text of file-stored strings for a specific {@code locale}.
	 * @param locale
	 * The locale of the localized language
	 * @return Returns a newly created {@link I18n I18n} instance
	 */
	public I18n getI18n(Locale locale) {
		ResourceBundle resourceBundle;
		ResourceBundle defaultBundle;
		try {
			if(bundleClassLoader == null) {
				// Jumps to the outer catch so both bundles end up null.
				throw new NullPointerException();
			}
			
			try {
			resourceBundle = ResourceBundle.getBundle(BASE_NAME, locale, bundleClassLoader);
			}
			catch(RuntimeException ex) {
				resourceBundle = null;
			}
			
			try {
				// The English bundle serves as the fallback for keys that are missing or blank in
				// the requested locale.
				defaultBundle = ResourceBundle.getBundle(BASE_NAME, Locale.ENGLISH, bundleClassLoader);
			}
			catch(RuntimeException ex) {
				defaultBundle = null;
			}
		}
		catch(RuntimeException ex) {
			resourceBundle = null;
			defaultBundle = null;
		}
		return new I18n(resourceBundle, defaultBundle);
	}
	
	/**
	 * Provides access to {@link I18n I18n} strings
	 * for a specific {@link ResourceBundle ResourceBundle}.
	 */
	public class I18n {
		private final ResourceBundle bundle;
		private final ResourceBundle defaultBundle;
		
		public I18n(ResourceBundle bundle) {
			this(bundle, null);
		}
		
		public I18n(ResourceBundle bundle, ResourceBundle defaultBundle) {
			this.bundle = bundle;
			this.defaultBundle = defaultBundle;
		}
		
		/**
		 * Gets a localized message by key and formats it with variables.
		 * Falls back to the default bundle and finally to the key itself.
		 * @param key
		 * The key of the localized message
		 * @param arguments
		 * Optional arguments for formatting
		 * @return Returns the localized message
		 */
		public String getText(String key, Object...arguments) {
			String text;
			try
			{
				String message;
				try {
					message = bundle.getString(key);
					// A blank entry counts as missing and falls through to the English bundle.
					if(message == null || message.trim().isEmpty()) {
						message = defaultBundle.getString(key);
					}
				}
				catch(RuntimeException ex) {
					message = defaultBundle.getString(key);
				}
				// A varargs call without arguments passes an empty array, not null. Every message
				// therefore goes through MessageFormat, and literal apostrophes must be doubled.
				if(arguments != null) {
					text = MessageFormat.format(message, arguments);
				}
				else {
					text = message;
				}
				if(text == null || text.trim().isEmpty()) {
					text = key;
				}
			}
			catch(RuntimeException ex) {
				text = key;
			}
			return text;
		}
	}
}
