/*
 * Represents automatic screen rotation as a sidebar action: the accelerometer-rotation system
 * setting picks the icon tint, a tap hands toggling to DisplayUtil, and a long press opens the
 * display settings screen.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.util.DisplayUtil;

public class AutoRotateAction extends Action{
	
	 public AutoRotateAction() {
	        super(6);
	    }

	 @Override
	    public Drawable getIcon(Context context,ColorFilter color_active,ColorFilter color_deactive) {
		 // A fresh drawable is loaded on each call and tinted by the state read at that moment.
		 Drawable res= context.getResources().getDrawable(R.drawable.action_rotation_white);
		 if(isActive(context))
				res.setColorFilter(color_active);
			else 
				res.setColorFilter(color_deactive);
			return res;
	    }
	    
	    /**
	     * A stored value of 1 means rotation follows the sensor; any other value or a missing
	     * setting reads as off.
	     */
	    public boolean isActive(Context context) {
		 try {
	            return  Settings.System.getInt(context.getContentResolver(),
	                    Settings.System.ACCELEROMETER_ROTATION) ==1 ? true: false;
	        } catch (Settings.SettingNotFoundException e) {
	            return false;
	        }
	    }

	    @Override
	    public String getLabel(Context context) {
	        return context.getString(R.string.autoration);
	    }

	    @Override
	    public void execute(Context context) {
	        DisplayUtil.toggleScreenRotation(context);
	    }
	    
	    @Override
	    public boolean executeLongClick(Context context) {
	        startSettingActivity(context, Settings.ACTION_DISPLAY_SETTINGS);
	        return true;
	    }
}
