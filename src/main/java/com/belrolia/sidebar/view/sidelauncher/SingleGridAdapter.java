/*
 * Abstract source of a count and one view per position, built against a clip rect, for a grid.
 * notifyDataChanged informs the observer set through package-private setObserver, which must come
 * first because it is not null-checked.
 */
package com.belrolia.sidebar.view.sidelauncher;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;

public abstract class SingleGridAdapter {
    
    public SingleGridAdapter(Context context){
    	mContext = context;
    }

    private Context mContext;
    private DataSetObserver mObserver;

    public Context getContext() {
        return mContext;
    }

    void setObserver(DataSetObserver o) {
        mObserver = o;
    }

    public void notifyDataChanged() {
        mObserver.onChanged();
    }

    public abstract int getCount();

    public abstract View getView(int position, View convertView, Rect clip);
}
