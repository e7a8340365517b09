/*
 * Support-library fragment base that gives subclasses a showDialog hook, taking an activity,
 * message and title, to override.
 */
package com.belrolia.sidebar.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment {

    // Does nothing by default.
    protected void showDialog(FragmentActivity activity, String message, String title) {
    }

}
