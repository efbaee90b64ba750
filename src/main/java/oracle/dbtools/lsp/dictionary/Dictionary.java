package oracle.dbtools.lsp.dictionary;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.util.Service;

public class Dictionary extends Registry {
	private Connection connection;
	private String connDirName;
	
	private String schema;

	public String getSchema()  {
		if(schema != null) return schema;
		if(connection == null) return "N/A";
		try {
			schema = connection.getSchema();
		} catch (SQLException e) {
			return "N/A";
		}
		return schema;
	}
	
	public Dictionary(BackgroundParser parser) {
		super(parser);
	}
		
	@Override
	public void setConnection(String connDirName, Object connection){
		this.connection = (Connection)connection;
		this.connDirName = connDirName;
		this.schema = null;
	}

	@Override
	public void copyConnection(Registry src){
		Dictionary source = (Dictionary) src;
		connection = source.connection;
		connDirName = source.connDirName;
		schema = source.schema;
	}

	@Override
	public Connection getConnection(){
		return connection;
	}

	@Override
	public void closeConnection(){
		try {connection.close();} catch (Exception e) {}
		dissociateConnection();
	}
	
	@Override
	public void dissociateConnection(){
		connection = null;
		connDirName = null;
		schema = null;
		cleanSymbols();
	}

	@Override
	public String getConnString(){
		return connDirName;
	}


	/**
	 * records a symbol occurring in the sql statement, but not a node in the parse tree
	 * e.g.
	 * select t.col from table t
	 * Symbols like t, table, column are not known from the statement, but the user may want to navigate to 
	 * definitions for them. These symbols are to be recorded appropriately as SymbolContexts in the symbol table
	 */
	@Override
	public void recordSymbol(ParseNode symbol, String type, int declaration, BackgroundParser parser) {
		if(this.parser == null) this.parser = parser;
		assert this.parser == parser;
		getSymbols().put(symbol.from, new SymbolContext(symbol.from, Service.handleMixedCase(parser.src.get(symbol.from).content), type, declaration));
	}

	/**
	 * records a symbol occurring in a statement, that is found not to be and actual symbol using syntactic context.
	 * Can copy the owner from the tree structure.
	 * The Symbol will be attributed the type of argument 'type', which is used (via 'plural2single' to record the 
	 * type of the node otherwise unknown.
	 */
	@Override
	public void recordSymbol(ParseNode symbol, ParseNode type, BackgroundParser parser) {
		String schema = getSchema();
		List<LexerToken> src = parser.src;
		if(type.parent() != null && type.parent().parent() != null) {
			ParseNode grandParent = type.parent().parent();
			if(!grandParent.contains("other_datatypes_node"))
				schema = src.get(grandParent.from).content;
		}
		String typeName = plural2single(src.get(type.from).content);
		getSymbols().put(symbol.from, new SymbolContext(symbol.from, Service.handleMixedCase(src.get(symbol.from).content), new String[]{typeName}, schema));
	}

	public static String plural2single(String typeName) {
		if ("INDEXES".equalsIgnoreCase(typeName)) return "INDEX";
		if ("DICTIONARIES".equalsIgnoreCase(typeName)) return "DICTIONARY";
		return typeName.substring(0, typeName.length() - 1).toUpperCase();
	}

	/**
	 * records the last token of the symbol node with the given candidate types.
	 * If the symbol is qualified (three children), its first token is taken as the owner,
	 * otherwise the current schema.
	 */
	@Override
	public void recordSymbol(ParseNode symbol, String[] types, BackgroundParser parser) {
		String schema = getSchema();
		List<LexerToken> src = parser.src;
		java.util.Collection<ParseNode> children = symbol.children();
		if(children.size() == 3) schema = src.get(symbol.from).content;
		getSymbols().put(symbol.to-1, new SymbolContext(symbol.to-1, Service.handleMixedCase(src.get(symbol.to-1).content), types, schema));
	}

	public String queryObjectDefinition(Item obj) throws SQLException, IOException {
		String definitionChunk = "select DBMS_METADATA.GET_DDL(?,?,?) FROM dual\n";
		StringBuilder definitionQuery = new StringBuilder(definitionChunk);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.prepareStatement(definitionQuery.toString());
			stmt.setString(1, obj.type);
			stmt.setString(2, obj.name);
			stmt.setString(3, obj.owner == null ? getSchema() : obj.owner);
			rs = stmt.executeQuery();
			StringBuilder content = new StringBuilder();
			if(rs.next()){
				Clob clob = rs.getClob(1);
				Reader r = clob.getCharacterStream();
				int i;
				while((i=r.read()) != -1) content.append((char)i);
			}
			if(content.length() == 0) return null;
			return content.toString();
		} finally {
			if(rs != null) try{rs.close();}catch(SQLException e){};
			if(stmt != null) try{stmt.close();}catch(SQLException e){};
		}
	}

	@Override
	public Item getObject(String schema, String type, String name) throws SQLException {
		return getObject(schema, new String[]{type}, name);
	}

	@Override
	public Item getObject(SymbolContext symbol) throws SQLException {
		Item ret = getObject(symbol.owner, symbol.types, symbol.name);
		if (ret != null) {
			symbol.types = new String[] { ret.type };
			symbol.owner = ret.owner;
		}
		return ret;
	}
	
	@Override
	public Item getObject(String schema, String[] types, String oName) throws SQLException {
		if(connection == null) throw new SQLWarning("Not connected");
		String owner = quoteLiteral(Service.handleMixedCase(schema));
		String name = quoteLiteral(Service.handleMixedCase(oName));
		String typePredicate = "";
		if (types.length == 1 && types[0] != null) {
			typePredicate = "and object_type ='"
					+ quoteLiteral(types[0]) + "'";
		}
		if (1 < types.length) {
			StringBuilder list = new StringBuilder(
					"'" + quoteLiteral(types[0]) + "'");
			for (int i = 1; i < types.length; i++) {
				list.append(",'");
				list.append(quoteLiteral(types[i]));
				list.append("'");
			}
			typePredicate = "and object_type in ("
					+ list.toString() + ")";
		}
		String query = "select owner,object_type, object_name from all_objects \n"
	            + "where object_name = '" + name + "' and owner in ('" + owner + "','SYS', 'SYSTEM')\n"
	            + typePredicate;
		LinkedList<Item> ret = query(query);
		Collections.sort(ret);
		if(0 < ret.size()) return ret.getFirst();
		return null;
	}

	// escapes single quotes for use inside a SQL string literal
	private static String quoteLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
	
	public LinkedList<Item> query(String query) throws SQLException {
		if (connection == null)
			return new LinkedList<Item>();
		return query(query, connection, true); // is limited
	}
	
	public static int limit = 300;
	
	static final String otherUsersQuery = "SELECT USERNAME object_name, null object_type, null owner from ALL_USERS where USERNAME != USER `filter` order by USERNAME";
	static final String allObjectsQuery = "select `columns` from all_objects \nwhere object_type = `objType` and owner=`schema` `filter`\n"
			           + "order by object_name";
	
	static final String AT = " ";
	
	static final String JDBC_PREFIX = "\"jdbc:oracle:thin:@";
	
	// tries the dba_ views first and falls back to the original query if that fails
	public static LinkedList<Item> query(String query, Connection conn, boolean limited) throws SQLException {
		LinkedList<Item> ret = new LinkedList<Item>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String dbaVersion = query.replaceAll("\\b(from|FROM)(\\s+)all_", "$1$2Dba_");
			dbaVersion = dbaVersion.replaceAll("\\b(from|FROM)(\\s+)ALL_", "$1$2Dba_");
			stmt = conn.prepareStatement(dbaVersion);
			rs = stmt.executeQuery();
			int cnt = 0;
			while (rs.next()) {
				if (limited && cnt++ == limit) {
					ret.add(Item.MORE);
					break;
				}
				ret.add(new Item(rs.getString("OBJECT_NAME"), rs
						.getString("OBJECT_TYPE"), rs.getString("OWNER")));
			}
		} catch (SQLException e){			
			try {
				if(rs != null) try{rs.close();}catch(SQLException e2){};
				if(stmt != null) try{stmt.close();}catch(SQLException e2){};
				stmt = conn.prepareStatement(query);
				rs = stmt.executeQuery();
				int cnt = 0;
				while (rs.next()) {
					if (limited && cnt++ == limit) {
						ret.add(Item.MORE);
						break;
					}
					ret.add(new Item(rs.getString("OBJECT_NAME"), rs
							.getString("OBJECT_TYPE"), rs.getString("OWNER")));
				}
			} finally {
				if(rs != null) try{rs.close();rs = null;}catch(SQLException e2){};
				if(stmt != null) try{stmt.close();stmt = null;}catch(SQLException e2){};
				
			}
		} finally {
			if(rs != null) try{rs.close();}catch(SQLException e2){};
			if(stmt != null) try{stmt.close();}catch(SQLException e2){};
		}
		return ret;
	}

	/**
	 * queries all objects of the given object type (or the other users),
	 * optionally limiting the objects by a filter found under the node.
	 * 
	 * @param node
	 *            the node whose "filter" children supply the condition; 'name'
	 *            in the condition refers to the column 'object_name'
	 * @param conn
	 *            the connection to be used to perform the query
	 * @param objType
	 *            a single object type, or "OTHER_USERS"
	 * @throws SQLException
	 */
	public static List<Item> queryItems(ParseNode node, List<LexerToken> src, String schema, String objType, Object conn) throws SQLException {
		String query ;
		if(objType.equals("OTHER_USERS"))
			query = otherUsersQuery;
		else {
			query = allObjectsQuery;
			query = query.replace("`objType`", "'"+objType+"'");
			query = query.replace("`schema`",  schema);
			query = query.replace("`columns`", "object_name, object_type, null owner");
		}
		String filter = limitedCondition(node, src); 
		query = query.replace("`filter`", filter);
		List<Item> items = query(query, (Connection)conn, "".equals(filter));
		return items;
	}

	private static String limitedCondition(ParseNode node, List<LexerToken> src) {
		String filter = " and rownum <= " +(limit+1)+"\n";
		for(ParseNode child: node.children()){
			if(child.contains("filter")){
				for(ParseNode grandchild : child.children()){
					if(!grandchild.contains("condition")) continue;
					String filterContent = grandchild.content(src);
					if (filterContent.toLowerCase().contains("rownum"))
						filter = "";
					Substitutions subs = new Substitutions(filterContent);
					for(ParseNode descendant : grandchild.descendants()){
						if(!descendant.contains("'NAME'")) continue;
						int from = src.get(descendant.from).begin - src.get(grandchild.from).begin;
						subs.replace(from, from+"NAME".length(), "oBject_nAme");
					}
					filterContent = subs.transformInput();
					filter = AT+"and "+filterContent + filter;
				}
			}
		}
		return filter;
	}
	
	public static String indent(String input, int level){
		String pad = Service.padln("", 4*level);
		return input.replace("\n", "\n"+pad).replace("\r\n", "\r\n"+pad);
	}
	
	public static String connCmdArg(String conn, String user, String pwd){
		if(conn.startsWith("\"")) conn = conn.substring(1, conn.length()-1);
		return user.toLowerCase()+"@\""+conn.toLowerCase()+"\"";
	}

	public static String connAlias(String conn, String user, String pwd){
		return conn2dirName(connCmdArg(conn, user, pwd));
	}

	public static String dictFolder = "Dictionary";
	public static String fileName = "dbobjects.dict";

	private static String conn2dirName(String input) {
		input = input.substring(0, input.length()-1); // cut off the last quote
		input = input.replace(JDBC_PREFIX, "~");
		input = input.replace("@", AT);
		input = input.replace("_", "__"); // doubled, so that it reads back apart from ':' and '/'
		input = input.replace(":", "_");
		input = input.replace("/", "_");
		return input;
	}
	
	@Override
	public String dirName2conn(String input){
		input = input.replace("~", JDBC_PREFIX);
		input = input.replace(" ", "@");
		input = input.replace("__", "\0"); // a name's own underscore, kept aside while ':' and '/' are read back
		int i = input.indexOf('_');
		if (i >= 0)
			input = input.substring(0, i)+":"+input.substring(i+1);
		input = input.replace("_", "/");
		return input.replace("\0", "_")+"\"";
	}
	
	private static String dirName(String conn) {
		return dictFolder+"/"+conn2dirName(conn);
	}

	public static String dirName(String conn, String user, String pwd){
		return dirName(connCmdArg(conn, user, pwd));
	}

	public String dirName(){
		return dictFolder+"/"+connDirName;
	}


	public static String dictionaryScheleton =   "\n"+
			"Tables: ... \n"+
			"\n"+
			"Views: ... \n" +
			"\n"+
			"Packages: ...\n"+
			"\n"+
			"Procedures: ... \n" +
			"\n"+
			"Functions: ... \n" +
			"\n"+
			"Triggers: ... \n"+
			"\n"+ 
			"Other Datatypes: ... \n"+
			"\n"+
			"Other Users: ... \n"+
			"\n"
			;

	public static String nonessentialScheleton = "\n"+
		"Indexes: ... \n" +
		"\n"+
		"Materialized Views: ...\n" +
		"\n"+
		"Materialized View Logs: ... \n" +
		"\n"+
		"Operators: ... \n" +
		"\n"+
		"Types: ... \n"+
		"\n"+
		"Queues: ... \n"+
		"\n"+
		"Queue Tables: ... \n"+
		"\n"+
		"Sequences: ... \n"+
		"\n"+
		"Synonyms: ... \n"+
		"\n"+
		"Public Synonyms: ... \n"+
		"\n"+
		"Database Links: ... \n"+
		"\n"+
		"Directories: ... \n"+
		"\n"+
		"Editions: ... \n"+
		"\n"
		;

	public static List<String> allDatatypes(){
		List<String> ret = new LinkedList<String>();
		List<LexerToken> src = LexerToken.parse(dictionaryScheleton+nonessentialScheleton);
		String prior = "";
		for(LexerToken current : src){
			if(":".equals(current.content)){
				ret.add(prior.substring(0, prior.length()-1).toUpperCase());
			}
			prior = current.content;
		}
		return ret;
	}
}
