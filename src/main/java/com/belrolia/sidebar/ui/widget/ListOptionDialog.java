package com.belrolia.sidebar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.sidebar.R;

/**
 * The Class ListOptionDialog.
 */
public class ListOptionDialog extends BaseDialogFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * The Class OptionAdapter.
	 */
	class OptionAdapter extends ArrayAdapter<String> {

		/**
		 * getView inflates a new row on every call and casts it to TextView, so simple_list_item
		 * must have a TextView as its root. The 0 resource ids given to super are never used for
		 * rows.
		 */
		LayoutInflater inflater;

		/**
		 * Instantiates a new option adapter.
		 *
		 * @param context the context
		 * @param resource the resource
		 * @param textViewResourceId the text view resource id
		 * @param objects the objects
		 */
		public OptionAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.simple_list_item, null);
			((TextView) view).setText(getItem(position));

			return view;
		}
	}

	/**
	 * New instance.
	 *
	 * @param titleRes the title res
	 * @param optionsRes the options res
	 * @param listener the listener
	 * @return the list option dialog
	 */
	public static ListOptionDialog newInstance(int titleRes, int optionsRes,
			DialogInterface.OnClickListener listener) {
		ListOptionDialog dialog = new ListOptionDialog();
		// titlesArrayRes stays 0 here, so a click reports the row position itself.
		dialog.itemsArrayRes = optionsRes;
		dialog.listener = listener;
		dialog.titleRes = titleRes;

		return dialog;
	}

	/**
	 * New instance.
	 *
	 * @param titleRes the title res
	 * @param optionsRes the options res
	 * @param valuesRes the values res
	 * @param listener the listener
	 * @return the list option dialog
	 */
	public static ListOptionDialog newInstance(int titleRes, int optionsRes,
			int valuesRes, DialogInterface.OnClickListener listener) {
		ListOptionDialog dialog = new ListOptionDialog();
		// valuesRes is an int array parallel to the options; a click reports values[position], so
		// it needs at least as many entries as there are options.
		dialog.titlesArrayRes = valuesRes;
		dialog.itemsArrayRes = optionsRes;
		dialog.listener = listener;
		dialog.titleRes = titleRes;

		return dialog;
	}

	/**
	 * Show dialog.
	 *
	 * @param fm the fm
	 * @param titleRes the title res
	 * @param optionsRes the options res
	 * @param valuesRes the values res
	 * @param listener the listener
	 */
	public static void showDialog(FragmentManager fm, int titleRes,
			int optionsRes, int valuesRes, DialogInterface.OnClickListener listener) {
		ListOptionDialog.newInstance(titleRes, optionsRes, valuesRes, listener)
				.show(fm, ListOptionDialog.class.getSimpleName());
	}

	/**
	 * titlesArrayRes holds the valuesRes array id; 0 means no values array was given.
	 */
	private int titlesArrayRes, itemsArrayRes, titleRes;
	private DialogInterface.OnClickListener listener = null;
	private ListView listView;

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// A titleRes that does not resolve, such as 0, falls back to app_name.
		try {
			dialog.setTitle(titleRes);
		} catch (Resources.NotFoundException e) {
			dialog.setTitle(R.string.app_name);
		}

		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_list_item, null);
		listView = (ListView) root.findViewById(R.id.list_string);
		try {
			String items[] = getActivity().getResources().getStringArray(
					itemsArrayRes);

			listView.setAdapter(new OptionAdapter(getActivity(), 0, 0, items));
		} catch (Throwable e) {
			e.printStackTrace();
			String items[] = { "List bar", "Hybrid bar", "Grid bar" };
			listView.setAdapter(new OptionAdapter(getActivity(), 0, 0, items));
		}

		listView.setOnItemClickListener(this);

		return root;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			if (titlesArrayRes == 0) {
				// The DialogInterface argument is always null, so listeners can use only the
				// second argument.
				listener.onClick(null, position);
			} else {
				int[] values = getActivity().getResources().getIntArray(
						titlesArrayRes);
				listener.onClick(null, values[position]);
			}
		}

		// The dialog closes on every click, with or without a listener.
		dismiss();
	}
}
