package nl.alvinor.socie.model;

/**
 * The access token the Socie server hands out after sign-in, in OAuth style: access_token is
 * sent as bearer token and expires_in is its lifetime in seconds.
 */
public class SocieToken {

    private String access_token;
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
