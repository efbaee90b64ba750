/*
 * Writes an analysis result as text into a directory derived from the AUTOCUBE_RESULT_PATH
 * environment variable plus a subdirectory named after the dimension designation mode. The
 * mode-aware constructor resolves that directory into the static resultPath and opens a
 * PrintWriter; the single-argument constructor reuses whatever resultPath currently holds. Static
 * helpers map modes to subdirectory names and build result or expected-result paths, and
 * writeResult and close become no-ops when no writer could be opened.
 */
package oracle.schema.analysis.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import oracle.schema.analysis.AutoCubeData.DimDesignationMode;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.util.JDBCString;

public class ResultHandler {
	
   /**
    * Static and reassigned by every mode-aware construction, so all instances share the directory
    * set most recently.
    */
   public static String resultPath = null; 
   public static String suffix = ".result";
   PrintWriter writer = null;
   
	public static final String DIR_DIM_DESIGNATION_MODE_ATTRIBS_AS_MULTILEVEL_DIMS = "AttributesAsMultilevelResults";
	public static final String DIR_DIM_DESIGNATION_MODE_ATTRIBS_AS_FLAT_DIMS = "AttributesAsFlatResults";
	public static final String DIR_DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS = "AttributesAsAttributesResults";
   
	public static final String DIR_DIM_DESIGNATION_MODE_ALL_FLAT = "AllFlat";
	public static final String DIR_CONVERT_TO_CSV = "ExcelToCsv";
	public static final String DIR_DIM_DESIGNATION_MODE_OAV = "OAV";
	public static final String DIR_DIM_DESIGNATION_MODE_OAV_DIM = "OAV_DIM";
	public static final String DIR_DIM_DESIGNATION_MODE_OAV_SNOWFLAKE_DIM = "OAV_SNOWFLAKE_DIM";
   
   public static void setSuffix(String suffix) {
	   ResultHandler.suffix = suffix;
   }
   
   public ResultHandler(String fileName, DimDesignationMode dimMode) {
	  // Re-read from the environment each time, so the mode subdirectory is appended once per
	  // construction rather than accumulating.
	  resultPath = System.getenv("AUTOCUBE_RESULT_PATH"); 
	  if (resultPath != null) {
		  addSubDirToBaseResultsDir(dimMode);
		  try {
		  		fileName = getResultPathForFile(fileName, dimMode);
		  } catch (Exception e1) {
		  		AnalysisLogger.logError(e1.getMessage());
		  }
	      CreateFile(fileName);
	   } else {
		  AnalysisLogger.log("####################################################################");
	   	  AnalysisLogger.log("AUTOCUBE_RESULT_PATH not defined in environment - please define it !");
	   	  AnalysisLogger.log("####################################################################");
	      // Stops the whole JVM with status 0 when the variable is missing.
	      System.exit(0);
	   }
   }
   
   public ResultHandler(String fullPathFile) {
	  CreateFile(fullPathFile);

   }
   
   /**
    * Only the last name component of fileName is used; any directories in it are discarded in
    * favour of resultPath.
    */
   private void CreateFile(String fileName){
	  if (resultPath == null) {
		  AnalysisLogger.log("AUTOCUBE_RESULT_PATH environment variable not defined. Skipping creation of result file.");
		  return;
	  }
	  File fullPathFile = new File(fileName);
      // With AUTOCUBE_RESULT_PATH "/r", mode OAV and file "sales.xlsx", resultPath is "/r/OAV" and
      // the writer opens "/r/OAV/sales.xlsx.result".
      File f = new File(resultPath, fullPathFile.getName() + suffix);
      String fullPath = f.getPath();
      // create directory if not exists
      File dir = new File(resultPath);
      if (!dir.exists()){
    	  // mkdir creates only the final directory, so a missing base directory leaves it
    	  // uncreated and the open below fails.
    	  dir.mkdir();
      }
      
      try {
		// On failure writer stays null and later writes are silently dropped.
		writer = new PrintWriter(fullPath);
      } catch (FileNotFoundException e) {
 	  	  AnalysisLogger.log("Error can't write file " + fullPath +" Reason:" +e.getMessage()) ;  
      }
   }
   
   /**
    * JDBC connection strings are turned into a file-name-safe name before being joined under
    * base/subdirectory.
    */
   public static String getResultPathForFile(String file, DimDesignationMode dimMode) throws Exception {
	   String path = System.getenv("AUTOCUBE_RESULT_PATH"); 
	   if (path == null) {
		   throw new Exception("base path for results not set. Please set AUTOCUBE_RESULT_PATH");
	   }
	   String resultFileName = file;
	   if (file.contains("jdbc:")) {
		   // result file can not support characters that are not allowed in file naming 
		   resultFileName = JDBCString.combineNameFromJDBCString(file);
	   }
	   File fullPath = new File(path, getSubDirOfDimMode(dimMode));
	   fullPath = new File(fullPath, resultFileName);
	   return fullPath.getPath();
   }

   public static String getExpectedResultPathForFile(String file, DimDesignationMode dimMode) throws Exception {
	   String path = System.getenv("AUTOCUBE_EXPECTED_RESULT_PATH"); 
	   if (path == null) {
		   throw new Exception("base path for results not set. Please set AUTOCUBE_EXPECTED_RESULT_PATH");
	   }
	   String expectedResultFileName = file; 
	   if (file.contains("jdbc:")) {
		   // result file can not support characters that are not allowed in file naming 
		   expectedResultFileName = JDBCString.combineNameFromJDBCString(file);
	   }
	   File fullPath = new File(path, getSubDirOfDimMode(dimMode));
	   fullPath = new File(fullPath, expectedResultFileName);
	   return fullPath.getPath();
   }
   
   private void addSubDirToBaseResultsDir(DimDesignationMode dimMode) {
	   File path = new File(resultPath);
	   String subDir = getSubDirOfDimMode(dimMode);
	   path = new File(path, subDir);
	   resultPath = path.getPath();
   }

/**
 * Any mode not listed falls back to a fixed placeholder directory; a null mode throws
 * NullPointerException from the switch.
 */
private static String getSubDirOfDimMode(DimDesignationMode dimMode) {
	String subDir;
	switch (dimMode) {
	case DIM_DESIGNATION_MODE_ATTRIBS_AS_MULTILEVEL_DIMS:
		   subDir = DIR_DIM_DESIGNATION_MODE_ATTRIBS_AS_MULTILEVEL_DIMS;
		   break;
	case DIM_DESIGNATION_MODE_ATTRIBS_AS_FLAT_DIMS:
		   subDir = DIR_DIM_DESIGNATION_MODE_ATTRIBS_AS_FLAT_DIMS;
		   break;
	case DIM_DESIGNATION_MODE_ALL_FLAT:
		   subDir = DIR_DIM_DESIGNATION_MODE_ALL_FLAT;
		   break;
	case DIM_DESIGNATION_MODE_OAV:
		   subDir = DIR_DIM_DESIGNATION_MODE_OAV;
		   break;
	case DIM_DESIGNATION_MODE_OAV_DIM:
		   subDir = DIR_DIM_DESIGNATION_MODE_OAV_DIM;
		   break;
	case DIM_DESIGNATION_MODE_OAV_SNOWFLAKE_DIM:
		   subDir = DIR_DIM_DESIGNATION_MODE_OAV_SNOWFLAKE_DIM;
		   break;
	case CONVERT_TO_CSV:
		   subDir = DIR_CONVERT_TO_CSV;
		   break;
	case DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS:
		   subDir = DIR_DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS;
		   break;
	default:
		   subDir = "UNKNOWN_DIM_DESIGNATION_MODE";
		   break;
	}
	return subDir;
}
   
   /**
    * Prints without a trailing newline; nothing is flushed until close.
    */
   public void writeResult(String fileContent) {
	   if (writer != null) {
		   writer.print(fileContent);
	   }
   } 
   
   public void close() {
	   if (writer != null){
		   writer.close();
	   }
   }
}
