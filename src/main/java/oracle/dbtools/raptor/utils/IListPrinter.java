package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Prints rows of display strings as a table on the console. */
public interface IListPrinter {

	/**
	 * The context a printer reads its settings from. ListPrinter also prints when none is set.
	 */
	void setScriptContext(ScriptRunnerContext ctx);

	/**
	 * Prints the rows; the first row holds the column names.
	 *
	 * @param pagesize    the rows a page (the batch given), 0 for unpaged
	 * @param nullDisplay the text of a null value
	 * @param numberCol   for each column, whether it is right-aligned as a number
	 */
	void print(OutputStream out, Connection conn, List<List<?>> data, int pagesize, String nullDisplay,
			List<Boolean> numberCol) throws IOException;
}
