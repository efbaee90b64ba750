package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.relational.ApplyNamingStandards;
import oracle.dbtools.crest.util.options.namingstandards.NamingStandardRule;

/**
 * Names the keys of a logical model's entities by the naming standard rules.
 */
public class ApplyAttributesNamingStandards {

	/**
	 * @return the name of an entity's primary identifier: the rule's primary key template with
	 *         the entity's name and short name (the short name stands for the abbreviation), or
	 *         the name with "_PK" without a rule
	 */
	public static String createPrimaryIdentifierName(String entityName, String shortName, NamingStandardRule nsr) {
		// Without a rule the name is the entity name plus "_PK". For example, ORDERS gives
		// ORDERS_PK.
		if (nsr == null) {
			return entityName + "_PK";
		}
		// The entity's short name is passed to the rule's template.
		return ApplyNamingStandards.createPK_Name(entityName, nsr, "", shortName);
	}
}
