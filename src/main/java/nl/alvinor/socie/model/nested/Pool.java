/*
 * Groups a league, a league id, a list of played Match entries and a Standing whose header and
 * lines share one row type, all as plain properties.
 */
package nl.alvinor.socie.model.nested;

import java.util.List;

@SuppressWarnings("unused")
public class Pool {
	private String league;
	private String techleagueid;
	private List<Match> matchesPlayed;
	private Standing standing;

	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
	}

	public String getTechleagueid() {
		return techleagueid;
	}

	public void setTechleagueid(String techleagueid) {
		this.techleagueid = techleagueid;
	}

	public List<Match> getMatchesPlayed() {
		return matchesPlayed;
	}

	public void setMatchesPlayed(List<Match> matchesPlayed) {
		this.matchesPlayed = matchesPlayed;
	}

	public Standing getStanding() {
		return standing;
	}

	public void setStanding(Standing standing) {
		this.standing = standing;
	}

	/**
	 * Standing is an inner, non-static class, so each instance needs an enclosing Pool, as in
	 * pool.new Standing(), and its implicit constructor takes that Pool as a hidden argument.
	 */
	public class Standing {
		private StandingRow header;
		private List<StandingRow> lines;

		public StandingRow getHeader() {
			return header;
		}

		public void setHeader(StandingRow header) {
			this.header = header;
		}

		public List<StandingRow> getLines() {
			return lines;
		}

		public void setLines(List<StandingRow> lines) {
			this.lines = lines;
		}
	}
}
