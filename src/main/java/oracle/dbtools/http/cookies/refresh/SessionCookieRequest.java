/*
 * Parses and checks the JSON body of a session cookie refresh request. The constructor reads the
 * body once and requires its csrf_token to equal the expected token. It then settles the session
 * duration in seconds, capped by the first-party token's default. Any failure other than the two
 * HTTP errors it raises itself becomes a bad request, so a constructed instance always holds a
 * matching token and a duration.
 */
package oracle.dbtools.http.cookies.refresh;

import java.io.Reader;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.sessions.SecurityTokens;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;

public class SessionCookieRequest extends SessionCookie {

	private final String csrfToken;
	private final TimeDuration duration;

	private static final String CRSF_TOKEN_MISSMATCH_MESSAGE = "The crsf_token in the request does not match the session crsf_token";
	private static final String CRSF_TOKEN_MISSING_MESSAGE = "The crsf_token is missing from the request";


	public SessionCookieRequest(Log log,
			HttpServletRequest request,
			JSONObjects jsonObjects,
			SecurityTokens tokens,
			String expectedCSRFToken) throws BadRequestException
	{
		try {
			try (Reader reader = request.getReader()) {
				JSONObject jsonObject = (JSONObject) jsonObjects.read(reader);
				csrfToken = (String) jsonObject.get("csrf_token");
				// A body without csrf_token is a bad request, while a token that is present but
				// different is unauthorized.
				if(csrfToken == null){
					log.info(CRSF_TOKEN_MISSING_MESSAGE);
					throw new BadRequestException(Reason.reason(HttpHeader.CONTENT_TYPE.text(), new TranslatableMessage(HttpMessages.class, "CSRFError", null, new Object[0])));				
				}
				if (!csrfToken.equals(expectedCSRFToken)) {
					log.warning(CRSF_TOKEN_MISSMATCH_MESSAGE);
					throw new UnauthorizedException(null,null);
				}
				// The default lifetime comes from the first-party token settings and is also the
				// upper bound for any requested duration.
				long defaultDuration = tokens.tokens(null).firstPartyToken().duration();
				TimeDuration defaultTimeDuration = new TimeDuration(defaultDuration, TimeUnit.SECONDS);

				Object durationValue = jsonObject.get("duration");
				if(durationValue != null ){
					// Duration must be a JSON number of seconds greater than zero; a string such
					// as "60" or a value of 0 is rejected.
					if( !(durationValue instanceof Number) ){
						throw new BadRequestException(Reason.reason(HttpHeader.CONTENT_TYPE.text(), new TranslatableMessage(HttpMessages.class, "InvalidContent", null, new Object[0])));
					}
					long durationValueLong = PrimitiveTypes.valueOf(durationValue, long.class);
					TimeDuration specifiedDuration = new TimeDuration(durationValueLong, TimeUnit.SECONDS);
					if(specifiedDuration.duration() <= 0){
						throw new BadRequestException(Reason.reason(HttpHeader.CONTENT_TYPE.text(), new TranslatableMessage(HttpMessages.class, "InvalidContent", null, new Object[0])));
					}
					// Requests longer than the default are clamped: with a default of 3600, a
					// request for 7200 gives 3600 and a request for 600 gives 600.
					if(defaultTimeDuration.compareTo(specifiedDuration) < 0){
						duration = defaultTimeDuration;
					} else {
						duration = specifiedDuration;
					}
				} else {
					duration = defaultTimeDuration;
				}
			}
		} catch(UnauthorizedException | BadRequestException e){
			throw e;
		} catch(Throwable t){
			throw new BadRequestException(Reason.reason(HttpHeader.CONTENT_TYPE.text(), new TranslatableMessage(HttpMessages.class, "InvalidContent", null, new Object[0])));
		}
	}

	public String getCSRFToken(){
		return csrfToken;
	}

	public TimeDuration getDuration(){
		return duration;
	}

}
