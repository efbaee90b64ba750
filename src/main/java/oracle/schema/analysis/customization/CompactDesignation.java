package oracle.schema.analysis.customization;

import java.io.Serializable;
import java.util.ArrayList;

import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.ColumnType;

/**
 * Serializable designation of a cube's columns: each column's original name, type and role
 * (measure, dimension key, attribute or level), with the source it was read from.
 */
public class CompactDesignation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One column's designation.
	 */
	public static class CompactDesignationColumn implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String originalHeaderName;
		private final ColumnType columnType;
		private final String designation;

		CompactDesignationColumn(String originalHeaderName, ColumnType columnType, String designation) {
			this.originalHeaderName = originalHeaderName;
			this.columnType = columnType;
			this.designation = designation;
		}

		public String getOriginalHeaderName() {
			return originalHeaderName;
		}

		public ColumnType getColumnType() {
			return columnType;
		}

		public String getDesignation() {
			return designation;
		}
	}

	private final String file;
	private final String excelSheetName;
	private final ArrayList<CompactDesignationColumn> columns = new ArrayList<CompactDesignationColumn>();

	public CompactDesignation(AutoCubeData autoCubeData) {
		this.file = autoCubeData.getFile();
		this.excelSheetName = autoCubeData.getExcelSheetName();
		for (int c = 1; c <= autoCubeData.nf; c++) {
			String designation = autoCubeData.getMeasures().contains(c) ? "MEASURE"
					: autoCubeData.getFKColumns().contains(c) ? "KEY"
					: autoCubeData.getAttributes().contains(c) ? "ATTRIBUTE" : "";
			for (int l = 0; l < autoCubeData.getLevels().size(); l++) {
				if (autoCubeData.getLevels().get(l).contains(c)) {
					designation = "LEVEL" + (l + 1);
				}
			}
			columns.add(new CompactDesignationColumn(autoCubeData.getHeaderText(c), autoCubeData.getColumnType(c),
					designation));
		}
	}

	/**
	 * @param columnId the column's index, from 1
	 */
	public CompactDesignationColumn getCompactDesignationColumn(int columnId) {
		return columns.get(columnId - 1);
	}

	public String getFile() {
		return file;
	}

	public String getExcelSheetName() {
		return excelSheetName;
	}

	/**
	 * @param withDesignation each name followed by its designation in brackets, when it has one
	 * @return the header row of the designated columns
	 */
	public ArrayList<String> generateHeader(boolean withDesignation) {
		ArrayList<String> header = new ArrayList<String>();
		for (CompactDesignationColumn column : columns) {
			header.add(withDesignation && !column.designation.isEmpty()
					? column.originalHeaderName + "[" + column.designation + "]"
					: column.originalHeaderName);
		}
		return header;
	}
}
