/*
 * Declares the client authentication operations as RxJava Observables. Two token calls return a
 * bare TokenResponse. Six login variants differ by credential type and by whether agreements,
 * attributes or a custom id are sent, and return a ClientAuthResult.
 */
package com.ixlera.sdk.core.net.service.client;

import com.ixlera.sdk.client.model.ClientIdentityProvider;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;
import com.ixlera.sdk.core.net.model.response.TokenResponse;

import io.reactivex.Observable;

public interface ClientService {

  Observable<TokenResponse> fetchClient();

  /**
   * ClientServiceImpl wraps updateToken in a RefreshTokenRequest.
   */
  Observable<TokenResponse> fetchToken(final String updateToken);

  Observable<ClientAuthResult> signIn(final String apiKey, final String uuid, final String deviceId);

  Observable<ClientAuthResult> registerClient(final String facebookToken, final String apiKey, final String uuid, final String deviceId);

  Observable<ClientAuthResult> updateClientProfile(final String facebookToken, final String apiKey, final String uuid, final String deviceId, Agreements agreements, final Attributes attributes);

  Observable<ClientAuthResult> subscribeClient(final String accessToken, final String apiKey, final String uuid, final String deviceId, String customId);

  Observable<ClientAuthResult> updateClient(final String accessToken, final String apiKey, final String uuid, final String deviceId, String customId, Agreements agreements, final Attributes attributes);

  /**
   * The broadest login: email with a password or an identity-provider token, plus agreements,
   * attributes and a custom id.
   */
  Observable<ClientAuthResult> identifyClient(String email, ClientIdentityProvider clientIdentityProvider, String apiKey, String uuid, String identityProviderToken, String deviceId, String password, Agreements agreements, final Attributes attributes, String customId);
}
