package nl.alvinor.socie.model.tennis;

import java.util.ArrayList;
import java.util.List;

/**
 * One court with its reservation slots, as TennisCourtSlotsParser builds it from the courts answer.
 * Each slot is a TennisCourtReservation whose statuscode tells whether it is free (1), reserved (2)
 * or unavailable (3, 4).
 */
public class TennisCourtSlots {

    // courtType also names the court picture when isAllUnitedImageAvailable is set.
    private String courtType;
    private String courtName;
    private boolean isAllUnitedImageAvailable;
    // Starts as an empty list: the parser sets it only when the court has slots, and the court
    // screens iterate it without a null check.
    private List<TennisCourtReservation> slots = new ArrayList<>();

    public String getCourtType() {
        return courtType;
    }

    public void setCourtType(String courtType) {
        this.courtType = courtType;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public boolean isAllUnitedImageAvailable() {
        return isAllUnitedImageAvailable;
    }

    public void setAllUnitedImageAvailable(boolean isAllUnitedImageAvailable) {
        this.isAllUnitedImageAvailable = isAllUnitedImageAvailable;
    }

    public List<TennisCourtReservation> getSlots() {
        return slots;
    }

    public void setSlots(List<TennisCourtReservation> slots) {
        this.slots = slots;
    }
}
