package oracle.dbtools.common.utils;

/**
 * A dotted version number ("19.2.0.00.18"), compared part by part as numbers; a missing part
 * counts as 0 and a part's non-digit tail is ignored; a part without a leading digit throws
 * NumberFormatException.
 */
public class Version implements Comparable<Version> {
    private final int[] parts;
    private final String text;

    public Version(String text) {
        this.text = text == null ? "" : text.trim();
        // Empty or null text gives no parts and compares equal to "0". A doubled dot, as in
        // "1..2", yields an empty part that throws.
        String[] split = this.text.isEmpty() ? new String[0] : this.text.split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            // Only the leading digits are kept: "14-beta" gives 14. Digits beyond the int range
            // throw NumberFormatException.
            String digits = split[i].replaceAll("^(\\d*).*$", "$1");
            // a part that does not start with a digit is no version number
            parts[i] = Integer.parseInt(digits);
        }
    }

    @Override
    public int compareTo(Version o) {
        // The shorter version is padded with zeros, so "1.2" equals "1.2.0".
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < o.parts.length ? o.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int h = 0;
        int last = parts.length;
        // Trailing zeros are skipped so that versions equal under compareTo, like "1.2" and
        // "1.2.0", hash alike.
        while (last > 0 && parts[last - 1] == 0) {
            last--;
        }
        for (int i = 0; i < last; i++) {
            h = 31 * h + parts[i];
        }
        return h;
    }

    /**
     * @return the parts as numbers joined by dots, e.g. "2.14" for "2.14-beta"
     */
    public String toCanonicalString() {
        StringBuilder b = new StringBuilder();
        for (int part : parts) {
            b.append(b.length() == 0 ? "" : ".").append(part);
        }
        return b.toString();
    }

    @Override
    public String toString() {
        // The trimmed input is returned as given, so two equal versions may print differently.
        return text;
    }
}
