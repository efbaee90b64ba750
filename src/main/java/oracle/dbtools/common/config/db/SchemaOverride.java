package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The properties set in the database for the REST services of a pool: those of the database,
 * overridden by those of the connection's schema.
 */
@Provides
public class SchemaOverride {

	/**
	 * Rows of DATABASE scope sort first and all other scopes after, each group by key. A schema
	 * row thus follows the database row of the same key.
	 */
	private static final String PUBLIC_PROPERTIES = "select property_key, property_value from ords_metadata.user_ords_properties "
			+ "where public_visible = 'Y' order by case property_scope when 'DATABASE' then 0 else 1 end, property_key";

	/**
	 * @param pool the key of the pool whose database the connection reaches
	 * @param conn a connection to the schema
	 * @return the properties that may be shown to anyone, by key
	 */
	public List<UserOrdsProperty> publicProperties(String pool, Connection conn) {
		// Keyed by property key, so a later row replaces an earlier row's value. LinkedHashMap
		// keeps the key at its first position, so a schema override sits where the database value
		// was.
		final Map<String, UserOrdsProperty> properties = new LinkedHashMap<>();
		try (PreparedStatement stmt = conn.prepareStatement(PUBLIC_PROPERTIES); ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				properties.put(rs.getString(1), new UserOrdsProperty(rs.getString(1), rs.getString(2)));
			}
		} catch (SQLException e) {
			// Any SQL failure leaves this method as an unchecked exception from the handler; no
			// partial list is returned.
			throw JDBCServletResponseExceptions.handle(e);
		}
		return new ArrayList<>(properties.values());
	}
}
