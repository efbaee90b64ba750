/*
 * Checks a password given as a char array against rules set through Builder. The rules are length
 * bounds, minimum counts of lowercase, uppercase, total letters, digits and special characters,
 * and an optional list of allowed specials. validate runs its checks in a fixed order and throws
 * PasswordValidatorException with a localized message at the first failure. Its last check is a
 * case-insensitive search for forbidden substrings. That search, validateAgainstChecklist, is
 * static and package-visible, so the package's generator calls it alone and regenerates while it
 * throws. Two preset instances are shared as static constants.
 */
package oracle.dbtools.security;

import java.util.Collection;

/**
 * Password validator (used for client-side validation)
 *
 * Allows configuring the following:
 *
 * <UL>
 * <LI>minimum number of alphabetic lowercase characters</LI>
 * <LI>minimum number of alphabetic uppercase characters</LI>
 * <LI>minimum nuber of alphabetic characters</LI>
 * <LI>minimum number of digit characters</LI>
 * <LI>minimum number of special characters</LI>
 * <LI>list of special characters</LI>
 * <LI>minimum length</LI>
 * <LI>maximum length</LI>
 * </UL>
 *
 *
 *
 */
public class PasswordValidator {

    private final int minLowerCase;

    private final int minUpperCase;

    /**
     * Counts A-Z and a-z together and is checked apart from the upper and lowercase minimums.
     */
    private final int minLetters;

    /**
     * Counts characters that are neither ASCII letters nor ASCII digits.
     */
    private final int minSymbols;

    private final int minDigits;

    /**
     * Null means any special character is accepted except ISO control characters and the double
     * quote.
     */
    private final String allowedSymbols;

    private final int minLength;

    /**
     * Zero or negative disables the upper length bound.
     */
    private final int maxLength;

    public static class Builder {

        private int minLowerCase;

        private int minUpperCase;

        private int minLetters;

        private int minSymbols;

        private int minDigits;

        private String allowedSymbols;

        /**
         * Unless set, minimum length is 8, maximum length is 30, every count minimum is 0 and
         * allowedSymbols is null.
         */
        private int minLength = 8;

        private int maxLength = 30;

        public Builder minLowerCase(int min) {
            minLowerCase = min;
            return this;
        }

        public Builder minUpperCase(int min) {
            minUpperCase = min;
            return this;
        }

        public Builder minLetters(int min) {
            minLetters = min;
            return this;
        }

        public Builder minSpecials(int min) {
            minSymbols = min;
            return this;
        }

        public Builder minDigits(int min) {
            minDigits = min;
            return this;
        }

        public Builder allowedSpecials(String symbols) {
            // Passing null restores the open policy that accepts any special character except
            // control characters and the double quote.
            if (symbols == null) {
                allowedSymbols = null;
            } else {
                allowedSymbols = symbols;
            }
            return this;
        }

        public Builder minLength(int min) {
            minLength = min;
            return this;
        }

        public Builder maxLength(int max) {
            maxLength = max;
            return this;
        }

        public PasswordValidator build() {
            return new PasswordValidator(minLowerCase, minUpperCase, minLetters, minSymbols, allowedSymbols, minDigits, minLength, maxLength);
        }
    }

    /**
     * Default validator for Autonomous Database passwords
     */
    public static final PasswordValidator ADWC_VALIDATOR = new Builder().minLowerCase(1).minUpperCase(1).minDigits(1).minLength(12).maxLength(60).build();

    /**
     * Default validator
     */
    public static final PasswordValidator DEFAULT_VALIDATOR = new Builder().maxLength(30).build();

    /**
     * Matches each entry ignoring case; for example, the entry "Scott" is found at index 2 of
     * "xxSCOTT1", and the message names "Scott" as given. A null or empty list always passes, and
     * an empty entry fails any non-empty password.
     */
    static void validateAgainstChecklist(char[] password, Collection<String> checkList) throws PasswordValidatorException {
        if (checkList == null || checkList.isEmpty())
            return;
        int len = password.length;
        char[] seqChars;
        for (String seq : checkList) {
            seqChars = seq.toLowerCase().toCharArray();
            l1: for (int i = 0; i < len; i++) {
                // Stops once fewer characters remain than the entry is long; with length 10 and a
                // 4-character entry, the last start tried is 6.
                if (len - i < seqChars.length)
                    break;
                for (int j = 0; j < seqChars.length; j++) {
                    char candidate = Character.toLowerCase(password[i + j]);
                    if (seqChars[j] != candidate)
                        continue l1;
                }
                throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_SEQUENCE", seq));
            }
        }
    }

    private PasswordValidator(int minLowerCase, int minUpperCase, int minLetters, int minSymbols, String allowedSymbols,
            int minDigits, int minLength, int maxLength) {
        this.minLowerCase = minLowerCase;
        this.minUpperCase = minUpperCase;
        this.minLetters = minLetters;
        this.minSymbols = minSymbols;
        this.allowedSymbols = allowedSymbols;
        this.minDigits = minDigits;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public int getMinimumLowerCaseCount() {
        return minLowerCase;
    }

    public int getMinimumUpperCaseCount() {
        return minUpperCase;
    }

    public int getMinimumLetterCount() {
        return minLetters;
    }

    public int getMinimumSpecialCount() {
        return minSymbols;
    }

    public int getMinimumDigitCount() {
        return minDigits;
    }

    public String getAllowedSpecialCharacters() {
        return allowedSymbols;
    }

    public int getMinimumLength() {
        return minLength;
    }

    public int getMaximumLength() {
        return maxLength;
    }

    public void validate(char[] password, Collection<String> checkList) throws PasswordValidatorException {
        int len = password.length;

        // Length is checked before content, so a short password reports length even if other rules
        // also fail.
        if (len < minLength) {
            throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_SHORT", minLength));
        }
        if (maxLength > 0 && len > maxLength) {
            throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_LONG", maxLength));
        }

        int lower = 0;
        int upper = 0;
        int chars = 0;
        int symbols = 0;
        int numbers = 0;
        for (char curr : password) {
            // Only ASCII ranges count as letters and digits; a character like 'é' is handled as a
            // special character.
            if (curr >= 'A' && curr <= 'Z') {
                ++upper;
                ++chars;

            } else if (curr >= 'a' && curr <= 'z') {
                ++lower;
                ++chars;
            } else if (curr >= '0' && curr <= '9') {
                ++numbers;
            } else {
                boolean valid;
                if (allowedSymbols == null) {

                    // A control character is reported by hex code, so a tab shows as 0x0009.
                    if (Character.isISOControl(curr)) {
                        throw new PasswordValidatorException(
                                Resources.format("MSG_ERROR_PASSWORD_INVALID_CHARACTER", String.format("0x%04X", (int)curr)));
                    }
                    if (curr == '"') {
                        throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_INVALID_CHARACTER", curr));
                    }
                    ++symbols;
                } else {

                    valid = false;
                    // With an allow list, any other non-alphanumeric character fails at once,
                    // before the minimum counts are checked.
                    if (allowedSymbols.indexOf(curr) >= 0) {
                        ++symbols;
                        valid = true;
                    }
                    if (!valid) {
                        throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_INVALID_CHARACTER", curr));
                    }
                }

            }
        }
        // Minimums are checked in the order lowercase, uppercase, letters, digits, specials, and
        // only the first shortfall is reported.
        if (lower < minLowerCase) {
            throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_LOWERCASE", minLowerCase));
        }
        if (upper < minUpperCase) {
            throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_UPPERCASE", minUpperCase));
        }
        if (chars < minLetters) {
            throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_LETTER", minLetters));
        }
        if (numbers < minDigits) {
            throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_DIGIT", minDigits));
        }
        if (symbols < minSymbols) {
            throw new PasswordValidatorException(Resources.format("MSG_ERROR_PASSWORD_SYMBOL", minSymbols));
        }

        // The forbidden-substring check runs only after all count checks pass.
        validateAgainstChecklist(password, checkList);
    }
}
