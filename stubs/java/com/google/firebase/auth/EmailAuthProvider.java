// Stand-in for Firebase Auth's EmailAuthProvider (not served at a fitting version): makes an
// e-mail + password credential.
package com.google.firebase.auth;

public class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
