package oracle.dbtools.lsp;

/**
 * The parser of a dictionary document (.dict): the connect command of a connection's dictionary
 * folder above the tree of its object kinds. The stand-in parser has no grammar of the tree, so
 * it is read as SQL: its connect command connects.
 */
class BackgroundDictParser extends BackgroundSqlParser {

	public BackgroundDictParser(String input, String url, LanguageServer languageServer) {
		super(input, url, languageServer);
	}
}
