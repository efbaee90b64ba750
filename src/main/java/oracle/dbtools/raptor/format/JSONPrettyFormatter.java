/*
 * Streams a query result as pretty-printed JSON through a Jackson streaming generator. The output
 * is an object whose results array holds one object, and that object carries a columns array of
 * name/type pairs and an items array of row objects. start opens every container up to the items
 * array and records the column names. startRow and endRow wrap each positive-numbered row in an
 * object, printColumn writes one field per column, and end closes the containers in reverse order.
 * The generator and the current row's values live in fields, so start must run before any other
 * writing call.
 */
package oracle.dbtools.raptor.format;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.Datum;

public class JSONPrettyFormatter extends ResultsFormatter {
    
    private static final Logger LOGGER = Logger.getLogger(ResultsFormatter.class.getName());

    public static final String TYPE = "JSON-FORMATTED";
    public static final String EXT = "json-formatted";
	private static final String RESULTS = "results";
	private static final String COLUMNS = "columns";
	private static final String COLUMNS_NAME = "name";
	private static final String COLUMNS_TYPE = "type";
	private static final String ITEMS = "items";
	private boolean _topLevel = true;
	/**
	 * Created in start and used by every later call; it stays null until start has run.
	 */
	private JsonGenerator jGen = null;
	/**
	 * Column names captured in start, handed to handleColumnNewVal in end together with the last
	 * row's values.
	 */
	private ArrayList<String> m_colnames = null;
	/**
	 * Text form of each value printed for the current row, replaced in startRow; a null value and
	 * any type -10 column are stored as an empty string.
	 */
	private ArrayList<String> m_currRow = null;
	
    public JSONPrettyFormatter() {
        super(TYPE, Messages.getString("JSONFormatter.0"), EXT);//Array of JSON objects //$NON-NLS-1$
    }
    
    public void setTopLevel(boolean topLevel) {
		_topLevel = topLevel;
	}

    
    public void setTableName(String tName) {
    }    

    /**
     * Initialises the output.
     * @throws IOException 
     */
    @Override
    public void start() throws IOException{
       	m_colnames= new ArrayList<String>();
    	for (int i = 0; i < this.getColumnCount(); i++) {
    		m_colnames.add(getColumnName(i));
    	}
   		// The byte stream is used when set; the writer is the fallback.
   		if (getOutputStream() != null) {
			jGen = JSON.std.getStreamingFactory().createGenerator(getOutputStream()).useDefaultPrettyPrinter();
		} else {
			jGen = JSON.std.getStreamingFactory().createGenerator(getOutWriter()).useDefaultPrettyPrinter();
		}
        ((DefaultPrettyPrinter)jGen.getPrettyPrinter()).indentArraysWith(DefaultIndenter.SYSTEM_LINEFEED_INSTANCE);
        
        // FLUSH_PASSED_TO_STREAM makes each jGen.flush also flush the underlying stream or writer;
        // AUTO_CLOSE_JSON_CONTENT closes open arrays and objects if the generator is closed early.
        jGen.enable(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM);
		jGen.enable(JsonGenerator.Feature.AUTO_CLOSE_JSON_CONTENT);
        
        // Leaves four containers open: root object, results array, the single result object and,
        // after the columns, the items array; end closes exactly these four.
        jGen.writeStartObject();
        	//write out the results and the columns
        	jGen.writeFieldName(RESULTS);
            jGen.writeStartArray();
            jGen.writeStartObject();
            // A metadata failure is only logged, so output continues with the items field after
            // whatever part of the columns array was written.
            try {
            	genColumnMetadata();
            } catch (SQLException e) {
            	LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
            jGen.writeFieldName("items");
            jGen.writeStartArray();
        
    }

    private void genColumnMetadata() throws SQLException, IOException {
    	jGen.writeFieldName(COLUMNS);
		// write out the column meta data
		jGen.writeStartArray();
		for (int i=0; i < getWrapper().getColumnCount(); i++) {
			   jGen.writeStartObject();
			   jGen.writeFieldName(COLUMNS_NAME);
			   jGen.writeString(getWrapper().getColumnName(i));
			   jGen.writeFieldName(COLUMNS_TYPE);
			   jGen.writeString(getDataTypeName(i));
			   
			   jGen.writeEndObject();
		}
		jGen.writeEndArray();
		jGen.flush(); 
    }
 
    
    /**
     * Starts output of a new row.
     * @throws IOException 
     */
    @Override
    public void startRow() throws IOException{
        m_currRow = new ArrayList();
        // Only rows numbered above zero get an object; endRow checks the same number, so both
        // calls must see the same row number or the braces no longer balance.
        long row = getResultsFormatterWrapper().getRowNum();
        	// each row with a positive row number becomes an object in the items array
        if(row >0){
        	
        jGen.writeStartObject();	
        }
    }
 
    
    /**
     * Outputs a column and its data.
     * @param col the column
    
     * @param viewIndex the view index
     * @param modelIndex the model index
     */
    
    @Override
    public void printColumn(Object col, int viewIndex, int modelIndex) {
        try {
            
            int type = getDataType(viewIndex);
        String name = getColumnName(viewIndex).toLowerCase();
        jGen.writeFieldName(name);
        Object val = null;
        // Columns of any type other than -10 are written as a single value; for type -10 the value
        // is expanded into a nested array when it is a ResultSet.
        if(type!=-10){
        if (col != null) {
        	try {
        			switch (type) {
        			case Types.BIGINT: 
        			case Types.DECIMAL: 
        			case Types.DOUBLE: 
        			case Types.FLOAT: 
        			case Types.INTEGER: 
        			case Types.NUMERIC: 
        			case Types.REAL: 
        			case Types.TINYINT:		
						// Numbers are written as raw numeric text, unquoted: a BigDecimal 12.50
						// becomes 12.50 in the output, not "12.50".
						if(col instanceof BigDecimal){
							val = ((BigDecimal)col).toString();
							jGen.writeNumber(val.toString());	
						}else{
							val = ((Datum)col).stringValue();
							jGen.writeNumber(val.toString());	
						}
						break;
					case Types.CLOB:
						// When the script.runner.setlong property holds a size, the CLOB text is
						// read up to that limit; a non-null size implies a script context, so the
						// dereference in that branch cannot hit a missing context.
						Integer size = null;
						if (getScriptContext() != null) {
							size = (Integer)getScriptContext().getProperty("script.runner.setlong");
						}
						String store = null; 
						if (size != null) {
							store = DataTypesUtil.stringValue(col, getScriptContext().getCurrentConnection(), size);
						} else {
							store = DataTypesUtil.stringValue(col, getScriptContext() != null ? getScriptContext().getCurrentConnection() : null);
						}
						val = store;
						jGen.writeObject(val);
						
						break;
        			default: 	
						val = getValue(col);
						jGen.writeObject(val);
        			}

        	}catch(SQLException ex) { 
        			LOGGER.log(Level.WARNING, ex.getMessage(),ex);
        	}
        } else {
        	// A null value is written as an empty string, not JSON null.
        	jGen.writeObject("");
        }
        if (val == null) {
        	m_currRow.add("");
        } else {
        	m_currRow.add(val.toString());
        }
        }else{
        	val = col;
        	m_currRow.add("");
        	// get the ResultSet
        	
        	if (val != null) {
        		
        		if (val instanceof ResultSet) {
        			jGen.writeStartArray();

        			// loop through the cursor and write out
        			try {

        				// Each cursor row becomes an object keyed by the lowercased cursor column
        				// names, with every value written as a string; JDBC columns are numbered
        				// from 1, hence the loop from 1 to colCnt.
        				ResultSetMetaData rmeta = ((ResultSet) val).getMetaData();
        				while (((ResultSet) val).next()) {
        					int colCnt = rmeta.getColumnCount();
        					jGen.writeStartObject();
        					for (int i = 1; i < colCnt + 1; i++) {
        						
        						String cname = rmeta.getColumnName(i).toLowerCase();
        						jGen.writeFieldName(cname);
        						jGen.writeObject(DataTypesUtil.stringValue(((ResultSet) val).getObject(i),getScriptContext() != null ? getScriptContext().getCurrentConnection() : null));
        					}
        					jGen.writeEndObject();
        				}

        			} catch (SQLException e) {
        				LOGGER.log(Level.WARNING, e.getMessage(),e);
        			}
        			jGen.writeEndArray();

        		} else {
        			jGen.writeObject("");
        		
        		}
        	}

        }
        } catch (IOException e) {
        }
        
        
    }
    
    /**
     * Completes output of a row.
     */
    @Override
    public void endRow(){
        // Same row-number test as startRow, closing only the objects that startRow opened.
        long row = getResultsFormatterWrapper().getRowNum();
	// close the object opened in startRow for this row
        if(row>0){
        	try {
        		jGen.writeEndObject();
        		jGen.flush();
        	} catch (IOException e) {
        		LOGGER.log(Level.WARNING, e.getMessage(), e);
        	}

        }
    }

    /**
     * Completes the output.
     * @throws IOException 
     */
    @Override
    public void end() throws IOException{
    	// Passes the column names and the last printed row's values to the base class before the
    	// closing brackets are written.
    	handleColumnNewVal(getScriptContext(), m_colnames, m_currRow);  
        // Closes in reverse of start: items array, result object, results array, root object; the
        // flush pushes the tail to the stream.
        jGen.writeEndArray();
        jGen.writeEndObject();
        jGen.writeEndArray();
        jGen.writeEndObject();
        jGen.flush();
    }

	@Override
	public Boolean isCandidateForSpoolMax() {
		return true;
	}
}
