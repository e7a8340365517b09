/*
 * Lists a copy of the given actions for selection. In multi-choice mode it offers OK and check-all
 * buttons; in single-choice mode, tapping a row finishes at once. The selection lives in
 * ActionListSelectAdapter's check list, which this fragment edits and hands to the
 * onBackSelectAction callback. A search field, shown only for lists longer than ten, filters the
 * adapter as the text changes.
 */
package com.belrolia.sidebar.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.adapter.ActionListSelectAdapter;
import com.belrolia.sidebar.interfaces.onBackSelectAction;
import com.belrolia.sidebar.model.Action;

import java.util.ArrayList;

public class DialogSelectAction extends BaseDialogFragment implements
		TextWatcher, AdapterView.OnItemClickListener {

	private onBackSelectAction onBackSelectAction;
	private boolean mIsSingleChoiceMode = false;
	private EditText editText;
	private ListView listView;
	private ActionListSelectAdapter adapterAction;

	/**
	 * Filled in create from the caller's list, so adding to or removing from the caller's list
	 * later leaves this one unchanged. Check-all refills the selection from here.
	 */
	private final ArrayList<Action> mListAction = new ArrayList<Action>();

	/**
	 * Posts the show to a Handler on the calling thread's looper, so it runs after the current
	 * message finishes. This overload always uses multi-choice mode.
	 */
	public static void show(final FragmentManager fm,
			final ArrayList<Action> listAction,
			final onBackSelectAction onBackSelectAction) {

		new Handler().post(new Runnable() {
			public void run() {
				DialogSelectAction.create(listAction, onBackSelectAction, false)
						.show(fm, DialogSelectAction.class.getSimpleName());
			}
		});

	}

	public static void show(FragmentManager fm,
			final ArrayList<Action> listAction,
			final onBackSelectAction onBackSelectAction,
			boolean isSingleChoiceMode) {
		DialogSelectAction.create(listAction, onBackSelectAction, isSingleChoiceMode).show(
				fm, DialogSelectAction.class.getSimpleName());
	}

	public static DialogSelectAction create(
			final ArrayList<Action> listAction,
			final onBackSelectAction onBackSelectAction, boolean isSingleMode) {
		final DialogSelectAction dialog = new DialogSelectAction();
		dialog.mListAction.addAll(listAction);
		dialog.onBackSelectAction = onBackSelectAction;

		dialog.mIsSingleChoiceMode = isSingleMode;

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.dialog_list_action, null);
		listView = (ListView) root.findViewById(R.id.list_action);
		adapterAction = new ActionListSelectAdapter(inflater.getContext(),
				mListAction, mIsSingleChoiceMode);
		listView.setAdapter(adapterAction);
		listView.setOnItemClickListener(this);

		// The search box appears only above ten items: 11 actions show it, while 10 hide it.
		root.findViewById(R.id.layout_search).setVisibility(
				(mListAction.size() > 10) ? View.VISIBLE : View.GONE);

		editText = (EditText) root.findViewById(R.id.search);
		editText.addTextChangedListener(this);

		listView.setEmptyView(root.findViewById(R.id.empty));

		root.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// OK and check-all exist only in multi-choice mode; single-choice mode hides both and
		// finishes from onItemClick.
		if (!mIsSingleChoiceMode) {
			root.findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							onBackSelectAction.onBackSelect(adapterAction
									.getListCheck());
							dismiss();
						}
					});

			root.findViewById(R.id.checkAll).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Acts as a toggle. When the check list is as long as the adapter's
							// row count, everything is unchecked; otherwise every action is
							// checked.
							if (adapterAction.getListCheck().size() == adapterAction
									.getCount()) {
								adapterAction.getListCheck().clear();
							} else {
								// Cleared before adding all actions so that none is listed twice.
								adapterAction.getListCheck().clear();
								adapterAction.getListCheck().addAll(mListAction);
							}
							adapterAction.notifyDataSetChanged();
						}
					});
		} else {
			root.findViewById(R.id.ok).setVisibility(View.GONE);
			root.findViewById(R.id.checkAll).setVisibility(View.GONE);
		}

		return root;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.select_item);

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position != -1) {

			Action action = adapterAction.getItem(position);

			if (action != null) {

				// The tapped action goes to the adapter's check list first, so in single-choice
				// mode the list sent to the callback reflects this tap.
				adapterAction.setListCheck(action);

				if (mIsSingleChoiceMode) {
					onBackSelectAction.onBackSelect(adapterAction.getListCheck());
					dismiss();
				} else {
					// In multi-choice mode only the row's checkbox is flipped here; the check list
					// was already updated through setListCheck.
					final CheckBox check = (CheckBox) view
							.findViewById(R.id.check);
					boolean isCheck = check.isChecked();
					check.setChecked(!isCheck);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change re-runs the adapter filter with the whole current text.
		adapterAction.getFilter().filter(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
