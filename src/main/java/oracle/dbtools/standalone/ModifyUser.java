package oracle.dbtools.standalone;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.credentials.Realm;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * ModifyUser class creates users in the credentials store.
 *
 */
@Provides
@Command(name = "user",
    description = @TranslatableText(type = StandaloneMessages.class, id = "MODIFYUSER"),
    arguments = {
        @Argument(name = "user",
            description = @TranslatableText(type = StandaloneMessages.class, id = "USER")),
        @Argument(name = "roles", type = String[].class,
            description = @TranslatableText(type = StandaloneMessages.class, id = "ROLES"))
    }
)
public class ModifyUser implements CommandProvider {
    
    /**
     * @param conf the configuration folder
     */
    @Inject
    ModifyUser(@Named("conf-folder") Path conf) {
        this.conf = conf;
    }

    // Needs an interactive console and throws IllegalStateException without one. The password is
    // prompted for before the user is created.
    public void execute(Map<String, Object> values) throws Exception {

        Path home = this.conf;
        String userName = (String) values.get("user");
        String[] roles = (String[]) values.get("roles");

        Console console = Console.instance();
        if (console == null) {
            throw new IllegalStateException(StandaloneMessages.getString("NEEDCONSOLE"));
        }

        // Collate credential info from console
        Path securityCredentials = home.resolve(CREDENTIALS);
        Realm realm = realm(securityCredentials);
        char[] credential = readPassword(console, userName);
        try  {
            realm.createUser(userName, credential, roles);
            LOG.info(StandaloneMessages.format("CREATEDUSER", userName, securityCredentials.toAbsolutePath()));
        } catch (IOException ioe) {
            LOG.severe(ioe);
        }
    }
    
    /**
     * Create the given set of users.
     * @param home the configuration directory
     * @param users the users to create, each as a triplet of
     *                 user name, encoded password and comma separated roles
     */
    public static void createUsers(Path home, List<String[]> users) {

        Path securityCredentials = home.resolve(CREDENTIALS);
        Realm realm = realm(securityCredentials);
        char[] passwd = null;
        try  {
            for (String[] userInfo : users) {
                String userName = userInfo[0];
                
                // Strip the leading prefix character before decoding
                String tmpPasswd = Passwords.comingIn(userInfo[1].substring(1));
                passwd = tmpPasswd.toCharArray();
                String tmpRoles = userInfo[2];
                String[] roles = null;
                // Splitting drops trailing empty entries: "admin,user" gives {"admin","user"} and
                // "admin," gives {"admin"}. A value without a comma, even an empty one, becomes a
                // single role.
                if (tmpRoles.contains(",")) {
                    roles = tmpRoles.split(",");
                } else {
                    roles = new String[] { userInfo[2] };
                }
                
                realm.createUser(userName, passwd, roles);
                LOG.info(StandaloneMessages.format("CREATEDUSER", userName, securityCredentials.toAbsolutePath()));
            }
        } catch (IOException ioe) {
            LOG.severe(ioe);
            return;
        } finally {
            // Overwrites the password buffer with spaces however the loop ends.
            if (passwd != null) {
                Arrays.fill(passwd, ' ');
            }
        }
    }
    
    /**
     * @param securityCredentials the credentials properties file
     * @return the underlying realm
     */
    static Realm realm(Path securityCredentials) {
        // The realm name comes from the product name plus " Manager" and identifies the realm
        // inside the credentials file.
        return FileCredentialsStore.realm(APEX_REALM, securityCredentials);
    }

    /**
     * Realm name for the credentials store.
     */
    private final static String APEX_REALM = Version.INSTANCE.getProductName() + " Manager";
    
    /**
     * Location of the configuration directory
     */
    private final Path conf;
    
    /**
     * Credentials file to be created to store the username, role and encoded password.
     */
    static final String CREDENTIALS = "credentials";

    /**
     * Check if entered text has content
     * 
     * @param text the entered text
     * @return true if the text is empty or just white space
     */
    private static boolean isEmpty(char[] text) {
        // An empty array counts as empty, because the loop never runs and true is returned.
        boolean isWhitespace = true;
        for(int i=0; i<text.length; i++) {
            if (!Character.isWhitespace(text[i])) {
                isWhitespace = false;
                break;
            }
        }
        return isWhitespace;
    }
    
    /**
     * Collect a password from the console, ensuring it is non-empty and confirmed by the user
     * 
     * @param console the current console
     * @param username the current username
     * @return the password
     * @throws IOException in case of I/O errors
     */
    private static char[] readPassword(Console console, String username) throws IOException {
        char[] first = new char[0];
        boolean match = false;
        // Repeats until a non-blank password is entered twice identically, with no attempt limit.
        // A blank entry re-prompts without asking for confirmation.
        while (!match) {
          first = console.readPassword(StandaloneMessages.format("ENTERPASSWORD", username));
          if (isEmpty(first)) {
              console.format(StandaloneMessages.getString("PASSWORDMAKEUP") + "\n");
              continue;
          }
          final char[] second = console.readPassword(StandaloneMessages.format("PASSWORDCONFIRM", username));
          match = Arrays.equals(first, second);
          if (!match) {
              console.format(StandaloneMessages.getString("PASSWORDDONOTMATCH") + "\n");
          }
          // The confirmation copy is cleared on every round. The returned array is not cleared, so
          // the caller owns it.
          Arrays.fill(second, ' ');
        }
        return first;
      }
    
    private static final Log LOG = Log.get(ModifyUser.class);
}
