/*
 * Lists SidebarAction items in a filterable list and reports the selected ones through
 * BarListener.onBarsLoaded. In single mode a tap toggles that item, reports the selection and
 * closes the dialog. In multi mode a tap flips the row's check box, check-all switches between
 * none and all, and OK reports the selection. newInstance copies the actions into the fragment's
 * own list; the adapter built in onCreateView holds selection and filtering, and the search box
 * feeds each text change to the adapter's filter.
 */
package com.belrolia.sidebar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.adapter.ActionSelectAdapter;
import com.belrolia.sidebar.callback.BarListener;
import com.belrolia.sidebar.model.SidebarAction;

import java.util.ArrayList;

/**
 * The Class ItemSelectDialog.
 */
public class ItemSelectDialog extends BaseDialogFragment implements
		TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * New instance.
	 *
	 * @param actions the actions
	 * @param callback the callback
	 * @param singleMode whether a click selects one item and closes the dialog
	 * @return the item select dialog
	 */
	public static ItemSelectDialog newInstance(ArrayList<SidebarAction> actions,
			BarListener callback, boolean singleMode) {
		ItemSelectDialog dialog = new ItemSelectDialog();
		// Adds the caller's elements to this fragment's own list, so later changes to the caller's
		// list do not add or remove dialog rows.
		dialog.items.addAll(actions);
		dialog.callback = callback;
		dialog.singleMode = singleMode;

		return dialog;
	}

	/**
	 * Show dialog.
	 *
	 * @param fm the fm
	 * @param actions the actions
	 * @param callback the callback
	 */
	public static void showDialog(final FragmentManager fm,
			final ArrayList<SidebarAction> actions,
			final BarListener callback) {
		// The dialog is created and shown in a Runnable posted to a Handler on the calling
		// thread's looper, so it appears after the current call returns; the calling thread needs
		// a looper.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				ItemSelectDialog dialog = ItemSelectDialog.newInstance(
						actions, callback, false);
				dialog.show(fm, ItemSelectDialog.class.getSimpleName());
			}
		});
	}

	private ActionSelectAdapter adapter;
	private BarListener callback;
	private EditText searchBox;
	private boolean singleMode;
	private final ArrayList<SidebarAction> items;

	private ListView listView;

	public ItemSelectDialog() {
		items = new ArrayList<SidebarAction>();
		singleMode = false;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The items and the callback are not saved, so a dialog the system recreates, after a
		// rotation say, has neither and closes.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(STYLE_NORMAL, R.style.SidebarDialog);

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.select_item);

		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setStyle(STYLE_NORMAL, R.style.SidebarDialog);

		// The inflater passed in is replaced with one themed by SidebarDialog, so the list layout
		// and adapter rows use that theme.
		inflater = (LayoutInflater) new ContextThemeWrapper(getActivity(),
				R.style.SidebarDialog).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dialog_list_action, null);

		listView = (ListView) root.findViewById(R.id.list_action);
		adapter = new ActionSelectAdapter(inflater.getContext(), items,
				singleMode);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The search row appears only for more than 10 items: 10 items hide it, 11 show it.
		root.findViewById(R.id.layout_search).setVisibility(
				(items.size() > 10) ? View.VISIBLE : View.GONE);

		searchBox = (EditText) root.findViewById(R.id.search);
		searchBox.addTextChangedListener(this);

		listView.setEmptyView(root.findViewById(R.id.empty));

		root.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// In single mode a tap already finishes the choice, so OK and check-all are hidden.
		if (singleMode) {
			root.findViewById(R.id.ok).setVisibility(View.GONE);
			root.findViewById(R.id.checkAll).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// callback is used without a null check here and in onItemClick, so it
							// must be given to newInstance.
							callback.onBarsLoaded(adapter.getSelectedItems());
							dismiss();
						}
					});

			root.findViewById(R.id.checkAll).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// If the selection is as large as the adapter's count, it is cleared;
							// otherwise every item of the full list is selected, not only the
							// filtered ones.
							if (adapter.getSelectedItems().size() == adapter
									.getCount()) {
								adapter.getSelectedItems().clear();
							} else {
								adapter.getSelectedItems().clear();
								adapter.getSelectedItems().addAll(items);
							}
							adapter.notifyDataSetChanged();
						}
					});
		}

		return root;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position of -1 or a null item does nothing.
		if (position != -1) {
			SidebarAction action = adapter.getItemAt(position);

			if (action != null) {
				// The toggle runs first, so single mode reports the selection as it is right after
				// this tap.
				adapter.toggleSelected(action);
				if (singleMode) {
					callback.onBarsLoaded(adapter.getSelectedItems());
					dismiss();
				} else {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.check);
					// In multi mode the row's check box is flipped directly, without a full list
					// refresh.
					checkBox.setChecked(!checkBox.isChecked());
				}
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change refilters the adapter with the whole current search text.
		adapter.getFilter().filter(s.toString());
	}
}
