/*
 * Describes one launchable app, identified by a package and an optional class name, as a sidebar
 * action. The pair is written as "pkg@clazz" by flatten and read back by unflatten, and equality
 * is based on the same pair. Label and icon come from Util lookups, a tap starts the launch intent
 * Util builds, and a long press opens the app's details screen in system settings.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.util.Util;

public class AppLaunchAction extends Action {

    private String pkg;
    private String clazz;
    /**
     * Filled on the first getLabel call and reused by every later call.
     */
    private String mCachedLabel = null;

    public String getPkg() {
        return pkg;
    }

    public String getClazz() {
        return clazz;
    }

    public AppLaunchAction() {
        super(88888);
    }

    public AppLaunchAction(String pkg, String clazz) {
        super(88888);
        this.pkg = pkg;
        this.clazz = clazz;
    }
    
	 public AppLaunchAction(String pkg) {
	        super(88888);
	        this.pkg = pkg;
	        this.clazz ="";
	    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }


	@Override
	public String flatten() {
		// An empty or null class still writes the trailing separator, e.g. package com.a with no
		// class gives "com.a@".
		return TextUtils.isEmpty(clazz)?pkg+"@":pkg + "@" + clazz;
	}

	@Override
	public boolean equals(Object o) {
		boolean result=true;
		if(o==null) result= false;
		else if(o instanceof AppLaunchAction){
			AppLaunchAction app=(AppLaunchAction)o;
			// With a class set, package and class must both match; with an empty class only the
			// package is compared, so com.a with no class equals com.a with class .Main.
			if(!TextUtils.isEmpty(clazz)){
				if(clazz!=null && clazz.equals(app.getClazz()) && pkg!=null && pkg.equals(app.getPkg())){
					result=true;
				}else{
					result=false;
				}
			}else{
				if(pkg!=null && pkg.equals(app.getPkg()))
					result=true;
				else
					result=false;
			}

		}else
			result= super.equals(o);
		return result;
	}


	@Override
	public void unflatten(String extra) {
		  if (!TextUtils.isEmpty(extra)) {
	            // String.split drops trailing empty parts, so "com.a@" yields one part and sets
	            // clazz to null, while "com.a@.Main@x" yields three and keeps only the first two;
	            // null or empty input leaves both fields unchanged.
	            String[] parts = extra.split("@");
	            if (parts.length >= 2) {
	                pkg = parts[0];
	                clazz = parts[1];
	            } else if (parts.length == 1) {
	                pkg = parts[0];
	                clazz = null;
	            }
	        }

	}

    @Override
    public String getLabel(Context context) {
    	if(mCachedLabel==null)
    		 mCachedLabel= Util.getName(context, pkg, clazz);
    	
    	        return  mCachedLabel;
    	    }


    @Override
    public Drawable getIcon(Context context, ColorFilter color_active,
    		ColorFilter color_deactive) {
    	return Util.getComponentIcon(context, pkg, clazz);
    }

    @Override
    public void execute(Context context) {
        Intent intent = Util.getLaunchIntent(context, pkg, clazz);
        context.startActivity(intent);
    }

    @Override
    public boolean executeLongClick(Context context) throws Exception{
        // Each attempt catches any Throwable, so a failure shows up in the return value instead of
        // being thrown: true if either screen started.
        boolean ok = false;
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pkg))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
            ok = true;
        } catch (Throwable e) {
            ok = false;
            e.printStackTrace();
        }

        if (!ok) {
            try {
                // fall back to the legacy installed app details screen
                Intent intent = new Intent();
                intent.setClassName("com.android.settings",
                        "com.android.settings.InstalledAppDetails");
                intent.putExtra("pkg", pkg)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ok = true;
            } catch (Throwable e) {
                ok = false;
                e.printStackTrace();
            }
        }

        return ok;

    }
}
