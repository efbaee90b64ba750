package oracle.dbtools.rest.resource.objects.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCItemDoesNotExistException;

/**
 * The metadata of a resource that is a table or view of the schema: its name, columns and key
 * columns, beside what the handler gives. Its items are its rows, identified by their keys.
 */
public class JDBCTabularGeneratorMetadata extends ResourceGeneratorMetadataImpl implements JDBCResourceGeneratorMetadata {

	/**
	 * Wraps the given collections without copying them, so callers must not change them
	 * afterwards; of() passes fresh locals and statement() passes the already wrapped ones.
	 */
	private JDBCTabularGeneratorMetadata(BuilderImpl handler, String objectName, List<String> columns,
			Set<String> keyFields) {
		super(handler);
		this.objectName = objectName;
		this.columns = Collections.unmodifiableList(columns);
		this.keyFields = Collections.unmodifiableSet(keyFields);
	}

	/**
	 * @param handler the metadata of a handler whose source names the object
	 * @throws JDBCItemDoesNotExistException when the connection's schema has no such object
	 */
	public static JDBCTabularGeneratorMetadata of(Connection conn, ResourceGeneratorMetadata handler)
			throws SQLException {
		// Trimmed and upper-cased with Locale.ROOT so the catalog lookup does not follow the
		// default locale's case rules; source text " emp" is looked up as "EMP".
		final String name = handler.content().text().trim().toUpperCase(Locale.ROOT);
		final DatabaseMetaData md = conn.getMetaData();
		final List<String> columns = new ArrayList<>();
		try (ResultSet rs = md.getColumns(null, conn.getSchema(), name, null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME"));
			}
		}
		// An object with no visible columns counts as absent, and this is checked before the key
		// query runs.
		if (columns.isEmpty()) {
			throw new JDBCItemDoesNotExistException();
		}
		// Insertion order keeps the order getPrimaryKeys returns; the set stays empty when the
		// object has no primary key.
		final Set<String> keys = new LinkedHashSet<>();
		try (ResultSet rs = md.getPrimaryKeys(null, conn.getSchema(), name)) {
			while (rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
		}
		return new JDBCTabularGeneratorMetadata(builder(handler), name, columns, keys);
	}

	/**
	 * @return the metadata of a statement on the object
	 */
	public JDBCTabularGeneratorMetadata statement(String text) {
		// Only the content changes. Name, columns and keys are reused, so the catalog is not
		// queried again.
		return new JDBCTabularGeneratorMetadata(builder(this).content(text), objectName, columns, keyFields);
	}

	public String objectName() {
		return objectName;
	}

	public List<String> columns() {
		return columns;
	}

	/**
	 * @return the primary key's columns; empty when the object has none
	 */
	@Override
	public Set<String> keyFields() {
		return keyFields;
	}

	/**
	 * @return true: the object is described in the metadata catalog
	 */
	@Override
	public boolean hasMetadata() {
		return true;
	}

	@Override
	public Set<String> ignoredFields() {
		return Collections.emptySet();
	}

	@Override
	public boolean includeKeyFields() {
		return true;
	}

	private final List<String> columns;
	private final Set<String> keyFields;
	private final String objectName;
}
