/*
 * Writes the JSON body that answers a session cookie refresh. The values map supplies the session
 * fields under short keys. Key c is the creation time in epoch milliseconds, d the lifetime in
 * seconds, p the principals with the user first and the roles after, and s the CSRF token. write
 * derives the expiry from c and d and hands all fields to writeOutJSON, which also adds self and
 * edit links to the request URI.
 */
package oracle.dbtools.http.cookies.refresh;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

public class SessionCookieResponse extends SessionCookie {

    private final JSONStreams json;
    private final MultiAssociativeArray<String, String> values;
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    /**
     * Sent as Cache-Control so a response carrying the CSRF token is not stored by clients or
     * caches.
     */
    private static final String CACHE_POLICY = "no-store";

    public SessionCookieResponse(JSONStreams json,
            MultiAssociativeArray<String, String> values,
            HttpServletRequest request,
            HttpServletResponse response){
        this.json = json;
        this.values = values;
        this.request = request;
        this.response = response;
    }

    public void write() throws IOException {
        try (JSONWriter writer = json.jsonWriter(response.getWriter())) {
            response.setContentType(ContentTypes.JSON.mediaType());
            response.setHeader(HttpHeader.CACHE_CONTROL.text(), CACHE_POLICY);
            URI uri = URIs.uri(request);
            // Expiry is creation plus duration: with c of 5000 and d of 60, created is 5 seconds
            // after the epoch and expires is 65 seconds after it.
            long created = PrimitiveTypes.valueOf((CharSequence) values.get("c"), Long.class);
            long duration = PrimitiveTypes.valueOf((CharSequence) values.get("d"), Long.class);
            Instant createdInstant = Instant.ofEpochMilli(created);
            Instant expiresInstant = createdInstant.plusSeconds(duration);
            Iterable<String> principals = values.values("p");
            // The first p value is the user and the rest are roles; p values u, r1, r2 give user u
            // and roles r1 and r2.
            String user = Iterables.first(principals);
            Iterable<String> roles = Iterables.subsequent(principals);
            writeOutJSON(writer, createdInstant, duration, expiresInstant, values.get("s"), user, roles, uri);
        }
    }

    private void writeOutJSON(JSONWriter writer, Instant createdInstant, Long duration, Instant expiresInstant, String csrfToken, String user, Iterable<String> roles, URI uri) throws IOException{

        writer.startObject();
        writer.property("created", createdInstant.toString());
        writer.propertyName("duration");
        writer.value(duration);
        writer.property("expires", expiresInstant.toString());
        writer.property("csrf_token", csrfToken);
        writer.property("principals",user);
        writer.propertyName("roles");
        writer.startArray();
        for(String role: roles){
           writer.value(role);
        }
        writer.endArray();
        writer.propertyName("links");
        writer.startArray();
        // Both the self and edit links use the request URI in ASCII form.
        hyperlink(writer, "self", uri.toASCIIString());
        hyperlink(writer, "edit", uri.toASCIIString());
        writer.endArray();        
        writer.endObject();
        writer.flush();
    }

    private void hyperlink(final JSONWriter json, final String rel, final String href) {
        json.startObject();
        json.property("rel", rel);
        json.property("href", href);
        json.endObject();
    }

}
