package com.ixlera.sdk.client.account.service;

import com.ixlera.sdk.client.model.ClientIdentityProvider;
import com.ixlera.sdk.client.model.ConditionalAuthResponse;
import com.ixlera.sdk.client.model.DeleteAccountRequestBody;
import com.ixlera.sdk.client.model.EmailChangeRequestBody;
import com.ixlera.sdk.client.model.GetAccountInformation;
import com.ixlera.sdk.client.model.UpdateAccountInformation;
import com.ixlera.sdk.client.model.client.ActivateClient;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.client.model.client.Attributes;
import com.ixlera.sdk.client.model.client.RegisterClient;
import com.ixlera.sdk.client.model.events.ClientEventData;
import com.ixlera.sdk.client.model.password.PasswordResetConfirmation;
import com.ixlera.sdk.client.model.password.PasswordResetRequest;
import com.ixlera.sdk.client.model.push.RegisterForPushRequest;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Account, authentication and device calls for the client. Every method returns an RxJava
 * Observable. Calls typed with an OkHttp ResponseBody give the subscriber a body that must be
 * closed after reading, or its connection is not released. authenticateClient returns a
 * ConditionalAuthResponse whose status is a plain String, not a ConditionalAuthenticationStatus.
 * updateConsent takes a boxed Boolean, so null can be passed there. setClientActive takes a
 * primitive boolean that can never be null. getClientEvents takes its dates as strings and
 * deviceUuid as an int, so callers format the dates themselves.
 */
public interface ClientApi {

    /**
     * get account information about the client
     */
    Observable<GetAccountInformation> getAccountInformation();

    /**
     * delete the client's account
     */
    Observable<ResponseBody> deleteAccount(DeleteAccountRequestBody deleteAccountRequestBody);

    /**
     * change the account's email
     */
    Observable<ResponseBody> changeEmail(EmailChangeRequestBody emailChangeRequestBody);

    /**
     * update the account's information
     */
    Observable<ResponseBody> updateAccountInformation(UpdateAccountInformation account);

    /**
     * activate client account
     */
    Observable<ResponseBody> activateClient(ActivateClient activateClient);

    /**
     * register new client
     */
    Observable<ResponseBody> registerClient(RegisterClient registerClient);

    /**
     * confirm a password reset
     */
    Observable<ResponseBody> confirmPasswordReset(PasswordResetConfirmation token);


    /**
     * request a password reset
     */
    Observable<ResponseBody> requestPasswordReset(PasswordResetRequest email);

    /**
     * authenticate a client
     *
     * @return ConditionalAuthResponse object containing token, signingKey, status and conditions
     */
    Observable<ConditionalAuthResponse> authenticateClient(String login,
                                                           ClientIdentityProvider providerName,
                                                           String email,
                                                           String phone,
                                                           String password,
                                                           String displayName,
                                                           Agreements agreements,
                                                           Attributes attributes,
                                                           String policyIdentifier);

    /**
     * register device for receiving push notifications
     */
    Observable<ResponseBody> registerForPush(String pushToken, RegisterForPushRequest registerForPushRequest);

    /**
     * get client events
     */
    Observable<List<ClientEventData>> getClientEvents(String startDate,
                                                      String endDate,
                                                      String email,
                                                      int deviceUuid);

    /**
     * update client consent
     */
    Observable<ResponseBody> updateConsent(String consentType, String consentName, String identifier, Boolean updateConsentSuper);

    /**
     * set client active state
     */
    Observable<ResponseBody> setClientActive(String identifier, boolean isActive);

    /**
     * remove client's session data
     */
    Observable<ResponseBody> removeSessionData(String key, String scopeType, String sessionId);

    /**
     * remove device connected to client's account
     */
    Observable<ResponseBody> removeDevice(String uuid,
                                          String platform,
                                          String model,
                                          String token);

    /**
     * update client's device info
     */
    Observable<ResponseBody> updateDevice(String uuid,
                                          String platform,
                                          String model);

    /**
     * update push registration for device
     */
    Observable<ResponseBody> updatePushRegistration(String fcmToken,
                                                    String oldToken,
                                                    String uuid,
                                                    String pushRegType);

    /**
     * deactivate client
     */
    Observable<ResponseBody> deactivateClient(String token);

    /**
     * update client attributes
     */
    Observable<ResponseBody> updateClientAttributes(String additionalId,
                                                    String type,
                                                    String confirmAdditionalId);


    /**
     * confirm email
     */
    Observable<ResponseBody> confirmEmail(String data);

    /**
     * resend activation
     */
    Observable<ResponseBody> resendActivation(String customerEmail, String referer);

    /**
     * verify client phone
     */
    Observable<ResponseBody> verifyPhone(String phone, String verifyCode, String customerEmail);

    /**
     * upload client avatar
     */
    Observable<ResponseBody> uploadAvatar(String accessToken, String data, String fileName);

}
