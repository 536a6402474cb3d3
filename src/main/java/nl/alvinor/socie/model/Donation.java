package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A fund members can donate to from their balance until endDate. Amounts are in cents.
 * showCollected says which collected total is shown: "TODAY", "TIME_SPAN", "ALL_TIME" or none.
 */
public class Donation extends AbstractSavableObject {

    private String name;
    private String description;
    private Date endDate;
    private List<KeyId> images;
    private String showCollected;
    /**
     * Cash collected outside the app, in cents; null when not recorded.
     */
    private Integer cashAmount;
    private Integer targetAmount;
    private boolean isTargetAmountVisible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May contain HTML.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public String getShowCollected() {
        return showCollected;
    }

    public void setShowCollected(String showCollected) {
        this.showCollected = showCollected;
    }

    public Integer getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(Integer cashAmount) {
        this.cashAmount = cashAmount;
    }

    public Integer getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(Integer targetAmount) {
        this.targetAmount = targetAmount;
    }

    public boolean isTargetAmountVisible() {
        return isTargetAmountVisible;
    }

    public void setTargetAmountVisible(boolean targetAmountVisible) {
        isTargetAmountVisible = targetAmountVisible;
    }
}
