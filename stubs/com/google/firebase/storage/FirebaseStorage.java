// Stand-in for Firebase Storage's FirebaseStorage (not served by the registries here):
// the storage is the local folder named by the system property firebase.storage.dir,
// else the environment variable FIREBASE_STORAGE_DIR.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
