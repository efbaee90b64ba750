/*
 * Turns the column metadata held by a Tables model into lines of Tableau data source XML. Three
 * public methods each walk every view returned by getAllViews, and every column of that view, in
 * the same order. One yields a single column element per column, one yields a multi-line
 * metadata-record block per column, and one yields a map line linking the column alias to its
 * view-qualified name. The JDBC type code of each column drives the chosen Tableau datatype, role,
 * remote type, local type and aggregation. Three private methods repeat the same code checks, so
 * they must be changed together.
 */
package oracle.analytics.tableau.connector.generate;

import java.util.ArrayList;
import java.util.List;

import oracle.analytics.tableau.connector.generate.model.ColumnMetadata;
import oracle.analytics.tableau.connector.generate.model.Table;
import oracle.analytics.tableau.connector.generate.model.Tables;

public class ColumnBuilder {
    private final Tables tables;

    //#region constants
    private static final String LOCAL_TYPE = "local-type";

    private static final String REMOTE_NAME = "remote-name";

    private static final String REMOTE_TYPE = "remote-type";

    private static final String LOCAL_NAME = "local-name";

    private static final String REMOTE_ALIAS = "remote-alias";

    private static final String PARENT_NAME = "parent-name";

    private static final String CONTAINS_NULL = "contains-null";

    private static final String AGGREGATION = "aggregation";

    private static final String SCALE = "scale";

    private static final String PRECISION = "precision";

    private static final String WIDTH = "width";

    private static final String SUM = "Sum";

    private static final String COUNT = "Count";

    private static final String YEAR = "Year";

    private static final String OBJECT_ID = "_.fcp.ObjectModelEncapsulateLegacy.true...object-id";

    private static final String NO = "NO";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final String DIMENSION_ROLE = "dimension";

    private static final String STRING_TYPE = "string";

    private static final String REAL_TYPE = "real";

    private static final String INTEGER_TYPE = "integer";

    private static final String DATATIME_TYPE = "datetime";

    /**
     * This decimal-digit value marks a numeric column as real rather than integer, and it is also
     * written as the scale of real columns.
     */
    private static final int DECIMAL = -127;

    private static final int NATURAL = 0;

    private static final String TYPE_NUMERIC = "131";

    private static final String TYPE_VARCHAR = "129";

    private static final String TYPE_TIMESTAMP = "135";

    private static final String NOMINAL = "nominal";

    private static final String ORDINAL = "ordinal";

    private static final String MEASURE_ROLE = "measure";

    private static final String QUANTITATIVE = "quantitative";

    /**
     * Quotes and brackets are split across neighbouring fragments. Joined, a column line reads
     * like  <column caption='Order Date' datatype='datetime' name='[ORDER_DATE]' role='dimension'
     * type='ordinal' />.
     */
    private static final String XML_COLUMN_CAPTION = "  <column caption='";

    private static final String XML_DATATYPE = "' datatype='";

    private static final String XML_NAME = "' name='[";

    private static final String XML_ROLE = "]' role='";

    private static final String XML_TYPE = "' type='";

    private static final String XML_FINISH = "' />";

    private static final String XML_COLLATION = "\t\t<collation flag='0' name='binary' />";

    private static final String XML_SEMANTIC = "\t\t<padded-semantics>true</padded-semantics>";

    private static final String XML_ATTRIBUTES = "\t\t<attributes>";

    private static final String XML_ATTRIBUTE = "\t\t<attribute datatype='string' name='TypeIsVarchar'>&quot;true&quot;</attribute>";

    private static final String XML_END_ATTRIBUTES = "\t\t</attributes>";

    private static final String XML_METADATA = "\t  <metadata-record class='column'>";

    private static final String XML_END_METADATA = "\t  </metadata-record>";

    private static final String XML_MAP = "\t  <map key='[";

    private static final String XML_VALUE = "]' value='[";

    private static final String XML_SEPARATOR = "].[";

    private static final String XML_END_TAG = "]' />";

    //#endregion

    public ColumnBuilder(Tables tables) {
        this.tables = tables;
    }

    /**
     * Unsupported types still add an entry, because createColumn returns an empty string for them.
     * The list size therefore equals the total column count.
     */
    public List<String> addColumns() {

        List<String> metadata = new ArrayList<String>();
        for (Table table : tables.getAllViews()) {
            for (ColumnMetadata record : table.getColumns()) {
                metadata.add(createColumn(record));
            }
        }

        return metadata;
    }

    public List<String> addMetadataRecords() {
        List<String> metadata = new ArrayList<String>();
        for (Table table : tables.getAllViews()) {
            for (ColumnMetadata record : table.getColumns()) {
                // Each column contributes a whole block, opening and closing metadata-record lines
                // included, so the block is flattened in with addAll.
                metadata.addAll(createMetadataRecord(record));
            }
        }

        return metadata;
    }

    public List<String> createMaps() {
        List<String> maps = new ArrayList<String>();
        for (Table table : tables.getAllViews()) {
            for (ColumnMetadata record : table.getColumns()) {
                StringBuilder sb = new StringBuilder();
                // A column aliased SALES$$ID, named ID, in view SALES_V gives <map
                // key='[SALES$$ID]' value='[SALES_V].[ID]' /> after a tab and two spaces.
                sb.append(XML_MAP).append(record.getColumnAlias()).append(XML_VALUE).append(table.getViewName())
                        .append(XML_SEPARATOR).append(record.getColumnName()).append(XML_END_TAG);
                maps.add(sb.toString());
            }
        }

        return maps;
    }

    /**
     * Child tags are written in a fixed order: remote-name, remote-type when the type is
     * supported, local-name, remote-alias, parent-name, ordinal, the local-type group,
     * contains-null, then the object id. A column of unsupported type still gets a record, just
     * without the type-dependent tags.
     */
    private List<String> createMetadataRecord(ColumnMetadata metadataRecord) {
        ArrayList<String> record = new ArrayList<String>();
        record.add(XML_METADATA);

        addTag(record, REMOTE_NAME, metadataRecord.getColumnName());

        String value = getRemoteType(metadataRecord);
        if (value != null) {
            addTag(record, REMOTE_TYPE, value);
        }

        addTag(record, LOCAL_NAME, "[" + metadataRecord.getColumnAlias() + "]");
        addTag(record, REMOTE_ALIAS, metadataRecord.getColumnName());

        addTag(record, PARENT_NAME, "[" + metadataRecord.getTableName() + "]");
        // This receives the ordinal given to ColumnMetadata when the column was read.
        // ConnectionHelper is passed one value per view, not per column.
        addTag(record, "ordinal", String.valueOf(metadataRecord.getOrdinal()));

        setLocalType(record, metadataRecord);

        // Only the exact string NO marks a column as not nullable; YES, an empty string or any
        // other value yields true.
        addTag(record, CONTAINS_NULL, metadataRecord.getNullable().equals(NO) ? FALSE : TRUE);
        addTag(record, OBJECT_ID, "[" + metadataRecord.getTableGuid() + "]");

        record.add(XML_END_METADATA);

        return record;
    }

    private void addCollation(List<String> root, ColumnMetadata metadataRecord) {

        root.add(XML_COLLATION);
        // Fixed-length char columns get padded semantics. The only other string type setLocalType
        // sends here is varchar, which is flagged through the TypeIsVarchar attribute instead.
        if (1 == metadataRecord.getDataType()) // Data type is char
        {
            root.add(XML_SEMANTIC);
        } else {
            root.add(XML_ATTRIBUTES);
            root.add(XML_ATTRIBUTE);
            root.add(XML_END_ATTRIBUTES);
        }
    }

    private void addTag(List<String> root, String name, String value) {
        root.add("\t\t<" + name + ">" + value + "</" + name + ">");
    }

    private String convertCaption(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        // Splits on underscores and capitalises each part, e.g. ORDER_DATE becomes Order Date and
        // A_B becomes A B. The space appended after the last part is removed by trim.
        StringBuilder sb = new StringBuilder(text.length());
        String[] parts = text.split("_");
        for (String part : parts) {
            if (part.length() > 1) {
                sb.append(part.substring(0, 1).toUpperCase()).append(part.substring(1).toLowerCase());
            } else {
                sb.append(part.toUpperCase());
            }
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * String columns become dimension/nominal, integer and datetime become dimension/ordinal, and
     * real becomes measure/quantitative. A null data type means the JDBC type is not one of those
     * handled, and the column is emitted as an empty string.
     */
    private String createColumn(ColumnMetadata columnMetadata) {
        String dataType = getDataType(columnMetadata);
        if (dataType == null) {
            return "";
        }

        String role = DIMENSION_ROLE;
        String type;
        if (dataType.equals(STRING_TYPE)) {
            type = NOMINAL;
        } else {
            type = ORDINAL;
        }

        // This check comes after the nominal/ordinal choice so that real overrides both role and
        // type.
        if (dataType.equals(REAL_TYPE)) {
            role = MEASURE_ROLE;
            type = QUANTITATIVE;
        }

        String caption = convertCaption(columnMetadata.getColumnName());

        StringBuilder sb = new StringBuilder();
        sb.append(XML_COLUMN_CAPTION).append(caption).append(XML_DATATYPE).append(dataType);

        // The name uses the alias, which may be table-prefixed, while the caption comes from the
        // bare column name.
        sb.append(XML_NAME).append(columnMetadata.getColumnAlias()).append(XML_ROLE).append(role).append(XML_TYPE)
                .append(type).append(XML_FINISH);

        return sb.toString();
    }

    private String getRemoteType(ColumnMetadata metadataRecord) {
        if (2 == metadataRecord.getDataType()) // Data type is numeric
        {
            return TYPE_NUMERIC;
        } else if (12 == metadataRecord.getDataType() || 1 == metadataRecord.getDataType()) // Data type is varchar or char
        {
            return TYPE_VARCHAR;
        } else if (93 == metadataRecord.getDataType()) // Data type is timestamp
        {
            return TYPE_TIMESTAMP;
        }
        return null;
    }

    /**
     * Numeric columns with decimal digits of -127 get local-type real, aggregation Sum and scale
     * -127, but no precision. Other numeric columns get integer, Sum, scale 0 and precision equal
     * to the column size, e.g. a size of 10 gives precision 10. Char and varchar get string, Count
     * and a width from the character length, followed by collation tags. Timestamp gets datetime
     * and Year.
     */
    private void setLocalType(List<String> root, ColumnMetadata metadataRecord) {
        String localType = null;
        String aggregation = null;
        String scale = null;
        String width = null;
        String precision = null;

        if (2 == metadataRecord.getDataType()) {
            aggregation = SUM;
            if (metadataRecord.getDecimalDigits() == DECIMAL) {
                localType = REAL_TYPE;
                scale = String.valueOf(DECIMAL);
            } else {
                localType = INTEGER_TYPE;
                scale = String.valueOf(NATURAL);
                precision = metadataRecord.getColumnSize().toString();
            }
        } else if (12 == metadataRecord.getDataType() || 1 == metadataRecord.getDataType()) {
            localType = STRING_TYPE;
            aggregation = COUNT;
            width = metadataRecord.getCharLen().toString();
        } else if (93 == metadataRecord.getDataType()) {
            localType = DATATIME_TYPE;
            aggregation = YEAR;
        }

        if (localType != null) {
            addTag(root, LOCAL_TYPE, localType);
        }
        if (aggregation != null) {
            addTag(root, AGGREGATION, aggregation);
        }
        if (scale != null) {
            addTag(root, SCALE, scale);
        }
        if (precision != null) {
            addTag(root, PRECISION, precision);
        }
        if (width != null) {
            addTag(root, WIDTH, width);
        }
        if (STRING_TYPE.equals(localType)) {
            addCollation(root, metadataRecord);
        }
    }

    /**
     * This must agree with getRemoteType and setLocalType. A type handled there but not here would
     * get metadata tags yet an empty column element.
     */
    private static String getDataType(ColumnMetadata record) {
        if (2 == record.getDataType()) {
            if (record.getDecimalDigits() == DECIMAL) {
                return REAL_TYPE;
            } else {
                return INTEGER_TYPE;
            }
        } else if (12 == record.getDataType() || 1 == record.getDataType()) {
            return STRING_TYPE;
        } else if (93 == record.getDataType()) {
            return DATATIME_TYPE;
        } else {
            return null;
        }
    }
}
