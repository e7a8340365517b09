/*
 * Edits the look and behaviour of a single sidebar bar (a BarModel): theme, item style, search
 * box, labels, sort order, animation and its speed, transparency, width, icon size and custom
 * colours. The bar must be supplied with setItem before the view is built. onCreateView inflates
 * the layout, copies the bar's stored values into the widgets with bindSettings, attaches the
 * listeners, and then hides rows the bar does not support. Each edit writes one field of the
 * shared item and calls saveSettings, which stores the bar, notifies SidebarService and raises
 * settingsChanged; most handlers then write the bar again through persistItem.
 */
package com.belrolia.sidebar.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.ThemeConfig;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.widget.ColorPickerDialog;

import java.util.ArrayList;

/**
 * The fragment is itself the listener for most of its widgets, so each callback checks which view
 * fired and branches on it; a widget whose branch is missing is ignored.
 */
public class ThemeBarEditorFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {
    private Spinner themeSpinner, animationSpinner, listStyleSpinner;
    private CheckBox itemStyleCheck, searchBoxCheck, scrollableCheck, customColorIconCheck, customColorTextCheck;
    private SeekBar animationSpeedBar, transparencySeekBar, widthSeekBar;
    private ImageButton iconSmallButton, iconMediumButton, iconLargeButton;
    private View sizeLayout, searchBoxLayout;
    private Button sortButton, pickActiveButton, pickDeactiveButton, pickTextButton;

    /**
     * Narrowest expand width in pixels; widthSeekBar works as an offset above this value, so
     * progress 0 means exactly minWidth.
     */
    private int minWidth;
    private Context context;
    /**
     * Bar being edited, shared by every handler and changed in place. It is read in onCreateView,
     * so setItem must come first.
     */
    public BarModel item;
    private View.OnClickListener clickListener;
    private ThemeSpinnerAdapter themeAdapter;
    /**
     * True when the stored theme was not found in the spinner, so the spinner's first automatic
     * selection callback must be ignored instead of being saved as a theme change.
     */
    private boolean skipInitialThemeSelection = false;

    /**
     * Set by every saveSettings call and never cleared here, so it records whether anything was
     * saved since the fragment was created.
     */
    public boolean settingsChanged = false;

    /**
     * Shows theme names in a spinner and maps a stored theme value back to its position.
     */
    private static class ThemeSpinnerAdapter extends ArrayAdapter<ThemeConfig.ThemeItem> {
        ArrayList<ThemeConfig.ThemeItem> items;
        int selectedPosition = -1;

        public ThemeSpinnerAdapter(Context context, ArrayList<ThemeConfig.ThemeItem> items) {
            super(context, 0, items);
            this.items = items;
        }

        /**
         * Linear scan that returns the position of the first entry whose themeValue matches, or -1
         * when none does, for example when the stored theme belongs to another bar type.
         */
        public int findPosition(int themeValue) {
            for (ThemeConfig.ThemeItem item : items) {
                if (item.themeValue == themeValue)
                    return getPosition(item);
            }
            return -1;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // A recycled view is reused as is; only a new one is inflated, under the SidebarApp
            // style. The cast below requires the layout's root to be a TextView.
            if (view == null)
                view = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.SidebarApp))
                        .inflate(R.layout.simple_spinner_dropdown, null);

            ThemeConfig.ThemeItem item = getItem(position);
            // The ThemeItem is attached to the row so code holding only the view can reach the
            // entry it shows.
            view.setTag(item);
            ((TextView) view).setText(item.themeName);
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.SidebarApp)).inflate(
                        R.layout.simple_spinner_item, null);

            ThemeConfig.ThemeItem item = getItem(position);
            view.setTag(item);
            ((TextView) view).setText(item.themeName);
            return view;
        }
    }

    /**
     * Spinner adapter over a string-array resource. It uses one layout for the closed spinner and
     * another for the dropdown rows.
     */
    private static class StringSpinnerAdapter extends ArrayAdapter<String> {
        public StringSpinnerAdapter(Context context, int rid) {
            // Both layout ids are 0 because both getView methods below inflate their own views;
            // the base class never inflates anything.
            super(context, 0, 0, context.getResources().getStringArray(rid));
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.SidebarApp)).inflate(
                        R.layout.simple_spinner_dropdown, null);

            ((TextView) view).setText(getItem(position));
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.SidebarApp)).inflate(
                        R.layout.simple_list_item, null);

            ((TextView) view).setText(getItem(position));
            return view;
        }
    }

    /**
     * Must be called before onCreateView, which attaches this listener to the edit-position and
     * sort buttons. A later call does not reach those buttons.
     */
    public void setClickListener(View.OnClickListener click) {
        clickListener = click;
    }

    public void setItem(BarModel model) {
        item = model;
    }

    /**
     * Writes the bar through the database singleton, using the context captured in onCreateView.
     * Without a bar it does nothing.
     */
    private void persistItem() {
        if (item != null) {
            SidebarDatabase.getInstance(context).updateBarSettings(item);
        }
    }

    /**
     * itemStyle 1 gets the icon-only label; any other value gets the icon-and-text label.
     */
    private void updateItemStyleText(int itemStyle) {
        itemStyleCheck.setText(itemStyle == 1 ? getString(R.string.icon_only) : getString(R.string.icon_text));
    }

    /**
     * The checkbox label is the show string when the state is 0 and the hide string for any other
     * value.
     */
    private void updateSearchBoxText(int padding) {
        searchBoxCheck.setText(padding == 0 ? getString(R.string.show) : getString(R.string.hide));
    }

    private void updateScrollableText(boolean show) {
        scrollableCheck.setText(show ? getString(R.string.on) : getString(R.string.off));
    }

    /**
     * The argument is true when itemStyle is 0. If both rows are supported, the icon size row and
     * the search box row are never shown together: true shows the search box row and hides the
     * size row.
     */
    private void updateLayoutVisibility(boolean visible) {
        if (item.supportsIconSize()) {
            if (visible)
                sizeLayout.setVisibility(View.GONE);
            else
                sizeLayout.setVisibility(View.VISIBLE);
        } else
            sizeLayout.setVisibility(View.GONE);
        if (item.supportsSearchBox()) {
            if (!visible)
                searchBoxLayout.setVisibility(View.GONE);
            else
                searchBoxLayout.setVisibility(View.VISIBLE);
        } else
            searchBoxLayout.setVisibility(View.GONE);
    }

    /**
     * Runs before onCreateView attaches the listeners, so the setChecked and setProgress calls
     * here fill the widgets without triggering saves.
     */
    private void bindSettings() {
        if (item != null) {
            // Only themes for this bar's type are listed. If the stored themeId is not among
            // them, findPosition returns -1 and the spinner keeps its default selection.
            themeAdapter = new ThemeSpinnerAdapter(context, ThemeConfig.loadThemes(context, item.barType));
            themeSpinner.setAdapter(themeAdapter);
            int pos = themeAdapter.findPosition(item.themeId);
            if (pos != -1)
                themeSpinner.setSelection(pos);
            // If the theme was selected, the spinner's later callback reports the same themeId and
            // onItemSelected returns early; if it was not found, this flag swallows that first
            // callback.
            skipInitialThemeSelection = pos == -1;
            updateItemStyleText(item.itemStyle);
            updateSearchBoxText(item.searchBoxState);
            updateScrollableText(item.showLabels);
            listStyleSpinner.setSelection(item.sortOrder);
            animationSpinner.setSelection(item.getAnimation());
            // The speed bar is inverted against the duration: for example, a duration of 500 gives
            // progress 1500, and more progress means a shorter, faster animation.
            animationSpeedBar.setProgress(2000 - item.getAnimDuration());
            // The checked state is the inverse of the stored flag: checked means itemStyle 0,
            // unchecked means itemStyle 1.
            itemStyleCheck.setChecked(item.itemStyle == 0);
            // Checked means searchBoxState 0, unchecked means searchBoxState 1.
            searchBoxCheck.setChecked(item.searchBoxState == 0);
            scrollableCheck.setChecked(item.showLabels);
            transparencySeekBar.setProgress(item.alpha);
            // Progress is the extra width above the minimum: for example, expandWidth 500 with
            // minWidth 200 gives progress 300.
            widthSeekBar.setProgress(item.getExpandWidth(context) - minWidth);
            customColorIconCheck.setChecked(item.useDefaultIconColor);
            customColorTextCheck.setChecked(item.useDefaultTextColor);
            // These helpers read the item and the checkbox states set above, so they must come
            // after the binding.
            updateSpeedEnabled(item.getAnimation());
            updateIconSelection();
            updateCustomColorVisibility();
            updatePickColors();
            setColorListeners();
        }
    }

    /**
     * When the bar does not support custom colors, the buttons are left as they are;
     * applyVisibility hides their whole layout instead. The icon checkbox controls both icon pickers. A checked
     * box means the default color is used, so the pickers are hidden.
     */
    private void updateCustomColorVisibility() {
        if (item.supportsCustomColor()) {
            pickActiveButton.setVisibility(customColorIconCheck.isChecked() ? View.GONE : View.VISIBLE);
            pickDeactiveButton.setVisibility(customColorIconCheck.isChecked() ? View.GONE : View.VISIBLE);
            pickTextButton.setVisibility(customColorTextCheck.isChecked() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The sort button is shown only for sort order 0 and hidden for any other order.
     */
    private void updateSortButton(int order) {
        if (order == 0)
            sortButton.setVisibility(View.VISIBLE);
        else
            sortButton.setVisibility(View.GONE);
    }

    /**
     * A stored colour of -1 means no custom colour, so each button falls back to the matching
     * colour of the bar's theme. The deactive button reads item.textColor, and the text button
     * reads item.labelColor.
     */
    private void updatePickColors() {
        int activeColor = item.iconColor != -1 ? item.iconColor : item.getTheme(context, false).icColorFilter;
        pickActiveButton.setBackgroundColor(activeColor);

        int deactiveColor = item.textColor != -1 ? item.textColor : item.getTheme(context, false).icColorFilterDeactive;
        pickDeactiveButton.setBackgroundColor(deactiveColor);

        int textColor = item.labelColor != -1 ? item.labelColor : item.getTheme(context, false).textColor1;
        pickTextButton.setBackgroundColor(textColor);
    }

    /**
     * The argument is the animation index; index 0 disables the speed bar and any higher index
     * enables it.
     */
    private void updateSpeedEnabled(int rows) {
        animationSpeedBar.setEnabled(rows > 0);
    }

    /**
     * Each button opens a ColorPickerDialog seeded with the stored value, which may be -1.
     * Choosing a colour stores it, saves and repaints the buttons; cancelling only closes the
     * dialog and leaves the item unchanged.
     */
    private void setColorListeners() {
        pickActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog dialog = new ColorPickerDialog(context, item.iconColor, R.string.pick_color_active,
                        new ColorPickerDialog.ColorPickerCallback() {
                            @Override
                            public void onColorSelected(Dialog dialog, int color) {
                                item.iconColor = color;
                                saveSettings();
                                updatePickColors();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelled(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });

        pickDeactiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog dialog = new ColorPickerDialog(context, item.textColor, R.string.pick_color_deactive,
                        new ColorPickerDialog.ColorPickerCallback() {
                            @Override
                            public void onColorSelected(Dialog dialog, int color) {
                                item.textColor = color;
                                saveSettings();
                                updatePickColors();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelled(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });

        pickTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog dialog = new ColorPickerDialog(context, item.labelColor, R.string.pick_color_text,
                        new ColorPickerDialog.ColorPickerCallback() {

                            @Override
                            public void onColorSelected(Dialog dialog, int color) {
                                item.labelColor = color;
                                saveSettings();
                                updatePickColors();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelled(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Saves the bar, then sends the service a bundle with cmd 1 and the bar's groupId. Unlike
     * persistItem, it takes the activity from getActivity() each time.
     */
    private void saveSettings() {
        SidebarDatabase.getInstance(getActivity()).updateBarSettings(item);
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 1);
        bundle.putLong("id", item.groupId);
        SidebarService.sendBarUpdate(getActivity(), bundle);
        settingsChanged = true;
    }

    /**
     * Exactly one of the three buttons is selected for iconSize 0, 1 or 2; any other value leaves
     * none selected.
     */
    private void updateIconSelection() {
        iconSmallButton.setSelected(item.iconSize == 0);
        iconMediumButton.setSelected(item.iconSize == 1);
        iconLargeButton.setSelected(item.iconSize == 2);
    }

    /**
     * Each branch maps the checkbox to its field, saves, and then refreshes that checkbox's label
     * or the views that depend on it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (item != null) {
            if (buttonView.equals(itemStyleCheck)) {
                if (isChecked)
                    item.itemStyle = 0;
                else
                    item.itemStyle = 1;
                saveSettings();
                updateItemStyleText(item.itemStyle);
                // Switching to itemStyle 0 shows the search box row and hides the icon size row;
                // switching to 1 does the reverse, subject to what the bar supports.
                updateLayoutVisibility(item.itemStyle == 0);
            } else if (buttonView.equals(searchBoxCheck)) {
                if (isChecked)
                    item.searchBoxState = 0;
                else
                    item.searchBoxState = 1;
                saveSettings();
                updateSearchBoxText(item.searchBoxState);
            } else if (buttonView.equals(scrollableCheck)) {
                item.showLabels = isChecked;
                saveSettings();
                updateScrollableText(item.showLabels);
            } else if (buttonView.equals(customColorIconCheck)) {
                item.useDefaultIconColor = isChecked;
                // The picker buttons are shown or hidden from the checkbox state itself, so this
                // call does not depend on the save that follows.
                updateCustomColorVisibility();
                saveSettings();
            } else if (buttonView.equals(customColorTextCheck)) {
                item.useDefaultTextColor = isChecked;
                updateCustomColorVisibility();
                saveSettings();
            }

            // A second database write of the same bar, made after any branch, including when none
            // matched.
            persistItem();
        }
    }

    /**
     * The three size buttons store iconSize 0, 1 and 2 and refresh the selection highlight before
     * saving.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_small) {
            item.iconSize = 0;
            updateIconSelection();
            saveSettings();
        } else if (id == R.id.icon_medium) {
            item.iconSize = 1;
            updateIconSelection();
            saveSettings();
        } else if (id == R.id.icon_large) {
            item.iconSize = 2;
            updateIconSelection();
            saveSettings();
        }

        persistItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When no bar was set, the host activity is asked to finish, but the view is still built;
        // the item != null guards below keep model access out of that path.
        if (item == null)
            getActivity().finish();

        context = getActivity();
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_theme_bar_editor, container, false);
        themeSpinner = (Spinner) view.findViewById(R.id.spin_theme_item);
        itemStyleCheck = (CheckBox) view.findViewById(R.id.cb_item_style);
        searchBoxCheck = (CheckBox) view.findViewById(R.id.cb_search_box);
        scrollableCheck = (CheckBox) view.findViewById(R.id.cb_scrollable);
        listStyleSpinner = (Spinner) view.findViewById(R.id.spin_list_style);
        iconSmallButton = (ImageButton) view.findViewById(R.id.icon_small);
        iconMediumButton = (ImageButton) view.findViewById(R.id.icon_medium);
        iconLargeButton = (ImageButton) view.findViewById(R.id.icon_large);
        sizeLayout = view.findViewById(R.id.layout_size_icon);
        searchBoxLayout = view.findViewById(R.id.layout_search_box);
        animationSpinner = (Spinner) view.findViewById(R.id.spin_animation);
        animationSpeedBar = (SeekBar) view.findViewById(R.id.sbAnimation_speed);
        sortButton = (Button) view.findViewById(R.id.btn_sort_item_bar);
        transparencySeekBar = (SeekBar) view.findViewById(R.id.sbTran);
        widthSeekBar = (SeekBar) view.findViewById(R.id.sbWidth);
        customColorIconCheck = (CheckBox) view.findViewById(R.id.cb_custom_color_icon);
        customColorTextCheck = (CheckBox) view.findViewById(R.id.cb_custom_color_text);
        pickActiveButton = (Button) view.findViewById(R.id.bt_pick_color_active);
        pickDeactiveButton = (Button) view.findViewById(R.id.bt_pick_color_deactive);
        pickTextButton = (Button) view.findViewById(R.id.bt_pick_color_text);

        // Uses whatever listener setClickListener stored before this point.
        view.findViewById(R.id.btn_edit_position).setOnClickListener(clickListener);
        listStyleSpinner.setAdapter(new StringSpinnerAdapter(context, R.array.list_style_entries));

        if (item != null) {
            // bar types 6 and 11 use the bigger minimum width
            if (item.barType == 6 || item.barType == 11)
                minWidth = (int) getResources().getDimension(R.dimen.sidebar_min_big_expand_width);
            else
                minWidth = (int) getResources().getDimension(R.dimen.sidebar_min_expand_width);
        } else
            minWidth = (int) getResources().getDimension(R.dimen.sidebar_min_big_expand_width);

        // The speed bar spans durations 0 to 2000 and the transparency bar spans alpha 0 to 255.
        animationSpeedBar.setMax(2000);
        transparencySeekBar.setMax(255);
        // The width range runs from minWidth up to the screen width: for example, a screen 1080
        // pixels wide with minWidth 200 gives a maximum progress of 880.
        widthSeekBar.setMax(getResources().getDisplayMetrics().widthPixels - minWidth);

        // Binding happens while no listeners are attached, so filling the widgets saves nothing.
        // Spinners still report their selection later, once laid out, which onItemSelected filters
        // out.
        bindSettings();

        themeSpinner.setOnItemSelectedListener(this);
        customColorTextCheck.setOnCheckedChangeListener(this);
        customColorIconCheck.setOnCheckedChangeListener(this);
        itemStyleCheck.setOnCheckedChangeListener(this);
        searchBoxCheck.setOnCheckedChangeListener(this);
        scrollableCheck.setOnCheckedChangeListener(this);
        listStyleSpinner.setOnItemSelectedListener(this);
        animationSpinner.setOnItemSelectedListener(this);
        animationSpeedBar.setOnSeekBarChangeListener(this);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        widthSeekBar.setOnSeekBarChangeListener(this);
        iconSmallButton.setOnClickListener(this);
        iconMediumButton.setOnClickListener(this);
        iconLargeButton.setOnClickListener(this);
        sortButton.setOnClickListener(clickListener);

        // Runs last, so the visibility rules apply to widgets that already hold the bound values.
        applyVisibility(view);

        return view;
    }

    /**
     * Each row the bar does not support is hidden whole. Sorting is the only one that also
     * refreshes a control when supported, the sort button.
     */
    private void applyVisibility(View view) {
        if (item != null) {
            updateLayoutVisibility(item.itemStyle == 0);
            if (!item.supportsText())
                view.findViewById(R.id.layout_item_style).setVisibility(View.GONE);
            if (!item.supportsSorting())
                view.findViewById(R.id.layout_list_style).setVisibility(View.GONE);
            else
                updateSortButton(item.sortOrder);
            if (!item.supportsScrollable())
                view.findViewById(R.id.layout_scrollable).setVisibility(View.GONE);
            if (!item.supportsTheme())
                view.findViewById(R.id.layout_change_theme).setVisibility(View.GONE);
            if (!item.supportsWidth())
                view.findViewById(R.id.layout_edit_width).setVisibility(View.GONE);
            if (!item.supportsCustomColor())
                view.findViewById(R.id.layout_custom_color).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (item != null) {
            // Consumes only the first theme callback after binding a theme that was not found;
            // later selections go to the branch below.
            if (parent.equals(themeSpinner) && skipInitialThemeSelection) {
                skipInitialThemeSelection = false;
            } else if (parent.equals(themeSpinner)) {
                int currentTheme = item.themeId;
                item.themeId = ((ThemeConfig.ThemeItem) parent.getItemAtPosition(position)).themeValue;
                // The spinners report the selection already bound when first laid out; that is no
                // edit, so nothing is saved.
                if (currentTheme == item.themeId)
                    return;
                saveSettings();
                showDialog(getActivity(), "SELECT_THEME", "Theme " + currentTheme + " -> " + item.themeId);
            } else if (parent.equals(listStyleSpinner)) {
                // The spinner position is the sort order itself; reselecting the current order
                // returns before any save, skipping persistItem too.
                if (item.sortOrder == position)
                    return;
                item.sortOrder = position;
                saveSettings();
                updateSortButton(item.sortOrder);
            } else if (parent.equals(animationSpinner)) {
                // The position is the animation index. An unchanged index returns early, so the
                // initial layout callback saves nothing.
                if (item.getAnimation() == position)
                    return;
                item.setAnimation(position);
                saveSettings();
                updateSpeedEnabled(position);
            }
        }

        persistItem();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Every menu item is reported as handled, but only the apply item writes the bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.apply)
            persistItem();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.equals(transparencySeekBar)) {

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Values are saved only when a drag ends, so a drag produces one save and not one per progress
     * step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.equals(animationSpeedBar)) {
            item.setAnimDuration(2000 - seekBar.getProgress());
            saveSettings();
        } else if (seekBar.equals(transparencySeekBar)) {
            item.alpha = seekBar.getProgress();
            saveSettings();
        } else if (seekBar.equals(widthSeekBar)) {
            // Converts back from the offset: for example, minWidth 200 plus progress 300 stores
            // expandWidth 500.
            item.expandWidth = minWidth + seekBar.getProgress();
            saveSettings();
        }

        persistItem();
    }
}
