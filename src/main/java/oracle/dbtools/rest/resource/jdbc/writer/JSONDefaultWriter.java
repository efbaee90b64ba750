/*
 * Writes JDBC column values as JSON through the context's JSONWriter, choosing the form from the
 * DataType that DataType.datatype reports for each value. A nested result set becomes an array
 * with one item per row. The hyperlink methods turn a smaller set of scalar types into plain
 * strings.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.jdbc.DataType;

public class JSONDefaultWriter extends JSONAbstractWriterPlugin implements JSONItemWriterPlugin {

    public JSONDefaultWriter(Context context) {
        super(context);
    }

    @Override
    public boolean isSupportedValue(Object value) {
        // Accepts any value DataType classifies as something other than UNSUPPORTED, which
        // writeValue either writes or turns into null.
        return DataType.datatype(value) != DataType.UNSUPPORTED;
    }

    @Override
    public void writeValue(Object value) throws SQLException {
        DataType type = DataType.datatype(value);
        JSONWriter json = getContext().getJSONWriter();
        switch (type) {
            case RESULT_SET:
                // The nested result set is closed once its rows are written, because this call
                // consumes it completely.
                try (ResultSet rs = (ResultSet)value) {
                    write(rs);
                }
                break;
            case BOOLEAN:
                json.value((Boolean)value);
                break;
            case ROWID:
                json.value(((RowId) value).toString());
                break;
            case NUMBER:
                json.value((Number)value);
                break;
            case TEXT:
                json.value((CharSequence)value);
                break;
            // The reader's contents are streamed as the JSON value and the reader is then closed;
            // an IOException from reading or closing is not passed on.
            case READER: try (Reader r = (Reader)value) {
                    json.value(r);
                } catch (IOException e) {
                    // ignore
                }
                break;
            case TIMESTAMP:
                json.value(Timestamps.toString((Timestamp)value));
                break;
            // Types with no case here, such as UNSUPPORTED, are written as JSON null.
            default:
                json.nullValue();
                break;
        }
    }
    
    /**
     * Writes a cursor as a JSON array: each row's columns are read into a map by the context's
     * resultSets helper and passed to writeItem.
     */
    private void write(ResultSet rs) throws SQLException {
        JSONWriter json = getContext().getJSONWriter();
        json.startArray();
        while (rs.next()) {
            Map<String, Object> row = getContext().getDependencies().resultSets.columns(rs);
            writeItem(row);
        }
        json.endArray();
    }


    /**
     * Only scalars that getStringValue can turn into text are allowed in hyperlinks, so ROWID,
     * READER and RESULT_SET values are excluded.
     */
    @Override
    public boolean isSupportedHyperlinkValue(Object value) {
        DataType type = DataType.datatype(value);
        switch (type) {
        case BOOLEAN:
        case NUMBER:
        case TEXT:
        case TIMESTAMP:
            return true;
        default:
            return false;
        }
    }


    @Override
    public String getHyperlinkValue(Object value) {
        return getStringValue(value);
    }
    
    /**
     * Returns null for any type other than BOOLEAN, NUMBER, TEXT and TIMESTAMP; timestamps use
     * Timestamps.toString, the same form writeValue writes.
     */
    private String getStringValue(Object value) {
        DataType type = DataType.datatype(value);
        String text = null;
        switch (type) {
            case BOOLEAN:
            case NUMBER:
            case TEXT:
                text = value.toString();
                break;
            case TIMESTAMP:
                text = Timestamps.toString((Timestamp)value);
                break;
            default:
                text = null;
                break;
        }
        return text;
    }

}
