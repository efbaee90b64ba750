/*
 * Streams a query result as CSV text under the "csv/query" name. The query is bound from the
 * handler metadata and the request, then each row becomes one line with its values in column
 * order. A Timestamp is formatted through Timestamps and a Reader is read in full. A value
 * containing a comma, quote, CR or LF is quoted with doubled inner quotes, and a null becomes an
 * empty field. No header row is written, and SQL failures are converted by
 * ResourceGeneratorErrors.
 */
package oracle.dbtools.rest.resource.generator.csv;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;

/**
 * CSV Query Resource Generator
 */
@Provides
@Named("csv/query")
@ResourceGeneratorDescription(
        label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "CSV_LABEL"),
        description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "CSV_DESCRIPTION"),
        example = "select * from emp"
)
public class CSVQueryResourceGenerator implements ResourceGenerator {
    /**
     * Construct CSV Query Resource Generator
     * 
     * @param jdbc JDBC Resources
     */
    @Inject
    public CSVQueryResourceGenerator(JDBCResources jdbc) {
        this.jdbc = jdbc;
    }
    
    @Override
    public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // try-with-resources closes the result set before the statement, and both stay open while
        // the rows are written.
        try (BindableQuery stmt = jdbc.query(metadata, request); ResultSet rs = stmt.executeQuery()) {
            // Determine the content type
            response.setContentType(ContentTypes.CSV.mediaType());
            
            // Generate content
            try (Writer w = response.getWriter()) {
                // Content
                while (rs.next()) {
                    // One full line per row; for an empty result, only the content type is set and
                    // nothing is written.
                    String line = commaSeparatedValues(rs);
                    w.append(line);
                }
                w.flush();
            }
        } catch (SQLException e) {
            // Covers SQL errors from binding, executing and reading rows; IOExceptions from the
            // writer propagate unchanged.
            throw ResourceGeneratorErrors.getInstance().handle(e);
        }
    }
    
    private String commaSeparatedValues(ResultSet rs) throws SQLException {
        StringBuilder b = new StringBuilder();
        int columnCount = rs.getMetaData().getColumnCount();
        // JDBC column indexes start at 1; for row (7, null, "a,b") this builds 7,,"a,b" and then a
        // newline.
        for (int i = 1; i <= columnCount; i++) {
            Object value = rs.getObject(i);
            if (value != null) {
                if (value instanceof Timestamp) {
                    // A Timestamp is reduced to epoch milliseconds before formatting, so its
                    // nanosecond part is not passed on.
                    value = Timestamps.toString(((Timestamp)value).getTime());
                }
                if (value instanceof Reader) {
                    try {
                        // A Reader column is read fully into memory; a read failure becomes an
                        // InternalServerException rather than an SQLException.
                        value = StreamCopy.string((Reader)value);
                    } catch (IOException e) {
                        throw new InternalServerException(e);
                    }
                }
                value = escape(value);
                b.append(value);
            }
            // The separator is appended even after a null value, so the field count matches the
            // column count.
            if (i < columnCount) {
                b.append(',');
            }
        }
        // Rows end with LF only, not CRLF.
        b.append('\n');
        return b.toString();
    }

    private String escape(Object value) {
        String text = value.toString();
        if (needsEscaping(text)) {
            // Quotes are doubled before the outer quotes are added, so He said "hi", becomes "He
            // said ""hi"","; doing it afterwards would double the delimiters too.
            text = text.replace("\"", "\"\"");
            text = "\"" + text + "\"";
        }
        return text;
    }

    private boolean needsEscaping(String text) {
        // DOTALL so values spanning several lines are checked as a whole
        return text.matches("(?s).*[,\"\r\n].*");
    }

    private static final Translatable LABEL = new TranslatableMessage(ResourceGeneratorMessages.class, ResourceGeneratorMessages.CSV_LABEL, "Query");
    /**
     * Builds the bound query from the metadata and the request.
     */
    private final JDBCResources jdbc;
}
