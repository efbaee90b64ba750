/*
 * Reads weighted values from several header lines and orders them by q weight, highest first,
 * keeping equal weights in the order they appeared.
 */
package oracle.dbtools.common.headers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class QualityValuesParserTest {

	@Test
	void ordersByQualityThenArrival() {
		QualityValuesParser<String> parser = new QualityValuesParser<String>(text -> text);
		Iterable<String> ordered = parser.ordered(Arrays.asList("en;q=0.5, fr", "de;q=0.8, it"));
		// fr and it carry no q, so they weigh 1 and keep their arrival order; de at 0.8 and en at
		// 0.5 follow.
		assertEquals(List.of("fr", "it", "de", "en"), ordered);
	}
}
