/*
 * Matches scheduler arguments from a source list and a target list by position and works out the
 * changes when the object is built. A target argument with no source argument at its position goes
 * to the remove list. A source argument goes to the add list when it is new, or when its
 * properties differ from the target argument it matched.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.scheduling.SchedulerArgument;

public class ArgumentsCollectionCompare {
	List<SchedulerObjectCompare> list = new ArrayList<SchedulerObjectCompare>();
	List<SchedulerArgument> source;
	List<SchedulerArgument> target;
	List<SchedulerArgument> toRemove = new ArrayList<SchedulerArgument>();
	List<SchedulerArgument> toAdd = new ArrayList<SchedulerArgument>();
	public ArgumentsCollectionCompare(List<SchedulerArgument> source, List<SchedulerArgument> target) {
		this.source = source; this.target = target;
		scan();
	}
	
	void scan(){
		processToRemove();
		processToAdd();
	}
	
	void addToList(List<SchedulerArgument> list, SchedulerArgument arg){
    	if (!list.contains(arg))
    		list.add(arg);
	}
	
	void processToRemove(){
		if(source.size() == 0){
			toRemove.addAll(target);
			return;
		}
		for(SchedulerArgument arg : target){
    		// Example: with source positions 1 and 2 and target positions 2 and 3, only position 3
    		// is removed.
    		SchedulerArgument s = getArgumentByPosition(source, arg.getPosition());
    		if(s == null){
    			toRemove.add(arg);
    		}
		}
	}

	void processToAdd(){
		if(target.size() == 0){
			// With an empty target, every source argument is added without comparing properties.
			toAdd.addAll(source);
			return;
		}
		for(SchedulerArgument arg : source){
    		SchedulerArgument s = getArgumentByPosition(target, arg.getPosition());
    		if(s == null){
    			toAdd.add(arg);
    		}else{
    			// A changed argument is only re-added here; it is not also put in the remove list.
    			SchedulerObjectCompare comp = new SchedulerObjectCompare(arg, s);
    		    if(comp.isModified())
    		    	toAdd.add(arg);
    		}
		}
	}

	
    /**
     * Returns the first argument with the given position, or null when none matches.
     */
    public SchedulerArgument getArgumentByPosition(List<SchedulerArgument> args, int position){
        for(SchedulerArgument arg : args){
        	if(position == arg.getPosition())
        		return arg;
	    }
        return null;
    }
	

	public List<SchedulerArgument> getToRemove() {
		return toRemove;
	}

	public List<SchedulerArgument> getToAdd() {
		return toAdd;
	}
	
	public boolean isModified(){
		return toRemove.size() > 0 || toAdd.size() > 0;
	}

}
