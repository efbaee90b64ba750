/*
 * Builds names for relational design objects by filling {placeholder} tokens in a template,
 * usually one read from a NamingStandardRule. The objects covered are indexes, primary, surrogate,
 * unique and foreign keys, table and column check and not-null constraints, discriminator columns,
 * DB2 tablespaces and storage templates, views and tables. The static create methods return a
 * name, and when the template is empty most of them return a fixed pattern such as EMP_PK instead.
 * The instance applyTo methods take the template from the rule held by the object, compute the
 * name in the same way and write it onto the key, constraint or column, changing nothing when the
 * template is empty. A typical path escapes $ in each inserted value, replaces the model, table,
 * abbreviation and column placeholders, turns \$ back into $, fills {seq nr} with a one-based
 * number and finally passes the text to process_SUBSTR_Clause. Public static switches, including a
 * copy-paste flag, are shared by every instance.
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.AbstractApplyNamingStandards;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.logical.Relation;
import oracle.dbtools.crest.util.options.namingstandards.NamingStandardRule;
import oracle.dbtools.crest.util.string.StringUtilities;

/**
 * This class looks trough model elements and renames them according to the naming standard rules.
 * A naming standard rule manages the naming process of the following model elements:<br>
 * <li> primary key
 * <li> indexes
 * <li> foreign keys
 */
public class ApplyNamingStandards
    extends AbstractApplyNamingStandards<FKContainer> {
    /**
     * Placeholder text for the sequence number. Templates write it as {seq nr}, and
     * processSequenceNumberClause replaces it with a one-based count.
     */
    private static final String SEQ_NR = "seq nr";
    /**
     * Per-element switches, all true by default. They are static, so every instance and every
     * static caller sees one shared set. The nine-argument constructor overwrites all of them
     * together.
     */
    public static boolean applyToPK = true;
    public static boolean applyToFK = true;
    public static boolean applyToTableCHC = true;
    public static boolean applyToUC = true;
    public static boolean applyToIndex = true;
    public static boolean applyToColumnCHC = true;
    public static boolean applyToColumnSK = true;
    public static boolean applyToColumnNNC = true;
    public static boolean applyToFKColumn = true;
    /**
     * Holds the template source. The constructor sets it, every instance method reads its template
     * from it, and getNamingStandardRule returns the same object.
     */
    private NamingStandardRule nsr; // encapsulates naming standard rules

    /**
     * Static flag read by applyToColumnNotNullConstraint. While it is true, a mandatory column is
     * renamed only if it already carries a not-null constraint name; columns without one are left
     * as they are. Because it is static, one setting covers every instance.
     */
    public static boolean inCopyPasteOperation = false;

    /**
     * Stores only the rule and leaves the static switches at whatever values they currently hold.
     */
    public ApplyNamingStandards( NamingStandardRule nsr ) {
        this.nsr = nsr;
    }

    /**
     * Writes all nine static switches through this, so the values take effect for every instance,
     * not just the new one. The applyToNNC argument sets applyToColumnNNC.
     */
    public ApplyNamingStandards( NamingStandardRule nsr, boolean applyToColumnCHC, boolean applyToFK,
                                 boolean applyToIndex, boolean applyToPK, boolean applyToTableCHC, boolean applyToUC,
                                 boolean applyToFKColumn, boolean applyToNNC, boolean applyToColumnSK ) {
        this(nsr);
        this.applyToColumnCHC = applyToColumnCHC;
        this.applyToFK = applyToFK;
        this.applyToIndex = applyToIndex;
        this.applyToPK = applyToPK;
        this.applyToTableCHC = applyToTableCHC;
        this.applyToUC = applyToUC;
        this.applyToFKColumn = applyToFKColumn;
        this.applyToColumnNNC = applyToNNC;
        this.applyToColumnSK = applyToColumnSK;
    }

    @Override
    public void apply( FKContainer table ) {
    }
    
    /**
     * Applies the naming standard to an index.
     * @param index - the index to be renamed
     * @param indexNumber - number of the index in the current table, or in the design part
     * @param tblName - name of the table (container of the index). If tblName == null, the name of the current table is composed from
     *        the "index" argument 
     * @param tableAbbreviation - the table abbreviation
     */
    public void applyToIndex( KeyObject index, int indexNumber, String tblName, String tableAbbreviation ) {
        // An empty index template counts as no naming standard, and the index keeps its current
        // name untouched.
        String name = nsr.getIdxConstr( );

        if ( name.length( ) > 0 ) {
            // A null tblName falls back to the name of the container that holds the index. If that
            // container is also missing, {table} is not replaced here.
            String tableName = tblName;
            if ( tableName == null && index.getContainerWithKeyObject() != null )
                tableName =  index.getContainerWithKeyObject().getName( );

            String modelName = index.getDesignPart( ).getName( );
            // replaceAll reads a $ in the replacement text as a group reference, so each $ is
            // first turned into \$, and the replacement step then writes a plain $. Example: model
            // A$B with the template {model}_IX gives A$B_IX.
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            if ( tableName != null ) {
                tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
                name = name.replaceAll( "\\{table\\}", tableName );
            }
            // A null or empty abbreviation makes {table abbr} take the already escaped table name,
            // so both placeholders then produce the same text.
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length( ) > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{model\\}", modelName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );
            // Column placeholders are built from the index elements. Each element is cast to
            // FKElement, so any other element type raises ClassCastException.
            if ( index.getElements( ).length > 0 ) {
                FKElement col = null;
                String colName = new String( "" );
                String colAbbreviation = new String( "" );
                List<ContainedObject> colList = Arrays.asList( index.getElements( ) );
                // Each column is added with a leading underscore, which is removed after the loop.
                // For columns ID and NAME, where only NAME has the abbreviation NM, colName ends
                // as ID_NAME and colAbbreviation as ID_NM, because a missing abbreviation falls
                // back to the short name.
                for ( Iterator<ContainedObject> it = colList.iterator( );it.hasNext( ); ) {
                    col = ( FKElement ) it.next( );
                    String currentColumnName = col.getShortName( );
                    colName = colName +  "_" + currentColumnName;
                    String currentColumnAbbreviation = col.getAbbreviation( );
                    if ( currentColumnAbbreviation != null && currentColumnAbbreviation.length( ) > 0 ) {
                        colAbbreviation = colAbbreviation + "_" + currentColumnAbbreviation;
                    }
                    else {
                        colAbbreviation = colAbbreviation + "_" + currentColumnName;
                    }
                }
                // remove first column underscore.
                colName = colName.substring( 1 );
                // The substring(1) above drops the leading underscore. The elements check
                // guarantees at least one column, so the string always starts with that underscore
                // at this point.
                name = name.replaceAll( "\\{column\\}", colName.replaceAll( "\\$", "\\\\\\$" ) ); // escape if contains $ characterrs
                colAbbreviation = colAbbreviation.substring( 1 );
                name = name.replaceAll( "\\{column abbr\\}", colAbbreviation );
            }
            else {
                // With no elements, both column placeholders are removed, so the template
                // {table}_{column}_IDX becomes EMP__IDX for table EMP.
                name = name.replaceAll( "\\{column\\}", "" );
                name = name.replaceAll( "\\{column abbr\\}", "" );
            }
            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace sequence number
            name = processSequenceNumberClause( name, indexNumber );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );

            // The same name is written to the index and to its index memento, keeping the two in
            // step.
            index.setName( name );
            index.getIndexMemento( ).setName( name );
            
        }
    }

    /**
     * Returns the name unchanged when it has no {seq nr}. Otherwise every occurrence becomes the
     * zero-based number plus one, so indexNumber 0 gives 1 and indexNumber 2 gives 3.
     */
    private static String processSequenceNumberClause( String name, int indexNumber ) {
        if ( name.indexOf( "{" + SEQ_NR + "}" ) == -1 )
            return name;
        return name.replaceAll( "\\{" + SEQ_NR + "\\}", String.valueOf( indexNumber + 1 ) );
    }
    
    /**
     * Static variant for callers that have only names and no KeyObject. Because there are no
     * columns, {column} and {column abbr} are dropped. The model, table and abbreviation
     * placeholders are filled as in applyToIndex, followed by the unescape, {seq nr} and SUBSTR
     * steps.
     */
    public static String createIndexName( String tableName, int indexNumber, NamingStandardRule nsr, String relModelName, String tableAbbreviation ) {
        String name = nsr.getIdxConstr( );
        if ( name.length( ) > 0 ) {
            String modelName = relModelName;
            // relModelName and tableName must be non-null, since replaceAll is called on them
            // directly.
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length( ) > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );
            name = name.replaceAll( "\\{column\\}", "" );
            name = name.replaceAll( "\\{column abbr\\}", "" );
            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace sequence number
            name = processSequenceNumberClause( name, indexNumber );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        // With an empty template the result is a fixed pattern holding the one-based number, so
        // indexNumber 1 gives default index name_2.
        return "default index name_" + ( indexNumber + 1 ); // no generated string for an invalid naming standard
    }

    /**
     * Names an automatically created index from the automatic-index template, which can also use
     * {constraint}, the name of the constraint the index belongs to. Unlike createIndexName, it
     * reads the columns from the given index, and it has no {seq nr} step.
     */
    public static String createIndexNameAuto( String tableName, String constraintName, KeyObject index, NamingStandardRule nsr, String relModelName, String tableAbbreviation ) {
        String name = nsr.getAutomaticIdxConstr( );
        if ( name.length( ) > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length( ) > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{constraint\\}", constraintName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );
            // Builds the same underscore-joined column and abbreviation strings as applyToIndex.
            // An index with no elements removes both column placeholders.
            if ( index.getElements( ).length > 0 ) {
                FKElement col = null;
                String colName = new String( "" );
                String colAbbreviation = new String( "" );
                List<ContainedObject> colList = Arrays.asList( index.getElements( ) );
                for ( Iterator<ContainedObject> it = colList.iterator( );it.hasNext( ); ) {
                    col = ( FKElement ) it.next( );
                    String currentColumnName = col.getShortName( );
                    colName = colName +  "_" + currentColumnName;
                    String currentColumnAbbreviation = col.getAbbreviation( );
                    if ( currentColumnAbbreviation != null && currentColumnAbbreviation.length( ) > 0 ) {
                        colAbbreviation = colAbbreviation + "_" + currentColumnAbbreviation;
                    }
                    else {
                        colAbbreviation = colAbbreviation + "_" + currentColumnName;
                    }
                }
                // remove first column underscore.
                colName = colName.substring( 1 );
                name = name.replaceAll( "\\{column\\}", colName.replaceAll( "\\$", "\\\\\\$" ) ); // escape if contains $ characterrs
                colAbbreviation = colAbbreviation.substring( 1 );
                name = name.replaceAll( "\\{column abbr\\}", colAbbreviation );
            }
            else {
                name = name.replaceAll( "\\{column\\}", "" );
                name = name.replaceAll( "\\{column abbr\\}", "" );
            }

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        // With an empty template the constraint name gets _IX appended, so EMP_PK gives EMP_PK_IX.
        return constraintName + "_IX"; // no generated string for an invalid naming standard
    }
    
    /**
     * Builds a primary key name from the table and model only. This method fills no column or
     * sequence placeholder.
     */
    public static String createPK_Name( String tableName, NamingStandardRule nsr, String relModelName, String tableAbbreviation ) {
        String name = nsr.getPkConstr();
        if( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll("\\$", "\\\\\\$" ); // escape if contains $ character
            // A null or empty abbreviation makes {table abbr} reuse the escaped table name.
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length() > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        // The fallback uses the tableName argument as passed in, because the escaped copy exists
        // only inside the branch, which returns before this line.
        return tableName + "_PK"; // no generated string for an invalid naming standard
    }
    
    /**
     * Same steps as createPK_Name(String, ...) but reads the surrogate key template. Its fallback
     * is also the table name plus _PK.
     */
    public static String createSurrogatePK_Name( String tableName, NamingStandardRule nsr, String relModelName, String tableAbbreviation ) {
        String name = nsr.getSurrogateKey();
        if( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll("\\$", "\\\\\\$" ); // escape if contains $ character
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length() > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        return tableName + "_PK"; // no generated string for an invalid naming standard
    }

    /**
     * Builds a discriminator column name from the discriminator template, filling only the model,
     * table and table abbreviation placeholders.
     */
    public static String createDiscrimnator_Column_Name( String tableName, NamingStandardRule nsr, String relModelName, String tableAbbreviation ) {
        String name = nsr.getDiscriminatorColumn();
        if( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll("\\$", "\\\\\\$" ); // escape if contains $ character
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length() > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        // With an empty template the table name gets _TYPE appended, so EMP gives EMP_TYPE.
        return tableName + "_TYPE"; // no generated string for an invalid naming standard
    }

    /**
     * Unique key name without a key object. {column} is removed first, then the model and table
     * placeholders are filled, and {seq nr} becomes index plus one.
     */
    public static String createUK_Name( String tableName, int index, NamingStandardRule nsr, String relModelName, String tableAbbreviation ) {
        String name = nsr.getUnConstr();
        if( name.length() > 0 ) {
            name = name.replaceAll( "\\{column\\}", "" );
            
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll("\\$", "\\\\\\$" ); // escape if contains $ character
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length() > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace sequence number
            name = processSequenceNumberClause( name, index );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        // With an empty template the table name gets _UK appended, so EMP gives EMP_UK.
        return tableName + "_UK"; // no generated string for an invalid naming standard
    }
    

    /**
     * Renames the container's primary key in place. A surrogate key switches the template to the
     * surrogate one. With no key, or with an empty template, nothing changes. Unlike the index
     * path, this method has no sequence number step and does not update a memento.
     */
    public void applyToPK( FKContainer table ) {
        String name = nsr.getPkConstr();
        KeyObject pk = table.getPK( );
        if ( pk != null && pk.isSurrogateKey() )
            name = nsr.getSurrogateKey();
        // The null check on pk sits in the same condition as the length check, so a table without
        // a key is skipped before pk is dereferenced.
        if( name.length() > 0 && pk != null ) {
            String modelName = pk.getDesignPart( ).getName( );
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            String tableName = table.getName( );
            tableName = tableName.replaceAll("\\$", "\\\\\\$" ); // escape if contains $ character
            name = name.replaceAll( "\\{table\\}", tableName );

            // The abbreviation is escaped only when it is present. A null or empty one makes
            // {table abbr} take the escaped table name.
            String tableAbbreviation = table.getAbbreviation( );
            if ( tableAbbreviation != null )
                tableAbbreviation = tableAbbreviation.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            name = name.replaceAll( "\\{table abbr\\}", tableAbbreviation != null && tableAbbreviation.length( ) > 0 ?
                    tableAbbreviation : tableName );

            // Key columns are joined with underscores as in applyToIndex, and each column
            // abbreviation falls back to its short name. Over ID and NAME with abbreviations
            // [none, NM], {column} becomes ID_NAME and {column abbr} becomes ID_NM.
            if ( pk.getElements( ).length > 0 ) {
                FKElement col = null;
                String colName = new String( "" );
                String colAbbreviation = new String( "" );
                List<ContainedObject> colList = Arrays.asList( pk.getElements( ) );
                for ( Iterator<ContainedObject> it = colList.iterator( );it.hasNext( ); ) {
                    col = ( FKElement ) it.next( );
                    String currentColumnName = col.getShortName( );
                    colName = colName +  "_" + currentColumnName;
                    String currentColumnAbbreviation = col.getAbbreviation( );
                    if ( currentColumnAbbreviation != null && currentColumnAbbreviation.length( ) > 0 ) {
                        colAbbreviation = colAbbreviation + "_" + currentColumnAbbreviation;
                    }
                    else {
                        colAbbreviation = colAbbreviation + "_" + currentColumnName;
                    }
                }
                // remove first column underscore.
                colName = colName.substring( 1 );
                name = name.replaceAll( "\\{column\\}", colName.replaceAll( "\\$", "\\\\\\$" ) ); // escape if contains $ characterrs
                colAbbreviation = colAbbreviation.substring( 1 );
                name = name.replaceAll( "\\{column abbr\\}", colAbbreviation );
            }
            else {
                name = name.replaceAll( "\\{column\\}", "" );
                name = name.replaceAll( "\\{column abbr\\}", "" );
            }
            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );

            // Only the key object is renamed; the table's own name and abbreviation are only read.
            pk.setName( name );            
        }
    }

    /**
     * Applies naming standard to a primary key.
     * @param pk - the primary key to be renamed.
     * @param nsr - the naming rule to be applied.
     * @param tblName - the table name.
     * @param tblAbbreviation - the table abbreviation.
     * @return the new name of the primary key.
     */
    public static String applyToPK( KeyObject pk, NamingStandardRule nsr, String tblName, String tblAbbreviation ) {
        // Computes the name with createPK_Name, writes it onto the key and returns it. When the
        // template is empty, the fallback tblName_PK is written to the key as well.
        String name = createPK_Name( pk, nsr, tblName, tblAbbreviation );
        pk.setName( name );
        return name;
    }

    /**
     * Same template logic as the instance applyToPK, but the table name and abbreviation are
     * passed in and the key is not modified. A null pk yields only the fallback, and tblName must
     * be non-null whenever a template applies.
     */
    public static String createPK_Name( KeyObject pk, NamingStandardRule nsr, String tblName, String tblAbbreviation ) {
        String name = nsr.getPkConstr();
        if ( pk != null && pk.isSurrogateKey() )
            name = nsr.getSurrogateKey();
        // Surrogate keys take the surrogate template before this check, so an empty surrogate
        // template also leads to the fallback even when the primary key template is set.
        if( name.length() > 0 && pk != null ) {
            String modelName = pk.getDesignPart( ).getName( );
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            String tableName = tblName;
            tableName = tableName.replaceAll("\\$", "\\\\\\$" ); // escape if contains $ character
            name = name.replaceAll( "\\{table\\}", tableName );

            String tableAbbreviation = tblAbbreviation;
            if ( tableAbbreviation != null )
                tableAbbreviation = tableAbbreviation.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            name = name.replaceAll( "\\{table abbr\\}", tableAbbreviation != null && tableAbbreviation.length( ) > 0 ?
                    tableAbbreviation : tableName );

            // Same column join as the instance applyToPK, and every element is cast to FKElement.
            if ( pk.getElements( ).length > 0 ) {
                FKElement col = null;
                String colName = new String( "" );
                String colAbbreviation = new String( "" );
                List<ContainedObject> colList = Arrays.asList( pk.getElements( ) );
                for ( Iterator<ContainedObject> it = colList.iterator( );it.hasNext( ); ) {
                    col = ( FKElement ) it.next( );
                    String currentColumnName = col.getShortName( );
                    colName = colName +  "_" + currentColumnName;
                    String currentColumnAbbreviation = col.getAbbreviation( );
                    if ( currentColumnAbbreviation != null && currentColumnAbbreviation.length( ) > 0 ) {
                        colAbbreviation = colAbbreviation + "_" + currentColumnAbbreviation;
                    }
                    else {
                        colAbbreviation = colAbbreviation + "_" + currentColumnName;
                    }
                }
                // remove first column underscore.
                colName = colName.substring( 1 );
                name = name.replaceAll( "\\{column\\}", colName.replaceAll( "\\$", "\\\\\\$" ) ); // escape if contains $ characterrs
                colAbbreviation = colAbbreviation.substring( 1 );
                name = name.replaceAll( "\\{column abbr\\}", colAbbreviation );
            }
            else {
                name = name.replaceAll( "\\{column\\}", "" );
                name = name.replaceAll( "\\{column abbr\\}", "" );
            }
            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        // Covers both an empty template and a null key, so tblName EMP gives EMP_PK in either
        // case.
        return tblName + "_PK"; // no generated string for an invalid or missing primary key       
    }


    /**
     * Checks the template before delegating, so an empty rule leaves the unique key and its
     * memento untouched. A null tableName falls back to the name of the key's container, which
     * must then exist.
     */
    public void applyToUK( KeyObject uk, int ind, String tableName, String tableAbbreviation ) {
        String name = nsr.getUnConstr();
        if( name.length() > 0 ) {
            name = createUK_Name( uk, ind, nsr, uk.getDesignPart( ).getName( ), tableName == null ?
                    uk.getContainerWithKeyObject( ).getName( ):tableName, tableAbbreviation);
            // Both the key and its memento receive the new name, as in applyToIndex.
            uk.setName( name );
            uk.getIndexMemento( ).setName( name );            
        }
    }


    /**
     * Builds a full unique key name with columns and a one-based {seq nr}. uk may be null, in
     * which case the column placeholders are emptied. With an empty template the template itself
     * is returned and no fallback name is built.
     */
    public static String createUK_Name( KeyObject uk, int ukNumber, NamingStandardRule nsr, String modelName, String tableName, String tableAbbreviation ) {
        String name = nsr.getUnConstr();
        if ( name.length( ) > 0 ) {
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            name = name.replaceAll( "\\{model\\}", modelName );
            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbreviation != null && tableAbbreviation.length( ) > 0 ? tableAbbreviation : tableName );
            // The uk null check comes before getElements, so a missing key takes the else branch
            // and removes both column placeholders.
            if ( uk != null && uk.getElements( ).length > 0 ) {
                FKElement col = null;
                String colName = new String( "" );
                String colAbbreviation = new String( "" );
                // Uses a raw List and Iterator. Elements are still cast to FKElement one at a
                // time, exactly as in the typed loops elsewhere in the class.
                List colList = Arrays.asList( uk.getElements( ) );
                for ( Iterator it = colList.iterator( );it.hasNext( ); ) {
                    col = ( FKElement ) it.next( );
                    String currentColumnName = col.getShortName( );
                    colName = colName +  "_" + currentColumnName;
                    String currentColumnAbbreviation = col.getAbbreviation( );
                    if ( currentColumnAbbreviation != null && currentColumnAbbreviation.length( ) > 0 ) {
                        colAbbreviation = colAbbreviation + "_" + currentColumnAbbreviation;
                    }
                    else {
                        colAbbreviation = colAbbreviation + "_" + currentColumnName;
                    }
                }
                // remove first column underscore.
                colName = colName.substring( 1 );
                name = name.replaceAll( "\\{column\\}", colName.replaceAll( "\\$", "\\\\\\$" ) ); // escape if contains $ characterrs
                colAbbreviation = colAbbreviation.substring( 1 );
                // Here the joined abbreviations are escaped as well before they are inserted.
                name = name.replaceAll( "\\{column abbr\\}", colAbbreviation.replaceAll( "\\$", "\\\\\\$" ) );
            }
            else {
                name = name.replaceAll( "\\{column\\}", "" );
                name = name.replaceAll( "\\{column abbr\\}", "" );
            }
            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace sequence number
            name = processSequenceNumberClause( name, ukNumber );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );
        }
        return name;
    }

    /**
     * Overload without a parent key. With no key, the referenced-column strings stay empty, so
     * {ref column} and {ref column abbr} are filled with empty text.
     */
    public static String createFK_Name(String childName, FKContainer parentTable,
        int fkNumber, NamingStandardRule nsr, String relModelName, String childAbbreviation, String relationshipName) {
        return createFK_Name(childName, parentTable, null, fkNumber, nsr, relModelName, childAbbreviation, relationshipName);
    }

    /**
     * Builds a foreign key name from the child, the parent, the referenced key columns and the
     * relationship. A null relationshipName becomes empty text, and a null parentTable leaves the
     * parent name and abbreviation empty.
     */
    public static String createFK_Name(String childName, FKContainer parentTable, KeyObject parentKey,
            int fkNumber, NamingStandardRule nsr, String relModelName, String childAbbreviation,
            String relationshipName) {
        String parentName = "";
        String parentAbbreviation = "";
        if (relationshipName == null) {
            relationshipName = "";
        }

        if( parentTable != null ) {
            parentName = parentTable.getName( );
            parentAbbreviation = parentTable.getAbbreviation( );
        }
        StringBuilder referencedColumns = new StringBuilder( );
        if( parentKey != null ) {
            // The separator is added only before the second and later items, so no trimming is
            // needed: ID and CODE give ID_CODE. Full element names are used here, not short names.
            for ( ContainedObject containedObject : parentKey.getElements( ) ) {
                if( referencedColumns.length( ) > 0 )
                    referencedColumns.append( '_' );
                referencedColumns.append( containedObject.getName( ) );
            }
        }
        String referencedColumnsStr = referencedColumns.toString( );
        
        StringBuilder referencedColumnsAbbreviations = new StringBuilder( );
        if ( parentKey != null ) {
            // The element array is cast to FKElement[], so its runtime type must be that array
            // type. Each abbreviation falls back to the short name, so ID with no abbreviation and
            // CODE with CD give ID_CD.
            for ( FKElement column : (FKElement[]) parentKey.getElements( ) ) {
                String abbreviation = column.getAbbreviation( );
                if ( !StringUtilities.isNotEmpty( abbreviation ))
                    abbreviation = column.getShortName( );
                if( referencedColumnsAbbreviations.length( ) > 0 )
                    referencedColumnsAbbreviations.append( '_' );
                referencedColumnsAbbreviations.append( abbreviation );
            }
        }
        String referencedColumnsAbbreviationsStr = referencedColumnsAbbreviations.toString( );

        // The referenced-column strings are built before this check and are discarded when the
        // template turns out to be empty.
        String name = nsr.getFkConstr( );
        if ( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            parentName = parentName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            childName = childName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character

            // Each pattern includes its closing brace, so {parent} never matches inside {parent
            // abbr}. The same holds for {child} and {ref column}, which makes the order of these
            // replacements irrelevant.
            name = name.replaceAll( "\\{parent\\}", parentName );
            name = name.replaceAll( "\\{parent abbr\\}", StringUtilities.isNotEmpty( parentAbbreviation ) ? parentAbbreviation : parentName );
            name = name.replaceAll( "\\{child\\}", childName );
            name = name.replaceAll( "\\{child abbr\\}", StringUtilities.isNotEmpty( childAbbreviation ) ? childAbbreviation : childName );
            name = name.replaceAll( "\\{ref column\\}", referencedColumnsStr );
            name = name.replaceAll( "\\{relationship\\}", relationshipName );
            // When no column abbreviations were collected, {ref column abbr} takes the full
            // referenced column names instead.
            name = name.replaceAll( "\\{ref column abbr\\}", StringUtilities.isNotEmpty( referencedColumnsAbbreviationsStr ) ?
                    referencedColumnsAbbreviationsStr : referencedColumnsStr);

            // replace sequence number
            name = processSequenceNumberClause( name, fkNumber );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );

            return name;
        }
        // With an empty template the result is FK, the one-based number and the child name as
        // passed in, so fkNumber 0 with child EMP gives FK1_EMP.
        return "FK" + String.valueOf( fkNumber + 1 ) + "_" + childName; // no generated string for an invalid naming standard        
    }

    /**
     * Derives the arguments from an association: its source is the parent table, its target is the
     * child, and the sequence number is the association's position in the child's foreign key
     * list. With an empty template the association's current name is returned.
     */
    public static String createFK_Name( Relation relation, FKIndexAssociation fk, NamingStandardRule nsr) {
        if ( nsr.getFkConstr( ).length( ) > 0 ) {
            String modelName = fk.getDesignPart( ).getName( );
            Table parentTable = ( Table ) fk.getSourceObject( );
            Table childTable = ( Table ) fk.getTargetObject( );
            // indexOf is zero-based and returns -1 when the association is absent, which would
            // make {seq nr} come out as 0.
            int fkNumber = childTable.getFKAssociationsList( ).indexOf( fk );
            String childName = childTable.getName( );
            String childAbbreviation = childTable.getAbbreviation( );
            // The association's remote index supplies the referenced key columns, and the
            // relation's name fills {relationship}.
            return createFK_Name( childName, parentTable, fk.getRemoteIndex( ), fkNumber, nsr, modelName, childAbbreviation, relation.getName( ) );
        }
        else  {
            return fk.getName( ); 
        }
    }

    /**
     * Renames a table-level check constraint. When the constraint has no table, {model} is not
     * filled, and when no table name can be found, {table} is not filled either.
     */
    public void applyToTableCheckConstraint( TableLevelConstraint tlc, int ind, String tblName, String tableAbbreviation ) {
        String name = nsr.getCkConstr( );
        if ( name.length( ) > 0 ) {
            String tableName = tblName;
            if ( tableName == null && tlc.getTable( ) != null )
                tableName = tlc.getTable( ).getName( );

            // The model name is read through the constraint's table, so this guard also prevents a
            // dereference of a missing table.
            if ( tlc.getTable( ) != null ) {
                String modelName = tlc.getTable( ).getDesignPart( ).getName( );
                modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
                name = name.replaceAll( "\\{model\\}", modelName );
            }
            if ( tableName != null ) {
                tableName = tableName.replaceAll( "\\$", "\\\\\\$" );
                name = name.replaceAll( "\\{table\\}", tableName );
            }

            // A non-empty abbreviation is escaped; otherwise {table abbr} takes tableName, which
            // was escaped above when it was present.
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length( ) > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" );
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );

            // process sequence number
            name = processSequenceNumberClause( name, ind );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );

            // The new name is written to the constraint after {seq nr} has been filled with ind
            // plus one.
            tlc.setName( name );
        }
    }
    
    
    /**
     * Static table check name with a one-based {seq nr}, for callers that have only names.
     */
    public static String createTableCheckName( String tableName, int indexNumber, NamingStandardRule nsr, String relModelName, String tableAbbreviation ) {
        String name = nsr.getCkConstr();
        if( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            name = name.replaceAll( "\\{table\\}", tableName );

            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length( ) > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace sequence number
            name = processSequenceNumberClause( name, indexNumber );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );

            return name;
        }
        // With an empty template the result is CK_ followed by the table name, so EMP gives
        // CK_EMP.
        return "CK_" + tableName; // no generated string for an invalid naming standard
    }

    /**
     * Creates the name for a column check constraint (CHC).
     * @param tableName - the name of the table whose column is checked by the CHC.
     * @param columnName - the name of the column checked by the CHC.
     * @param nsr - the naming rule used to create the constraint name.
     * @param relModelName - the model name
     * @param tableAbbreviation - the table abbreviation
     * @param columnAbbreviation - the column abbreviation
     * @return - the resulted column check constraint. 
     */
    public static String createColumnCheckName( String tableName, String columnName, NamingStandardRule nsr, String relModelName, String tableAbbreviation, String columnAbbreviation ) {
        // Column check names fill the model, table and column placeholders, and each abbreviation
        // falls back to the matching full name. No sequence number is used.
        String name =  nsr.getColckConstr( );
        if( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            String tableAbbr = tableAbbreviation;
            if ( tableAbbr != null && tableAbbr.length( ) > 0 )
                tableAbbr = tableAbbr.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            else
                tableAbbr = tableName;

            name = name.replaceAll( "\\{table\\}", tableName );
            name = name.replaceAll( "\\{table abbr\\}", tableAbbr );

            // The escaped column name also serves as the fallback for {column abbr}, so column SAL
            // with no abbreviation fills both placeholders with SAL.
            columnName = columnName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{column\\}", columnName );
            name = name.replaceAll( "\\{column abbr\\}", columnAbbreviation != null && columnAbbreviation.length( ) > 0 ?
                    columnAbbreviation.replaceAll( "\\$", "\\\\\\$" ) : columnName );

            // set escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );

            return name;
        }
        // With an empty template the result joins CK, the table and the column, so EMP and SAL
        // give CK_EMP_SAL.
        return "CK_" + tableName + "_" + columnName; // no generated string for an invalid naming standard
    }
    
    /**
     * Same placeholder set and fallbacks as createColumnCheckName, but read from the not-null
     * template.
     */
    public static String createColumnNNCkName(String tableName, String columnName, NamingStandardRule nsr, String relModelName, String tableAbbreviation, String columnAbbreviation) {
        String name = nsr.getColNNConstr( );
        if( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
            name = name.replaceAll( "\\{table\\}", tableName );

            // The table abbreviation is escaped only when it is non-empty; otherwise the escaped
            // table name is used.
            name = name.replaceAll( "\\{table abbr\\}", tableAbbreviation != null && tableAbbreviation.length( ) > 0 ?
                    tableAbbreviation.replaceAll( "\\$", "\\\\\\$" ): tableName );

            columnName = columnName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{column\\}", columnName );
            name = name.replaceAll( "\\{column abbr\\}", columnAbbreviation != null && columnAbbreviation.length( ) > 0 ?
                    columnAbbreviation.replaceAll( "\\$", "\\\\\\$" ): columnName );

            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // replace and SUBSTR( name, begin, end) clause
            name = process_SUBSTR_Clause( name );

            return name;
        }
        // With an empty template the result joins NNC, the table and the column, so EMP and SAL
        // give NNC_EMP_SAL.
        return "NNC_" + tableName + "_" + columnName; // no generated string for an invalid naming standard
    }

    /**
     * Renames a column's check constraint only when the template is set and the column has
     * constraints defined; otherwise its constraint name is left as it is.
     */
    public void applyToColumnCheckConstraint(FKElement column, String tblName, String tableAbbreviation) {
        String name =  nsr.getColckConstr( );
        if( name.length() > 0 && column.hasConstraintsDefined( ) ) {
            String tableName = tblName;
            // A null tblName falls back to the column's container name. If neither is available,
            // {table} is not replaced.
            if (tableName == null && column.getContainerWithKeyObject() != null )
                tableName = column.getContainerWithKeyObject( ).getName( );
            String modelName = column.getDesignPart( ).getName( );
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );
            if ( tableName != null ) {
                tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
                name = name.replaceAll( "\\{table\\}", tableName );
            }
            name = name.replaceAll( "\\{table abbr\\}", tableAbbreviation != null && tableAbbreviation.length( ) > 0 ?
                    tableAbbreviation.replaceAll("\\$", "\\\\\\$") : tableName );
            // This test sees the name after the table substitutions. It is empty only when the
            // whole template consisted of placeholders that resolved to empty text, for example a
            // template of just {table} with an empty table name.
            if ( name.length() > 0) {
            	String columnName = column.getShortName( );
            	columnName = columnName.replaceAll( "\\$", "\\\\\\$" );
                name = name.replaceAll("\\{column\\}", columnName );
                String columnAbbreviation = column.getAbbreviation( );
                name = name.replaceAll( "\\{column abbr\\}", columnAbbreviation != null && columnAbbreviation.length( ) > 0 ?
                        columnAbbreviation.replaceAll( "\\$", "\\\\\\$" ) : columnName );
            }
            else {
            	name = name.replaceAll("\\{column\\}", "" );
                name = name.replaceAll("\\{column abbr\\}", "" );
            }
            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );
            // The result is stored as the column's check constraint name; the column's own name is
            // only read.
            column.setConstraintName( name );
        }
    }
    
    /**
     * Names the not-null constraint only for mandatory columns. While inCopyPasteOperation is set,
     * columns that do not yet have a not-null constraint name are skipped.
     */
    public void applyToColumnNotNullConstraint(FKElement column, String tblName, String tableAbbreviation) {
        String name =  nsr.getColNNConstr( );
        if( name.length() > 0 && column.isMandatory() && (!inCopyPasteOperation || column.getNotNullConstraintName() != null) ) {
            String tableName = tblName;
            if (tableName == null && column.getContainerWithKeyObject() != null )
                tableName = column.getContainerWithKeyObject( ).getName( );
            String modelName = column.getDesignPart( ).getName( );
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" ); // used escape characters for replaceAll call
            name = name.replaceAll( "\\{model\\}", modelName );
            if ( tableName != null ) {
                tableName = tableName.replaceAll( "\\$", "\\\\\\$" ); // escape if contains $ character
                name = name.replaceAll( "\\{table\\}", tableName );
            }
            name = name.replaceAll( "\\{table abbr\\}", tableAbbreviation != null && tableAbbreviation.length( ) > 0 ?
                    tableAbbreviation.replaceAll("\\$", "\\\\\\$") : tableName );
            // Mirrors the column check path: the column short name and its abbreviation, which
            // falls back to the short name, fill the two column placeholders.
            if ( name.length() > 0) {
            	String columnName = column.getShortName( );
            	columnName = columnName.replaceAll( "\\$", "\\\\\\$" );
                name = name.replaceAll("\\{column\\}", columnName );
                String columnAbbreviation = column.getAbbreviation( );
                name = name.replaceAll( "\\{column abbr\\}", columnAbbreviation != null && columnAbbreviation.length( ) > 0 ?
                        columnAbbreviation.replaceAll( "\\$", "\\\\\\$" ) : columnName );
            }
            else {
            	name = name.replaceAll("\\{column\\}", "" );
                name = name.replaceAll("\\{column abbr\\}", "" );
            }
            // return escaped $ character to its place
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );
            // The result is written to the not-null constraint name, which is stored separately
            // from the check constraint name.
            column.setNotNullConstraintName( name );
        }
    }


    /**
     * Builds a DB2 tablespace name from a template passed in by the caller, with only {model} and
     * {table}. An empty template gives TS_ plus the table name.
     */
    public static String createTableSpaceDB2_Name(String tableName, String namingRule, String relModelName) {
        String name =  namingRule;
        if ( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{table\\}", tableName );

            // Turns any \$ left in the text back into a plain $ before the SUBSTR step, as the
            // rule-based methods do.
            name = name.replaceAll( "\\\\\\$", "\\$" );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );

            return name;
        }
        return "TS_" + tableName;       
    }

    /**
     * Builds a storage template name for a DB2 index, using {model} and {index}. An empty template
     * gives ST_IX_ plus the index name.
     */
    public static String createIndexStorageTemplateDB2_Name(String indexName, String namingRule, String relModelName) {
        String name =  namingRule;
        if ( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{model\\}", modelName );

            indexName = indexName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{index\\}", indexName );

            name = name.replaceAll( "\\\\\\$", "\\$" );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        return "ST_IX_" + indexName;
    }

    /**
     * Builds a storage template name for a DB2 tablespace, using {model} and {tablespace}. An
     * empty template gives ST_TS_ plus the tablespace name.
     */
    public static String createTableSpaceStorageTemplateDB2_Name(String tableSpaceName, String namingRule, String relModelName ) {
        String name =  namingRule;
        if ( name.length() > 0 ) { 
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{model\\}", modelName );

            tableSpaceName = tableSpaceName.replaceAll("\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{tablespace\\}", tableSpaceName );

            name = name.replaceAll( "\\\\\\$", "\\$" );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        return "ST_TS_" + tableSpaceName;
    }

    /**
     * Builds a view name from a table. {table abbr} falls back to the escaped table name, and an
     * empty template gives V_ plus the table name.
     */
    public static String createView_Name( String tableName, String namingRule, String relModelName, String tableAbbreviation ) {
        String name =  namingRule;
        if ( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{model\\}", modelName );

            tableName = tableName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{table\\}", tableName );

            // A non-empty abbreviation is inserted as given; otherwise the table name already
            // escaped above is inserted.
            if ( tableAbbreviation != null && tableAbbreviation.length( ) > 0 )
                name = name.replaceAll( "\\{table abbr\\}", tableAbbreviation );
            else
                name = name.replaceAll( "\\{table abbr\\}", tableName );

            name = name.replaceAll( "\\\\\\$", "\\$" );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        return "V_" + tableName;
    }    

    /**
     * Works in the opposite direction, deriving a table name from a view through {view}. An empty
     * template gives T_ plus the view name.
     */
    public static String createTableName( String viewName, String namingRule, String relModelName ) {
        String name =  namingRule;
        if ( name.length() > 0 ) {
            String modelName = relModelName;
            modelName = modelName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{model\\}", modelName );

            viewName = viewName.replaceAll( "\\$", "\\\\\\$" );
            name = name.replaceAll( "\\{view\\}", viewName );

            name = name.replaceAll( "\\\\\\$", "\\$" );
            // process SUBSTR clause
            name = process_SUBSTR_Clause( name );
            return name;
        }
        return "T_" + viewName;
    }    

    /**
     * Returns the rule passed to the constructor, the same object every instance method reads.
     */
    public NamingStandardRule getNamingStandardRule( ) {
        return nsr;
    }
}
