package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Registers this device for push messages: the user, the Firebase token and project, and what the
 * device and app are. Any field left unset stays null.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyDevice implements Serializable {

    public String user_id;
    public String firebaseToken;
    public String firebaseProjectId;
    public String osName;
    public String osVersion;
    public String deviceManufacturer;
    public String deviceName;
    public String appBundle;
    public String appVersion;

}
