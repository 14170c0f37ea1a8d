/*
 * Retrofit declarations for the authentication endpoints, with paths relative to the Retrofit base
 * URL. Each login and refresh method returns an Observable of TokenResponse, and with Retrofit's
 * RxJava adapter the HTTP request is sent only when that observable is subscribed. The request
 * body classes map their fields to JSON names through Gson SerializedName annotations.
 */
package com.ixlera.sdk.core.net.api;

import com.ixlera.sdk.core.net.api.request.AnonymousLoginRequest;
import com.ixlera.sdk.core.net.api.request.CredentialsLoginRequest;
import com.ixlera.sdk.core.net.api.request.FacebookLoginRequest;
import com.ixlera.sdk.core.net.api.request.OAuthLoginRequest;
import com.ixlera.sdk.core.net.api.request.RefreshTokenRequest;
import com.ixlera.sdk.core.net.model.response.TokenResponse;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuthApi {

    @POST("v4/auth/login/client/anonymous")
    Observable<TokenResponse> loginAnonymously(@Body AnonymousLoginRequest request);

    /**
     * This path has the sauth/v2 prefix, unlike the v4 paths of the other endpoints.
     */
    @POST("sauth/v2/auth/login/client")
    Observable<TokenResponse> loginWithCredentials(@Body CredentialsLoginRequest request);

    @POST("v4/auth/login/client/facebook/no-registration")
    Observable<TokenResponse> loginWithFacebookNoRegistration(@Body FacebookLoginRequest request);

    @POST("v4/auth/login/client/facebook")
    Observable<TokenResponse> loginWithFacebook(@Body FacebookLoginRequest request);

    @POST("v4/auth/login/client/oauth/no-registration")
    Observable<TokenResponse> loginWithOAuthNoRegistration(@Body OAuthLoginRequest request);

    @POST("v4/auth/login/client/oauth")
    Observable<TokenResponse> loginWithOAuth(@Body OAuthLoginRequest request);

    @POST("v4/auth/refresh/client")
    Observable<TokenResponse> refreshToken(@Body RefreshTokenRequest request);

    /**
     * Same path as refreshToken, but sent as a GET with no body.
     */
    @GET("v4/auth/refresh/client")
    Observable<TokenResponse> getRefreshToken();

    /**
     * Returns the raw ResponseBody, so the PEM text is not converted and the caller reads it from
     * the body.
     */
    @GET("v4/public.pem")
    Observable<ResponseBody> getPublicKey();
}
