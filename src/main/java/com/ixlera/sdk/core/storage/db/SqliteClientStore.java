/*
 * Keeps the client record in the Client table of the SDK's SQLite database, and ClientMapper
 * converts in both directions. saveClient runs a delete on the table, inserts the mapped
 * SessionData, then reads the new row back by its row id. getClient returns the first mapped row,
 * or null.
 */
package com.ixlera.sdk.core.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlera.sdk.client.session.SessionData;
import com.ixlera.sdk.core.storage.ClientStore;
import com.ixlera.sdk.core.storage.db.mapper.ClientMapper;

import java.util.List;

public class SqliteClientStore implements ClientStore {

    private final SQLiteDatabase database;

    public SqliteClientStore() {
        // Opening the writable database runs DatabaseHelper.onCreate when the file is new, so the
        // table exists before any query.
        database = DatabaseHelper.getInstance().getWritableDatabase();
    }

    @Override
    public ClientEntity getClient() {
        List<ClientEntity> clients = getClients();
        return clients.size() > 0 ? clients.get(0) : null;
    }

    private List<ClientEntity> getClients() {
        Cursor cursor = database.query("Client", null, null, null, null, null, null);
        return ClientMapper.fromCursor(cursor);
    }

    @Override
    public ClientEntity saveClient(SessionData client) {
        database.delete("Client", "", null);
        ContentValues values = ClientMapper.toContentValues(client);
        // insert returns -1 on failure. No row then matches, and getClientById returns null.
        long id = database.insert("Client", null, values);
        return getClientById(id);
    }

    private ClientEntity getClientById(long id) {
        Cursor cursor = database.query("Client", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        List<ClientEntity> clients = ClientMapper.fromCursor(cursor);
        return clients.size() > 0 ? clients.get(0) : null;
    }

}
