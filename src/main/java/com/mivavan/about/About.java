/*
 * Shows an about screen as a two-page swipeable pager, with an about page and a recommended-apps
 * page, a title strip bound to the pager and an optional ad slot. The static start method packs
 * the ad choice into the launch intent, and onCreate reads it back. The inner adapter builds both
 * fragments once and names each page by its position.
 */
package com.mivavan.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.belrolia.sidebar.R;
import com.mivavan.about.ads.AdActivity;
import com.mivavan.about.transformer.PageTransformer;
import com.mivavan.about.ourapps.AboutFragment;
import com.mivavan.about.ourapps.OurAppsFragment;
import com.viewpagerindicator.TitlePageIndicator;

import org.ads.core.AdHelper;

import java.util.ArrayList;

public class About extends AdActivity {
	private ViewPager pager;
	
	/**
	 * Sets FLAG_ACTIVITY_NEW_TASK so the screen can be launched from any context, not only from an
	 * activity.
	 */
	public static void start(Context context, boolean showAds) {
		Intent intent = new Intent(context, About.class);
		intent.putExtra("ex_ad", showAds);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_activity_about);
		
		// The extra defaults to false, so a launch that doesn't go through start shows no ad.
		if (getIntent().getBooleanExtra("ex_ad", false)) {
			AdHelper.showAd(this, R.id.ad_container);
		}
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new AboutPagerAdapter(getSupportFragmentManager()));
		pager.setPageTransformer(true, new PageTransformer());
		
		TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.page_indicator);
		// The indicator reads the pager's adapter, so it is bound only after setAdapter.
		titleIndicator.setViewPager(pager);
	}
	
	private class AboutPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Both fragments are created in the constructor and kept here, and getItem hands out these
		 * same instances rather than new ones.
		 */
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		public AboutPagerAdapter(FragmentManager fm) {
			super(fm);
			
			pages.add(new AboutFragment());
			pages.add(new OurAppsFragment());
		}
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			// Any position other than 0 or 1 gets an empty title; with two pages only 0 and 1
			// occur.
			switch (position) {
				case 0:
					title = getString(R.string.about_us);
					break;
				case 1:
					title = getString(R.string.recommned_apps);
					break;
			}
			
			return title;
		}
	}
}
