package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A sponsor banner. It is shown only for the modules listed in modules, and only while
 * AdvertisementHelper.isVisible accepts its status ("VISIBLE", "CUSTOM" between beginDate and
 * endDate, or no status at all). An advertisement without image_id is never shown.
 */
public class Advertisement extends AbstractSavableObject {

    private String image_id;
    private String url;
    private String status;
    private Date beginDate;
    private Date endDate;
    private List<KeyId> modules;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    /**
     * The page opened when the banner is tapped; without one the banner is not clickable.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<KeyId> getModules() {
        return modules;
    }

    public void setModules(List<KeyId> modules) {
        this.modules = modules;
    }
}
