/*
 * Registry backed by a BackgroundParser rather than a database connection: setConnection stores
 * the parser, getConnString reports its docUrl, and closing only drops that reference and clears
 * the recorded symbols. isEqual compares two document URLs after canonicalFileURL has normalized
 * both.
 */
package oracle.dbtools.lsp.dictionary;

import oracle.dbtools.lsp.BackgroundParser;

public class Catalog extends Registry {
	private BackgroundParser connection;

	public Catalog(BackgroundParser parser) {
		super(parser);
	}
	
	@Override
	public void setConnection(String notUsed, Object connection){
		this.connection = (BackgroundParser)connection;
	}
	
	@Override
	public Object getConnection(){
		return connection;
	}

	@Override
	public void closeConnection(){
		dissociateConnection();
	}
	
	@Override
	public void dissociateConnection(){
		connection = null;
		cleanSymbols();
	}

	@Override
	public String getConnString(){
		if(connection == null) return null;
		return connection.docUrl;
	}

	@Override
	public void copyConnection(Registry src){
		connection = (BackgroundParser)src.getConnection();
	}

	@Override
	public boolean isEqual(String connection1, String connection2) {
		// TODO make more clever OS independent capital / small letter independent
		return canonicalFileURL(connection1).equals(canonicalFileURL(connection2));
	}
	
	public static String canonicalFileURL(String filename){
		filename = filename.replace("\\", "/");
		String filePrefix = "\"file:///";
		if(!filename.startsWith("\"file:///")) filename = "\"file:///" + filename.substring(1);
		// special for Operating Systems that use small c
		filename = filename.replace("C:/", "c:/");
		return filename;
	}


}
