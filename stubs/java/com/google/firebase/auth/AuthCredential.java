// Stand-in for Firebase Auth's AuthCredential (not served at a fitting version): the e-mail +
// password credential SocieAuthHandler.getAuthCredential builds from the stored login.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
