/*
 * Adds no state or behaviour to the 9i bitmap join index; its one constructor only passes the
 * storage design to the parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.BitmapJoinIndexOraclev9i;

/**
 * The v10g form of {@link BitmapJoinIndexOraclev9i}.
 */
public class BitmapJoinIndexOraclev10g extends BitmapJoinIndexOraclev9i {

	public BitmapJoinIndexOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
