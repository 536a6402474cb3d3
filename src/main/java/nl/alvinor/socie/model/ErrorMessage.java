package nl.alvinor.socie.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of a failed server reply, for example {"errorMessage": "Unknown e-mail address"}.
 * VolleyFeedLoader reads it with a plain ObjectMapper (default settings, not GsonRequest's), so
 * other keys in the reply are ignored here explicitly.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage {

    private String errorMessage;

    /**
     * The text to show to the user, or null when the reply had none.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
