/*
 * Declares the Retrofit endpoints of the client account API. Each returns an RxJava Observable
 * that makes the HTTP call when subscribed. Paths are relative to the base url of the Retrofit
 * instance built from this interface; most sit under v4 and a few under sauth. Two-step flows pair
 * a request endpoint with a confirmation endpoint, as for activation, pin codes, email change,
 * phone update and password reset. Calls typed ResponseBody hand back the raw body for the caller
 * to read.
 */
package com.ixlera.sdk.client.account.api;

import com.ixlera.sdk.client.model.ChangePasswordPayload;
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
import com.ixlera.sdk.client.model.client.ConfirmClient;
import com.ixlera.sdk.client.model.client.DeleteClientPayload;
import com.ixlera.sdk.client.model.client.RegisterClient;
import com.ixlera.sdk.client.model.events.ClientEventData;
import com.ixlera.sdk.client.model.password.PasswordResetConfirmation;
import com.ixlera.sdk.client.model.password.PasswordResetRequest;
import com.ixlera.sdk.client.model.push.RegisterForPushRequest;
import com.ixlera.sdk.core.net.api.request.CredentialsLoginRequest;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountApi {

    /**
     * Shares its path with updateAccountInformation: GET reads the data and POST writes it.
     */
    @GET("v4/my-account/personal-information")
    io.reactivex.Observable<GetAccountInformation> getAccountInformation();

    @POST("v4/my-account/change-password")
    io.reactivex.Observable<ResponseBody> changePassword(@Body ChangePasswordPayload changePasswordPayload);

    /**
     * Second step of the pin-code activation begun by requestClientPin.
     */
    @POST("sauth/clients/activation/by-pin-code/confirmation")
    io.reactivex.Observable<ResponseBody> confirmClientPin(@Body ClientPinConfirmationPayload confirmClientPin);

    @POST("v4/my-account/email-change/confirmation")
    io.reactivex.Observable<ResponseBody> confirmEmailChange(@Body ConfirmEmailChange confirmEmailChange);

    @POST("v4/my-account/phone-update/confirmation")
    io.reactivex.Observable<ResponseBody> confirmPhoneUpdate(@Body ConfirmPhoneUpdate confirmPhoneUpdate);

    /**
     * Facebook and OAuth deletions use separate v4 client paths, each with its own body type.
     */
    @POST("v4/clients/facebook/deleted")
    io.reactivex.Observable<ResponseBody> deleteAccountByFacebook(@Body DeleteAccountByFacebook deleteAccountByFacebook);

    @POST("v4/clients/oauth/deleted")
    io.reactivex.Observable<ResponseBody> deleteAccountByOAuth(@Body DeleteAccountByOAuth deleteAccountByOAuth);

    /**
     * This sauth/v2 delete takes a DeleteAccountRequestBody, while deleteClient below posts a
     * DeleteClientPayload to the v4 path.
     */
    @POST("sauth/v2/my-account/delete")
    io.reactivex.Observable<ResponseBody> deleteAccount(@Body DeleteAccountRequestBody deleteAccountRequestBody);

    /**
     * The sauth/v2 form of requestEmailChange, with its own body type.
     */
    @POST("sauth/v2/my-account/email-change/request")
    io.reactivex.Observable<ResponseBody> requestEmailChangeV2(@Body EmailChangeRequestBody emailChangeRequestBody);

    @POST("v4/my-account/email-change/request")
    io.reactivex.Observable<ResponseBody> requestEmailChange(@Body RequestEmailChange requestEmailChange);

    @POST("v4/clients/facebook/email-change/request")
    io.reactivex.Observable<ResponseBody> requestFacebookEmailChange(@Body RequestFacebookEmailChange requestFacebookEmailChange);

    @POST("v4/my-account/phone-update/request")
    io.reactivex.Observable<ResponseBody> requestPhoneUpdate(@Body RequestPhoneUpdate requestPhoneUpdate);

    @POST("sauth/clients/activation/by-pin-code/request")
    io.reactivex.Observable<ResponseBody> requestClientPin(@Body RequestPinBody requestPinBody);

    @POST("v4/my-account/personal-information")
    io.reactivex.Observable<ResponseBody> updateAccountInformation(@Body UpdateAccountInformation updateAccountInformation);

    /**
     * Starts activation; confirmClientActivation completes it.
     */
    @POST("v4/clients/activation/request")
    io.reactivex.Observable<ResponseBody> activateClient(@Body ActivateClient activateClient);

    @POST("v4/clients/activation/confirmation")
    io.reactivex.Observable<ResponseBody> confirmClientActivation(@Body ConfirmClient confirmClient);

    @POST("v4/my-account/delete")
    io.reactivex.Observable<ResponseBody> deleteClient(@Body DeleteClientPayload deleteClientPayload);

    @POST("v4/clients/registered")
    io.reactivex.Observable<ResponseBody> registerClient(@Body RegisterClient registerClient);

    /**
     * Completes the reset started by requestPasswordReset.
     */
    @POST("v4/clients/password-reset/confirmation")
    io.reactivex.Observable<ResponseBody> confirmPasswordReset(@Body PasswordResetConfirmation passwordResetConfirmation);

    @POST("v4/clients/password-reset/request")
    io.reactivex.Observable<ResponseBody> requestPasswordReset(@Body PasswordResetRequest passwordResetRequest);

    /**
     * Authenticates Client Profile
     *
     * @param credentialsLoginRequest {@link CredentialsLoginRequest} information
     * @return Authentication response including Client profile token and conditions
     */
    @POST("sauth/v2/auth/login/client/conditional")
    io.reactivex.Observable<ConditionalAuthResponse> loginConditional(
            @Body CredentialsLoginRequest credentialsLoginRequest);

    /**
     * Registers client for push notifications. Associates token with Client UUID.
     *
     * @param uuid                    value of Client UUID to identify with
     * @param registerForPushRequest {@link RegisterForPushRequest} request with the push notification token
     * @return Response indicating if request has been processed properly
     */
    @POST("v4/clients/by-uuid/{uuid}/linked-devices")
    io.reactivex.Observable<ResponseBody> registerForPush(
            @Path("uuid") String uuid,
            @Body RegisterForPushRequest registerForPushRequest);

    /**
     * The three string queries are marked encoded = true, so Retrofit puts them into the url
     * without percent-encoding, and callers must pass values that are already encoded. The
     * parameter names themselves contain brackets, as time[from] and time[to].
     */
    @GET("v4/events")
    Observable<List<ClientEventData>> getEvents(@Query(value = "action", encoded = true) String actionUid,
                                                @Query(value = "time[from]", encoded = true) String timeFrom,
                                                @Query(value = "time[to]", encoded = true) String timeTo,
                                                @Query("limit") int limit);

    /**
     * Returns the key as a raw body. AccountServiceImpl reads it as text and stores it as the
     * signing key of the login response.
     */
    @GET("v4/public.pem")
    Observable<ResponseBody> getPublicKey();
}
