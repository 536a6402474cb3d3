// Stand-in for Firebase Auth's AuthResult (not served at a fitting version): the result of a
// sign-in task, giving the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
