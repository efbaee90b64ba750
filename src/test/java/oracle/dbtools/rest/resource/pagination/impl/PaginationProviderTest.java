/*
 * Builds the same ten-row table in two in-memory H2 databases, one in Oracle mode and one in
 * PostgreSQL mode. Wraps an ordered query with each pagination syntax and binds the parameters the
 * provider derives from a request. Then reads back the ids. The request only ever yields the
 * pagination context, so the limit and offsets always come from the test.
 */
package oracle.dbtools.rest.resource.pagination.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.pagination.jdbc.PaginationSyntax;

class PaginationProviderTest {

	/**
	 * The page a request asks for (by page or item offset, row number or LIMIT form) brings back
	 * its rows, from the right one, and one more that tells whether more follow.
	 */
	@Test
	void pageRows() throws Exception {
		try (Connection oracle = table("Oracle"); Connection postgres = table("PostgreSQL")) {
			PaginationProvider rowNumbers = new PaginationProvider(100, PaginationSyntax.ROW_NUMBER_WITH_ORDER);
			// Limit 3 and page offset 1 ask for the second page, ids 4 to 6, plus id 7 as the
			// extra row signalling that more follow.
			assertEquals(List.of(4L, 5L, 6L, 7L), page(oracle, rowNumbers, PaginationStrategy.PAGE_OFFSET, 3, -1, 1));
			// Item offset 0 with limit 2 gives ids 1 and 2, plus 3 as the extra row.
			assertEquals(List.of(1L, 2L, 3L), page(oracle, rowNumbers, PaginationStrategy.ITEM_OFFSET, 2, 0, -1));
			PaginationProvider limit = new PaginationProvider(100, PaginationSyntax.LIMIT_WITH_OFFSET);
			// The LIMIT/OFFSET syntax returns the same rows on the PostgreSQL-mode database.
			assertEquals(List.of(1L, 2L, 3L), page(postgres, limit, PaginationStrategy.ITEM_OFFSET, 2, 0, -1));
		}
	}

	private static Connection table(String mode) throws Exception {
		// Each mode gets its own database name so the two tables stay apart; an in-memory database
		// lasts while its connection is open.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:paging" + mode + ";MODE=" + mode);
		// system_range(1, 10) fills ids 1 through 10.
		conn.createStatement().execute("create table t as select x id from system_range(1, 10)");
		return conn;
	}

	private static List<Long> page(Connection conn, PaginationProvider pagination, PaginationStrategy type, long limit,
			long itemOffset, long pageOffset) throws Exception {
		// The metadata carries the strategy and the page size that paginate and
		// paginationParameters both use.
		PaginationMetadata metadata = PaginationMetadata.of(type, limit);
		PaginationContext ctx = new PaginationContext() {
			public long limit() {
				return limit;
			}

			public long itemOffset() {
				return itemOffset;
			}

			public long pageOffset() {
				return pageOffset;
			}
		};
		// Every getAttribute call returns the context, whatever the attribute name.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(PaginationProviderTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getAttribute".equals(m.getName()) ? ctx : null);
		// paginate rewrites the plain query with the syntax's placeholders, which
		// paginationParameters then fills.
		Statement stmt = pagination.paginate(
				new Statements(FallbackLog.log()).query().append("select id from t order by id").build(), metadata);
		List<Long> ids = new ArrayList<>();
		try (BindableQuery query = new JDBCStatements().query(conn, stmt)
				.bind(pagination.paginationParameters(metadata, request)); ResultSet rs = query.executeQuery()) {
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		}
		return ids;
	}
}
