/*
 * Keeps the client's token and API key in shared preferences, each encrypted with Encryption
 * before it is written and decrypted after it is read. The token is first turned into JSON with
 * Gson. getInstance creates one instance the first time it is called and then shares it.
 */
package com.ixlera.sdk.client.session.storage;

import com.ixlera.sdk.core.storage.prefs.BasePreferences;
import com.ixlera.sdk.core.types.model.Token;
import com.ixlera.sdk.core.utils.Encryption;

/**
 * Client provider for shared preferences implementation
 */
public class PreferenceTokenStorage extends BasePreferences implements TokenStorage {

    private static TokenStorage instance;

    private PreferenceTokenStorage() {
    }

    public static TokenStorage getInstance() {
        if (instance == null) {
            instance = new PreferenceTokenStorage();
        }
        return instance;
    }

    @Override
    public void saveToken(Token token){
        // Serialized before encrypting, so getToken must decrypt before parsing back into a Token.
        String tokenJson = Encryption.encrypt(gson.toJson(token));
        // apply() updates the preferences in memory at once and writes to disk in the background,
        // so the caller gets no result or error.
        preferences.edit().putString("client_token", tokenJson).apply();
    }

    @Override
    public Token getToken(){
        // A missing entry yields null, and that null is what is handed to decrypt.
        String encryptedToken = preferences.getString("client_token", null);
        String decryptedToken = Encryption.decrypt(encryptedToken);
        return gson.fromJson(decryptedToken, Token.class);
    }

    @Override
    public String getApiKey() {
        return Encryption.decrypt(preferences.getString("client_api_key", null));
    }

    @Override
    public void setApiKey(String apiKey) {
        String encryptedKey = Encryption.encrypt(apiKey);
        preferences.edit().putString("client_api_key", encryptedKey).apply();
    }

}
