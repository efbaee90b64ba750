package oracle.dbtools.common.headers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.dbtools.common.util.CharSequenceMixin;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.M2NIterator;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;

/** Encodes a complex header value. */
public class HttpHeaderValue extends CharSequenceMixin {
  private static final long serialVersionUID = 4638154116845445609L;

  /** How parameters are delimited. */
  public enum DelimiterType {
    SEMI_COLON(Pattern.compile(";\\s*"), "; "),
    WHITESPACE(Pattern.compile("\\s+"), " ");

    final Pattern pattern;
    final String delimiter;

    private DelimiterType(Pattern pattern, String delimiter) {
      this.pattern = pattern;
      this.delimiter = delimiter;
    }

    /** Constructs a header containing no parameters.
     *
     * @return the empty header. */
    public HttpHeaderValue empty() {
      switch (this) {
        case WHITESPACE:
          return NO_WHITESPACE_DELIMITED_PARAMETERS;
        default:
          return NO_SEMI_COLON_DELIMITED_PARAMETERS;
      }
    }
  }

  /** Encapsulates supported parameters. */
  public static enum ParameterType {
    EXTENDED, NO_VALUE, QUOTED, UNQUOTED;
  }

  /** Tracks the processing of a header parameter. */
  private static class HeaderParameterIterator extends M2NIterator<QuotedStringScanner.Token,HeaderParameter> {
    private ParameterType type;
    private String name;
    private String value;

    private HeaderParameterIterator(Iterator<QuotedStringScanner.Token> src) {
      super(src);
    }

    @Override
    protected void process(QuotedStringScanner.Token token) {
      if (QuotedStringScanner.TokenType.TEXT == token.type()) {
        // Surrounding whitespace is dropped before looking for '=', so "  foo = bar " splits into
        // name "foo" and value "bar".
        final String segment = token.content().toString().trim();
        final int equals = segment.indexOf('=');

        if (equals == -1) {
          // entire content is the name
          type = ParameterType.NO_VALUE;
          name = segment;
          pushParameter();
        } else if (equals == (segment.length() - 1)) {
          if (srcHasNext()) {
            // possibly quoted variable
            type = ParameterType.QUOTED;
            name = segment.substring(0, equals).trim();
          } else {
            type = ParameterType.NO_VALUE;
            name = segment;
            pushParameter();
          }
        } else {
          final String key = segment.substring(0, equals).trim();
          final String content = segment.substring(equals + 1).trim();

          // A name ending in '*' marks an extended parameter: "title*=..." stores name "title"
          // with the decoded value, and toString puts the '*' back.
          if (key.endsWith("*")) {
            type = ParameterType.EXTENDED;
            name = key.substring(0, key.length() - 1);
            value = decodeExtendedValue(content);
          } else {
            type = ParameterType.UNQUOTED;
            name = key;
            value = content;
          }

          pushParameter();
        }
      } else {
        // quoted content
        if (ParameterType.QUOTED != type) throw new IllegalStateException("Got a quoted string, but expecting: <<" + type + ">>");
        value = token.content().toString();
        pushParameter();
      }
    }

    /**
     * Emits the pending parameter built from the current type, name and value.
     */
    private void pushParameter() {
      // The fields are reset after each push so that no stale name or value carries over into the
      // next parameter.
      add(new HeaderParameter(type, name, value));
      // clear out the variables
      type = null;
      name = null;
      value = null;
    }
  }

  /** Decodes RFC5987 parameters from a header value. */
  private static String decodeExtendedValue(String value) {
    return RFC5987Value.decode(value).content().toString();
  }

  /** Creates a builder with {@link DelimiterType#SEMI_COLON}. */
  public static Builder builder() {
    return builder(DelimiterType.SEMI_COLON);
  }

  /** Creates a builder.
   *
   * @param delimiterType controls how parameters are split up. */
  public static Builder builder(DelimiterType delimiterType) {
    return new Builder(delimiterType);
  }

  /** Replaces characters that are not valid cookie octets with '?'. */
  private static CharSequence encodeToken(CharSequence text) {
    if (text == null) return null;
    final StringBuilder encoded = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      final int c = text.charAt(i);
      if (HttpCharacterClasses.COOKIE_OCTET.matches(c)) {
        encoded.append((char) c);
      } else {
        encoded.append('?');
      }
    }

    return encoded.toString();
  }

  /** Parses the header using {@link DelimiterType#SEMI_COLON}.
   *
   * @param text the text to parse.
   * @return the parsed instance. */
  public static HttpHeaderValue parse(CharSequence text) {
    return parse(text, DelimiterType.SEMI_COLON);
  }

  /** Parses the header using the given delimiter type.
   *
   * @param text the text to parse
   * @param delimiterType the delimiters.
   * @return the header value. */
  public static HttpHeaderValue parse(CharSequence text, DelimiterType delimiterType) {
    // Null or empty text gives the shared empty instance for the delimiter, not a new object.
    if (NullOrEmpty.nullOrEmpty(text)) return delimiterType.empty();

    final Builder parameters = builder(delimiterType);
    // The text is first split on the delimiter pattern, and each segment is then scanned for
    // quoted strings, which may yield several parameters per segment.
    final Iterable<String> segments = new HeaderValueScanner(text, delimiterType.pattern);

    for (String segment : segments) {
      for (HeaderParameter parameter : new SegmentScanner(segment)) {
        parameters.add(parameter);
      }
    }

    return parameters.build();
  }

  private final DelimiterType delimiterType;
  private final Iterable<HeaderParameter> parameters;

  private HttpHeaderValue(DelimiterType delimiterType, Iterable<HeaderParameter> parameters) {
    // The text form is fixed here by joining the parameters' toString output with the delimiter,
    // for example "a=b; c" for SEMI_COLON.
    super(Iterables.join(parameters, delimiterType.delimiter));
    // The builder passes a copy of its list, so calling add on the same builder after build
    // does not change this instance's parameters.
    this.parameters = parameters;
    this.delimiterType = delimiterType;
  }

  /** Views the values as a map.  If the header contains duplicate keys,
   * then only the last key/value is preserved.
   *
   * @return the parameters. */
  public Map<CharSequence, CharSequence> asMap() {
    final Map<CharSequence, CharSequence> parameters = new LinkedHashMap<CharSequence, CharSequence>();
    for (HeaderParameter param : this.parameters) {
      parameters.put(param.name(), param.value());
    }
    return parameters;
  }

  /** Checks whether the header contains the given parameter.
   *
   * @param parameterType the parameter type to check.
   * @param parameterName the parameter name to check.
   * @return true if the parameter is defined. */
  public boolean contains(ParameterType parameterType, CharSequence parameterName) {
    final String expectedName = parameterName.toString();

    for (HeaderParameter param : this.parameters) {
      final String actualName = param.name().toString();
      if (expectedName.equals(actualName)) {
        if (parameterType == param.type()) {
          return true;
        }
      }
    }

    return false;
  }

  /** Gets the delimiter type.
   *
   * @return the delimiter type. */
  public DelimiterType delimiterType() {
    return delimiterType;
  }

  /** Gets the header parameters.
   *
   * @return the parameters. */
  public Iterable<HeaderParameter> parameters() {
    return parameters;
  }

  /** Builds header values. */
  public static class Builder {
    private DelimiterType delimiterType;
    private final List<HeaderParameter> parameters = new ArrayList<HttpHeaderValue.HeaderParameter>();

    private Builder(DelimiterType delimiterType) {
      this.delimiterType = delimiterType;
    }

    /** Adds a parameter.
     *
     * @param parameter the parameter to add.
     * @return this builder. */
    public Builder add(HeaderParameter parameter) {
      parameters.add(parameter);
      return this;
    }

    /** Adds the parameters from the given header value
     *
     * @param value the values to add.
     * @return this builder. */
    public Builder add(HttpHeaderValue value) {
      return add(value.parameters());
    }

    /** Adds the given parameters.
     *
     * @param parameters the parameters.
     * @return this builder. */
    public Builder add(Iterable<HeaderParameter> parameters) {
      for (HeaderParameter parameter : parameters) {
        add(parameter);
      }

      return this;
    }

    /** Builds the header.
     *
     * @return the built header. */
    public HttpHeaderValue build() {
      return new HttpHeaderValue(delimiterType, new ArrayList<HeaderParameter>(parameters));
    }

    /** Sets the parameter delimiter type
     *
     * @param delimiterType the delimiter.
     * @return this builder */
    public Builder delimiterType(DelimiterType delimiterType) {
      this.delimiterType = delimiterType;
      return this;
    }

    /** Adds an extended parameter
     *
     * @param name the name. This is completely sent as-is.
     * @param value the value. This is RFC5987 encoded.
     * @return this builder. */
    public Builder extendedParameter(CharSequence name, CharSequence value) {
      parameters.add(new HeaderParameter(ParameterType.EXTENDED, name, value));
      return this;
    }

    /** Adds a parameter with no value.
     *
     * @param name the parameter name.
     * @return this builder. */
    public Builder noValueParameter(CharSequence name) {
      parameters.add(new HeaderParameter(ParameterType.NO_VALUE, name, null));
      return this;
    }

    /** Sets a quoted string parameter.
     *
     * @param name the parameter name
     * @param value the parameter value.
     * @return this builder. */
    public Builder parameter(CharSequence name, CharSequence value) {
      parameters.add(new HeaderParameter(ParameterType.QUOTED, name, value));
      return this;
    }

    /** Updates an existing parameter set with a new {@link ParameterType}. Only updates
     * parameters with the given name.
     *
     * @param name the parameter to update.
     * @param type the new parameter type.
     * @return this builder. */
    public Builder parameterType(CharSequence name, ParameterType type) {
      for (int i = 0; i < parameters.size(); i++) {
        final HeaderParameter existing = parameters.get(i);
        // The match uses the argument's equals, so a String argument only matches names that equal
        // it under String.equals.
        if (name.equals(existing.name())) {
          if (type != existing.type()) {
            final HeaderParameter replacement = new HeaderParameter(type, existing.name(), existing.value());
            parameters.set(i, replacement);
          }
        }
      }

      return this;
    }

    /** Sets an unquoted string parameter.
     *
     * @param name the parameter name
     * @param value the parameter value.
     * @return this builder. */
    public Builder unquotedParameter(CharSequence name, CharSequence value) {
      parameters.add(new HeaderParameter(ParameterType.UNQUOTED, name, value));
      return this;
    }
  }

  /** Encapsulates a full header parameter. */
  public static class HeaderParameter {
    private final ParameterType type;
    private final CharSequence name;
    private final CharSequence value;

    private HeaderParameter(ParameterType type, CharSequence name, CharSequence value) {
      this.type = type;
      this.name = name;
      this.value = value;
    }

    /** Clones this parameter with it's sensitive value masked.
     *
     * @return the masked instance. */
    public HeaderParameter mask() {
      switch (type) {
        case NO_VALUE:
          return new HeaderParameter(type, mask(name), null);
        default:
          return new HeaderParameter(type, name, mask(value));
      }
    }

    /** Gets the parameter name.
     *
     * @return the parameter name. */
    public CharSequence name() {
      return name;
    }

    @Override
    public String toString() {
      final StringBuilder b = new StringBuilder();

      b.append(name);
      // Output is name, then '*' for extended, then '=' unless no-value, then the value encoded
      // for its type; a no-value parameter prints only its name.
      if (type == ParameterType.EXTENDED) {
        b.append("*");
      }

      if (type != ParameterType.NO_VALUE) {
        b.append("=");
      }

      if (type == ParameterType.EXTENDED) {
        // always encoded
        b.append(RFC5987Value.encode(value));
      } else if (type == ParameterType.QUOTED) {
        b.append(QuotedStringValue.encode(value));
      } else if (type == ParameterType.UNQUOTED) {
        b.append(encodeToken(value));
      }

      return b.toString();
    }

    /** Gets the parameter type.
     *
     * @return the parameter type. */
    public ParameterType type() {
      return type;
    }

    /** Gets the allegedly decoded and formatted content.
     *
     * @return the value. */
    public CharSequence value() {
      // An encoded value is unwrapped to its content, so callers get the decoded text and not the
      // wire form.
      if (value instanceof EncodedValue) {
        return ((EncodedValue) value).content();
      } else {
        return value;
      }
    }

    private CharSequence mask(CharSequence text) {
      return Text.mask(text);
    }
  }

  /** Parses the parameters from a single segment of the header.
   *
   * It handles:
   * <ol>
   * <li>No value - "foo" -> name=foo, value=null
   * <li>Unquoted - "bar=zap" -> name=bar, value=zap
   * <li>Quoted - "bar=\"zap\"" -> name=bar, value=zap
   * <li>RFC5987 extended value - "bar*=..." -> name=bar, value=decoded content
   * </ol> */
  private static class SegmentScanner extends CharSequenceMixin implements Iterable<HeaderParameter> {
    private static final long serialVersionUID = -6672943466475813984L;

    private final QuotedStringScanner scanner;

    private SegmentScanner(CharSequence text) {
      super(text);
      this.scanner = new QuotedStringScanner(text);
    }

    @Override
    public Iterator<HeaderParameter> iterator() {
      return new HeaderParameterIterator(scanner.iterator());
    }
  }

  /**
   * These shared empty instances are declared after the other statics, so they are built only once
   * the enum and everything above are set up.
   */
  private static final HttpHeaderValue NO_SEMI_COLON_DELIMITED_PARAMETERS = new HttpHeaderValue(DelimiterType.SEMI_COLON, Iterables.empty());
  private static final HttpHeaderValue NO_WHITESPACE_DELIMITED_PARAMETERS = new HttpHeaderValue(DelimiterType.WHITESPACE, Iterables.empty());
}
