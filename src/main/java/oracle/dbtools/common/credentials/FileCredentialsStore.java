/*
 * Keeps a cache of users, each with a salted SHA-512 password hash and group names, backed by a
 * text file holding one line per user in the form name;{SSHA-512}base64;group1,group2. A lookup
 * that misses the cache reloads it from the file, and createUser and removeUser rewrite the whole
 * file from the cache after changing it. Every read and write of the file happens while holding
 * the lock on the class object, so all instances are serialized against each other, even when they
 * use different files. Instances come only from the nested builder or the realm factory.
 */
package oracle.dbtools.common.credentials;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Files;

public class FileCredentialsStore implements Realm {
    /**
     * Cache keyed by user name; read replaces its whole contents, and users() iterates it outside
     * the lock, which the concurrent map allows.
     */
    private final ConcurrentHashMap<String, FileUser> allUsers = 
            new ConcurrentHashMap<String, FileUser>();
    private final Path file;
    private final String name;
    
    /**
     * Matches comment lines, meaning optional leading whitespace and then '#'; for example, '  #
     * admins' is skipped by read.
     */
    private static final String COMMENT = "^\\s*#.*$";
    private static final String FIELD_SEP = ";";
    private static final String GROUP_SEP = ",";
    
    private FileCredentialsStore(String name, Path file) {
        this.file = file;
        this.name = name;
    }

    @Override
    public void createUser(String name, char[] credentials, String... groups) throws IOException {
        synchronized(FileCredentialsStore.class) {
            // Reading first merges in users that another instance or process wrote to the file, so
            // the rewrite below does not drop them; a read failure throws before anything is
            // written.
            if (Files.exists(this.file))
                read();
            else {
               // A new file starts empty, and mkdirs first creates any missing parent directories.
               Files.mkdirs(this.file.toAbsolutePath().getParent());
               Files.createFile(this.file);
            }
            
            FileUser user = user(name, credentials, groups);
            // An existing user with the same name is replaced, which is how a new password or
            // group list is stored.
            allUsers.put(name, user);
            
            try (OutputStream out = new BufferedOutputStream(Files.outputStream(this.file));
                 OutputStreamWriter writer = new OutputStreamWriter(out, SSHA.UTF8);) {
                // Rewrite the whole file from the cached users
                for (FileUser fileUser : allUsers.values()) {
                    write(writer, fileUser);
                }
            }
        }
    }

    /**
     * Writes one line; for example, name 'bob' with groups {"a","b"} gives
     * 'bob;{SSHA-512}<base64>;a,b'. A null group array leaves the last field empty, and read turns
     * that back into an empty group list because split drops the trailing empty field.
     */
    private void write(OutputStreamWriter writer,FileUser user) throws IOException {
        writer.append(user.getName());
        writer.append(FIELD_SEP);
        String ssha = SSHA.encode(user.getSalt(), user.getHash());
        writer.append(ssha);
        writer.append(FIELD_SEP);
        String[] grps = user.getGroups();
        if (grps != null) {
            for (int grp = 0; grp < grps.length; grp++) {
                if (grp > 0)
                    writer.append(GROUP_SEP);
                writer.append(grps[grp]);
            }
        }
        writer.append("\n");
    }
    
    /**
     * Hashes the password with a fresh random salt from SSHA and wraps the result in a FileUser.
     */
    private FileUser user(String name, char[] credentials, String... groups) {
        byte[][] saltAndHash = SSHA.encode(credentials);
        byte[] salt = saltAndHash[0];
        byte[] hash = saltAndHash[1];
        FileUser user = FileUser.builder().name(name).salt(salt).hash(hash).roles(groups).build();
        return user;
    }
    
    @Override
    public String name() {
        return name;
    }

    @Override
    public User user(String name) {
        User user = null;
        // A cache hit answers without touching the file and only a miss reloads it; the result is
        // null when the name is in neither, and a read error is swallowed so the lookup falls back
        // to the current cache.
        synchronized(FileCredentialsStore.class) {
            user = allUsers.get(name);
            if (user == null) {
                try {
                    read();
                } catch (IOException exception) {
                    // an unreadable file leaves the cached users unchanged
                }
                user = allUsers.get(name);
            }
        }
        return user;
    }
    
    @Override
    public boolean removeUser(String name) throws IOException {
        User user = null;
        // Unlike user(name), a read failure here propagates to the caller.
        synchronized(FileCredentialsStore.class) {
            user = allUsers.get(name);
            if (user == null) {
                read();
                user = allUsers.get(name);
            }
        }
        if (user != null) {
            // The lock is released and taken again, so another thread may have removed the name in
            // between; checking the result of remove makes only one caller rewrite the file and
            // return true.
            synchronized(FileCredentialsStore.class) {
                user = allUsers.remove(name);
                if (user != null) {
                    try (OutputStream out = new BufferedOutputStream(Files.outputStream(this.file));
                         OutputStreamWriter writer = new OutputStreamWriter(out, SSHA.UTF8);) {
                        // Rewrite the whole file from the cached users
                        for (FileUser fileUser : allUsers.values()) {
                            write(writer,fileUser);
                        }
                    }
                    return true;
                }
            }
        }
        return false;       
    }

    
    
    @Override
    public Map<String, String[]> users() {
        ImmutableMap.Builder<String, String[]> userMap = Immutables.maps().builder();
        synchronized(FileCredentialsStore.class) {
            // Only an empty cache triggers a reload, so lines that others add to the file after
            // the first load appear here only once some other call reloads it.
            if (allUsers.size() == 0) {
                try {
                    read();
                } catch (IOException exception) {
                    // an unreadable file leaves the cached users unchanged
                }
            }
        }
        for (String name : allUsers.keySet()) {
            FileUser user = allUsers.get(name);
            String[] roles = user.getRoles();
            userMap.add(name,roles);
        }
        return userMap.build();
    }

    /**
     * A missing file leaves the cache untouched. Users are parsed into a separate map and swapped
     * in only after the whole file is read. When the same name appears twice, the later line wins.
     * A read error is thrown, so that createUser and removeUser rewrite no file from a stale cache.
     */
    private void read() throws IOException {
        if (Files.exists(this.file)) {
            try (InputStream in = new BufferedInputStream(Files.inputStream(this.file));
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, SSHA.UTF8));) {
                
                HashMap<String, FileUser> users = new HashMap<String, FileUser>();
                
                String line;
                for (line = reader.readLine(); null != line; line = reader.readLine()) {
                    // Lines that are not comments but have fewer than two fields are ignored; a
                    // blank line, for example, splits into a single empty field.
                    if (!line.matches(COMMENT)) {
                        // name;hash;groups
                        String[] parts = line.split(FIELD_SEP);
                        if (parts.length >= 2) {
                            // We have a user.
                            String name = parts[0];
                            // decode fills this 64-byte array with the stored hash and returns
                            // whatever follows it as the salt.
                            final byte[] hash = new byte[SSHA.HASH_LENGTH];
                            byte[] salt = SSHA.decode(parts[1], hash);
                            String[] groups = new String[0];
                            if (parts.length > 2)
                                groups = parts[2].split(GROUP_SEP);
                            
                            users.put(name,FileUser.builder().name(name).salt(salt).hash(hash).roles(groups).build());
                            
                        }
                    }
                }
                
                // Commit read users
                allUsers.clear();
                allUsers.putAll(users);
            }
        }
    }
    
    public static Realm realm(String name, Path file) {
        return builder().name(name).path(file).build();
    }

    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Records name and path without checks and passes them to the constructor as set, so a value
     * never set is null.
     */
    public static class Builder {
        private String name;
        private Path path;
        
        public FileCredentialsStore build() {
            return new FileCredentialsStore(name, path);
        }
        
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        
        public Builder path(Path path) {
            this.path = path;
            return this;
        }
    }
}
