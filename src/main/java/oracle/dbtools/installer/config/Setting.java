/*
 * Models one interactive installer setting. prompt builds a localized prompt and reads from the
 * console until it has a non-empty value, using the default for empty input and rejecting values
 * outside legalValues when that list is given. Optionally it stores the result in a
 * ConfigurationBuilder under confKey. Password settings are read twice for confirmation, never
 * keep a constructor default, and are returned prefixed with "@" after Passwords.goingOut.
 * setDefaultValue and setMessageKey can adjust a setting before it is prompted.
 */
package oracle.dbtools.installer.config;

import java.io.IOException;
import java.util.Arrays;

import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;

/**
 * A single "setup" setting.
 *
 */
class Setting {

    /**
     * When null, prompt never stores the value in a ConfigurationBuilder.
     */
    private final String confKey;
    private String       defaultValue;
    /**
     * A null or empty array means any non-empty input is accepted.
     */
    private final String[] legalValues;
    private String       messageKey;
    private final boolean isPassword;

    /**
     * Creates a non-password setting with no restriction on legal values.
     */
    static Setting setting(String messageKey, String confKey, String defaultValue) {
        return setting(messageKey, confKey, defaultValue, false);
    }

    static Setting setting(String messageKey, String confKey, String defaultValue, boolean isPassword, String...legalValues) {
        return new Setting(messageKey, confKey, defaultValue, isPassword, legalValues);
    }
    
    String prompt(Console console, String... messageArguments) throws InstallerException {
        return prompt(console, null, messageArguments);
    }
    
    /**
     * With a message "Port" and default "8080", the text shown is "Port [8080]:"; with no default
     * it is "Port:".
     */
    String prompt(Console console, ConfigurationBuilder conf, String... messageArguments) throws InstallerException {
        StringBuilder text = new StringBuilder();
        
        String prompt = SetupMessages.format(messageKey, (Object[])messageArguments);
        boolean hasDefault = (defaultValue != null);
        
        text.append(prompt);
        if(hasDefault) {
            text.append(" [");
            text.append(defaultValue);
            text.append("]");
        }
        text.append(":");
                        
        String value = null;
        // Each pass ends only with a non-empty value, so the loop repeats until the user supplies
        // one or the default applies.
        while(NullOrEmpty.nullOrEmpty(value)) {
            
            if(isPassword) {
                try {
                    value = readPassword(console, text.toString());
                } catch (IOException ioe) {
                    throw new InstallerException(ioe);
                }
            } else {
                value = console.readLine(text.toString());
            }
            
            // A substituted default ends the pass without a check against legalValues, because the
            // legal-value test is only in the else branch.
            if(NullOrEmpty.nullOrEmpty(value) && hasDefault) {
                value = defaultValue;
            } else if( ! NullOrEmpty.nullOrEmpty(legalValues) &&
                       ! isLegalValue(value)) {
                // Clearing value forces another pass, so an illegal entry is reported and asked
                // for again.
                println(console, SetupMessages.format("ERR_INVALID_VALUE"));
                value = null;
            }
                
        }
        
        // Both are needed; the overload without a builder passes null, so its result is only
        // returned.
        if(confKey != null && conf != null) {
            conf.add(confKey, value);
        }        
        return value;
    }
    
    /**
     * Unlike the constructor, this does not clear the default for password settings.
     */
    void setDefaultValue(String defValue) {
        this.defaultValue = defValue;
    }

    /**
     * A null or empty key is ignored and the previous message key stays.
     */
    void setMessageKey(String msgKey) {
        if(!NullOrEmpty.nullOrEmpty(msgKey)) {
            this.messageKey = msgKey;
        }
    }
    
    /**
     * The first entry must contain a non-whitespace character and must equal the confirmation
     * before the loop ends; each confirmation array is overwritten after comparison.
     */
    private String readPassword(Console console, String text) throws IOException {        
        String confirmPrompt  = SetupMessages.format("DB_CONFIRM_PWD");
        String doNotMatch     = SetupMessages.format("DB_PWD_NOT_MATCH");
        String emptyPassword  = SetupMessages.format("DB_PWD_NON_EMPTY");
        
        char[] first = new char[0];
        char[] second;
        try {
            boolean match = false;
            boolean empty = true;

            while (!match) {
                first = console.readPassword(text);
                // Empty or all-whitespace input is rejected before a confirmation is asked for.
                if (isEmpty(first)) {
                    println(console, emptyPassword);
                    continue;
                }
                second = console.readPassword(confirmPrompt);
                match = Arrays.equals(first, second);
                if (!match) {
                    println(console, doNotMatch);
                }
                Arrays.fill(second, ' ');
            }
            // The returned string is built before the finally block overwrites the array, so
            // clearing does not alter the result.
            return "@" + Passwords.goingOut(String.valueOf(first));

        } finally {
            Arrays.fill(first, ' ');
        }
    }

    private void println(Console console, String text){
        // Output is dropped when no console is given.
        if (console != null){
            console.format(text);
            console.format("%n");
        }
    }
    
    /**
     * A zero-length array counts as empty, since the loop never runs and the flag stays true.
     */
    private boolean isEmpty(char[] text) {
        boolean isWhitespace = true;
        for (int i = 0 ; i < text.length ; i++) {
            if (! Character.isWhitespace(text[i])) {
                isWhitespace = false;
                break;
            }
        }
        return isWhitespace;
    }
    
    private boolean isLegalValue(String value) {
        boolean valid = false;
        for(String s : legalValues) {
            // The comparison is exact and case-sensitive.
            if(value.equals(s)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

     private Setting(String messageKey, String confKey, String defaultValue, boolean isPassword, String...legalValues) {
        this.messageKey   = messageKey;
        this.confKey      = confKey;
        // Dropping the default means an empty password entry is never replaced by a stored value.
        this.defaultValue = isPassword ? null : defaultValue;
        this.legalValues  = legalValues;
        this.isPassword   = isPassword;
    }

    /**
     * Equality uses confKey, defaultValue, legalValues and messageKey; isPassword is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Setting other = (Setting) obj;
        if (this.confKey == null) {
            if (other.confKey != null) {
                return false;
            }
        } else if (!this.confKey.equals(other.confKey)) {
            return false;
        }
        if (this.defaultValue == null) {
            if (other.defaultValue != null) {
                return false;
            }
        } else if (!this.defaultValue.equals(other.defaultValue)) {
            return false;
        }
        if (!Arrays.equals(this.legalValues, other.legalValues)) {
            return false;
        }
        if (this.messageKey == null) {
            if (other.messageKey != null) {
                return false;
            }
        } else if (!this.messageKey.equals(other.messageKey)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same four fields as equals, so equal settings always give equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.confKey == null ? 0 : this.confKey.hashCode());
        result = prime * result + (this.defaultValue == null ? 0 : this.defaultValue.hashCode());
        result = prime * result + Arrays.hashCode(this.legalValues);
        result = prime * result + (this.messageKey == null ? 0 : this.messageKey.hashCode());
        return result;
    }

    /**
     * Lists the same fields as equals and leaves out isPassword.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Setting");
        builder.append(" [");
        builder.append("messageKey=");
        builder.append(this.messageKey);
        builder.append(", confKey=");
        builder.append(this.confKey);
        builder.append(", defaultValue=");
        builder.append(this.defaultValue);
        builder.append(", legalValues=");
        builder.append(Arrays.toString(this.legalValues));
        builder.append("]");
        return builder.toString();
    }
	
}
