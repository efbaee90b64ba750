package oracle.dbtools.crest.model;

/**
 * Progress of a long task, and the user's request to stop it.
 */
public interface UpdatableStatus {

	/**
	 * Reports the count of items done, the bytes done and a message.
	 */
	void updateStatus(long count, long size, String message);

	/**
	 * True once the user has asked to stop the task.
	 */
	boolean isCancelled();
}
