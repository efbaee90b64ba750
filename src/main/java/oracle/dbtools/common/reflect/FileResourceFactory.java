package oracle.dbtools.common.reflect;

import java.io.IOException;

/**
 * Gives the file at a relative path ("a/b/C.class"), whether or not it exists yet.
 */
public interface FileResourceFactory {
	/**
	 * The path uses '/' separators, as AnnotationProcessorRuntime builds it.
	 */
	FileResource get(String path) throws IOException;
}
