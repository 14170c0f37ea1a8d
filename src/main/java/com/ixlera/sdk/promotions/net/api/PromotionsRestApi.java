/*
 * Declares the promotions and voucher endpoints as Retrofit methods, each returning an RxJava
 * Observable of the parsed body. No request is made until the Observable is subscribed, and each
 * subscription makes its own request. Bodies are serialized to JSON from the request types'
 * fields, and responses are parsed into the response types or left raw as ResponseBody.
 */
package com.ixlera.sdk.promotions.net.api;

import com.ixlera.sdk.promotions.model.AssignVoucherPayload;
import com.ixlera.sdk.promotions.model.AssignVoucherResponse;
import com.ixlera.sdk.promotions.model.VoucherCodesResponse;
import com.ixlera.sdk.promotions.model.promotion.ActivatePromotion;
import com.ixlera.sdk.promotions.model.promotion.PromotionIdentifier;
import com.ixlera.sdk.promotions.model.promotion.PromotionResponse;
import com.ixlera.sdk.promotions.model.promotion.SinglePromotionResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface of the promotions and vouchers endpoints.
 */
public interface PromotionsRestApi {

    /**
     * A null destination or status is left out of the query; expand names the optional fields to
     * include, one parameter each.
     */
    @GET("v4/promotions")
    Observable<PromotionResponse> getPromotions(@Query("destination") String destination, @Query("status") String status,
                                                @Query("limit") int limit, @Query("offset") int offset,
                                                @Query("active") boolean active, @Query("expand") List<String> expand);

    /**
     * Retrofit URL-encodes uuid into the path segment.
     */
    @GET("v4/promotions/by-uuid/{uuid}")
    Observable<SinglePromotionResponse> getPromotion(@Path("uuid") String uuid);

    /**
     * Returns the same response type as getPromotion, from the details path.
     */
    @GET("v4/promotions/by-uuid/{uuid}/details")
    Observable<SinglePromotionResponse> getPromotionDetails(@Path("uuid") String uuid);

    @GET("v4/promotions/vouchers")
    Observable<VoucherCodesResponse> getVoucherCodes();

    /**
     * Shares its body and response types with reassignVoucher; the two differ only in the path.
     */
    @POST("v4/promotions/vouchers/assign")
    Observable<AssignVoucherResponse> assignVoucher(@Body AssignVoucherPayload payload);

    @POST("v4/promotions/vouchers/reassign")
    Observable<AssignVoucherResponse> reassignVoucher(@Body AssignVoucherPayload payload);

    /**
     * The body becomes a JSON object with "uuid" and "message"; the reply is not parsed and comes
     * back as a raw ResponseBody.
     */
    @POST("v4/promotions/activation")
    Observable<ResponseBody> activatePromotion(@Body ActivatePromotion promotion);

    /**
     * Takes the same body as activatePromotion, posted to the deactivation path.
     */
    @POST("v4/promotions/deactivation")
    Observable<ResponseBody> deactivatePromotion(@Body ActivatePromotion promotion);

    /**
     * The body is a JSON array of {"uuid": ...} objects, one for each identifier; an empty list
     * sends an empty array.
     */
    @POST("v4/promotions/activation/batch")
    Observable<ResponseBody> activatePromotions(@Body List<PromotionIdentifier> promotions);

    /**
     * Takes the same array body as the batch activation, posted to the batch deactivation path.
     */
    @POST("v4/promotions/deactivation/batch")
    Observable<ResponseBody> deactivatePromotions(@Body List<PromotionIdentifier> promotions);
}
