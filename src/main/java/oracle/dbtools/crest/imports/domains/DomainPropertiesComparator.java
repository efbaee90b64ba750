package oracle.dbtools.crest.imports.domains;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;

/**
 * Copies the constraints of one domain to another: its check, its list of values and its ranges.
 */
public class DomainPropertiesComparator {

	/**
	 * Gives the target a copy of the source's check constraint (none when the source has none).
	 */
	public static void copyCheckConstrant(Domain source, Domain target) {
		CheckConstraint check = source.getCheck();
		if (check == null) {
			target.setCheck(null);
			return;
		}
		CheckConstraint copy = target.createCheckConstraint();
		// The entries are copied into the copy's own map, so the map itself is not shared,
		// although its values are.
		copy.getImplementations().putAll(check.getImplementations());
		target.setCheck(copy);
	}

	/**
	 * Gives the target a copy of the source's list of values with their descriptions.
	 */
	public static void copyLOVConstrant(Domain source, Domain target) {
		ConstraintEnumeration list = source.getValueList();
		if (list == null) {
			target.setValueList(null);
			return;
		}
		ConstraintEnumeration copy = target.createConstraintEnumeration();
		// Values are added in the order the source's list gives them; a value with no description
		// gets null.
		for (Iterator it = list.getValues().iterator(); it.hasNext();) {
			String value = (String) it.next();
			copy.add(value, (String) list.getValuesDescriptionMap().get(value));
		}
		target.setValueList(copy);
	}

	/**
	 * Gives the target the source's ranges of values in place of its own.
	 */
	public static void copyRangeConstrant(Domain source, Domain target) {
		// Cleared first, so the target ends up with only the source's ranges; an empty source
		// leaves it with none.
		target.clearAVTs();
		for (Iterator it = source.getAVTs().iterator(); it.hasNext();) {
			AVT avt = (AVT) it.next();
			// Each range is a new AVT, so the two domains share no range objects.
			target.addAVT(new AVT(avt.getBeginValue(), avt.getEndValue(), avt.getDescription()));
		}
	}
}
