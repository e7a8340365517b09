/*
 * Creates or edits a folder action and returns it to the caller. The "cat" extra gives the folder
 * type, which decides the types offered in the spinner and which options show. The "ie" extra
 * selects edit mode, where the folder is rebuilt from its stored string and the type is locked.
 * The icon is chosen from a grid of indices and kept in category, while the spinner's selection
 * sets the folder type and, for a new folder, a default name and icon. On apply, after name and
 * license checks, the form is copied into the FolderAction and returned with RESULT_OK.
 */
package com.belrolia.sidebar.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.ListBar;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.ui.widget.ColorPickerDialog;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.util.ThemeHelper;

import java.util.ArrayList;

public class FolderActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * The grid items are the integers 0 to n-1, n being the length of the ic_folders array, so
	 * each item equals its position, and getView passes the position to
	 * SidebarHelper.getFolderIcon. The resource ids are 0 because getView inflates item_icon
	 * itself, reusing convertView when one is given.
	 */
	class IconAdapter extends ArrayAdapter<Integer> {

		public IconAdapter(Context context, Integer[] objects) {
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_icon, null);
			}
			((ImageView) convertView.findViewById(R.id.icon))
					.setImageDrawable(SidebarHelper
							.getFolderIcon(getApplicationContext(), position));
			return convertView;

		}
	}

	private CheckBox autoExpandBox;
	private Button colorButton;
	private Spinner categorySpinner;

	private final ArrayList<BarModel> categories = new ArrayList<BarModel>();
	private boolean bigBarMode = true;
	private CheckBox customColorBox;

	private boolean editing;

	private CheckBox expandFullBox;

	private IconAdapter iconAdapter;

	private GridView iconGrid;
	/**
	 * Flipped by toggleIconGrid on each tap of the icon, switching the grid between VISIBLE and
	 * GONE.
	 */
	boolean iconGridVisible = false;
	private ImageView iconView;
	/**
	 * Folder type from the "cat" extra; it chooses the spinner's choices and, for type 11, hides
	 * the option views.
	 */
	private int initialCategory = -1;
	/**
	 * Icon index shown in iconView and saved as the folder subtype; it is set by setCategory, by
	 * the icon grid, or by the stored subtype when editing.
	 */
	private int category = 0;
	private SidebarItemAdapter categoryAdapter;
	private FolderAction folder;

	private EditText nameEdit;

	private CheckBox visibleSmartBox;

	/**
	 * Only type 11 hides anything; every other type leaves the layout as inflated.
	 */
	private void updateVisibility(int category) {
		if (category == 11) {
			findViewById(R.id.option_folder_label).setVisibility(View.GONE);
			findViewById(R.id.color_text_label).setVisibility(View.GONE);
			autoExpandBox.setVisibility(View.GONE);
			visibleSmartBox.setVisibility(View.GONE);
			expandFullBox.setVisibility(View.GONE);
			customColorBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Passing true hides the color button and false shows it; callers pass the custom-color
	 * checkbox state, so checking the box removes the picker.
	 */
	private void setColorVisible(boolean visible) {
		if (visible) {
			colorButton.setVisibility(View.GONE);
		} else {
			colorButton.setVisibility(View.VISIBLE);
		}
	}

	// Picks the default icon and name for the selected folder type
	private void setCategory(int newCategory) {
		// For example, type 5 sets icon index 8 and the all-bookmarks name. Types 2 and 10 share
		// index 7, and types not listed keep the current index and name but still redraw the icon.
		if (newCategory == 5) {
			category = 8;
			nameEdit.setText(R.string.folder_all_bookmark);
		} else if (newCategory == 7) {
			category = 13;
			nameEdit.setText(R.string.folder_favorite_contact);
		} else if (newCategory == 8) {
			category = 9;
			nameEdit.setText(R.string.folder_frequent_contact);
		} else if (newCategory == 9) {
			category = 3;
			nameEdit.setText(R.string.folder_recent_contact);
		} else if (newCategory == 0) {
			category = 5;
			nameEdit.setText(R.string.folder_app);
		} else if (newCategory == 4) {
			category = 2;
			nameEdit.setText(R.string.folder_all_apps);
		} else if (newCategory == 1) {
			category = 6;
			nameEdit.setText(R.string.folder_setting);
		} else if (newCategory == 2) {
			category = 7;
			nameEdit.setText(R.string.folder_contact);
		} else if (newCategory == 3) {
			category = 10;
			nameEdit.setText(R.string.folder_bookmark);
		} else if (newCategory == 10) {
			category = 7;
			nameEdit.setText(R.string.folder_mix);
		}
		iconView.setImageDrawable(SidebarHelper.getFolderIcon(
				getApplicationContext(), category));
	}

	private void applyColor() {
		// The picked color is kept in folder.itemLimit; a value of 0 leaves the button's
		// background unchanged.
		if (folder.itemLimit != 0) {
			colorButton.setBackgroundColor(folder.itemLimit);
		}
	}

	// Folder types offered for the bar type this folder belongs to
	private void buildCategories() {
		// For example, "cat" 12 adds type 1 and then falls into case 11, giving nine choices (1,
		// 0, 2, 3, 4, 5, 7, 8, 9), while 11 alone gives eight. An unlisted type leaves the list
		// empty.
		switch (initialCategory) {
		case 0:
		case 4:
			categories.add(new ListBar(0));
			categories.add(new ListBar(4));
			break;
		case 1:
			categories.add(new ListBar(1));
			break;
		case 2:
		case 7:
		case 8:
		case 9:
			categories.add(new ListBar(2));
			categories.add(new ListBar(7));
			categories.add(new ListBar(8));
			categories.add(new ListBar(9));
			break;
		case 3:
		case 5:
			categories.add(new ListBar(3));
			categories.add(new ListBar(5));
			break;
		case 6:
		case 10:
			categories.add(new ListBar(0));
			categories.add(new ListBar(1));
			categories.add(new ListBar(2));
			categories.add(new ListBar(3));
			categories.add(new ListBar(7));
			categories.add(new ListBar(8));
			categories.add(new ListBar(9));
			break;
		case 12:
			categories.add(new ListBar(1));
			// falls through
		case 11:
			categories.add(new ListBar(0));
			categories.add(new ListBar(2));
			categories.add(new ListBar(3));
			categories.add(new ListBar(4));
			categories.add(new ListBar(5));
			categories.add(new ListBar(7));
			categories.add(new ListBar(8));
			categories.add(new ListBar(9));
			break;
		default:
			break;
		}
	}

	private void toggleIconGrid() {
		iconGridVisible = !iconGridVisible;
		if (iconGridVisible) {
			iconGrid.setVisibility(View.VISIBLE);
			// getCurrentFocus returns null when nothing has focus; the resulting exception is
			// ignored so the grid still opens.
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Throwable ex) {
			}
		} else {
			iconGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icon) {
			toggleIconGrid();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it takes effect for the views this
		// activity creates.
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder);
		SideBarApp.showAds(this);
		getActionBarHelper().setHomeButtonEnabled(true);

		Intent intent = getIntent();
		initialCategory = getIntent().getIntExtra("cat", -1);
		editing = intent.getBooleanExtra("ie", false);
		// In edit mode the folder's settings are read from the "extra_folder_extra" string;
		// otherwise the constructor is given only the type.
		if (editing) {
			folder = new FolderAction(initialCategory);
			folder.onTagChanged(intent.getStringExtra("extra_folder_extra"));
			folder.setFolderId(folder.getFolderId());
		} else {
			folder = new FolderAction(initialCategory);
		}

		autoExpandBox = (CheckBox) findViewById(R.id.auto_expand);
		expandFullBox = (CheckBox) findViewById(R.id.expand_full);
		visibleSmartBox = (CheckBox) findViewById(R.id.visible_smart);
		customColorBox = (CheckBox) findViewById(R.id.cb_custom_color);
		colorButton = (Button) findViewById(R.id.bt_pick_color);
		applyColor();

		bigBarMode = intent.getBooleanExtra("folder_in_big_bar", false);

		// A big bar shows only the expand-full box; other bars show the auto-expand and
		// visible-smart boxes instead.
		if (bigBarMode) {
			expandFullBox.setChecked(folder.isShowIcons());
			autoExpandBox.setVisibility(View.GONE);
			visibleSmartBox.setVisibility(View.GONE);
		} else {
			autoExpandBox.setChecked(folder.isShowLabel());
			visibleSmartBox.setChecked(folder.isShowBadge());
			expandFullBox.setVisibility(View.GONE);
		}

		updateVisibility(initialCategory);
		nameEdit = (EditText) findViewById(R.id.name_folder);
		iconView = (ImageView) findViewById(R.id.icon);
		iconGrid = (GridView) findViewById(R.id.grid);
		categorySpinner = (Spinner) findViewById(R.id.spin_folder);
		iconView.setOnClickListener(this);
		TypedArray icons = getResources().obtainTypedArray(R.array.ic_folders);
		Integer[] resources = new Integer[icons.length()];
		for (int i = resources.length - 1; i >= 0; i--)
			resources[i] = i;
		// Only the array's length is needed, so the TypedArray is recycled right after it is read.
		icons.recycle();
		iconAdapter = new IconAdapter(this, resources);
		iconGrid.setAdapter(iconAdapter);
		iconGrid.setOnItemClickListener(this);
		buildCategories();
		categoryAdapter = new SidebarItemAdapter(this, categories);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(this);
		// Editing keeps the stored name, the subtype icon and the type, and disables the spinner
		// so the type cannot change.
		if (editing) {
			setTitle(R.string.edit_folder);
			nameEdit.setText(folder.getFolderName());
			category = folder.getFolderSubtype();
			iconView.setImageDrawable(SidebarHelper.getFolderIcon(this,
					category));
			categorySpinner.setSelection(categoryAdapter
					.findPositionById(initialCategory));
			categorySpinner.setEnabled(false);
		} else {
			setTitle(R.string.new_folder);
			// A new folder starts at index 0; the selection listener set above then calls
			// setCategory, which fills in the default name and icon for the chosen type.
			category = 0;
			categorySpinner.setSelection(categoryAdapter
					.findPositionById(initialCategory));
			categorySpinner.setEnabled(true);
		}
		customColorBox.setChecked(folder.isAutoSize());
		setColorVisible(folder.isAutoSize());
		// The checkbox state is stored in the folder's auto-size flag and also drives
		// setColorVisible.
		customColorBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setColorVisible(isChecked);
						folder.setAutoSize(isChecked);
					}
				});

		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ColorPickerDialog(FolderActivity.this, folder.itemLimit,
						R.string.color_text_folder,
						new ColorPickerDialog.ColorPickerCallback() {

							@Override
							public void onCancelled(Dialog dialog) {
								dialog.dismiss();
							}

							@Override
							public void onColorSelected(Dialog dialog, int color) {
								folder.itemLimit = color;
								dialog.dismiss();
								applyColor();
							}
						}).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Because each item equals its position, category becomes the tapped icon index; the grid
		// then closes.
		category = iconAdapter.getItem(position);
		iconView.setImageDrawable(SidebarHelper.getFolderIcon(
				getApplicationContext(), category));
		toggleIconGrid();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (categoryAdapter != null && position >= 0
				&& position <= categoryAdapter.getCount()) {
			// In edit mode only the type is updated, so the user's name and icon are kept.
			if (!editing) setCategory(categories.get(position).barType);
			folder.setFolderType(categories.get(position).barType);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.apply) {
			// The checks run in order: an empty name shows a toast, then an unpaid license with a
			// temporary database opens BillingActivity, and both leave the screen open. Otherwise
			// the form is written into the folder, and its key, type and edit flag are returned.
			if (TextUtils.isEmpty(nameEdit.getText().toString())) {
				Toast.makeText(this, R.string.name_folder_null,
						Toast.LENGTH_SHORT).show();
			} else if (!SideBarApp.hasPaidLicense(this)
					&& SidebarDatabase.getInstance(this).isTemporary()) {
				startActivity(new Intent(this, BillingActivity.class));
			} else {
				Intent intent = new Intent();
				intent.putExtra("ie", editing);
				folder.setFolderName(nameEdit.getText().toString());
				folder.setShowIcons(expandFullBox.isChecked());
				folder.setShowLabel(autoExpandBox.isChecked());
				folder.setShowBadge(visibleSmartBox.isChecked());
				// The type is read again from the spinner's current position rather than relying
				// on the last selection callback.
				folder.setFolderSubtype(category);
				folder.setFolderType(categories.get(categorySpinner
						.getSelectedItemPosition()).barType);
				intent.putExtra("extra_folder_extra", folder.getKey());
				intent.putExtra("cat", categories.get(categorySpinner
						.getSelectedItemPosition()).barType);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
