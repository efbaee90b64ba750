package oracle.json.rest;

import java.io.IOException;

import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.OracleCursorImpl;

/**
 * An InputStream around a SODA cursor, from which it computes the Json output.
 * Note: When the cursor is a SQL-based cursor, the SQL statement is exposed
 * via the internalSql member. It's computed in the constructor.
 */
class SodaInputStream extends CursorInputStream
{
    private OracleCursor cursor = null;
    private OracleDocument saveDoc = null;
    private boolean cursorExhausted = false;

    SodaInputStream(
            OracleCursor cursor, int countMax) throws OracleException
    {
        super(countMax);
        this.cursor = cursor;

        // A null cursor or one of another implementation skips prefetch; nextDoc then reads
        // lazily, and a null cursor fails there.
        if ((cursor == null) || !(cursor instanceof OracleCursorImpl)) {
            return; // all done
        }

        // Extract the SQL query and expose it via internalSql.
        OracleCursorImpl curs = (OracleCursorImpl) cursor;
        this.internalSql = curs.getQuery();

        // Prefetch one doc, so we know up front whether the cursor is empty.
        OracleDocument doc = cursor.next();
        this.cursorExhausted = (doc == null);
        this.saveDoc = doc;
    }

    @Override
    protected DocumentWrapper nextDoc() throws IOException
    {
        // The constructor's prefetched document is handed out once and cleared, so the next call
        // reads from the cursor again.
        OracleDocument doc = this.saveDoc;
        this.saveDoc = null;
        if (doc == null)
        {
            // Once the cursor has returned null, it is not asked again.
            if (this.cursorExhausted) {
                return null;
            }
            try {
                if ((doc = this.cursor.next()) == null) {
                    this.cursorExhausted = true;
                    return null;
                }
            } catch(OracleException e) {
                // The underlying cause is rethrown as-is when it is already an IOException,
                // otherwise wrapped, so callers see only IOException.
                Throwable cause = e.getCause();
                if (cause != null) {
                    if (cause instanceof IOException) {
                        throw (IOException) cause;
                    }
                    throw new IOException(cause);
                }
                throw new IOException(e);
            }
        }
        return new DocumentWrapper(this.closer).wrap(doc);
    }

    @Override
    protected boolean isClosed() {
        return (this.cursor == null);
    }

    @Override
    public void close() throws IOException {
        if (this.cursor != null) {
            this.cursor.close();
            // Clearing the cursor makes close idempotent and makes isClosed report true.
            this.cursor = null;
            this.cursorExhausted = true;
        }
    }
}
