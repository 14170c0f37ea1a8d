/*
 * Promotion and voucher operations wait for a client session before reaching the REST interface. A
 * single shared instance is built lazily on the default API configuration, and each method wraps
 * one request. It subscribes to the session stream from the inherited settings, and for each
 * session emitted it issues the matching call on the inherited api object and forwards that call's
 * results. Nothing here reads the session itself, so the session step only places the request
 * after a session exists, and an error from the session stream reaches the subscriber without any
 * request being made. Simple arguments go through unchanged, while voucher and single-promotion
 * activation arguments are first packed into payload objects.
 */
package com.ixlera.sdk.promotions.net.service;

import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.net.service.SettingsService;
import com.ixlera.sdk.promotions.model.AssignVoucherPayload;
import com.ixlera.sdk.promotions.model.AssignVoucherResponse;
import com.ixlera.sdk.promotions.model.VoucherCodesResponse;
import com.ixlera.sdk.promotions.model.promotion.ActivatePromotion;
import com.ixlera.sdk.promotions.model.promotion.PromotionIdentifier;
import com.ixlera.sdk.promotions.model.promotion.PromotionResponse;
import com.ixlera.sdk.promotions.model.promotion.SinglePromotionResponse;
import com.ixlera.sdk.promotions.net.api.PromotionsRestApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Wrapper of Promotions API. Separates user from manual logic handling request.
 * New instance can be fetch by calling static getInstance() method.
 */
public class PromotionsService extends SettingsService<PromotionsRestApi> implements PromotionsApi {
    /**
     * Held as the interface type and stays null until getInstance is first called.
     */
    private static PromotionsApi instance;

    /**
     * Private so that instances come only from getInstance; it hands the default configuration and
     * the REST interface class to the superclass, which supplies the settings and api fields used
     * below.
     */
    private PromotionsService() {
        super(DefaultApiConfig.getInstance(), PromotionsRestApi.class);
    }

    /**
     * Returns existing or new singleton instance of PromotionsService.
     *
     * @return PromotionsApi implementation.
     */
    public static PromotionsApi getInstance() {
        // The first call builds the service, and later calls return that same object.
        if (instance == null) {
            instance = new PromotionsService();
        }
        return instance;
    }

    @Override
    public Observable<PromotionResponse> getPromotions(final String destination,
                                                       final String status,
                                                       final int limit,
                                                       final int offset,
                                                       final boolean active,
                                                       final List<String> expand) {
        // flatMap runs the request once per session emitted, and the function ignores the session,
        // so a session stream that emits twice sends the request twice; every method below follows
        // this same shape.
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<PromotionResponse>>() {
            @Override
            public ObservableSource<PromotionResponse> apply(ClientSession session) throws Exception {
                // All six arguments pass to the REST call unchanged and in their declared order.
                return api.getPromotions(destination, status, limit, offset, active, expand);
            }
        });
    }

    @Override
    public Observable<SinglePromotionResponse> getPromotion(final String uuid) {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<SinglePromotionResponse>>() {
            @Override
            public ObservableSource<SinglePromotionResponse> apply(ClientSession session) throws Exception {
                return api.getPromotion(uuid);
            }
        });
    }

    @Override
    public Observable<SinglePromotionResponse> getPromotionDetails(final String uuid) {
        // Takes the same uuid and yields the same response type as getPromotion, but calls the
        // separate details method of the REST interface.
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<SinglePromotionResponse>>() {
            @Override
            public ObservableSource<SinglePromotionResponse> apply(ClientSession session) throws Exception {
                return api.getPromotionDetails(uuid);
            }
        });
    }

    @Override
    public Observable<VoucherCodesResponse> getVoucherCodes() {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<VoucherCodesResponse>>() {
            @Override
            public ObservableSource<VoucherCodesResponse> apply(ClientSession session) throws Exception {
                return api.getVoucherCodes();
            }
        });
    }

    @Override
    public Observable<AssignVoucherResponse> assignVoucher(final String poolUuid, final String clientUuid) {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<AssignVoucherResponse>>() {
            @Override
            public ObservableSource<AssignVoucherResponse> apply(ClientSession session) throws Exception {
                // Both ids travel in one AssignVoucherPayload body rather than as separate
                // arguments; reassignVoucher below builds the same payload for a different
                // endpoint.
                return api.assignVoucher(new AssignVoucherPayload(poolUuid, clientUuid));
            }
        });
    }

    @Override
    public Observable<ResponseBody> activatePromotion(final String promotionUuid, final String promotionMessage) {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(ClientSession session) throws Exception {
                // The uuid and message are packed into an ActivatePromotion body, the same payload
                // type that deactivatePromotion sends.
                return api.activatePromotion(new ActivatePromotion(promotionUuid, promotionMessage));
            }
        });
    }

    @Override
    public Observable<AssignVoucherResponse> reassignVoucher(final String poolUuid, final String clientUuid) {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<AssignVoucherResponse>>() {
            @Override
            public ObservableSource<AssignVoucherResponse> apply(ClientSession session) throws Exception {
                return api.reassignVoucher(new AssignVoucherPayload(poolUuid, clientUuid));
            }
        });
    }

    @Override
    public Observable<ResponseBody> deactivatePromotion(final String promotionUuid, final String promotionMessage) {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(ClientSession session) throws Exception {
                return api.deactivatePromotion(new ActivatePromotion(promotionUuid, promotionMessage));
            }
        });
    }

    @Override
    public Observable<ResponseBody> activatePromotions(final List<PromotionIdentifier> promotions) {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(ClientSession session) throws Exception {
                // The identifier list is forwarded as given, so an empty or null list reaches the
                // REST call as it is.
                return api.activatePromotions(promotions);
            }
        });
    }

    @Override
    public Observable<ResponseBody> deactivatePromotions(final List<PromotionIdentifier> promotions) {
        return settings.getSession().flatMap(new Function<ClientSession, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(ClientSession session) throws Exception {
                // The list is passed unchanged to the deactivate endpoint.
                return api.deactivatePromotions(promotions);
            }
        });
    }
}
