package oracle.dbtools.common.stmt;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Builds {@link Statement}s.
 */
@Provides
@ApplicationScoped
public class Statements {

	@Inject
	public Statements(Log log) {
		this.log = log;
	}

	/**
	 * @return a builder of a query; its {@code :name} binds become its parameters
	 */
	public Statement.Builder query() {
		return StatementImpl.builder(log, Statement.Type.SQL);
	}

	/**
	 * @return a builder of a call or other statement run for its effect; its {@code :name} binds
	 *         become its parameters
	 */
	public Statement.Builder call() {
		// Built with the SQL type, the same as query().
		return StatementImpl.builder(log, Statement.Type.SQL);
	}

	/**
	 * @return a builder of a statement whose parameters are kept as declared
	 */
	public Statement.Builder jdbc() {
		return StatementImpl.builder(log, Statement.Type.JDBC);
	}

	private final Log log;
}
