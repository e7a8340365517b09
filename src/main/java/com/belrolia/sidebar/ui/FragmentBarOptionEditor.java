/*
 * Edits the display options of a single Bar: theme, item style, search box, scrolling, sort order,
 * animation, opacity, width, icon size and custom colors. The host must call setBar, and
 * setOnClickListener if it wants the edit-position and sort buttons handled, before the view is
 * created. onCreateView inflates and binds the widgets, copies the bar's values into them, and
 * only then attaches listeners. It also hides the sections the bar does not support. Nearly every
 * listener updates mBar and calls notifyBarOptionChanged, which writes to SideBarDb and asks
 * SidebarService to redraw the bar; saveData then writes the bar again.
 */
package com.belrolia.sidebar.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.belrolia.sidebar.Analytics;
import com.belrolia.sidebar.CONST;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.db.SideBarDb;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.BarTheme;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.dialog.ColorPickerDialog;

import java.util.ArrayList;

public class FragmentBarOptionEditor extends SherlockFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, CONST {

    /**
     * Theme list adapter, built in loadData from the themes available for the bar's type.
     */
    private AdapterSpiner adapter;
    private Spinner spin_list_style;
    private CheckBox cb_item_style, cb_search_box, cb_scrollable, cb_default_color_icon, cb_default_color_text;
    private View layout_icon_size, layout_search_box;
    private Spinner spin_animation;
    private ImageButton icon_small, icon_medium, icon_lagre;
    /**
     * Set through setBar before onCreateView; the handlers below read and mutate this object in
     * place.
     */
    public Bar mBar;
    /**
     * Host listener for the edit-position and sort buttons; it is read when onCreateView attaches
     * it, so setting it later has no effect on the current views.
     */
    private View.OnClickListener OnClickListener;
    private SeekBar animation_speed, seek_transparent, seek_width;
    private Spinner spin_theme_item;
    private Button btn_custom_color_active, btn_custom_color_deactive, btn_custom_text;
    private Context context;
    private Button mSort;
    /**
     * Set true by notifyBarOptionChanged on any applied edit and never cleared here, so the host
     * can tell whether the bar was modified.
     */
    public boolean isChange = false;
    /**
     * Offset between width seek bar progress and the stored width: width = progress +
     * mMinWidthBar.
     */
    private int mMinWidthBar;
    /**
     * True when the stored theme is absent from the theme list, so the spinner's first selection
     * callback (for position 0) does not overwrite mBar.mTheme.
     */
    private boolean skipThemeSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity is finished but this method still runs to the end; the null checks in
        // loadData and setVisibleItemTheme keep that path from touching mBar.
        if (mBar == null)
            getSherlockActivity().finish();
        this.context = getActivity();
        setHasOptionsMenu(true);
        final View view = inflater.inflate(
                R.layout.fragment_theme_bar_editor, container,
                false);
        spin_theme_item = (Spinner) view.findViewById(R.id.spin_theme_item);
        cb_item_style = (CheckBox) view.findViewById(R.id.cb_item_style);
        cb_search_box = (CheckBox) view.findViewById(R.id.cb_search_box);
        cb_scrollable = (CheckBox) view.findViewById(R.id.cb_scrollable);
        spin_list_style = (Spinner) view.findViewById(R.id.spin_list_style);
        icon_small = (ImageButton) view.findViewById(R.id.icon_small);
        icon_medium = (ImageButton) view.findViewById(R.id.icon_medium);
        icon_lagre = (ImageButton) view.findViewById(R.id.icon_large);
        layout_icon_size = view.findViewById(R.id.layout_size_icon);
        layout_search_box = view.findViewById(R.id.layout_search_box);
        spin_animation = (Spinner) view.findViewById(R.id.spin_animation);
        animation_speed = (SeekBar) view.findViewById(R.id.sbAnimation_speed);
        mSort = (Button) view.findViewById(R.id.btn_sort_item_bar);
        seek_transparent = (SeekBar) view.findViewById(R.id.sbTran);
        seek_width = (SeekBar) view.findViewById(R.id.sbWidth);
        cb_default_color_icon = (CheckBox) view.findViewById(R.id.cb_custom_color_icon);
        cb_default_color_text = (CheckBox) view.findViewById(R.id.cb_custom_color_text);

        btn_custom_color_active = (Button) view.findViewById(R.id.bt_pick_color_active);
        btn_custom_color_deactive = (Button) view.findViewById(R.id.bt_pick_color_deactive);
        btn_custom_text = (Button) view.findViewById(R.id.bt_pick_color_text);

        // The edit-position button goes to the host listener, not to this fragment's onClick.
        view.findViewById(R.id.btn_edit_position).setOnClickListener(OnClickListener);

        spin_list_style.setAdapter(new SpinnerAdapter(context,
                R.array.list_style_entries));
        if (mBar != null) {
            // bar types 6 and 11 need the bigger minimum width
            mMinWidthBar = (int) getResources()
                    .getDimension(mBar.mType != 6 && mBar.mType != 11
                            ? R.dimen.sidebar_min_expand_width
                            : R.dimen.sidebar_min_big_expand_width);
        } else {
            // Without a bar the larger minimum width is used.
            mMinWidthBar = (int) getResources()
                    .getDimension(R.dimen.sidebar_min_big_expand_width);
        }

        // Progress is the inverse of the stored speed: stored = 2000 - progress, so a stored speed
        // of 500 shows as 1500.
        animation_speed.setMax(2000);
        seek_transparent.setMax(255);
        // The range covers widths from the minimum up to the full screen width; e.g. a 1080 px
        // screen with a 200 px minimum gives max 880, and a 600 px bar shows progress 400.
        seek_width.setMax(getResources().getDisplayMetrics().widthPixels - mMinWidthBar);
        // Load values before the listeners below are attached, so the initial setChecked and
        // setProgress calls are not written back as edits.
        loadData();
        cb_default_color_text.setOnCheckedChangeListener(this);
        cb_default_color_icon.setOnCheckedChangeListener(this);
        spin_theme_item.setOnItemSelectedListener(this);
        cb_item_style.setOnCheckedChangeListener(this);
        cb_search_box.setOnCheckedChangeListener(this);
        cb_scrollable.setOnCheckedChangeListener(this);
        spin_list_style.setOnItemSelectedListener(this);
        spin_animation.setOnItemSelectedListener(this);
        animation_speed.setOnSeekBarChangeListener(this);
        seek_transparent.setOnSeekBarChangeListener(this);
        seek_width.setOnSeekBarChangeListener(this);
        icon_small.setOnClickListener(this);
        icon_medium.setOnClickListener(this);
        icon_lagre.setOnClickListener(this);
        mSort.setOnClickListener(OnClickListener);
        // Runs after loadData so section visibility reflects the loaded item style and sort order.
        setVisibleItemTheme(view);
        return view;
    }


    /**
     * Hides each option section whose feature the bar's type does not support; does nothing when
     * mBar is null.
     */
    private void setVisibleItemTheme(View v) {
        if (mBar != null) {
            // Item style 0 (icon and text) decides which of the icon-size and search-box rows is
            // shown.
            setVisibleIconSize(mBar.mItemStyle == 0);
            if (!mBar.hasItemStyle()) {
                v.findViewById(R.id.layout_item_style).setVisibility(View.GONE);
            }
            if (!mBar.hasSortOrder()) {
                v.findViewById(R.id.layout_list_style).setVisibility(
                        View.GONE);
            } else {
                setVisibleSort(mBar.mSortOrder);
            }
            if (!mBar.hasScrollable()) {
                v.findViewById(R.id.layout_scrollable).setVisibility(
                        View.GONE);
            }
            if (!mBar.hasChangeTheme()) {
                v.findViewById(R.id.layout_change_theme).setVisibility(
                        View.GONE);
            }
            if (!mBar.hasEditWidth()) {
                v.findViewById(R.id.layout_edit_width).setVisibility(
                        View.GONE);
            }
            if (!mBar.hasEditColor()) {
                v.findViewById(R.id.layout_custom_color).setVisibility(
                        View.GONE);
            }
        }
    }

    /**
     * The icon-size row and the search-box row are mutually exclusive. Icon size shows only when
     * supported and the flag is false. The search box shows only when supported and the flag is
     * true.
     */
    private void setVisibleIconSize(boolean vItemStyleIcon) {
        if (mBar.hasIconStyle()) {
            if (vItemStyleIcon) {
                layout_icon_size.setVisibility(View.GONE);
            } else {
                layout_icon_size.setVisibility(View.VISIBLE);
            }
        } else {
            layout_icon_size.setVisibility(View.GONE);
        }
        if (mBar.hasSearchbox()) {
            if (!vItemStyleIcon) {
                layout_search_box.setVisibility(View.GONE);
            } else {
                layout_search_box.setVisibility(View.VISIBLE);
            }
        } else {
            layout_search_box.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apply only rewrites the bar to the database, because edits have already been written as
        // they happened. Returning true consumes every menu item.
        if (item.getItemId() == R.id.apply) {
            saveData();
        }
        return true;
    }

    /**
     * Writes the whole bar; a no-op without a bar.
     */
    private void saveData() {
        if (mBar != null) {
            SideBarDb.getInstance(context).updateThemeBar(mBar);
        }
    }

    /**
     * Mirrors the bar's fields into the widgets and attaches the color-button listeners.
     * onCreateView calls it before the other listeners exist, so none of these setChecked or
     * setProgress calls counts as an edit.
     */
    private void loadData() {
        if (mBar != null) {
            adapter = new AdapterSpiner(context, BarTheme.getThemeInfo(context, mBar.mType));
            spin_theme_item.setAdapter(adapter);
            // getSelected returns -1 when the stored theme value is not in the list; the spinner
            // is then left at its default position.
            int position = adapter.getSelected(mBar.mTheme);
            if (position != -1)
                spin_theme_item.setSelection(position);
            skipThemeSelection = position == -1;
            updateTextcbstyleItem(mBar.mItemStyle);
            updateTextcbSerachBox(mBar.mSearchVisibility);
            updateTextcbScrollable(mBar.mScrollable);
            spin_list_style.setSelection(mBar.mSortOrder);
            spin_animation.setSelection(mBar.getAnimation());
            animation_speed.setProgress(2000 - mBar.getAnimation_speed());
            // A checked box means item style 0 and search visibility 0; any other value shows
            // unchecked.
            cb_item_style.setChecked(mBar.mItemStyle == 0);
            cb_search_box.setChecked(mBar.mSearchVisibility == 0);
            cb_scrollable.setChecked(mBar.mScrollable);
            seek_transparent.setProgress(mBar.mOpacity);
            // If the resolved width is below the minimum, the negative progress is clamped to 0 by
            // SeekBar.
            seek_width.setProgress(mBar.resolvedWidth(context) - mMinWidthBar);
            cb_default_color_icon.setChecked(mBar.mDefault_color_icon);
            cb_default_color_text.setChecked(mBar.mDefault_color_text);
            // These helpers read the checkbox and field values set just above, so they must run
            // after them.
            setEnableAnimationSpeed(mBar.getAnimation());
            setSelectedIconSize();
            setEnableCusTomColorSetting();
            setbackgroundButton();
            setLisenerColorPick();
        }
    }

    /**
     * Color buttons are shown only when the matching "default color" box is unchecked. The icon
     * box drives both icon buttons and the text box drives the text button.
     */
    private void setEnableCusTomColorSetting() {
        if (mBar.hasEditColor()) {
            btn_custom_color_active.setVisibility(cb_default_color_icon.isChecked() ? View.GONE : View.VISIBLE);
            btn_custom_color_deactive.setVisibility(cb_default_color_icon.isChecked() ? View.GONE : View.VISIBLE);
            btn_custom_text.setVisibility(!cb_default_color_text.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A stored value of -1 means no custom color, so each button shows the corresponding color
     * from the bar's current theme instead.
     */
    private void setbackgroundButton() {
        btn_custom_color_active.setBackgroundColor(mBar.mColor_icon_active != -1 ? mBar.mColor_icon_active : mBar.getBarTheme(context,false).icColorFilter);
        btn_custom_color_deactive.setBackgroundColor(mBar.mColor_icon_deactive != -1 ? mBar.mColor_icon_deactive : mBar.getBarTheme(context,false).icColorFilterDeactive);
        btn_custom_text.setBackgroundColor(mBar.mColor_text != -1 ? mBar.mColor_text : mBar.getBarTheme(context,false).textColorText1);
    }

    /**
     * Each color button opens a picker seeded with the stored value. OK stores the color,
     * broadcasts it and repaints the buttons. Cancel only closes the dialog.
     */
    private void setLisenerColorPick() {
        btn_custom_color_active.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, mBar.mColor_icon_active, R.string.pick_color_active, new ColorPickerDialog.OnColorPickListener() {
                    @Override
                    public void OnOk(Dialog dialog, int color) {
                        mBar.mColor_icon_active = color;
                        notifyBarOptionChanged();
                        setbackgroundButton();
                        dialog.dismiss();
                    }

                    @Override
                    public void OnCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                colorPickerDialog.show();
            }

        });

        btn_custom_color_deactive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, mBar.mColor_icon_deactive, R.string.pick_color_deactive, new ColorPickerDialog.OnColorPickListener() {
                    @Override
                    public void OnOk(Dialog dialog, int color) {
                        mBar.mColor_icon_deactive = color;
                        notifyBarOptionChanged();
                        setbackgroundButton();
                        dialog.dismiss();
                    }

                    @Override
                    public void OnCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                colorPickerDialog.show();
            }

        });
        btn_custom_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, mBar.mColor_text, R.string.pick_color_text, new ColorPickerDialog.OnColorPickListener() {
                    @Override
                    public void OnOk(Dialog dialog, int color) {
                        mBar.mColor_text = color;
                        notifyBarOptionChanged();
                        setbackgroundButton();
                        dialog.dismiss();
                    }

                    @Override
                    public void OnCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                colorPickerDialog.show();
            }

        });
    }

    private void updateTextcbSerachBox(int mSearchVisibility) {
        // Search visibility is compared with View.VISIBLE (0); any other stored value, such as 1,
        // shows the "hide" text.
        cb_search_box.setText(mSearchVisibility == View.VISIBLE ? getString(R.string.show) : getString(R.string.hide));
    }

    private void updateTextcbScrollable(boolean mScrollable) {
        cb_scrollable.setText(mScrollable ? getString(R.string.on) : getString(R.string.off));
    }

    private void updateTextcbstyleItem(int style) {
        // Style 1 is labelled icon-only and every other value icon-and-text, matching the checkbox
        // where checked means style 0.
        cb_item_style.setText(style == 1 ? getString(R.string.icon_only) : getString(R.string.icon_text));
    }

    /**
     * The sort button is shown only for list style 0.
     */
    private void setVisibleSort(int key) {
        if (key == 0) {
            mSort.setVisibility(View.VISIBLE);
        } else {
            mSort.setVisibility(View.GONE);
        }
    }

    /**
     * The speed bar is enabled only for animation indices above 0.
     */
    private void setEnableAnimationSpeed(int key) {
        animation_speed.setEnabled(key > 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Values are committed in onStopTrackingTouch, not while dragging, so the bar is not rewritten
     * on every progress step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (seekBar.equals(seek_transparent)) {
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Converts the released position back to the stored value and broadcasts it. For example,
     * width progress 400 with a 200 px minimum stores mWidth = 600.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.equals(animation_speed)) {
            mBar.setAnimation_speed(2000 - seekBar.getProgress());
            notifyBarOptionChanged();
        } else if (seekBar.equals(seek_transparent)) {
            mBar.mOpacity = seekBar.getProgress();
            notifyBarOptionChanged();
        } else if (seekBar.equals(seek_width)) {
            mBar.mWidth = seekBar.getProgress() + mMinWidthBar;
            notifyBarOptionChanged();
        }
        // Runs for every seek bar, even one not matched above.
        saveData();
    }

    /**
     * Persists the bar and sends the service a bundle with cmd 1 and the bar id so it can redraw
     * that bar; then flags the edit in isChange.
     */
    private void notifyBarOptionChanged() {
        SideBarDb.getInstance(getActivity()).updateThemeBar(mBar);
        Bundle data = new Bundle();
        data.putInt("cmd", 1);
        data.putLong("id", mBar.mId);
        SidebarService.sendUpdateBar(getActivity(), data);
        isChange = true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        if (mBar != null) {
            // Swallows only the first callback after loading an unknown theme; the flag is then
            // cleared so later picks apply normally.
            if (parent.equals(spin_theme_item) && skipThemeSelection) {
                skipThemeSelection = false;
            } else if (parent.equals(spin_theme_item)) {
                int old = mBar.mTheme;
                // Selecting the theme already stored is ignored. Any other theme is written and
                // broadcast, and the analytics event fires.
                mBar.mTheme = ((BarTheme.BarThemeInfo) parent.getItemAtPosition(position)).value;
                // Spinners also report the initial selection; returning here stops that echo from
                // rewriting or logging anything.
                if (old == mBar.mTheme)
                    return;
                notifyBarOptionChanged();
                if (old != mBar.mTheme) {
                    Analytics.sendEvent(getActivity(), "SELECT_THEME", "Theme " + old + " -> " + mBar.mTheme);
                }
            } else if (parent.equals(spin_list_style)) {
                // Spinner position is the stored sort order itself, e.g. position 1 stores
                // mSortOrder = 1.
                if (mBar.mSortOrder == position)
                    return;
                mBar.mSortOrder = position;
                notifyBarOptionChanged();
                setVisibleSort(mBar.mSortOrder);
            } else if (parent.equals(spin_animation)) {
                // Spinner position is the animation index; the speed bar is enabled or disabled to
                // match.
                if (mBar.getAnimation() == position)
                    return;
                mBar.setAnimation(position);
                notifyBarOptionChanged();
                setEnableAnimationSpeed(position);
            }
        }
        // Reached only when no branch returned early.
        saveData();
    }

    /**
     * Must be called before onCreateView; see the OnClickListener field.
     */
    public void setOnClickListener(View.OnClickListener OnClickListener) {
        this.OnClickListener = OnClickListener;
    }

    /**
     * Plain string spinner adapter over a resource array; both item layouts must have a TextView
     * as their root, since the views are cast directly.
     */
    private static class SpinnerAdapter extends ArrayAdapter<String> {
        public SpinnerAdapter(Context context, int resourceId) {
            super(context, R.layout.simple_spinner_item, context
                    .getResources().getStringArray(resourceId));
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            // Reuses a recycled row when given one, inflating the dropdown layout only for new
            // rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.simple_spinner_dropdown, null);
            }
            ((TextView) convertView).setText(getItem(position));
            return convertView;
        }
    }

    /**
     * Each checkbox flips one bar field, broadcasts it and refreshes its label or the dependent
     * rows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mBar != null) {
            if (buttonView.equals(cb_item_style)) {
                if (isChecked)
                    mBar.mItemStyle = 0;
                else
                    mBar.mItemStyle = 1;
                notifyBarOptionChanged();
                updateTextcbstyleItem(mBar.mItemStyle);
                setVisibleIconSize(mBar.mItemStyle == 0);
            } else if (buttonView.equals(cb_search_box)) {
                if (isChecked)
                    mBar.mSearchVisibility = 0;
                else
                    mBar.mSearchVisibility = 1;
                notifyBarOptionChanged();
                updateTextcbSerachBox(mBar.mSearchVisibility);
            } else if (buttonView.equals(cb_scrollable)) {
                mBar.mScrollable = isChecked;
                notifyBarOptionChanged();
                updateTextcbScrollable(mBar.mScrollable);
            } else if (buttonView.equals(cb_default_color_icon)) {
                // Visibility is updated before broadcasting, so the color buttons appear or
                // disappear together with the change.
                mBar.mDefault_color_icon = isChecked;
                setEnableCusTomColorSetting();
                notifyBarOptionChanged();
            } else if (buttonView.equals(cb_default_color_text)) {
                mBar.mDefault_color_text = isChecked;
                setEnableCusTomColorSetting();
                notifyBarOptionChanged();
            }
            // Runs after every checkbox change while a bar is set, including ones that match no
            // branch.
            saveData();
        }
    }

    @Override
    public void onClick(View v) {
        // Icon sizes 0, 1 and 2 map to small, medium and large; clicks from other views fall
        // through and only save.
        switch (v.getId()) {
            case R.id.icon_small:
                mBar.mIconStyle = 0;
                setSelectedIconSize();
                notifyBarOptionChanged();
                break;
            case R.id.icon_medium:
                mBar.mIconStyle = 1;
                setSelectedIconSize();
                notifyBarOptionChanged();
                break;
            case R.id.icon_large:
                mBar.mIconStyle = 2;
                setSelectedIconSize();
                notifyBarOptionChanged();
                break;
        }
        saveData();
    }

    /**
     * Exactly one icon button is marked selected for styles 0–2; any other value leaves none
     * selected.
     */
    private void setSelectedIconSize() {
        icon_small.setSelected(mBar.mIconStyle == 0);
        icon_medium.setSelected(mBar.mIconStyle == 1);
        icon_lagre.setSelected(mBar.mIconStyle == 2);
    }

    /**
     * Must be called before the fragment's view is created, or onCreateView finishes the activity.
     */
    public void setBar(Bar bar) {
        mBar = bar;
    }

    /**
     * Theme spinner adapter. The layout id passed to super is 0 because both view methods inflate
     * their own layouts.
     */
    private static class AdapterSpiner extends ArrayAdapter<BarTheme.BarThemeInfo> {

        ArrayList<BarTheme.BarThemeInfo> listTheme;

        int selected = -1;

        public AdapterSpiner(Context context, ArrayList<BarTheme.BarThemeInfo> listTheme) {
            super(context, 0, listTheme);

            this.listTheme = listTheme;
        }

        /**
         * Linear scan for the first entry whose value matches; returns its adapter position, or -1
         * when none matches.
         */
        public int getSelected(int valueTheme) {
            int position = -1;
            for (BarTheme.BarThemeInfo barThemeInfo : listTheme) {
                if (barThemeInfo.value == valueTheme) {
                    position = getPosition(barThemeInfo);
                    break;
                }
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Wraps the context in the SidebarApp style so rows inflate with that theme
                // regardless of the host activity's theme.
                Context themeContext = new ContextThemeWrapper(getContext(),
                        R.style.SidebarApp);
                convertView = LayoutInflater.from(themeContext).inflate(
                        R.layout.simple_spinner_item, null);
            }
            BarTheme.BarThemeInfo baInfo = getItem(position);
            // The row keeps its theme info as a tag, so code holding only the view can recover the
            // item.
            convertView.setTag(baInfo);
            ((TextView) convertView).setText(baInfo.name);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                Context themeContext = new ContextThemeWrapper(getContext(),
                        R.style.SidebarApp);
                convertView = LayoutInflater.from(themeContext).inflate(
                        R.layout.simple_spinner_dropdown, null);
            }
            BarTheme.BarThemeInfo baInfo = getItem(position);
            convertView.setTag(baInfo);
            ((TextView) convertView).setText(baInfo.name);
            return convertView;
        }
    }
}
