/*
 * Contract for saving a client's session data and reading the stored client back as a
 * ClientEntity.
 */
package com.ixlera.sdk.core.storage;

import com.ixlera.sdk.client.session.SessionData;
import com.ixlera.sdk.core.storage.db.ClientEntity;

public interface ClientStore {

    ClientEntity getClient();

    ClientEntity saveClient(SessionData client);

}
