/*
 * Joins ApiConfig with Cloneable; it is the type ClientApiConfig.getInstance returns.
 */
package com.ixlera.sdk.client.session;

import com.ixlera.sdk.core.api.ApiConfig;

public interface SessionContract extends ApiConfig, Cloneable {

}
