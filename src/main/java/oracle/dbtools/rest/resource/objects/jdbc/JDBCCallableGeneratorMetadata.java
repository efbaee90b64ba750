package oracle.dbtools.rest.resource.objects.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCItemDoesNotExistException;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * The metadata of a resource that is a callable object of the schema, a procedure or a package's
 * procedure: its name and its arguments (from {@code ALL_ARGUMENTS}), as parameters by name in
 * lower case with their direction, after the handler's own. Its items are the values of the arguments passed out.
 */
public class JDBCCallableGeneratorMetadata extends ResourceGeneratorMetadataImpl implements JDBCResourceGeneratorMetadata {

	/**
	 * SQL's AND binds tighter than OR, so this matches a standalone procedure (object_name is the
	 * name, procedure_name null) or a package's procedure (object_name is the package).
	 */
	private static final String PROCEDURE = "select 1 from all_procedures where owner = ? and (object_name = ? "
			+ "and procedure_name is null or object_name = ? and procedure_name = ?)";

	/**
	 * nvl maps a null package to ' ' on both sides, so standalone arguments match when no package
	 * is given; null = null is never true in SQL. Rows without an argument name are skipped, and
	 * position keeps declaration order.
	 */
	private static final String ARGUMENTS = "select argument_name, in_out, data_type from all_arguments "
			+ "where owner = ? and object_name = ? and nvl(package_name, ' ') = nvl(?, ' ') "
			+ "and argument_name is not null order by position";

	private JDBCCallableGeneratorMetadata(BuilderImpl builder, String objectName,
			List<ResourceGeneratorParameter> arguments) {
		super(builder);
		this.objectName = objectName;
		this.arguments = Collections.unmodifiableList(arguments);
		// The LinkedHashSet keeps argument order and drops repeated names.
		final Set<String> inboundOnly = new LinkedHashSet<>();
		for (ResourceGeneratorParameter argument : arguments) {
			if (!argument.access().outbound()) {
				inboundOnly.add(argument.name());
			}
		}
		this.inboundOnly = Collections.unmodifiableSet(inboundOnly);
	}

	/**
	 * @param handler the metadata of a handler whose source names the object
	 * @throws JDBCItemDoesNotExistException when the connection's schema has no such object
	 */
	public static JDBCCallableGeneratorMetadata of(Connection conn, ResourceGeneratorMetadata handler)
			throws SQLException {
		// The text is split at the last dot. For example, " hr_pkg.raise " gives name
		// "HR_PKG.RAISE", package "HR_PKG" and procedure "RAISE". Without a dot, the package is
		// null and the procedure is the whole name.
		final String name = handler.content().text().trim().toUpperCase(Locale.ROOT);
		final String pkg = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : null;
		final String procedure = name.substring(name.lastIndexOf('.') + 1);
		try (PreparedStatement stmt = conn.prepareStatement(PROCEDURE)) {
			// The connection's current schema is the owner, so objects of other schemas are not
			// found.
			stmt.setString(1, conn.getSchema());
			stmt.setString(2, procedure);
			stmt.setString(3, pkg);
			stmt.setString(4, procedure);
			try (ResultSet rs = stmt.executeQuery()) {
				// The object must exist before its arguments are read; no row means it does not.
				if (!rs.next()) {
					throw new JDBCItemDoesNotExistException();
				}
			}
		}
		final BuilderImpl builder = builder(handler);
		final List<ResourceGeneratorParameter> arguments = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement(ARGUMENTS)) {
			stmt.setString(1, conn.getSchema());
			stmt.setString(2, procedure);
			stmt.setString(3, pkg);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Names are lower-cased. An in_out of "IN/OUT" becomes "INOUT" before
					// ParameterAccess.value reads it.
					arguments.add(ResourceGeneratorParameterImpl.builder().name(rs.getString(1).toLowerCase(Locale.ROOT))
							.access(ParameterAccess.value(rs.getString(2).replace("/", ""))).type(type(rs.getString(3)))
							.build());
				}
			}
		}
		// The arguments go after whatever builder(handler) already holds.
		arguments.forEach(builder::add);
		return new JDBCCallableGeneratorMetadata(builder, name, arguments);
	}

	/**
	 * @return the metadata of a statement calling the object, its arguments its parameters
	 */
	public JDBCCallableGeneratorMetadata statement(String text) {
		// The arguments already looked up are reused; no query is run.
		return new JDBCCallableGeneratorMetadata(builder(this).content(text), objectName, arguments);
	}

	/**
	 * @return the Java type of a value of the database type; text for a type that the REST
	 *         metadata does not name
	 */
	private static Class<?> type(String dataType) {
		try {
			// A type name that the REST metadata does not know, or cannot map, falls back to
			// String.
			return ResourceGeneratorParameter.Kind.databaseType(
					ResourceGeneratorParameter.Kind.databaseTypeName(dataType, ResourceParameter.TypeSystem.DATABASE));
		} catch (IllegalArgumentException e) {
			return String.class;
		}
	}

	/**
	 * @return the object's arguments, in order
	 */
	public List<ResourceGeneratorParameter> arguments() {
		return arguments;
	}

	/**
	 * @return the object's name, in upper case, qualified by its package's
	 */
	public String objectName() {
		return objectName;
	}

	@Override
	public boolean hasMetadata() {
		return false;
	}

	/**
	 * @return the arguments only passed in: an item gives the values passed out
	 */
	@Override
	public Set<String> ignoredFields() {
		// Arguments passed only in are ignored as fields, so an item carries only the OUT and IN
		// OUT values.
		return inboundOnly;
	}

	@Override
	public boolean includeKeyFields() {
		return false;
	}

	@Override
	public Set<String> keyFields() {
		// A call's result has no key, so no field is a key.
		return Collections.emptySet();
	}

	private final List<ResourceGeneratorParameter> arguments;
	private final Set<String> inboundOnly;
	private final String objectName;
}
