/*
 * Keeps the client's token current for the SDK. A single shared instance wraps the client session
 * and the client network service. Each public method returns an Observable that calls the network,
 * writes any new token into that session on the Android main thread, and then emits the same
 * session object on the io scheduler. refreshClient chooses between reusing the stored token,
 * refreshing it, and a full sign-in, and getSession exposes that result as a ClientSession.
 * Because the session is one shared object, every stream emits that same instance, and a token
 * written by one stream is seen by the others.
 */
package com.ixlera.sdk.client.account;

import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.client.session.SessionManager;
import com.ixlera.sdk.core.net.model.response.TokenResponse;
import com.ixlera.sdk.core.net.service.client.ClientAuthResult;
import com.ixlera.sdk.core.net.service.client.ClientService;
import com.ixlera.sdk.core.net.service.client.ClientServiceImpl;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;
import com.ixlera.sdk.core.types.model.Token;
import com.ixlera.sdk.core.utils.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AccountManager {

    private static AccountManager instance;

    /**
     * The session that every method reads and writes; it is set once at construction and emitted
     * by each returned Observable.
     */
    private final SessionManager client;
    private final ClientService networkService;

    private AccountManager() {
        client = ClientSession.getInstance();
        networkService = ClientServiceImpl.getInstance();
    }

    /**
     * Lazily creates the instance on the first call; later calls return that same object.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }


    /**
     * @return client updated with the fetched token
     */
    public Observable<SessionManager> fetchClient() {

        // The network call runs on io. The flatMap runs on the main thread, so the token write
        // happens there. The last observeOn moves downstream subscribers back to io.
        return networkService.fetchClient()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<TokenResponse, ObservableSource<? extends SessionManager>>() {
                    @Override
                    public ObservableSource<? extends SessionManager> apply(TokenResponse tokenResponse) throws Exception {
                        Token lastToken = client.getToken();

                        // The previous sign key is carried over with the new token. When no token
                        // was stored before, both values passed are null.
                        client.setToken((lastToken == null) ? null : tokenResponse.getToken(), (lastToken == null) ? null : lastToken.getSignKey());

                        return Observable.just(client);
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Signs in or refreshes the token when the client needs it.
     *
     * @return client, with a new token if one was obtained
     */
    public Observable<SessionManager> refreshClient() {
        // There are three outcomes. A token needing no refresh is emitted as it is, a token
        // needing refresh is fetched again as in fetchClient, and any session that needs sign-in
        // goes through the full sign-in below.
        if (!client.isSignInRequired()) {
            if (client.isRefreshRequired()) {
                return networkService.fetchClient()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<TokenResponse, ObservableSource<? extends SessionManager>>() {
                            @Override
                            public ObservableSource<? extends SessionManager> apply(TokenResponse tokenResponse) throws Exception {
                                Token lastToken = client.getToken();

                                client.setToken((lastToken == null) ? null : tokenResponse.getToken(), (lastToken == null) ? null : lastToken.getSignKey());

                                return Observable.just(client);
                            }
                        })
                        .observeOn(Schedulers.io());
            } else {
                return Observable
                        .just(client)
                        .observeOn(Schedulers.io());
            }
        }

        // Runs when refreshClient is called, not when the stream is subscribed. An expired session
        // that still holds a token is ended before the sign-in request is built.
        if (client.getToken() != null && client.isSessionExpired()) {
            ClientSession.getInstance().endSession(ClientSessionEndReason.SESSION_EXPIRATION);
        }

        // The api key, uuid and device id are read now, at call time, not when the request is
        // sent.
        return networkService
                .signIn(client.getApiKey(), client.getUuid(), DeviceUtils.getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<ClientAuthResult, io.reactivex.ObservableSource<? extends SessionManager>>() {
                    @Override
                    public io.reactivex.ObservableSource<? extends SessionManager> apply(ClientAuthResult result) throws Exception {

                        // Checked again when the result arrives. If the session no longer needs
                        // sign-in by then, the result is dropped and the session is emitted
                        // unchanged.
                        if (client.isSignInRequired()) {
                            String accessToken = result.getToken();
                            // The session's sign key is taken from the raw body of the sign-in
                            // result.
                            String signKey = result.getRawBody();

                            client.setToken(accessToken, signKey);
                        }

                        return Observable.just(client);
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * The client's session once it holds a valid client token: the gate of every SDK request that
     * needs one.
     */
    public Observable<ClientSession> getSession() {
        // The cast emits a ClassCastException error if the emitted session is not a ClientSession.
        return refreshClient().cast(ClientSession.class);
    }

    public Observable<SessionManager> fetchClientByApiKey(String apiKey) {
        return networkService.fetchToken(apiKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<TokenResponse, io.reactivex.ObservableSource<? extends SessionManager>>() {
                    @Override
                    public io.reactivex.ObservableSource<? extends SessionManager> apply(TokenResponse tokenResponse) throws Exception {
                        Token lastToken = client.getToken();

                        // Unlike fetchClient, the fetched token is stored even when no token
                        // existed before; only the sign key falls back to null.
                        client.setToken(tokenResponse.getToken(), (lastToken == null) ? null : lastToken.getSignKey());

                        return Observable.just(client);
                    }
                })
                .observeOn(Schedulers.io());
    }
}
