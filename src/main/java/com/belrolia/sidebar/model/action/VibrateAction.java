/*
 * A sidebar toggle between vibrate and ringing. The icon uses the first filter only while the
 * ringer mode is vibrate, and it refreshes on ringer mode change broadcasts. A click cycles the
 * AudioManager ringer mode, and a long press opens the system sound settings.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;

public class VibrateAction extends SidebarAction {
	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.action_vibrate_white);
		// Only vibrate counts as on, so normal and silent modes both get the second filter.
		if (isVibrateMode(context)) {
			drawable.setColorFilter(colorFilter);
		} else {
			drawable.setColorFilter(colorFilter2);
		}
		return drawable;
	}

	@Override
	public void registerFilter(IntentFilter intentFilter) {
		intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.vibration_mode);
	}

	@Override
	public boolean onLongClick(Context context) {
		// Unlike the click, this leaves the ringer mode unchanged and consumes the long press.
		startAction(context, Settings.ACTION_SOUND_SETTINGS);
		return true;
	}

	@Override
	public void onClick(Context context) {
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Normal and silent both go to vibrate, and vibrate goes to normal, so silent is never
		// reached from here. Any other value returned is left unchanged.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		}
	}

	public boolean isVibrateMode(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	public VibrateAction() {
		super(14);
	}
}
