// Stand-in for Firebase Storage's StorageReference (not served by the registries here):
// the object at a path is the file at that path under the folder FirebaseStorage names.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public Task<Uri> getDownloadUrl() {
        String dir = System.getProperty("firebase.storage.dir", System.getenv("FIREBASE_STORAGE_DIR"));
        File file = dir == null ? null : new File(dir, path);
        if (file != null && file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }
}
