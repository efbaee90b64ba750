/*
 * Compares two scheduler programs by their properties and, when both objects are programs, by a
 * positional comparison of their sorted argument lists. A difference of either kind marks the
 * program modified. The argument getters return empty lists when no argument comparison was made.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.crest.model.scheduling.SchedulerArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;

public class SchedulerProgramCompare extends SchedulerObjectCompare {
	
	ArgumentsCollectionCompare comp = null;

	public SchedulerProgramCompare(SchedulerObject source, SchedulerObject target) {
		super(source, target);
        // The argument comparison is built only after the base constructor has finished comparing
        // properties.
        if(source instanceof SchedulerProgram && target instanceof SchedulerProgram){
            comp = new ArgumentsCollectionCompare(((SchedulerProgram)source).getSortedArguments(), ((SchedulerProgram)target).getSortedArguments());
        }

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
}
