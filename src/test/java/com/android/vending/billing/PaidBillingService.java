// Test-only paid answer of the billing stand-in (stubs/): Play lists the packs in `owned` and
// offers the given buy intent. Register it as the binder bound for the billing action.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

public class PaidBillingService extends IInAppBillingService.Stub {
    public final ArrayList<String> owned = new ArrayList<String>();
    private final PendingIntent buyIntent;

    public PaidBillingService(PendingIntent buyIntent) {
        this.buyIntent = buyIntent;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException {
        Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", buyIntent);
        return b;
    }
}
