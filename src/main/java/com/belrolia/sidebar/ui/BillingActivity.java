/*
 * Sells in-app products and starts a free trial for the sidebar. The product list comes from three
 * parallel string resource arrays. Each row shows the price, or "Purchased" with its background
 * disabled once BillingHelperSideBar reports the sku as bought. Tapping an unbought row starts a
 * purchase with request code 9001 if billing is connected, and the matching result is handed back
 * to the helper in onActivityResult. The trial button records the start time, marks the trial and
 * restarts SidebarService, and refreshTrialState decides which trial UI shows.
 */
package com.belrolia.sidebar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelperSideBar;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ProductAdapter adapter;
    private ListView listView;
    private BillingHelperSideBar billingHelper;
    private AppPreferences settings;
    private Button trialButton;
    private TextView trialRemainText;
    
 
    /**
     * Any purchase hides all trial UI. With no trial started, the button shows with the trial
     * length. With a trial running, the button hides and the remaining days show unless the count
     * is negative; for example 2 shows the notice with 2, while -1 hides it.
     */
    private void refreshTrialState() {
        int remainDays = BillingHelperSideBar.getRemainTrialDayNew(this);
        if (SideBarApp.hasAnyPurchase(this)) {
            trialButton.setVisibility(View.GONE);
            trialRemainText.setVisibility(View.GONE);
        } else {
            if (!BillingHelperSideBar.isTrialEnabled(this)) {
                trialButton.setVisibility(View.VISIBLE);
                trialRemainText.setVisibility(View.VISIBLE);
                trialRemainText.setText(getString(R.string.use_trial_day_message, BillingHelperSideBar.TRIAL_DAYS_NEW));
            } else {
                trialButton.setVisibility(View.GONE);
                if (remainDays < 0) {
                    trialRemainText.setVisibility(View.GONE);
                } else {
                    trialRemainText.setVisibility(View.VISIBLE);
                    trialRemainText.setText(getString(R.string.trial_remain_notice, remainDays));
                }
            }
        }
    }

    /**
     * Row i takes entry i of each array, so prices and skus need at least as many entries as
     * descriptions.
     */
    private ArrayList<Product> loadProducts() {
        ArrayList<Product> result = new ArrayList<Product>();
        Resources res = getResources();
        final String[] descriptions = res.getStringArray(R.array.iap_key_descriptions);
        final String[] prices = res.getStringArray(R.array.iap_key_prices);
        final String[] skus = res.getStringArray(R.array.iap_key_values);
        for (int i = 0; i < descriptions.length; i++) {
            Product product = new Product();
            product.description = descriptions[i];
            product.price = prices[i];
            product.sku = skus[i];
            result.add(product);
        }
        return result;
    }

    private static class Product {
        String description;
        String price;
        String sku;
    }

    private static class ViewHolder {
        TextView label;
        TextView priceText;
        View background;
    }

    private class ProductAdapter extends ArrayAdapter<Product> {

        public ProductAdapter(Context context, List<Product> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated and its children cached in a ViewHolder tag only when convertView
            // is null; recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_purschase,
                        null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.text_label);
                holder.priceText = (TextView) convertView.findViewById(R.id.text_price);
                holder.background = convertView.findViewById(R.id.layout_purchase_item_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Product product = getItem(position);
            holder.label.setText(product.description);
            // Purchase state is checked on every bind, so notifyDataSetChanged after a purchase or
            // recheck updates the rows.
            if (BillingHelperSideBar
                    .getPurchaseState(getContext(), product.sku) == BillingHelperSideBar.STATE_PURCHASED) {
                holder.priceText.setText("Purchased");
                holder.background.setEnabled(false);
            } else {
                holder.priceText.setText(product.price);
                holder.background.setEnabled(true);
            }
            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 is the request code passed to billingHelper.buy in onItemClick; other results and
        // cancelled purchases are ignored.
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
                logEvent(this, "PREMIUM", "Buy purchase");
                billingHelper.processPurchaseResult(data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trial_1_day) {
            logEvent(this, "PREMIUM", "Click use trial");
            // Stores the trial start time and flag, then stops and starts the service before
            // redrawing the trial UI.
            settings.setTrialTime(System.currentTimeMillis());
            settings.setTrialOneDay(true);
            Intent intent = new Intent(BillingActivity.this, SidebarService.class);
            stopService(intent);
            startService(intent);
            refreshTrialState();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_v3);
        SideBarApp.showAds(this);
        settings = AppPreferences.getInstance(this);
        listView = (ListView) findViewById(R.id.list_purchase_list);
        adapter = new ProductAdapter(BillingActivity.this, loadProducts());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The helper connects here and is released in onDestroy; buy is attempted only while
        // isConnected reports true.
        billingHelper = new BillingHelperSideBar(this);
        billingHelper.connect();
        trialButton = (Button) findViewById(R.id.trial_1_day);
        trialButton.setOnClickListener(this);
        trialRemainText = (TextView) findViewById(R.id.text_trial_remain);
        refreshTrialState();
        // Redraws the rows when the purchase recheck finishes, so purchase states are shown fresh.
        BillingHelperSideBar.recheckPurchase(this, new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onDestroy() {
        billingHelper.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Product product = adapter.getItem(position);
        // Taps on a product already bought do nothing.
        if (BillingHelperSideBar
                .getPurchaseState(this, product.sku) == BillingHelperSideBar.STATE_PURCHASED) {
            // Already purchased, do nothing
        } else {
            if (billingHelper.isConnected()) {
                logEvent(this, "PREMIUM", "Click purchase " + product.price);
                billingHelper.buy(product.sku, this, 9001);
            } else {
                // Without a billing connection the tap only shows an error toast.
                Toast.makeText(this, R.string.play_store_connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }

}
