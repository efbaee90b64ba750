package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base of the message bundles: texts, message patterns, numbers, and images or icons whose
 * resource path is the key's text, from the named bundle (read with the given class loader).
 */
public class MessagesBase {
	private final String bundleName;
	private final ClassLoader loader;

	protected MessagesBase(String bundleName, ClassLoader loader) {
		this.bundleName = bundleName;
		this.loader = loader;
	}

	public ResourceBundle getResourceBundle() {
		// Looked up on every call with the default locale of that moment; ResourceBundle caches
		// the loaded bundle.
		return ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
	}

	/** @return the text of the key, or "!key!" when the bundle has no such key */
	protected String getStringImpl(String key) {
		try {
			return getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as "!key!" instead of failing.
			return '!' + key + '!';
		}
	}

	/** @return the key's pattern with the arguments put in */
	protected String formatImpl(String key, Object... arguments) {
		String pattern = getStringImpl(key);
		// Without arguments, the pattern is returned untouched, so MessageFormat quoting such as
		// "it''s" is left doubled.
		return arguments == null || arguments.length == 0 ? pattern : MessageFormat.format(pattern, arguments);
	}

	/** @return the number of the key, or null when its text is not one */
	protected Integer getIntegerImpl(String key) {
		try {
			// A missing key gives "!key!", which does not parse, so the result is null as well.
			return Integer.valueOf(getStringImpl(key).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** @return the image at the resource path that the key names, or null */
	protected Image getImageImpl(String key) {
		URL url = image(key);
		try {
			return url == null ? null : ImageIO.read(url);
		} catch (IOException e) {
			return null;
		}
	}

	/** @return the icon at the resource path that the key names, or null */
	protected Icon getIconImpl(String key) {
		URL url = image(key);
		return url == null ? null : new ImageIcon(url);
	}

	private URL image(String key) {
		String path = getStringImpl(key);
		// Drops a leading slash, because ClassLoader.getResource takes paths without one. A
		// missing key looks up the "!key!" text instead.
		return loader.getResource(path.startsWith("/") ? path.substring(1) : path); //$NON-NLS-1$
	}
}
