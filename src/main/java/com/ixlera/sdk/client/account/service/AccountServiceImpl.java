/*
 * Implements the client account operations on top of the Retrofit AccountApi, through one lazily
 * created shared instance. Each method first subscribes to settings.refreshClient(). Once that
 * emits a session, flatMap makes the matching AccountApi call, so no request is sent before
 * refreshClient emits, and a refresh error ends the stream with no request. Request bodies are
 * built inside the flatMap function from arguments captured at call time. authenticateClient alone
 * combines two requests: it fetches the public signing key next to the conditional login and
 * merges both answers into one response.
 */
package com.ixlera.sdk.client.account.service;

import com.ixlera.sdk.client.account.api.AccountApi;
import com.ixlera.sdk.client.session.SessionManager;
import com.ixlera.sdk.client.model.ChangePasswordPayload;
import com.ixlera.sdk.client.model.ClientIdentityProvider;
import com.ixlera.sdk.client.model.ClientPinConfirmationPayload;
import com.ixlera.sdk.client.model.ConditionalAuthResponse;
import com.ixlera.sdk.client.model.ConfirmEmailChange;
import com.ixlera.sdk.client.model.ConfirmPhoneUpdate;
import com.ixlera.sdk.client.model.DeleteAccountByFacebook;
import com.ixlera.sdk.client.model.DeleteAccountByOAuth;
import com.ixlera.sdk.client.model.DeleteAccountRequestBody;
import com.ixlera.sdk.client.model.EmailChangeRequestBody;
import com.ixlera.sdk.client.model.GetAccountInformation;
import com.ixlera.sdk.client.model.RequestEmailChange;
import com.ixlera.sdk.client.model.RequestFacebookEmailChange;
import com.ixlera.sdk.client.model.RequestPhoneUpdate;
import com.ixlera.sdk.client.model.RequestPinBody;
import com.ixlera.sdk.client.model.UpdateAccountInformation;
import com.ixlera.sdk.client.model.client.ActivateClient;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;
import com.ixlera.sdk.client.model.client.ConfirmClient;
import com.ixlera.sdk.client.model.client.DeleteClientPayload;
import com.ixlera.sdk.client.model.client.RegisterClient;
import com.ixlera.sdk.client.model.events.ClientEventData;
import com.ixlera.sdk.client.model.password.PasswordResetConfirmation;
import com.ixlera.sdk.client.model.password.PasswordResetRequest;
import com.ixlera.sdk.client.model.push.RegisterForPushRequest;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.net.api.request.CredentialsLoginRequest;
import com.ixlera.sdk.core.net.service.SettingsService;
import com.ixlera.sdk.core.storage.Session;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * The api and settings used throughout are inherited from SettingsService, which is built here
 * from the default API config and the AccountApi interface.
 */
public class AccountServiceImpl extends SettingsService<AccountApi> implements ClientApi {

    private static ClientApi instance;

    private AccountServiceImpl() {
        super(DefaultApiConfig.getInstance(), AccountApi.class);
    }

    /**
     * Lazily creates the instance on the first call and returns it typed as ClientApi.
     */
    public static ClientApi getInstance() {
        if (instance == null) {
            instance = new AccountServiceImpl();
        }
        return instance;
    }

    @Override
    public io.reactivex.Observable<ConditionalAuthResponse> authenticateClient(String email, ClientIdentityProvider identityProvider, String uuid,
                                                                               String identityProviderToken, String deviceId, String password, Agreements agreements,
                                                                               Attributes attributes, String customId) {
        // zip pairs the first value of each source. If either source errors, the result errors. If
        // either completes without a value, nothing is emitted.
        return Observable.zip(
                Observable.just(new ConditionalAuthResponse())
                        .flatMap(new Function<ConditionalAuthResponse, io.reactivex.Observable<? extends ConditionalAuthResponse>>() {
                            @Override
                            public io.reactivex.Observable<? extends ConditionalAuthResponse> apply(final ConditionalAuthResponse response) throws Exception {
                                return api
                                        .getPublicKey()
                                        .map(new Function<ResponseBody, String>() {
                                            @Override
                                            public String apply(ResponseBody responseBody) throws Exception {
                                                // Reads the whole body as one string; OkHttp closes
                                                // the body after this read, so it can be read only
                                                // once.
                                                return responseBody.string();
                                            }
                                        })
                                        .map(new Function<String, ConditionalAuthResponse>() {
                                            @Override
                                            public ConditionalAuthResponse apply(String s) throws Exception {
                                                // The value setSigningKey returns becomes the item
                                                // passed on, so the response it modifies flows into
                                                // the zip.
                                                return response.setSigningKey(s);
                                            }
                                        });
                            }
                        }), settings.refreshClient()
                        .flatMap(new Function<SessionManager, io.reactivex.Observable<ConditionalAuthResponse>>() {
                            // This is the only method here that reads the emitted session, taking
                            // its api key for the login request. Every other credential comes from
                            // the method arguments.
                            @Override
                            public io.reactivex.Observable<ConditionalAuthResponse> apply(SessionManager sessionManager) throws Exception {
                                // identityProvider is dereferenced here, inside apply, so a null
                                // provider becomes an error on the stream rather than an exception
                                // thrown by authenticateClient.
                                return api.loginConditional(
                                        new CredentialsLoginRequest(
                                                identityProvider.getProvider(),
                                                sessionManager.getApiKey(),
                                                uuid,
                                                deviceId,
                                                identityProviderToken,
                                                email,
                                                password,
                                                agreements,
                                                attributes,
                                                customId
                                        ));
                            }
                        }),

                new BiFunction<ConditionalAuthResponse, ConditionalAuthResponse, ConditionalAuthResponse>() {
                    @Override
                    public ConditionalAuthResponse apply(ConditionalAuthResponse authResponse, ConditionalAuthResponse signResponse) throws Exception {
                        // authResponse is the value from the key source and signResponse is the
                        // login result. Token, status and conditions come from the login, and the
                        // signing key comes from public.pem.
                        return new ConditionalAuthResponse(signResponse.getToken(), authResponse.getSigningKey(), signResponse.getStatus(), signResponse.getConditions());
                    }
                }
        );
    }

    @Override
    public io.reactivex.Observable<ResponseBody> requestEmailChange(final String uuid, final String deviceId, final String appKey, final String password) {
        // From here on, no method reads the emitted session; refreshClient only decides when the
        // call may start.
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.requestEmailChange(new RequestEmailChange(uuid, deviceId, appKey, password));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> changePassword(final String newPassword, final String uuid, final String repeatedPassword, final String deviceId) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.changePassword(new ChangePasswordPayload(newPassword, uuid, repeatedPassword, deviceId));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> confirmClientPin(final String activationCode, final String password, final String deviceId) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.confirmClientPin(new ClientPinConfirmationPayload(activationCode, password, deviceId));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> requestPhoneUpdate(final String phone, final String deviceId) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.requestPhoneUpdate(new RequestPhoneUpdate(phone, deviceId));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> deleteAccountByOAuth(final String deviceId, final String password, final String apiKey) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.deleteAccountByOAuth(new DeleteAccountByOAuth(deviceId, password, apiKey));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> deleteAccountByFacebook(final String email, final String password, final String customId) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.deleteAccountByFacebook(new DeleteAccountByFacebook(email, password, customId));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> deleteClient(final String uuid) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.deleteClient(new DeleteClientPayload(uuid));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> setClientActive(final String apiKey, final boolean active) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.confirmEmailChange(new ConfirmEmailChange(apiKey, active));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> requestFacebookEmailChange(final String appKey, final String oldPassword, final String password) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.requestFacebookEmailChange(new RequestFacebookEmailChange(appKey, oldPassword, password));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> requestClientPin(final String uuid, final String smsActivationCode, final String deviceId) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.requestClientPin(new RequestPinBody(uuid, smsActivationCode, deviceId));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> updateAccountInformation(final UpdateAccountInformation accountInformation) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.updateAccountInformation(accountInformation);
                    }
                });
    }

    @Override
    public Observable<GetAccountInformation> getAccountInformation() {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, Observable<GetAccountInformation>>() {
                    @Override
                    public io.reactivex.Observable<GetAccountInformation> apply(SessionManager sessionManager) throws Exception {
                        return api.getAccountInformation();
                    }
                });
    }

    /**
     * marketingConsent is a boxed Boolean and may be null; it is handed to ConfirmPhoneUpdate as is.
     */
    @Override
    public io.reactivex.Observable<ResponseBody> updateConsent(final String token, final String uuid, final String deviceId, final Boolean marketingConsent) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        // The token, uuid, device id and consent are posted to the phone-update
                        // confirmation endpoint.
                        return api.confirmPhoneUpdate(new ConfirmPhoneUpdate(token, uuid, deviceId, marketingConsent));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> changeEmail(final EmailChangeRequestBody requestBody) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.requestEmailChangeV2(requestBody);
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> deleteAccount(final DeleteAccountRequestBody requestBody) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(SessionManager sessionManager) throws Exception {
                        return api.deleteAccount(requestBody);
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> registerClient(final RegisterClient registerClient) {
        // The function is typed to Session, not SessionManager. This compiles only because flatMap
        // accepts a function of a supertype of the emitted item, and the value is unused in either
        // case.
        return settings
                .refreshClient()
                .flatMap(new Function<Session, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(Session sessionManager) throws Exception {
                        return api.registerClient(registerClient);
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> activateClient(final ActivateClient activateClient) {
        return settings
                .refreshClient()
                .flatMap(new Function<Session, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(Session sessionManager) throws Exception {
                        return api.activateClient(activateClient);
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> confirmClientActivation(final String code) {
        return settings
                .refreshClient()
                .flatMap(new Function<Session, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(Session sessionManager) throws Exception {
                        return api.confirmClientActivation(new ConfirmClient(code));
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> requestPasswordReset(final PasswordResetRequest passwordResetRequest) {
        return settings
                .refreshClient()
                .flatMap(new Function<Session, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(Session sessionManager) throws Exception {
                        return api.requestPasswordReset(passwordResetRequest);
                    }
                });
    }

    @Override
    public io.reactivex.Observable<ResponseBody> confirmPasswordReset(final PasswordResetConfirmation passwordResetConfirmation) {
        return settings
                .refreshClient()
                .flatMap(new Function<Session, io.reactivex.Observable<ResponseBody>>() {
                    @Override
                    public io.reactivex.Observable<ResponseBody> apply(Session sessionManager) throws Exception {
                        return api.confirmPasswordReset(passwordResetConfirmation);
                    }
                });
    }

    @Override
    public Observable<List<ClientEventData>> getClientEvents(final String actions, final String timeTo, final String timeFrom, final int limit) {
        return settings
                .refreshClient()
                .flatMap(new Function<SessionManager, Observable<List<ClientEventData>>>() {
                    @Override
                    public Observable<List<ClientEventData>> apply(SessionManager sessionManager) throws Exception {
                        return api.getEvents(actions, timeFrom, timeTo, limit);
                    }
                });
    }

    @Override
    public Observable<ResponseBody> registerForPush(final String uuid, final RegisterForPushRequest request) {
        return settings
                .refreshClient()
                .flatMap(new Function<Session, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(Session session) throws Exception {
                        return api.registerForPush(uuid, request);
                    }
                });
    }
}
