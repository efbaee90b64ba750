package oracle.dbtools.common.reflect;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;

/**
 * The resources of the program's class path, by path ("a/b.txt"; a leading "/" is ignored).
 */
public interface ClassLoaderResources extends Resources {

	/**
	 * @return the resource at the path, null when there is none or it is a folder
	 */
	Resource get(String path);

	/**
	 * @return every resource of that path on the class path, one a class path entry
	 */
	Iterable<Resource> getAll(String path);
}
