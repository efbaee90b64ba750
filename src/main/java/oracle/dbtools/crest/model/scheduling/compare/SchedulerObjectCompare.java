/*
 * Compares a source scheduler object with a target property by property when it is built. Each
 * differing source value goes into a diff map, and each property the source lacks but the target
 * sets goes into a set-null list. Subclasses can override both the comparison and what counts as
 * modified. The other methods read these two collections to report changes and to build qualified
 * names, falling back to the objects' own values for unchanged properties.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.scheduling.SchedulerConstants;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public class SchedulerObjectCompare implements SchedulerConstants{
    SchedulerObject source;
    SchedulerObject target;
    /**
     * Upper-cased names of properties that are null in the source but non-empty in the target; an
     * empty target is ignored.
     */
    List<String> setNullAttrList = new ArrayList<String>();
    /**
     * Maps each property name, in the case the source lists it, to the source value wherever that
     * value differs from the target's.
     */
    Map<String,String> diffMap = new TreeMap<String,String>();


    public SchedulerObjectCompare(SchedulerObject source, SchedulerObject target) {
        this.source = source; this.target = target;
        // Runs before any subclass field initializers, so an override of compareProperties must
        // not rely on subclass fields.
        compareProperties();
    }
    
    public void compareProperties(){
        for(String prop : source.getPropsList()){
            if(source.isPropertyExcludeFromCompare(prop)) continue;
            String sval = source.getProperty(prop);
            String tval = target.getProperty(prop);
            if(sval == null ){
                if( tval != null && !tval.isEmpty())
                    setNullAttrList.add(prop.toUpperCase());
            }else{ // not null
                if(tval == null){
                    diffMap.put(prop, sval);
                    continue;
                }
                if(!equalPropertiess(prop, sval, tval)){
                    diffMap.put(prop, sval);
                }
            }
        }
    }
    
    public boolean equalPropertiess(String prop, String sval, String tval) {
        if(!sval.equals(tval)){
            if(source.isNameProperty(prop)){
                // Name properties also match when they differ only by surrounding spaces and one
                // pair of double quotes.
                tval = getName(tval); sval = getName(sval);
                if(!sval.equals(tval))
                    return false;
            }else return false;
        }
        return true;
    }
    
    public static String getName(String string) {
    	// Example: the input  "EMP"  becomes EMP, while a value quoted at one end only is just
    	// trimmed.
    	string = string.trim();
    	if(string.startsWith("\"") && string.endsWith("\""))
    		return string.substring(1, string.length()-1);
    	else return string;
	}

	public static void main(String args[]){
    }

    public SchedulerObject getSource() {
        return source;
    }

    public SchedulerObject getTarget() {
        return target;
    }

    public List<String> getSetNullAttrList() {
        return setNullAttrList;
    }

    public Map<String, String> getDiffMap() {
        return diffMap;
    }

    public boolean isModified(){
        return (diffMap.size() > 0 || setNullAttrList.size() > 0);    
    }
    
    public String getProperty(String name){
        // The diff map is case-sensitive, so the name is tried as given, then in lower case, then
        // in upper case.
        String value = diffMap.get(name);
        if(value == null){
            value = diffMap.get(name.toLowerCase());
            if(value == null){
                value = diffMap.get(name.toUpperCase());
            }
        }
        return value;
    }

    
    public boolean hasAttributesToSetNull(){
    	return (setNullAttrList.size() > 0);
    }
    
    public boolean hasAttributesToSetNull(Map<String,String> excludeNullsMap) {
		if(setNullAttrList.size() > 0 ){
			int i=0;
			for(String prop : setNullAttrList){
				// True as soon as any set-null property is not a key of the exclusion map.
				if(!excludeNullsMap.containsKey(prop)) return true;
			}
		}
		return false;	
	}
    
    public String getObjectFormattedName(){
    	String name = getSource().getNameFormatted();
    	// The target's name wins whenever a target is present.
    	if(getTarget() != null)
      		name = getTarget().getNameFormatted();
    	return name;
    }
    
    public String getFormattedName(String propOwner, String propName){
		// Takes each value from the diff map or else from the source, and gives owner.name, or
		// just the name when there is no owner. Returns null when the name is missing or empty.
		String name = getProperty(propName);
    	if(name == null)
    		name = getSource().getProperty(propName);
		if(name != null && !name.isEmpty()){
			name = SchedulerObject.getFormatedSimpleName(name);
			String res = "";
			String owner = getProperty(propOwner);
	    	if(owner == null)
	    		owner = getSource().getProperty(propOwner);
	        if(owner != null && !owner.isEmpty()){
	          res = (SchedulerObject.getFormatedSimpleName(owner) + ".");
	        }
	        res += name;
			return res;
      }else return null;
    }
    
    public boolean containsNullProp(String name){
       if(setNullAttrList.size() == 0) return false;    
       // Names in the set-null list are stored upper-cased, so the lookup is upper-cased too.
       boolean res = setNullAttrList.contains(name.toUpperCase());
       return res;
    }
    
    public boolean propertyChanged(String prop){
    	if(getProperty(prop) != null)
    		return true;
    	return false;
    }

    public boolean propertyChanged(String[] props){
    	for(String prop : props){
    		if(getProperty(prop) != null)
    			return true;
    		// Unlike the single-name version, a property being set to null also counts as changed.
    		if(containsNullProp(prop))
    			return true;
    	}
    	return false;
    }

    
	public String getEventQueueSpecFormattedFormatted() {
        String name = getProperty("EVENT_QUEUE_NAME");
        // Falls back to the target rather than the source, and skips the fallback for properties
        // being set to null. The result is owner.queue,agent, with an empty owner or agent left
        // out.
        if(name == null  && !containsNullProp("EVENT_QUEUE_NAME") )
        	name = getTarget().getProperty("EVENT_QUEUE_NAME");
		if(name != null && !name.isEmpty()){
			String res = "";
			String owner = getProperty("EVENT_QUEUE_OWNER");
			if(owner == null && !containsNullProp("EVENT_QUEUE_OWNER") )
				owner = getTarget().getProperty("EVENT_QUEUE_OWNER");
	        if(owner != null && !owner.isEmpty()){
	          res = (SchedulerObject.getFormatedSimpleName(owner) + ".");
	        }
	        res += SchedulerObject.getFormatedSimpleName(name);
	        String agent = getProperty("EVENT_QUEUE_AGENT");
			if(agent == null && !containsNullProp("EVENT_QUEUE_AGENT") )
				agent = getTarget().getProperty("EVENT_QUEUE_AGENT");
	        if(agent != null && !agent.isEmpty()){
	          res += ("," + SchedulerObject.getFormatedSimpleName(agent));
	          
	        }
			return res;
      }else return null;
	}



}
