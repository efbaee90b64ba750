package oracle.dbtools.plugin.api;

/**
 * A provider told when the server starts and stops; providers run in {@code @Priority} order.
 */
public interface Lifecycle {
	void startup();

	void shutdown();
}
