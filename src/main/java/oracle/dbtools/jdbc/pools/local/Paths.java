/*
 * Holds the URL path patterns read from a pool folder's 'paths' file, trimmed, lowercased and kept
 * sorted. read accepts either the folder or the file itself, parses lines through
 * CommentedLineReader into a Builder, and returns a shared EMPTY instance when the file is missing
 * or yields no paths; write emits the set one path per line.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.util.CommentedLineReader;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The content read from a 'paths' file.
 * <pre>
 *  /a/b/c
 *  /x/y/z
 * </pre>
 */
class Paths {

  private final Set<String> paths;
  
  private Paths( Set<String> paths ){
    // Copying into a TreeSet sorts the paths, so paths() and write list them alphabetically rather
    // than in file order: "/b" then "/a" comes back as [/a, /b].
    this.paths = Collections.unmodifiableSortedSet(new TreeSet<>(paths));
  }
  
  @Override
  public String toString() {
    return "Paths [paths=" + paths + "]";
  }

  Set<String> paths(){
    return paths;
  }
  
  static boolean hasPaths( Path folder ){
    if( Files.isDirectory(folder) ){
      Path resolved = folder.resolve(PATHS);
      return Files.isRegularFile(resolved);
    }
    return false;
  }
  
  Paths write( Appendable output ) throws IOException{
    for( String path : paths ){
      output.append(path);
      output.append('\n');
    }
    return this;
  }
  
  static Paths read( Path fspath, Log log ) throws IOException {
    Path resolved = fspath;
    
    // A non-directory argument is treated as the file itself; a missing file returns EMPTY instead
    // of throwing.
    if( Files.isDirectory(fspath) ){
      resolved = fspath.resolve(PATHS);
    }
    if( Files.exists(resolved) ){
      
      try( BufferedReader r =  Files.newBufferedReader(resolved) ){
        return read(r, log);
      }
    }
    return EMPTY;
  }
  
  static Paths read( Reader reader, Log log ) throws IOException {
    CommentedLineReader lines = new CommentedLineReader(reader);
    Builder b = builder();
    
    for( String line = lines.readLine(); null != line; line = lines.readLine() ){
      String path = line.trim().toLowerCase();
      // A line that trims to exactly "/" is dropped with a warning; any other line is added, for
      // example " /Foo/Bar " as "/foo/bar".
      if("/".equals(path)){
        log.warning("Invalid pattern '" + path + "' found in paths file. Try defining a default pool instead.");
      }else{
        b.path(path);
      }
    }
    return b.build();
  }
  
  static Builder builder(){
    return new Builder();
  }

  static class Builder {
    
    Paths build(){
      if( paths.isEmpty() ) return EMPTY;
      return new Paths(paths);
    }
    
    Builder path( String path ){
      paths.add( path.toLowerCase() );
      return this;
    }
    private final Set<String> paths;
    
    Builder(){
      paths = new LinkedHashSet<>();
    }
  }
  
  private static final Paths EMPTY = new Paths( Collections.emptySet() );
  private static final String PATHS = "paths";
}
