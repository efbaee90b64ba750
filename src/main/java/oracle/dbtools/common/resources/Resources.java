package oracle.dbtools.common.resources;

import oracle.dbtools.common.util.Lookup;

/**
 * Resources found by path ("a/b.txt"); {@link #get(Object)} gives null for a missing one.
 */
public interface Resources extends Lookup<Resource> {
}
