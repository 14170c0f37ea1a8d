package com.ixlera.sdk.promotions;

import com.ixlera.sdk.core.net.BasicApiCall;
import com.ixlera.sdk.core.net.BasicDataApiCall;
import com.ixlera.sdk.core.net.IApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.net.client.SchedulerProvider;
import com.ixlera.sdk.core.net.client.SchedulerProviderImpl;
import com.ixlera.sdk.promotions.model.AssignVoucherResponse;
import com.ixlera.sdk.promotions.model.VoucherCodesResponse;
import com.ixlera.sdk.promotions.model.promotion.PromotionIdentifier;
import com.ixlera.sdk.promotions.model.promotion.PromotionResponse;
import com.ixlera.sdk.promotions.model.promotion.SinglePromotionResponse;
import com.ixlera.sdk.promotions.net.service.PromotionsApi;
import com.ixlera.sdk.promotions.net.service.PromotionsService;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Promotions module: the client's promotions and voucher codes. Requests run on the IO scheduler
 * and results arrive on the main one.
 */
public abstract class Promotions {

    /**
     * Null until init() runs, so calling a method before init() throws NullPointerException.
     */
    private static PromotionsApi api;
    private static SchedulerProvider schedulerProvider;

    /**
     * @param destination only promotions for this destination (null: any)
     * @param status      only promotions with this status (null: any)
     * @param active      only the promotions the client activated
     * @param expand      optional fields to include, such as "description"
     */
    public static IDataApiCall<PromotionResponse> getPromotions(String destination, String status, int limit, int offset,
                                                                boolean active, List<String> expand) {
        return call(api.getPromotions(destination, status, limit, offset, active, expand));
    }

    public static IDataApiCall<SinglePromotionResponse> getPromotion(String uuid) {
        return call(api.getPromotion(uuid));
    }

    public static IDataApiCall<SinglePromotionResponse> getPromotionDetails(String uuid) {
        return call(api.getPromotionDetails(uuid));
    }

    public static IDataApiCall<VoucherCodesResponse> getVoucherCodes() {
        return call(api.getVoucherCodes());
    }

    /**
     * Assigns a new code of the pool to the client.
     */
    public static IDataApiCall<AssignVoucherResponse> assignVoucher(String poolUuid, String clientUuid) {
        return call(api.assignVoucher(poolUuid, clientUuid));
    }

    /**
     * Assigns the client the code of the pool it already holds, or a new one if it holds none.
     */
    public static IDataApiCall<AssignVoucherResponse> reassignVoucher(String poolUuid, String clientUuid) {
        return call(api.reassignVoucher(poolUuid, clientUuid));
    }

    public static IApiCall<ResponseBody> activatePromotion(String promotionUuid, String promotionMessage) {
        return new BasicApiCall<>(schedule(api.activatePromotion(promotionUuid, promotionMessage)));
    }

    public static IApiCall<ResponseBody> deactivatePromotion(String promotionUuid, String promotionMessage) {
        return new BasicApiCall<>(schedule(api.deactivatePromotion(promotionUuid, promotionMessage)));
    }

    public static IApiCall<ResponseBody> activatePromotions(List<PromotionIdentifier> promotions) {
        return new BasicApiCall<>(schedule(api.activatePromotions(promotions)));
    }

    public static IApiCall<ResponseBody> deactivatePromotions(List<PromotionIdentifier> promotions) {
        return new BasicApiCall<>(schedule(api.deactivatePromotions(promotions)));
    }

    /**
     * Init method used internally, once; a second call throws ExceptionInInitializerError.
     */
    public static void init() {
        if (api == null) {
            schedulerProvider = new SchedulerProviderImpl();
            api = PromotionsService.getInstance();
        } else {
            throw new ExceptionInInitializerError("Init method can be called only once");
        }
    }

    private static <T> IDataApiCall<T> call(Observable<T> observable) {
        return new BasicDataApiCall<>(schedule(observable));
    }

    private static <T> Observable<T> schedule(Observable<T> observable) {
        return observable.subscribeOn(schedulerProvider.getIoScheduler()).observeOn(schedulerProvider.getMainScheduler());
    }
}
