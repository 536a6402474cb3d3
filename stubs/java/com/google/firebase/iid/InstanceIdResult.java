// Stand-in for Firebase's InstanceIdResult (firebase-iid is not served at a version that fits
// support library 28): the instance id and the push token of this app install.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
