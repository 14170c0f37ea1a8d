/*
 * Implements the client authentication calls on the AuthApi Retrofit interface, configured by
 * ClientApiConfig and held as a lazily created singleton. Six login methods share one two-step
 * chain. The first step fetches the public key and stores its raw body text in a ClientAuthResult.
 * The second sends a login request of a type that fits the credential and stores the returned
 * token in that same object, which the chain then emits. The steps run in order, and an error in
 * either step ends the chain with that error. The two token methods pass straight through to
 * AuthApi.
 */
package com.ixlera.sdk.core.net.service.client;

import com.ixlera.sdk.client.session.ClientApiConfig;
import com.ixlera.sdk.client.session.SessionContract;
import com.ixlera.sdk.client.model.ClientIdentityProvider;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;
import com.ixlera.sdk.core.net.api.AuthApi;
import com.ixlera.sdk.core.net.api.request.AnonymousLoginRequest;
import com.ixlera.sdk.core.net.api.request.CredentialsLoginRequest;
import com.ixlera.sdk.core.net.api.request.FacebookLoginRequest;
import com.ixlera.sdk.core.net.api.request.OAuthLoginRequest;
import com.ixlera.sdk.core.net.api.request.RefreshTokenRequest;
import com.ixlera.sdk.core.net.model.response.TokenResponse;
import com.ixlera.sdk.core.net.service.BaseService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

public class ClientServiceImpl extends BaseService<AuthApi> implements ClientService {

    /**
     * Created on the first getInstance call; holds the single AuthApi proxy that BaseService
     * built.
     */
    private static ClientService instance;

    /**
     * Private, so instances come only from getInstance. The SessionContract goes to BaseService as
     * the ApiConfig that sets base URL, timeouts and pinning.
     */
    private ClientServiceImpl(SessionContract clientApiConfig) {
        super(clientApiConfig, AuthApi.class);
    }

    public static ClientService getInstance() {
        if (ClientServiceImpl.instance == null) {
            // ClientApiConfig is read only here, so its base URL and timeouts are fixed into the
            // Retrofit built for this singleton.
            SessionContract clientApiConfig = ClientApiConfig.getInstance();
            ClientServiceImpl.instance = new ClientServiceImpl(clientApiConfig);
        }
        return ClientServiceImpl.instance;
    }

    /**
     * Credentials login: key step, then a CredentialsLoginRequest built from every argument.
     * getProvider() is called inside the second step's apply, so a null clientIdentityProvider
     * shows up as an onError at subscription time, not as an exception when this method is called.
     */
    @Override
    public Observable<ClientAuthResult> identifyClient(final String email, final ClientIdentityProvider clientIdentityProvider, final String apiKey, final String uuid, final String identityProviderToken, final String deviceId, final String password, final Agreements agreements, final Attributes attributes, final String customId) {
        // The holder is created once per method call, not once per subscription, so every
        // subscription to the returned Observable fills in and emits the same object.
        return Observable.just(new ClientAuthResult())
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // The key request is created inside apply, so it is made only when the
                        // chain is subscribed.
                        return api.getPublicKey()
                                .map(new Function<ResponseBody, String>() {
                                    @Override
                                    public String apply(ResponseBody responseBody) throws Exception {
                                        // string() reads the whole body into memory and closes it,
                                        // so later code cannot read the body again.
                                        return responseBody.string();
                                    }
                                })
                                .map(new Function<String, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(String s) throws Exception {
                                        // setRawBody returns the same holder, so the next step
                                        // receives the object made in the just call.
                                        return result.setRawBody(s);
                                    }
                                });
                    }
                })
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // Starts only after the key step has emitted its holder; an error there
                        // means this request is never sent.
                        return api.loginWithCredentials(new CredentialsLoginRequest(clientIdentityProvider.getProvider(), apiKey, uuid, deviceId, identityProviderToken, email, password, agreements, attributes, customId))
                                .map(new Function<TokenResponse, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(TokenResponse tokenResponse) throws Exception {
                                        // If the JSON has no token, getToken() returns null and
                                        // that null is stored as the result's token.
                                        return result.setToken(tokenResponse.getToken());
                                    }
                                });
                    }
                });
    }

    /**
     * Facebook login through loginWithFacebookNoRegistration, using the same key-then-login chain;
     * agreements and attributes are sent as null.
     */
    @Override
    public Observable<ClientAuthResult> registerClient(final String facebookToken, final String apiKey, final String uuid, final String deviceId) {
        return Observable.just(new ClientAuthResult())
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // As in identifyClient, an error fetching or reading the key ends the
                        // chain before the Facebook request goes out.
                        return api.getPublicKey()
                                .map(new Function<ResponseBody, String>() {
                                    @Override
                                    public String apply(ResponseBody responseBody) throws Exception {
                                        return responseBody.string();
                                    }
                                })
                                .map(new Function<String, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(String s) throws Exception {
                                        return result.setRawBody(s);
                                    }
                                });
                    }
                })
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // The two nulls fill the agreements and attributes positions, which
                        // updateClientProfile fills with real values.
                        return api.loginWithFacebookNoRegistration(new FacebookLoginRequest(facebookToken, apiKey, uuid, deviceId, null, null))
                                .map(new Function<TokenResponse, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(TokenResponse tokenResponse) throws Exception {
                                        return result.setToken(tokenResponse.getToken());
                                    }
                                });
                    }
                });
    }

    /**
     * Same as registerClient except that it sends agreements and attributes and calls
     * loginWithFacebook instead of the NoRegistration endpoint.
     */
    @Override
    public Observable<ClientAuthResult> updateClientProfile(final String facebookToken, final String apiKey, final String uuid, final String deviceId, final Agreements agreements, final Attributes attributes) {
        return Observable.just(new ClientAuthResult())
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        return api.getPublicKey()
                                .map(new Function<ResponseBody, String>() {
                                    @Override
                                    public String apply(ResponseBody responseBody) throws Exception {
                                        return responseBody.string();
                                    }
                                })
                                .map(new Function<String, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(String s) throws Exception {
                                        return result.setRawBody(s);
                                    }
                                });
                    }
                })
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // Agreements and attributes are passed as given; null arguments reach the
                        // request as null.
                        return api.loginWithFacebook(new FacebookLoginRequest(facebookToken, apiKey, uuid, deviceId, agreements, attributes))
                                .map(new Function<TokenResponse, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(TokenResponse tokenResponse) throws Exception {
                                        return result.setToken(tokenResponse.getToken());
                                    }
                                });
                    }
                });
    }

    /**
     * OAuth access-token login through loginWithOAuthNoRegistration; it sends the custom id, while
     * agreements and attributes are sent as null.
     */
    @Override
    public Observable<ClientAuthResult> subscribeClient(final String accessToken, final String apiKey, final String uuid, final String deviceId, final String customId) {
        return Observable.just(new ClientAuthResult())
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        return api.getPublicKey()
                                .map(new Function<ResponseBody, String>() {
                                    @Override
                                    public String apply(ResponseBody responseBody) throws Exception {
                                        return responseBody.string();
                                    }
                                })
                                .map(new Function<String, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(String s) throws Exception {
                                        return result.setRawBody(s);
                                    }
                                });
                    }
                })
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // OAuthLoginRequest takes customId, agreements and attributes in the same
                        // positions that updateClient fills.
                        return api.loginWithOAuthNoRegistration(new OAuthLoginRequest(accessToken, apiKey, uuid, deviceId, customId, null, null))
                                .map(new Function<TokenResponse, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(TokenResponse tokenResponse) throws Exception {
                                        return result.setToken(tokenResponse.getToken());
                                    }
                                });
                    }
                });
    }


    /**
     * The full OAuth variant: the same request as subscribeClient plus agreements and attributes,
     * sent to loginWithOAuth.
     */
    @Override
    public Observable<ClientAuthResult> updateClient(final String accessToken, final String apiKey, final String uuid, final String deviceId, final String customId, final Agreements agreements, final Attributes attributes) {
        return Observable.just(new ClientAuthResult())
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        return api.getPublicKey()
                                .map(new Function<ResponseBody, String>() {
                                    @Override
                                    public String apply(ResponseBody responseBody) throws Exception {
                                        return responseBody.string();
                                    }
                                })
                                .map(new Function<String, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(String s) throws Exception {
                                        return result.setRawBody(s);
                                    }
                                });
                    }
                })
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        return api.loginWithOAuth(new OAuthLoginRequest(accessToken, apiKey, uuid, deviceId, customId, agreements, attributes))
                                .map(new Function<TokenResponse, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(TokenResponse tokenResponse) throws Exception {
                                        return result.setToken(tokenResponse.getToken());
                                    }
                                });
                    }
                });
    }


    /**
     * A single call with no key step; the token comes back as a bare TokenResponse, not wrapped in
     * a ClientAuthResult.
     */
    @Override
    public Observable<TokenResponse> fetchClient() {
        return api.getRefreshToken();
    }

    /**
     * The given token goes in a RefreshTokenRequest body; the headers come only from the shared
     * interceptors on this service's client.
     */
    @Override
    public Observable<TokenResponse> fetchToken(String token) {
        return api.refreshToken(new RefreshTokenRequest(token));
    }

    /**
     * Anonymous login built only from apiKey, uuid and deviceId, using the same key-then-login
     * chain and ending in loginAnonymously.
     */
    @Override
    public Observable<ClientAuthResult> signIn(final String apiKey, final String uuid, final String deviceId) {
        return Observable.just(new ClientAuthResult())
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // If this key step fails, no anonymous login request is sent.
                        return api.getPublicKey()
                                .map(new Function<ResponseBody, String>() {
                                    @Override
                                    public String apply(ResponseBody responseBody) throws Exception {
                                        return responseBody.string();
                                    }
                                })
                                .map(new Function<String, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(String s) throws Exception {
                                        return result.setRawBody(s);
                                    }
                                });
                    }
                })
                .flatMap(new Function<ClientAuthResult, ObservableSource<? extends ClientAuthResult>>() {
                    @Override
                    public ObservableSource<? extends ClientAuthResult> apply(final ClientAuthResult result) throws Exception {
                        // The request carries no provider token, agreements, attributes or custom
                        // id.
                        return api.loginAnonymously(new AnonymousLoginRequest(apiKey, uuid, deviceId))
                                .map(new Function<TokenResponse, ClientAuthResult>() {
                                    @Override
                                    public ClientAuthResult apply(TokenResponse tokenResponse) throws Exception {
                                        // The emitted holder carries both the key body from the
                                        // first step and this token.
                                        return result.setToken(tokenResponse.getToken());
                                    }
                                });
                    }
                });
    }
}
