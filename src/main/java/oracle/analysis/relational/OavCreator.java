/*
 * Builds the JSON model of an analytic view from a finished analysis. getJson takes the fact table
 * and its measures from the analyzer's cube data. It makes one dimension for each dimension table
 * joined to the fact and one for each hierarchy held in the fact's own columns. Both kinds go
 * through hierarchy() to build a level hierarchy from lists of column indices, with a header
 * function and a text test for each source. Every name also gets CAPTION and DESCRIPTION
 * classifications from classifications(). The map is then serialised with Jackson.
 */
package oracle.analysis.relational;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.analysis.jdbc.JDBCAnalyzer;
import oracle.analysis.oav.OavApexClassification;
import oracle.analysis.oav.OavApexHierLevel;
import oracle.analysis.oav.OavApexHierLevelAttribute;
import oracle.analysis.oav.OavApexHierarchy;
import oracle.analysis.oav.OavApexLevelAttrsDetails;
import oracle.analysis.oav.OavApexLevelsDetails;
import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.AutoCubeDim;
import oracle.schema.analysis.ColumnType;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

/**
 * Turns an analysis into the JSON model of an analytic view: the fact table with its measures, and
 * a dimension for each dimension table joined to it (and for each hierarchy of the fact's own
 * columns), with the hierarchy of its levels.
 */
public class OavCreator {

	private final JDBCAnalyzer jdbcAnalyzer;

	public OavCreator(JDBCAnalyzer jdbcAnalyzer) {
		this.jdbcAnalyzer = jdbcAnalyzer;
	}

	/**
	 * @return the analytic view's model as JSON
	 */
	public String getJson(String name, String caption, String description, String code) throws JsonProcessingException {
		AutoCubeData fact = jdbcAnalyzer.getAutoCubeData();
		String owner = jdbcAnalyzer.getSchemaBrowse().data.schema;
		// The map keeps insertion order, so the JSON keys come out in the order they are put.
		Map<String, Object> model = new LinkedHashMap<String, Object>();
		model.put("name", name);
		model.put("caption", caption);
		model.put("description", description);
		model.put("code", code);
		model.put("owner", owner);
		model.put("factTable", plain(fact.getTableName()));

		List<Object> measures = new ArrayList<Object>();
		for (int c : fact.getMeasures()) {
			Map<String, Object> measure = new LinkedHashMap<String, Object>();
			String column = fact.getHeaderText(c);
			measure.put("name", column);
			measure.put("column", column);
			// Every measure sums, and the fact column's header names both the measure and its
			// column.
			measure.put("aggregation", "SUM");
			measure.put("classifications", classifications(column));
			measures.add(measure);
		}
		model.put("measures", measures);

		List<Object> dimensions = new ArrayList<Object>();
		for (AutoCubeDim dim : fact.autoCubeDimList) {
			Map<String, Object> dimension = new LinkedHashMap<String, Object>();
			dimension.put("name", dim.dimName);
			dimension.put("owner", owner);
			// The join reads FACT.COL=DIM.COL: source and dimColumn come from its right side, and
			// factColumn from its left.
			dimension.put("source", plain(JoinString.getTable2(dim.dimJoin)));
			dimension.put("factColumn", plain(JoinString.getColumn1(dim.dimJoin)));
			dimension.put("dimColumn", plain(JoinString.getColumn2(dim.dimJoin)));
			dimension.put("classifications", classifications(dim.dimName));
			dimension.put("hierarchies", Arrays.asList(hierarchy(dim.dimName, owner, plain(JoinString.getTable2(dim.dimJoin)),
					dim.dimGenColumns, dim::getHeaderText, c -> dim.columnTypes != null && dim.columnTypes[c] == ColumnType.TEXT)));
			dimensions.add(dimension);
		}
		// the dimensions held by the fact table itself, keyed by their lowest level's column
		for (List<ArrayList<Integer>> levels : fact.getOwnHierarchies()) {
			// Levels run from the top down, so the last is the lowest; its first column, the key,
			// names the dimension and joins the fact to itself.
			String key = plain(fact.getHeaderText(levels.get(levels.size() - 1).get(0)));
			Map<String, Object> dimension = new LinkedHashMap<String, Object>();
			dimension.put("name", key);
			dimension.put("owner", owner);
			dimension.put("source", plain(fact.getTableName()));
			dimension.put("factColumn", key);
			dimension.put("dimColumn", key);
			dimension.put("classifications", classifications(key));
			dimension.put("hierarchies", Arrays.asList(hierarchy(key, owner, plain(fact.getTableName()), levels,
					fact::getHeaderText, c -> fact.getColumnType(c) == ColumnType.TEXT)));
			dimensions.add(dimension);
		}
		model.put("dimensions", dimensions);
		String[] joins = jdbcAnalyzer.getFactDimJoins();
		// When no joins were found, the output is an empty JSON array instead of null.
		model.put("joins", joins == null ? new String[0] : joins);
		return new ObjectMapper().writeValueAsString(model);
	}

	/**
	 * @param levels the levels from the top down, each the list of its columns, its key first
	 * @param isText whether a column holds text: the first text attribute of a level names its
	 *        members
	 */
	private OavApexHierarchy hierarchy(String dimName, String owner, String source, List<? extends List<Integer>> levelColumns,
			IntFunction<String> header, IntPredicate isText) {
		OavApexHierarchy hierarchy = new OavApexHierarchy();
		// One level hierarchy per dimension, named after it with _HIER added.
		hierarchy.setHierName(dimName + "_HIER");
		hierarchy.setHierType("LEVEL");
		hierarchy.setOwner(owner);
		hierarchy.setSource(source);
		hierarchy.setClassifications(classifications(dimName + "_HIER"));
		List<OavApexHierLevel> levels = new ArrayList<OavApexHierLevel>();
		for (List<Integer> columns : levelColumns) {
			OavApexHierLevel level = new OavApexHierLevel();
			// A level is named by its key column, the first in its list, which is also its only
			// key attribute.
			String key = plain(header.apply(columns.get(0)));
			level.setLevelName(key);
			level.setLevelKeyAttribute(new ArrayList<String>(Arrays.asList(key)));
			level.setClassifications(classifications(key));
			List<OavApexHierLevelAttribute> attributes = new ArrayList<OavApexHierLevelAttribute>();
			for (int c : columns) {
				String column = plain(header.apply(c));
				OavApexHierLevelAttribute attribute = new OavApexHierLevelAttribute();
				attribute.setAttributeName(column);
				attribute.setColumn(column);
				attribute.setClassifications(classifications(column));
				attributes.add(attribute);
				// The member name changes only while it still equals the key, so the first text
				// column after the key wins: for PROD_ID, PROD_CODE (a number), PROD_NAME and
				// PROD_DESC it becomes PROD_NAME.
				if (c != columns.get(0) && level.getMemberNameColumn().equals(key) && isText.test(c)) {
					level.setMemberNameColumn(column);
				}
			}
			OavApexLevelAttrsDetails details = new OavApexLevelAttrsDetails();
			details.setHierLevelAttributes(attributes);
			level.setLevelAttrsDetails(details);
			levels.add(level);
		}
		OavApexLevelsDetails levelsDetails = new OavApexLevelsDetails();
		levelsDetails.setHierLevels(levels);
		hierarchy.setLevelsDetails(levelsDetails);
		return hierarchy;
	}

	/**
	 * @return the CAPTION and DESCRIPTION of a name: its words, capitalised (PROD_NAME: Prod Name)
	 */
	private static List<OavApexClassification> classifications(String name) {
		StringBuilder caption = new StringBuilder();
		// Runs of underscores split the words and empty pieces are dropped, so __PROD__NAME gives
		// Prod Name; Locale.ROOT keeps the case change the same whatever the server's locale.
		for (String word : plain(name).split("_+")) {
			if (!word.isEmpty()) {
				caption.append(caption.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.ROOT))
						.append(word.substring(1).toLowerCase(Locale.ROOT));
			}
		}
		// Both classifications get the same text, in a new list for each call.
		return new ArrayList<OavApexClassification>(Arrays.asList(new OavApexClassification("CAPTION", caption.toString()),
				new OavApexClassification("DESCRIPTION", caption.toString())));
	}

	private static String plain(String name) {
		// Names are written with their double quotes removed.
		return SQLOperations.removeDoubleQuoteForPrepareStatement(name);
	}
}
