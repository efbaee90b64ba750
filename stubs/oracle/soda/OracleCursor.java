package oracle.soda;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the document store client's cursor over the documents of a collection.
 */
public interface OracleCursor extends Closeable {

	/**
	 * @return the next document, null after the last
	 */
	OracleDocument next() throws OracleException;

	boolean hasNext() throws OracleException;

	@Override
	void close() throws IOException;
}
