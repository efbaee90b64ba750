package oracle.schema.analysis.queryanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reads a query's outer block: its tables, columns and joins.
 */
class ParseSqlTest {

	/** The equality inside an IN subquery is the subquery's join, not one of the outer block. */
	@Test
	void joinsOfASubqueryAreNotTheOuterBlocks() {
		ParseSql q = new ParseSql("select o.qty from orders o, items i where o.item_id = i.item_id"
				+ " and o.qty in (select s.qty from stock s, items t where s.item_id = t.item_id)", "U", "0");
		List<String> joins = new ArrayList<String>();
		for (ParseSql.ColumnRef c : q.getColumnRefs()) {
			if (c.joinedTo != null) {
				joins.add(c.field() + "=" + c.joinedTo.field());
			}
		}
		assertEquals("[U.orders.item_id=U.items.item_id, U.items.item_id=U.orders.item_id]", joins.toString());
	}
}
