/*
 * Checks the callback order of ErrorHandlingApiCall. For a failing observable, the shared error
 * handler runs before the caller's error listener, with an HTTP 404 mapped to NOT_FOUND and an
 * IOException mapped to OTHER. A successful observable calls only the completion callback. All
 * three runs write into one list, whose final order is compared once.
 */
package com.ixlera.sdk.core.net;

import static org.junit.Assert.assertEquals;

import com.ixlera.sdk.error.ApiError;
import com.ixlera.sdk.error.HttpErrorCategory;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** A failed push registration reaches the shared error handler first, then the caller; success leaves it untouched. */
public class ErrorHandlingApiCallTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Records "handler" from the call's own error handler, then "done" or "listener" from the
     * callbacks given to execute, each error entry tagged with its category.
     */
    private void run(Observable<String> observable) {
        new ErrorHandlingApiCall<>(observable, error -> calls.add("handler " + error.getHttpErrorCategory()))
                .execute(() -> calls.add("done"), (ApiError error) -> calls.add("listener " + error.getHttpErrorCategory()));
    }

    @Test
    public void errorsGoToTheHandlerThenTheListener() {
        run(Observable.error(new HttpException(Response.error(404, ResponseBody.create(MediaType.get("application/json"), "{}")))));
        run(Observable.error(new IOException("offline")));
        run(Observable.just("ok"));
        // The expected order: 404 first goes to the handler then the listener, the offline error
        // does the same as OTHER, and success adds only "done".
        assertEquals(List.of("handler " + HttpErrorCategory.NOT_FOUND, "listener " + HttpErrorCategory.NOT_FOUND,
                "handler " + HttpErrorCategory.OTHER, "listener " + HttpErrorCategory.OTHER, "done"), calls);
    }
}
