package oracle.dbtools.rest.metadata.catalog.swagger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BindExtractorImplTest {

	/**
	 * Binds in order of their names (a name used twice, twice), numbered ones too; one assigned
	 * with := is OUT, one at the very end IN; none inside a literal or after a double colon.
	 */
	@Test
	void bindsAndTheirModes() {
		String source = "begin :status := f(:a, :1); x := '::no' || ::y || :a; :last := :tail";
		// Binds come back in source order with repeats kept, so the order of this list is itself
		// checked.
		assertEquals("[status OUT, a IN, 1 IN, a IN, last OUT, tail IN]", new BindExtractorImpl().getBinds(source)
				.stream().map(b -> b.getName() + " " + b.getMode()).collect(Collectors.toList()).toString());
	}
}
