package oracle.dbtools.rest.resource.generator.object;

import java.util.Locale;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * The DML of a table's item resources, each column bound by its name in lower case (a key column
 * takes the value of the template parameter of that name), its queries, and the call of a callable object, each
 * argument bound by its name in lower case.
 */
@Provides
public class ObjectStatements {

	/**
	 * @return an insert of the columns into the object
	 */
	public ResourceGeneratorMetadata insertItem(JDBCTabularGeneratorMetadata object) {
		// Example: columns ID, NAME of EMP give insert into "EMP" ("ID", "NAME") values (:id,
		// :name).
		final StringBuilder columns = new StringBuilder();
		final StringBuilder values = new StringBuilder();
		for (String column : object.columns()) {
			columns.append(columns.length() == 0 ? "" : ", ").append('"').append(column).append('"');
			values.append(values.length() == 0 ? "" : ", ").append(':').append(bind(column));
		}
		return ResourceGeneratorMetadataImpl.builder().content("insert into \"" + object.objectName() + "\" ("
				+ columns + ") values (" + values + ")").build();
	}

	/**
	 * @return a delete of the item that the key columns' binds name (every column when there is
	 *         no key)
	 */
	public ResourceGeneratorMetadata deleteItem(JDBCTabularGeneratorMetadata object) {
		// With no key fields the where clause matches on every column, so all rows equal in every
		// column are deleted.
		return ResourceGeneratorMetadataImpl.builder()
				.content("delete from \"" + object.objectName() + "\" where " + key(object)).build();
	}

	/**
	 * @return a merge that updates the item that the key columns' binds name with the other
	 *         columns' binds, or inserts it when there is none
	 */
	public ResourceGeneratorMetadata upsertItem(JDBCTabularGeneratorMetadata object) {
		final StringBuilder update = new StringBuilder();
		final StringBuilder columns = new StringBuilder();
		final StringBuilder values = new StringBuilder();
		for (String column : object.columns()) {
			final String quoted = '"' + column + '"';
			// Columns in the on clause are left out of the update set, since Oracle refuses to
			// update a column that the on clause refers to.
			if (!keys(object).contains(column)) {
				update.append(update.length() == 0 ? "" : ", ").append(quoted).append(" = :").append(bind(column));
			}
			columns.append(columns.length() == 0 ? "" : ", ").append(quoted);
			values.append(values.length() == 0 ? "" : ", ").append(':').append(bind(column));
		}
		// When every column is a key, as when there is no key at all, the matched branch is
		// dropped and an existing row is left as it is.
		return ResourceGeneratorMetadataImpl.builder().content("merge into \"" + object.objectName()
				+ "\" using dual on (" + key(object) + ")"
				+ (update.length() == 0 ? "" : " when matched then update set " + update)
				+ " when not matched then insert (" + columns + ") values (" + values + ")").build();
	}

	/**
	 * @return a query of the object's rows, in the order of their keys
	 */
	public JDBCTabularGeneratorMetadata selectItems(JDBCTabularGeneratorMetadata object) {
		final StringBuilder order = new StringBuilder();
		// With no key fields there is no order by, and the row order is whatever the database
		// gives.
		for (String column : object.keyFields()) {
			order.append(order.length() == 0 ? " order by " : ", ").append('"').append(column).append('"');
		}
		return object.statement(select(object) + order);
	}

	/**
	 * @return a query of the item that the key columns' binds name (every column when there is no
	 *         key)
	 */
	public JDBCTabularGeneratorMetadata selectItem(JDBCTabularGeneratorMetadata object) {
		return object.statement(select(object) + " where " + key(object));
	}

	private static String select(JDBCTabularGeneratorMetadata object) {
		final StringBuilder columns = new StringBuilder();
		for (String column : object.columns()) {
			columns.append(columns.length() == 0 ? "" : ", ").append('"').append(column).append('"');
		}
		return "select " + columns + " from \"" + object.objectName() + "\"";
	}

	/**
	 * @return a block calling the object, each argument passed by name
	 */
	public ResourceGeneratorMetadata execute(JDBCCallableGeneratorMetadata object) {
		final StringBuilder arguments = new StringBuilder();
		for (ResourceGeneratorParameter argument : object.arguments()) {
			// Example: argument p_id gives "P_ID" => :p_id; the formal name is upper-cased while
			// the bind keeps the name as given.
			arguments.append(arguments.length() == 0 ? "" : ", ").append('"')
					.append(argument.name().toUpperCase(Locale.ROOT)).append("\" => :").append(argument.name());
		}
		// A dotted name is quoted part by part: PKG.PROC becomes "PKG"."PROC".
		return object.statement("begin \"" + object.objectName().replace(".", "\".\"") + "\"("
				+ arguments + "); end;");
	}

	private static java.util.Collection<String> keys(JDBCTabularGeneratorMetadata object) {
		// With no key fields every column identifies the row.
		return object.keyFields().isEmpty() ? object.columns() : object.keyFields();
	}

	private static String key(JDBCTabularGeneratorMetadata object) {
		final StringBuilder where = new StringBuilder();
		for (String column : keys(object)) {
			where.append(where.length() == 0 ? "" : " and ").append('"').append(column).append("\" = :")
					.append(bind(column));
		}
		return where.toString();
	}

	/**
	 * Binds are named by the lower-case column, the same lower-case form by which outbound
	 * parameters and key values are looked up.
	 */
	private static String bind(String column) {
		return column.toLowerCase(Locale.ROOT);
	}
}
