/*
 * Calendar event entry built on ContactAction, so it inherits action id 9, the contact icon and
 * the key logic. It holds the event's title, description, start and end times, and id. The title
 * serves as the label and starts as an empty string. A tap opens the event by id in the calendar
 * app and then calls startHelperActivity, whether or not the view intent could be started.
 */
package com.belrolia.sidebar.model.action;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

public class CalendarEventAction extends ContactAction {

    private String title = "";
    private String description = "";
    private long startMillis;
    private long endMillis;
    private long eventId;

    @Override
    public String getLabel(Context context) {
        return title;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    @Override
    public void onClick(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From Ice Cream Sandwich on, the event URI comes from CalendarContract; older
                // releases build the same events path by hand.
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(
                        "content://com.android.calendar/events/" + String.valueOf(eventId)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Runs after the try block, so it is reached even when opening the event threw.
        startHelperActivity(context);
    }

    public void setTitle(String eventTitle) {
        this.title = eventTitle;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public String getTitle() {
        return title;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public String getDescription() {
        return description;
    }
}
