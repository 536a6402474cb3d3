package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterEventsList;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Event;

/**
 * The current user's own events (opened from ActUserMembership). The list is the one
 * ActUserMembership fetched with getMembershipEvents and DataController keeps as user events;
 * tapping an event opens its detail screen.
 */
public class ActUserEvents extends ParentCommunityActivity {

    private ListView listView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Without a loaded community the data this screen lists is gone, so the app restarts.
        if (DataController.getInstance().getCommunity() == null) {
            startActivity(new Intent(this, ActSplashscreen.class));
            finish();
            return;
        }
        ToolbarHelper.init(this, getString(R.string.user_events_title));

        tvEmpty = (TextView) findViewById(R.id.tvUserItemsEmpty);
        tvEmpty.setText(R.string.common_status_no_results);

        listView = (ListView) findViewById(R.id.lvUserItems);
        listView.setDivider(null);
        listView.setEmptyView(tvEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEventClicked((Event) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }

        List<Event> events = new ArrayList<>();
        if (DataController.getInstance().getUserEvents() != null) {
            events.addAll(DataController.getInstance().getUserEvents());
            // ActDetailEvent looks events up by id in DataController, so they are indexed there.
            DataController.getInstance().setEvents(events);
        }

        // Soonest first; events without a begin date go last.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                if (e1.getBeginDate() == null) {
                    return e2.getBeginDate() == null ? 0 : 1;
                }
                if (e2.getBeginDate() == null) {
                    return -1;
                }
                return e1.getBeginDate().compareTo(e2.getBeginDate());
            }
        });

        listView.setAdapter(new AdapterEventsList(this, events));
    }

    private void onEventClicked(Event event) {
        if (event == null) {
            return;
        }
        Intent intent = new Intent(this, ActDetailEvent.class);
        Bundle bundle = new Bundle();
        bundle.putString("event_id", event.get_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
