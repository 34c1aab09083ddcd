/*
 * Encrypts and decrypts strings with AES and Base64 through one shared instance, which is built at
 * class load from fixed key and IV strings. The key string is hashed to an AES key and the IV
 * string supplies the first block of bytes. Values go through the CBC writer and reader, and keys
 * go through a separate ECB cipher. Checked crypto and charset failures are rethrown as the
 * unchecked nested exception.
 */
package sa.ixroro.winchprovider.Manger;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptData {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String RANDOM_KEY = "RANDOM_KEY_PLACEHOLDER";
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "MD5";
    private static final String ENCRYPTION_ALGO = "AES";
    private static final String CHARSET = "UTF-8";
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;
    private final boolean encryptKeys;
    private static EncryptDecryptData instance;


    private static final String RANDOM_IV_KEY = "RANDOM_IV_KEY_PLACEHOLDER";

    static {
        // If this constructor throws, class initialization fails, and any later use of the class
        // then errors as well.
        instance = new EncryptDecryptData(RANDOM_KEY, true, RANDOM_IV_KEY);
    }

    public static EncryptDecryptData getInstance() {
        return instance;
    }


    public EncryptDecryptData(final String secret, final boolean encryptKeys, final String randomIv)
            throws SecurePreferencesException {
        try {
            writer = Cipher.getInstance(TRANSFORMATION);
            reader = Cipher.getInstance(TRANSFORMATION);
            keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
            // Must come after the getInstance calls, because getIv reads writer's block size.
            initCiphers(secret, randomIv);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    protected void initCiphers(final String secureKey, final String randomIv)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        final IvParameterSpec iv = getIv(randomIv);
        final SecretKeySpec secretKey = getSecretKey(secureKey);

        writer.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        reader.init(Cipher.DECRYPT_MODE, secretKey, iv);
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    // The IV is the first block-size bytes of the given string
    protected IvParameterSpec getIv(String randomIv) {
        // The AES block size is 16, so randomIv must encode to at least 16 bytes in the platform
        // default charset or arraycopy throws IndexOutOfBoundsException; bytes after the sixteenth
        // are ignored.
        final byte[] iv = new byte[writer.getBlockSize()];
        System.arraycopy(randomIv.getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected SecretKeySpec getSecretKey(final String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        final byte[] keyBytes = createKeyBytes(key);
        return new SecretKeySpec(keyBytes, ENCRYPTION_ALGO);
    }

    protected byte[] createKeyBytes(final String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        // MD5 gives a 16-byte digest, so the AES key is 128 bits whatever the length of the
        // secret.
        final byte[] keyBytes = md.digest(key.getBytes(CHARSET));
        return keyBytes;
    }


    /**
     * Uses the CBC writer. For example, a 5-byte value is padded to one 16-byte block, and Base64
     * encodes that block to 24 characters.
     */
    public String getStringEncrypted(String value){
        return encriptionThrowsException(value);

    }


    /**
     * Reverses getStringEncrypted: Base64-decode, CBC-decrypt with the same key and IV, then read
     * the bytes as UTF-8.
     */
    public String getStringDecrypted(String value) throws SecurePreferencesException {
        return decrypt(value);
    }


    /**
     * When encryptKeys is false the key comes back unchanged. Otherwise the ECB keyWriter maps a
     * given key to the same output every time.
     */
    public String encryptKey(final String key) {
        return encryptKeys ? encrypt(key, keyWriter) : key;
    }
    private String encriptionThrowsException(final String value)
            throws SecurePreferencesException {
        return encrypt(value, writer);
    }


    protected String encrypt(final String value, final Cipher writer)
            throws SecurePreferencesException {
        try {
            // doFinal returns the cipher to its initialized state, so the writer is reused with
            // the same IV for every value.
            final byte[] secureValue = convert(writer, value.getBytes(CHARSET));
            String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
            return secureValueEncoded;
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * Wraps any exception from doFinal, such as bad padding from a wrong key or corrupted input,
     * in SecurePreferencesException.
     */
    private static byte[] convert(final Cipher cipher, final byte[] bs)
            throws SecurePreferencesException {
        try {
            return cipher.doFinal(bs);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    protected String decrypt(final String securedEncodedValue) {
        // Input that is not valid Base64 throws IllegalArgumentException here, before convert, so
        // it is not wrapped.
        final byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        final byte[] value = convert(reader, securedValue);
        try {
            return new String(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * Unchecked, so the throws clauses above are informational and callers are not forced to catch
     * it.
     */
    public static class SecurePreferencesException extends RuntimeException {

        public SecurePreferencesException(Throwable e) {
            super(e);
        }

    }
}
