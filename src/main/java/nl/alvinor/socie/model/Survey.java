package nl.alvinor.socie.model;

import java.util.Date;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * A poll of a survey page. Members can vote, and change their vote, until endDate.
 */
public class Survey extends AbstractSavableObject {

    private String title;
    private String body;
    private Date endDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
