/*
 * Shows one survey held in DataController, lets the current member vote on it, and then shows how
 * many votes each answer has. onCreate reads three ids from the intent and looks up the module,
 * page and survey, inflates the survey layout, and hides every answer widget. Each onResume asks
 * VolleyFeedLoader for the answers, which come back through onSurveyAnswersResult. That callback
 * chooses between the radio-button voting form and the sorted result list. A successful vote
 * refetches the answers, so the screen moves to results.
 */
package nl.alvinor.socie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActDetailSurvey extends ParentCommunityActivity {

    /**
     * Stays null until the first onSurveyAnswersResult. The init methods, votesCount and
     * getUserVote all loop over it, so none of them may run before that callback.
     */
    private List<SurveyAnswer> answers;
    /**
     * Holds the answer picked in the radio form. The vote button is only enabled after a pick sets
     * this, so its click handler never sees null here.
     */
    private String userAnswerId;
    private nl.alvinor.socie.model.Module module;
    private Page page;
    private Survey survey;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If any of the three extras is missing, the screen closes before a layout is set. The
        // return matters because the code below would otherwise look up null ids.
        if (getIntent().getStringExtra("module_id") == null || getIntent().getStringExtra("page_id") == null
                || getIntent().getStringExtra("survey_id") == null) {
            finish();
            return;
        }

        String moduleId = getIntent().getStringExtra("module_id");
        String pageId = getIntent().getStringExtra("page_id");
        String surveyId = getIntent().getStringExtra("survey_id");

        module = DataController.getInstance().getModule(moduleId);
        page = DataController.getInstance().getPage(pageId);
        survey = (Survey) DataController.getInstance().getStoredPageItem(pageId, surveyId);

        // A lookup can miss, for example when the cached data no longer holds the item. The later
        // methods dereference all three fields without checks, so the screen closes here.
        if (module == null || page == null || survey == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_detail);
        ToolbarHelper.init(this, module.getName());

        ViewStub viewStub = findViewById(R.id.include);
        // The stub is only inflated when it is still in the layout, so a null result skips
        // inflation instead of throwing.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.include_survey);
            viewStub.inflate();
        }

        initBody();

        UtilAnalytics.logScreen(this, "Survey");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the tallies refresh when the user comes back to the screen. The
        // guard skips the fetch when onCreate has already called finish and the fields may be
        // null.
        if (!isFinishing()) {
            new VolleyFeedLoader(this, this).getSurveyAnswers(module.get_id(), page.get_id(), survey.get_id());
        }
    }

    private void initBody() {
        // Title
        TextView title = findViewById(R.id.tvName);
        if (title != null) {
            title.setText(survey.getTitle());
        }

        // Body
        HtmlTextView tvBody = findViewById(R.id.tvBody);
        if (tvBody != null) {
            tvBody.setText(survey.getBody());
        }

        // Sub
        TextView tvSub = findViewById(R.id.tvSub);
        TextView tvSubClosed = findViewById(R.id.tvSubClosed);

        // An end date before now means voting has closed. For example, a survey that ended
        // yesterday shows the closed label instead of the closing date.
        if (survey.getEndDate().before(new Date())) {
            tvSub.setVisibility(View.GONE);
            tvSubClosed.setVisibility(View.VISIBLE);
        } else {
            tvSub.setVisibility(View.VISIBLE);
            tvSubClosed.setVisibility(View.GONE);
            tvSub.setText(getString(R.string.surveys_closes, DateHelper.getSimpleDateFormat(this, survey.getEndDate())));
        }

        AdvertisementHelper.initAdvertisement(this, getWindow().getDecorView(), module.get_id());

        // Vote total
        findViewById(R.id.tvVoted).setVisibility(View.GONE);

        // Answers
        findViewById(R.id.llAnswers).setVisibility(View.GONE);
        // Every widget that depends on the answers starts hidden, so nothing shows in a half-set
        // state until onSurveyAnswersResult picks a mode.
        findViewById(R.id.tvEdit).setVisibility(View.GONE);

        // Edit radio buttons
        findViewById(R.id.radioAnswers).setVisibility(View.GONE);
        findViewById(R.id.btnVote).setVisibility(View.GONE);

    }

    public void onSurveyAnswersResult(List<SurveyAnswer> answers) {
        this.answers = answers;

        // Closed is checked first, so a member who never voted on a closed survey still sees
        // results rather than the form.
        if (survey.getEndDate().before(new Date())) {
            // Closed, show results.
            initResults();
        } else if (TextUtils.isEmpty(getUserVote())) {
            // Not voted yet, show answers.
            initAnswers();
        } else {
            // Already voted
            initResults();
        }
    }

    private void initAnswers() {
        findViewById(R.id.tvVoted).setVisibility(View.GONE);
        findViewById(R.id.llAnswers).setVisibility(View.GONE);
        findViewById(R.id.tvEdit).setVisibility(View.GONE);

        RadioGroup radioGroup = findViewById(R.id.radioAnswers);

        radioGroup.setVisibility(View.VISIBLE);
        // initAnswers also runs again from the edit link, and clearing the group first keeps the
        // buttons from being added twice.
        radioGroup.removeAllViews();

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);

        // Each click listener captures its own answer, and a click both records that answer's id
        // and enables voting.
        for (final SurveyAnswer answer : answers) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userAnswerId = answer.get_id();
                    findViewById(R.id.btnVote).setEnabled(true);
                }
            });
            radioButton.setText(answer.getTitle());
            radioGroup.addView(radioButton, layoutParams);
        }

        findViewById(R.id.btnVote).setVisibility(View.VISIBLE);
        // The button starts disabled so a vote cannot be sent until userAnswerId has been set.
        findViewById(R.id.btnVote).setEnabled(false);
        findViewById(R.id.btnVote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the member already has a vote on a different answer, two requests are sent:
                // the old answer with false and the new one with true. For example, an old vote on
                // A and a new pick of B sends A with false, then B with true. With no earlier
                // vote, or the same answer picked again, only the true request is sent.
                if (getUserVote() != null && !userAnswerId.equalsIgnoreCase(getUserVote())) {
                    new VolleyFeedLoader(ActDetailSurvey.this, ActDetailSurvey.this).registerSurveyVote(
                            module.get_id(), page.get_id(), survey.get_id(), getUserVote(),
                            DataController.getInstance().getUserMembership().get_id(), false);

                    new VolleyFeedLoader(ActDetailSurvey.this, ActDetailSurvey.this).registerSurveyVote(
                            module.get_id(), page.get_id(), survey.get_id(), userAnswerId,
                            DataController.getInstance().getUserMembership().get_id(), true);
                } else {
                    new VolleyFeedLoader(ActDetailSurvey.this, ActDetailSurvey.this).registerSurveyVote(
                            module.get_id(), page.get_id(), survey.get_id(), userAnswerId,
                            DataController.getInstance().getUserMembership().get_id(), true);
                }
                UtilAnalytics.logEvent(ActDetailSurvey.this, "Survey Vote");
            }
        });
    }

    /**
     * Called with the outcome of a vote registration. Only success refetches the answers and shows
     * the toast, and the refetch lands in onSurveyAnswersResult, which then shows results because
     * the member now has a vote.
     */
    public void surveyAnswerRegisterSuccess(boolean success) {
        if (success) {
            new VolleyFeedLoader(this, this).getSurveyAnswers(module.get_id(), page.get_id(), survey.get_id());
            Toast.makeText(ActDetailSurvey.this, R.string.surveys_toast_voted, Toast.LENGTH_SHORT).show();
        }
    }

    private void initResults() {
        findViewById(R.id.radioAnswers).setVisibility(View.GONE);
        findViewById(R.id.btnVote).setVisibility(View.GONE);

        // Sorts the shared list in place, most votes first, so later loops also see this order.
        Collections.sort(answers, new SurveyAnswersComparator());

        TextView tvUserVote = findViewById(R.id.tvVoted);
        tvUserVote.setVisibility(View.VISIBLE);
        // The total is the sum of memberships over all answers. For example, counts of 3, 1 and 0
        // give 4, and the plural form is chosen from that same number.
        tvUserVote.setText(getResources().getQuantityString(R.plurals.surveys_votes_total, votesCount(), votesCount()));

        LinearLayout llAnswers = findViewById(R.id.llAnswers);
        llAnswers.setVisibility(View.VISIBLE);
        llAnswers.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(ActDetailSurvey.this);
        for (SurveyAnswer answer : answers) {
            LinearLayout lyVote = (LinearLayout) layoutInflater.inflate(R.layout.view_vote_answer, llAnswers, false);
            TextView tvAnswer = lyVote.findViewById(R.id.tvAnswer);
            tvAnswer.setText(answer.getTitle());
            // When the member has not voted, getUserVote returns null, equalsIgnoreCase(null) is
            // false, and no answer is bolded.
            if (answer.get_id().equalsIgnoreCase(getUserVote())) {
                // Current user
                tvAnswer.setTypeface(null, Typeface.BOLD);
            }

            TextView tvSub = lyVote.findViewById(R.id.tvAnswerSub);

            tvSub.setText(getResources().getQuantityString(R.plurals.surveys_votes_answer,
                    answer.getMemberships().size(), answer.getMemberships().size()));

            llAnswers.addView(lyVote);
        }

        // The edit link only appears while the survey is open. Clicking it rebuilds the voting
        // form, and the vote handler then takes the change-of-vote path.
        if (survey.getEndDate().before(new Date())) {
            findViewById(R.id.tvEdit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvEdit).setVisibility(View.VISIBLE);
            findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initAnswers();
                }
            });
        }


    }

    /**
     * Counts every membership entry, so a membership listed under two answers is counted twice.
     */
    private int votesCount() {
        int sum = 0;

        for (SurveyAnswer answer : answers) {
            sum = sum + answer.getMemberships().size();
        }

        return sum;
    }

    /**
     * Returns the id of the first answer whose memberships include the current user's membership,
     * comparing ids without regard to case, or null when there is none.
     */
    private String getUserVote() {
        for (SurveyAnswer answer : answers) {
            for (KeyId keyId : answer.getMemberships()) {
                if (keyId.get_id().equalsIgnoreCase(DataController.getInstance().getUserMembership().get_id())) {
                    return answer.get_id();
                }
            }
        }

        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled here; every other item goes to the parent class.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders answers by membership count, highest first.
     */
    public class SurveyAnswersComparator implements Comparator<SurveyAnswer> {

        @Override
        public int compare(SurveyAnswer lhs, SurveyAnswer rhs) {
            Integer l = lhs.getMemberships().size();
            Integer r = rhs.getMemberships().size();

            // Descending by number of votes.
            return r.compareTo(l);
        }
    }
}
