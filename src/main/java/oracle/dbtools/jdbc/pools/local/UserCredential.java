/*
 * Manages users in a credentials file under a root folder: adding a user with roles, showing one
 * user, removing one, and listing all. Each operation opens a Realm on that file through
 * FileCredentialsStore, and the get, remove and list operations first require the file to exist,
 * otherwise throwing CredentialsNotFoundException. Instances come from Builder, which must set the
 * path before build, and shown users go to the PrintTrait as a padded two-column table.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandPrompt;
import oracle.dbtools.cmdline.io.CommandPromptValue;
import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.credentials.Realm;
import oracle.dbtools.common.credentials.User;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Class handles the creation, listing and removal of users in the local credentials file.
 */
public class UserCredential {  
  /**
   * Add the user credential.
   * @param console reader to capture password block
   * @param usrRoles roles delimited by ','
   * @throws IOException
   */
  public void addUser(CommandConsole console, String usrRoles) throws IOException {
    // Splits on commas; split drops trailing empty pieces, and inner empty ones such as the middle
    // of "a,,b" are filtered later by createUser.
    String[] roles = (usrRoles.contains(",")) ? usrRoles.split(",") : new String[] { usrRoles };

    Translatable prompt = JDBCPoolMessages.from("USER_PASSWORD_PROMPT", name);
    CommandPrompt<char[]> passwordPrompt = CommandPrompt.storedPassword(name, prompt);
    // A null password from the prompt reaches createUser and is rejected there with
    // USER_PASSWORD_MISSING.
    CommandPromptValue<char[]> password = console.get(passwordPrompt);
    
    createUser( password.get(), roles );
  }
  
  public void createUser( final char[] password, final String[] roles ) throws IOException {
    if( password == null ) throw new IOException( JDBCPoolMessages.format("USER_PASSWORD_MISSING", name));
    if( roles == null ) throw new IOException( JDBCPoolMessages.format("USER_ROLES_INVALID", name ));
    
    List<String> validRoles = new ArrayList<>();
    
    // Keeps only non-blank roles, trimmed: [" admin ", " ", "dev"] becomes [admin, dev]; if none
    // remain the user is not created and USER_ROLES_INVALID is thrown.
    for( int i = 0; i < roles.length; i++ ) {
      if( !NullOrEmpty.nullOrEmpty( roles[i] ) && roles[i].trim().length() > 0 ) {
        validRoles.add( roles[i].trim() );
      }
    }
    
    if( validRoles.size() > 0 ) {
      String[] usrRoles = validRoles.stream().toArray(String[]::new);

      Realm realm = realm();    
      realm.createUser( name, password, usrRoles );
      log.info(JDBCPoolMessages.format("USER_CREATED", name, credentials.toString()));
    } else {
      throw new IOException( JDBCPoolMessages.format("USER_ROLES_INVALID", name ));
    } 
  } 
  
  /**
   * Get user information.
   * @throws IOException
   */
  public void getUser() throws IOException {
    // Throws IOException when the file exists but has no such user, and
    // CredentialsNotFoundException naming the "get" subcommand when the file is absent.
    if (fileExist(credentials)) {
      Realm realm = realm();    
      
      User user = realm.user( name );
      
      if( user != null ) {
        displayUserInfo( user );
      } else {
        throw new IOException(JDBCPoolMessages.format("USER_DOES_NOT_EXIST", name, credentials.toString()));
      }
    } else {
      throw new CredentialsNotFoundException( "get", name, credentials );
    }    
  }
  
  /**
   * Remove user.
   * @throws IOException
   */
  public void removeUser() throws IOException {
    if (fileExist(credentials)) {
      Realm realm = realm();    
      
      // removeUser reports false when no user by this name exists, which becomes a
      // USER_DOES_NOT_EXIST error.
      boolean isRemoved = realm.removeUser(name);
      
      if( isRemoved ) {
        log.info(JDBCPoolMessages.format("USER_REMOVED", name));
      } else {
        throw new IOException(JDBCPoolMessages.format("USER_DOES_NOT_EXIST", name, credentials.toString()));
      }
    } else {
      throw new CredentialsNotFoundException( "delete", name, credentials );
    }      
  }  
  
  /**
   * List all users.
   * @throws IOException
   */
  public void listUsers() throws IOException {
    if (fileExist(credentials)) {
      Realm realm = realm();    
      Map<String, String[]> users = realm.users();
      // A null or empty user map is treated as an error rather than printing an empty table.
      if( users != null && users.size() > 0 ) {
        displayMultipleUsersInfo( users ); 
      } else {
        throw new IOException(JDBCPoolMessages.format("USERS_DO_NOT_EXIST", credentials.toString()));        
      }
    } else {
      // Listing involves no single user, so an empty name is passed to the exception.
      throw new CredentialsNotFoundException( "list", "", credentials );
    }        
  }   

  /**
   * Column widths come from this one user's name and joined roles; getFormat raises them to at
   * least 4 and 5.
   */
  private void displayUserInfo( User user ) throws IOException {
    String roles = roles( user.getRoles() );
    String header = getHeader( user.getName().length(), roles.length() );
    String fmt = getFormat( user.getName().length(), roles.length() );
    String userInfo = String.format(fmt, user.getName(), roles);
    StringBuilder sb = new StringBuilder();
    
    String userRoles = sb.append(header)
      .append(userInfo)
      .toString();
    
    out.append(userRoles);    
  }  

  private void displayMultipleUsersInfo( Map<String, String[]> users ) throws IOException {
    int maxUserLen = 4; // length of 'USER'
    int maxRolesLen = 5; // length of 'ROLES'
    // TreeMap sorts rows by user name whatever the realm map's order, while the loop also tracks
    // the widest name and roles string for the columns.
    Map<String, String> usersMap = new TreeMap<String, String>();
    for( String name: users.keySet() ) {
      int nameLen = name.length();
      if( nameLen > maxUserLen ) maxUserLen = nameLen;
      
      String[] usrRoles = users.get( name );
      
      String roles = roles( usrRoles );
      int rolesLen = roles.length();
      if( rolesLen > maxRolesLen ) maxRolesLen = rolesLen;
      
      usersMap.put(name,roles);
    }
    
    StringBuilder sb = new StringBuilder();
    // print header
    String header = getHeader( maxUserLen, maxRolesLen );
    sb.append( header );
    
    String fmt = getFormat( maxUserLen, maxRolesLen );
    
    for( String name: usersMap.keySet() ) {
      String roles = usersMap.get( name );
      String userInfo = String.format(fmt, name, roles);
      sb.append(userInfo);
    }
    
    out.append(sb.toString());
  }
  
  private String getHeader( int col1Len, int col2Len ) throws IOException {
    // Builds a run of dashes of the column width: "-" is left-justified to col1Len characters and
    // the padding spaces turned into dashes, so width 4 gives "----".
    String col1Divider = String.format("%-" + String.valueOf(col1Len) + "s", "-").replace(" ", "-");
    String col2Divider = String.format("%-" + String.valueOf(col2Len) + "s", "-").replace(" ", "-");    
    // The first column gets SPACES_3 extra padding plus one separating space; with widths 4 and 5
    // the format is "%-7s %-5s%n".
    String fmt = "%-" + String.valueOf(col1Len + SPACES_3) + "s %-" + String.valueOf(col2Len) + "s%n";
    String header = String.format(fmt, JDBCPoolMessages.get("USER_HEADER"), JDBCPoolMessages.get("USER_ROLES_HEADER"));
    String divider = String.format(fmt, col1Divider, col2Divider);
    StringBuilder sb = new StringBuilder();
    // The block starts with a blank line, then the header row and the dashed divider.
    return sb.append("\n").append(header).append(divider).toString();    
  }
  
  private String getFormat(int col1Len, int col2Len) {
    // Minimum widths of 4 and 5, the same starting widths displayMultipleUsersInfo uses.
    int col1 = (col1Len > 4) ? col1Len : 4;
    int col2 = (col2Len > 5) ? col2Len : 5;
    String fmt = "%-" + String.valueOf(col1 + SPACES_3) + "s %-" + String.valueOf(col2) + "s%n";    
    return fmt;    
  }
  
  /**
   * Joins roles with ", ", so [admin, dev] becomes "admin, dev"; a null or empty array gives an
   * empty string.
   */
  private String roles( String[] allRoles ) {
    String roles = "";
    if( allRoles != null && allRoles.length > 0 ) {
      StringBuilder sb = new StringBuilder();
      for( int i=0; i<allRoles.length; i++ ) {
        if( i == 0 ) {
          sb.append(allRoles[i]);
        } else {
          sb.append( ", " ).append( allRoles[i] );
        }
      }
      roles = sb.toString();
    }    
    return roles;    
  }
  
  private boolean fileExist( Path path ) throws IOException {
    if (Files.exists(path)) return true;
    return false;
  }
  
  /**
   * A new Realm is opened for each operation; nothing is cached between calls.
   */
  private Realm realm() {
    return FileCredentialsStore.realm( UserCredential.ORDS_REALM, credentials );    
  }
  
  private final Log log;
  private final PrintTrait out;
  private final String name;
  private final Path credentials;
  private static final String CREDENTIALS = "global/credentials"; //$NON-NLS-1$
  
  /**
   * The realm name is the product name followed by " Manager", so every operation addresses the
   * same realm in the file.
   */
  private static final String ORDS_REALM = Version.INSTANCE.getProductName() + " Manager"; //$NON-NLS-1$
  private static final int SPACES_3 = 3;

  /**
   * Return the UserCredentials {@link Builder}.
   * @param log
   * @param out
   * @return builder {@link Builder}
   */
  public static Builder builder(Log log, PrintTrait out) {
    return new Builder(log, out);
  }
  
  /**
   * Access to the local users credentials for {@link Builder}.
   * 
   */
  static class Builder {
    final Log log;
    final PrintTrait out;
    String name; 
    Path path;
    
    /**
     * path must be set first, since the constructor resolves the credentials file against it.
     */
    UserCredential build() {
      return new UserCredential(log, out, path, name);
    }    
    
    Builder(Log log, PrintTrait out) {
      this.log = log;
      this.out = out;
    }
    Builder name( String name ) {
      this.name = name;
      return this;
    }
    Builder path( Path path ) {
      this.path = path;
      return this;
    }
  }  
  
  /**
   * Users credential file.
   * 
   * From Builder build
   * 
   * @param log instance from Builder
   * @param out instance from Builder
   * @param path {@code rootFolder}
   * @param name of user {@code name}
   */
  private UserCredential(Log log, PrintTrait out, Path path, String name) {
    this.log = log;
    this.out = out;
    this.name = name;
    // For a root of /conf the credentials file is /conf/global/credentials.
    credentials = path.resolve(CREDENTIALS);
  }
}
