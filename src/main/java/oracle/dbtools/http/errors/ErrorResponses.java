package oracle.dbtools.http.errors;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.settings.HttpSettings;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Writes the response of a request that failed with an HTTP error status, in the format of the
 * setting error.responseFormat: JSON ({@code {"code", "title", "message"}}) or an HTML page.
 * AUTO gives HTML to clients that ask for it before JSON (browsers), JSON to the others. An HTML
 * page {@code <status>.html} in the folder of the setting error.externalPath replaces the default
 * page; its {@code {status}}, {@code {title}} and {@code {message}} are filled in.
 */
@Provides
@ApplicationScoped
public class ErrorResponses {

    @Inject
    ErrorResponses(Log log, @Optional @Named(HttpSettings.ERROR_RESPONSE_FORMAT) String format,
            @Optional @Named(HttpSettings.ERROR_EXTERNAL_PATH) String externalPath) {
        this.log = log;
        // A missing or unknown format falls back to AUTO.
        this.format = format(format);
        // The path is trimmed, and a blank path means no external pages.
        this.externalPages = new ExternalErrorPages(log,
                externalPath == null || externalPath.trim().isEmpty() ? null : Paths.get(externalPath.trim()));
    }

    /**
     * @param request  the request
     * @param response its response; nothing is written when it is already committed
     * @param status   the HTTP status
     * @param cause    the failure, may be null
     */
    public void write(HttpServletRequest request, HttpServletResponse response, int status, Throwable cause)
            throws IOException {
        // Only server errors that have a cause are logged. Client errors are not logged.
        if (status >= 500 && cause != null) {
            log.severe(cause);
        }
        // Once the response is committed its status can no longer change, so nothing is written.
        if (response.isCommitted()) {
            return;
        }
        // Drops any partial body the servlet buffered. Headers already set are kept.
        response.resetBuffer();
        response.setStatus(status);
        // The challenge header is set only when the exception carries a challenge with text.
        if (cause instanceof UnauthorizedException && ((UnauthorizedException) cause).challenge() != null
                && ((UnauthorizedException) cause).challenge().text() != null) {
            response.setHeader(HttpHeader.WWW_AUTHENTICATE.text(), ((UnauthorizedException) cause).challenge().text());
        }
        if (cause instanceof MethodNotAllowedException) {
            // Lists the allowed methods, for example "GET, POST".
            response.setHeader(HttpHeader.ALLOW.text(), String.join(", ", ((MethodNotAllowedException) cause).allowed()));
        }
        String title = HttpStatus.getMessage(status);
        String message = message(status, cause, request.getLocale(), title);
        if (json(request)) {
            // The body has the form {"code":404,"title":"Not Found","message":...}.
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            try (JsonGenerator json = JSON.createGenerator(writer(response))) {
                json.writeStartObject();
                json.writeNumberField("code", status);
                json.writeStringField("title", title);
                json.writeStringField("message", message);
                json.writeEndObject();
            }
            return;
        }
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        Template page = externalPages.template(status, null);
        Writer out = writer(response);
        if (page != null) {
            // Title and message are HTML-escaped. The status is a number and needs no escaping.
            ImmutableMap<String, String> values = Immutables.<String, String>maps().builder()
                    .add("status", Integer.toString(status)).add("title", Text.escapeHtml(title))
                    .add("message", Text.escapeHtml(message)).build();
            out.write(page.encode(values));
        } else {
            String heading = status + " " + Text.escapeHtml(title);
            out.write("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + heading
                    + "</title></head>\n<body><h1>" + heading + "</h1>\n<p>" + Text.escapeHtml(message)
                    + "</p></body></html>\n");
        }
        // Flushed because the writer may be an OutputStreamWriter that buffers text.
        out.flush();
    }

    /**
     * @return the response's writer, or a writer over its stream where a servlet took that
     *         before it failed
     */
    private static Writer writer(HttpServletResponse response) throws IOException {
        try {
            return response.getWriter();
        } catch (IllegalStateException e) {
            // getWriter throws IllegalStateException once getOutputStream has been called. The
            // wrapper writes UTF-8 to match the declared encoding.
            return new java.io.OutputStreamWriter(response.getOutputStream(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private boolean json(HttpServletRequest request) {
        if (format != ErrorResponseFormat.AUTO) {
            return format == ErrorResponseFormat.JSON;
        }
        String accept = request.getHeader(HttpHeader.ACCEPT.text());
        if (accept == null) {
            return true;
        }
        // Lower-cased so the search ignores case. Only the position of each type counts, not q
        // values.
        accept = accept.toLowerCase(Locale.ROOT);
        int html = accept.indexOf("text/html");
        int json = accept.indexOf("json");
        return html < 0 || (json >= 0 && json < html);
    }

    /**
     * The reasons of the failure; else the message of its cause when the client is at fault; else
     * the title.
     */
    private static String message(int status, Throwable cause, Locale locale, String title) {
        if (cause instanceof ServletResponseException) {
            StringBuilder text = new StringBuilder();
            for (Reason reason : ((ServletResponseException) cause).reasons()) {
                if (reason.message() != null) {
                    // Each message is translated for the request's locale, and the messages are
                    // joined by single spaces.
                    text.append(text.length() == 0 ? "" : " ").append(reason.message().toString(locale));
                }
            }
            if (text.length() > 0) {
                return text.toString();
            }
            // With no reason messages, the wrapped cause is used instead.
            cause = cause.getCause();
        }
        // A cause's message is shown only below 500, so a server failure shows just the title. For
        // example, a 400 whose cause says "bad id" gives "Bad Request: bad id".
        return status < 500 && cause != null && cause.getMessage() != null ? title + ": " + cause.getMessage() : title;
    }

    private static ErrorResponseFormat format(String text) {
        try {
            // Case and surrounding spaces are ignored, so " json " gives JSON.
            return text == null ? ErrorResponseFormat.AUTO : ErrorResponseFormat.valueOf(text.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return ErrorResponseFormat.AUTO;
        }
    }

    /**
     * Shared by all requests. Jackson's JsonFactory is thread-safe once configured.
     */
    private static final JsonFactory JSON = new JsonFactory();
    private final Log log;
    private final ErrorResponseFormat format;
    private final ExternalErrorPages externalPages;
}
