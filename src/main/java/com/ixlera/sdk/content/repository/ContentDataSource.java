/*
 * Declares the content fetches as RxJava Observables. ContentApi depends only on this interface,
 * and ContentRepositoryImpl supplies the session-gated network version.
 */
package com.ixlera.sdk.content.repository;

import com.ixlera.sdk.content.model.ScreenViewResponse;
import com.ixlera.sdk.content.model.recommendation.RecommendationRequestBody;
import com.ixlera.sdk.content.model.recommendation.RecommendationResponse;

import io.reactivex.Observable;

import java.util.List;

/**
 * Content repository object - part of the data layer for the content module.
 */
public interface ContentDataSource {

    Observable<Object> fetchDocumentBySlug(String slug);

    /**
     * type must already be the path form; ContentApi converts it before calling.
     */
    Observable<List<Object>> fetchDocumentByType(String type, String typeValue, String version);

    Observable<RecommendationResponse> fetchRecommendations(String slugName, RecommendationRequestBody body);

    Observable<ScreenViewResponse> fetchScreenView();

}
