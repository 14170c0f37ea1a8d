/*
 * Checks that the preference-backed token storage gives back a signed client token and an API key,
 * and that the key text does not appear in the "IxleraSDKPrefs" preferences. It also checks that a
 * value sealed under a different AES key reads back as null, and that setting null clears the key.
 * The static singleton is cleared first, so getInstance builds a storage for the SDK just built.
 */
package com.ixlera.sdk.client.session.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.types.model.TestJwt;
import com.ixlera.sdk.core.types.model.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/** The stored client token and API key: kept encrypted, read back, and unreadable under another key. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTokenStorageTest {

    @Test
    public void keepsTokenAndApiKeyEncryptedAndDropsTextOfAnotherKey() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Ixlera.Builder.with(application, "api-key", "app");
        // Clearing the cached static instance by reflection makes getInstance create a new
        // storage, rather than reuse one left by an earlier test.
        Field instance = PreferenceTokenStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestJwt backend = new TestJwt();
        String jwt = backend.sign("client", 2000000000L);
        TokenStorage storage = PreferenceTokenStorage.getInstance();

        storage.saveToken(Token.decodeFromJWT(jwt, backend.pem));
        storage.setApiKey("api-key");
        String stored = application.getSharedPreferences("IxleraSDKPrefs", Context.MODE_PRIVATE).getString("client_api_key", null);
        // The preference value must not hold the key as plain text.
        assertEquals(false, stored.contains("api-key"));
        assertEquals(jwt, storage.getToken().getRawJwt());
        // The expiry claim comes back in seconds, exactly as signed.
        assertEquals(2000000000L, storage.getToken().getExpirationUnixTime());
        assertEquals("api-key", storage.getApiKey());

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        // The text is built as 12 IV bytes followed by the GCM ciphertext and tag, so it has the
        // layout of a stored value but was sealed under a fresh random key.
        byte[] iv = new byte[12];
        cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal("other-key".getBytes("UTF-8"));
        byte[] text = new byte[iv.length + sealed.length];
        System.arraycopy(sealed, 0, text, iv.length, sealed.length);
        application.getSharedPreferences("IxleraSDKPrefs", Context.MODE_PRIVATE).edit()
                .putString("client_api_key", Base64.encodeToString(text, Base64.NO_WRAP)).commit();
        // The stored key cannot open the foreign text, and the read yields null rather than
        // throwing.
        assertNull(storage.getApiKey());
        storage.setApiKey(null);
        assertNull(storage.getApiKey());
    }
}
