package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.util.URLEncoding;

/**
 * A URI template such as {@code /items/{id}?q={q}}: each {@code {name}} matches text without '/',
 * '?' or '&amp;'; the rest must match literally.
 */
class URITemplateImpl {

    /**
     * @param template the template
     * @param flags    the {@link Pattern} flags the template is matched with
     */
    URITemplateImpl(String template, int flags) {
        this.template = template;
        StringBuilder regex = new StringBuilder();
        // A variable runs from '{' to the next '}'. Its name may be empty, and a repeated name
        // gets a group each time.
        Matcher variable = VARIABLE.matcher(template);
        int last = 0;
        while (variable.find()) {
            // Literal text is quoted, so '.', '?' and other regex characters in the template match
            // themselves. Each variable becomes one capture group, in template order.
            regex.append(Pattern.quote(template.substring(last, variable.start()))).append("([^/?&]*)");
            names.add(variable.group(1));
            last = variable.end();
        }
        // The text after the last variable must match too, because matches() anchors the whole
        // input.
        regex.append(Pattern.quote(template.substring(last)));
        this.pattern = Pattern.compile(regex.toString(), flags);
    }

    boolean matches(String text) {
        return pattern.matcher(text).matches();
    }

    /**
     * @param decode true to URL-decode the values
     * @param text   the text matched
     * @return the value of each variable, empty when the text does not match
     */
    Map<String, String> decode(boolean decode, String text) {
        Matcher m = pattern.matcher(text);
        if (!m.matches()) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
            // Group i + 1 holds the value for names[i]. For a repeated name, the later value
            // replaces the earlier one in the map.
            values.put(names.get(i), decode ? URLEncoding.decode(m.group(i + 1)) : m.group(i + 1));
        }
        return values;
    }

    @Override
    public String toString() {
        return template;
    }

    private static final Pattern VARIABLE = Pattern.compile("\\{([^}]*)\\}");
    private final String template;
    private final Pattern pattern;
    private final List<String> names = new ArrayList<>();
}
