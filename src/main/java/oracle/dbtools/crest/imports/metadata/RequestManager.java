/*
 * Dispatches a request across a fixed chain of processors, registered in a static initializer with
 * the hello handler first and the DataGuide handler second. handleRequest calls them in that order
 * and returns the first result flagged processed, or null if none is. A processor either places
 * its output in RequestResult.result or writes it straight to the ContentWrapper.
 */
package oracle.dbtools.crest.imports.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes a request to each registered processor in turn until one of them
 * reports it as processed.
 */
public class RequestManager
{
	public static String CT_HTML = "text/html";
	public static String CT_CSS =  "text/css";
	public static String CT_JSON = "application/json";
	public static String CT_JSON_UTF8 = "application/json;charset=UTF-8";
	public static String CT_TEXT =  "text/plain;charset=UTF-8";

	/**
	 * List order is priority order: an earlier processor that claims a request hides all later
	 * ones.
	 */
	static List<RequestProcessor> processors = new ArrayList<RequestProcessor>();
	
	static
	{
		processors.add((RequestProcessor)RequestManager::processHelloRequest);
		processors.add((RequestProcessor)DataGuideRequestProcessor::processDataGuideRequest);		
	}
	
	public interface RequestProcessor
	{
		RequestResult processRequest(Connection conn, String url, ContentWrapper cw, Map<String, Boolean> options); 
	}
	
	public static interface ContentWrapper {
		
		

		public OutputStream getOutputStream() throws IOException;
		
		public Writer getWriter() throws IOException;
		
		public void setContentType(String contentType);
		
		public String getContentType();
		
		public InputStream getInputStream() throws IOException;
		
		public String[] getParameterValues(String value);
		
		public Map<String, String[]> getParameterMap();
		
		public String getParameter(String value);

		public void setStatus(int sc);
		
		public void addHeader(String name, String value);

	}

	/**
	 * Defaults to JSON UTF-8 with processed false. A processor must set processed, or
	 * handleRequest discards the result and moves on.
	 */
	public static class RequestResult
	{
		public String contentType = CT_JSON_UTF8;
		public String error;
		public String returnCode;
		public String result;
		
		public boolean needsGzip = false;
		public boolean returnedToStream = false;
		public boolean returnedWriter = false;
		public boolean processed = false;
	}
	
	public static RequestResult handleRequest(Connection conn, String url, ContentWrapper cw, Map<String, Boolean> options)
	{
		for(RequestProcessor proc:processors)
		{
			RequestResult rr=proc.processRequest(conn, url, cw, options);
			if(rr!=null && rr.processed) return rr;
		}
		
		return null;
	}
	
	/**
	 * "hello" answers through the result field; "hello2" writes JSON to the writer and leaves
	 * result null. Any other oper returns null so the chain continues. An IOException while
	 * writing is printed, and the request still counts as processed.
	 */
	public static RequestResult processHelloRequest(Connection conn, String url, ContentWrapper cw, Map<String, Boolean> options)
	{
		String oper=cw.getParameter("oper");
		if(oper != null && "hello".equalsIgnoreCase(oper))
		{
			RequestResult rr=new RequestResult();
			rr.result="Hello in string";
			rr.contentType=CT_TEXT;
			rr.processed=true;
			return rr;
		}

		if(oper != null && "hello2".equalsIgnoreCase(oper))
		{
			RequestResult rr=new RequestResult();
			try {
				cw.getWriter().write("{\"result\":\"Hello in stream\"}");
			} catch (IOException e) {
				e.printStackTrace();
			}
			rr.contentType=CT_JSON_UTF8;
			rr.processed=true;
			return rr;
		}

		return null;
	}

	public static void main(String[] args)
	{		
	}

}
