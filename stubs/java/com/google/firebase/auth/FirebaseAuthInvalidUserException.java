// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (not served at a fitting version):
// sign-in failure for an unknown or disabled account.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
