package com.ixlera.sdk.client.model.client;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the deletion of the client's account.
 */
public class DeleteClientPayload {
    @SerializedName("uuid")
    private final String uuid;

    public DeleteClientPayload(String uuid) {
        this.uuid = uuid;
    }
}
