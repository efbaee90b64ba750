/*
 * Registers the schedule, program and job comparison handlers, in that order, as the generator's
 * chain of responsibility.
 */
package oracle.dbtools.crest.exports.ddl.scheduling.compare;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;

public class ScheduleComparerDDLGenerator extends DDLGenerator {


    public ScheduleComparerDDLGenerator() {
    }

    @Override
    protected void initChainOfResponsibility() {
        append(new CSSBSchedulerSchedule());
        append(new CSSBSchedulerProgram());
        append(new CSSBSchedulerJob());
       
    }

}
