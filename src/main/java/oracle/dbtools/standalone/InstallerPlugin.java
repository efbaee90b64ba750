/*
 * Connects the standalone server to the installer. It prunes install settings so that only one of
 * HTTP or HTTPS stays configured, and starts the server from a configuration context. It also maps
 * setting names to and from their legacy forms through StandaloneSettings. serve runs setup before
 * start, because start receives the properties that setup returns.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.inject.Inject;

import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.plugin.StandaloneProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class InstallerPlugin  implements StandaloneProvider {

    private final Log log;

    @Inject
    public InstallerPlugin(Log log) {
            this.log = log;
    }

    public void removeEmptySettings(Map<String, String> installSettings, StandaloneProvider.SettingRemover settingRemover) throws IOException {
        String httpsPort = installSettings.get("standalone.https.port");
        String httpPort = installSettings.get("standalone.http.port");
        // An HTTPS port takes priority over an HTTP port: when both are set, the HTTP port is
        // removed and only this branch runs.
        if (!NullOrEmpty.nullOrEmpty(httpsPort)) {
            settingRemover.removeSetting("standalone.http.port");
            String cert = installSettings.get("standalone.https.cert");
            String certKey = installSettings.get("standalone.https.cert.key");
            // The certificate and key settings are removed only when both are blank; if either has
            // a value, both are kept.
            if (NullOrEmpty.nullOrEmpty(cert) && NullOrEmpty.nullOrEmpty(certKey)) {
                settingRemover.removeSetting("standalone.https.cert");
                settingRemover.removeSetting("standalone.https.cert.key");
            }
        } else if (!NullOrEmpty.nullOrEmpty(httpPort)) {
            // Only an HTTP port was given, so every HTTPS setting is removed; when neither port is
            // set, nothing is removed.
            settingRemover.removeSetting("standalone.https.port");
            settingRemover.removeSetting("standalone.https.cert");
            settingRemover.removeSetting("standalone.https.cert.key");
        }
    }

    public void serve(LogSink sink, Level level, SystemState system, ConfigurationContext configurationContext, Properties props) throws IOException {
        StandaloneStart standaloneStart = StandaloneStart.builder(log).build();
        Properties startProps = standaloneStart.setup(configurationContext.globalSettings(), props);
        standaloneStart.start(sink, level, system, configurationContext.ensureLatest(), startProps);
    }

    public String toLegacySetting(String setting) {
        return StandaloneSettings.legacySettingName(setting);
    }

    public String fromLegacySetting(String setting) {
        return StandaloneSettings.legacyToCurrentName(setting);
    }

    public String getContextPathLegacySetting() {
        // Returns the legacy context path name directly instead of mapping it through
        // StandaloneSettings.
        return "standalone.context.path";
    }
}
