/*
 * Feeds a list of events to a RecyclerView. Each row is inflated from event_item and shows the
 * event's name. Its validate button opens EventActivity, passing that event as the "event" extra.
 * The adapter keeps the caller's list reference, and the item count is read from it on each call.
 */
package com.teldeza.aang;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldeza.aang.activity.EventActivity;
import com.teldeza.aang.entity.Event;

import java.util.List;

public class HRecyclerAdapter extends RecyclerView.Adapter<HRecyclerAdapter.HViewHolder> {
    private List<Event> events;

    public static class HViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;

        public HViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView;
        }
    }

    public HRecyclerAdapter(List<Event> events) {
        this.events = events;
    }

    @NonNull
    @Override
    public HViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's XML layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
        return new HViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HViewHolder holder, int position) {
        // Final so the anonymous listener can capture it. Because every bind installs a fresh
        // listener, a recycled row never opens the event it showed before.
        final Event event = events.get(position);

        TextView eventName = holder.itemLayout.findViewById(R.id.event_name_item);
        eventName.setText(event.getName());

        Button button = holder.itemLayout.findViewById(R.id.event_validate_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEventActivity(view, event);
            }
        });
    }

    void openEventActivity(View view, Event event) {
        Intent intent = new Intent(view.getContext(), EventActivity.class);
        // EventActivity reads this back with getSerializableExtra under the same "event" key, so
        // Event must be Serializable.
        intent.putExtra("event", event);
        view.getContext().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
