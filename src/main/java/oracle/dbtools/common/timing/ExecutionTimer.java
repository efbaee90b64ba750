package oracle.dbtools.common.timing;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Measures how long a piece of work takes: each measure started is logged (at FINE) when it stops.
 */
@Provides
public class ExecutionTimer {

	@Inject
	public ExecutionTimer(Log log) {
		this.log = log;
	}

	public ExecutionTiming start() {
		// nanoTime is only meaningful as a difference, so the start serves solely for the elapsed
		// time at stop.
		return new ExecutionTiming(log, System.nanoTime());
	}

	private final Log log;
}
