package com.google.firebase.storage;

/**
 * Stand-in for the hosted file storage service. The app only fetches the instance and stores
 * nothing, so it holds no files and makes no calls.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }
}
