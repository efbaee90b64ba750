/*
 * Compares two scheduler jobs. The base class compares their properties, and this class supplies
 * job-specific equality for the repeat interval and the action. When both objects are jobs, their
 * sorted argument lists are also compared by position. A difference in either comparison marks the
 * job modified.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.scheduling.SchedulerArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public class SchedulerJobCompare extends SchedulerObjectCompare {
	
	ArgumentsCollectionCompare comp = null;

	public SchedulerJobCompare(SchedulerObject source, SchedulerObject target) {
		super(source, target);
        // Without two jobs there is no argument comparison, and both argument getters return empty
        // lists.
        if(source instanceof SchedulerJob && target instanceof SchedulerJob){
            comp = new ArgumentsCollectionCompare(((SchedulerJob)source).getSortedArguments(), ((SchedulerJob)target).getSortedArguments());
        }

	}
	
    @Override
    public boolean hasAttributesToSetNull(){
    	// A changed program name, job type or job action also makes this true, even when nothing
    	// is set to null.
    	boolean has = super.hasAttributesToSetNull();
    	if(has) return true;
        Map<String,String> diff = getDiffMap();
        if(diff.get("PROGRAM_NAME") != null) return true;
        if(diff.get("JOB_TYPE") != null) return true;
        if(diff.get("JOB_ACTION") != null) return true;
    	return false;
    }
    public List<SchedulerArgument> getArgsToRemove(){
        if(comp == null)
            return Collections.emptyList();
        return comp.getToRemove();
    }
    public List<SchedulerArgument> getArgsToAdd(){
        if(comp == null)
            return Collections.emptyList();
        return comp.getToAdd();
    }
    
    @Override
    public boolean isModified(){
    	return super.isModified() || (comp != null && comp.isModified());
    }
    
    
	@Override
	public boolean equalPropertiess(String prop, String sval, String tval) {
		if("REPEAT_INTERVAL".equalsIgnoreCase(prop)){
			// Repeat intervals match when they differ only in case.
			return sval.equalsIgnoreCase(tval);
		}else if("JOB_ACTION".equalsIgnoreCase(prop)){
			if(!sval.equals(tval)){
				// try without quotes
				sval = Token.removeQuotes(sval);
				// Only after an exact mismatch are both values passed through Token.removeQuotes
				// and compared ignoring case.
				tval = Token.removeQuotes(tval);
				return sval.equalsIgnoreCase(tval);
			}else 
				return true;
		}
		return super.equalPropertiess(prop, sval, tval);
	}

}
