/*
 * Represents an SMS/MMS conversation as a contact-bound sidebar action. It stores a message id,
 * thread id and body, labels itself with the sender's contact name, and on execute opens the
 * conversation thread. threadId must be set before execute, because the conversation URI is built
 * from it.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrolia.sidebar.util.setting.CallUtil;

public class MessageAction extends ContactAction
{
    private long idMessage;
    private long threadId;
    private String body = "";

    public MessageAction()
    {

    }

    public MessageAction(String contact, String body)
    {
        super(contact);
        setbody(body);
    }

    public long getIdMessage()
    {
        return idMessage;
    }

    public void setIdMessage(long idMessage)
    {
        this.idMessage = idMessage;
    }

    public String getBody() {
        return body;
    }

    public void setbody(String body) {
        this.body = body;
    }

    public long getThreadId()
    {
        return threadId;
    }

    @Override
    public String getmContact() {
        return mContact;
    }

    @Override
    public String getLabel(Context context) {
        // The name is looked up once and cached in mCachedName. If no contact matches, the raw
        // contact string is cached instead, so later calls skip the lookup.
        if (mCachedName ==null) {
            mCachedName = CallUtil.getContactName(context, getContactInfo(context));
            if (mCachedName ==null) {
                mCachedName = mContact;
            }
        }
        return mCachedName;
    }

    public void execute(Context context)
    {
        try
        {
            Intent defineIntent = new Intent(Intent.ACTION_VIEW);
            defineIntent.setData(Uri.parse("content://mms-sms/conversations/"
                    + getThreadId()));
            defineIntent.setFlags
                    (Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(defineIntent);
        } catch(Throwable t) {
            // Failures such as no app handling the URI are printed and ignored.
            t.printStackTrace();
        }
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }
}
