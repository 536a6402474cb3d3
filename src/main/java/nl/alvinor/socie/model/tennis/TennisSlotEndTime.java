package nl.alvinor.socie.model.tennis;

/**
 * A possible end time of a court slot and the number of players it is meant for (a slot may be
 * longer for a double than for a single).
 */
public class TennisSlotEndTime {

    // endTime is kept as the text the server sends, for example "10:30".
    private String endTime;
    private int peopleCount;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }
}
