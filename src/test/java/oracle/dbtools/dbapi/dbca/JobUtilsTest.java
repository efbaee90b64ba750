/*
 * Uses a temporary folder as the Oracle base and a home named db19 to exercise JobUtils. The
 * checks cover resolving job folders with and without creating them, and NotFoundException for
 * missing or escaping names. They also cover listing the job folders that hold a status file,
 * newest first, and deriving a job's status from DBCA output and a finish marker. Last come saving
 * that status and deleting a job folder.
 */
package oracle.dbtools.dbapi.dbca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.environment.OracleBase;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.http.errors.NotFoundException;

/**
 * The DBCA job folders below the Oracle base.
 */
class JobUtilsTest {

	/**
	 * JUnit injects a new temporary folder for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void keepsJobFoldersAndTheirStatus() throws Exception {
		OracleBase base = new OracleBase(dir);
		OracleHome home = new OracleHome("db19");
		ObjectMapper mapper = new ObjectMapper();

		// Passing true creates the folder; passing false only resolves a folder that already
		// exists.
		Path older = JobUtils.jobPath(base, home, "older", true);
		Path newer = JobUtils.jobPath(base, home, "newer", true);
		// Jobs sit under oradata/jobs/<home>/<job> below the base.
		assertEquals(dir.resolve("oradata/jobs/db19/newer"), newer);
		assertEquals(older, JobUtils.jobPath(base, home, "older", false));
		assertThrows(NotFoundException.class, () -> JobUtils.jobPath(base, home, "missing", false));
		// A name that climbs out of the jobs folder is refused even when creating, and nothing is
		// made outside it.
		assertThrows(NotFoundException.class, () -> JobUtils.jobPath(base, home, "../../escaped", true));
		assertFalse(Files.exists(dir.resolve("oradata/escaped")));

		JobUtils.saveJobStatus(new JobStatus(), older, mapper);
		JobUtils.saveJobStatus(new JobStatus(), newer, mapper);
		// Setting older's time to 1000 ms after the epoch puts it after newer in the newest-first
		// listing.
		Files.setLastModifiedTime(older, FileTime.fromMillis(1000));
		// A folder without a status file is left out of the listing.
		Files.createDirectories(JobUtils.jobDirectoryPath(base, home).resolve("no-status"));
		assertEquals(Arrays.asList(newer, older), JobUtils.jobDirectories(JobUtils.jobDirectoryPath(base, home), FallbackLog.log()));

		Files.write(newer.resolve(JobUtils.DBCA_OUT_FILE), Arrays.asList("step 1", "step 2"));
		// DBCA output alone, with no finished marker, leaves the status null.
		assertEquals(null, JobUtils.getJobStatus(newer, mapper).getStatus());
		// The finished marker makes the status COMPLETED, and the output lines become the DBCA
		// log.
		Files.createFile(newer.resolve(JobUtils.DBCA_FINISHED_FILE));
		JobStatus finished = JobUtils.getJobStatus(newer, mapper);
		assertEquals(JobStatus.Status.COMPLETED, finished.getStatus());
		assertEquals(List.of("step 1", "step 2"), finished.getDBCALog());
		// the change of status is saved
		assertTrue(Files.readString(newer.resolve(JobUtils.JOBS_STATUS_FILE)).contains("COMPLETED"));
		// With the marker gone, the finished time is still read back unchanged.
		Files.delete(newer.resolve(JobUtils.DBCA_FINISHED_FILE));
		assertEquals(finished.getFinished(), JobUtils.getJobStatus(newer, mapper).getFinished());

		// The folder still holds the status and output files, so the delete has to remove its
		// contents too.
		JobUtils.deleteJobDirectory(newer, FallbackLog.log());
		assertFalse(Files.exists(newer));
		assertThrows(NotFoundException.class, () -> JobUtils.jobPath(base, home, "newer", false));
	}
}
