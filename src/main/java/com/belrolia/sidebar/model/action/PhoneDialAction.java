/*
 * ContactAction variant that opens the dialer prefilled with the stored number rather than placing
 * a call. When an unlock is needed, it goes through HelperActivity with its key instead. The label
 * is the contact name found for the number, or the number itself, and is cached once set.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.network.ContactsHelper;

public class PhoneDialAction extends ContactAction {
    @Override
    public String getLabel(Context context) {
        if (cachedLabel == null) {
            cachedLabel = ContactsHelper.getContactNameByNumber(context, resolveNumber(context));
            if (cachedLabel == null) {
                cachedLabel = phoneNumber;
            }
        }
        return cachedLabel;
    }

    @Override
    public void onClick(Context context) {
        if (!needsUnlock(context)) {
            final Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNumber)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startSafely(context, intent);
            return;
        }

        Intent i = new Intent(context, HelperActivity.class);
        i.putExtra("id_action_recent", actionId);
        i.putExtra("extra_action_data", getKey());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public boolean equals(Object o) {
        boolean ok = false;

        if (o instanceof PhoneDialAction) {
            final PhoneDialAction action = (PhoneDialAction) o;

            // The contact ids must match, and the numbers must either be equal strings or match
            // under PhoneNumberUtils.compare, which tolerates formatting differences such as
            // spaces or dashes.
            if (action.getContactId() == contactId &&
                    phoneNumber != null &&
                    (phoneNumber.equals(action.phoneNumber) ||
                            PhoneNumberUtils.compare(phoneNumber, action.phoneNumber))) {
                ok = true;
            }
        } else {
            // Any other type goes to ContactAction.equals.
            ok = super.equals(o);
        }

        return ok;
    }
}
