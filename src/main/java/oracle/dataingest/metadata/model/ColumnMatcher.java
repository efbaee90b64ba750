/*
 * Pairs source columns with target columns that can take their data, and checks whether each
 * unmatched target column may be left out. The constructor copies both lists, tags the copies as
 * source or target, and sorts each by name. generateSourceToTargetColumnMap filters sources
 * through the include and exclude lists and gives each the first remaining target that
 * Column.compare accepts. It then removes that target, so no target is used twice. A leftover
 * target that is not nullable and has no default raises MissingTargetColumnMapException.
 */
package oracle.dataingest.metadata.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import oracle.dataingest.model.MissingTargetColumnMapException;

public class ColumnMatcher {
  public ColumnMatcher(List<Column> sourceColumns, 
    List<Column> targetColumns, 
    Map<String, String> sourceNLSParameterValues, 
    Map<String, String> targetNLSParameterValues,
    List<String> includeColumnList,
    List<String> excludeColumnList) {
    this.includeColumnList = includeColumnList;
    this.excludeColumnList = excludeColumnList;
    // Working copies leave the caller's lists and Column objects unchanged while matched targets
    // are removed from the working list.
    workingSourceColumns = new ArrayList<>();
    for (Column sc : sourceColumns) {
      // Copy the original source column to the working source column list
      Column workingColumn = new Column(sc.getName(),
       sc.getDataType(),
       sc.getDataLength(),
       sc.getCharLength(),
       sc.getScale(),
       sc.getPrecision(), 
       sc.getCharacterSemantics(), 
       sc.getPosition(),
       sc.isNullable(),
       sc.getHasDefaultValue(), 
       sc.getExpandedByteLength());
      // The full constructor does not take these two values, and compare reads both of them.
      workingColumn.setIsCreateTable(sc.getIsCreateTable());
      workingColumn.setTargetColumnName(sc.getTargetColumnName());
      workingColumn.setColumnType(Column.SOURCE_COLUMN);
      workingSourceColumns.add(workingColumn);
    }
    workingTargetColumns = new ArrayList<>();
    for (Column tc : targetColumns) {
      Column workingColumn = new Column(tc.getName(),
       tc.getDataType(),
       tc.getDataLength(),
       tc.getCharLength(),
       tc.getScale(),
       tc.getPrecision(),
       tc.getCharacterSemantics(),
       tc.getPosition(),
       tc.isNullable(),
       tc.getHasDefaultValue(),
       tc.getExpandedByteLength());
      // Target copies never act as created-table columns, whatever the input holds.
      workingColumn.setIsCreateTable(false);
      workingColumn.setTargetColumnName("");
      workingColumn.setColumnType(Column.TARGET_COLUMN);
      workingTargetColumns.add(workingColumn);
    }
    // Sources are processed in name order, so an earlier name claims a target before a later one
    // can.
    Collections.sort(workingSourceColumns, new ColumnComparator());
    Collections.sort(workingTargetColumns, new ColumnComparator());
  }
  public SortedMap<Column, Column> generateSourceToTargetColumnMap()
    throws MissingTargetColumnMapException {
    // Kept across iterations, but only read when matchFound was set in the same iteration.
    Column targetColumnFound = null;
    for (Column srcColumn : workingSourceColumns) {
      boolean matchFound = false;
      boolean include = false;
      // An empty include list includes every source; names compare ignoring case. Exclusion is
      // checked afterwards, so a name in both lists is skipped.
      if (includeColumnList.size() > 0) {
        for (String includeColumnName : includeColumnList) {
          if (srcColumn.getName().equalsIgnoreCase(includeColumnName)) {
            include = true;
            break;
          }
        }
      }
      else {
        include = true;
      }
      if (!include) {
        continue;
      }
      boolean exclude = false;
      if (excludeColumnList.size() > 0) {
        for (String excludeColumnName : excludeColumnList) {
          if (srcColumn.getName().equalsIgnoreCase(excludeColumnName)) {
            exclude = true;
            break;
          }
        }
      }
      if (exclude) {
        continue;
      }
      for (Column trgColumn : workingTargetColumns) {
        // A result of 0 means the target can take the source's data.
        int matchResult = srcColumn.compare(srcColumn, trgColumn);  
        if (matchResult == 0) {
          matchFound = true;
          targetColumnFound = trgColumn;
          break;
        }
      }
      if (matchFound) {
        // Every source needs a position, since the map orders and tells keys apart by position
        // alone.
        columnMap.put(srcColumn, targetColumnFound);
        // The removal comes after the inner loop has been left by break, outside its iteration,
        // and keeps later sources from claiming this target.
        workingTargetColumns.remove(targetColumnFound);
      }
    }
    // Example: an unmatched target that is nullable, or not nullable but with a default, is
    // dropped silently; one that is not nullable and has no default throws, naming that column.
    for (Column column : workingTargetColumns) {
      if (!column.isNullable() && !column.getHasDefaultValue()) {
        // This column contains a not null constraint and cannot be ignored
        throw new MissingTargetColumnMapException(
          "Exception: column " + column.getName() + " could not be mapped and contains a not null constraint.", column);
      }
    }
    // A second call matches only against targets not yet claimed and adds to the same map.
    return this.columnMap;
  }
  private List<Column> workingSourceColumns;
  private List<Column> workingTargetColumns;
  private SortedMap<Column, Column> columnMap =
    new TreeMap<Column, Column>(new Comparator<Column>(){
      public int compare(Column column1, Column column2) {
        return column1.getPosition().compareTo(column2.getPosition());   
      }
    });
  private List<String> includeColumnList;
  private List<String> excludeColumnList;
  /**
   * Orders by exact, case-sensitive name.
   */
  protected static class ColumnComparator implements Comparator<Column> {
    public int compare(Column c1, Column c2){
      return c1.getName().compareTo(c2.getName());
    }
  }
}
