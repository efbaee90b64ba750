/*
 * Holds a serializable snapshot of a tabular source's layout: the data-column count, row count,
 * header-row count and a CompactDesignation built from the same AutoCubeData. The constructor
 * copies the counts out of an AutoCubeData. autoCubeData() goes the other way: it loads the counts
 * and per-column header names into a TableFormatScanner and builds a fresh AutoCubeData from it,
 * using the file and sheet name held by the compact designation. generateHeader and the header
 * names both come from the compact designation, so it must be set before either is used.
 */
package oracle.schema.analysis.customization;

import java.io.Serializable;
import java.util.ArrayList;

import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.TableFormatScanner;

public class Designation  implements Serializable {


	private static final long serialVersionUID = 1L;

	private String version;

	// Number of Data Columns
	private int nf;

	// Number of rows of data in table
	private long nr;

	// Number of Header Rows
	private long nrh;

	private CompactDesignation compactDesignation;

	// Column Offset
	private int columnOffset;

	// Bad Row List, list of rows to be ignored
	private String badRowListString;

	public int getNf() {
		return nf;
	}

	public void setNf(int nf) {
		this.nf = nf;
	}

	public long getNr() {
		return nr;
	}

	/**
	 * Takes an int and widens it into the long field, so row counts set through here are limited
	 * to the int range; the same holds for setNrh.
	 */
	public void setNr(int nr) {
		this.nr = nr;
	}

	public long getNrh() {
		return nrh;
	}

	public void setNrh(int nrh) {
		this.nrh = nrh;
	}

	public CompactDesignation getCompactDesignation() {
		return compactDesignation;
	}

	public void setCompactDesignation(CompactDesignation compactDesignation) {
		this.compactDesignation = compactDesignation;
	}

	public int getColumnOffset() {
		return columnOffset;
	}

	public void setColumnOffset(int columnOffset) {
		this.columnOffset = columnOffset;
	}

	public String getBadRowListString() {
		return badRowListString;
	}

	public void setBadRowListString(String badRowListString) {
		this.badRowListString = badRowListString;
	}

	public Designation(AutoCubeData autoCubeData) {
		super();
		this.nf = autoCubeData.nf;
		this.nr = autoCubeData.nr;
		this.nrh = autoCubeData.nrh;
		this.compactDesignation = new CompactDesignation(autoCubeData);
	}

	public AutoCubeData autoCubeData() {
		ArrayList<String> headerText = new ArrayList<String>();
		// The scanner gets a null source and is used only as a carrier: its count fields and
		// header text are filled in by hand below.
		TableFormatScanner tableFormatScanner = new TableFormatScanner(null);
		tableFormatScanner.nf=this.nf;
		// The scanner receives the stored row count plus one, e.g. a stored nr of 100 is passed on
		// as 101.
		tableFormatScanner.nr=this.nr+1;
		tableFormatScanner.nrh=this.nrh;

		// Column ids are 1-based and run through nf inclusive, so list index i holds the original
		// header of column i+1, and the compact designation must have a column for every id up to
		// nf.
		for (int cId=1; cId<=this.nf; cId++) {
			headerText.add(this.compactDesignation.getCompactDesignationColumn(cId).getOriginalHeaderName());
		}
		tableFormatScanner.setHeaderText(headerText);
		AutoCubeData autoCubeData = new AutoCubeData(tableFormatScanner,  null,this.compactDesignation.getFile(), this.compactDesignation.getExcelSheetName());
		return autoCubeData;
	}

	public ArrayList<String> generateHeader() {
		return this.compactDesignation.generateHeader(true);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
