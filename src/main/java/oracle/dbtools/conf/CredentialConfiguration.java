package oracle.dbtools.conf;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.wallet.CredentialStore;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A configuration whose secret settings come from a credential store: a secret setting held by
 * the store takes the store's value, every other setting the configuration's.
 */
public final class CredentialConfiguration implements Configuration {

	/**
	 * @param conf        the settings
	 * @param secrets     the store of the secret settings
	 * @param secretNames the names of the secret settings
	 */
	public static CredentialConfiguration from(Configuration conf, CredentialStore secrets, Set<String> secretNames) {
		return new CredentialConfiguration(conf, secrets, secretNames);
	}

	private CredentialConfiguration(Configuration conf, CredentialStore secrets, Set<String> secretNames) {
		this.conf = conf;
		this.secrets = secrets;
		this.secretNames = secretNames;
	}

	@Override
	public String get(String name) {
		// Only names in secretNames consult the store. A secret the store does not hold falls back
		// to the configuration's own value, which may be null.
		if (secretNames.contains(name)) {
			char[] secret = secrets.getSecret(name);
			if (secret != null) {
				return new String(secret);
			}
		}
		return conf.get(name);
	}

	@Override
	public Iterable<String> propertyNames() {
		// The configuration's names come first, in their own order. A secret name already listed
		// is not repeated, and a secret name is added only while the store holds a value for it.
		Set<String> names = new LinkedHashSet<>();
		conf.propertyNames().forEach(names::add);
		for (String name : secretNames) {
			if (secrets.getSecret(name) != null) {
				names.add(name);
			}
		}
		return names;
	}

	@Override
	public String toString() {
		// Only the configuration's settings are shown, so store values never appear in this text.
		return conf.toString();
	}

	private final Configuration conf;
	private final Set<String> secretNames;
	private final CredentialStore secrets;
}
