/*
 * Shows the given extension listings in a title-less list. Tapping a row reports only its position
 * to the onBackSelectAction callback and closes the dialog. A separate more-extensions row opens a
 * web page named by a string resource through Intents.openUrl and also closes the dialog. Rows are
 * drawn by ExtensionListSelectAdapter over a copy of the caller's list.
 */
package com.belrolia.sidebar.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuInflater;
import com.belrolia.dashclock.ExtensionManager;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.interfaces.onBackSelectAction;
import com.belrolia.sidebar.ui.widget.BaseDialogFragment;
import com.mivavan.about.Intents;

import java.util.ArrayList;

public class DialogSelectExtensionAction extends BaseDialogFragment implements
		AdapterView.OnItemClickListener {

	private onBackSelectAction onBackSelectAction;
	private ListView listView;
	private TextView title;
	private ExtensionListSelectAdapter adapterAction;
	/**
	 * Copied from the caller in create, and the adapter is built on this list in the same order.
	 */
	private final ArrayList<ExtensionManager.ExtensionListing> mExtensions = new ArrayList<ExtensionManager.ExtensionListing>();

	public static void show(FragmentManager fm,
			final ArrayList<ExtensionManager.ExtensionListing> extensions,
			final onBackSelectAction onBackSelectAction) {
		DialogSelectExtensionAction
				.create(extensions, onBackSelectAction)
				.show(fm,
						DialogSelectExtensionAction.class.getSimpleName());
	}

	public static DialogSelectExtensionAction create(
			final ArrayList<ExtensionManager.ExtensionListing> extensions,
			final onBackSelectAction onBackSelectAction) {
		final DialogSelectExtensionAction dialog = new DialogSelectExtensionAction();
		dialog.mExtensions.addAll(extensions);
		dialog.onBackSelectAction = onBackSelectAction;
		return dialog;
	}

	/**
	 * Only forwards to the superclass.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.dialog_list_action_singerchoice,
				null);

		listView = (ListView) root.findViewById(R.id.list_action);
		title = (TextView) root.findViewById(R.id.label_more);
		// The visible heading comes from this in-layout label, since onCreateDialog's style drops
		// the window title bar.
		title.setText(R.string.select_extension);
		adapterAction = new ExtensionListSelectAdapter(inflater.getContext(),
				mExtensions);
		listView.setAdapter(adapterAction);
		listView.setOnItemClickListener(this);

		root.findViewById(R.id.action_more_extension).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityMoreDashclock();
			}
		});

		listView.setEmptyView(root.findViewById(R.id.empty));

		return root;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With STYLE_NO_TITLE the window has no title bar, so the title set below is not where the
		// heading appears.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SidebarDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.select_item);
		return dialog;
	}

	private void startActivityMoreDashclock() {
		// Closes the dialog once the page has been opened.
		Intents.openUrl(getActivity(), R.string.search_mode_extension);
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the row index is reported. The adapter shows the copied list unsorted, so the index
		// matches the order of the list passed to show.
		onBackSelectAction.onBackSelectPosition(position);
		dismiss();
	}

}
