package com.ixlera.sdk.content;

import com.ixlera.sdk.content.model.DocumentsApiQuery;
import com.ixlera.sdk.content.model.ScreenViewResponse;
import com.ixlera.sdk.content.model.recommendation.RecommendationRequestBody;
import com.ixlera.sdk.content.model.recommendation.RecommendationResponse;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.net.client.SchedulerProviderImpl;

import java.util.List;

/**
 * Content module.
 */
public abstract class Content {

    /**
     * Null until init() runs. Every getter dereferences it, so calling one before init() throws
     * NullPointerException.
     */
    private static ContentApi api;

    /**
     * Method used to fetch document object based on slug identifier.
     *
     * @param slug slug used to identify document
     * @return api call that returns document object as {@link Object}
     */
    public static IDataApiCall<Object> getDocument(String slug) {
        return api.fetchDocument(slug);
    }

    /**
     * Method used to fetch documents filtered by type, type value and version.
     *
     * @param query defines parameters like document type, type value and version
     * @return api call that returns list of document object parsed to {@link Object}
     */
    public static IDataApiCall<List<Object>> getDocuments(DocumentsApiQuery query) {
        return api.fetchDocuments(query);
    }

    /**
     * Method used to fetch product recommendations.
     *
     * @param recommendationId slug of the recommendation
     * @param body             body of recommendation request
     * @return api call that returns recommendation object as {@link RecommendationResponse}
     */
    public static IDataApiCall<RecommendationResponse> getRecommendations(String recommendationId, RecommendationRequestBody body) {
        return api.fetchRecommendations(recommendationId, body);
    }

    /**
     * Method used to fetch screen view content.
     *
     * @return api call that returns screen view content as {@link ScreenViewResponse}
     */
    public static IDataApiCall<ScreenViewResponse> getScreenView() {
        return api.fetchScreenView();
    }

    /**
     * Init method used internally to initialize private API object.
     */
    public static void init() {
        // Only the first call creates the API. Any later call throws ExceptionInInitializerError
        // rather than replacing it, so all getters keep sharing one instance.
        if (api == null) {
            api = new ContentApi(new SchedulerProviderImpl());
        } else {
            throw new ExceptionInInitializerError("Init method can be called only once");
        }
    }
}
