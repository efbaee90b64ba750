package oracle.dbtools.dbapi.openservicebroker;

import java.util.Locale;

import com.fasterxml.jackson.annotation.JsonInclude;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * The body of a service broker's error response: {@code {"error": ..., "description": ...}}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceBrokerError {
	public String error;
	public String description;

	/**
	 * @return the error: the failure's type, and its reasons in the client's preferred language
	 *         (else its message)
	 */
	public static ServiceBrokerError from(LocalePreference preference, Throwable cause) {
		ServiceBrokerError e = new ServiceBrokerError();
		// The simple class name is used, for example BadRequestException, rather than a code.
		e.error = cause.getClass().getSimpleName();
		// Only the first preferred locale is used. With no preference, the JVM default is used.
		Locale locale = preference.locales().isEmpty() ? Locale.getDefault() : preference.locales().get(0);
		if (cause instanceof ServletResponseException && !((ServletResponseException) cause).reasons().isEmpty()) {
			StringBuilder text = new StringBuilder();
			for (Reason reason : ((ServletResponseException) cause).reasons()) {
				// Reasons are joined with "; ", so two reasons give "first; second".
				text.append(text.length() == 0 ? "" : "; ").append(reason.message().toString(locale));
			}
			e.description = text.toString();
		} else {
			// getMessage may return null. NON_NULL then leaves description out of the JSON.
			e.description = cause.getMessage();
		}
		return e;
	}
}
