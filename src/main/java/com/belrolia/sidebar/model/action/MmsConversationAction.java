/*
 * A contact-based action that opens a messaging conversation. The address and the conversation id
 * are set from outside through setters or the two-argument constructor. The label is the contact
 * name resolved from the action's number and is cached after the first lookup. A click views the
 * conversation through a content URI built from the conversation id.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrolia.sidebar.network.ContactsHelper;

public class MmsConversationAction extends ContactAction {
	private long threadId;
	/**
	 * Starts as an empty string rather than null when the no-argument constructor is used.
	 */
	private String address = "";
	private long conversationId;

	public long getConversationId() {
		return conversationId;
	}

	public String getAddress() {
		return address;
	}

	public MmsConversationAction() {
		super();
	}

	public MmsConversationAction(String phoneNumber, String address) {
		super(phoneNumber);
		setAddress(address);
	}

	@Override
	public String getLabel(Context context) {
		// Resolved once and kept in cachedLabel. If no contact name is found, the raw phoneNumber
		// is stored instead, so later calls skip the lookup.
		if (cachedLabel == null) {
			final String resolveNumber = this.resolveNumber(context);
			cachedLabel = ContactsHelper.getContactNameByNumber(context, resolveNumber);
			if (cachedLabel == null) {
				cachedLabel = phoneNumber;
			}
		}
		return cachedLabel;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	@Override
	public void onClick(Context context) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("content://mms-sms/conversations/" + getConversationId()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}
}
