package oracle.dbtools.http.versioning;

import java.util.Collections;
import java.util.List;

/**
 * An API of the program, a group of services under one base path (see {@code @BelongsTo}): its
 * name, and the class-path resources that define it, resource modules (XML) and privileges (JSON).
 */
public final class APIDescription {

	/**
	 * The lists are wrapped, not copied, so callers must not change them after this constructor
	 * runs. Each may be empty, but none may be null. The constructor is package-private, so
	 * descriptions are made only within this package.
	 */
	APIDescription(String name, List<String> modulePaths, List<String> adminModulePaths,
			List<String> cdbOnlyAdminModulePaths, List<String> privilegePaths) {
		this.name = name;
		this.modulePaths = Collections.unmodifiableList(modulePaths);
		this.adminModulePaths = Collections.unmodifiableList(adminModulePaths);
		this.cdbOnlyAdminModulePaths = Collections.unmodifiableList(cdbOnlyAdminModulePaths);
		this.privilegePaths = Collections.unmodifiableList(privilegePaths);
	}

	public String name() {
		return name;
	}

	/**
	 * @return the paths of the API's modules
	 */
	public List<String> modulePaths() {
		return modulePaths;
	}

	/**
	 * @return the paths of the API's administration modules
	 */
	public List<String> adminModulePaths() {
		return adminModulePaths;
	}

	/**
	 * @return the paths of the API's administration modules of a container database only
	 */
	public List<String> cdbOnlyAdminModulePaths() {
		return cdbOnlyAdminModulePaths;
	}

	/**
	 * @return the paths of the API's privileges
	 */
	public List<String> privilegePaths() {
		return privilegePaths;
	}

	@Override
	public String toString() {
		return name;
	}

	private final List<String> adminModulePaths;
	private final List<String> cdbOnlyAdminModulePaths;
	private final List<String> modulePaths;
	private final String name;
	private final List<String> privilegePaths;
}
