/*
 * Retrofit interface that maps each content fetch to an HTTP endpoint relative to the configured
 * base URL and returns the parsed body as an RxJava Observable, which needs an RxJava call adapter
 * on the Retrofit instance.
 */
package com.ixlera.sdk.content.service;

import com.ixlera.sdk.content.model.ScreenViewResponse;
import com.ixlera.sdk.content.model.recommendation.RecommendationRequestBody;
import com.ixlera.sdk.content.model.recommendation.RecommendationResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface used to map network request and responses.
 */
public interface ContentService {

    /**
     * Same path as the GET by slug below. Only the POST verb and the JSON body tell a
     * recommendation request apart from a document fetch.
     */
    @POST("schema-service/document/slug/{slug_name}")
    Observable<RecommendationResponse> fetchRecommendations(@Path("slug_name") String slugName, @Body RecommendationRequestBody body);

    @GET("schema-service/document/slug/{slug_name}")
    Observable<Object> fetchDocumentBySlug(@Path("slug_name") String slugName);

    /**
     * Retrofit URL-encodes both path values and leaves out the version query parameter when it is
     * null.
     */
    @GET("schema-service/document/{type}/{type_value}")
    Observable<List<Object>> fetchDocumentByType(@Path("type") String type, @Path("type_value") String typeValue, @Query("version") String version);

    @GET("schema-service/v2/screenViews/generate")
    Observable<ScreenViewResponse> fetchScreenView();
}
