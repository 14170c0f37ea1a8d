package com.ixlera.sdk.promotions.net.service;

import com.ixlera.sdk.promotions.model.AssignVoucherResponse;
import com.ixlera.sdk.promotions.model.VoucherCodesResponse;
import com.ixlera.sdk.promotions.model.promotion.PromotionIdentifier;
import com.ixlera.sdk.promotions.model.promotion.PromotionResponse;
import com.ixlera.sdk.promotions.model.promotion.SinglePromotionResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Interface of Promotions API.
 */
public interface PromotionsApi {
    /**
     * Assigns new voucher to the client's profile.
     *
     * @return object wrapper with assigned voucher data.
     */
    Observable<AssignVoucherResponse> assignVoucher(String poolUuid, String clientUuid);

    /**
     * Returns promotions.
     *
     * @return object wrapper with promotion data.
     */
    Observable<PromotionResponse> getPromotions(String destination,
                                                String status,
                                                int limit,
                                                int offset,
                                                boolean active,
                                                List<String> expand);

    /**
     * Activates desired promotions.
     * @param promotions list of promotions identifiers.
     */
    Observable<ResponseBody> activatePromotions(List<PromotionIdentifier> promotions);

    /**
     * Returns desired promotion.
     *
     * @param uuid promotion in uuid format.
     * @return object wrapper with promotion data.
     */
    Observable<SinglePromotionResponse> getPromotion(String uuid);

    /**
     * Activates promotion.
     */
    Observable<ResponseBody> activatePromotion(String promotionUuid, String promotionMessage);

    /**
     * Deactivates desired promotions.
     * @param promotions list of promotions identifiers.
     */
    Observable<ResponseBody> deactivatePromotions(List<PromotionIdentifier> promotions);

    /**
     * Returns details of desired promotion.
     *
     * @param uuid promotion in uuid format.
     * @return object wrapper with promotion data.
     */
    Observable<SinglePromotionResponse> getPromotionDetails(String uuid);

    /**
     * Assigns existing voucher to the client.
     *
     * @return object wrapper with assigned voucher data.
     */
    Observable<AssignVoucherResponse> reassignVoucher(String poolUuid, String clientUuid);

    /**
     * Returns voucher codes from vouchers module.
     *
     * @return object wrapper with voucher codes data.
     */
    Observable<VoucherCodesResponse> getVoucherCodes();

    /**
     * Deactivates promotion.
     */
    Observable<ResponseBody> deactivatePromotion(String promotionUuid, String promotionMessage);
}
