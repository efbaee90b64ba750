package oracle.dbtools.rest.resource.generator.object;

import java.util.Locale;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadataImpl;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * The DML of a table's item resources, each column bound by its name in lower case.
 */
@Provides
public class ObjectStatements {

	/**
	 * @return an insert of the columns into the object
	 */
	public ResourceGeneratorMetadata insertItem(JDBCTabularGeneratorMetadata object) {
		final StringBuilder columns = new StringBuilder();
		final StringBuilder values = new StringBuilder();
		for (String column : object.columns()) {
			columns.append(columns.length() == 0 ? "" : ", ").append('"').append(column).append('"');
			values.append(values.length() == 0 ? "" : ", ").append(':').append(bind(column));
		}
		return ResourceGeneratorMetadataImpl.builder().content("insert into \"" + object.objectName() + "\" ("
				+ columns + ") values (" + values + ")").build();
	}

	private static String bind(String column) {
		return column.toLowerCase(Locale.ROOT);
	}
}
