/*
 * Checks whether a value is a date or timestamp in a column's format mask by turning the mask into
 * a java.time formatter and trying to parse the value with it. formatter walks the mask with
 * TOKEN, copies the text between tokens as literals and maps each token to a field. validateData
 * trims the value and counts any parse failure as not valid. The formatter is built again on every
 * call with the current locale, so setLocale affects later calls.
 */
package oracle.dbtools.data.validators;

import java.time.DateTimeException;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.data.model.Column;

/**
 * Whether a value is a date or timestamp written in a column's format mask (the database's masks:
 * YYYY, RRRR, YY, RR, MM, MON, MONTH, DD, DAY, HH24, HH, MI, SS, FF, AM, TZH:TZM, TZH, TZR; other
 * characters stand for themselves), month and day names in the validator's locale.
 */
public class DateValidator {
    /**
     * Alternatives are tried left to right, so each longer token comes before its prefix; for
     * example, "MONTH" matches as one token rather than as MON followed by the literal "TH".
     */
    private static final Pattern TOKEN = Pattern.compile(
            "TZH:TZM|YYYY|RRRR|YY|RR|MONTH|MON|MM|DAY|DD|HH24|HH12|HH|MI|SS|FF\\d?|AM|PM|TZH|TZM|TZR", Pattern.CASE_INSENSITIVE);

    private Locale locale = Locale.ENGLISH;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** @return true when the whole value reads in the column's format mask */
    public boolean validateData(Column column, String data) {
        // A missing mask or value gives false instead of an exception.
        if (column.getFormat() == null || column.getFormat().isEmpty() || data == null) {
            return false;
        }
        try {
            // The parse must use up the whole text, so trailing characters such as "2024-01-05x"
            // raise DateTimeException.
            formatter(column.getFormat()).parse(data.trim());
            return true;
        } catch (DateTimeException | IllegalArgumentException e) {
            return false;
        }
    }

    private DateTimeFormatter formatter(String mask) {
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive();
        Matcher m = TOKEN.matcher(mask);
        int at = 0;
        while (m.find()) {
            if (m.start() > at) {
                b.appendLiteral(mask.substring(at, m.start()));
            }
            String t = m.group().toUpperCase(Locale.ROOT);
            switch (t) {
            case "YYYY": case "RRRR": b.appendValue(ChronoField.YEAR, 4); break;
            // Two-digit years are read into 2000 to 2099; for example, "24" reads as 2024.
            case "YY": case "RR": b.appendValueReduced(ChronoField.YEAR, 2, 2, 2000); break;
            case "MONTH": b.appendText(ChronoField.MONTH_OF_YEAR, TextStyle.FULL); break;
            case "MON": b.appendText(ChronoField.MONTH_OF_YEAR, TextStyle.SHORT); break;
            case "MM": b.appendValue(ChronoField.MONTH_OF_YEAR, 2); break;
            case "DAY": b.appendText(ChronoField.DAY_OF_WEEK, TextStyle.FULL); break;
            // DD takes one or two digits, so "5" and "05" both read.
            case "DD": b.appendValue(ChronoField.DAY_OF_MONTH, 1, 2, java.time.format.SignStyle.NOT_NEGATIVE); break;
            case "HH24": b.appendValue(ChronoField.HOUR_OF_DAY, 2); break;
            case "HH": case "HH12": b.appendValue(ChronoField.CLOCK_HOUR_OF_AMPM, 2); break;
            case "MI": b.appendValue(ChronoField.MINUTE_OF_HOUR, 2); break;
            case "SS": b.appendValue(ChronoField.SECOND_OF_MINUTE, 2); break;
            case "AM": case "PM": b.appendText(ChronoField.AMPM_OF_DAY); break;
            case "TZH:TZM": b.appendOffset("+HH:MM", "Z"); break;
            case "TZH": b.appendOffset("+HH", "Z"); break;
            case "TZM": b.appendLiteral(""); break;
            case "TZR": b.appendZoneOrOffsetId(); break;
            // Only FF and FF followed by a digit reach this case; either form reads one to nine
            // fraction digits.
            default: b.appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, false);
            }
            at = m.end();
        }
        if (at < mask.length()) {
            b.appendLiteral(mask.substring(at));
        }
        // With STRICT resolving, a day past the month's end, such as 31 for April, fails when
        // year, month and day are all in the mask.
        return b.toFormatter(locale).withResolverStyle(ResolverStyle.STRICT);
    }
}
