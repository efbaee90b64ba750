/*
 * Prepares Oracle JDBC data sources for script runs that may use a cloud wallet. setWallet reads a
 * wallet archive, optionally with an HTTPS proxy from httpsProxy, and stores it and its location
 * in the ScriptRunnerContext. getCloudServiceAlias and configureDataSource later read it back
 * under the same property key. If no archive is stored, or the connect string names no wallet TNS
 * entry, the data source gets the connect string as a plain URL.
 */
package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

import oracle.dbtools.jdbc.OracleDataSources;
import oracle.dbtools.jdbc.wallet.DatabaseToolsProperties;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.Messages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.pool.OracleDataSource;

public class WalletUtils {
    /**
     * Builds the proxy URI, defaulting the scheme to https.
     */
    public static URI httpsProxy(ScriptRunnerContext ctx, String proxyValue) {
      URI httpsProxy = null;
      try {
        if ( !(proxyValue.startsWith("http://") || proxyValue.startsWith("https://")) ) {
          proxyValue = "https://" + proxyValue;
        }
        httpsProxy = new URI(proxyValue);
      } 
      catch (URISyntaxException e) {
        ctx.write(MessageFormat.format(Messages.getString("CLOUD_INVALID_PROXY"), proxyValue)+"\n");
      }

      return httpsProxy;
    }

    /**
     * Reads the wallet archive and stores it in the context.
     */
    public static OracleWalletArchive setWallet(ScriptRunnerContext ctx, String walletFileName, URI httpsProxy) {
      URLConnection fUrl = FileUtils.getFile(ctx,walletFileName);
      OracleWalletArchive walletArchive = null;
      
      try ( InputStream contents= fUrl.getInputStream()) {
        walletArchive = OracleWalletArchive.read(contents);
        
        // The proxy is applied by rebuilding the wallet properties, and then the archive, through
        // their modify builders.
        if ( httpsProxy != null )
        {
          DatabaseToolsProperties oldProperties = walletArchive.getDatabaseToolsProperties();
          DatabaseToolsProperties.Builder propBuilder = oldProperties.modify();
          propBuilder.httpsProxy(httpsProxy);
          DatabaseToolsProperties newProperties = propBuilder.build();

          OracleWalletArchive.Builder archiveBuilder = walletArchive.modify();
          archiveBuilder.databaseToolsProperties(newProperties);

          walletArchive = archiveBuilder.build();
        }

        // Only a configurable archive is stored in the context. An unconfigurable one is reported
        // but still returned.
        if (walletArchive.isConfigurable()) {
          ctx.putProperty("script.runner.walletarchive.zip",walletArchive);
          ctx.putProperty("script.runner.walletarchive.location",walletFileName);          
        } else {
        	  ctx.write(MessageFormat.format(Messages.getString("CLOUD_ARCHIVE_INVALID"),walletFileName)+"\n");
        }
      } catch (Exception e) {
        // Any failure while reading or rebuilding gives this one message. The return value is then
        // null if reading failed, or else the archive read so far.
        ctx.write(MessageFormat.format(Messages.getString("CLOUD_INVALID"),walletFileName)+"\n"); 
      }
      return walletArchive;
    }

    public static OracleDataSource configureDataSource(String url, Properties props, ScriptRunnerContext ctx) throws SQLException {
      OracleDataSource datasource = new OracleDataSource(); 
      // Works on a copy, so the caller's Properties are not changed.
      Properties filteredProps = new Properties();
      filteredProps.putAll(props);
      String user = (String) filteredProps.get("user");
      String password = (String) filteredProps.get("password");
      OracleWalletArchive walletArchive = (OracleWalletArchive) ctx.getProperty("script.runner.walletarchive.zip");
      String serviceAlias = getCloudServiceAlias(url, ctx);

      if (walletArchive != null) {
        try {
          OracleDataSources.Builder builder = OracleDataSources.instance().builder();
          if(serviceAlias != null) {
              builder.serviceAlias(serviceAlias);
          } else {
          	  builder.serviceAlias("@");  // placeholder alias when the connect string is not a wallet entry
          }
          walletArchive.configure(builder);
          builder.configure(datasource);

          // For a real wallet alias, the caller's network settings for these keys are dropped, and
          // the connection properties the wallet configured on the data source are merged in over
          // the rest.
          if ((serviceAlias != null) && (serviceAlias.length() > 0)) {
            filteredProps.remove("oracle.net.tns_admin");
            filteredProps.remove("oracle.net.wallet_location");
            filteredProps.remove("oracle.net.ssl_server_dn_match");

            filteredProps.putAll(datasource.getConnectionProperties());
            if ((user != null) && (user.length() > 0)) {
              builder.user(user);
            }
            if ((password != null) && (password.length() > 0)) {
              builder.password(password);
            }
          }
        } catch (IOException e) {
          throw new SQLException(e);
        }
      }
      
      // When an alias is set, setURL is not called, so the data source keeps what
      // builder.configure applied.
      if ((serviceAlias == null) || (serviceAlias.length() == 0)) { // plain connect string
        datasource.setURL(url);
      }

      datasource.setConnectionProperties(filteredProps);

      return datasource;
    }

    public static String getCloudServiceAlias(String connectDB, ScriptRunnerContext ctx)
    {      
      String serviceAlias = null;
      OracleWalletArchive walletArchive = (OracleWalletArchive) ctx.getProperty("script.runner.walletarchive.zip");

      if ( walletArchive != null )
      {
        if ( connectDB == null || connectDB.length() == 0 )
        {
          // take the alias from the wallet properties
          serviceAlias = walletArchive.getDatabaseToolsProperties().serviceAlias();
        }
        else
        {
          serviceAlias = connectDB;
          if ( serviceAlias.startsWith("jdbc:oracle:thin:@") )
            serviceAlias = serviceAlias.substring("jdbc:oracle:thin:@".length()); // strip thin part

          if ( serviceAlias == null || serviceAlias.length() == 0 || hasUrlStub(serviceAlias) ) 
          {
            serviceAlias = null;
          }
          else
          {
            if( walletArchive.getTNSNames().getTNSEntry(serviceAlias) == null ) // not a wallet TNS entry, treat as connect string
              serviceAlias = null;            
          }
        }
      }
      
      return serviceAlias;
    }

    // check if it looks like a jdbc style connect string
    private static boolean hasUrlStub(String url) {
      // Case-sensitive prefix test against the JDBC and HTTP schemes listed below.
      boolean isUrlStub = false;

      if ( url != null ) {
        String urlStubs[] = new String[] 
          {
            "jdbc:oracle:"
            ,"jdbc:oracle:thin"
            ,"jdbc:oracle:oci"
            ,"jdbc:oracle:kprb"
            ,"jdbc:default:connection"
            ,"jdbc:timesten:direct"
            ,"jdbc:timesten:client"
            ,"jdbc:oracle:orest"
            ,"http:"
            ,"https:"
          };
        for ( String b:urlStubs ) {
          if (url.startsWith(b) ) {
            isUrlStub = true;
            break;
          }
        }
      }

      return isUrlStub;
    }
}
