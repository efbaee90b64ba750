package oracle.dbtools.security;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Password generator that observes password rules of Oracle autonomous
 * databases. It also allows configurable number of uppercase letters,
 * lowercase letters, digits and special characters (out of a specified list)
 * to be applied.
 *
 */
public class PasswordGenerator {
    /**
     * Default list of (allowed) special characters.
     */
    public static final String DEFAULT_SPECIAL = "!#$@";
    // ASCII list of upper/lower case + digits (62 characters in total)
    private static final String DEFAULT_CHARACTER_LIST;
    static {
        // Order matters: 26 upper, 26 lower and 10 digits make 62 characters, and the offsets
        // below index into this order.
        String upper = new String(init('A', 'Z'));
        String lower = upper.toLowerCase();
        String digits = new String(init('0', '9'));
        DEFAULT_CHARACTER_LIST = upper + lower + digits;
    }

    /**
     * Ranges in source: upper 0-25, lower 26-51, digits 52-61, and specials from 62 onward.
     */
    private static final int UPPER_START = 0;
    private static final int LOWER_START = UPPER_START + 26;
    private static final int DIGIT_START = LOWER_START + 26;
    private static final int SPECIAL_START = DIGIT_START + 10;

    private static char[] init(char start, char end) {
        char[] chars = new char[end - start + 1];
        int idx = 0;
        for (char i = start; i <= end; i++) {
            chars[idx++] = i;
        }
        return chars;
    }

    /**
     * Use Builder and pass password requirements through fluent setters.
     *
     */
    public static class Builder {
        private int len;
        private int minUpper;
        private int minLower;
        private int minLetter;
        private int minDigit;
        private int minSpecial;
        private String specials = DEFAULT_SPECIAL;

        /**
         * Set the length of generated password
         *
         * @param len
         * @return itself
         */
        public Builder length(int len) {
            this.len = len;
            return this;
        }

        /**
         * Set the minimum count of uppercase alphabets
         *
         * @param min
         *            minimum count
         * @return itself
         */
        public Builder minUpperCase(int min) {
            minUpper = min;
            return this;
        }

        /**
         * Set the minimum count of lowercase alphabets
         *
         * @param min
         *            minimum count
         * @return itself
         */
        public Builder minLowerCase(int min) {
            minLower = min;
            return this;
        }

        /**
         * Set the minimum count of alphabets (uppercase and lowercase)
         *
         * @param min
         *            minimum count
         * @return itself
         */
        public Builder minLetters(int min) {
            minLetter = min;
            return this;
        }

        /**
         * Set the minimum count of digits
         *
         * @param min
         *            minimum count
         * @return itself
         */
        public Builder minDigits(int min) {
            minDigit = min;
            return this;
        }

        /**
         * Set the minimum count of special characters
         *
         * @param min
         *            minimum count
         * @return itself
         */
        public Builder minSpecials(int min) {
            minSpecial = min;
            return this;
        }

        /**
         * Set special characters to be used
         *
         * @param specials
         *            special characters
         * @return itself
         */
        public Builder specials(String specials) {
            this.specials = specials;
            return this;
        }

        /**
         * Build the password generator instance
         *
         * @return password generator
         */
        public PasswordGenerator build() {
            return new PasswordGenerator(len, minUpper, minLower, minLetter, minDigit, minSpecial, specials);
        }
    }

    /**
     * Generate next password
     *
     * @param upper
     *            minimum uppercase count
     * @param lower
     *            minimum lowercase count
     * @param letters
     *            minimum letter count
     * @param digits
     *            mimum digit count
     * @param minSpecials
     *            minimum special character count
     * @param specials
     *            white list of special characters
     * @param length
     *            total length of generated password
     * @return password characters - never null
     */
    public static char[] generatePassword(int upper, int lower, int letters, int digits, int minSpecials, String specials, int length, List<String> restricted) {
        PasswordGenerator generator = new Builder().length(length).minUpperCase(upper).minLowerCase(lower).minLetters(letters).minDigits(digits).minSpecials(minSpecials).specials(specials).build();
        return generator.generate(restricted);
    }

    /**
     * Length is max(16, 12) = 16. The minimums come from ADWC_VALIDATOR: 1 upper, 1 lower, 1 digit
     * and 0 specials.
     */
    public static PasswordGenerator ADWC_GENERATOR = new Builder().length(Math.max(16, PasswordValidator.ADWC_VALIDATOR.getMinimumLength())).minUpperCase(PasswordValidator.ADWC_VALIDATOR.getMinimumUpperCaseCount())
            .minLowerCase(PasswordValidator.ADWC_VALIDATOR.getMinimumLowerCaseCount()).minDigits(PasswordValidator.ADWC_VALIDATOR.getMinimumDigitCount())
            .minSpecials(PasswordValidator.ADWC_VALIDATOR.getMinimumSpecialCount()).specials(DEFAULT_SPECIAL).build();

    /**
     * Generate ADWC password for a user (with username in mind)
     *
     * @param username
     *            username
     * @return password - never null
     */
    public static char[] generateADWCPassword(String username) {
        // The username is used as the checklist, so it never appears in the result in any letter
        // case.
        return ADWC_GENERATOR.generate(Collections.singleton(username));
    }

    private final String specials;
    private final String source;
    private final int len;
    private final int minUpper;
    private final int minLower;
    private final int minLetter;
    private final int minDigit;
    private final int minSpecial;
    private final SecureRandom random;

    /**
     * Construct a new password generator directly from provided requirements
     *
     * @param len
     *            total password length
     * @param minUpper
     *            minimum uppercase count
     * @param minLower
     *            mininum lowercase count
     * @param minLetter
     *            minimum alphabet count
     * @param minDigit
     *            minimum digit count
     * @param minSpecial
     *            minimum special char count
     * @param specials
     *            list of specials
     */
    private PasswordGenerator(int len, int minUpper, int minLower, int minLetter, int minDigit, int minSpecial,
            String specials) {
        this.len = len;
        this.minUpper = minUpper;
        this.minLower = minLower;
        this.minLetter = minLetter;
        this.minDigit = minDigit;
        this.minSpecial = minSpecial;
        // Null becomes empty, so source is just the 62 alphanumerics and the specials fill is
        // skipped, because SPECIAL_START then equals source.length().
        this.specials = (specials != null ? specials : "");
        this.source = DEFAULT_CHARACTER_LIST + this.specials;
        this.random = new SecureRandom();
    }

    /**
     * Generate a password using password generator's configuration
     *
     * @return password characters
     */
    public char[] generate() {
        char[] pwd = new char[this.len];
        fill(pwd);
        return pwd;
    }

    /**
     * Generate a password using password generator's configuration subject to a
     * checklist of sequences to check against.
     *
     * @param restricted
     *            set of restricted sequences that must not occur in generated
     *            password
     * @return password characters
     */
    public char[] generate(Collection<String> restricted) {
        // The same array is refilled until no restricted sequence occurs. There is no attempt
        // limit; the loop ends only when a password passes.
        char[] pwd = new char[this.len];
        boolean invalid = true;

        while (invalid) {
            fill(pwd);
            try {
                invalid = false;
                PasswordValidator.validateAgainstChecklist(pwd, restricted);
            } catch (PasswordValidatorException e) {
                invalid = true;
            }
        }
        return pwd;
    }

    /**
     * Writes count random characters from source[selectionStart, selectionStart + selectionSize)
     * starting at startPos, and returns the next free position. A count of zero or less writes
     * nothing. A start past source writes nothing, even when count is positive. The caller must
     * keep the sum of counts at or below pwd.length, or the write overflows the array.
     */
    private int fill(char[] pwd, int startPos, int selectionStart, int selectionSize, int count) {
        int pos = startPos;
        if (selectionStart < source.length()) {
            for (int i = 0; i < count; i++) {
                int r = random.nextInt(selectionSize);
                pwd[pos++] = source.charAt(selectionStart + r);
            }
        }
        return pos;
    }

    /**
     * Places the required minimums first, then tops up from the full source and shuffles so the
     * required characters are not grouped at the front. For example, len 16 with 1 upper, 1 lower
     * and 1 digit fills 3 fixed-class positions and 13 from all 66 characters.
     */
    private void fill(char[] pwd) {
        int count = 0;
        int letters = 0;
        count = fill(pwd, count, UPPER_START, LOWER_START - UPPER_START, minUpper);
        letters += minUpper;
        count = fill(pwd, count, LOWER_START, DIGIT_START - LOWER_START, minLower);
        letters += minLower;
        // Only letters beyond those already placed as upper and lower are added. A result of zero
        // or less adds none.
        count = fill(pwd, count, UPPER_START, DIGIT_START - UPPER_START, minLetter - letters);
        count = fill(pwd, count, DIGIT_START, SPECIAL_START - DIGIT_START, minDigit);
        count = fill(pwd, count, SPECIAL_START, specials.length(), minSpecial);
        // Uses everything left up to len, including specials.
        count = fill(pwd, count, UPPER_START, source.length(), len - count);
        shuffle(pwd);
    }

    /**
     * Fisher-Yates shuffle: each position swaps with a random one at or before it, so every order
     * is equally likely.
     */
    private void shuffle(char[] pwd) {
        for (int i = pwd.length - 1; i > 0; i--) {
            int r = random.nextInt(i + 1);
            char c = pwd[i];
            pwd[i] = pwd[r];
            pwd[r] = c;
        }
    }
}
