package oracle.avdesigner;

import java.util.Locale;

import com.fasterxml.jackson.annotation.JsonInclude;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * The body of an automatic analytic view's error response: {@code {"error": ..., "message": ...}}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutoAVError {
	public String error;
	public String message;

	/**
	 * @return the error: the failure's type, and its reasons in the client's preferred language
	 *         (else its message); an HTTP error without reasons reports the failure it wraps
	 */
	public static AutoAVError from(LocalePreference preference, Throwable cause) {
		AutoAVError e = new AutoAVError();
		// With no preferred locale, the JVM's default locale is used.
		Locale locale = preference.locales().isEmpty() ? Locale.getDefault() : preference.locales().get(0);
		if (cause instanceof ServletResponseException && !((ServletResponseException) cause).reasons().isEmpty()) {
			StringBuilder text = new StringBuilder();
			for (Reason reason : ((ServletResponseException) cause).reasons()) {
				// Reasons are joined in order with "; ", so two reasons give "first; second".
				text.append(text.length() == 0 ? "" : "; ").append(reason.message().toString(locale));
			}
			e.error = cause.getClass().getSimpleName();
			e.message = text.toString();
		} else {
			// A wrapping HTTP error, such as the BadRequestException thrown by doPost, reports the
			// failure inside it. The client then sees that failure's type and message.
			Throwable reported = cause instanceof ServletResponseException && cause.getCause() != null
					? cause.getCause() : cause;
			e.error = reported.getClass().getSimpleName();
			// getMessage may be null, and NON_NULL then leaves the message out of the body.
			e.message = reported.getMessage();
		}
		return e;
	}
}
