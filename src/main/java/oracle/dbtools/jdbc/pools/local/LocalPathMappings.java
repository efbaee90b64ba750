package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.url.mapping.RequestMappers;

/**
 * The URL path mappings of the pools: every line of a pool folder's {@code paths} file maps the
 * requests under that path to the pool. A longer path wins over a shorter one.
 */
class LocalPathMappings {

	private LocalPathMappings(List<LocalPathMapping> mappings) {
		this.mappings = mappings;
	}

	static LocalPathMappings from(LocalDependencies deps, RequestMappers requestMappers) throws IOException {
		final List<LocalPathMapping> mappings = new ArrayList<>();
		try (Stream<Path> children = Files.list(deps.poolsFolder())) {
			// Folders are visited in sorted path order, so mappings that compare equal end up in
			// folder-name order after the stable sort below.
			for (Path folder : (Iterable<Path>) children.sorted()::iterator) {
				if (Files.isDirectory(folder) && LocalPoolLocator.isPoolFolder(folder) && Paths.hasPaths(folder)) {
					final LocalPoolLocator locator = new LocalPoolLocator(deps.globalSettings(), deps.wallets(),
							deps.localModules(), folder);
					for (String path : Paths.read(folder, deps.log()).paths()) {
						mappings.add(new LocalPathMapping(requestMappers.basePath(path), locator));
					}
				}
			}
		}
		// map() takes the first match, so this order decides which pool wins when several paths
		// match. List.sort is stable.
		mappings.sort(Comparator.comparing(LocalPathMapping::getMapper));
		return new LocalPathMappings(mappings);
	}

	/**
	 * @return the mapping of the request, empty when no path matches
	 */
	Optional<LocalPathMapping> map(HttpServletRequest request) {
		// A linear scan over every path of every pool, on each request.
		return mappings.stream().filter(m -> m.getMapper().matches(request)).findFirst();
	}

	private final List<LocalPathMapping> mappings;
}
