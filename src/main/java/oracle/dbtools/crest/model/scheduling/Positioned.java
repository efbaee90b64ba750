/*
 * Gives an integer position, as SchedulerArgument does from ARGUMENT_POSITION.
 */
package oracle.dbtools.crest.model.scheduling;

public interface Positioned {
	
  int getPosition();

}
