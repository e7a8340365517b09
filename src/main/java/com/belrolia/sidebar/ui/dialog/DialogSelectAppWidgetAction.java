/*
 * Shows a title-less list of app widget creators and lets the user drill into groups. Tapping an
 * entry with two or more children replaces the rows with those children, sorted, under the entry's
 * label. An entry with fewer children closes the dialog and is handed to the onBackSelectAction
 * callback through onBackSelectWidget.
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.interfaces.onBackSelectAction;
import com.belrolia.sidebar.model.action.special.AppWidgetActionCreator;

import java.util.ArrayList;

public class DialogSelectAppWidgetAction extends BaseDialogFragment implements
		AdapterView.OnItemClickListener {

	private onBackSelectAction onBackSelectAction;
	private ListView listView;
	private TextView title;
	private WidgetListSelectAdapter adapterAction;
	/**
	 * Filled with a copy of the caller's entries in create; onItemClick looks up tapped entries
	 * here by position.
	 */
	private final ArrayList<AppWidgetActionCreator> mListWidget = new ArrayList<AppWidgetActionCreator>();

	public static void show(FragmentManager fm,
			final ArrayList<AppWidgetActionCreator> widgets,
			final onBackSelectAction onBackSelectAction) {
		DialogSelectAppWidgetAction
				.create(widgets, onBackSelectAction)
				.show(fm,
						DialogSelectAppWidgetAction.class.getSimpleName());
	}

	public static DialogSelectAppWidgetAction create(
			final ArrayList<AppWidgetActionCreator> widgets,
			final onBackSelectAction onBackSelectAction) {
		final DialogSelectAppWidgetAction dialog = new DialogSelectAppWidgetAction();
		dialog.mListWidget.addAll(widgets);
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

		// Shares its layout with the extension picker, so the heading label is set here and the
		// extra entry is hidden below.
		View root = inflater.inflate(R.layout.dialog_list_action_singerchoice,
				null);

		listView = (ListView) root.findViewById(R.id.list_action);
		title = (TextView) root.findViewById(R.id.label_more);
		title.setText(R.string.select_widget);
		adapterAction = new WidgetListSelectAdapter(inflater.getContext(),
				mListWidget);
		listView.setAdapter(adapterAction);
		listView.setOnItemClickListener(this);

		// Hides the more-extensions row, which this picker has no use for.
		root.findViewById(R.id.action_more_extension).setVisibility(View.GONE);

		listView.setEmptyView(root.findViewById(R.id.empty));

		return root;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SidebarDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Reads the tapped entry from mListWidget using the click position.
		AppWidgetActionCreator widget = mListWidget.get(position);
		// Two children is the threshold: an entry with exactly one child is returned directly
		// rather than opened as a group.
		if (widget.getListChild().size() >= 2) {
			adapterAction.clear();
			adapterAction.addAllItem(widget.getListChild());
			// A sorting failure is printed and ignored, so the children still show, just unsorted.
			try {
				adapterAction.sort(new AppWidgetActionCreator.WidgetSorter());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			title.setText(widget.getLabel());
		} else {
			// The dialog is dismissed before the callback runs.
			dismiss();
			onBackSelectAction.onBackSelectWidget(widget);
		}

	}

}
