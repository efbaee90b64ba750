/*
 * Writes CREATE OR REPLACE TRIGGER for the trigger on a compare node, taken from the node itself
 * or else from its correspondent, then the body and a closing slash line. doAppend forwards to
 * forceAppendTrigger, and canHandle admits only nodes whose own object is an Oracle trigger.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TriggerOracle;

/**
 * Writes the CREATE OR REPLACE TRIGGER of a trigger of a compared table.
 */
public class CSSBTriggerOracle extends AbstractCSSBOraclev9i {

	/** Writes the trigger of the node (the source's, else the target's) whatever its status. */
	public void forceAppendTrigger(StringBuffer oldbuffer, CompareObjectSelection node, boolean prettyPrint) {
		// The node's own object is used unless it is null and a correspondent exists.
		ModelIDObject obj = node.getObject() != null || node.getCorrespondentNode() == null ? node.getObject()
				: node.getCorrespondentNode().getObject();
		if (!(obj instanceof TriggerOracle)) {
			return;
		}
		TriggerOracle trigger = (TriggerOracle) obj;
		StorageDesign sd = trigger.getStorageDesign();
		StringBuffer buffer = new StringBuffer();
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "CREATE OR REPLACE TRIGGER");
		appendStringWithSpace(buffer, sd.getFormatedLongNameDDL(trigger));
		String advancedComment = buffer.toString();
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, trigger.getTriggerTime());
		// The comma list of events becomes an OR list: "INSERT, DELETE" becomes "INSERT OR
		// DELETE".
		appendStringWithSpace(buffer, trigger.getActions().replace(",", " OR")); //$NON-NLS-1$ //$NON-NLS-2$
		if (isNotEmpty(trigger.getColumns())) {
			appendStringWithSpace(buffer, "OF");
			appendStringWithSpace(buffer, trigger.getColumns());
		}
		appendStringWithSpace(buffer, "ON");
		// A table is preferred over a view; with neither, nothing follows ON.
		if (trigger.getTable() != null) {
			appendStringWithSpace(buffer, sd.getFormatedLongNameDDL(trigger.getTable()));
		} else if (trigger.getView() != null) {
			appendStringWithSpace(buffer, sd.getFormatedLongNameDDL(trigger.getView()));
		}
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, trigger.getScope());
		if (isNotEmpty(trigger.getCondition())) {
			appendStringWithSpace(buffer, "WHEN (");
			appendStringWithSpace(buffer, trigger.getCondition());
			appendStringWithSpace(buffer, ')');
		}
		appendNewLine(buffer, prettyPrint, 0);
		// The body is trimmed, and a slash on its own line ends the PL/SQL block in the script, in
		// place of the appendLineFinisher used by other statements.
		buffer.append(trigger.getBody().trim());
		appendNewLine(buffer, prettyPrint, 0);
		buffer.append('/');
		appendNewLine(buffer, prettyPrint, 0);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		// One created trigger is counted for each call that gets this far.
		getStatus().incrementCreateTrigger();
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
		forceAppendTrigger(buffer, (CompareObjectSelection) object, prettyPrint);
	}

	@Override
	public boolean canHandle(Object object) {
		return object instanceof CompareObjectSelection && ((CompareObjectSelection) object).getObject() instanceof TriggerOracle;
	}
}
