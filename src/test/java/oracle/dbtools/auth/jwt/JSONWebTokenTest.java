/*
 * Signs small RS256 tokens with a freshly generated RSA key pair and passes them to a JSONWebToken
 * built with the matching public key, a one-hour allowed age and a clock fixed at NOW. The token
 * helper base64url-encodes header and payload without padding and signs their dot-joined text with
 * SHA256withRSA, so parse checks exactly the bytes that were signed. A payload that parses goes on
 * to AutonomousDatabaseJWT, which reads the subject, tenant and roles. Each token rejected here
 * comes back from parse as null rather than as an exception.
 */
package oracle.dbtools.auth.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

import oracle.dbtools.auth.AutonomousDatabaseJWT;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * RS256 tokens checked against the public key, and the cloud claims read from the payload.
 */
class JSONWebTokenTest {

    /**
     * Epoch second for the fixed clock; the iat and exp claims below are written as offsets of 60
     * seconds from it, so each one lies just inside or just outside the time window.
     */
    static final long NOW = 1_700_000_000L;

    @Test
    void verifiesSignatureAndTimesThenReadsCloudClaims() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key goes in as base64 of its getEncoded form, the X.509 encoding for an RSA
        // public key; the fixed clock keeps the time checks repeatable.
        JSONWebToken jwt = JSONWebToken.builder()
                .publicKeyB64(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .allowedAge(new TimeDuration(1, TimeUnit.HOURS)).log(FallbackLog.log())
                .clock(Clock.fixed(Instant.ofEpochSecond(NOW), ZoneOffset.UTC)).build();

        // iat is 60 seconds before NOW, well within the one-hour allowed age, and exp is 60
        // seconds after it, so both time checks pass.
        JsonObject payload = jwt.parse(token(keys, "{\"sub\":\"u1\",\"iat\":" + (NOW - 60) + ",\"exp\":" + (NOW + 60)
                + ",\"tenant_name\":\"t1\",\"roles\":[{\"role\":\"ADMIN\",\"common\":true}]}"));
        assertNotNull(payload);
        AutonomousDatabaseJWT claims = AutonomousDatabaseJWT.builder().token(payload).build();
        assertEquals("u1", claims.sub());
        assertEquals("t1", claims.tenantName());
        assertEquals("ADMIN", claims.roles().get(0).name);

        // no iat: the age cannot be checked, the token is still valid
        assertNotNull(jwt.parse(token(keys, "{\"sub\":\"u1\",\"exp\":" + (NOW + 60) + "}")));

        // The regex replaces the middle segment, the payload, with one naming another subject
        // while keeping the original header and signature, so the signature no longer matches the
        // signed text.
        String tampered = token(keys, "{\"sub\":\"u1\"}").replaceFirst("\\.[^.]*\\.", "."
                + b64("{\"sub\":\"root\"}") + ".");
        assertNull(jwt.parse(tampered));
        // Signed by an unrelated key pair and carrying no time claims, so only the signature check
        // against the configured public key can reject it.
        assertNull(jwt.parse(token(KeyPairGenerator.getInstance("RSA").generateKeyPair(), "{\"sub\":\"u1\"}")));
    }

    @Test
    void expiredTokenGivesNull() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        JSONWebToken jwt = JSONWebToken.builder()
                .publicKeyB64(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .allowedAge(new TimeDuration(1, TimeUnit.HOURS)).log(FallbackLog.log())
                .clock(Clock.fixed(Instant.ofEpochSecond(NOW), ZoneOffset.UTC)).build();

        // exp is 60 seconds before the fixed clock, so the token is expired although its signature
        // is good.
        assertNull(jwt.parse(token(keys, "{\"sub\":\"u1\",\"exp\":" + (NOW - 60) + "}")));
    }

    /**
     * The JWT signing input is the two encoded segments joined by a dot, not the raw JSON, so the
     * signature is computed over exactly that text and appended as a third segment.
     */
    private static String token(KeyPair keys, String payload) throws Exception {
        String content = b64("{\"alg\":\"RS256\",\"typ\":\"JWT\"}") + "." + b64(payload);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return content + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
    }

    /**
     * base64url without padding, as JWT segments use; standard base64 could put + / and = into the
     * token.
     */
    private static String b64(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
