package oracle.dbtools.jdbc.pools.local;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.util.CommentedLineReader;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * Decides how requests reach a pool: by host name when a hostnames file exists, otherwise by a
 * path prefix.
 */
class LocalPoolRequestMappers {

    private final Log log;
    private final RequestMappers mappers;
    private static final String HOST_NAMES = "hostnames";
    private static final String COMMENT = "^\\s#.*$"; //$NON-NLS-1$
    
    LocalPoolRequestMappers(Log log, RequestMappers mappers) {
        this.log = log;
        this.mappers = mappers;
    }
    
    RequestMapper mapper(Path poolFolder) {
        final Path hostNames = poolFolder.resolve(HOST_NAMES);
        if (Files.isRegularFile(hostNames)) {
            // Starts from a mapper that matches any path and restricts it to the listed hosts.
            final RequestMapper.Builder mapper = mappers.anyPath().modify();
            try (BufferedReader reader = Files.newBufferedReader(hostNames, StandardCharsets.UTF_8)) {
                final CommentedLineReader lines = new CommentedLineReader(reader);
                for (String line = lines.readLine(); null != line; line = lines.readLine()) {
                    // XXX, could possibly support IP addressing and how much local configuration of
                    // local host names of machine to IP addresses might be needed?
                    final String host = line.trim();
                    // Each line, trimmed, is taken as one host name.
                    mapper.host(host);
                }
            }
            catch (IOException e) {
                // On a read error, hosts read so far are kept and the mapper is still built.
                log.severe("Error while attempting to read: " + hostNames.toAbsolutePath().toString());
                log.severe(e); // eat full stack trace
            }
            
            return mapper.build();
        }
        
        // no host names, take the folder name as the root of the path
        final String basePath = poolFolder.getFileName().toString().toLowerCase();
        return mappers.basePath(basePath); 
    }
}
