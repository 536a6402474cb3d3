package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.FavoriteTeam;

/**
 * What the All United administration holds for the signed-in member: personal events (shown in
 * the calendars beside the community's own events) and the teams the member follows.
 */
public class AllUnitedUserData {

    private List<Event> events;
    private List<FavoriteTeam> favoriteTeams;

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public List<FavoriteTeam> getFavoriteTeams() {
        return favoriteTeams;
    }

    public void setFavoriteTeams(List<FavoriteTeam> favoriteTeams) {
        this.favoriteTeams = favoriteTeams;
    }
}
