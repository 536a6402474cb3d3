/*
 * Holds a KNLTB tournament's id, name, begin date and end date. It has getters only, so no method
 * of this class changes them.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;

/**
 * A KNLTB tournament a player took part in.
 */
public class KnltbTournament {

    private String id;
    private String name;
    private Date beginDate;
    private Date endDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
