/*
 * Hidden sidebar shortcut to a contact, with action id 9. It holds a contact id (-1 when unset),
 * an optional phone number and a last-contacted time. A tap calls the number that ContactsHelper
 * finds for the contact; if none is found or the call fails, the contact card opens instead, and a
 * long press opens the card directly. The data is stored as a key, contactId@phoneNumber or just
 * the id, and parsed back in onTagChanged. ContactComparator orders actions newest-contacted
 * first.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.ThemeConfig;
import com.belrolia.sidebar.network.ContactsHelper;

import java.util.Comparator;

public class ContactAction extends SidebarAction {

    protected long contactId = -1;

    protected String phoneNumber;

    protected String cachedLabel;

    private long lastContacted;

    public ContactAction() {
        super(9);
    }

    public ContactAction(String phoneNumber) {
        super(9);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        // The photo is fetched only for a set contact id; a missing photo falls through to the
        // default below.
        if (getContactId() != -1) {
            final Bitmap bm = ContactsHelper.getContactPhoto(context, contactId);

            if (bm != null) {
                return new BitmapDrawable(context.getResources(), bm);
            }
        }

        // When cfOn equals cfOff this returns null; otherwise it returns the bundled dark default
        // contact icon.
        return cfOn.equals(cfOff) ? null : context.getResources().getDrawable(
                R.drawable.ic_contact_default_dark);
    }

    @Override
    public Drawable loadDrawable(Context context, ThemeConfig config) {
        return config.getDefaultContactIcon(context);
    }



    @Override
    public String getLabel(Context context) {
        // A stored number is shown as is. Only without one is a name looked up, using the number
        // from resolveNumber, and then cached.
        if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        if (cachedLabel == null) {
            cachedLabel = ContactsHelper.getContactNameByNumber(context, resolveNumber(context));
        }
        return cachedLabel;
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public void onTagChanged(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Example: the key "7@5551234" sets id 7 and that number, while "7" sets only the id
            // and leaves the number unchanged. Long.parseLong throws on a non-numeric id.
            String[] values = tag.split("@");
            if (values.length >= 2) {
                setContactId(Long.parseLong(values[0]));
                setPhoneNumber(values[1]);
            } else if (values.length == 1) {
                setContactId(Long.parseLong(values[0]));
            }
        }
    }

    public void setLastContacted(long lastContacted) {
        this.lastContacted = lastContacted;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public boolean onLongClick(Context context) {
        openContact(context);
        return true;
    }

    @Override
    public void onClick(final Context context) {
        // Stays 0 when no number is found or starting the call throws, which sends the tap on to
        // openContact.
        int handled = 0;
        try {
            String number = ContactsHelper.getPhoneNumberForContact(context, contactId);
            if (!TextUtils.isEmpty(number)) {
                // ACTION_CALL places the call straight away. Without the CALL_PHONE permission it
                // throws a SecurityException, which is caught below.
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + number));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                handled = 1;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (handled == 0) openContact(context);
    }

    @Override
    public boolean equals(Object o) {
        boolean ok = false;
        if (o instanceof ContactAction) {
            final ContactAction action = (ContactAction) o;

            // Equal only when the ids match, this action has a number, and its id is not -1. The
            // other action's number is not compared.
            if (action.getContactId() == contactId && phoneNumber != null && contactId != -1) {
                ok = true;
            }
        } else {
            ok = super.equals(o);
        }
        return ok;
    }

    public String resolveNumber(Context context) {
        return phoneNumber;
    }

    @Override
    public String getKey() {
        // Example: id 7 with number 555 gives "7@555"; with no number the key is just "7", the
        // one-part form that onTagChanged accepts.
        return TextUtils.isEmpty(phoneNumber) ? "" + contactId : contactId + "@" + phoneNumber;
    }

    public void openContact(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setSourceBounds(new Rect(20, 458, 190, 662));
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId
                    + ""));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            // Fall back to the dialer with the stored number
            try {
                // Reached only if viewing the contact threw; opens the dialer prefilled with the
                // stored number.
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setSourceBounds(new Rect(20, 458, 190, 662));
                intent.setData(Uri.parse("tel:" + phoneNumber));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "Err: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public long getContactId() {
        return contactId;
    }

    public long getLastContacted() {
        return lastContacted;
    }

    /**
     * Orders contacts with the most recently contacted first.
     */
    public static class ContactComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByLastContacted((SidebarAction) o1, (SidebarAction) o2);
        }

        public int compareByLastContacted(SidebarAction b1, SidebarAction b2) {
            long first = ((ContactAction) b1).getLastContacted();
            long second = ((ContactAction) b2).getLastContacted();
            // Example: times 200 and 100 give -1, so 200 sorts first. Any argument that is not a
            // ContactAction throws ClassCastException.
            if (first == second) {
                return 0;
            }
            return first < second ? 1 : -1;
        }
    }
}
