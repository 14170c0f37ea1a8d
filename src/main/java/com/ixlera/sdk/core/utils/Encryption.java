package com.ixlera.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixlera.sdk.core.Ixlera;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the SDK stores in its preferences with AES-256-GCM under a key made once on the
 * device and kept in the SDK's own preferences file. Text is Base64 of a 12-byte IV followed by
 * the ciphertext and its tag.
 */
public class Encryption {
    private static final int IV_LENGTH = 12;
    private static final SecureRandom random = new SecureRandom();

    private static SecretKey key;

    /**
     * @return the encrypted text, or null for null
     */
    public static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] text = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, text, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, text, IV_LENGTH, sealed.length);
            return Base64.encodeToString(text, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain text, or null for null and for text that this device's key did not
     * encrypt (another key, or altered text), so such a value reads as not stored
     */
    public static String decrypt(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] text = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, text, 0, IV_LENGTH));
            return new String(cipher.doFinal(text, IV_LENGTH, text.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            SharedPreferences preferences = Ixlera.getApplicationContext()
                .getSharedPreferences("IxleraSDKKeys", Context.MODE_PRIVATE);
            String storedKey = preferences.getString("encryption_key", null);
            if (storedKey == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                preferences.edit().putString("encryption_key", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            } else {
                key = new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
            }
        }
        return key;
    }
}
