package oracle.dbtools.crest.model.design.logical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import oracle.dbtools.crest.model.design.Design;

/**
 * The foreign key attributes that a relation's manager derives for its ends.
 */
class FKAttributeManagerTest {

	@Test
	void reSyncRebuildsTheTargetEndOfASelfReference() {
		Design design = new Design("HR design");
		LogicalDesign logical = design.getLogicalDesign();
		Entity emp = new Entity(logical);
		emp.setName("EMP");
		Attribute id = emp.createAttribute("ID");
		emp.createCandidateKey().add(id);
		emp.getKeys()[0].setPK(true);

		// made while synchronization is off, the manager only notes that it must sync
		FKAttributeManager.CAN_SYNCHRONIZE = false;
		Relation rel;
		try {
			rel = new Relation(logical);
		} finally {
			FKAttributeManager.CAN_SYNCHRONIZE = true;
		}
		rel.setEntity(Relation.SOURCE, emp);
		rel.setEntity(Relation.TARGET, emp);
		rel.setSourceCardinality("*");
		rel.setTargetCardinality("1");
		rel.setDominantRole(emp);

		rel.getFKAttributeManager().reSync();
		Attribute[] fks = rel.getFKAttributes(Relation.TARGET);
		assertEquals(1, fks.length);
		assertSame(id, fks[0].getDelegate());
	}
}
