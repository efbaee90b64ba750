/*
 * Finds the program's class path resources through a class loader chosen once when the object is
 * made. get asks the loader for one URL and gives a resource that opens that URL each time it is
 * read, or null when nothing is found or the URL is a folder. getAll gives one resource for each
 * URL the loader returns under the path. Both strip one leading slash first, since class loader
 * names are relative.
 */
package oracle.dbtools.common.reflect;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The program's {@link ClassLoaderResources}, looked up on the thread's context class loader (else
 * the one that loaded this class).
 */
@Provides
public class ClassLoaderResourcesProvider implements ClassLoaderResources {

	@Inject
	public ClassLoaderResourcesProvider() {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// The loader is fixed here, so a later change of the thread's context class loader does
		// not affect this object.
		this.loader = context == null ? ClassLoaderResourcesProvider.class.getClassLoader() : context;
	}

	@Override
	public Resource get(Object key) {
		return get(key.toString());
	}

	@Override
	public Resource get(String path) {
		URL url = loader.getResource(name(path));
		// The method reference opens a new stream on the URL for each inputStream() call; no
		// stream is opened by get itself.
		return url == null || isFolder(url) ? null : url::openStream;
	}

	@Override
	public Iterable<Resource> getAll(String path) {
		List<Resource> all = new ArrayList<>();
		try {
			Enumeration<URL> urls = loader.getResources(name(path));
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				// Every URL is kept as the loader returns it, without the folder check that get
				// makes.
				all.add(url::openStream);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return all;
	}

	private static String name(String path) {
		// Only one slash is removed, so "//a.txt" becomes "/a.txt".
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/**
	 * A folder's URL opens as a listing of its files: it is no resource.
	 */
	private static boolean isFolder(URL url) {
		try {
			if ("file".equals(url.getProtocol())) {
				// For a file URL the folder test is made on the file system.
				return new File(url.toURI()).isDirectory();
			}
			if ("jar".equals(url.getProtocol())) {
				// For a jar URL the test uses the jar entry that the URL names.
				return ((JarURLConnection) url.openConnection()).getJarEntry().isDirectory();
			}
			return false;
		} catch (IOException | URISyntaxException e) {
			// When the URL can't be checked it is treated as a folder, so get returns null for it.
			return true;
		}
	}

	@Override
	public String toString() {
		return "ClassLoaderResources [" + loader + "]";
	}

	private final ClassLoader loader;
}
