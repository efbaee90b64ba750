package oracle.dbtools.rest.script.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A script sent for REST-enabled SQL: the processes run in turn, and how the response is written.
 */
public class Script implements Iterable<SQLProcess> {

	/**
	 * How the response is written.
	 */
	public static final class ResponseFormat {
		/**
		 * Shared default: statement output is written into the response.
		 */
		public static final ResponseFormat DEFAULT = new ResponseFormat(true);

		public ResponseFormat(boolean response) {
			this.response = response;
		}

		/**
		 * @return true when the statements' output goes into the response
		 */
		public boolean getResponse() {
			return response;
		}

		private final boolean response;
	}

	private Script(Builder builder) {
		// The processes are copied and wrapped, so the script cannot change after build and
		// iteration cannot remove from it.
		processes = Collections.unmodifiableList(new ArrayList<>(builder.processes));
		responseFormat = builder.responseFormat;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public Iterator<SQLProcess> iterator() {
		return processes.iterator();
	}

	public ResponseFormat getResponseFormat() {
		return responseFormat;
	}

	public static final class Builder {
		public Builder addSQLProcess(SQLProcess process) {
			processes.add(process);
			return this;
		}

		public Builder responseFormat(ResponseFormat responseFormat) {
			this.responseFormat = responseFormat;
			return this;
		}

		public Script build() {
			return new Script(this);
		}

		private final List<SQLProcess> processes = new ArrayList<>();
		/**
		 * A script whose builder is given no format writes output into the response.
		 */
		private ResponseFormat responseFormat = ResponseFormat.DEFAULT;
	}

	private final List<SQLProcess> processes;
	private final ResponseFormat responseFormat;
}
