package oracle.dbtools.rest.requests;

import java.util.Map;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * Parameters the program binds itself into a resource's SQL, such as the bounds of the page being
 * fetched.
 */
public enum ImplicitParameter {
	/** the number of the page, 0 for the first */
	PAGE_OFFSET("page_offset"),
	/** the rows fetched for a page: its limit and one more, which tells whether more follow */
	PAGE_SIZE("page_size"),
	/** the row number of the first row fetched, 1 for the first row */
	ROW_OFFSET("row_offset"),
	/** the row number of the last row fetched, inclusive */
	ROW_COUNT("row_count"),
	/** the rows skipped before the first row fetched, 0 for none */
	FETCH_OFFSET("fetch_offset"),
	/** the number of rows fetched */
	FETCH_SIZE("fetch_size");

	ImplicitParameter(String name) {
		this.name = name;
	}

	/**
	 * @return the parameter's name in SQL, without the colon
	 */
	public String parameterName() {
		return name;
	}

	/**
	 * @return the parameter as the resource generators declare and bind it (a number)
	 */
	public ResourceGeneratorParameter asParameter() {
		// Every paging parameter is declared as a Long under its own name, so the value bound to
		// it must be a whole number.
		return new ResourceGeneratorParameter() {
			@Override
			public String name() {
				return name;
			}

			@Override
			public Statement.Builder add(Statement.Builder stmt) {
				return stmt.parameter(name, Long.class);
			}

			@Override
			public void bind(Map<String, Object> params, Object value) {
				params.put(name, value);
			}
		};
	}

	/**
	 * @return true when the statement binds any of the paging parameters itself
	 */
	public static boolean usesPaginationParameter(Statement stmt) {
		// Any one of the six names is enough; the first one the statement uses ends the search.
		for (ImplicitParameter p : values()) {
			if (stmt.usesParameter(p.name)) {
				return true;
			}
		}
		return false;
	}

	private final String name;
}
