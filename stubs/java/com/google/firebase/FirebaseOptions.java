// Stand-in for Firebase's FirebaseOptions (Firebase is not served at a version that fits support
// library 28): only the project id, which the app sends along with its sign-in requests.
package com.google.firebase;

public final class FirebaseOptions {

    private final String projectId;

    FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
