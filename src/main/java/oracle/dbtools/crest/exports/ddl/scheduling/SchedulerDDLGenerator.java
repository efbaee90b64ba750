/*
 * Sets up a DDL generator whose chain holds the schedule, program and job builders, in that order.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;

public class SchedulerDDLGenerator extends DDLGenerator {

	@Override
	protected void initChainOfResponsibility() {
		append(new SSBSchedulerSchedule());
		append(new SSBSchedulerProgram());
		append(new SSBSchedulerJob());
	}
}
