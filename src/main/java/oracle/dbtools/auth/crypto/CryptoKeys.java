package oracle.dbtools.auth.crypto;

/**
 * The keys a database pool target signs and encrypts its tokens with. Pools carry it; no job in
 * this program reads it yet.
 */
public interface CryptoKeys {
}
