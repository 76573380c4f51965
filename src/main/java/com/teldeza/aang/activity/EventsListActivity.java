/*
 * Lists the events of the signed-in user, who arrives in the "user" extra. On creation and on each
 * refresh it requests the events from the server with the user's ID token, showing a progress bar
 * instead of the refresh button while waiting. A successful response is saved to EventsStorage and
 * displayed. On a network error the events saved earlier are shown instead.
 */
package com.teldeza.aang.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;
import com.teldeza.aang.HRecyclerAdapter;
import com.teldeza.aang.R;
import com.teldeza.aang.entity.Event;
import com.teldeza.aang.entity.User;
import com.teldeza.aang.storage.EventsStorage;
import com.teldeza.mrmeeseeks.MrMeeseeksConnection;
import com.teldeza.mrmeeseeks.ResponseHandler;

import java.util.List;

public class EventsListActivity extends MenuBaseActivity {
    private User user;
    private List<Event> events;
    private TextView emailView;
    private ProgressBar progressBar;
    private View refreshButton;
    private EventsStorage eventsStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);
        eventsStorage = new EventsStorage(this);
        emailView = findViewById(R.id.email_description);
        progressBar = findViewById(R.id.event_list_progress);
        refreshButton = findViewById(R.id.event_refresh_button);
        user = (User) getIntent().getSerializableExtra("user");
        emailView.setText(user.getEmail());

        requestEventsAndSetView();
    }


    public void refreshButtonClicked(View view) {
        requestEventsAndSetView();
    }

    private void setRecyclerView() {
        // A new adapter and layout manager are attached on each load, replacing whatever list was
        // shown before.
        HRecyclerAdapter eventListAdapter = new HRecyclerAdapter(events);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_events);

        recyclerView.setLayoutManager(linearLayoutManager);
        // Allowed because the list size never changes while an adapter is attached; any reload
        // replaces the whole adapter.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(eventListAdapter);
    }

    private void setEventsFromBodyResponse(String response) {
        // The response body is expected to be a JSON array of events.
        Event[] events = new Gson().fromJson(response, Event[].class);
        // Stored before display so the offline fallback always has the most recent successful
        // list.
        eventsStorage.store(events);
        loadEvents(events);
    }

    private void loadEventsFromStore() {
        Event[] events = eventsStorage.getFromStorage();
        // A missing or empty store leaves the current list untouched, so the screen keeps what it
        // already showed.
        if (events != null && events.length > 0) {
            loadEvents(events);
        }
    }

    private void loadEvents(Event[] events) {
        // Converted to a list because HRecyclerAdapter takes a List.
        this.events = ArrayUtils.toArrayList(events);
        emailView.setText(emailView.getText());
        setRecyclerView();
    }

    private void showProgressView() {
        refreshButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopProgressView() {
        progressBar.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
    }

    private void requestEventsAndSetView() {
        showProgressView();
        String idToken = user.getCredentials().getIdToken();
        MrMeeseeksConnection mrMeeseeksConnection = new MrMeeseeksConnection(this);
        mrMeeseeksConnection.requestEventsByUser(1, idToken, new ResponseHandler() {
            @Override
            public void onResponse(Object response) {
                // The handler's response arrives as Object and is treated here as the raw JSON
                // string.
                setEventsFromBodyResponse((String) response);
                stopProgressView();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the cached events are shown, and the progress bar is
                // stopped either way.
                loadEventsFromStore();
                stopProgressView();

            }
        });
    }

}
