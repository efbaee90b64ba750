/*
 * Compares job arguments by their VALUE property alone, in place of the generic loop over all
 * properties.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public class JobArgumentCompare extends SchedulerObjectCompare{
     
	public JobArgumentCompare(SchedulerObject source, SchedulerObject target) {
		super(source, target);
	}
	
	@Override
	public void compareProperties() {
		// Runs from the base constructor, with a case-sensitive comparison.
		String sval = source.getProperty("VALUE");
		String tval = target.getProperty("VALUE");
		if(sval == null ){
			if( tval != null && !tval.isEmpty())
				setNullAttrList.add("VALUE".toUpperCase());
		}else{ // not null
			if(tval == null || !sval.equals(tval)){
				diffMap.put("VALUE", sval);
			}
		}
	}

	@Override
    public boolean isModified(){
		// Unlike compareProperties, this ignores case and treats even an empty target as a change
		// when the source is null. It records the result again on every call.
		String sval = source.getProperty("VALUE");
		String tval = target.getProperty("VALUE");
		if(sval == null ){
			if( tval == null )
				return  false;
			setNullAttrList.add("VALUE");
			return true;
		}else{ 
			if(tval != null && sval.equalsIgnoreCase(tval)) return false;
		}
		diffMap.put("VALUE", sval);
		return true;
	}
}
