// Stand-in for Firebase Auth's FirebaseAuthException (Firebase Auth is not served at a version that
// fits support library 28): base of the sign-in failures.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
