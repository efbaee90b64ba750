/*
 * Keeps the on-disk record of DBCA jobs, one directory per job under the Oracle base's
 * oradata/jobs/<home name> tree, each holding a status.json file plus the dbca.out and dbca.fin
 * files that the job writes. jobPath and jobDirectoryPath locate a job's directory, jobDirectories
 * lists the jobs, and getJobStatus and saveJobStatus read and rewrite status.json as JSON through
 * the caller's ObjectMapper. Reading a status also folds in dbca.out as the log and marks the job
 * completed once dbca.fin exists, saving that change back. IO failures mostly surface as
 * InternalServerException.
 */
package oracle.dbtools.dbapi.dbca;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.environment.OracleBase;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.logging.Log;

public class JobUtils {

    public static final String DBCA_FINISHED_FILE = "dbca.fin";
    public static final String DBCA_OUT_FILE = "dbca.out";
    public static final String JOBS_STATUS_FILE = "status.json";
    private static final String JOBS_DIR = "jobs";
    private static final String ORA_DATA_DIR = "oradata";

    public static void deleteJobDirectory(Path jobDirPath, Log log) throws IOException {
        // Reverse path order puts each entry before the directory that contains it (for example
        // jobs/x/status.json before jobs/x), so each directory is already empty when its turn to
        // be deleted comes.
        List<Path> paths = Files.walk(jobDirPath).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        for (Path path : paths) {
            log.fine("JobUtils deleteJobDirectory about to delete " + path);
            Files.deleteIfExists(path);
        }
    }

    public static JobStatus getJobStatus(Path jobPath, ObjectMapper jsonMapper) {
        // A job with no status.json yet gets a fresh default JobStatus, and nothing is written.
        if (!Files.exists(jobPath.resolve(JOBS_STATUS_FILE))) {
            return new JobStatus();
        }
        try (InputStream statusFile = Files.newInputStream(jobPath.resolve(JOBS_STATUS_FILE))) {
            JobStatus jobStatus = jsonMapper.readValue(statusFile, JobStatus.class);
            Path dbcaOut = jobPath.resolve(DBCA_OUT_FILE);
            if (Files.exists(dbcaOut)) {
                // The stored log lines are replaced, not appended to, so the log always mirrors
                // the current dbca.out.
                jobStatus.getDBCALog().clear();
                jobStatus.getDBCALog().addAll(Files.readAllLines(dbcaOut));
            }
            if (jobStatus.getStatus() != JobStatus.Status.COMPLETED) {
                // the presence of the dbca.fin file marks the job as completed
                JobStatus.Status existingStatus = jobStatus.getStatus();
                Path dbcaFinishedFile = jobPath.resolve(DBCA_FINISHED_FILE);
                // When dbca.fin exists, its last-modified time becomes the finished time.
                if (Files.exists(dbcaFinishedFile)) {
                    jobStatus.setStatus(JobStatus.Status.COMPLETED);
                    BasicFileAttributes dbcaFinFileAttrs = Files.readAttributes(dbcaFinishedFile, BasicFileAttributes.class);
                    jobStatus.setFinished(dbcaFinFileAttrs.lastModifiedTime().toString());
                }
                // The status is written back only when it actually moved to COMPLETED, so later
                // reads take the early path at the COMPLETED check.
                if (jobStatus.getStatus() != existingStatus) {
                    saveJobStatus(jobStatus, jobPath, jsonMapper);
                }
            }
            return jobStatus;
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
    }

    /**
     * Returns the immediate entries of jobPath that contain a status.json, newest first; if
     * listing fails partway, the entries gathered so far are returned.
     */
    public static List<Path> jobDirectories(Path jobPath, Log log) {
        List<Path> entries = new ArrayList<>();

        try (DirectoryStream<Path> jobsDirStream = Files.newDirectoryStream(jobPath)) {
            for (Path entry : jobsDirStream) {
                // only include subdirs that have a status.json file
                Path jobStatusJson = entry.resolve(JOBS_STATUS_FILE);
                if (Files.exists(jobStatusJson)) {
                    entries.add(entry);
                }
            }
        } catch (IOException e) {
            // there is no special handling for this which means the job history would be incomplete
            // so just log the error and carry on
            log.fine(e);
        }
        // sort in descending order of last modified
        Collections.sort(entries, new Comparator<Path>() {
            @Override
            public int compare(Path o1, Path o2) {
                try {
                    // An entry whose time cannot be read compares as equal, so it keeps no fixed
                    // place in the order instead of failing the sort.
                    return Files.getLastModifiedTime(o1).compareTo(Files.getLastModifiedTime(o2));
                } catch (IOException e) {
                    // log finest message and carry on
                    log.finest(e.getMessage());
                    return 0;
                }

            }
        }.reversed());
        return entries;
    }

    /**
     * Builds <oracle base>/oradata/jobs/<home name>; nothing is created here.
     */
    public static Path jobDirectoryPath(OracleBase oracleBase, OracleHome oracleHome) {
        Path oraDataDir = oracleBase.path().resolve(ORA_DATA_DIR);
        Path jobsDir = oraDataDir.resolve(JOBS_DIR);
        return jobsDir.resolve(oracleHome.name());
    }

    // if createIfNotFound is true then will create jobPath directory and return it, even if it doesn't
    // already exist.
    public static Path jobPath(OracleBase oracleBase, OracleHome oracleHome, String jobId, boolean createIfNotFound) {
        if (jobId == null) {
            throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(DBAPIMessages.class, "JobNotFound", "")));
        }
        Path jobsDir = jobDirectoryPath(oracleBase, oracleHome).normalize();
        // Normalizing before the containment check turns an id such as "../other" into a path
        // outside jobsDir, and "." into jobsDir itself; both are refused as not found.
        Path jobPath = jobsDir.resolve(jobId).normalize();
        if (!jobPath.startsWith(jobsDir) || jobPath.equals(jobsDir)) {
            throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(DBAPIMessages.class, "JobNotFound", "")));
        }
        if (!Files.exists(jobPath)) {
            if (!createIfNotFound) {
                throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(DBAPIMessages.class, "JobNotFound", "")));
            }
            try {
                Files.createDirectories(jobPath);
            } catch ( IOException cause ) {
                throw new InternalServerException(cause);
            } catch ( SecurityException secEx ) {
                throw new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, secEx);
            }
        }
        return jobPath;
    }

    public static void saveJobStatus(JobStatus outputWrapper, Path jobPath, ObjectMapper jsonMapper) {
        Path jobStatus = jobPath.resolve(JOBS_STATUS_FILE);
        try {
            // The old file is removed first, then the new content is written in full.
            Files.deleteIfExists(jobStatus);
        } catch (IOException ex) {
            throw new InternalServerException(ex);
        }
        try (OutputStream statusFile = Files.newOutputStream(jobPath.resolve(JOBS_STATUS_FILE))) {
            // This clears the links on the caller's own object, not on a copy.
            outputWrapper.getLinks().clear(); // links are not persisted
            jsonMapper.writeValue(statusFile, outputWrapper);
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
    }
}
