/*
 * Shows a match filter dialog whose checkboxes and radio buttons write their state to the default
 * SharedPreferences as soon as they change, with every key ending in the user's membership id. It
 * offers one checkbox per activity type when there is more than one type, home and away
 * checkboxes, and a choice between all teams and my teams that is locked to all when there are no
 * favorite teams. A key that has never been stored reads as true, so by default nothing is
 * filtered out. setListeners must supply the upcoming and played FragmentMatches before the dialog
 * is dismissed, because onDismiss refreshes both lists.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentMatches;

public class DialogTeamMatchFilter extends DialogFragment {
    /**
     * Both fragments are set only through setListeners and stay null until it is called.
     */
    private FragmentMatches fragmentMatchesUpcoming;
    private FragmentMatches fragmentMatchesPlayed;
    private SharedPreferences prefs;

    public DialogTeamMatchFilter() {
    }

    @Override
    public Dialog onCreateDialog(Bundle mSavedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_match_filter, null);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each preference key ends with this id, so every membership keeps its own filter
        // settings.
        final String membership_id = DataController.getInstance().getUserMembership().get_id();
        List<String> activityTypes = DataController.getInstance().getActivityTypes();

        // With zero or one activity type, the activity section is not made visible here; with
        // more, it is cleared and one checkbox is added per type.
        if (activityTypes.size() > 1) {
            LinearLayout llActivities = (LinearLayout) view.findViewById(R.id.llActivities);
            llActivities.setVisibility(View.VISIBLE);
            llActivities.removeAllViews();

            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it can be passed to
            // addView on the LinearLayout.
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (String tmpActivity : activityTypes) {
                CheckBox checkbox = new CheckBox(getActivity());
                // The type is stored as the tag so the listener can build the key
                // "matchesActivity_<type>_<membership id>" from the button it receives.
                checkbox.setTag(tmpActivity);
                checkbox.setText(tmpActivity);
                checkbox.setChecked(prefs.getBoolean("matchesActivity_" + tmpActivity + "_" + membership_id, true));
                checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("matchesActivity_" + buttonView.getTag() + "_" + membership_id, isChecked);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a later read already sees the new value.
                        editor.apply();
                    }
                });

                llActivities.addView(checkbox, params);
            }
        }

        CheckBox cbMatchesHome = (CheckBox) view.findViewById(R.id.cbMatchesHome);
        cbMatchesHome.setChecked(prefs.getBoolean("matchesPlayedHome_" + membership_id, true));
        cbMatchesHome.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("matchesPlayedHome_" + membership_id, isChecked);
                editor.apply();
            }
        });

        CheckBox cbMatchesAway = (CheckBox) view.findViewById(R.id.cbMatchesAway);
        cbMatchesAway.setChecked(prefs.getBoolean("matchesPlayedAway_" + membership_id, true));
        cbMatchesAway.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("matchesPlayedAway_" + membership_id, isChecked);
                editor.apply();
            }
        });

        RadioButton rbTeamAll = (RadioButton) view.findViewById(R.id.rbTeamsAll);
        RadioButton rbTeamMy = (RadioButton) view.findViewById(R.id.rbTeamsMy);
        final RadioGroup rgTeams = (RadioGroup) view.findViewById(R.id.rgTeams);

        // With no favorite teams, "all teams" is forced and "my teams" is disabled, and no
        // listener is attached, so the stored choice stays as it was.
        if (DataController.getInstance().getFavoriteTeams().size() == 0) {
            rbTeamAll.setChecked(true);
            rbTeamMy.setEnabled(false);
        } else {
            // A stored true means all teams are shown; false means only favorite teams.
            if (prefs.getBoolean("matchesTeams_" + membership_id, true)) {
                rbTeamAll.setChecked(true);
            } else {
                rbTeamMy.setChecked(true);
            }

            rgTeams.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    RadioButton radioButton = (RadioButton) view.findViewById(checkedId);

                    // The second child is the "my teams" option
                    if (rgTeams.getChildAt(1) == radioButton) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("matchesTeams_" + membership_id, false);
                        editor.apply();
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("matchesTeams_" + membership_id, true);
                        editor.apply();
                    }
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);
        // Closing only dismisses the dialog; the lists are then refreshed in onDismiss.
        builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // This relies on setListeners having been called; the played list is refreshed first, then
        // the upcoming list.
        fragmentMatchesPlayed.updateListView();
        fragmentMatchesUpcoming.updateListView();
    }

    /**
     * Stores the two lists to refresh on dismiss; call this before the dialog can be closed.
     */
    public void setListeners(FragmentMatches fragmentMatchesUpcoming, FragmentMatches fragmentMatchesPlayed) {
        this.fragmentMatchesUpcoming = fragmentMatchesUpcoming;
        this.fragmentMatchesPlayed = fragmentMatchesPlayed;
    }
}
