package oracle.dbtools.auth.jwt;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.time.Clock;
import java.util.Base64;

import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;
import javax.json.spi.JsonProvider;
import javax.json.stream.JsonParsingException;

import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Verifies RS256-signed tokens against one configured RSA public key and checks the iat, nbf and
 * exp claims. Any failure is logged and returns null; no exception is thrown.
 */
public class JSONWebToken {

    private final JsonProvider jsonProvider;

    // Configuration
    private final String publicKeyB64;
    private final TimeDuration allowedAge;
    private final TimeDuration allowedSkew;
    private final Log log;
    private final Clock clock;

    // Keys
    private static final String ALGORITHM_KEY = "alg";
    private static final String TYPE_KEY = "typ";
    private static final String ISSUED_AT_KEY = "iat";
    private static final String EXPIRES_AT_KEY = "exp";
    private static final String NOT_BEFORE_KEY = "nbf";

    // Values
    private static final String ALGORITHM_RS256 = "RS256";
    private static final String SIGNATURE_RS256 = "SHA256withRSA";
    private static final String TYPE_JWT = "JWT";

    // Misc
    private static final String SEPARATOR_REGEX = "[.]";
    private static final String CONTENTS_FORMAT = "%s.%s";

    JSONWebToken(String publicKeyB64, TimeDuration allowedSkew, TimeDuration allowedAge, Log log, Clock clock) {
        this.publicKeyB64 = publicKeyB64;
        this.allowedSkew = allowedSkew;
        this.allowedAge = allowedAge;
        this.log = log;
        this.clock = clock;
        this.jsonProvider = JsonProvider.provider();
    }

    /**
     * Parse and verify a JSON Web Token
     *
     * @param token A JSON Web Token
     * @return The payload if verification succeeds, or null otherwise
     */
    public JsonObject parse(String token) {
        // A missing log, key or clock makes every token fail verification.
        if (token != null && configurationValid()) {
            String[] parts = splitTokenIntoParts(token);

            // The split keeps at most 3 parts, so a fourth dot stays inside the signature part and
            // then fails Base64 decoding.
            if (parts.length != 3) {
                log.fine("JSON Web Token does not have exactly 3 parts");
                return null;
            }

            String headerPart = parts[0];
            if (headerPart.isEmpty()) {
                log.fine("JSON Web Token header part is empty. The string is not using a valid JWT syntax.");
                return null;
            }

            String payloadPart = parts[1];
            if (payloadPart.isEmpty()) {
                log.fine("JSON Web Token payload part is empty. The string is not using a valid JWT syntax.");
                return null;
            }

            String signaturePart = parts[2];
            if (signaturePart.isEmpty()) {
                log.fine("JSON Web Token signature part is empty. The string is not using a valid JWT syntax.");
                return null;
            }

            // Try to Base64 decode the token's header
            try {
                byte[] headerBytes = Base64.getUrlDecoder().decode(headerPart);
                String headerJson = new String(headerBytes, StandardCharsets.UTF_8);
                // Only the header is decoded here. Its decoding error is caught below, while
                // payload and signature are decoded later.
                return JSONWebToken.this.parse(headerJson, headerPart, payloadPart, signaturePart);
            } catch (IllegalArgumentException e) {
                log.info("JSON Web Token can not be Base64 decoded. Is it a valid Base64 encoded token?");
                log.info(e);
            }
        }
        return null;
    }

    /**
     * Continuing with valid data parsed from the token, parse the contents
     * and check for the validity of the time information
     * @param headerJson The Base64 decoded header, before parsing
     * @param headerPart The Base64 encoded header
     * @param payloadPart The Base64 encoded payload
     * @param signaturePart The Base64 encoded signature
     * @return The payload if verification succeeds, or null otherwise
     */
    protected JsonObject parse(String headerJson, String headerPart, String payloadPart, String signaturePart) {
        // Try to parse the Header JSON
        try (JsonReader headerJsonReader = jsonProvider.createReader(new StringReader(headerJson))){
            JsonObject headerNode = headerJsonReader.readObject();
            String algorithm = asTextOrNull(headerNode, ALGORITHM_KEY);
            String type = asTextOrNull(headerNode, TYPE_KEY);

            if (algorithm == null) {
                log.info("JSON Web Token does not specify an algorithm");
                return null;
            }

            // Only RS256 is accepted, and "none" or any other algorithm the token names is
            // refused. The same log text is used for a wrong algorithm as for a missing one.
            if (!ALGORITHM_RS256.equals(algorithm)) {
                log.info("JSON Web Token does not specify an algorithm");
                return null;
            }

            // The typ claim is optional, but if present it must be exactly "JWT".
            if (type != null && !TYPE_JWT.equals(type)) {
                log.info("JSON Web Token specifies an unsupported type");
                return null;
            }

            // The signature is checked before the payload is decoded or trusted.
            boolean trusted = verifySignature(headerPart, payloadPart, signaturePart, algorithm);

            if (!trusted) {
                return null;
            }

            byte[] payloadBytes = Base64.getUrlDecoder().decode(payloadPart);
            String payloadJson = new String(payloadBytes, StandardCharsets.UTF_8);

            // Try to parse the Payload JSON
            try (JsonReader payloadJsonReader = jsonProvider.createReader(new StringReader(payloadJson))){
                JsonObject payload = payloadJsonReader.readObject();
                if (!verifyTime(payload)) {
                    // verifyTime has already logged the reason, so only null is returned here.
                    return null;
                }

                return payload;
            }
        } catch (JsonParsingException e) {
            log.info("JSON Web Token can not be parsed. Is it a valid JSON structure?");
            log.info(e);
        }

        return null;
    }

    /**
     * Try to return a Long value of a JSON attribute
     * @param jsonNode A JSON Object node
     * @param key The key of the value to try to return
     * @return The Long value of the given JSON attribute if possible, null otherwise
     */
    private Long asLongOrNull(JsonObject jsonNode, String key) {
        if (jsonNode != null && jsonNode.containsKey(key)
                && jsonNode.get(key).getValueType() == JsonValue.ValueType.NUMBER) {
            return jsonNode.getJsonNumber(key).longValue();
        }
        return null;
    }

    /**
     * Try to return a String of a JSON attribute
     * @param jsonNode A JSON Object node
     * @param key The key of the value to try to return
     * @return The String representation of the given JSON attribute if possible, null otherwise
     */
    private String asTextOrNull(JsonObject jsonNode, String key) {
        if (jsonNode != null && jsonNode.containsKey(key)
                && jsonNode.get(key).getValueType() == JsonValue.ValueType.STRING) {
            // A value that is not a JSON string, for example a number given for alg, gives null.
            return jsonNode.getString(key);
        }
        return null;
    }

    /**
     * Verifies if the current configuration is valid
     * @return True if the configuration is valid, false otherwise.
     */
    private boolean configurationValid() {
        if (log == null) {
            return false;
        }

        if (publicKeyB64 == null || publicKeyB64.length() == 0) {
            log.info("JSON Web Token can not be verified. No public key specified.");
            return false;
        }

        if (clock == null) {
            log.info("JSON Web Token can not be verified. No clock specified.");
            return false;
        }

        return true;
    }

    /**
     * Decode the Base64 encoded public key to an RSAPublicKey.
     * @return The public Key as RSAPublicKey
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private RSAPublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key uses standard Base64, not the URL-safe form used by the token parts. It must be
        // X.509 SubjectPublicKeyInfo bytes.
        byte[] decoded = Base64.getDecoder().decode(publicKeyB64);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) kf.generatePublic(spec);
    }

    private long skewMillis(long millis, TimeDuration allowedSkew) {
        return millis + (allowedSkew != null ? allowedSkew.toMillis() : 0);
    }

    /**
     * @param token The JSON Web Token to split into its components
     * @return The split components
     */
    private String[] splitTokenIntoParts(String token) {
        // Surrounding whitespace is removed before splitting, so padded header values still parse.
        return token.trim().split(SEPARATOR_REGEX, 3);
    }

    private long toMillis(long seconds) {
        return toMillis(seconds, null);
    }

    private long toMillis(long seconds, TimeDuration allowedSkew) {
        // Claims are in epoch seconds and the clock is in milliseconds. For example, 1000 seconds
        // with a 30-second skew gives 1030000 ms.
        return skewMillis(seconds * 1000, allowedSkew);
    }

    /**
     * Try to verify the signature of the token
     * @param payloadPart The Base64 encoded token payload
     * @param signaturePart The Base64 encoded token signature
     * @param algorithm The algorithm used. Currently only accepting RS256
     * @return True if the signature is valid, False otherwise
     */
    private boolean verifySignature(String headerPart, String payloadPart, String signaturePart, String algorithm) {
        try {
            byte[] signatureBytes = Base64.getUrlDecoder().decode(signaturePart);

            // Only one algorithm is supported
            if (!ALGORITHM_RS256.equals(algorithm)) {
                return false;
            }

            // The signed content is the header + "." + payload
            String contentParts = String.format(CONTENTS_FORMAT, headerPart, payloadPart);
            byte[] contentBytes = contentParts.getBytes(StandardCharsets.UTF_8);

            try {
                Signature signature = Signature.getInstance(SIGNATURE_RS256);
                signature.initVerify(getPublicKey());
                signature.update(contentBytes);

                if (!signature.verify(signatureBytes)) {
                    log.info("JSON Web Token signature failed verification against the public key.");
                    return false;
                }

                // If we get here, then we have a valid signature
                return true;
            } catch (NoSuchAlgorithmException
                    | InvalidKeyException
                    | InvalidKeySpecException
                    | SignatureException e) {
                log.info("JSON Web Token signature can not be verified.");
                log.info(e);
                return false;
            }
        } catch (IllegalArgumentException e) {
            log.info("JSON Web Token signature can not be verified.");
            log.info(e);
            return false;
        }
    }

    /**
     * Checks run in a fixed order and the first failure is the one logged. Skew makes future iat
     * and nbf values more lenient and extends exp. For example, with 60 s skew a token whose exp
     * is 30 s in the past still passes.
     */
    private boolean verifyTime(JsonObject payloadNode) {
        Long issuedAt = asLongOrNull(payloadNode, ISSUED_AT_KEY);
        Long expiresAt = asLongOrNull(payloadNode, EXPIRES_AT_KEY);
        Long notBefore = asLongOrNull(payloadNode, NOT_BEFORE_KEY);

        long now = clock.millis();
        Long earliestValidIAT = allowedAge == null ? null : now - allowedAge.toMillis();

        // iat and nbf are compared in raw seconds further down, and only the comparisons with now
        // are in milliseconds.
        if (issuedAt != null && toMillis(issuedAt) > skewMillis(now, allowedSkew)) {
            log.info("JSON Web Token issued in the future");
        } else if (issuedAt != null && notBefore != null && issuedAt > notBefore) {
            log.info("JSON Web Token issued after first possible use");
        } else if (notBefore != null && toMillis(notBefore) > skewMillis(now, allowedSkew)) {
            log.info("JSON Web Token presented too early");
        } else if (expiresAt != null && notBefore != null && expiresAt < notBefore) {
            log.info("JSON Web Token set to expired before first use");
        } else if (expiresAt != null && issuedAt != null && expiresAt < issuedAt) {
            log.info("JSON Web Token set to expired before being issued");
        } else if (expiresAt != null && toMillis(expiresAt, allowedSkew) <= now) {
            log.info("JSON Web Token has expired");
        } else if (earliestValidIAT != null && issuedAt != null && toMillis(issuedAt) <= earliestValidIAT) {
            log.info("JSON Web Token was issued too long ago");
        } else {
            return true;
        }
        return false;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String publicKeyB64;
        private TimeDuration allowedAge;
        private TimeDuration allowedSkew;
        private Log log;
        private Clock clock;

        public Builder allowedAge(TimeDuration allowedAge) {
            this.allowedAge = allowedAge;
            return this;
        }

        public Builder allowedSkew(TimeDuration allowedSkew) {
            this.allowedSkew = allowedSkew;
            return this;
        }

        public JSONWebToken build() {
            return new JSONWebToken(publicKeyB64, allowedSkew, allowedAge, log, clock);
        }

        public Builder clock(Clock clock) {
            this.clock = clock;
            return this;
        }

        public Builder log(Log log) {
            this.log = log;
            return this;
        }

        public Builder publicKeyB64(String publicKeyB64) {
            this.publicKeyB64 = publicKeyB64;
            return this;
        }
    }
}
