/*
 * Gives ColumnDefinitionDetective, with Locale.US, a list of row arrays and one LoadField per
 * source column index. It reads back the detected type, precision, scale and date format. The
 * first test passes true and has a row of titles first; the second passes false and has none.
 */
package oracle.dbtools.data.loadservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;

/**
 * Column types, sizes and date masks detected from a data file's rows.
 */
class ColumnDefinitionDetectiveTest {

	@Test
	void detectsNumberDateAndText() {
		// Worked values: AMOUNT's widest value, 123.45, gives precision 5 and scale 2, and the
		// null is skipped. SOLD has a trailing blank on one date. In NOTE, the impossible date
		// 2024-02-30 is 10 characters, the longest value.
		List<Object[]> rows = List.of(new Object[] { "AMOUNT", "SOLD", "NOTE" }, new Object[] { "12.5", "2024-01-31", "first" },
				new Object[] { "123.45", "2023-12-01", "2024-02-30" }, new Object[] { null, "2023-06-15 ", "x" });
		ColumnDefinitionDetective detective = new ColumnDefinitionDetective(Locale.US, null);
		LoadField amount = field(0);
		LoadField sold = field(1);
		LoadField note = field(2);
		detective.detect(rows, amount, true);
		detective.detect(rows, sold, true);
		detective.detect(rows, note, true);
		assertEquals("NUMBER", amount.getDetectedType());
		assertEquals(5, amount.getDetectedPrecision());
		assertEquals(2, amount.getDetectedScale());
		assertEquals("DATE", sold.getDetectedType());
		// The detected date mask is written onto the field's column format.
		assertEquals("RRRR-MM-DD", sold.getColumn().getFormat());
		assertEquals("VARCHAR2", note.getDetectedType());
		assertEquals(10, note.getDetectedPrecision());
	}

	@Test
	void detectsCodesTextLengthAndImpossibleDates() {
		// Worked values: the codes keep leading zeros, and "12345" is the longest text at 5
		// characters. The third column holds 2024-02-30, which cannot be a date. The fourth ends
		// with a null.
		List<Object[]> rows = List.of(new Object[] { "007", "12345", "2024-01-31", "2024-01-31" },
				new Object[] { "05", "ab", "2024-02-30", "2024-03-01" }, new Object[] { "07", "cd", "2024-03-01", null });
		ColumnDefinitionDetective detective = new ColumnDefinitionDetective(Locale.US, null);
		LoadField code = field(0);
		LoadField text = field(1);
		LoadField impossible = field(2);
		LoadField lastEmpty = field(3);
		detective.detect(rows, code, false);
		detective.detect(rows, text, false);
		detective.detect(rows, impossible, false);
		detective.detect(rows, lastEmpty, false);
		// Leading zeros, as in 007, make the column text, not a number.
		assertEquals("VARCHAR2", code.getDetectedType());
		assertEquals("VARCHAR2", text.getDetectedType());
		assertEquals(5, text.getDetectedPrecision());
		// One impossible date turns the whole column to VARCHAR2.
		assertEquals("VARCHAR2", impossible.getDetectedType());
		// A null in the last row does not stop DATE detection.
		assertEquals("DATE", lastEmpty.getDetectedType());
		assertEquals("RRRR-MM-DD", lastEmpty.getColumn().getFormat());
	}

	/**
	 * The Column's source column id is the index into each row array.
	 */
	private static LoadField field(int position) {
		Column c = new Column();
		c.setSourceColID(position);
		return new LoadField(c);
	}
}
