package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.LadderLeaguePreferences;

/**
 * A tennis ladder league of the community. The app only keeps the list in DataController; the
 * standings themselves come as LadderLeagueStanding.
 */
public class LadderLeague extends AbstractSavableObject {
    private String name;
    private LadderLeaguePreferences preferences;

    public String getName() {
        return name;
    }

    public LadderLeaguePreferences getPreferences() {
        return preferences;
    }
}
