/*
 * Builds the side-by-side property list that the design compare uses for one pair of relational
 * tables, and copies the chosen values from the source table to the target table. The constructor
 * fills the shared propertiesList once, and every later call reads that list. Each PropertyHolder
 * carries a left (source) and a right (target) value and is flagged as excluded, modified,
 * selected or filtered. Column order is judged either by position from the two tables or, when a
 * left selection object exists, from the compare tree's column nodes. The rename, rename-only and
 * drop checks read the selected holders to decide which kind of change applies to the table.
 */
package oracle.dbtools.crest.model.design.compare;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.compare.storage.oracle.StorageTemplateComparator;
import oracle.dbtools.crest.model.design.compare.storage.oracle.TableComparatorOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Class used for table comparison
 *
 *
 */
public class TableComparator extends PropertiesComparator {
  
  /**
   * Either table may be null. A null source with a non-null target makes hasToBeDrop return true,
   * and each property reading shows an empty string for an absent side.
   */
  private final Table sourceTable;
  private final Table targetTable;
  /**
   * A non-null proxy on either side adds the SCHEMA property. An Oracle proxy on either side
   * brings in the storage template comparator.
   */
  private TableProxy sourceTableProxy;
  private TableProxy targetTableProxy;  
  /**
   * Only stored and returned by its accessors here; it is false until setSnapshotDropped is
   * called.
   */
  private boolean snapshotDropped = false;
  
  /**
   * Delegates with swapTarget set to false.
   */
  public TableComparator(Table sourceTable, Table targetTable, TableProxy sourceTableProxy, TableProxy targetTableProxy) {
    this(sourceTable, targetTable, sourceTableProxy, targetTableProxy, false);
  }
  
  /**
   * The fields are assigned before the init calls because initPropertiesList,
   * initStoragePropertiesList and initPhysicalPropertiesComparator read the tables and proxies.
   */
  public TableComparator(Table sourceTable, Table targetTable, TableProxy sourceTableProxy, TableProxy targetTableProxy, boolean swapTarget) {
    super(sourceTable, targetTable);
    this.sourceTable = sourceTable;
    this.targetTable = targetTable;
    this.sourceTableProxy = sourceTableProxy;
    this.targetTableProxy = targetTableProxy;
    initPropertiesList();
    initDynamicProperties();
    initStoragePropertiesList();
    initPropertiesFilterList();
    initStoragePropertiesFilterList();
    initPhysicalPropertiesComparator();   
    updateStoragePropertiesExcludeFlag();      
  }
  
  /**
   * Picks the comparator from whichever proxy is present, preferring the source. Only an Oracle
   * proxy yields TableComparatorOracle; in every other case null is passed to
   * setPhysicalPropertiesComparator.
   */
  private void initPhysicalPropertiesComparator() {
    StoragePropertiesComparator physicalComparator = null;   
    TableProxy tableProxy = sourceTableProxy != null ? sourceTableProxy : targetTableProxy; 
    if (tableProxy instanceof TableProxyOracle) {
      physicalComparator = new TableComparatorOracle((TableProxyOracle)sourceTableProxy, (TableProxyOracle)targetTableProxy); 
    }
    setPhysicalPropertiesComparator(physicalComparator);   
  }
  
  
  /**
   * The table-specific copy runs after the generic left-to-right copy. If both steps write the
   * same setting, the later step's value is the one left on the target.
   */
  @Override
  public void copySelectedProperties() {
    copyPropertiesFromLeftToRight();
    copyPropertiesFromTableToTable();
  }
  
  @Override
  protected void initPropertiesList() {
    // Holders are appended in display order: name, schema (only when a proxy exists), comments and
    // notes, and then the table properties below.
    initNameProperty();
    EngPropertyHolder ph;
    if (sourceTableProxy!=null || targetTableProxy!=null) {
      initSchemaProperty();
    }    

    initCommentsAndNotes();
    
    // DDL_ONLY leaves the design-only properties (abbreviation, scope, type, volumes,
    // normalization and scripts) out of the list entirely, rather than marking them excluded.
    if (!DDL_ONLY) {
      ph = new PropertyHolder(TableComparator.ABBREVIATION);
      ph.setLeftValue(sourceTable != null ? sourceTable.getAbbreviation() : "");
      ph.setRightValue(targetTable != null ? targetTable.getAbbreviation() : "");
      // Each holder below follows the same rule. Exclusion wins over any difference. A difference
      // is flagged only when both tables exist, and a flagged difference is both modified and
      // selected, so it is copied by default. With one table absent, the holder simply shows the
      // present value against an empty string.
      if (isExcludedFromComparison(TableComparator.ABBREVIATION)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getAbbreviation().equals(
          targetTable.getAbbreviation())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.TEMP_TABLE_SCOPE);
      ph.setLeftValue(sourceTable != null ? sourceTable.getScope() : "");
      ph.setRightValue(targetTable != null ? targetTable.getScope() : "");
      if (isExcludedFromComparison(TableComparator.TEMP_TABLE_SCOPE)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getScope().equals(
          targetTable.getScope())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);
      
      ph = new PropertyHolder(TableComparator.TABLE_TYPE);
      // The shown value is the classification type name, but the difference test compares type
      // IDs. Two IDs that map to the same name therefore still count as modified.
      ph.setLeftValue(sourceTable != null ? sourceTable.getDesign().getDesignLevelSettings().getClassificationTypeNameByID(sourceTable.getTypeID()) : "");
      ph.setRightValue(targetTable != null ? targetTable.getDesign().getDesignLevelSettings().getClassificationTypeNameByID(targetTable.getTypeID()) : "");
      if (isExcludedFromComparison(TableComparator.TABLE_TYPE)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getTypeID().equals(targetTable.getTypeID())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      
      propertiesList.add(ph);

    
    }   
    
    ph = new PropertyHolder(TableComparator.STRUCTURED_TYPE);        
    
    String sname = null;
    if (sourceTable != null  &&  sourceTable.getBasedOnStructuredType() != null) {
      sname = sourceTable.getBasedOnStructuredType().getName();
      ph.setLeftValue(sname);
    } else {
      ph.setLeftValue(""); //$NON-NLS-1$    
    }
    String tname = null;
    if (targetTable != null  &&  targetTable.getBasedOnStructuredType() != null) {
      tname = targetTable.getBasedOnStructuredType().getName();
      ph.setRightValue(tname);
    } else {
      ph.setRightValue(""); //$NON-NLS-1$    
    }
    
    // Type names compare ignoring case when both exist, so EMP_T and emp_t are equal. If only one
    // side has a type, one name is null, so sname != tname and the holder is flagged. When both
    // types are missing, nothing is flagged.
    if(isExcludedFromComparison(TableComparator.STRUCTURED_TYPE))
    	ph.setExcluded(true);     
    else if (sname!=null && tname!=null){
    	if (!sname.equalsIgnoreCase(tname)){
        ph.setModified(true);
        ph.setSelected(true);      
	    }
    } else if (sname!=tname){
      ph.setModified(true);
      ph.setSelected(true);   
    }     
    
    propertiesList.add(ph);
    
    ph = new PropertyHolder(TableComparator.ALLOW_TYPE_SUBSTITUTION);
    ph.setLeftValue(sourceTable != null ? String.valueOf(sourceTable.isAllowTypeSubstitution()) : "");
    ph.setRightValue(targetTable != null ? String.valueOf(targetTable.isAllowTypeSubstitution()) : "");
    if (isExcludedFromComparison(TableComparator.ALLOW_TYPE_SUBSTITUTION)) {
      ph.setExcluded(true);
    } else if (sourceTable != null && targetTable != null && sourceTable.isAllowTypeSubstitution() != targetTable.isAllowTypeSubstitution()  ) {
        ph.setModified(true);
        ph.setSelected(true);
    }
    propertiesList.add(ph);
    
    ph = new PropertyHolder(TableComparator.SPATIAL_TABLE);
    // Marked as a DDL holder, whereas the script holders further down set this flag to false.
    ph.setDDLHolder(true);
    ph.setLeftValue(sourceTable != null ? String.valueOf(sourceTable.isSpatialTable()) : "");
    ph.setRightValue(targetTable != null ? String.valueOf(targetTable.isSpatialTable()) : "");
    if (isExcludedFromComparison(TableComparator.SPATIAL_TABLE)) {
      ph.setExcluded(true);
    } else if (sourceTable != null && targetTable != null && sourceTable.isSpatialTable() != targetTable.isSpatialTable()  ) {
        ph.setModified(true);
        ph.setSelected(true);
    }
    propertiesList.add(ph);    
                
    if (!DDL_ONLY) {
      
      ph = new PropertyHolder(TableComparator.MIN_VOLUMES);
      ph.setLeftValue(sourceTable != null ? sourceTable.getMinVolumes() : "");
      ph.setRightValue(targetTable != null ? targetTable.getMinVolumes() : "");
      if (isExcludedFromComparison(TableComparator.MIN_VOLUMES)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getMinVolumes()
          .equals(targetTable.getMinVolumes())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.EXPECTED_VOLUMES);
      ph.setLeftValue(sourceTable != null ? sourceTable.getExpectedVolumes() : "");
      ph.setRightValue(targetTable != null ? targetTable.getExpectedVolumes() : "");
      if (isExcludedFromComparison(TableComparator.EXPECTED_VOLUMES)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getExpectedVolumes().equals(
          targetTable.getExpectedVolumes())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.MAX_VOLUMES);
      ph.setLeftValue(sourceTable != null ? sourceTable.getMaxVolumes() : "");
      ph.setRightValue(targetTable != null ? targetTable.getMaxVolumes() : "");
      if (isExcludedFromComparison(TableComparator.MAX_VOLUMES)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getMaxVolumes().equals(
          targetTable.getMaxVolumes())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.GROWTH_PERCENT);
      ph.setLeftValue(sourceTable != null ? sourceTable.getGrowthPercent() : "");
      ph.setRightValue(targetTable != null ? targetTable.getGrowthPercent() : "");
      if (isExcludedFromComparison(TableComparator.GROWTH_PERCENT)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getGrowthPercent().equals(
          targetTable.getGrowthPercent())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.GROWTH_TYPE);
      ph.setLeftValue(sourceTable != null ? sourceTable.getGrowthType() : "");
      ph.setRightValue(targetTable != null ? targetTable.getGrowthType() : "");
      if (isExcludedFromComparison(TableComparator.GROWTH_TYPE)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getGrowthType().equals(
          targetTable.getGrowthType())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.NORMAL_FORM);
      ph.setLeftValue(sourceTable != null ? sourceTable.getNormalForm() : "");
      ph.setRightValue(targetTable != null ? targetTable.getNormalForm() : "");
      if (isExcludedFromComparison(TableComparator.NORMAL_FORM)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getNormalForm().equals(
          targetTable.getNormalForm())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.ADEQUATELY_NORMALIZED);
      ph.setLeftValue(sourceTable != null ? sourceTable.getAdequatelyNormalized() : "");
      ph.setRightValue(targetTable != null ? targetTable.getAdequatelyNormalized() : "");
      if (isExcludedFromComparison(TableComparator.ADEQUATELY_NORMALIZED)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !sourceTable.getAdequatelyNormalized().equals(
          targetTable.getAdequatelyNormalized())) {
        ph.setModified(true);
        ph.setSelected(true);
      }

      propertiesList.add(ph);
    }
          
    // The shown value is the column names joined by newlines. The difference test uses
    // equalColumnsOrderNew, which may read the compare tree instead of the two tables.
    ph = new PropertyHolder(TableComparator.COLUMNS_ORDER);
    ph.setLeftValue(sourceTable != null ? getElementsToString(sourceTable) : "");
    ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : "");
    if (isExcludedFromComparison(TableComparator.COLUMNS_ORDER)) {
        ph.setExcluded(true);
    }
    else {
    	if (!equalColumnsOrderNew(sourceTable, targetTable)) {
      		ph.setSelected(true);
      		ph.setModified(true);
    	}   
    	// With useColumnsOrder off, a difference stays marked as modified but is deselected. It is
    	// still shown, but it is neither copied nor counted by hasToBeRename.
    	if (!useColumnsOrder)
    		ph.setSelected(false);
    }
    propertiesList.add(ph);
    
    ph = new PropertyHolder(TableComparator.ON_PREBUILT_TABLE);
    ph.setLeftValue(sourceTable != null ? String.valueOf(sourceTable.isOnPrebuiltTable()) : "");
    ph.setRightValue(targetTable != null ? String.valueOf(targetTable.isOnPrebuiltTable()) : "");
    if (isExcludedFromComparison(TableComparator.ON_PREBUILT_TABLE)) {
      ph.setExcluded(true);
    } else if (sourceTable != null && targetTable != null && !ph.getLeftValue().equals(ph.getRightValue())) {
         ph.setModified(true);
         ph.setSelected(true);
    }
     
    propertiesList.add(ph);

    ph = new PropertyHolder(TableComparator.MATERIALIZED_QUERY_TABLE);
    ph.setLeftValue(sourceTable != null ? String.valueOf(sourceTable.isMaterializedQueryTable()) : "");
    ph.setRightValue(targetTable != null ? String.valueOf(targetTable.isMaterializedQueryTable()) : "");
    if (isExcludedFromComparison(TableComparator.MATERIALIZED_QUERY_TABLE)) {
      ph.setExcluded(true);
    } else if (sourceTable != null && targetTable != null && !ph.getLeftValue().equals(ph.getRightValue())) {
        ph.setModified(true);
        ph.setSelected(true);
    }
    
    propertiesList.add(ph);

    ph = new PropertyHolder(TableComparator.MATERIALIZED_QUERY);
    ph.setLeftValue(sourceTable != null ? sourceTable.getUserDefinedSQL() : "");
    ph.setRightValue(targetTable != null ? targetTable.getUserDefinedSQL() : "");
    if (isExcludedFromComparison(TableComparator.MATERIALIZED_QUERY)) {
      ph.setExcluded(true);
    } else if (sourceTable != null && targetTable != null && (ph.getLeftValue() != null)&& !ph.getLeftValue().equals(ph.getRightValue())) {
        ph.setModified(true);
        ph.setSelected(true);
    }
    
    propertiesList.add(ph);
    
    ph = new PropertyHolder(TableComparator.ROW_ARCHIVAL);
    ph.setLeftValue(sourceTable != null ? String.valueOf(sourceTable.isRowArchival()) : "");
    ph.setRightValue(targetTable != null ? String.valueOf(targetTable.isRowArchival()) : "");
    if (isExcludedFromComparison(TableComparator.ROW_ARCHIVAL)) {
      ph.setExcluded(true);
    } else if (sourceTable != null && targetTable != null && !ph.getLeftValue().equals(ph.getRightValue())) {
        ph.setModified(true);
        ph.setSelected(true);
    }
     
    propertiesList.add(ph);

    if (!DDL_ONLY) {    
      ph = new PropertyHolder(TableComparator.INCLUDE_SCRIPTS);
      ph.setDDLHolder(false);
      ph.setLeftValue(sourceTable != null ? String.valueOf(sourceTable.getShouldGenerateScript()) : "");
      ph.setRightValue(targetTable != null ? String.valueOf(targetTable.getShouldGenerateScript()) : "");
      if (isExcludedFromComparison(TableComparator.INCLUDE_SCRIPTS)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && sourceTable.getShouldGenerateScript() != targetTable.getShouldGenerateScript()) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.BEFORE_DROP_SCRIPT);
      ph.setDDLHolder(false);
      ph.setLeftValue(sourceTable != null ? sourceTable.getBeforeDrop() : "");
      ph.setRightValue(targetTable != null ? targetTable.getBeforeDrop() : "");
      if (isExcludedFromComparison(TableComparator.BEFORE_DROP_SCRIPT)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !isEqualClearLine(sourceTable.getBeforeDrop()
          ,targetTable.getBeforeDrop())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.BEFORE_CREATE_SCRIPT);
      ph.setDDLHolder(false);
      ph.setLeftValue(sourceTable != null ? sourceTable.getBeforeCreate() : "");
      ph.setRightValue(targetTable != null ? targetTable.getBeforeCreate() : "");
      if (isExcludedFromComparison(TableComparator.BEFORE_CREATE_SCRIPT)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !isEqualClearLine(sourceTable.getBeforeCreate()
          ,targetTable.getBeforeCreate())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.AFTER_CREATE_SCRIPT);
      ph.setDDLHolder(false);
      ph.setLeftValue(sourceTable != null ? sourceTable.getAfterCreate() : "");
      ph.setRightValue(targetTable != null ? targetTable.getAfterCreate() : "");
      if (isExcludedFromComparison(TableComparator.AFTER_CREATE_SCRIPT)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !isEqualClearLine(sourceTable.getAfterCreate()
          ,targetTable.getAfterCreate())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);

      ph = new PropertyHolder(TableComparator.END_OF_SCRIPT);
      ph.setDDLHolder(false);
      ph.setLeftValue(sourceTable != null ? sourceTable.getEndOfScript() : "");
      ph.setRightValue(targetTable != null ? targetTable.getEndOfScript() : "");
      if (isExcludedFromComparison(TableComparator.END_OF_SCRIPT)) {
        ph.setExcluded(true);
      } else if (sourceTable != null && targetTable != null && !isEqualClearLine(sourceTable.getEndOfScript()
          ,targetTable.getEndOfScript())) {
        ph.setModified(true);
        ph.setSelected(true);
      }
      propertiesList.add(ph);
    }      
  }
  
  /**
   * Builds the storage template comparator when either proxy is an Oracle proxy. The segment and
   * tablespace of a side that is not Oracle stay null.
   */
  protected void initStoragePropertiesList() {
    SegmentOracle sourceSegment = null;
    SegmentOracle targetSegment = null;
    TableSpaceOracle sourceTableSpace = null;
    TableSpaceOracle targetTableSpace = null;
    Method templateSetter = null;
    Method tableSpaceSetter = null;
    
    boolean needTemplateComparator = false;
    if (sourceTableProxy instanceof TableProxyOracle) {
      sourceSegment = ((TableProxyOracle)sourceTableProxy).getSegment();
      sourceTableSpace = ((TableProxyOracle)sourceTableProxy).getTableSpace();
      // setters the template comparator uses to write the storage back to the proxy
      try {
        // The setters are looked up only when the source proxy is Oracle. If a lookup throws, the
        // error is logged, any setter not yet found stays null, and the template comparator is
        // still built.
        templateSetter = TableProxyOracle.class.getMethod("setSegment", SegmentOracle.class);
        tableSpaceSetter = TableProxyOracle.class.getMethod("setTableSpace", TableSpaceOracle.class);
      } catch (Exception e) {
        Logger.error(e);
      }
      needTemplateComparator = true;
    }
    if (targetTableProxy instanceof TableProxyOracle) {
      targetSegment = ((TableProxyOracle)targetTableProxy).getSegment();
      targetTableSpace = ((TableProxyOracle)targetTableProxy).getTableSpace();
      needTemplateComparator = true;
    }
    if (needTemplateComparator) {
      templateComparator = new StorageTemplateComparator(sourceTableProxy, targetTableProxy, sourceSegment,
          targetSegment, sourceTableSpace, targetTableSpace, templateSetter, tableSpaceSetter);
      // The template comparator's storage list is trimmed by the same storage filter list that
      // this comparator reports.
      templateComparator.filterStoragePropertiesList(getStoragePropertiesFilterList());
    }
  }
  
  /**
   * Copies only selected holders, and only when both tables exist, dispatching on the holder's
   * name. A name that matches none of the branches, such as COLUMNS_ORDER, changes nothing here.
   */
  private void copyPropertiesFromTableToTable() {
    if (sourceTable != null && targetTable != null) {
      Iterator it = propertiesList.iterator();
      while (it.hasNext()) {
        EngPropertyHolder ph = (EngPropertyHolder) it.next();
        if (ph.isSelected()) {             
          if (ph.getName().equals(TEMP_TABLE_SCOPE)) {
            targetTable.setScope(sourceTable.getScope());
          } else if (ph.getName().equals(ABBREVIATION)) {
            targetTable.setAbbreviation(sourceTable.getAbbreviation());
          } 
          else if (ph.getName().equals(TABLE_TYPE)) {
            targetTable.setTypeID(sourceTable.getTypeID());
          } 
          else if (ph.getName().equals(STRUCTURED_TYPE)) {
        	  targetTable.setBasedOnStructuredType(sourceTable.getBasedOnStructuredType());
          }           
          else if (ph.getName().equals(SPATIAL_TABLE)) {
        	  targetTable.setSpatialTable(sourceTable.isSpatialTable());
          }          
          else if (ph.getName().equals(MIN_VOLUMES)) {
            targetTable.setMinVolumes(sourceTable.getMinVolumes());
          } else if (ph.getName().equals(EXPECTED_VOLUMES)) {
            targetTable.setExpectedVolumes(sourceTable.getExpectedVolumes());
          } else if (ph.getName().equals(MAX_VOLUMES)) {
            targetTable.setMaxVolumes(sourceTable.getMaxVolumes());
          } else if (ph.getName().equals(GROWTH_PERCENT)) {
            targetTable.setGrowthPercent(sourceTable.getGrowthPercent());
          } else if (ph.getName().equals(GROWTH_TYPE)) {
            targetTable.setGrowthType(sourceTable.getGrowthType());
          } else if (ph.getName().equals(NORMAL_FORM)) {
            targetTable.setNormalForm(sourceTable.getNormalForm());
          } else if (ph.getName().equals(ADEQUATELY_NORMALIZED)) {
            targetTable.setAdequatelyNormalized(sourceTable.getAdequatelyNormalized());
          } else if (ph.getName().equals(SCHEMA)) {
            // The proxy schema is copied by name only when both proxies exist and the source proxy
            // has a user schema. The table's schema object is then resolved separately, inside the
            // target's own design.
            if (sourceTableProxy != null && targetTableProxy != null && sourceTableProxy.getUserSchema() != null ) {
              targetTableProxy.setUserSchema(sourceTableProxy.getUserSchema().getName());
            }
            if (sourceTable != null && targetTable != null) {
              setSchemaObject(sourceTable, targetTable);
            }
          } else if (ph.getName().equals(ON_PREBUILT_TABLE)) {
            targetTable.setOnPrebuiltTable(sourceTable.isOnPrebuiltTable());            
          } else if (ph.getName().equals(MATERIALIZED_QUERY_TABLE)) {
            targetTable.setMaterializedQueryTable(sourceTable.isMaterializedQueryTable());
          } else if (ph.getName().equals(ROW_ARCHIVAL)) {
              targetTable.setRowArchival(sourceTable.isRowArchival());
          } else if (ph.getName().equals(MATERIALIZED_QUERY)) {
              // A copied query also brings along its schema-name flag, syntax provider and
              // incorrect-SQL flag. setParsed(false) marks the target as not parsed after its SQL
              // is replaced.
              targetTable.setUserDefinedSQL(sourceTable.getUserDefinedSQL());
              targetTable.setIncludeSchemaNameInQuery(sourceTable.includeSchemaNameInQuery());
              targetTable.setSyntaxProvider(sourceTable.getSyntaxProvider());
              targetTable.setIncorrectSQL(sourceTable.isIncorrectSQL());
              targetTable.setParsed(false);
          } else if (ph.getName().equals(INCLUDE_SCRIPTS)) {
            targetTable.setShouldGenerateScript(sourceTable.getShouldGenerateScript());
          } else if (ph.getName().equals(BEFORE_DROP_SCRIPT)) {
            targetTable.setBeforeDrop(sourceTable.getBeforeDrop());
          } else if (ph.getName().equals(BEFORE_CREATE_SCRIPT)) {
            targetTable.setBeforeCreate(sourceTable.getBeforeCreate());
          } else if (ph.getName().equals(AFTER_CREATE_SCRIPT)) {
            targetTable.setAfterCreate(sourceTable.getAfterCreate());
          } else if (ph.getName().equals(END_OF_SCRIPT)) {
            targetTable.setEndOfScript(sourceTable.getEndOfScript());
          } else if (ph.getName().equals(ALLOW_TYPE_SUBSTITUTION)) {
        	  targetTable.setAllowTypeSubstitution(sourceTable.isAllowTypeSubstitution());
          }
        }
      }
    }
  }
  
  /**
   * Looks up the source schema in the target's relational design, first by object ID and then by
   * name, so that the target points at a schema object of its own design. If neither lookup
   * matches, or the source has no schema, the target keeps its current schema.
   */
  private void setSchemaObject(Table source, Table target) {
    SchemaObject s_sch = source.getSchemaObject();
    if (s_sch != null) {
      SchemaObject t_sch = (SchemaObject)((RelationalDesign)target.getDesignPart()).getSchemaObjectSet().getObjectByID(s_sch.getObjectID());
      if (t_sch == null) {
        t_sch = (SchemaObject)((RelationalDesign)target.getDesignPart()).getSchemaObjectSet().getByName(s_sch.getName());
      }
      if (t_sch != null) {
        target.setSchemaObject(t_sch);
      }
    }
  }
  
  @Override
  public String getLeftName() {
    // Formats the localized label with the table name as its only argument. An absent table gives
    // an empty string.
    return sourceTable != null ? MessageFormat.format(Messages.getString("TableComparator.SourceTableL"),
        new Object[] { sourceTable.getName() }) : "";
  }

  @Override
  public String getRightName() {
    return targetTable != null ? MessageFormat.format(Messages.getString("TableComparator.TargetTable"),
        new Object[] { targetTable.getName() }) : "";
  }
    
  /**
   * Joins the table's element names with newlines. For example, columns ID, NAME and CREATED give
   * ID\nNAME\nCREATED, and a table with no elements gives an empty string.
   */
  private String getElementsToString(Table table) {
    StringBuffer sb = new StringBuffer();
    Iterator it = Arrays.asList(table.getElements()).iterator();
    boolean first = true;
    while (it.hasNext()) {
      ContainedObject co = (ContainedObject)it.next();
      if (first) {
        sb.append(co.getName());
        first = false;
      } else {
        sb.append("\n").append(co.getName());
      }
    }
    return sb.toString();
  }
  
  /**
   * Walks the source columns by position against the target columns, casting each element to
   * Column. A position matches when the target column's imported ID equals the source column's
   * object ID, or when the names are equal. Otherwise it still matches when the data type strings
   * agree and the source table has no column with the target column's name. Once the source runs
   * past the end of the target, the rest is unchecked and the result is true. Example: source (ID
   * NUMBER, NM VARCHAR) against target (ID NUMBER, NAME VARCHAR) gives true.
   */
  private boolean equalColumnOrder(Table sourseTable, Table targetTable) {
    if (sourceTable != null && targetTable != null) {
      ContainedObject[] sourseColumns = sourseTable.getElements();
      ContainedObject[] targetColumns = targetTable.getElements();
      for (int i=0; i < sourseColumns.length; i++) {
        if (i > targetColumns.length - 1) {
          return true;
        }
        Column sCol = (Column)sourseColumns[i];
        Column tCol = (Column)targetColumns[i];
        
        if ((tCol.getImportedId() != null && sCol.getObjectID().equals(
            tCol.getImportedId())) || tCol.getName().equals(sCol.getName())) {
          continue;        
        } else {
          if (tCol.getDataType().toString().equals(sCol.getDataType().toString())  &&
              sCol.getContainer().getElementByName(tCol.getName()) == null) {
            continue;
          }
          return false;
        }     
      }
    }
    return true;
  }
  
  /**
   * With a left selection object, the order is judged from the compare tree; otherwise it falls
   * back to equalColumnOrder on the two tables. In the tree, a status-2 node followed later by any
   * status-0 node makes the order unequal. For a status-0 or status-1 node at position i whose
   * correspondent column has a different index r, the order is accepted only when r - i is
   * positive and equals the number of status-3 nodes whose correspondent index is below r.
   */
  private boolean equalColumnsOrderNew(Table sourseTable, Table targetTable) {
  	if (getLeftSelectionObject() != null) {
  		List list = getDeletedColumnNodes(getLeftSelectionObject());
	  	CompareObjectSelection[] cnodes = getColumnNodes(getLeftSelectionObject());
	  	for (int i=0; i<cnodes.length; i++) {
	  		final CompareObjectSelection colnode = cnodes[i];
	  		if (colnode.getStatus() == 2 && isBeforeUnchangedColumn(i, cnodes))
	  			return false;
	  		if (colnode.getStatus() == 0 || colnode.getStatus() == 1) {
	  			Column rcolumn = (Column)colnode.getCorrespondentNode().getObject();
	  			if ( rcolumn != null && i != rcolumn.getIndex()) {
	  				int rind = rcolumn.getIndex();
	  				// Example: a node at i = 1 whose column has index 3 gives delta 2. That passes
	  				// only if exactly two status-3 nodes map to columns with an index below 3. A
	  				// negative delta always fails.
	  				int delta = rind-i;
	  				if (delta <=0 || delta != getNumberOfDeleted(i, rind, list))
	  					return false;
	  			}	  			
	  		}
	  	}
	  	return true;
  	}
  	else
  		return equalColumnOrder(sourseTable, targetTable);
  }
  
  /**
   * Counts the nodes in deleted whose correspondent column has an index below before. Nodes
   * without a correspondent column are skipped.
   */
  private int getNumberOfDeleted(int start, int before, List deleted) {
  	int res  = 0;
  	final Iterator it = deleted.iterator();
  	while (it.hasNext()) {
  		final CompareObjectSelection colnode = (CompareObjectSelection)it.next();
  		Column rcolumn = (Column)colnode.getCorrespondentNode().getObject();
  		if (rcolumn != null) {
  			int rind = rcolumn.getIndex();
  			if (rind < before)
  				res++;
  		}
  	}
  	return res;
  }
  
  /**
   * Reads the columns folder as the table node's first child. It keeps the children whose status
   * is not 3, except status-2 nodes that are not selected; selected status-2 nodes and all other
   * statuses stay, in tree order. Positions in the returned array are the i values that
   * equalColumnsOrderNew compares with column indexes.
   */
  private CompareObjectSelection[] getColumnNodes(CompareObjectSelection tableNode) {
  	List list = new ArrayList();
  	CompareObjectSelection columns = tableNode.getChild(0);
  	int nod_number = columns.getNumberOfChildren();
  	for (int i=0; i<nod_number; i++) {
  		CompareObjectSelection cnode = columns.getChild(i);
  		if (cnode.getStatus() != 3)
  			if ( !(cnode.isSelected() && cnode.getStatus() == 2) && cnode.getStatus() == 2)
  				continue;
  			else
  				list.add(cnode);
  	}
  	return (CompareObjectSelection[])list.toArray(new CompareObjectSelection[0]);
  }
  
  /**
   * Collects the status-3 children of the same columns folder, which are the ones getColumnNodes
   * leaves out. getNumberOfDeleted then counts them.
   */
  private List getDeletedColumnNodes(CompareObjectSelection tableNode) {
    List list = new ArrayList();
    CompareObjectSelection columns = tableNode.getChild(0);
    int nod_number = columns.getNumberOfChildren();
    for (int i=0; i<nod_number; i++) {
      CompareObjectSelection cnode = columns.getChild(i);
      if (cnode.getStatus() == 3)
        list.add(cnode);
    }
    return list;
  }
  
  /**
   * Returns true when any node after index has status 0; the node at index itself is not checked.
   */
  private boolean isBeforeUnchangedColumn(int index, CompareObjectSelection[] columns) {
  	for (int i=index+1; i<columns.length; i++)
  		if (columns[i].getStatus() == 0)
  			return true;
  	return false;
  }
  
  /**
   * Returns true when a selected holder is SCHEMA (only if settings is null or includes the schema
   * in DDL), STRUCTURED_TYPE, SPATIAL_TABLE, or COLUMNS_ORDER while the order is still unequal.
   * Because && binds tighter than ||, the order test applies only to COLUMNS_ORDER. When none of
   * these match, the answer comes from hasCreateProperties. With either table absent, the result
   * is false.
   */
  @Override
  protected boolean hasToBeRename() {
    if (sourceTable != null && targetTable != null) {
      Iterator it = propertiesList.iterator();
      while (it.hasNext()) {
        EngPropertyHolder ph = (EngPropertyHolder)it.next();
        if (ph.isSelected() && 
            ((ph.getName().equals(SCHEMA) && (settings == null || settings.isIncludeSchemaInDDL())) || ph.getName().equals(STRUCTURED_TYPE) || 
            		ph.getName().equals(SPATIAL_TABLE) ||
                ph.getName().equals(COLUMNS_ORDER) && !equalColumnsOrderNew(sourceTable, targetTable))) {
          return true;
        }          
      }
      return hasCreateProperties();
    }
    return false;
  }
  
  /**
   * Only when hasToBeRename is false and both tables exist does this return whether the NAME
   * holder is selected. With no NAME holder, the result is false.
   */
  @Override
  protected boolean hasToBeRenameOnly() {
    if (!hasToBeRename() && sourceTable != null && targetTable != null) {
      Iterator it = propertiesList.iterator();
      while (it.hasNext()) {
        EngPropertyHolder ph = (EngPropertyHolder)it.next();
        if (ph.getName().equals(NAME)) {
          return ph.isSelected();
        }
      }
    }
    return false;
  }
  
  /**
   * A target with no source always needs a drop; every other case follows the superclass rule.
   */
  @Override
  protected boolean hasToBeDrop() {
    if (sourceTable == null && targetTable != null) {
      return true;
    }
    return super.hasToBeDrop();
  }
  
  /**
   * Each side takes the proxy's schema implementation name and falls back to the table's schema
   * object name when that name is empty. The two values compare with or without case according to
   * caseSensitive, so SCOTT and scott differ only in case-sensitive mode. A difference is always
   * marked modified, then selected when useSchema is on or filtered when it is off.
   */
  protected void initSchemaProperty() {
    EngPropertyHolder ph = new PropertyHolder(TableComparator.SCHEMA);      
    String lschema = "";
    if (sourceTableProxy != null) {
      lschema = sourceTableProxy.getSchemaImplementationName();
    }
    if ("".equals(lschema) && sourceTable != null && sourceTable.getSchemaObject() != null){
      lschema = sourceTable.getSchemaObject().getName();
    }
    
    String rschema = "";
    if (targetTableProxy != null) {
      rschema = targetTableProxy.getSchemaImplementationName();
    }
    if ("".equals(rschema) && targetTable != null && targetTable.getSchemaObject() != null) {
      rschema = targetTable.getSchemaObject().getName();
    }    
    
    // getSqlServerSchemaName returns its schema argument unchanged, so both values stay as read
    // above.
    lschema = getSqlServerSchemaName(sourceTableProxy, lschema);

    rschema = getSqlServerSchemaName(targetTableProxy, rschema);

    ph.setLeftValue(lschema);
    ph.setRightValue(rschema);
    
    
    

    if (isExcludedFromComparison(TableComparator.SCHEMA)) {
      ph.setExcluded(true);
    } else {
      // case sensitivity depends on schema property
      if (caseSensitive) {  // compare with case sensitivity
        if (!ph.getLeftValue().equals(ph.getRightValue())) {
          ph.setModified(true);
          if (useSchema) {
            ph.setSelected(true);
          } else {
            ph.setFiltered(true);
          }
        }
      } else { // compare without case sensitivity 
        if (!ph.getLeftValue().equalsIgnoreCase(ph.getRightValue())) {
          ph.setModified(true);
          if (useSchema) {
            ph.setSelected(true);
          } else {
            ph.setFiltered(true);
          }
        }
      }
    }
    propertiesList.add(ph);
  }
 
  
  public Table getSourceTable() {
    return sourceTable;
  }

  public TableProxy getSourceTableProxy() {
    return sourceTableProxy;
  }

  public Table getTargetTable() {
    return targetTable;
  }

  public TableProxy getTargetTableProxy() {
    return targetTableProxy;
  }    

  /**
   * Returns schema as given; proxy is not read.
   */
  private String getSqlServerSchemaName(TableProxy proxy, String schema) {   
	  return schema;
  }


  /**
   * Refreshes the COLUMNS_ORDER holder and does nothing if no such holder exists. With a left
   * selection object, the left value is built from the current column nodes joined by "; ", and
   * both flags are set or cleared to match equalColumnsOrderNew. Without one, both sides are
   * rebuilt from the tables and the flags are only ever set, never cleared. In both cases,
   * useColumnsOrder off leaves the holder unselected.
   */
  public void presetColumnsOrder(){
  	EngPropertyHolder ph = getPropertyHolderByName(TableComparator.COLUMNS_ORDER);
	if (ph != null){
		if (getLeftSelectionObject()!= null){
		  	ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : "");
		  	CompareObjectSelection[] nodes = getColumnNodes(getLeftSelectionObject());
		  	ph.setLeftValue(sourceTable != null ? getElementsToString(nodes) : "");
		  	if (!equalColumnsOrderNew(sourceTable, targetTable)) {
		  		ph.setSelected(true);
		  		ph.setModified(true);
		  	} 
		  	else{
		  		ph.setSelected(false);
		  		ph.setModified(false);	  		
		  	}
		}
		else{
			ph.setLeftValue(sourceTable != null ? getElementsToString(sourceTable) : "");
			ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : "");
		  	if (!equalColumnsOrderNew(sourceTable, targetTable)) {
		  		ph.setSelected(true);
		  		ph.setModified(true);
		  	} 			
		}
	  	if (!useColumnsOrder)
	  		ph.setSelected(false);		
	}	
  }
  
  /**
   * Joins the nodes' object names with "; ", giving for example ID; NAME; CREATED, unlike the
   * newline form used for tables. Each node's object is cast to ContainedObject.
   */
  private String getElementsToString(CompareObjectSelection[] nodes) {
    StringBuffer sb = new StringBuffer();
    boolean first = true;
    for (int i=0; i<nodes.length; i++) {
      ContainedObject co = (ContainedObject)nodes[i].getObject();
      if (first) {
        sb.append(co.getName());
        first = false;
      } else {
        sb.append("; ").append(co.getName());
      }
    }
    return sb.toString();
  }
  
  public void setSnapshotDropped(boolean snapshotDropped) {
    this.snapshotDropped = snapshotDropped;
  }
  
  public boolean isSnapshotDropped() {
    return snapshotDropped;
  }
 
}
