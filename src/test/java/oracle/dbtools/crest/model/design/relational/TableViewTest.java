/*
 * Checks that TableView.generateSQL reads its group-by list afresh on each call. Once a second
 * element joins the list, the next query ends with both, separated by a comma and newline. JOB_ID
 * is only added to the group-by, never to the view's columns.
 */
package oracle.dbtools.crest.model.design.relational;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.Design;

/**
 * The query that a view writes from its elements.
 */
class TableViewTest {

	@Test
	void groupByFollowsItsListBetweenCalls() {
		Design design = new Design("HR design");
		RelationalDesign rd = design.getRelationalDesign();
		TableView view = new TableView(rd);
		view.setName("PAY");
		AbstractViewElement dept = view.createViewElement(rd);
		dept.setExpression("DEPT_ID");
		dept.setAlias("DEPT_ID");
		view.add(dept);
		AbstractViewElement job = view.createViewElement(rd);
		job.setExpression("JOB_ID");
		view.addGroupByList(dept);
		String sql = view.generateSQL();
		assertTrue(sql.endsWith(" GROUP BY \n    DEPT_ID;"), sql);

		view.addGroupByList(job);
		sql = view.generateSQL();
		assertTrue(sql.endsWith(" GROUP BY \n    DEPT_ID,\nJOB_ID;"), sql);
	}
}
