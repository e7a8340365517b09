/*
 * Edits one divider's label, color, height, right alignment and default-color flag. onCreate loads
 * the DividerAction from SidebarDatabase when an "id" extra is given, or makes a new one, and
 * populateFields copies it into the views. saveDivider reads the views back into a result intent
 * under the EXTRA_* keys and finishes with RESULT_OK; nothing is written to the database here. The
 * apply menu item always saves, while back saves only for an existing divider.
 */
package com.belrolia.sidebar.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.action.builtin.DividerAction;
import com.belrolia.sidebar.ui.widget.ColorPickerDialog;

public class DeviderCreateActivity extends BaseActivity {
	// extra
	public static String EXTRA_NAME = "_name";
	public static String EXTRA_COLOR = "_color";
	public static String EXTRA_HEIGHT = "_height";
	public static String EXTRA_ALIGN = "_agli";
	public static String EXTRA_IS_DEFAULT_COLOR = "_isdefault_color";

	// layout
	private EditText labelEditText;
	private Button colorButton;
	private SeekBar heightSeekBar;
	private CheckBox alignCheckBox;
	private CheckBox customColorCheckBox;

	private SidebarDatabase dataStore;
	/**
	 * -1 is only a placeholder; populateFields replaces it with the divider's color before the
	 * preview is drawn, and the color picker opens on the current value.
	 */
	private int selectedColor = -1;
	private final Context context = this;
	private long dividerId = -1;
	/**
	 * Upper bound of the height seek bar, so a saved height is in the range 0..10.
	 */
	private final int maxHeight = 10;
	private DividerAction divider;

	private void setColorButtonVisible(boolean visible) {
		findViewById(R.id.bt_pick_color).setVisibility(
				visible ? View.VISIBLE : View.GONE);
	}

	private void updateColorPreview() {
		colorButton.setBackgroundColor(selectedColor);
	}

	private void populateFields() {
		labelEditText.setText(divider.text);
		selectedColor = divider.getColor();
		updateColorPreview();
		// The max is set before the progress because setProgress clamps its value to the current
		// max.
		heightSeekBar.setMax(maxHeight);
		heightSeekBar.setProgress(divider.getHeight());
		alignCheckBox.setChecked(divider.isAlignRight());
		// A checked box means the divider uses its default color, so the picker button is shown
		// only while the box is unchecked.
		customColorCheckBox.setChecked(divider.isUseDefaultColor());

		setColorButtonVisible(!divider.isUseDefaultColor());
	}

	private void bindViews() {
		labelEditText = (EditText) findViewById(R.id.label_devider);
		colorButton = (Button) findViewById(R.id.bt_pick_color);
		heightSeekBar = (SeekBar) findViewById(R.id.sb_height_devider);
		alignCheckBox = (CheckBox) findViewById(R.id.cb_aliment_label);
		customColorCheckBox = (CheckBox) findViewById(R.id.cb_custom_color);
	}

	/**
	 * EXTRA_COLOR is put into the result whether or not the default-color box is checked, and the
	 * height is the seek bar's raw progress.
	 */
	private void saveDivider() {
		Intent return_intent = new Intent();
		return_intent.putExtra(EXTRA_NAME, labelEditText.getText().toString());
		return_intent.putExtra(EXTRA_COLOR, selectedColor);
		return_intent.putExtra(EXTRA_ALIGN, alignCheckBox.isChecked());
		return_intent.putExtra(EXTRA_IS_DEFAULT_COLOR,
				customColorCheckBox.isChecked());
		return_intent.putExtra(EXTRA_HEIGHT, heightSeekBar.getProgress());
		setResult(RESULT_OK, return_intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Only an existing divider returns its edits on back; a new one leaves the result unset,
		// which Android reports to the caller as RESULT_CANCELED.
		if (dividerId != -1) {
			saveDivider();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_devider);
		bindViews();
		dataStore = SidebarDatabase.getInstance(context);

		try {
			Intent intent = getIntent();
			dividerId = intent.getLongExtra("id", -1);

			if (dividerId != -1) {
				this.setTitle(R.string.edit_divider);
				divider = (DividerAction) dataStore.getAction(dividerId);
				populateFields();
			} else {
				divider = new DividerAction();
				this.setTitle(R.string.create_divider);
				populateFields();
			}
		} catch (Throwable e) {
			// A failed load, such as a stored action that is not a DividerAction, lands here and
			// closes the screen.
			finish();
		}

		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ColorPickerDialog(context, selectedColor,
						R.string.select_color, new ColorPickerDialog.ColorPickerCallback() {

							@Override
							public void onCancelled(Dialog dialog) {
								dialog.dismiss();
							}

							@Override
							public void onColorSelected(Dialog dialog, int color) {
								selectedColor = color;
								updateColorPreview();
								dialog.dismiss();
							}
						}).show();
			}
		});

		customColorCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// divider is null only when loading threw before it was assigned; in that
						// case the flag is not stored and the button visibility is left unchanged.
						if (DeviderCreateActivity.this.divider != null) {
							DeviderCreateActivity.this.divider
									.setUseDefaultColor(isChecked);
							setColorButtonVisible(!isChecked);
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.apply) {
			saveDivider();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
