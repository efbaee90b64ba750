/*
 * Builds one ALTER TABLE ... ADD CONSTRAINT ... CHECK statement that lets exactly one foreign key
 * of an arc be filled in, and appends it to the caller's script buffer. appendArcConstraint does
 * the work, doAppend forwards a compare node to it, and canHandle admits nodes whose own object is
 * an arc. Each OR group sets one key's columns IS NOT NULL and the columns of every other key IS
 * NULL.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * Writes the check constraint of an arc of a (re-)created table: exactly one of the arc's
 * foreign keys is set, ( fk1 cols NOT NULL AND fk2 cols NULL ... ) OR ( ... ).
 */
public class CSSBArcConstraintOracle extends AbstractCSSBOraclev9i {

	public void appendArcConstraint(StringBuffer oldbuffer, CompareObjectSelection arcSel, boolean prettyPrint) {
		// The node's own object is used unless it is null and a correspondent exists, so an arc
		// present on only the other side is still written.
		ModelIDObject obj = arcSel.getObject() != null || arcSel.getCorrespondentNode() == null ? arcSel.getObject()
				: arcSel.getCorrespondentNode().getObject();
		if (!(obj instanceof FKArc)) {
			return;
		}
		FKArc arc = (FKArc) obj;
		// View arcs, arcs without a table and arcs with fewer than two keys are skipped, since an
		// exclusive choice needs at least two keys.
		if (arc.isViewArc() || arc.getTable() == null || arc.getFkeys().size() < 2) {
			return;
		}
		StorageDesign sd = arc.getDesign().getStorageDesign(arc.getSelectedRDBMSSite(), arc);
		ModelIDObject tproxy = sd.getProxy(arc.getTable());
		StringBuffer buffer = new StringBuffer();
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, sd.getFormatedLongNameDDL(tproxy != null ? tproxy : arc.getTable()));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ADD");
		appendStringWithSpace(buffer, "CONSTRAINT");
		appendStringWithSpace(buffer, sd.getFormatedName(arc));
		// The text up to the constraint name, without the CHECK body, is kept and passed with each
		// appendToBuffer call.
		String advancedComment = buffer.toString();
		appendStringWithSpace(buffer, "CHECK");
		appendStringWithSpace(buffer, '(');
		boolean firstKey = true;
		for (FKIndexAssociation set : arc.getFkeys()) {
			appendNewLine(buffer, prettyPrint, 2);
			if (!firstKey) {
				appendStringWithSpace(buffer, "OR");
			}
			firstKey = false;
			appendStringWithSpace(buffer, '(');
			// Reset for each group, so AND falls only between the columns of one group.
			boolean first = true;
			// Every key is walked again for each outer key: with keys A(a1) and B(b1, b2) the
			// groups are ( a1 IS NOT NULL AND b1 IS NULL AND b2 IS NULL ) OR ( a1 IS NULL AND b1
			// IS NOT NULL AND b2 IS NOT NULL ).
			for (FKIndexAssociation fk : arc.getFkeys()) {
				for (FKElement col : fk.getColumns()) {
					if (!first) {
						appendStringWithSpace(buffer, "AND");
					}
					first = false;
					appendStringWithSpace(buffer, sd.getFormatedName(col));
					appendStringWithSpace(buffer, fk == set ? "IS NOT NULL" : "IS NULL");
				}
			}
			appendStringWithSpace(buffer, ')');
		}
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		// One ALTER TABLE is counted for each arc written.
		getStatus().incrementAlterTable();
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
		appendArcConstraint(buffer, (CompareObjectSelection) object, prettyPrint);
	}

	@Override
	public boolean canHandle(Object object) {
		return object instanceof CompareObjectSelection && ((CompareObjectSelection) object).getObject() instanceof FKArc;
	}
}
