/*
 * Holds a calendar event's id, title, start and end times and description as a contact-bound
 * sidebar action, and on execute opens that event in the calendar viewer. The fields are filled
 * through setters after construction. getLabel shows only the title, and execute uses only
 * idEvent, so idEvent must be set before execute runs.
 */
package com.belrolia.sidebar.model.action;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

public class EventAction extends ContactAction
{
    /**
     * Row id of the event in the calendar provider. Execute appends it to the events URI, so the
     * default of 0 does not select a set event.
     */
    private long idEvent;
    private long threadId;
    private String nameEvent = "";
    private long startDate;
    private long enddate;
    private String descriptions = "";

    public EventAction()
    {

    }

    public void setNameEvent(String nameEvent)
    {
        this.nameEvent = nameEvent;
    }

    public void setStartDate(long startDate)
    {
        this.startDate = startDate;

    }

    /**
     * The body argument is not stored; only the contact reaches the superclass.
     */
    public EventAction(String contact, String body)
    {
        super(contact);
    }

    public long getIdEvent()
    {
        return idEvent;
    }

    public void setIdEvent(long idEvent)
    {
        this.idEvent = idEvent;
    }

    public String getNameEvent() {
        return nameEvent;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEnddate() {
        return enddate;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public long getThreadId()
    {
        return threadId;
    }

    @Override
    public String getmContact() {
        return mContact;
    }

    /**
     * The label is the raw event title, an empty string until setNameEvent is called, with no
     * contact-name lookup.
     */
    @Override
    public String getLabel(Context context) {
        return nameEvent;
    }

    @SuppressLint("NewApi")
    public void execute(Context context)
    {
        try
        {
            if (Build.VERSION.SDK_INT >=14) {
                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, idEvent);
                    Intent intent =new Intent(Intent.ACTION_VIEW).setData(uri);
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
                    // starting an activity from a non-Activity context without it throws.
                    intent.setFlags
                            (Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
            else {
                Intent intent =new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("content://com.android.calendar/events/" + String.valueOf(idEvent)));
                intent.setFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        } catch(Throwable t) {
            // Any failure, such as no app handling the event URI, is printed and swallowed rather
            // than propagated to the caller.
            t.printStackTrace();
        }
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }
}
