// Stand-in for Firebase Auth's GetTokenResult (not served at a fitting version): the result of
// FirebaseUser.getIdToken, holding the id token string.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
