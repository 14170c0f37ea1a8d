/*
 * Lazily created singleton that implements ContentDataSource on top of SettingsService, built with
 * the default API config and the ContentService interface. It uses the inherited sessionProvider
 * and api fields. Each fetch first subscribes to sessionProvider.getSession() and flatMaps every
 * emitted SessionManager into the matching ContentService call. As a result, no request starts
 * before a session is emitted, and a session error reaches the caller without any request. The
 * SessionManager value itself is ignored; it only decides when the request runs.
 */
package com.ixlera.sdk.content.repository;

import com.ixlera.sdk.client.session.SessionManager;
import com.ixlera.sdk.content.model.ScreenViewResponse;
import com.ixlera.sdk.content.model.recommendation.RecommendationRequestBody;
import com.ixlera.sdk.content.model.recommendation.RecommendationResponse;
import com.ixlera.sdk.content.service.ContentService;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.net.service.SettingsService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Content repository object - part of the data layer for the content module.
 */
public class ContentRepositoryImpl extends SettingsService<ContentService> implements ContentDataSource {

    /**
     * Static, so every caller of getInstance shares one service and session provider for the
     * process.
     */
    private static ContentDataSource instance;

    private ContentRepositoryImpl() {
        super(DefaultApiConfig.getInstance(), ContentService.class);
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ContentDataSource getInstance() {
        if (ContentRepositoryImpl.instance == null) {
            ContentRepositoryImpl.instance = new ContentRepositoryImpl();
        }

        return ContentRepositoryImpl.instance;
    }

    /**
     * Parameters are final so the anonymous Function can capture them.
     */
    @Override
    public Observable<RecommendationResponse> fetchRecommendations(final String slugName, final RecommendationRequestBody body) {
        // flatMap issues one request per session emission: if getSession emits twice, two requests
        // run and both results are merged into this Observable.
        return sessionProvider.getSession()
                .flatMap(new Function<SessionManager, ObservableSource<RecommendationResponse>>() {
                    @Override
                    public ObservableSource<RecommendationResponse> apply(SessionManager sessionManager) throws Exception {
                        return api.fetchRecommendations(slugName, body);
                    }
                });
    }

    /**
     * Same session gate as the other fetches; the screen-view endpoint takes no arguments.
     */
    @Override
    public Observable<ScreenViewResponse> fetchScreenView() {
        return sessionProvider.getSession()
                .flatMap(new Function<SessionManager, ObservableSource<ScreenViewResponse>>() {
                    @Override
                    public ObservableSource<ScreenViewResponse> apply(SessionManager sessionManager) throws Exception {
                        return api.fetchScreenView();
                    }
                });
    }

    /**
     * slug is captured and sent as the path segment after the session emits.
     */
    @Override
    public Observable<Object> fetchDocumentBySlug(final String slug) {
        return sessionProvider.getSession()
                .flatMap(new Function<SessionManager, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(SessionManager sessionManager) throws Exception {
                        return api.fetchDocumentBySlug(slug);
                    }
                });
    }

    /**
     * All three strings are passed through to the service; a null version leaves the query
     * parameter out.
     */
    @Override
    public Observable<List<Object>> fetchDocumentByType(final String type, final String typeValue, final String version) {
        return sessionProvider.getSession()
                .flatMap(new Function<SessionManager, ObservableSource<List<Object>>>() {
                    @Override
                    public ObservableSource<List<Object>> apply(SessionManager sessionManager) throws Exception {
                        return api.fetchDocumentByType(type, typeValue, version);
                    }
                });
    }
}
