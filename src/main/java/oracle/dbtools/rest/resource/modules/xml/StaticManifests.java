/*
 * Gathers module and privilege resource paths from every META-INF/manifest.json visible to the
 * class loader. Only manifests that the configuration reports as enabled contribute. The
 * constructor parses each manifest in turn and adds its lists to two set builders, which are
 * frozen into immutable sets once all manifests are read. The module and privilege loaders in this
 * package read these paths after the API-listed ones.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Sets;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;

@Provides
@ApplicationScoped
public class StaticManifests {
  
  private final Set<String> modules;
  private final Set<String> privileges;
  
  private static final String MANIFEST = "META-INF/manifest.json";
  
  @Inject
  StaticManifests(Configuration conf, ClassLoaderResources classLoaderResources, JSONStreams json, Sets sets) {
    ImmutableSet.Builder<String> modules = sets.builder();
    ImmutableSet.Builder<String> privileges = sets.builder();
    Iterable<Resource> manifests = classLoaderResources.getAll(MANIFEST);
    Iterator<Resource> resources = manifests.iterator();
    while(resources.hasNext()) {
      Resource manifest = resources.next();
      try(InputStream in = manifest.inputStream()) {
        read(conf, in, modules, privileges);
      } catch (IOException e) {
        // An unreadable manifest is fatal: the IOException becomes an unrecoverable error and no
        // instance is created.
        throw UnrecoverableException.unrecoverable(e);
      }
    }
    this.modules = modules.build();
    this.privileges = privileges.build();
  }
  
  private void read(Configuration conf, InputStream in, ImmutableSet.Builder<String> modules, ImmutableSet.Builder<String> privileges) throws IOException {
    StaticManifest manifest = StaticManifest.read(in);
    // A disabled manifest contributes neither its modules nor its privileges.
    boolean enabled = manifest.isEnabled(conf);
    if (enabled) {
      modules.add(manifest.modules());
      privileges.add(manifest.privileges());
    }
  }
  
  Iterable<String> modules() {
    return this.modules;
  }
  
  Iterable<String> privileges() {
    return this.privileges;
  }
}
