/*
 * No-argument callback that SuccessApiCall fires for each emitted item.
 */
package com.ixlera.sdk.core.net;

public interface SuccessListener {
    void onSuccess();
}
