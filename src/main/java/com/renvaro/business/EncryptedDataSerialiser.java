/*
 * Saves and loads a text file, encrypting it with the current user's key when one is available and
 * falling back to plain text otherwise. Both directions ask the same authenticator for
 * credentials, so a file reads back correctly only if a key is available both when it is saved and
 * when it is loaded, or in neither case. Loading with no credentials at all is refused unless the
 * authentication config allows anonymous tasks.
 */
package com.renvaro.business;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.common.FileUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public final class EncryptedDataSerialiser {
    public static String load(File file) throws IOException, GeneralSecurityException, AuthenticationException {
        return loadEncryptedData(file);
    }

    public static void save(String data, File file) throws IOException, GeneralSecurityException {
        NewUserCredentials currentUserCredentials = NewAuthenticator
                .getInstance().getCurrentCredentials();

        // The content is written beside the file and renamed over it, so that a reader sees the
        // old content or the new, never an empty or half-written file.
        File newFile = File.createTempFile(file.getName() + ".", ".tmp", file.getParentFile());

        try {
            if (currentUserCredentials != null
                    && currentUserCredentials.isEncryptionKeyAvailable()) {
                // The text is encoded as UTF-8 before encryption, matching the decoding at the end
                // of loadEncryptedData.
                byte[] encryptedBytes = currentUserCredentials.getDataEncryptor()
                        .doFinal(data.getBytes("UTF-8"));

                FileUtility.writeAllBytes(newFile, encryptedBytes);
            } else {
                FileUtility.writeAllText(newFile, data);
            }

            if (!newFile.renameTo(file)) {
                throw new IOException("Unable to replace " + file);
            }
        } finally {
            // After a successful rename the temporary path no longer exists and this delete does
            // nothing; on failure it removes the leftover file.
            newFile.delete();
        }
    }

    private static String loadEncryptedData(File file)
            throws IOException, GeneralSecurityException, AuthenticationException {
        NewUserCredentials currentSyncRequest = NewAuthenticator.getInstance()
                .getCurrentCredentials();

        if (currentSyncRequest == null) {
            if (!NewAuthenticator.getInstance().getAuthenticationConfig().isAnonymousTasksAllowed()) {
                throw new AuthenticationException();
            } else {
                String data = FileUtility.readAllText(file);
                return data;
            }
        }

        // As save writes it, a file saved while no key was available is plain text.
        if (!currentSyncRequest.isEncryptionKeyAvailable()) {
            return FileUtility.readAllText(file);
        }

        // With credentials and a key, the file is read as ciphertext.
        Cipher decryptor = currentSyncRequest.getDataDecryptor();

        FileInputStream fis = new FileInputStream(file);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            // The output buffer is sized from the whole file length, raised to one block for
            // shorter files, rather than per chunk.
            int bytesFromFile = (int) file.length();

            if (bytesFromFile < decryptor.getBlockSize()) {
                bytesFromFile = decryptor.getBlockSize();
            }

            byte[] buffer = new byte[decryptor.getBlockSize()];
            byte[] output = new byte[decryptor.getOutputSize(bytesFromFile)];

            int bytesRead;

            // Reads one block at a time; update may hold bytes back, and doFinal below emits
            // whatever the cipher still holds.
            while ((bytesRead = fis.read(buffer)) != -1) {
                int bytesWritten = decryptor.update(buffer, 0, bytesRead, output);

                bos.write(output, 0, bytesWritten);
            }

            bos.write(decryptor.doFinal());

            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            fis.close();
        }
    }
}
