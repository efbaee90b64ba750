package oracle.dbtools.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Replacements of spans of a text, and offsets of the result mapped back to the original.
 */
class SubstitutionsTest {

	@Test
	void transformsAndMapsOffsetsBack() {
		Substitutions repl = new Substitutions("select a from t");
		repl.put(7, 8, "nvl(a, 0)");
		repl.put(14, 15, "\"T\"");
		assertEquals("select nvl(a, 0) from \"T\"", repl.transformInput());
		// Past the first replacement, offsets shift back by its growth of 9 - 1 = 8, so 17 maps to
		// 9.
		assertEquals(9, repl.origOffset(17));
		// An offset inside a replacement maps to the start of the span it replaced.
		assertEquals(14, repl.origOffset(23));
		assertEquals(3, repl.origOffset(3));
	}
}
