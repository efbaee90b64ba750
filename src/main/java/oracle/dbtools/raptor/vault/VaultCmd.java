/*
 * Adds a VAULT command and takes over connect so database credentials can be fetched from and
 * saved to a Vault server. For connect, handleEvent looks the given name up through VaultUtils; on
 * success it installs the resulting connection on the script runner and records its URL and
 * properties in the context. It also dispatches the vault store, autostore, config, delete, base
 * and list subcommands. After a connect, endEvent saves the recorded URL and properties back to
 * Vault when autostore is on. Each call builds a fresh VaultUtils from the environment, a token
 * file and the base path held in the context.
 */
package oracle.dbtools.raptor.vault;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.R4)
 public class VaultCmd extends CommandListener implements IHelp, SQLCLService {
    
    
    /**
     * Context key for the base path set by vault base and read by getVaultUtils.
     */
    private static final String VAULT_BASE_PATH = "vault.base.path";
    /**
     * Context key for the autostore flag, stored as the raw word the user typed.
     */
    private static final String VAULT_AUTO_STORE="vault.auto.store";
    
    private static String VERSION = "0.1.0.0.0";


    private static String NAME = "Vault Command";
    private static String DESC = "Adds Hashicorp Vault support";
 
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // This branch returns true only when the Vault lookup and connection both succeed. It
        // returns false when no name is given, the Vault setup is invalid, there is no response
        // data or the connection fails.
        if(matches("connect",cmd.getSql())) {
            //override supplied connect command.. 
            //don't fall through to connect command
            String[] parts = cmd.getSql().replace("\n", "").split("\\s+");
            VaultResponse vaultRespone = null;
            VaultUtils v = getVaultUtils(ctx);
            if(v.isValid() && parts.length > 1){
                ctx.write(VaultMessages.getString("VaultCmd.0")+"\n"); 
                String dbName = parts[1].trim();
                String path = dbName;
                vaultRespone = v.getVaultBaseConnectionDetails(path);
                if(vaultRespone != null && vaultRespone.getResponseData() != null) {
                    try {
                        //all is good createConnection
                        VaultConnection vconn = v.getConnection(path);
                        // Prints the user and the jdbc.url entry, falling back to the tns entry
                        // when jdbc.url is absent, with the password shown as xxxx.
                        ctx.write("\t"+VaultMessages.getString("VaultCmd.1")+vaultRespone.getResponseData().get("user")+"/xxxx@"+(vaultRespone.getResponseData().get("jdbc.url")!=null?vaultRespone.getResponseData().get("jdbc.url"):vaultRespone.getResponseData().get("tns"))+"\n"); 
                        ctx.write(VaultMessages.getString("VaultCmd.2")+vaultRespone.getURL()+"\n");
                        ctx.write("Connected.\n");
                        // The runner comes from the context property, and the new connection is
                        // set as both the current and the base connection.
                        ScriptExecutor sqlcl = (ScriptExecutor)ctx.getProperty("runner");
                        sqlcl.setConn(vconn.getConn());
                        sqlcl.getScriptRunnerContext().setCurrentConnection(vconn.getConn());
                        sqlcl.getScriptRunnerContext().setBaseConnection(vconn.getConn());
                        // clear nolog after successful login
                        sqlcl.getScriptRunnerContext().putProperty("script.runner.sqlplus.nolog", Boolean.FALSE);
                        // Recorded so that vault store and the autostore step in endEvent can save
                        // this connection's URL and properties.
                        ctx.putProperty("cli.conn.url", vconn.getJdbcUrl());
                        ctx.putProperty("cli.conn.props", vconn.getProps());
                        return true;
                    } catch (SQLException e) {
                        ctx.write(e.getLocalizedMessage());
                        ctx.write("\n -- "+VaultMessages.getString("VaultCmd.3")+" -- \n"); 
                        ctx.write("\n -- "+vaultRespone.getURL()+" -- \n");
                        for(Map.Entry<String,?> entry : vaultRespone.getResponseData().entrySet()) {
                            ctx.write("\t"+VaultMessages.getString("VaultCmd.4")+entry.getKey()+":"+entry.getValue()+"\n"); 
                        }
                        return false;
                    }
                }
            }
            return false;
        }
        // Every vault form returns true, including unknown subcommands and an invalid Vault setup,
        // which print a message instead.
        if(matches("vault",cmd.getSql())){
            VaultUtils v = getVaultUtils(ctx);
            if(v.isValid() ){
                
                String[] parts = cmd.getSql().replace("\n", "").split("\\s+");
                // store needs an open connection. The optional third word is the target path;
                // without it null is passed, and the path store2vault returns is reported.
                if((parts.length==2 || parts.length==3) && parts[1].equalsIgnoreCase("store")){
                    if(conn != null) {
                        //todo load credentials
                        String path = parts.length==3 ? parts[2]:null;
                        try {
                            path = v.store2vault(conn,(String)ctx.getProperty("cli.conn.url"), (Properties)ctx.getProperty("cli.conn.props"), path);
                            ctx.write(VaultMessages.getString("VaultCmd.6")+path+"\n");
                        } catch (IOException e) {
                            ctx.write(VaultMessages.getString("VaultCmd.7")+path+":"+e.getLocalizedMessage()+"\n");
                        }
                    } else {
                        ctx.write(VaultMessages.getString("VaultCmd.8")+"\n"); 
                    }
                    return true;
                } else if(parts.length==3 && parts[1].equalsIgnoreCase("autostore")) {
                    ctx.write(VaultMessages.getString("VaultCmd.9")+Boolean.parseBoolean(parts[2])+"\n"); 
                    // Readers apply Boolean.parseBoolean to this word, so true in any letter case
                    // enables autostore, while any other word, such as yes, disables it.
                    ctx.putProperty(VAULT_AUTO_STORE, parts[2]);
                    return true;
                } else if(parts.length==2 && parts[1].equalsIgnoreCase("config")) {
                    ctx.write(VaultMessages.getString("VaultCmd.10")+"\n"); 
                    ctx.write(v.toString());
                    ctx.write("\t"+VaultMessages.getString("VaultCmd.11")+Boolean.parseBoolean((String)ctx.getProperty(VAULT_AUTO_STORE)));
                    ctx.write("\n");
                    return true;
                } else if(parts.length==3 && parts[1].equalsIgnoreCase("delete")) {
                    try {
                        v.delete(parts[2]);
                        ctx.write(VaultMessages.getString("VaultCmd.19")+"\n"); 
                    } catch (IOException e) {
                        ctx.write(VaultMessages.getString("VaultCmd.20")+e.getLocalizedMessage()+"\n"); 
                    }
                    return true;
                } else if(parts.length==3 && parts[1].equalsIgnoreCase("base")) {
                    // Takes effect from the next command, since getVaultUtils reads the base path
                    // each time it builds a VaultUtils.
                    ctx.putProperty(VAULT_BASE_PATH, parts[2]);
                    return true;
                } else if((parts.length==2 || parts.length==3) && parts[1].equalsIgnoreCase("list")) {
                    String filter = (parts.length!=2 && parts[2]!=null) ? parts[2]:null;
                    list(v,ctx,filter);
                    return true;
                } else {
                    ctx.write("\n"+VaultMessages.getString("VaultCmd.12")+cmd.getSql()+"\n");
                    //TODO: HELP
                    return true;
                }
            } else {
                // the token itself is never shown, only whether one is set
                ctx.write(VaultMessages.getString("VaultCmd.13")+"\n\t VAULT_ADDR :"+System.getenv("VAULT_ADDR")+"\n\t VAULT_TOKEN:"+(System.getenv("VAULT_TOKEN")!=null?"xxxx":null)+"\n\n");
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reads VAULT_ADDR and VAULT_TOKEN from the environment. With no token variable, it reads
     * .vault-token in the user home as UTF-8 and trims it; the token stays null if that read
     * fails.
     */
    private VaultUtils getVaultUtils(ScriptRunnerContext ctx) {
        String address = System.getenv("VAULT_ADDR");
        String token = System.getenv("VAULT_TOKEN");
        if(token == null){
            //check for user token file..
            try {
                byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("user.home")).resolve(".vault-token") );
                token = new String(bytes, "UTF-8").trim();
            } catch (Exception e) {
                //ignore
            }
        }
        String base = ctx.getProperty(VAULT_BASE_PATH) != null ? (String)ctx.getProperty(VAULT_BASE_PATH) : null;
        return new VaultUtils.Builder()
                    .setAddress(address)
                    .setBase(base)
                    .setToken(token)
                    .build();
    }

    /**
     * Writes a header with the address and base path, then each listed name with the base path
     * removed. The not-found message is written when no name is printed, and an IOException is
     * reported rather than thrown.
     */
    private void list(VaultUtils v, ScriptRunnerContext ctx, String filter) {
        try {
            List<String> all = v.listVault();
            ctx.write("\n"+VaultMessages.getString("VaultCmd.14")+v.getVaultAddress()+" > "+v.getBasePath()+" \n"); 
            boolean found = false;
            for(String name:all) {
                if(filter == null || name.indexOf(filter)>0) {
                    ctx.write("\t"+name.replace(v.getBasePath(),"")+"\n");
                    found = true;
                }
            }
            if(!found){
                ctx.write(VaultMessages.getString("VaultCmd.15")+"\n"); 
            }
            
        } catch (IOException e) {
            ctx.write(VaultMessages.getString("VaultCmd.16")+e.getLocalizedMessage()+"\n"); 
        }
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        //no-op
        return;
        
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // Acts only after a connect that left a connection, and only when autostore parses as true
        // and both the recorded URL and properties are present. A null path is passed, and the
        // path store2vault returns is reported.
        if(conn != null && matches("connect",cmd.getSql())) {
            //auto store?
            if(ctx.getProperty(VAULT_AUTO_STORE)!=null && Boolean.parseBoolean((String)ctx.getProperty(VAULT_AUTO_STORE)) && 
                    ctx.getProperty("cli.conn.props") != null &&
                    ctx.getProperty("cli.conn.url") != null) {
                    VaultUtils v = getVaultUtils(ctx);
                    // Still null in the error message when store2vault throws.
                    String path = null;
                    try {
                        path = v.store2vault(conn,(String)ctx.getProperty("cli.conn.url"), (Properties)ctx.getProperty("cli.conn.props"), null);
                        ctx.write(VaultMessages.getString("VaultCmd.17")+path+"\n");  
                    } catch (IOException e) {
                        ctx.write(VaultMessages.getString("VaultCmd.18")+path+":"+e.getLocalizedMessage()+"\n");
                    }
            }
        }
    }

    @Override
    public String getCommand() {
        return "VAULT";
    }

    @Override
    public String getHelp() {
        return VaultMessages.getString("VaultCmd.HELP");
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        return DESC;
    }

    @Override
    public String getExtensionName() {
        return NAME;
    }

    @Override
    public String getExtensionVersion() {
        return VERSION;
    }
 
}
