package oracle.ucp;

import java.util.Properties;

/**
 * Stand-in for the connection pool's labeling callback (oracle.ucp.ConnectionLabelingCallback):
 * the pool asks it how far a pooled connection's labels are from the requested ones, and to
 * bring a chosen connection to the requested labels.
 */
public interface ConnectionLabelingCallback {

	/**
	 * @return 0 for a perfect match; higher for more work; Integer.MAX_VALUE when unusable
	 */
	int cost(Properties requestedLabels, Properties currentLabels);

	/**
	 * @return true when the connection now matches the requested labels
	 */
	boolean configure(Properties requestedLabels, Object connection);
}
