package oracle.dbtools.crest.model;

/**
 * A user of the design model, known by name; the current user is the one running the program.
 */
public class MDUser {

	private final String name;

	/**
	 * The current user, named after the operating system's user.
	 */
	public MDUser() {
		// Read from the JVM's user.name property once, when the object is built.
		this(System.getProperty("user.name"));
	}

	public MDUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
