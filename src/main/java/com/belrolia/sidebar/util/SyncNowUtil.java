/*
 * Requests forced syncs for device accounts, either one account or all of them, and finds the icon
 * for an account type. initializeAuthorities fills two static maps: account type to its sync
 * authorities, and account type to its authenticator description. Every public method that reads a
 * map calls it first. One sync is requested per authority registered for the account's type.
 * SYNC_ALL serves as a pseudo account type meaning every account.
 */
package com.belrolia.sidebar.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.belrolia.sidebar.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SyncNowUtil {

	public static final String SYNC_ALL = "1tap.syncall";
	private static HashMap<String, ArrayList<String>> AUTHORITYMAP = null;
	private static HashMap<String, AuthenticatorDescription> mTypeToAuthDescription = null;

	private static void initializeAuthorities(Context mContext) {
		// Each map is built only while null, so later calls reuse the first snapshot of sync
		// adapters and authenticators.
		if (AUTHORITYMAP == null) {
			AUTHORITYMAP = new HashMap<String, ArrayList<String>>();
			SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
			if (types != null) {
				for (final SyncAdapterType type : types) {
					ArrayList<String> authories;
					// Several adapters can share one account type, so their authorities are
					// grouped in one list per type.
					if (AUTHORITYMAP.containsKey(type.accountType)) {
						authories = AUTHORITYMAP.get(type.accountType);
					} else {
						authories = new ArrayList<String>();
						AUTHORITYMAP.put(type.accountType, authories);
					}
					authories.add(type.authority);
				}
			}
		}
		if (mTypeToAuthDescription == null) {
			mTypeToAuthDescription = new HashMap<String, AuthenticatorDescription>();
			AuthenticatorDescription[] mAuthDescs = AccountManager.get(mContext).getAuthenticatorTypes();
			for (int i = 0; i < mAuthDescs.length; i++) {
				mTypeToAuthDescription.put(mAuthDescs[i].type, mAuthDescs[i]);
			}
		}
	}

	public static void syncAll(final Context mContext) {
		initializeAuthorities(mContext);
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		if (accounts != null) {
			for (Account account : accounts) {
				// Accounts whose type has no sync adapter get null here and are skipped.
				ArrayList<String> authorities = AUTHORITYMAP.get(account.type);
				if (authorities != null) {
					for (String authority : authorities) {
						final Bundle bundle = new Bundle();
						bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
						ContentResolver.requestSync(account, authority, bundle);
					}
				}
			}
		}
	}

	public static void syncAccount(final Context mContext, final String accountString) {
		// Expects "name&type" with each part URL-encoded, so a name containing & survives; a
		// string without & makes infos[1] throw.
		final String[] infos = accountString.split("&");
		final String name = URLDecoder.decode(infos[0]);
		final String type = URLDecoder.decode(infos[1]);
		syncAccount(mContext, new Account(name, type));
	}

	public static void syncAccount(final Context mContext, final Account account) {
		initializeAuthorities(mContext);
		if (SYNC_ALL.equals(account.type)) {
			syncAll(mContext);
		} else {
			ArrayList<String> authorities = AUTHORITYMAP.get(account.type);
			if (authorities != null) {
				for (String authority : authorities) {
					final Bundle bundle = new Bundle();
					bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
					ContentResolver.requestSync(account, authority, bundle);
				}
			}
		}

	}

	public static Drawable getAccountTypeIcon(final Context context, final String type) {
		// The pseudo type gets this app's own sync icon. Other types load the icon from the
		// authenticator's package, giving null for an unknown type or unloadable resources.
		if (SYNC_ALL.equals(type)) {
			return context.getResources().getDrawable(R.drawable.action_sync_white);
		} else {
			initializeAuthorities(context);
			if (mTypeToAuthDescription.containsKey(type)) {
				try {
					final AuthenticatorDescription desc = mTypeToAuthDescription.get(type);
					final Context authContext = context.createPackageContext(desc.packageName, 0);
					return authContext.getResources().getDrawable(desc.iconId);
				} catch (final Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
}
