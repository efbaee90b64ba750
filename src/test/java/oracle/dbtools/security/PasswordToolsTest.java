/*
 * Generates a password for a user name and checks that it has 16 characters, does not contain the
 * name in any letter case, and passes ADWC_VALIDATOR against that name. Two weak passwords must
 * then each raise PasswordValidatorException, one too short and one containing the name. The exact
 * message text of each exception is asserted, so a change to the wording breaks the test.
 */
package oracle.dbtools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A generated cloud-database password passes the validator it is made for; a weak one does not.
 */
class PasswordToolsTest {

	@Test
	void generatedPasswordValidates() throws Exception {
		char[] password = PasswordGenerator.generateADWCPassword("scott");
		assertEquals(16, password.length);
		assertFalse(new String(password).toLowerCase().contains("scott"));
		PasswordValidator.ADWC_VALIDATOR.validate(password, List.of("scott"));
		PasswordValidatorException e = assertThrows(PasswordValidatorException.class,
				() -> PasswordValidator.ADWC_VALIDATOR.validate("Short1".toCharArray(), List.of()));
		assertEquals("The password must be at least 12 characters long.", e.getMessage());
		e = assertThrows(PasswordValidatorException.class,
				() -> PasswordValidator.ADWC_VALIDATOR.validate("MyScottPassword1".toCharArray(), List.of("scott")));
		assertEquals("The password must not contain \"scott\".", e.getMessage());
	}
}
