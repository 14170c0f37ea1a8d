/*
 * Contract for saving and reading back the client token and its API key.
 */
package com.ixlera.sdk.client.session.storage;

import com.ixlera.sdk.core.types.model.Token;

public interface TokenStorage {

    void saveToken(Token token);

    Token getToken();

    String getApiKey();

    void setApiKey(String apiKey);
}
