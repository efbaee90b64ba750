/*
 * Handles "set tns <dir>" by checking that the directory exists and storing it in the
 * oracle.net.tns_admin system property, or clearing that property with "off". As a show command,
 * it reports where TNS aliases are resolved from and lists them. handleShow reads the wallet
 * archive from the context and the same system property to choose which locations to print. It
 * then passes the gathered entries to writeEntries, which merges and sorts the aliases and, for
 * "show tnsping", tests each one through testURL.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.jdbc.pool.OracleDataSource;

/**
 * Sets the location for tnsnames.ora, sqlnet.ora
 * 
 */
@Restricted(level=Restricted.Level.R4)
public class SetTNSAdmin extends CommandListener implements IShowCommand {
    
    public SetTNSAdmin() {
        
    }
    
    /**
     * Returning false for text that does not start with "settns" leaves the command to other
     * listeners; every "settns" form returns true, even when the directory is rejected.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("settns")) {
            // The original text is split on single spaces, so for "set tns /opt/tns" the argument
            // starts at parts[2]; fewer than three parts prints usage.
            String[] parts=cmd.getSQLOrig().split(" ");
            if(parts.length<3) {
                ctx.write(Messages.getString("TNS_USAGE"));
                return true; // no errors   
            } else {
                StringBuilder sb = new StringBuilder();
                if(parts[2].equalsIgnoreCase("off")) {
                    // "off" stores an empty string, which handleShow treats the same as unset
                    // because it requires a non-empty value.
                    System.setProperty("oracle.net.tns_admin", "");
                } else {
                    // Rejoins the remaining words so a directory containing spaces survives the
                    // split, e.g. "set tns /u01/my dir" gives "/u01/my dir".
                    for(int i = 2; i < parts.length; i++){
                        sb.append(parts[i]).append(" ");
                    }                
                    File f = new File(sb.toString().trim());
                    if(f.exists() && f.isDirectory()) {
                        ctx.write(MessageFormat.format(Messages.getString("TNS_LOCATION"), sb.toString().trim())+"\n");
                        // The stored value, the existence check and the message all use the
                        // trimmed path.
                        System.setProperty("oracle.net.tns_admin", sb.toString().trim());
                    } else {
                        // On a missing path or a plain file the property keeps its previous value
                        // and the message shows the absolute path.
                        ctx.write(MessageFormat.format(Messages.getString("TNS_INVALID"), f.getAbsolutePath())+"\n");
                    }
                }
                return true; // no errors
            }
        }
        return false;
    }
    
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {}
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {}

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    	// Pinging is on only for exactly two words whose second is "tnsping"; "show tns" lists
    	// aliases without connecting.
    	String bits[] = cmd.getSql().trim().split("\\s");
		boolean pingDB = (bits.length==2 && bits[1].equalsIgnoreCase("tnsping")); 
        
        ArrayList<TCPTNSEntry> entries = TNSHelper.getTNSEntries();
        
        ArrayList<String> usedLocations = new ArrayList<>();
        
        // A wallet archive stored in the context supplies its own TNS names, and its location is
        // listed first among the used locations.
        TNSNames tnsNames = (ctx.getProperty("script.runner.walletarchive.zip") == null) ? null : ((OracleWalletArchive)ctx.getProperty("script.runner.walletarchive.zip")).getTNSNames();
        
        if (tnsNames != null) {
        	String archiveLocation = (String) ctx.getProperty("script.runner.walletarchive.location");
        	String message = MessageFormat.format(Messages.getString("CLOUD_LOCATION"), archiveLocation);
            ctx.write(message);
            usedLocations.add(archiveLocation);
        }
        
        String tnsAdminLocation=System.getProperty("oracle.net.tns_admin");
        // A non-empty tns_admin value becomes the single used location from the property, and the
        // lookup list is skipped.
        if (tnsAdminLocation != null && tnsAdminLocation.length() > 0) {
            String message = MessageFormat.format(Messages.getString("TNS_LOCATION"), tnsAdminLocation);
            ctx.write(message);
            usedLocations.add(tnsAdminLocation);
        }
        else{
            // Every lookup location except the last one iterated is printed as numbered search
            // text, and that last one is recorded as the location used; with three keys, entries 1
            // and 2 are printed and the third is added to usedLocations.
            Iterator<String> it=TNSHelper.getTNSLookupLocations().keySet().iterator();
            ctx.write("\n");
            ctx.write(underline(Messages.getString("TNS_LOOKUP_LOCATIONS"), "\n")); //$NON-NLS-1$
            ctx.write("\n");
            int j=1;
            while(it.hasNext()) {
                String key = it.next();                
                if(it.hasNext()) {
                    ctx.write(MessageFormat.format("{0}.  {1}\n\t{2}\n",j++, key, TNSHelper.getTNSLookupLocations().get(key))); //$NON-NLS-1$
                } else {
                    usedLocations.add(TNSHelper.getTNSLookupLocations().get(key));
                }
            }
        }

        ctx.write("\n");
        // The heading is singular only when exactly one location was recorded, e.g. a wallet plus
        // a tns_admin directory gives two and the plural key.
        ctx.write(underline(Messages.getString(usedLocations.size()==1?"TNS_LOOKUP_LOCATION_USED":"TNS_LOOKUP_LOCATIONS_USED"), "\n")); //$NON-NLS-1$
        ctx.write("\n");

        int i = 1;
        for (String location : usedLocations) {
            ctx.write(MessageFormat.format("{0}.  {1}\n",i++, location)); //$NON-NLS-1$
        }
        
        writeEntries(ctx, entries, tnsNames, pingDB);
        return true;
    }

    @Override
    public String[] getShowAliases() { 
        return new String[] { "tns", "tnsadmin","tns_admin", "tnsping" }; 
    }
    @Override
    public boolean needsDatabase() { return false; }

    @Override
    public boolean inShowAll() { return true; }
    
    /**
     * Resolves the alias through TNSHelper and returns the same report text that testURL builds.
     */
    public static String test(String entry_name)
    {
        return testURL(TNSHelper.getEntry(entry_name).getJDBCUrl());
    }
    /**
     * Opens and closes a real connection to the URL; the report is built only from the
     * SQLException's vendor code, so a connection that succeeds returns an empty string.
     */
    private static String testURL(String url)
    {
        StringBuilder sb = new StringBuilder();
        Connection pconnection=null;
        long ping = 0;
        long start = 0;
        
        try {
            OracleDataSource ods = new OracleDataSource();
            ods.setURL(url );
            start = System.currentTimeMillis();
            pconnection=  ods.getConnection();
            ping = System.currentTimeMillis() - start;
        } catch (SQLException e) {
          // Each handled code maps to one message key, and any other code reports the code
          // together with the URL.
          switch( e.getErrorCode() )
          {
          case 1017:
            // the listener answered, so measure the round trip up to the rejected login
            ping = System.currentTimeMillis() - start;
            sb.append( "\t" );
        sb.append( Messages.getString( "TNS_PING_DATABASE_UP" ) ); //$NON-NLS-1$
            sb.append( "\n\t" ); //$NON-NLS-1$
            sb.append( MessageFormat.format(  Messages.getString( "TNS_PING_LATENCY" ) , ping ) ); //$NON-NLS-1$
            break;
          case 17002:
            sb.append( "\t" );
            sb.append( Messages.getString( "TNS_PING_LISTENER_DOWN" ) ); //$NON-NLS-1$
            break;
          case 12514:
            sb.append( "\t" );
            sb.append( Messages.getString( "TNS_PING_DATABASE_DOWN" ) ); //$NON-NLS-1$
            break;
          case 17067:
              sb.append( "\t" );
              sb.append( MessageFormat.format( Messages.getString( "TNS_PING_INVALID_CONNECT_URL" ) , url ) ); //$NON-NLS-1$
              break;
          default:
              sb.append( "\t" );
              sb.append( MessageFormat.format( Messages.getString( "TNS_PING_CONNECT_ERROR" ) , e.getErrorCode(), url ) ); //$NON-NLS-1$

          }
        }
        finally{
          // Close failures are swallowed so the report text is still returned.
          try
                {
                    if (pconnection!=null)
                    {
                    pconnection.close();
                    pconnection = null;
                    }
                    
                }
                catch (Exception e)
                {
                    // ignore
                }
        }
        return sb.toString();
    }
    
    private void writeEntries(ScriptRunnerContext ctx, ArrayList<TCPTNSEntry> entries, TNSNames walletTNSNames, boolean pingDB) {
        ctx.write("\n"); //$NON-NLS-1$
        ctx.write(underline(Messages.getString("TNS_LOOKUP_AVAILABLE"), "\n")); //$NON-NLS-1$
        ctx.write("\n"); //$NON-NLS-1$
        // The case-insensitive order sorts aliases alphabetically ignoring case and merges names
        // that differ only in case into one key.
        TreeMap<String, Object> availableEntries = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        if (walletTNSNames != null) {
            for (String tnsName : walletTNSNames.nsNames()) {
                TNSEntry tnsEntry = walletTNSNames.getTNSEntry(tnsName);
                availableEntries.put(tnsName, tnsEntry);
            }
        }
        // Wallet entries were inserted first, so a file entry "db_high" is dropped when the wallet
        // already holds "DB_high".
        for( TCPTNSEntry tnsEntry : entries) {
            // if we have a wallet entry for an alias ignore the same name from other sources
            String tnsName = tnsEntry.getName();
            if (!availableEntries.containsKey(tnsName)) {
                availableEntries.put(tnsName, tnsEntry);
            }
        }
        
        for( Map.Entry<String, Object> entry : availableEntries.entrySet() ) {
            ctx.write(entry.getKey()+"\n");
            // Only TCPTNSEntry values carry a JDBC URL to test, so wallet-sourced aliases are
            // listed but never pinged.
            if(pingDB && entry.getValue() instanceof TCPTNSEntry) {
                ctx.write(testURL(((TCPTNSEntry)entry.getValue()).getJDBCUrl()) + "\n"); //$NON-NLS-1$
            }
        }
    }
	
	/**
	 * Appends the separator and then one dash per character of the text, e.g. "Used" with "\n"
	 * gives "Used\n----".
	 */
	private String underline(String text,String alignment){
		StringBuilder sb = new StringBuilder(text);
				sb.append(alignment);
		char[] array = new char[text.length()];
		Arrays.fill(array, '-');
        sb.append(new String( array));
        return sb.toString();
	}
    
}
