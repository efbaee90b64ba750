/*
 * Fills a SchedulerObject from one JSON object: each member name and scalar value is decoded with
 * StringUtilities.decodeAttributeValueJSON and passed to setProperty. Arrays of objects become
 * child objects that are filled recursively and attached with addObject, and validate runs once
 * all members of an object are set. The static helpers turn single values, or arrays of objects,
 * into plain strings or sorted string maps with the same quote stripping and decoding. Instances
 * hold no fields, so one can serve any number of calls.
 */
package oracle.dbtools.crest.model.scheduling;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import oracle.dbtools.crest.util.string.StringUtilities;

public class JSONToSchedulerObject {
	
	public final static String EMPTY_STR = "";

	/**
	 * Prints the NLS string after encodeAttributeValueJSON and again after decoding, so the two
	 * lines can be compared.
	 */
	public static void main(String[] args) {
		String json = "{\r\n" + 
				"\"owner\":\"SCHED_DEMO_USER\",\r\n" + 
				"\"job_name\":\"RAND_EXEC_HOUR0_20_40\",\r\n" + 
				"\"job_style\":\"REGULAR\",\r\n" + 
				"\"program_owner\":\"SCHED_DEMO_USER\",\r\n" + 
				"\"program_name\":\"RANDOM_EXEC_TIME\",\r\n" + 
				"\"schedule_type\":\"CALENDAR\",\r\n" + 
				"\"start_date\":\"2021-09-09T09:32:05Z\",\r\n" + 
				"\"repeat_interval\":\"freq=hourly;byminute=0,20,40\",\r\n" + 
				"\"job_class\":\"DEFAULT_JOB_CLASS\",\r\n" + 
				"\"enabled\":\"TRUE\",\r\n" + 
				"\"auto_drop\":\"FALSE\",\r\n" + 
				"\"job_priority\":\"3\",\r\n" + 
				"\"store_output\":\"TRUE\",\r\n" + 
				"\"stop_on_window_close\":\"FALSE\",\r\n" + 
				"\"instance_stickiness\":\"TRUE\",\r\n" + 
				"\"nls_env\":\"NLS_LANGUAGE=&apos;AMERICAN&apos; NLS_TERRITORY=&apos;AMERICA&apos; NLS_CURRENCY=&apos;$&apos; NLS_ISO_CURRENCY=&apos;AMERICA&apos; NLS_NUMERIC_CHARACTERS=&apos;.,&apos; NLS_CALENDAR=&apos;GREGORIAN&apos; NLS_DATE_FORMAT=&apos;DD-MON-RR&apos; NLS_DATE_LANGUAGE=&apos;AMERICAN&apos; NLS_SORT=&apos;BINARY&apos; NLS_TIME_FORMAT=&apos;HH.MI.SSXFF AM&apos; NLS_TIMESTAMP_FORMAT=&apos;DD-MON-RR HH.MI.SSXFF AM&apos; NLS_TIME_TZ_FORMAT=&apos;HH.MI.SSXFF AM TZR&apos; NLS_TIMESTAMP_TZ_FORMAT=&apos;DD-MON-RR HH.MI.SSXFF AM TZR&apos; NLS_DUAL_CURRENCY=&apos;$&apos; NLS_COMP=&apos;BINARY&apos; NLS_LENGTH_SEMANTICS=&apos;BYTE&apos; NLS_NCHAR_CONV_EXCP=&apos;FALSE&apos;\",\r\n" + 
				"\"allow_runs_in_restricted_mode\":\"FALSE\",\r\n" + 
				"\"comments\":\"starting hourly on minute 0,20,40\",\r\n" + 
				"\"restartable\":\"FALSE\",\r\n" + 
				"\"has_constraints\":\"FALSE\",\r\n" + 
				"\"fail_on_script_error\":\"FALSE\",\r\n" + 
				"\"parallel_instances\":\"FALSE\"\r\n" + 
				"}";

		String nls = "NLS_LANGUAGE='AMERICAN' NLS_TERRITORY='AMERICA' NLS_CURRENCY='$' NLS_ISO_CURRENCY='AMERICA' NLS_NUMERIC_CHARACTERS='.,' NLS_CALENDAR='GREGORIAN' NLS_DATE_FORMAT='DD-MON-RR' NLS_DATE_LANGUAGE='AMERICAN' NLS_SORT='BINARY' NLS_TIME_FORMAT='HH.MI.SSXFF AM' NLS_TIMESTAMP_FORMAT='DD-MON-RR HH.MI.SSXFF AM' NLS_TIME_TZ_FORMAT='HH.MI.SSXFF AM TZR' NLS_TIMESTAMP_TZ_FORMAT='DD-MON-RR HH.MI.SSXFF AM TZR' NLS_DUAL_CURRENCY='$' NLS_COMP='BINARY' NLS_LENGTH_SEMANTICS='BYTE' NLS_NCHAR_CONV_EXCP='FALSE'";
				
		String enc = StringUtilities.encodeAttributeValueJSON(nls);
		System.out.println(enc);
		System.out.println(StringUtilities.decodeAttributeValueJSON(enc));
		
		
	}
	
	/**
	 * Any exception while reading is caught here, and object then receives no properties.
	 */
	public void transformToObject(SchedulerObject object, InputStream stream) {
		
		JsonObject jdoc = null;
				
		try {
			
			jdoc = Json.createReader(stream).readObject();
			processProperties(object, jdoc);
		} catch (Exception ex) {
			
		}
				
	}
	
	/**
	 * Encodes the text as UTF-8 before parsing; a null json throws inside the try and is printed
	 * like a parse error.
	 */
	public void transformToObject(SchedulerObject object, String json) {
		
		JsonObject jdoc = null;
				
		try {
			
			InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
			jdoc = Json.createReader(stream).readObject();
			processProperties(object, jdoc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
	}
	
	/**
	 * A null pmElement does nothing, not even validate. Any Throwable from setProperty,
	 * processArray or validate is printed and ends the loop, so members already set stay on obj.
	 */
	public void processProperties(SchedulerObject obj, JsonObject pmElement) {

		try {
			if (pmElement != null) {
				for (Map.Entry<String, JsonValue> entry : pmElement.entrySet()) {
					String name = entry.getKey();
					JsonValue val = entry.getValue();
					JsonValue.ValueType type = val.getValueType();
					// JSON null is passed as a Java null; this runs before the empty-name check,
					// so even a member named "" is set.
					if (JsonValue.NULL.equals(val)) {
								obj.setProperty(StringUtilities.decodeAttributeValueJSON(name), null);
							continue;
					}
					// Arrays are never stored as a property, but a nested JSON object falls
					// through and is stored as its JSON text.
					if (type.equals(JsonValue.ValueType.ARRAY) && val instanceof JsonArray) {
						processArray(obj, name, (JsonArray)val);
						continue;
					}
					// Example: "job_priority":"3" gives 3, and a JSON number 3 or boolean true
					// gives 3 or true as written.
					String evalue = getString(val);
					if (name != null && evalue != null && !EMPTY_STR.equals(name)) {
						obj.setProperty(StringUtilities.decodeAttributeValueJSON(name), StringUtilities.decodeAttributeValueJSON(evalue));
					}
				}

				obj.validate();

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each object element gets an empty child from createObjectForCollection, is filled and
	 * validated through processProperties, and only then is added; other elements, and a null
	 * child, are skipped.
	 */
	public void processArray(SchedulerObject obj, String name, JsonArray jarr) {
		jarr.forEach(arrval -> {
			if (arrval instanceof JsonObject) {
				SchedulerObject so = obj.createObjectForCollection(name);
				if (so != null) {
					processProperties(so,(JsonObject)arrval);
					obj.addObject(name,so);
				}
			}
		});
	}
	
	/**
	 * Returns undecoded text, or null when key is absent; getJsonString throws ClassCastException
	 * if the member is not a string.
	 */
	public static String getString(JsonObject object, String key) {
		JsonString js = object.getJsonString(key);
		if (js != null)
			return getString(js);
		
		return null;
	}
	
	/**
	 * Never throws on type: strings are decoded unless empty, a missing key or nested object gives
	 * null, and numbers, booleans, arrays or JSON null return their undecoded JSON text, such as
	 * 42 or null.
	 */
	public static String getDecodedString(JsonObject object, String key) {
		JsonValue js = object.get(key);
		if (js != null && js instanceof JsonString) {
			String value = getString(js);
			if (value != null && !value.isEmpty()) {
				value = StringUtilities.decodeAttributeValueJSON(value);
			}
			return value;
		} else if (js == null || js instanceof JsonObject) {
			return null;
		}
		
		return getString(js);
	}
	
	/**
	 * Strips one pair of surrounding quotes from the JSON text, so "abc" gives abc and "" gives
	 * the empty string; other values keep their text, such as 3, true or null.
	 */
	public static String getString(JsonValue value) {

		String res = EMPTY_STR;
		
		res = value.toString();
		if (res.equals("\"\"")) {
			res = EMPTY_STR;
		} else if (res.startsWith("\"") && res.endsWith("\"")) {
			res = res.substring(1, res.length() - 1);
		}

		return res;
	}
	
	/**
	 * One TreeMap per object element, keys sorted; non-objects are skipped, and if two names
	 * decode alike the later one wins.
	 */
	public static List<Map<String, String>> getArrayAsListOfMaps(JsonArray array) {
		
		List<Map<String, String>> list = new ArrayList<>();
		
		if (array.size() > 0) {
			for (JsonValue value : array) {
				if (value instanceof JsonObject) {
					Map<String, String> map = new TreeMap<>(); 
					for (Map.Entry<String, JsonValue> entry : ((JsonObject)value).entrySet()) {
						String name = entry.getKey();
						String evalue = getString(entry.getValue());
						map.put(StringUtilities.decodeAttributeValueJSON(name), StringUtilities.decodeAttributeValueJSON(evalue));
					}
					
					list.add(map);
				}
			}
		}
		
		return list;
			
		
	}
	
	
	/**
	 * Same conversion as getArrayAsListOfMaps, but appends to the caller's list, which must be
	 * non-null when array has elements.
	 */
	public static void processArrayToListOfMaps(JsonArray array, List<Map<String, String>> list) {
		
		
		if (array.size() > 0) {
			for (JsonValue value : array) {
				if (value instanceof JsonObject) {
					Map<String, String> map = new TreeMap<>(); 
					for (Map.Entry<String, JsonValue> entry : ((JsonObject)value).entrySet()) {
						String name = entry.getKey();
						String evalue = getString(entry.getValue());
						map.put(StringUtilities.decodeAttributeValueJSON(name), StringUtilities.decodeAttributeValueJSON(evalue));
					}
					
					list.add(map);
				}
			}
		}
		
			
		
	}
	
}
