/*
 * Describes one database object by its name, type and owner, as produced by the dictionary
 * queries. Items sort by a fixed rank of their type, so after sorting the first entry has the
 * lowest-ranked type. The MORE marker stands for the rows left out once a query's row limit is
 * reached.
 */
package oracle.dbtools.lsp.dictionary;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.util.Service;

public class Item implements Comparable<Item> {
	public String name, type, owner;
	public Item(final String name, final String type, final String owner){
		// The MORE marker keeps its "..." name as it is, while every other name goes through
		// addDoubleQuote.
		this.name = LIMIT_TYPE.equals(type) ? name : Service.addDoubleQuote(name);
		this.type = type;
		this.owner = Service.addDoubleQuote(owner);
	}
	public static String LIMIT_TYPE = "LIMIT_TYPE";
	public static Item MORE = new Item("...", LIMIT_TYPE, null);
	@Override
	public String toString(){
		return (owner != null ? owner : "")+"."+type+"."+name;
	}
	static final Map<String, Integer> orderedTypes = new HashMap<String, Integer>();
	static {
	orderedTypes.put("SYNONYM", 0);
	orderedTypes.put("TABLE", 1);
	orderedTypes.put("VIEW",2);
	orderedTypes.put("PACKAGE",3);
	orderedTypes.put("PROCEDURE",4);
	orderedTypes.put("FUNCTION",5); 
	orderedTypes.put("TRIGGER",6);
	orderedTypes.put("TYPE",7);
	orderedTypes.put("INDEX",8);
	orderedTypes.put("MATERIALIZED VIEW",9);
	orderedTypes.put("MATERIALIZED VIEW LOG",10);
	orderedTypes.put("OPERATOR",11);
	orderedTypes.put("QUEUE",12);
	orderedTypes.put("QUEUE TABLE",13);
	orderedTypes.put("SEQUENCE",14);
	orderedTypes.put("DATABASE LINK",15);
	orderedTypes.put("DIRECTORY",16);
	orderedTypes.put("EDITION",17);
	orderedTypes.put("PUBLIC SYNONYM",18);
	orderedTypes.put(LIMIT_TYPE, 42);
	}
	public boolean secondClassCitizen(){
		Integer ord = orderedTypes.get(type);
		if(ord == null) return true;
		if(ord == 0) return true;
		// True for unranked types, for synonyms and for any rank from TYPE onward, so only TABLE
		// through TRIGGER return false.
		if(6 < ord) return true;
		return false;
	}
	@Override
	public int compareTo(Item that) {
		Integer thisOrd = orderedTypes.get(this.type);
		// Unknown types rank 999, after every listed type; for example, TABLE (1) against VIEW (2)
		// gives -1.
		if(thisOrd == null) thisOrd =999;
		Integer thatOrd = orderedTypes.get(that.type);
		if(thatOrd == null) thatOrd =999;
		return thisOrd - thatOrd;
	}
	public String pluralType() {
		if ("INDEX".equalsIgnoreCase(type))
			return "INDEXES";
		if ("DICTIONARY".equalsIgnoreCase(type))
			return "DICTIONARIES";
		if ("DIRECTORY".equalsIgnoreCase(type))
			return "DIRECTORIES";
		return type + "S";
	}
	@Override
	public int hashCode(){
		return name.hashCode();
	}
}
