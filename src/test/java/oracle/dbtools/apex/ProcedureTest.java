/*
 * Checks how Procedure resolves gateway procedure names through an OWAProcedures cache for HR's
 * connection. The test creates a Java function alias in HR and one in a separate WEB_PAGES schema.
 * It resolves them by bare, schema-qualified and package-style names, checking the resolved name,
 * the parameter names and that a repeat lookup returns the same object. The cache keeps one entry
 * per distinct name that was found: bigger, hr.bigger and web_pages.to_text make three. Names that
 * are not found add nothing; a reload replaces an entry and invalidateCache empties the cache.
 */
package oracle.dbtools.apex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.cache.LoadingCache;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * Gateway procedures resolved and cached on the stand-in database.
 */
class ProcedureTest {

	@TempDir
	Path dir;

	@Test
	void resolvesAndCachesProceduresPerDatabase() throws Exception {
		String url = "jdbc:oracle:thin:@//localhost:1521/gatewaydb";
		// The folder is opened before any connection and closed last, after the HR connection
		// inside it.
		try (AutoCloseable folder = RunningServer.databaseFolder(dir)) {
			try (Connection sys = DriverManager.getConnection(url, "SYS", "sys"); Statement stmt = sys.createStatement()) {
				stmt.execute("CREATE USER HR PASSWORD 'hr'");
				stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
				// Aliases of Java methods serve as the procedures; Math.max(int,int) has two
				// arguments, which show up as p1 and p2.
				stmt.execute("CREATE ALIAS HR.BIGGER FOR 'java.lang.Math.max(int,int)'");
				stmt.execute("CREATE SCHEMA WEB_PAGES");
				stmt.execute("CREATE ALIAS WEB_PAGES.TO_TEXT FOR 'java.lang.Integer.toString(int,int)'");
			}
			try (Connection hr = DriverManager.getConnection(url, "HR", "hr")) {
				OWAProcedures procedures = new OWAProcedures();
				// procedures is kept in a variable so its cache can be read directly further down.
				ModApexContext ctx = new ModApexContext(hr, "HR", procedures, true, true);

				Procedure bigger = Procedure.getProcedure(ctx, "bigger", true);
				assertTrue(bigger.isValid());
				assertEquals("HR.BIGGER", bigger.resolvedName());
				assertEquals(Set.of("p1", "p2"), bigger.parameterNames());
				assertEquals("P2", bigger.getArgument("p2").getCol());
				// The same object comes back because the second lookup is served from the cache
				// the first one filled.
				assertSame(bigger, Procedure.getProcedure(ctx, "bigger"));
				assertEquals("HR.BIGGER", Procedure.getProcedure(ctx, "hr.bigger").resolvedName());
				Procedure packaged = Procedure.getProcedure(ctx, "web_pages.to_text");
				// A two-part name outside HR resolves to the three-part name
				// SYS.WEB_PAGES.TO_TEXT.
				assertEquals("SYS.WEB_PAGES.TO_TEXT", packaged.resolvedName());
				assertEquals(2, packaged.parameterNames().size());

				// The outer cache is keyed by the connection's JDBC URL, so each database gets its
				// own procedure cache.
				LoadingCache<GetProcedureRequest, Procedure> cache = procedures.getJDBCURLToProceduresCache()
						.getUnchecked(hr.getMetaData().getURL());
				assertEquals(3, cache.size());
				// not found: invalid, and not kept
				assertFalse(Procedure.getProcedure(ctx, "no_such_proc").isValid());
				assertFalse(Procedure.getProcedure(ctx, "hr.web_pages.to_text").isValid());
				assertEquals(3, cache.size());

				// reloadProcedure returns true and puts a new object in place of the cached one.
				assertTrue(Procedure.reloadProcedure(ctx, "bigger"));
				assertNotSame(bigger, Procedure.getProcedure(ctx, "bigger"));
				Procedure.invalidateCache(ctx);
				assertEquals(0, cache.size());
			}
		}
	}
}
