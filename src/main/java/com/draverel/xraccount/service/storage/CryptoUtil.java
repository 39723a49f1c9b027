/*
 * Encrypts and decrypts the stored credentials with AES-GCM. The AES key is made on first use
 * and kept in the storage under the alias, so a later instance over the same storage and alias
 * decrypts what an earlier one encrypted. Each output is the random IV followed by the
 * ciphertext.
 */
package com.draverel.xraccount.service.storage;

import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String ALGORITHM_AES = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_SIZE = 256;
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;

    private final IXrStorage storage;
    private final String keyAlias;

    public CryptoUtil(IXrStorage storage, String keyAlias) {
        this.storage = storage;
        this.keyAlias = keyAlias;
    }

    public byte[] encrypt(byte[] decryptedInput) throws IncompatibleDeviceException {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(decryptedInput);
            byte[] output = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
            System.arraycopy(encrypted, 0, output, IV_SIZE, encrypted.length);
            return output;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new IncompatibleDeviceException(e);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Cannot encrypt the input", e);
        }
    }

    public byte[] decrypt(byte[] encryptedInput) {
        if (encryptedInput == null || encryptedInput.length <= IV_SIZE) {
            throw new CryptoException("The input is not an encrypted value", null);
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, encryptedInput, 0, IV_SIZE));
            return cipher.doFinal(encryptedInput, IV_SIZE, encryptedInput.length - IV_SIZE);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new IncompatibleDeviceException(e);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException("Cannot decrypt the input", e);
        }
    }

    /**
     * Reads the AES key kept under the alias, or makes and keeps a new one.
     */
    private SecretKey getKey() throws NoSuchAlgorithmException {
        String encoded = storage.retrieveString(keyAlias);
        if (!TextUtils.isEmpty(encoded)) {
            return new SecretKeySpec(Base64.decode(encoded, Base64.DEFAULT), ALGORITHM_AES);
        }
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM_AES);
        generator.init(KEY_SIZE);
        SecretKey key = generator.generateKey();
        storage.store(keyAlias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
        return key;
    }
}
