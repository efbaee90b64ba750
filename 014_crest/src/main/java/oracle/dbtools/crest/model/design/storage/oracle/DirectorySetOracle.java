package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory objects of a storage design.
 */
public class DirectorySetOracle {

	private final List<DirectoryOracle> directories = new ArrayList<DirectoryOracle>();

	public DirectoryOracle createDirectory() {
		DirectoryOracle directory = new DirectoryOracle();
		directories.add(directory);
		return directory;
	}

	/**
	 * @return the directory of that path, null for none
	 */
	public DirectoryOracle getDirectoryByDirPath(String path) {
		for (DirectoryOracle directory : directories) {
			if (path.equals(directory.getDirPath())) {
				return directory;
			}
		}
		return null;
	}
}
