package oracle.dbtools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class PasswordGeneratorTest {

    @Test
    void generatedPasswordPassesTheValidatorThatRefusesTheUserName() throws Exception {
        char[] pwd = PasswordGenerator.generateADWCPassword("scott");
        assertEquals(16, pwd.length);
        PasswordValidator.ADWC_VALIDATOR.validate(pwd, List.of("scott"));

        PasswordValidatorException e = assertThrows(PasswordValidatorException.class,
                () -> PasswordValidator.ADWC_VALIDATOR.validate("xxSCOTTyy1Abcdef".toCharArray(), List.of("scott")));
        assertEquals("The password must not contain \"scott\".", e.getMessage());
        e = assertThrows(PasswordValidatorException.class,
                () -> PasswordValidator.ADWC_VALIDATOR.validate("short1A".toCharArray(), null));
        assertEquals("The password must have at least 12 characters.", e.getMessage());
    }
}
