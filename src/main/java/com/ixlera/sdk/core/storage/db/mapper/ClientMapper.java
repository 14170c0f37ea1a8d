package com.ixlera.sdk.core.storage.db.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixlera.sdk.client.session.SessionData;
import com.ixlera.sdk.core.storage.db.ClientEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the table Client (_id, Uuid, CustomIdentifier, CustomEmail, Login) to and from
 * clients, column by column through the ClientEntity accessor of the same name.
 */
public class ClientMapper {

    /**
     * Reads every row and closes the cursor.
     */
    public static List<ClientEntity> fromCursor(Cursor cursor) {
        List<ClientEntity> clients = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ClientEntity client = new ClientEntity(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), new SessionData(null));
                client.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("Uuid")));
                client.setCustomIdentifier(cursor.getString(cursor.getColumnIndexOrThrow("CustomIdentifier")));
                client.setCustomEmail(cursor.getString(cursor.getColumnIndexOrThrow("CustomEmail")));
                client.setLogin(cursor.getString(cursor.getColumnIndexOrThrow("Login")));
                clients.add(client);
            }
        } finally {
            cursor.close();
        }
        return clients;
    }

    public static ContentValues toContentValues(SessionData data) {
        ClientEntity client = new ClientEntity(0, data);
        ContentValues values = new ContentValues();
        values.put("Uuid", client.getUuid());
        values.put("CustomIdentifier", client.getCustomIdentifier());
        values.put("CustomEmail", client.getCustomEmail());
        values.put("Login", client.getLogin());
        return values;
    }
}
