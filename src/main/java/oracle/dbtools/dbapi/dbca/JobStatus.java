package oracle.dbtools.dbapi.dbca;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import oracle.dbtools.common.hyperlinks.Hyperlink;

/**
 * The state of a DBCA job, kept in its folder's {@code status.json}: its status, when it
 * finished, and the lines of the DBCA log. Its links are given to clients only, never saved.
 */
@JsonPropertyOrder({ "status", "finished", "dbca_log", "links" })
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class JobStatus {

	// COMPLETED is the only value; a status.json with any other status fails to read.
	public enum Status {
		COMPLETED
	}

	@JsonProperty("status")
	public Status getStatus() {
		return status;
	}

	@JsonProperty("status")
	public void setStatus(Status status) {
		this.status = status;
	}

	@JsonProperty("finished")
	public String getFinished() {
		return finished;
	}

	@JsonProperty("finished")
	public void setFinished(String finished) {
		this.finished = finished;
	}

	@JsonProperty("dbca_log")
	public List<String> getDBCALog() {
		return dbcaLog;
	}

	@JsonProperty("links")
	public List<Hyperlink> getLinks() {
		return links;
	}

	private Status status;
	private String finished;
	// No setters for the lists: Jackson fills them through their getters when reading, and
	// NON_EMPTY leaves them out while they are empty.
	private final List<String> dbcaLog = new ArrayList<>();
	private final List<Hyperlink> links = new ArrayList<>();
}
