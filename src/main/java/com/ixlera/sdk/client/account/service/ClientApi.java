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
 * limit as an int, so callers format the dates themselves.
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
    Observable<ResponseBody> confirmPasswordReset(PasswordResetConfirmation passwordResetConfirmation);


    /**
     * request a password reset
     */
    Observable<ResponseBody> requestPasswordReset(PasswordResetRequest passwordResetRequest);

    /**
     * authenticate a client
     *
     * @return ConditionalAuthResponse object containing token, signingKey, status and conditions
     */
    Observable<ConditionalAuthResponse> authenticateClient(String email,
                                                           ClientIdentityProvider identityProvider,
                                                           String uuid,
                                                           String identityProviderToken,
                                                           String deviceId,
                                                           String password,
                                                           Agreements agreements,
                                                           Attributes attributes,
                                                           String customId);

    /**
     * register device for receiving push notifications
     */
    Observable<ResponseBody> registerForPush(String uuid, RegisterForPushRequest registerForPushRequest);

    /**
     * get client events
     */
    Observable<List<ClientEventData>> getClientEvents(String actions,
                                                      String timeTo,
                                                      String timeFrom,
                                                      int limit);

    /**
     * update client consent
     */
    Observable<ResponseBody> updateConsent(String token, String uuid, String deviceId, Boolean marketingConsent);

    /**
     * set client active state
     */
    Observable<ResponseBody> setClientActive(String apiKey, boolean active);

    /**
     * delete the account of a Facebook client
     */
    Observable<ResponseBody> deleteAccountByFacebook(String email, String password, String customId);

    /**
     * request a change of the account's email
     */
    Observable<ResponseBody> requestEmailChange(String uuid,
                                                String deviceId,
                                                String appKey,
                                                String password);

    /**
     * request an email change of a Facebook client
     */
    Observable<ResponseBody> requestFacebookEmailChange(String appKey,
                                                        String oldPassword,
                                                        String password);

    /**
     * change the account's password
     */
    Observable<ResponseBody> changePassword(String newPassword,
                                            String uuid,
                                            String repeatedPassword,
                                            String deviceId);

    /**
     * confirm the client activation
     */
    Observable<ResponseBody> confirmClientActivation(String code);

    /**
     * confirm the client activation by PIN code
     */
    Observable<ResponseBody> confirmClientPin(String activationCode,
                                              String password,
                                              String deviceId);


    /**
     * delete the client's account by uuid
     */
    Observable<ResponseBody> deleteClient(String uuid);

    /**
     * request a phone number update
     */
    Observable<ResponseBody> requestPhoneUpdate(String phone, String deviceId);

    /**
     * request an activation PIN code
     */
    Observable<ResponseBody> requestClientPin(String uuid, String smsActivationCode, String deviceId);

    /**
     * delete the account of an OAuth client
     */
    Observable<ResponseBody> deleteAccountByOAuth(String deviceId, String password, String apiKey);

}
