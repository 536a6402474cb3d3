package nl.alvinor.socie.model.tennis;

/**
 * A KNLTB competition team. departmentId identifies the poule (its standings are fetched with it);
 * departmentNumber is the poule number shown after the league name.
 */
public class KnltbTeam {

    private String id;
    private String teamName;
    private String competitionName;
    private String leagueName;
    private String departmentNumber;
    private String departmentId;
    // Position in the poule; 0 when unknown.
    private int teamPosition;

    public String getId() {
        return id;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public int getTeamPosition() {
        return teamPosition;
    }
}
