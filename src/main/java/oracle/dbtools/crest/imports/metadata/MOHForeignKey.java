/*
 * Imports foreign keys for every table already in the relational design from JDBC imported-key
 * metadata, linking FK columns to a referenced primary or unique key in the model. generate groups
 * metadata rows into FKHelper entries by referenced table and constraint name via getFKHelperFor.
 * For each group it then resolves the referenced key, creates missing columns, reuses or adds the
 * FK association and maps the JDBC delete-rule code. Rows whose referenced table is not in the
 * design are skipped. getUniqueIndexForColumnNames matches key columns in order when the metadata
 * gives no key name.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.util.logging.ImportLogger;

public class MOHForeignKey extends AbstractMOHandler
{
  public static final String OBJECT_TYPE = "FOREIGN KEY";

  public MOHForeignKey(AbstractDBMExtractionHandler dbmeHandler)
  {
    super(dbmeHandler);
  }

  @Override
  public String getType()
  {
    return OBJECT_TYPE;
  }

  /**
   * Passes a null catalog, which JDBC treats as no catalog filter, and uses the table's "schema"
   * property with its model name.
   */
  protected ResultSet getImportedKeys(DatabaseMetaData dbmd, Table table) throws Exception
  {
    return dbmd.getImportedKeys(null, 
                                table.getProperty("schema"), 
                                table.getName());//need physicalname
  }

  /**
   * Collects one foreign key across metadata rows; entry i of fkColNames pairs with entry i of
   * pkColNames.
   */
  private static class FKHelper{
    public List pkColNames = new ArrayList();
    public List fkColNames = new ArrayList();
    public String fkDELETE_RULE = "";
    public String fk_NAME = null;
    public String pk_NAME = null;
    public Table pkTable = null;
  }
  
  /**
   * Helpers are matched by referenced-table identity. With a non-empty name, the case-insensitive
   * FK name must also match, so two keys to the same parent stay separate. With a null or empty
   * name, the first helper for that parent is reused, merging every unnamed key to it. When
   * nothing matches, a new helper is created and appended.
   */
  private FKHelper getFKHelperFor(Table pkTable, List<FKHelper> list, String fkName){
      Iterator<FKHelper> it = list.iterator();
      while(it.hasNext()){
          FKHelper next = it.next();
          if(next.pkTable == pkTable){
              if(fkName != null && !"".equals(fkName)){
                  if(fkName.equalsIgnoreCase(next.fk_NAME)){
                      return next;
                  }//collision
              }else{
                  return next;
              }
          }
      }
      FKHelper fkHelper = new FKHelper();
      fkHelper.pkTable = pkTable;
      list.add(fkHelper);
      return fkHelper;
  }
  
  @Override
  public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception{
    DatabaseMetaData dbmd = sqlConnection.getMetaData();
    Object[] tables = this.getDesign().getRelationalDesign().getTableSet().toArray();
    for(int i=0;i<tables.length;i++){
      Table table = (Table)tables[i];
      try( ResultSet rs = getImportedKeys(dbmd, table);){
        List<FKHelper> fkHelpers = new ArrayList<FKHelper>();
        if(rs!=null) {  
          while(rs.next()){
            // Positions follow JDBC getImportedKeys: 2 PKTABLE_SCHEM, 3 PKTABLE_NAME, 4
            // PKCOLUMN_NAME, 8 FKCOLUMN_NAME, 11 DELETE_RULE, 12 FK_NAME, 13 PK_NAME.
            String schema = rs.getString(2);
            String pkTABLE_NAME = rs.getString(3);
            String pkCOLUMN_NAME = rs.getString(4);
            String fkCOLUMN_NAME = rs.getString(8);
            String fkDELETE_RULE = rs.getString(11);
            String fk_NAME = rs.getString(12);
            String pk_NAME = rs.getString(13);
            
            String pkTableName = pkTABLE_NAME;

            Table pkTable = null;
            // A referenced table is found by schema and name when the metadata gives a schema, and
            // by name alone otherwise.
            if(schema != null && !schema.isEmpty()){
                pkTable = this.getDesign().getRelationalDesign().getTableSet().getBySchemaAndName(schema, pkTableName);
            }else{
                pkTable = (Table)this.getDesign().getRelationalDesign().getTableSet().getByName(pkTableName);
            }

            if(pkTable!=null){
            	FKHelper fkHelper = getFKHelperFor(pkTable, fkHelpers, fk_NAME);
                // Each row overwrites these values, so the last row of a key wins.
                fkHelper.fk_NAME = fk_NAME;
                fkHelper.pk_NAME = pk_NAME;
                fkHelper.fkDELETE_RULE = fkDELETE_RULE;
                //only rows that carry an imported key column are collected
                if (fkCOLUMN_NAME != null){
	                fkHelper.fkColNames.add(fkCOLUMN_NAME);
	                fkHelper.pkColNames.add(pkCOLUMN_NAME);
                }
            }
          }
          rs.close();
        }
        
        Iterator<FKHelper> fkit = fkHelpers.iterator();
        while (fkit.hasNext()){
            FKHelper next = fkit.next();

            Table pkTable = next.pkTable;
            if(pkTable!=null){
            	Index index = null;
            	// Without a referenced key name the key is found by its column list; otherwise it
            	// is found by name among the PK and unique keys.
            	if(next.pk_NAME == null){
                    index = getUniqueIndexForColumnNames(pkTable, next.pkColNames);            	    
            	}else{
            		index = pkTable.getPKorUKWithName(next.pk_NAME);
            	}

                FKIndexAssociation fkass = null;
                Column column = null;
                if(index!=null){ 
                	// fkass is declared outside this loop, so the second and later columns of a
                	// key attach to the association found or created for the first.
                	for(int f=0;f<next.fkColNames.size();f++) {
	                    
	                    String pkColumnName = (String)next.pkColNames.get(f);
	                    
	                    if(pkColumnName!=null){ 
	                    	// A referenced column missing from the model is created, named,
	                    	// stamped and added to the referenced key.
	                    	column = pkTable.getElementByName(pkColumnName);
		                    if(column == null){
			                      column = pkTable.createColumn();
		
			                      column.setName(pkColumnName);
			
			                      stampModelObject(column, pkTable.getName(), pkColumnName);
			
			                      index.add(column);
		                    }
	                    }	    
	                    String fkColumnName = (String)next.fkColNames.get(f);
	                    Column fkColumn = table.getElementByName(fkColumnName);
	                    if(fkColumn == null){
	                        fkColumn = table.createColumn();
	                        fkColumn.setName(fkColumnName);
	                        stampModelObject(fkColumn, table.getName(), fkColumnName);
	                    }

	                    // An existing association with the same name, ignoring case, is reused, so
	                    // repeated rows or repeated imports do not add duplicate keys.
	                    String fkName = next.fk_NAME;
	                    if(fkName!=null){
	                        FKIndexAssociation[] fkis = table.getFKAssociations();
	                        for(int j=0;j<fkis.length;j++){
	                            FKIndexAssociation fkia = fkis[j];
	                            if(fkia.getName().equalsIgnoreCase(fkName)){
	                                fkass = fkia;
	                                break;
	                            }
	                       }
	                    }
	                    if(fkass == null){
		                    fkass = table.addFK(index);
	
		                    if(fkName!=null){
		                      fkass.setName(fkName);
		                      ((Index)fkass.getLocalFKIndex()).setName(fkName);
		                      stampModelObject(fkass, table.getSchema(), fkName);
		                    }
		
		                    // The rule string is parsed as an int, and null or non-numeric text
		                    // falls back to NO ACTION. For example, "0" equals importedKeyCascade
		                    // and gives CASCADE. Code 4 (importedKeySetDefault) matches no case
		                    // and sets no rule.
		                    int deleteRule = 0;
		                    try{
		                      deleteRule = Integer.valueOf(next.fkDELETE_RULE).intValue();
		                    }catch(Exception e){
		                      deleteRule = DatabaseMetaData.importedKeyNoAction;
		                    }
		                    switch (deleteRule){
			                      case DatabaseMetaData.importedKeyCascade : 
				                    fkass.setDeleteRule("CASCADE");break;
			                      case DatabaseMetaData.importedKeyRestrict : 
				                    fkass.setDeleteRule("RESTRICT");break;
			                      case DatabaseMetaData.importedKeySetNull  : 
			                    	fkass.setDeleteRule("SET NULL");break;
			                      case DatabaseMetaData.importedKeyNoAction : 
			                    	fkass.setDeleteRule("NO ACTION");break;
		                    }
	                    }
	                    fkColumn.addFKAssociation(column, fkass);
	                   
	                   ((Index)fkass.getLocalFKIndex()).add(fkColumn);
		                    		                   
	                }
                }
                // Runs only once all columns of the key are attached, so both settings are
                // recomputed from the final column set.
                if(fkass!=null){
                	//ensure that other end of relationship is set up appropriately.
	                fkass.resetMandatoryUsingColumns();
					fkass.resetEdgeParams();
                }
            }
           }
        }
      }
    }
  
  

  // looks for the PK or a unique constraint whose columns match the given names in order
  public static Index getUniqueIndexForColumnNames(Table table, List names){
    // The PK is tried first. Then the keys whose state is "Unique Constraint" are tried in getKeys
    // order, the first match wins, and the result is null when none match.
    Index ind = (Index) table.getPK();//need to check columns as may have column comparing with PK.
    if(ind!=null){
    	if(isIndexForColumnNames(ind, names)){
    		return ind;
    	}
    }
    Index[] inds = (Index[])table.getKeys();
    for(int i=0;i<inds.length;i++){
      if(inds[i].getIndexState().equalsIgnoreCase("Unique Constraint") && isIndexForColumnNames(inds[i], names))
      {// first it is a unique constraint it may or may not have an associated index
        return inds[i];
      }
    }
    return null;
  }

  /**
   * The comparison is case-insensitive but order-sensitive: columns (A,B) do not match names
   * [B,A], and a different count fails at once.
   */
  private static boolean isIndexForColumnNames(Index index , List names) {
    Column[] columns = (Column[])index.getElements();
    if(columns.length != names.size()){ return false;}
    for(int i=0;i<columns.length;i++){
      if(!columns[i].getName().equalsIgnoreCase((String)names.get(i))){
	      return false;
      }
    } 
    return true;
  }

}
