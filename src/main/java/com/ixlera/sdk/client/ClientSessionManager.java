/*
 * Turns client sign-up, sign-in, recognition, account deletion and profile requests into RxJava
 * observables that run on the io scheduler and deliver on the main thread, wrapped in IApiCall or
 * IDataApiCall objects for the caller to execute. Authentication paths first pass an identifier
 * through resolveUuid, which can reset the shared ClientSession. A map step saves the returned
 * token into that session, and the success listener then calls clientState.clearSession and
 * onSessionReady, which requests push registration and fetches banners. The same instance listens
 * to four notifiers through onEvent and forwards their events to the state listener, to the push
 * listener or to a fetch with a new API key. Construction has side effects: it registers those
 * listeners, initializes a SessionTracker and may consume the stored push-registration flag.
 */
package com.ixlera.sdk.client;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlera.sdk.client.account.AccountManager;
import com.ixlera.sdk.client.account.service.AccountServiceImpl;
import com.ixlera.sdk.client.account.service.ClientApi;
import com.ixlera.sdk.client.model.AuthConditions;
import com.ixlera.sdk.client.model.ClientIdentityProvider;
import com.ixlera.sdk.client.model.ConditionalAuthResponse;
import com.ixlera.sdk.client.model.ConditionalAuthenticationStatus;
import com.ixlera.sdk.client.model.DeleteAccountRequestBody;
import com.ixlera.sdk.client.model.EmailChangeRequestBody;
import com.ixlera.sdk.client.model.GetAccountInformation;
import com.ixlera.sdk.client.model.NoTokenException;
import com.ixlera.sdk.client.model.UpdateAccountInformation;
import com.ixlera.sdk.client.model.client.ActivateClient;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;
import com.ixlera.sdk.client.model.client.ClientEventsQuery;
import com.ixlera.sdk.client.model.client.RegisterClient;
import com.ixlera.sdk.client.model.events.ClientEventData;
import com.ixlera.sdk.client.model.listener.OnClientStateChangeListener;
import com.ixlera.sdk.client.model.password.PasswordResetConfirmation;
import com.ixlera.sdk.client.model.password.PasswordResetRequest;
import com.ixlera.sdk.client.model.push.RegisterForPushRequest;
import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.client.session.SessionManager;
import com.ixlera.sdk.client.session.storage.PreferenceTokenStorage;
import com.ixlera.sdk.core.listeners.ActionListener;
import com.ixlera.sdk.core.listeners.DataActionListener;
import com.ixlera.sdk.core.listeners.OnRegisterForPushListener;
import com.ixlera.sdk.core.net.ApiErrorHandler;
import com.ixlera.sdk.core.net.BasicApiCall;
import com.ixlera.sdk.core.net.BasicDataApiCall;
import com.ixlera.sdk.core.net.DataApiCall;
import com.ixlera.sdk.core.net.DataListener;
import com.ixlera.sdk.core.net.ErrorHandlingApiCall;
import com.ixlera.sdk.core.net.IApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.net.SuccessApiCall;
import com.ixlera.sdk.core.net.SuccessListener;
import com.ixlera.sdk.core.net.service.client.ClientAuthResult;
import com.ixlera.sdk.core.net.service.client.ClientService;
import com.ixlera.sdk.core.net.service.client.ClientServiceImpl;
import com.ixlera.sdk.core.persistence.manager.CacheManager;
import com.ixlera.sdk.core.storage.PushPreferences;
import com.ixlera.sdk.core.events.ApiKeyNotifier;
import com.ixlera.sdk.core.events.EventListener;
import com.ixlera.sdk.core.events.EventSource;
import com.ixlera.sdk.core.session.events.PushRegistrationNotifier;
import com.ixlera.sdk.core.events.SessionEndNotifier;
import com.ixlera.sdk.core.session.events.SignInNotifier;
import com.ixlera.sdk.core.common.id.IdGenerator;
import com.ixlera.sdk.core.session.tracking.SessionController;
import com.ixlera.sdk.core.session.tracking.SessionTracker;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;
import com.ixlera.sdk.core.types.model.Token;
import com.ixlera.sdk.core.utils.DateFormatter;
import com.ixlera.sdk.core.utils.DeviceUtils;
import com.ixlera.sdk.error.ApiError;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.model.RecognizeClientEvent;
import com.ixlera.sdk.injector.Injector;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;
import static io.reactivex.schedulers.Schedulers.io;

class ClientSessionManager implements EventListener {

    /**
     * Shared session singleton read and written by almost every method here: it supplies the uuid
     * and API key and receives saved auth results, resets and new uuids.
     */
    private final SessionManager clientState;
    private final ClientApi accountService;
    private final ClientService networkService;
    private final AccountManager accountManager;
    private final OnRegisterForPushListener pushListener;
    private final PushPreferences pushPreferences;
    private final SessionTracker sessionTracker;
    /**
     * Starts as the NULL listener, and setStateListener and removeStateListener keep it non-null,
     * so onEvent can call it without a null check.
     */
    private OnClientStateChangeListener stateListener = OnClientStateChangeListener.NULL;

    /**
     * Each construction adds this instance to all four notifier singletons, so a second instance
     * would also receive every event and react to it.
     */
    ClientSessionManager(@NonNull OnRegisterForPushListener pushListener) {
        this.clientState = ClientSession.getInstance();
        this.accountService = AccountServiceImpl.getInstance();
        this.networkService = ClientServiceImpl.getInstance();
        this.accountManager = AccountManager.getInstance();
        this.pushPreferences = PushPreferences.getInstance();
        this.sessionTracker = new SessionTracker();
        this.pushListener = pushListener;
        registerListeners();
        sessionTracker.initialize();
        checkPushRegistration();
    }

    private void registerListeners() {
        SessionEndNotifier.getInstance().addListener(this);
        SignInNotifier.getInstance().addListener(this);
        PushRegistrationNotifier.getInstance().addListener(this);
        ApiKeyNotifier.getInstance().addListener(this);
    }

    /**
     * The stored flag is consumed: it is set back to false right after the request, so later
     * constructions ask again only once registerForPush's error handler has set it to true.
     */
    private void checkPushRegistration() {
        if (pushPreferences.shouldRegisterForPush()) {
            pushListener.onRegisterForPushRequired();
            pushPreferences.setShouldRegisterForPush(false);
        }
    }

    String getClientUuid() {
        return clientState.getUuid();
    }

    /**
     * Gives the client a fresh identity: the session is reset, then initialized with a uuid
     * generated without any identifier. This is the class's own method, which the account deletion
     * flows use, not clientState.clearSession.
     */
    void clearSession() {
        clientState.resetSession();
        final String generatedUuid = IdGenerator.generateUuid();
        clientState.initialize(generatedUuid);
    }

    /**
     * Falls back to the NULL listener rather than null, so later events are dropped instead of
     * throwing.
     */
    public void removeStateListener() {
        this.stateListener = OnClientStateChangeListener.NULL;
    }

    IApiCall signUp(@Nullable String facebookToken, @Nullable Agreements agreements, @Nullable Attributes attributes, @Nullable String customId) {
        // A non-null customId takes precedence over the token as the identifier used to resolve
        // the uuid. For example, token "t1" with customId "c1" resolves "c1".
        final String customIdOrToken = customId == null ? facebookToken : customId;
        String uuid = resolveUuid(customIdOrToken);
        // The resolved uuid, the session's API key and the device id go into the request. The map
        // runs after observeOn, so the token and raw body are saved on the main thread before the
        // result reaches the SuccessApiCall.
        Observable<ClientAuthResult> observable = networkService.updateClientProfile(facebookToken, clientState.getApiKey(), uuid, DeviceUtils.getDeviceId(), agreements, attributes)
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ClientAuthResult, ClientAuthResult>() {
                    @Override
                    public ClientAuthResult apply(ClientAuthResult clientAuthResult) throws Exception {
                        clientState.saveAuthResult(clientAuthResult.getToken(), clientAuthResult.getRawBody());
                        return clientAuthResult;
                    }
                });
        // On success the session manager's clearSession runs, not this class's clearSession, so
        // the uuid resolved above is kept, and onSessionReady then requests push registration and
        // banners.
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    /**
     * At least one of externalId and customIdentify must be non-null, otherwise this throws
     * NullPointerException. The caller's map params is modified in place, so null params throws
     * once a value is put.
     */
    void recognizeClient(String externalId, String customIdentify, HashMap<String, Object> params) {
        String uuid;
        if (externalId == null && customIdentify == null) {
            throw new NullPointerException("recognizeAnonymous method. Both arguments are null. At least one parameter is needed.");
        }
        // customIdentify is stored under "customIdentify" and externalId under "email" in the
        // caller's map, which becomes the event payload.
        if (customIdentify != null) {
            params.put("customIdentify", customIdentify);
        } else {
            customIdentify = null;
        }
        // When externalId is null the uuid comes from customIdentify instead. For example, (null,
        // "c1") puts only customIdentify=c1 into the map and generates the uuid from "c1". When
        // both are given the uuid comes from externalId.
        if (externalId != null) {
            params.put("email", externalId);
        } else {
            externalId = customIdentify;
        }
        // The session is reset before the new uuid is installed, and only after that is the
        // recognize event sent with the filled map.
        clientState.resetSession();
        uuid = IdGenerator.generateUuid(externalId);
        clientState.initialize(uuid);
        Tracker.send(new RecognizeClientEvent(params));
    }

    /**
     * Clears the stored API key and stores the given uuid before the session is reset and
     * initialized with a newly generated uuid. Unlike the sign-in paths, it ends with
     * onSessionStart, which also starts a SessionController.
     */
    void recognizeClientUuid(String uuid) {
        PreferenceTokenStorage.getInstance().setApiKey(null);
        clientState.storeUuid(uuid);
        clientState.resetSession();
        final String generatedUuid = IdGenerator.generateUuid();
        clientState.initialize(generatedUuid);
        onSessionStart();
    }

    /**
     * Stops the SessionController, ends the session with SESSION_DESTROYED, then installs a random
     * uuid. There is no resetSession call here, unlike clearSession.
     */
    void signOut() {
        new SessionController().stop();
        endSession(ClientSessionEndReason.SESSION_DESTROYED);
        final String generatedUuid = IdGenerator.generateUuid();
        clientState.initialize(generatedUuid);
    }

    void endSession(@NonNull ClientSessionEndReason reason) {
        clientState.endSession(reason);
    }

    boolean isSignedIn() {
        return clientState.isSignedIn();
    }

    /**
     * The uuid comes from the static Client.getUuid rather than from clientState. Any API error
     * sets the push flag again, so the next construction of this class asks for registration once
     * more.
     */
    IApiCall registerForPush(@NonNull RegisterForPushRequest request) {
        Observable observable = accountService.registerForPush(Client.getUuid(), request)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new ErrorHandlingApiCall<>(observable, new ApiErrorHandler() {
            @Override
            public void onError(ApiError error) {
                pushPreferences.setShouldRegisterForPush(true);
            }
        });
    }

    /**
     * Same save-then-ready pipeline as signUp, but through subscribeClient. customId both chooses
     * the uuid identifier and is sent in the request.
     */
    IApiCall signUpWithCustomId(@Nullable String accessToken, @Nullable String customId) {
        final String customIdOrToken = customId == null ? accessToken : customId;
        String uuid = resolveUuid(customIdOrToken);
        Observable<ClientAuthResult> observable = networkService.subscribeClient(accessToken, clientState.getApiKey(), uuid, DeviceUtils.getDeviceId(), customId)
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ClientAuthResult, ClientAuthResult>() {
                    @Override
                    public ClientAuthResult apply(ClientAuthResult clientAuthResult) throws Exception {
                        clientState.saveAuthResult(clientAuthResult.getToken(), clientAuthResult.getRawBody());
                        return clientAuthResult;
                    }
                });
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    /**
     * Same pipeline as signUp through updateClient, sending customId together with agreements and
     * attributes.
     */
    IApiCall signUpWithAgreements(@Nullable String accessToken, Agreements agreements, @Nullable Attributes attributes, @Nullable String customId) {
        final String customIdOrToken = customId == null ? accessToken : customId;
        String uuid = resolveUuid(customIdOrToken);
        Observable<ClientAuthResult> observable = networkService.updateClient(accessToken, clientState.getApiKey(), uuid, DeviceUtils.getDeviceId(), customId, agreements, attributes)
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ClientAuthResult, ClientAuthResult>() {
                    @Override
                    public ClientAuthResult apply(ClientAuthResult clientAuthResult) throws Exception {
                        clientState.saveAuthResult(clientAuthResult.getToken(), clientAuthResult.getRawBody());
                        return clientAuthResult;
                    }
                });
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    /**
     * Here customId only selects the identifier for the uuid and is not part of the registerClient
     * request.
     */
    IApiCall signUpBasic(@Nullable String facebookToken, @Nullable String customId) {
        final String customIdOrToken = customId == null ? facebookToken : customId;
        String uuid = resolveUuid(customIdOrToken);
        Observable<ClientAuthResult> observable = networkService.registerClient(facebookToken, clientState.getApiKey(), uuid, DeviceUtils.getDeviceId())
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ClientAuthResult, ClientAuthResult>() {
                    @Override
                    public ClientAuthResult apply(ClientAuthResult clientAuthResult) throws Exception {
                        clientState.saveAuthResult(clientAuthResult.getToken(), clientAuthResult.getRawBody());
                        return clientAuthResult;
                    }
                });
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    IApiCall signUpWithProvider(@Nullable String email,
                                @NonNull ClientIdentityProvider identityProvider,
                                @NonNull String identityProviderToken, @Nullable Agreements agreements,
                                @Nullable Attributes attributes, @Nullable String customId) {

        // IXLERA is rejected with an error observable. No uuid is resolved, the session is not
        // reset and nothing is sent.
        if (identityProvider == ClientIdentityProvider.IXLERA) {
            Observable observable = Observable.error(new Throwable("Please use signIn method to log in with Ixlera"));
            return new BasicApiCall(observable);
        }
        // customId wins over email for the uuid, for example email "a@b" with customId "c1"
        // resolves "c1". The email is still sent in the request.
        final String customIdOrEMail = customId != null ? customId : email;
        String uuid = resolveUuid(customIdOrEMail);

        // The password slot is null because authentication uses the provider token. agreements,
        // attributes and customId are forwarded.
        Observable<ClientAuthResult> observable = networkService.identifyClient(email, identityProvider, clientState.getApiKey(), uuid, identityProviderToken, DeviceUtils.getDeviceId(), null, agreements, attributes, customId)
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ClientAuthResult, ClientAuthResult>() {
                    @Override
                    public ClientAuthResult apply(ClientAuthResult clientAuthResult) throws Exception {
                        clientState.saveAuthResult(clientAuthResult.getToken(), clientAuthResult.getRawBody());
                        return clientAuthResult;
                    }
                });
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    IDataApiCall<AuthConditions> signUpWithProviderConditional(@Nullable String email,
                                                               @NonNull ClientIdentityProvider identityProvider,
                                                               @NonNull String identityProviderToken,
                                                               @Nullable Agreements agreements,
                                                               @Nullable Attributes attributes,
                                                               @Nullable String customId) {

        // Same IXLERA rejection as signUpWithProvider, wrapped as a data call.
        if (identityProvider == ClientIdentityProvider.IXLERA) {
            Observable observable = Observable.error(new Throwable("Please use signIn method to log in with Ixlera"));
            return new BasicDataApiCall(observable);
        }
        final String customIdOrEMail = customId != null ? customId : email;
        String uuid = resolveUuid(customIdOrEMail);

        // Goes through accountService.authenticateClient rather than networkService, and maps the
        // conditional response to AuthConditions.
        Observable<AuthConditions> observable = accountService.authenticateClient(email, identityProvider, uuid, identityProviderToken, DeviceUtils.getDeviceId(), null, agreements, attributes, customId)
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ConditionalAuthResponse, AuthConditions>() {
                    @Override
                    public AuthConditions apply(ConditionalAuthResponse conditionalAuthResponse) throws Exception {
                        // The token is saved only when it is non-null and the status is SUCCESS,
                        // and the signing key is stored in place of a raw body. valueOf throws for
                        // a status that names no enum constant, and the exception travels down the
                        // stream as an error.
                        if (conditionalAuthResponse.getToken() != null && ConditionalAuthenticationStatus.valueOf(conditionalAuthResponse.getStatus()) == ConditionalAuthenticationStatus.SUCCESS) {
                            clientState.saveAuthResult(conditionalAuthResponse.getToken(), conditionalAuthResponse.getSigningKey());
                        }
                        return new AuthConditions(ConditionalAuthenticationStatus.valueOf(conditionalAuthResponse.getStatus()), conditionalAuthResponse.getConditions());
                    }
                });
        // The data listener does not check the status: whatever AuthConditions arrives, the
        // session manager's clearSession and onSessionReady run.
        return new DataApiCall<>(observable, new DataListener<AuthConditions>() {
            @Override
            public void onData(AuthConditions data) {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    /**
     * Mutates the caller's object: the uuid is resolved from its email and the device id is filled
     * in before sending. No token is saved on this path, and success calls clearStoredKeys instead
     * of clearSession.
     */
    IApiCall registerClient(RegisterClient registerClient) {
        registerClient.setUuid(resolveUuid(registerClient.getEmail()));
        registerClient.setDeviceId(DeviceUtils.getDeviceId());

        io.reactivex.Observable observable = accountService.registerClient(registerClient)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                clientState.clearStoredKeys();
                onSessionReady();
            }
        });
    }

    IApiCall updateAccountInformation(UpdateAccountInformation information) {
        Observable observable = accountService.updateAccountInformation(information).subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    /**
     * Like the other three deletion methods, on success it ends the session with
     * USER_ACCOUNT_DELETED while the old uuid is still in place, then this class's clearSession
     * installs a fresh anonymous uuid and onSessionReady runs.
     */
    IApiCall deleteAccountWithEmail(String email,
                                    String password, String customId) {
        Observable observable = accountService.deleteAccountByFacebook(email, password, customId)
                .subscribeOn(io())
                .observeOn(mainThread());

        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                endSession(ClientSessionEndReason.USER_ACCOUNT_DELETED);
                clearSession();
                onSessionReady();
            }
        });
    }

    /**
     * The uuid is taken from the caller, not from the session, but success still replaces the
     * current session's uuid.
     */
    IApiCall deleteAccountById(@NonNull String uuid) {
        Observable observable = accountService.deleteClient(uuid)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                endSession(ClientSessionEndReason.USER_ACCOUNT_DELETED);
                clearSession();
                onSessionReady();
            }
        });
    }

    IApiCall deleteAccountWithProvider(@NonNull String identityToken, @NonNull ClientIdentityProvider identityProvider, @Nullable String customId) {
        // The body carries the current session uuid and device id, and the fields set depend on
        // the provider (see buildDeleteAccountBody).
        DeleteAccountRequestBody request = buildDeleteAccountBody(identityToken, identityProvider, customId);
        Observable observable = accountService.deleteAccount(request)
                .subscribeOn(io())
                .observeOn(mainThread());

        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                endSession(ClientSessionEndReason.USER_ACCOUNT_DELETED);
                clearSession();
                onSessionReady();
            }
        });
    }

    /**
     * All three values come from the caller, and none is read from the session.
     */
    IApiCall deleteIxleraAccount(@NonNull String deviceId, @NonNull String password, @NonNull String apiKey) {
        Observable observable = accountService.deleteAccountByOAuth(deviceId, password, apiKey)
                .subscribeOn(io())
                .observeOn(mainThread());

        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                endSession(ClientSessionEndReason.USER_ACCOUNT_DELETED);
                clearSession();
                onSessionReady();
            }
        });
    }

    // Ends the session when the call for the new API key fails.
    private void executeSignOut(String apiKey) {
        Observable observable = accountManager.fetchClientByApiKey(apiKey);
        // The success listener is empty, so a successful fetch changes nothing here and only an
        // ApiError ends the session.
        new BasicApiCall<>(observable).execute(new ActionListener() {
            @Override
            public void onAction() {
            }
        }, new DataActionListener<ApiError>() {
            @Override
            public void onDataAction(ApiError error) {
                endSession(ClientSessionEndReason.SYSTEM_SIGN_OUT);
            }
        });
    }

    IApiCall signIn(@Nullable String email, @Nullable String password, @Nullable String customId) {
        // Only email resolves the uuid here.
        String uuid = resolveUuid(email);
        // Signs in with the IXLERA provider: the provider token, agreements and attributes are
        // null and the password is sent instead. The saved token and the success steps match
        // signUp.
        Observable<ClientAuthResult> observable = networkService.identifyClient(email, ClientIdentityProvider.IXLERA, clientState.getApiKey(), uuid, null, DeviceUtils.getDeviceId(), password, null, null, customId)
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ClientAuthResult, ClientAuthResult>() {
                    @Override
                    public ClientAuthResult apply(ClientAuthResult clientAuthResult) throws Exception {
                        clientState.saveAuthResult(clientAuthResult.getToken(), clientAuthResult.getRawBody());
                        return clientAuthResult;
                    }
                });
        return new SuccessApiCall<>(observable, new SuccessListener() {
            @Override
            public void onSuccess() {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    /**
     * Conditional variant of signIn: same arguments through authenticateClient, with the same
     * SUCCESS-and-token check before saving and the same unconditional success steps as
     * signUpWithProviderConditional.
     */
    IDataApiCall<AuthConditions> signInWithIxleraConditional(@Nullable String email, @Nullable String password, @Nullable String customId) {
        String uuid = resolveUuid(email);

        Observable<AuthConditions> observable = accountService.authenticateClient(email, ClientIdentityProvider.IXLERA, uuid, null, DeviceUtils.getDeviceId(), password, null, null, customId)
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<ConditionalAuthResponse, AuthConditions>() {
                    @Override
                    public AuthConditions apply(ConditionalAuthResponse conditionalAuthResponse) throws Exception {
                        if (conditionalAuthResponse.getToken() != null && ConditionalAuthenticationStatus.valueOf(conditionalAuthResponse.getStatus()) == ConditionalAuthenticationStatus.SUCCESS) {
                            clientState.saveAuthResult(conditionalAuthResponse.getToken(), conditionalAuthResponse.getSigningKey());
                        }
                        return new AuthConditions(ConditionalAuthenticationStatus.valueOf(conditionalAuthResponse.getStatus()), conditionalAuthResponse.getConditions());
                    }
                });

        return new DataApiCall<>(observable, new DataListener<AuthConditions>() {
            @Override
            public void onData(AuthConditions data) {
                clientState.clearSession();
                onSessionReady();
            }
        });
    }

    IDataApiCall<List<ClientEventData>> getClientEvents(ClientEventsQuery clientEventsQuery) {
        // joinActions yields a comma-separated list, or null for a null or empty list. Note that
        // the service call below takes timeTo before timeFrom.
        String actions = joinActions(clientEventsQuery.actions);
        // Dates are formatted in the device's default time zone and percent-encoded, as the query
        // takes them encoded. A null bound stays null and is left out of the filter.
        String timeFrom = clientEventsQuery.timeFrom != null ? Uri.encode(new DateFormatter(clientEventsQuery.timeFrom).format(TimeZone.getDefault())) : null;
        String timeTo = clientEventsQuery.timeTo != null ? Uri.encode(new DateFormatter(clientEventsQuery.timeTo).format(TimeZone.getDefault())) : null;

        // The limit is passed on unchanged.
        Observable<List<ClientEventData>> observable = accountService.getClientEvents(actions, timeTo, timeFrom, clientEventsQuery.limit)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicDataApiCall<>(observable);
    }


    /**
     * The uuid comes from the current session and the device id from the device; both passwords go
     * to the server as given.
     */
    IApiCall changePassword(String newPassword, String repeatedPassword) {
        Observable observable = accountService.changePassword(newPassword, getClientUuid(), repeatedPassword, DeviceUtils.getDeviceId())
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    /**
     * Every value, including uuid and device id, comes from the caller rather than from the
     * session.
     */
    IApiCall changeEmail(String email, String password, String uuid, String deviceId, String externalToken, String customId) {

        EmailChangeRequestBody emailChangeRequestBody = buildEmailChangeBody(email, password, uuid, deviceId, externalToken, customId);

        final Observable observable = accountService.changeEmail(emailChangeRequestBody)
                .subscribeOn(io())
                .observeOn(mainThread());

        return new BasicApiCall<>(observable);
    }

    IApiCall confirmPasswordReset(@NonNull PasswordResetConfirmation passwordResetConfirmation) {
        Observable observable = accountService.confirmPasswordReset(passwordResetConfirmation)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    /**
     * Despite its parameter name, the code is sent through requestClientPin together with the
     * session uuid and the device id.
     */
    IApiCall resendActivation(String smsActivationCode) {
        Observable observable = accountService.requestClientPin(getClientUuid(), smsActivationCode, DeviceUtils.getDeviceId())
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    IApiCall confirmActivation(String smsActivationCode) {
        Observable observable = accountService.confirmClientActivation(smsActivationCode)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    IApiCall activateClient(ActivateClient activateClient) {
        Observable observable = accountService.activateClient(activateClient)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    IApiCall requestPasswordReset(PasswordResetRequest passwordResetRequest) {
        final Observable observable = accountService.requestPasswordReset(passwordResetRequest)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    IApiCall requestFacebookEmailChange(String appKey, String oldPassword, String password) {
        final Observable observable = accountService.requestFacebookEmailChange(appKey, oldPassword, password)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    /**
     * Refreshes the client and pulls its token. A null token throws NoTokenException inside map,
     * so the caller sees an error instead of a null value.
     */
    IDataApiCall<Token> fetchToken() {
        Observable<Token> observable = accountManager.refreshClient()
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<SessionManager, Token>() {
                    @Override
                    public Token apply(SessionManager session) throws Exception {
                        Token token = session.getToken();
                        if (token == null) {
                            throw new NoTokenException();
                        }
                        return token;
                    }
                });
        return new BasicDataApiCall<>(observable);
    }

    /**
     * Same null-token check as fetchToken but over fetchClient, and the result is wrapped as a
     * plain IApiCall rather than a data call.
     */
    IApiCall getToken() {
        Observable<Token> observable = accountManager.fetchClient()
                .subscribeOn(io())
                .observeOn(mainThread())
                .map(new Function<SessionManager, Token>() {
                    @Override
                    public Token apply(SessionManager session) throws Exception {
                        Token token = session.getToken();
                        if (token == null) {
                            throw new NoTokenException();
                        }
                        return token;
                    }
                });
        return new BasicApiCall<>(observable);
    }

    IApiCall verifyActivationCode(String activationCode, String password) {

        Observable observable = accountService.confirmClientPin(activationCode, password, DeviceUtils.getDeviceId())
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    IApiCall requestEmailChange(String uuid, String deviceId, String appKey, String password) {
        final Observable observable = accountService.requestEmailChange(uuid, deviceId, appKey, password)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    IApiCall requestPhoneUpdate(String phone) {
        final Observable observable = accountService.requestPhoneUpdate(phone, DeviceUtils.getDeviceId())
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    /**
     * Forwards the API key and flag unchanged; this does not touch the local session.
     */
    IApiCall updateStatus(@NonNull String apiKey,
                          boolean active) {
        final Observable observable = accountService.setClientActive(apiKey, active)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    /**
     * The token and uuid come from the caller, while the device id is added here.
     */
    IApiCall updateMarketingConsent(@NonNull String token,
                                    @NonNull String uuid,
                                    @NonNull Boolean marketingConsent) {
        final Observable observable = accountService.updateConsent(token, uuid, DeviceUtils.getDeviceId(), marketingConsent)
                .subscribeOn(io())
                .observeOn(mainThread());
        return new BasicApiCall<>(observable);
    }

    /**
     * Resets and reinitializes the session, with a uuid generated from the identifier when one is
     * given and without one otherwise. Unlike signOut, it neither stops the SessionController nor
     * ends the session with a reason.
     */
    void signOutWithIdentifier(@Nullable String identifier) {
        clientState.resetSession();
        final String generatedUuid;
        if (identifier != null) {
            generatedUuid = IdGenerator.generateUuid(identifier);
        } else {
            generatedUuid = IdGenerator.generateUuid();
        }
        clientState.initialize(generatedUuid);
    }

    /**
     * Each received account information object is saved through CacheManager before the caller
     * gets it.
     */
    IDataApiCall<GetAccountInformation> fetchAccountInformation() {
        Observable observable = accountService.getAccountInformation().subscribeOn(io())
                .observeOn(mainThread());
        return new DataApiCall<>(observable, new DataListener<GetAccountInformation>() {
            @Override
            public void onData(GetAccountInformation data) {
                CacheManager.getInstance().save(data);
            }
        });
    }

    /**
     * Runs after every successful sign-up, sign-in and deletion, and requests push registration
     * each time whatever the stored flag says.
     */
    private void onSessionReady() {
        pushListener.onRegisterForPushRequired();
        Injector.fetchBanners();
    }

    /**
     * Used only by recognizeClientUuid. Tracking starts only after the ready steps have run.
     */
    private void onSessionStart() {
        onSessionReady();
        new SessionController().start();
    }

    // A uuid other than the current client's resets the session.
    private String resolveUuid(String identifier) {
        String uuid = clientState.resolveIdentifier(identifier);
        // Compares against the static Client.getUuid, and resolveIdentifier must not return null
        // or equals throws. The reset happens while the call is being built, before it is
        // executed, so an identifier for another client resets the session even if the request
        // later fails or is never run.
        if (!uuid.equals(Client.getUuid())) {
            clientState.resetSession();
        }
        return uuid;
    }

    /**
     * Senders are matched by exact class, so a subclass of a notifier matches none of these
     * checks. The checks are independent ifs rather than else branches.
     */
    @Override
    public void onEvent(EventSource sender, HashMap<String, Object> event) {

        if (sender.getClass() == PushRegistrationNotifier.class) {
            pushListener.onRegisterForPushRequired();
        }

        if (sender.getClass() == SessionEndNotifier.class) {
            // A missing reason key yields null, which is passed on to onClientSignedOut as is.
            ClientSessionEndReason endReason = (ClientSessionEndReason) event.get(SessionEndNotifier.reasonKey);
            stateListener.onClientSignedOut(endReason);
        }

        if (sender.getClass() == SignInNotifier.class) {
            stateListener.onClientSignedIn();
        }

        if (sender.getClass() == ApiKeyNotifier.class) {
            // executeSignOut asks for a token with the api key carried under the new-api-key key.
            String newApiKey = (String) event.get(ApiKeyNotifier.newApiKeyKey);
            executeSignOut(newApiKey);
        }
    }

    /**
     * Null is replaced by the NULL listener, keeping the field non-null for onEvent.
     */
    public void setStateListener(OnClientStateChangeListener stateListener) {
        if (stateListener == null) {
            this.stateListener = OnClientStateChangeListener.NULL;
        } else {
            this.stateListener = stateListener;
        }
    }

    private DeleteAccountRequestBody buildDeleteAccountBody(@NonNull String identityToken, @NonNull ClientIdentityProvider identityProvider, @Nullable String customId) {
        DeleteAccountRequestBody request = new DeleteAccountRequestBody();
        // The uuid is the current session's and the device id the device's, whatever the provider.
        request.setUuid(getClientUuid());
        request.setDeviceId(DeviceUtils.getDeviceId());

        // For IXLERA the identityToken is sent as the password and customId is dropped. Other
        // providers send it as the provider token together with customId.
        if (identityProvider == ClientIdentityProvider.IXLERA) {
            request.setIdentityProvider(ClientIdentityProvider.IXLERA.getProvider());
            request.setPassword(identityToken);
        } else {
            request.setIdentityProvider(identityProvider.getProvider());
            request.setIdentityProviderToken(identityToken);
            request.setCustomId(customId);
        }
        return request;
    }

    /**
     * Copies the six values into the body unchanged; nulls stay null.
     */
    private EmailChangeRequestBody buildEmailChangeBody(String email, String password, String uuid, String deviceId, String externalToken, String customId) {
        EmailChangeRequestBody bodyValues = new EmailChangeRequestBody();

        bodyValues.setEmail(email);
        bodyValues.setPassword(password);
        bodyValues.setExternalToken(externalToken);
        bodyValues.setUuid(uuid);
        bodyValues.setDeviceId(deviceId);
        bodyValues.setCustomId(customId);

        return bodyValues;
    }

    /**
     * Joins with commas and cuts the trailing one, for example ["open","buy"] gives "open,buy". A
     * null element is appended as the text "null", and null or empty input returns null so that no
     * action filter is sent.
     */
    private String joinActions(List<String> actions) {
        if (actions == null || actions.isEmpty()) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (String action : actions) {
                builder.append(action + ",");
            }
            String joinedActions = builder.toString();
            return joinedActions.substring(0, joinedActions.length() - 1);
        }
    }
}
