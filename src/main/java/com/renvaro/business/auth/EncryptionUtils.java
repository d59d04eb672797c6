package com.renvaro.business.auth;

import com.renvaro.common.ByteArrayStringConverter;
import com.renvaro.utilities.PBKDF2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local encryption of user data. Files are encrypted with the data key from the server (AES-128);
 * the data key is stored on the account encrypted with a key derived from the user's password.
 * There is no IV: ciphertext is written bare, so the mode is ECB with PKCS5 padding.
 */
public final class EncryptionUtils {
    private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final int KEY_LENGTH = 16;
    /**
     * No salt is stored per account, so the salt and the iteration count are fixed. Changing
     * either makes every stored data key unreadable.
     */
    private static final byte[] SALT = "com.renvaro.UserCredentials".getBytes(StandardCharsets.UTF_8);
    private static final int ITERATIONS = 1000;

    private EncryptionUtils() {
    }

    /**
     * Derives the password key with PBKDF2 over the given hash algorithm. Returns null when there
     * is no password.
     */
    public static byte[] getKeyFromPassword(String hashAlgorithm, String password) throws GeneralSecurityException {
        if (password == null) {
            return null;
        }
        return PBKDF2.getBytes(hashAlgorithm, password.getBytes(StandardCharsets.UTF_8), SALT, ITERATIONS, KEY_LENGTH);
    }

    /**
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     */
    public static Cipher createCipher(byte[] key, int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /**
     * Encrypts the data key with the password key; createCipher(passwordDerivedKey,
     * Cipher.DECRYPT_MODE) reverses it.
     */
    public static byte[] encryptKey(byte[] passwordDerivedKey, byte[] dataKey) throws GeneralSecurityException {
        return createCipher(passwordDerivedKey, Cipher.ENCRYPT_MODE).doFinal(dataKey);
    }

    /**
     * The encrypted data key as stored on the account: hex text that
     * ByteArrayStringConverter.toByteArray reads back.
     */
    public static String encryptKeyToString(String hashAlgorithm, String password, byte[] dataKey) throws GeneralSecurityException {
        return ByteArrayStringConverter.toString(encryptKey(getKeyFromPassword(hashAlgorithm, password), dataKey));
    }
}
