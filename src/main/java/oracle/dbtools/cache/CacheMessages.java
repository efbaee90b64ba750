package oracle.dbtools.cache;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Messages of the metadata cache settings, held in the bundle
 * {@code oracle/dbtools/cache/CacheMessages.properties}.
 */
public final class CacheMessages {

	/**
	 * The values are message keys, looked up in the bundle named above, and must match its
	 * entries.
	 */
	public static final String METADATA_CACHE_ENABLED_DESCRIPTION = "METADATA_CACHE_ENABLED_DESCRIPTION";
	public static final String METADATA_CACHE_TIMEOUT_DESCRIPTION = "METADATA_CACHE_TIMEOUT_DESCRIPTION";

	private CacheMessages() {
	}

	/**
	 * @param messageId the message key
	 * @param arguments substitution arguments
	 * @return the message, translated when rendered
	 */
	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(CacheMessages.class, messageId, "", arguments);
	}
}
