package oracle.schema.analysis.readers;

/**
 * The kinds of source a table is read from: a spreadsheet, a JDBC query, a multidimensional
 * server.
 */
public enum ReaderType {
	/**
	 * loadData in ParallelFactAnalysis handles READER_SMART_XLSX and READER_JDBC differently.
	 */
	READER_SMART_XLSX, READER_JDBC, READER_ESSBASE
}
