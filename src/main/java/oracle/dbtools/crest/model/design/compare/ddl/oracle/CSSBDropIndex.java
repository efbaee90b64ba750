package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * Drops the existing (target) index of a compare node: a plain index with DROP INDEX, a primary
 * or unique key with ALTER TABLE ... DROP CONSTRAINT. The foreign keys that refer to a dropped
 * key go with it (CASCADE); their IDs are put into the shared map so that the foreign key builder
 * adds them again.
 */
public class CSSBDropIndex extends AbstractCSSBOraclev9i {

	/**
	 * May be null; then the referring foreign keys are still cascaded but not recorded.
	 */
	private final Map fkMap;

	public CSSBDropIndex(Map fkMap) {
		this.fkMap = fkMap;
	}

	@Override
	public void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		doAppend(oldbuffer, object, prettyPrint, true);
	}

	/**
	 * @param dropIndex for a key: whether its index is dropped with it (else it is kept)
	 */
	@SuppressWarnings("unchecked")
	public void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint, boolean dropIndex) {
		CompareObjectSelection node = (CompareObjectSelection) object;
		// The dropped index is taken from the target side: the node's own object when it is the
		// target or has no counterpart, otherwise the counterpart's object.
		Index index = (Index) (node.isTargetNode() || node.getCorrespondentNode() == null ? node.getObject()
				: node.getCorrespondentNode().getObject());
		if (index == null) {
			return;
		}
		StorageDesign sd = index.getDesign().getStorageDesign(index.getSelectedRDBMSSite(), index);
		StringBuffer buffer = new StringBuffer();
		appendNewLine(oldbuffer, prettyPrint, 0);
		if (index.isPK() || index.isUnique()) {
			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, sd.getFormatedLongNameDDL(proxyOrObject(sd, index.getTable())));
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "DROP");
			appendStringWithSpace(buffer, "CONSTRAINT");
			appendStringWithSpace(buffer, sd.getFormatedName(index));
			// Taken before CASCADE and the index clause are added, so it ends at the constraint
			// name.
			String advancedComment = buffer.toString();
			FKContainer table = index.getTable();
			boolean referred = false;
			if (table != null) {
				for (FKIndexAssociation fk : table.getAllFKeysEndingToTable()) {
					// Compared by identity, so only keys that refer to this very index object are
					// cascaded and recorded.
					if (fk.getRemoteIndex() == index) {
						referred = true;
						if (fkMap != null) {
							fkMap.put(fk.getObjectID(), fk);
						}
					}
				}
			}
			if (referred) {
				appendStringWithSpace(buffer, "CASCADE");
			}
			appendStringWithSpace(buffer, dropIndex ? "DROP INDEX" : "KEEP INDEX");
			appendToBuffer(oldbuffer, buffer, advancedComment);
			getStatus().incrementAlterTable();
		} else {
			appendStringWithSpace(buffer, "DROP");
			appendStringWithSpace(buffer, "INDEX");
			appendStringWithSpace(buffer, sd.getFormatedLongNameDDL(proxyOrObject(sd, index)));
			appendToBuffer(oldbuffer, buffer, buffer.toString());
			getStatus().incrementDropIndex();
		}
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, ""); //$NON-NLS-1$
	}

	private static ModelIDObject proxyOrObject(StorageDesign sd, ModelIDObject object) {
		ModelIDObject proxy = sd.getProxy(object);
		return proxy != null ? proxy : object;
	}

	/**
	 * Always false, so selection through canHandle never picks this builder.
	 */
	@Override
	public boolean canHandle(Object object) {
		return false;
	}
}
