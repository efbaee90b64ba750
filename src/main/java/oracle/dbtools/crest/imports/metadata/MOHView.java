/*
 * Imports database views into the relational design model. extract lists the views of each
 * selected schema through JDBC metadata, and generate builds a TableView with its columns for each
 * selected VIEW object. Hive views are read by parsing "describe formatted" output. Other
 * databases use metadata for columns and information_schema.views for the definition text. The two
 * prepared statements are created lazily by getViewDefinition, reused across all views of one
 * generate call, reset to null at its start and closed in its finally block.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

public class MOHView extends AbstractMOHandler {
	/**
	 * Lookup by view name and schema; nullSchemaSt below is the name-only variant used when the
	 * object has no schema.
	 */
	PreparedStatement viewDefSt;
    PreparedStatement nullSchemaSt;

	public static final String OBJECT_TYPE = "VIEW";

	public MOHView(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	/**
	 * With all set, dbo stands for a schema and its name is the schema pattern, so every view in
	 * it is listed; otherwise one view is looked up by schema and name.
	 */
	protected ResultSet getTables(DatabaseMetaData dbmd, DBObject dbo,
			boolean all) throws Exception {
		if (all) {
			return dbmd.getTables(null, dbo.getName(), "%", new String[] {
					"VIEW","VIRTUAL_VIEW" });
		} else {
			return dbmd.getTables(null, dbo.getSchema(), dbo.getName(),
					new String[] {"VIEW","VIRTUAL_VIEW"});
		}
	}

	protected ResultSet getColumns(DatabaseMetaData dbmd, DBObject dboTableView)
			throws Exception {
		// The "%" pattern matches every column of the view.
		return dbmd.getColumns(null, dboTableView.getSchema(), dboTableView.getName(), "%");
	}

	@Override
	public List extract(Connection sqlConnection, List schemas)
			throws Exception {
		List list = new ArrayList();
		DatabaseMetaData dbmd = sqlConnection.getMetaData();
		Iterator it = schemas.iterator();
		while (it.hasNext()) {
			DBObject dboNext = (DBObject) it.next();
			if (dboNext.isSelected()) {

				try (ResultSet rs = getTables(dbmd, dboNext, true);) {
					while (rs.next()) {

						String objName = rs.getString("TABLE_NAME");

						// Column 2 of the JDBC getTables result is the schema; drivers that report
						// none fall back to the selected schema's own name.
						String schema  = rs.getString(2);
						
						if(schema==null){
							schema = dboNext.getName();
						}

						DBObject dbo = new DBObject(
								AbstractDBMExtractionHandler.isAllSelected(),
								objName, OBJECT_TYPE, schema);
						list.add(dbo);
					}
					rs.close();
				}
			}
		}
		return list;
	}

	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog)
			throws Exception {
		
		viewDefSt = null;
		nullSchemaSt = null;
		try {
			boolean first = true;

			DatabaseMetaData dbmd = sqlConnection.getMetaData();

			// Upper-casing the product name makes the prefix match against DB_SYNTAX_PROVIDERS
			// case-insensitive; the first matching entry wins, and if none matches no syntax
			// provider is ever set.
			String dbProductName = dbmd.getDatabaseProductName().toUpperCase();

			String syntaxProvider = null;
			for (int i = 0; i < AbstractView.DB_SYNTAX_PROVIDERS.length; i++) {
				if (dbProductName
						.startsWith(AbstractView.DB_SYNTAX_PROVIDERS[i]
								.toUpperCase())) {

					syntaxProvider = AbstractView.DB_SYNTAX_PROVIDERS[i];
					break;
				}
			}

			for (int i = 0; i < selectedObjects.size(); i++) {
				final DBObject dboTableView = (DBObject) selectedObjects.get(i);
				if (OBJECT_TYPE.equalsIgnoreCase(dboTableView.getType())) {
					// dbProductName was upper-cased above, so the match must ignore case.
					if("Hive".equalsIgnoreCase(dbProductName)){

						Statement stmt = sqlConnection.createStatement();

						String sql = "describe formatted " + dboTableView.getName();
						// column rows lie between "# col_name" and the second blank line after it
						boolean col = false;
						// The first blank line after the header sets empty, and column rows are
						// added only while both flags hold. The second blank line clears empty and
						// col. For rows "# col_name", "", "id", "name", "", only id and name
						// become view elements.
						boolean empty = false;
						try (ResultSet rs = stmt.executeQuery(sql);) {
							if (rs != null) {
								String col_name;
								String dataType;
								String usql;
								boolean defStarted = false;

								TableView tableView = getDesign()
										.getRelationalDesign().getTableViewSet()
										.createTableView(null);
								tableView.setSchema(dboTableView.getSchema());
								tableView.setName(dboTableView.getName());
								while (rs.next()) {
									String val = rs.getString(1);
									if("# col_name".equals(val.trim())){
										col = true;
										continue;
									} else if(col && (val == null || "".equals(val.trim()))){				
										empty = !empty;
										if(!empty){
											col = false;
										}
										continue;
									} else if(col && empty){
										col_name = val.trim();
										dataType = rs.getString(2);
										final AbstractViewElement cvExp = tableView
												.createViewElement(tableView.getDesignPart());
										cvExp.setName(col_name);
										cvExp.setHeaderAlias(col_name);
										stampModelObject(cvExp, tableView.getName(), col_name);
										cvExp.setDesign(tableView.getDesign());
										cvExp.setAlias(col_name);
										cvExp.setDataType(dataType);
										cvExp.setContainer(tableView);
										tableView.add(cvExp);
										continue;
									} else if("View Original Text:".equals(val.trim())){
										usql = rs.getString(2);
										tableView.setUserDefined(true);
										tableView.setUserDefinedSQL(parseAsSelect(usql));
										defStarted = true;
										continue;
									} else if("View Expanded Text:".equals(val.trim())){
										defStarted = false;
										continue;
									} else if(defStarted){
										usql = tableView.getUserDefinedSQL();
										tableView.setUserDefined(true);
										tableView.setUserDefinedSQL(parseAsSelect(usql)+"\n"+val);
										continue;
									}
								}
								rs.close();
							}
						}
						
					} else {
						// With all false this confirms that the single view exists; when no row
						// comes back no TableView is made, but the import count below is still
						// incremented.
						try (ResultSet rs = getTables(dbmd, dboTableView, false);) {
							if (rs != null && rs.next()) {
								final TableView tableView = getDesign().getRelationalDesign().getTableViewSet().createTableView(null);
								tableView.setSchema(dboTableView.getSchema());
								tableView.setName(dboTableView.getName());
	
								stampModelObject(tableView, dboTableView);
	
								// The first view always tries the information_schema lookup. Later
								// views try it only while isSupportInformation_Schema() reports
								// true, which getViewDefinition sets after each attempt.
								if (first || isSupportInformation_Schema()) {
									first = false;
	
									getViewDefinition(sqlConnection, tableView,
											dboTableView);
	
									// The provider is attached only when a name matched and the
									// stored definition is not the empty string.
									if (syntaxProvider != null
											&& !"".equals(tableView
													.getUserDefinedSQL())) {
										tableView
												.setSyntaxProvider(syntaxProvider);
									}
								}
								try (ResultSet rsc = getColumns(dbmd, dboTableView);) {
	
									if (rsc != null) {
										while (rsc.next()) {
											// Column 4 of the JDBC getColumns result is the column
											// name; unlike the Hive path, no data type is set
											// here.
											String col_name = rsc.getString(4);
	
											final AbstractViewElement cvExp = tableView
													.createViewElement(tableView
															.getDesignPart());
											cvExp.setName(col_name);
											cvExp.setHeaderAlias(col_name);
											stampModelObject(cvExp, tableView.getName(), col_name);
											cvExp.setDesign(tableView.getDesign());
											cvExp.setAlias(col_name);
											cvExp.setContainer(tableView);
											tableView.add(cvExp);
										}
										rsc.close();
									}
								}
							}
							if (rs != null) {
								rs.close();
							}
						}
					}
				importLog.incrementImportedStatements();
				}
			}
		} finally {
			// Either statement may still be null if no lookup of that kind ran.
			Closeables.close(viewDefSt, nullSchemaSt);
		}

	}

	/**
	 * Splits the text around "AS" with Token. When both sides are non-empty and the part after
	 * starts with "(", the bracketed content replaces that part. Any other input is returned
	 * unchanged.
	 */
	private String parseAsSelect(String userDef) {
		final String beforeAs = Token.getStringBefore2(userDef, "AS");
		String afterAs = Token.getStringAfter(userDef, "AS");
		if(!"".equals(beforeAs) && !"".equals(afterAs)){
			if(afterAs.startsWith("(")){
				afterAs = Token.getValBetweenBrackets(afterAs);
				return beforeAs+" AS "+afterAs;
			}
		}
		return userDef;
	}

	private void getViewDefinition(Connection sqlConnection,
			TableView tableView, DBObject dbo) {
		ResultSet rs = null;
		try {

			// A null or empty schema selects the name-only query, which can match views in several
			// schemas; only the first row is used.
			if ((dbo.getSchema() != null) && !"".equals(dbo.getSchema())) {
				if(viewDefSt==null) {
					String query = "select view_definition from information_schema.views where table_name = ? and table_schema = ?";
					viewDefSt = sqlConnection.prepareStatement(query);
				}
				viewDefSt.setString(1, dbo.getName());
				viewDefSt.setString(2, dbo.getSchema());
				rs = viewDefSt.executeQuery();
			} else {				
				if(nullSchemaSt==null) {
					String query = "select view_definition from information_schema.views where table_name = ?";
					nullSchemaSt = sqlConnection.prepareStatement(query);
				}
				nullSchemaSt.setString(1, dbo.getName());
			    rs = nullSchemaSt.executeQuery();
			}
			if (rs != null) {
				if (rs.next()) {
					String view_def = rs.getString(1);
					String definition = "CREATE VIEW "+tableView.getName();
					// The stored text is rebuilt as "CREATE VIEW <name>" followed by AS and the
					// parsed definition.
					tableView.setUserDefinedSQL(definition + " \nAS \n"+ parseAsSelect(view_def));
					tableView.setUserDefined(true);
				}
				rs.close();
			}
			// Success is recorded even when no row was found; only an SQLException marks
			// information_schema as unsupported, and it is logged rather than rethrown.
			setSupportInformation_Schema(true);

		} catch (SQLException e) {
			setSupportInformation_Schema(false);
			Logger.error(e);
		} finally {
			Closeables.close(rs);
		}
	}
}
