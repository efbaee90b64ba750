package oracle.dbtools.common;

/**
 * Names the bundle {@code oracle/dbtools/common/CommonMessages.properties} of the messages of the
 * common utilities (see {@link TranslatableMessage}).
 */
public final class CommonMessages {
	/**
	 * The class is never instantiated; only its name and class loader locate the bundle.
	 */
	private CommonMessages() {
	}
}
