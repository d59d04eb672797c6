package com.renvaro.business.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.renvaro.common.ByteArrayStringConverter;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * The data key as NewUserCredentials stores it on the account (encryptKeyToString) and reads it
 * back (hex text, then the password key's decrypting cipher).
 */
public class EncryptionUtilsTest {
    private static final byte[] DATA_KEY = ByteArrayStringConverter.toByteArray("00112233445566778899aabbccddeeff");

    private static byte[] readBack(String stored, String password) throws GeneralSecurityException {
        Cipher cipher = EncryptionUtils.createCipher(EncryptionUtils.getKeyFromPassword("SHA-256", password), Cipher.DECRYPT_MODE);
        return cipher.doFinal(ByteArrayStringConverter.toByteArray(stored));
    }

    @Test
    public void storedDataKeyReadsBackWithThePassword() throws Exception {
        String stored = EncryptionUtils.encryptKeyToString("SHA-256", "Secret-1", DATA_KEY);

        assertArrayEquals(DATA_KEY, readBack(stored, "Secret-1"));
    }

    @Test
    public void storedDataKeyDoesNotReadBackWithAnotherPassword() throws Exception {
        String stored = EncryptionUtils.encryptKeyToString("SHA-256", "Secret-1", DATA_KEY);

        try {
            assertFalse(Arrays.equals(DATA_KEY, readBack(stored, "Secret-2")));
        } catch (GeneralSecurityException expected) {
            // a bad padding is the usual outcome
        }
    }
}
