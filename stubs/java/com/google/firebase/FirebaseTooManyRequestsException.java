// Stand-in for Firebase's FirebaseTooManyRequestsException (Firebase is not served at a version that
// fits support library 28). FirebaseException itself comes from play-services-basement 16.0.1.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
