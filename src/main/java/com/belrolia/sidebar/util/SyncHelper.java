package com.belrolia.sidebar.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Requests a manual sync of every sync adapter for every account on the device.
 */
public class SyncHelper {

    /**
     * Requests a manual sync for every account and each of its sync
     * authorities.
     *
     * @param context any valid context
     */
    public static void requestSyncAll(Context context) {
        // The lookup tables are built once per process. Adapters or authenticators installed
        // afterwards are not seen.
        loadSyncData(context);

        // Loop through all accounts
        Account[] accounts = AccountManager.get(context).getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {

                // See if there's any sync authority for this type of account
                ArrayList<String> authoritys = accountSyncAuthorities.get(account.type);
                // Account types that have no sync adapter are skipped.
                if (authoritys != null) {
                    // Loop through all authorities
                    for (String authority : authoritys) {
                        Bundle bundle = new Bundle();
                        // A manual request runs even when automatic sync is turned off.
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

                        // Request sync for this account
                        ContentResolver.requestSync(account, authority, bundle);
                    }
                }
            }
        }
    }

    /**
     * Lookup table which stores all sync authorities for each type of account.
     */
    private static HashMap<String, ArrayList<String>> accountSyncAuthorities = null;

    /**
     * Information about each authenticator.
     */
    private static HashMap<String, AuthenticatorDescription> authenticatorTypes = null;

    /**
     * Prepares a lookup table which allows us to see each type of account and
     * which authorities belong to that class.
     *
     * @param context any valid context.
     */
    @SuppressLint("NewApi")
    private static void loadSyncData(Context context) {
        // Built only on the first call, and kept in a static field from then on.
        if(accountSyncAuthorities == null){
            accountSyncAuthorities = new HashMap<String, ArrayList<String>>();

            // Load the SyncAdapter map for quick access.
            SyncAdapterType[] syncs = ContentResolver.getSyncAdapterTypes();
            if (syncs != null) {
                for (SyncAdapterType adapter : syncs) {
                    ArrayList<String> authorities;

                    // If we haven't indexed this account yet, create an
                    // empty list
                    if (accountSyncAuthorities.containsKey(adapter.accountType)) {
                        authorities = accountSyncAuthorities.get(adapter.accountType);
                    } else {
                        authorities = new ArrayList<String>();
                        accountSyncAuthorities.put(adapter.accountType, authorities);
                    }
                    // Adds one authority per adapter, so a single account type can map to several
                    // authorities.
                    authorities.add(adapter.authority);
                }
            }
        }

        // Keyed by account type. A later entry with the same type replaces the earlier one.
        if (authenticatorTypes == null) {
            authenticatorTypes = new HashMap<String, AuthenticatorDescription>();
            AuthenticatorDescription[] types = AccountManager.get(context).getAuthenticatorTypes();
            for (int i = 0; i < types.length; i++) {
                authenticatorTypes.put(types[i].type, types[i]);
            }
        }
    }
}
