// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not served at a fitting
// version): sign-in failure for a malformed e-mail address or a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
