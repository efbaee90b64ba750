package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base of the message bundle classes (`Messages`, `*Resources`): each subclass names its
 * properties bundle and looks its keys up through one instance. A missing key reads as the key
 * itself, so a message is never lost for want of its text.
 */
public class MessagesBase {

	private final String bundleName;

	private final ClassLoader loader;

	protected MessagesBase(String bundleName, ClassLoader loader) {
		this.bundleName = bundleName;
		this.loader = loader;
	}

	protected ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader);
	}

	protected String getStringImpl(String key) {
		try {
			return getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The message under key with its placeholders ({0}, {1}, …) filled by the arguments. */
	protected String formatImpl(String key, Object... arguments) {
		String pattern = getStringImpl(key);
		return arguments == null || arguments.length == 0 ? pattern : MessageFormat.format(pattern, arguments);
	}

	protected Integer getIntegerImpl(String key) {
		try {
			return Integer.valueOf(getStringImpl(key).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The icon whose class-path resource the bundle names under key, or null. */
	protected Icon getIconImpl(String key) {
		URL url = loader.getResource(getStringImpl(key));
		return url == null ? null : new ImageIcon(url);
	}

	protected Image getImageImpl(String key) {
		Icon icon = getIconImpl(key);
		return icon instanceof ImageIcon ? ((ImageIcon) icon).getImage() : null;
	}
}
