package com.ixlera.sdk.core.internal.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.utils.Encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the content of encrypted pushes. The device keeps an EC P-256 key pair, made once and
 * kept in the SDK's preferences (the private key encrypted); its public key is registered with
 * the push token. Encrypted content is Base64 of the sender's ephemeral P-256 public key (X.509,
 * 91 bytes), a 12-byte IV and the AES-256-GCM ciphertext with its 128-bit tag, under the SHA-256
 * of the ECDH secret of the two keys.
 */
public class Decryptor {
    private static final String KEY_PUBLIC = "push_public_key";
    private static final String KEY_PRIVATE = "push_private_key";
    private static final int PUBLIC_KEY_LENGTH = 91;
    private static final int IV_LENGTH = 12;

    private static Decryptor instance;

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    private Decryptor() throws GeneralSecurityException {
        SharedPreferences preferences = Ixlera.getApplicationContext()
            .getSharedPreferences("IxleraSDKPrefs", Context.MODE_PRIVATE);
        String storedPublic = preferences.getString(KEY_PUBLIC, null);
        String storedPrivate = Encryption.decrypt(preferences.getString(KEY_PRIVATE, null));
        KeyFactory factory = KeyFactory.getInstance("EC");
        if (storedPublic == null || storedPrivate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            publicKey = pair.getPublic();
            privateKey = pair.getPrivate();
            preferences.edit()
                .putString(KEY_PUBLIC, Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP))
                .putString(KEY_PRIVATE, Encryption.encrypt(Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP)))
                .commit();
        } else {
            publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(storedPublic, Base64.NO_WRAP)));
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(storedPrivate, Base64.NO_WRAP)));
        }
    }

    public static synchronized Decryptor getInstance() {
        if (instance == null) {
            try {
                instance = new Decryptor();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * @return the device's public key, X.509 encoded, in Base64 without line breaks
     */
    public String getPublicKey() {
        return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * @return the plain content, or null for null and for content not encrypted for this device's
     * key (another key, altered or malformed text)
     */
    public String decrypt(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(content, Base64.NO_WRAP);
            PublicKey senderKey = KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(Arrays.copyOf(data, PUBLIC_KEY_LENGTH)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(privateKey);
            agreement.doPhase(senderKey, true);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, data, PUBLIC_KEY_LENGTH, IV_LENGTH));
            int start = PUBLIC_KEY_LENGTH + IV_LENGTH;
            return new String(cipher.doFinal(data, start, data.length - start), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }
}
