/*
 * Turns the repository's content Observables into IDataApiCall objects. Each call subscribes on
 * the provider's IO scheduler and delivers results on its main scheduler. The repository is the
 * shared ContentRepositoryImpl singleton, taken when the object is built, and the scheduler
 * provider is injected through the package-private constructor that Content.init uses. The
 * screen-view call also sends one tracking event for each response it passes on.
 */
package com.ixlera.sdk.content;

import com.ixlera.sdk.content.model.DocumentsApiQuery;
import com.ixlera.sdk.content.model.ScreenViewResponse;
import com.ixlera.sdk.content.model.recommendation.RecommendationRequestBody;
import com.ixlera.sdk.content.model.recommendation.RecommendationResponse;
import com.ixlera.sdk.content.repository.ContentDataSource;
import com.ixlera.sdk.content.repository.ContentRepositoryImpl;
import com.ixlera.sdk.core.net.BasicDataApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.net.client.SchedulerProvider;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Content api part used internally.
 */
public class ContentApi {

    /**
     * Every ContentApi instance gets the same singleton repository, so they all share its service
     * and session provider.
     */
    private ContentDataSource contentRepository = ContentRepositoryImpl.getInstance();
    private SchedulerProvider schedulerProvider;

    /**
     * Package-private, so only code in this package can create an instance with a chosen
     * SchedulerProvider, for example a test scheduler.
     */
    ContentApi(SchedulerProvider schedulerProvider) {
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * The slug and body are passed through unchanged; the repository waits for a session before
     * posting them.
     */
    public IDataApiCall<RecommendationResponse> fetchRecommendations(String slugName, RecommendationRequestBody body) {
        Observable<RecommendationResponse> observable = this.contentRepository.fetchRecommendations(slugName, body)
                .subscribeOn(schedulerProvider.getIoScheduler())
                .observeOn(schedulerProvider.getMainScheduler());
        return new BasicDataApiCall<>(observable);
    }

    /**
     * The document comes back as an untyped Object, because the service declares no model for it.
     */
    public IDataApiCall<Object> fetchDocument(String slug) {
        Observable<Object> observable = this.contentRepository.fetchDocumentBySlug(slug)
                .subscribeOn(schedulerProvider.getIoScheduler())
                .observeOn(schedulerProvider.getMainScheduler());
        return new BasicDataApiCall<>(observable);
    }

    public IDataApiCall<List<Object>> fetchDocuments(DocumentsApiQuery query) {
        // query and its type must be non-null. The type is converted to its path form
        // before it becomes a URL segment.
        Observable<List<Object>> observable = this.contentRepository.fetchDocumentByType(query.type.getPathType(), query.typeValue, query.version)
                .subscribeOn(schedulerProvider.getIoScheduler())
                .observeOn(schedulerProvider.getMainScheduler());
        return new BasicDataApiCall<>(observable);
    }

    /**
     * Each received {@link ScreenViewResponse} is tracked as a "screen.content" custom event with details
     * of the returned screen view.
     */
    public IDataApiCall<ScreenViewResponse> fetchScreenView() {
        // The map is placed after observeOn, so trackScreenView runs on the main scheduler for
        // each response. If building the event throws, map sends the exception to the subscriber
        // as onError and the response is not emitted.
        Observable<ScreenViewResponse> observable = this.contentRepository
                .fetchScreenView()
                .subscribeOn(schedulerProvider.getIoScheduler())
                .observeOn(schedulerProvider.getMainScheduler())
                .map(new Function<ScreenViewResponse, ScreenViewResponse>() {
                    @Override
                    public ScreenViewResponse apply(ScreenViewResponse response) throws Exception {
                        trackScreenView(response);
                        return response;
                    }
                });

        return new BasicDataApiCall<>(observable);
    }

    /**
     * Passes "screen.content" as both of CustomEvent's first two arguments. The parameters come
     * from the response's audience ids and query, id, name, priority and version. getAudience()
     * must therefore return non-null for the event to be built.
     */
    private void trackScreenView(ScreenViewResponse response) {
        CustomEvent event = new CustomEvent("screen.content", "screen.content",
                new TrackerParams.Builder()
                        .add("audienceIds", response.getAudience().getIds())
                        .add("audienceQuery", response.getAudience().getQuery())
                        .add("viewId", response.getId())
                        .add("name", response.getName())
                        .add("priority", response.getPriority())
                        .add("version", response.getVersion())
                        .build());

        Tracker.send(event);
    }
}
