/*
 * Team list with two modes chosen by intent extras. With "teamGroup", it lists the teams in that
 * group filtered by activity code, and tapping one opens team detail. With "sportType", it lists
 * team groups, and tapping one reopens this activity in teamGroup mode. With neither extra it
 * finishes at once. The list is rebuilt from DataController on every resume.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.adapter.AdapterTeamGroups;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTeams extends ParentCommunityActivity {

	private String teamGroup, activityCode, sportType;
	private ListView listView;
	private List<Group> teams;
	private List<Group> teamGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teams);

		if (getIntent().getStringExtra("teamGroup") != null) {
			teamGroup = getIntent().getStringExtra("teamGroup");
			activityCode = getIntent().getStringExtra("activityCode");
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the same list that updateListView gave the adapter, so
					// rows and data stay in step after each rebuild.
					onTeamClicked(teams.get(position));
				}
			});
			ToolbarHelper.init(ActTeams.this, teamGroup);
			UtilAnalytics.logScreen(ActTeams.this, "Teams");
		} else if (getIntent().getStringExtra("sportType") != null) {
			sportType = getIntent().getStringExtra("sportType");
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onTeamGroupClicked(teamGroups.get(position));
				}
			});
			ToolbarHelper.init(ActTeams.this, sportType);
			UtilAnalytics.logScreen(ActTeams.this, "Team Groups");
		} else {
			// listView is never assigned on this path, and the isFinishing check in onResume keeps
			// updateListView from using it.
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			updateListView();
		}
	}

	private void updateListView() {
		if (teamGroup != null) {
			teams = DataController.getInstance().getGroupsByByActivityCode(activityCode, teamGroup);
			listView.setAdapter(new AdapterGroups(ActTeams.this, teams));
		} else if (sportType != null) {
			teamGroups = DataController.getInstance().getGroupNamesBySportType(sportType);
			listView.setAdapter(new AdapterTeamGroups(ActTeams.this, teamGroups));
		}
	}

	private void onTeamClicked(Group team) {
		Intent intent = new Intent(this, ActDetailTeam.class);
		Bundle b = new Bundle();
		b.putString("group_id", team.get_id());
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * The group's display name becomes both the teamGroup filter and the toolbar title of the new
	 * screen, and its activity code narrows the teams shown.
	 */
	private void onTeamGroupClicked(Group team) {
		Intent intent = new Intent(this, ActTeams.class);
		Bundle b = new Bundle();
		b.putString("teamGroup", team.getExternalReferences().getDisplaygroupname());
		b.putString("activityCode", team.getExternalReferences().getActivitycode());
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * The toolbar's home arrow behaves like the back button.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
