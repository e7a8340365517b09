/*
 * Shows AppWidgetItem entries in a list under a label. Tapping an entry with two or more children
 * replaces the list with those children sorted by WidthComparator and shows the entry's label.
 * Tapping any other entry dismisses the dialog and passes the entry to BarListener.onItemSelected.
 * Entries are copied into the fragment's own list in newInstance, and nothing is saved in instance
 * state.
 */
package com.belrolia.sidebar.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.callback.BarListener;
import com.belrolia.sidebar.model.action.builtin.AppWidgetItem;

import java.util.ArrayList;

/**
 * The Class SingleChoiceDialog.
 */
public class SingleChoiceDialog extends BaseDialogFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * New instance.
	 *
	 * @param items the items
	 * @param callback the callback
	 * @return the dialog fragment
	 */
	public static SingleChoiceDialog newInstance(ArrayList<AppWidgetItem> items,
			BarListener callback) {
		SingleChoiceDialog dialog = new SingleChoiceDialog();
		dialog.items.addAll(items);
		dialog.callback = callback;

		return dialog;
	}

	/**
	 * Show dialog.
	 *
	 * @param fm the fm
	 * @param items the items
	 * @param callback the callback
	 */
	public static void showDialog(FragmentManager fm,
			ArrayList<AppWidgetItem> items, BarListener callback) {
		SingleChoiceDialog.newInstance(items, callback).show(fm,
				SingleChoiceDialog.class.getSimpleName());
	}

	private WidgetSelectAdapter adapter;

	private BarListener callback;
	private final ArrayList<AppWidgetItem> items;
	private TextView labelView;

	private ListView listView;

	/**
	 * Instantiates a new single choice dialog.
	 */
	public SingleChoiceDialog() {
		items = new ArrayList<AppWidgetItem>();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// STYLE_NO_TITLE leaves no dialog title; labelView in the layout takes its place.
		setStyle(STYLE_NO_TITLE, R.style.SidebarDialog);
		return super.onCreateDialog(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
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
		labelView = (TextView) root.findViewById(R.id.label_more);
		// The label starts as select_widget and is replaced by a parent's label once its children
		// are shown.
		labelView.setText(R.string.select_widget);
		adapter = new WidgetSelectAdapter(inflater.getContext(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		root.findViewById(R.id.action_more_extension).setVisibility(View.GONE);
		listView.setEmptyView(root.findViewById(R.id.empty));

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppWidgetItem action = items.get(position);

		// Fewer than two children counts as a final choice: an entry with 2 children opens them,
		// while an entry with 1 child is selected itself.
		if (action.getChildren().size() >= 2) {
			adapter.clear();
			adapter.addItems(action.getChildren());
			// If sorting throws, the error is printed and the children stay in their added order.
			try {
				adapter.sort(new AppWidgetItem.WidthComparator());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			labelView.setText(action.getLabel());
		} else {
			// The dialog is dismissed before the callback runs, so the callback runs with the
			// dialog already closing.
			dismiss();
			callback.onItemSelected(action);
		}
	}
}
