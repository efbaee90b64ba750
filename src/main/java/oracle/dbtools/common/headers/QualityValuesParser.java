package oracle.dbtools.common.headers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.util.NullOrEmpty;

/** Parses things like Accept-Language style headers.
 *
 * @param <T> the type of value to parse. */
public class QualityValuesParser<T> {
  private final QualityValue.Factory<T> factory;

  public QualityValuesParser(QualityValue.Factory<T> factory) {
    this.factory = factory;
  }

  /** Parses the weighted values and returns them in order.
   *
   * @param headerValues the values to parse.
   * @return the parsed and ordered values. */
  public Iterable<T> ordered(Iterable<String> headerValues) {
    // Ordering comes from QualityValue's comparison; the running size is passed as an index, which
    // lets equal qualities still keep entries apart and in arrival order.
    final Set<QualityValue<T>> weightings = new TreeSet<QualityValue<T>>();

    if (!NullOrEmpty.nullOrEmpty(headerValues)) {
      for (String text : headerValues) {
        final Iterable<String> segments = new HttpHeaderSegmentParser(text, ",");
        for (String segment : segments) {
          final HttpHeaderValue value = HttpHeaderValue.parse(segment);
          final Iterator<HttpHeaderValue.HeaderParameter> params = value.parameters().iterator();
          // A segment that parses to no parameters, such as an empty list entry, is skipped.
          if (params.hasNext()) {
            HttpHeaderValue.HeaderParameter param = params.next();
            final String target = param.name().toString();

            // the second parameter, if any, is taken as the quality value
            Double quality = 1.0;
            if (params.hasNext()) {
              param = params.next();
              // Any failure is caught here, including a null value from a no-value parameter such
              // as "en;x".
              try {
                quality = Double.valueOf(param.value().toString());
              } catch (Exception e) {
                // must not have a quality value
              }
            }

            T instance = factory.apply(target);
            QualityValue<T> weighting = new QualityValue<T>(instance, quality, weightings.size());
            weightings.add(weighting);
          }
        }
      }
    }

    // unpack the values in the sorted order
    final List<T> ordered = new ArrayList<T>();
    for (QualityValue<T> weighting : weightings) {
      ordered.add(weighting.value);
    }

    return ordered;
  }
}
