/*
 * Holds the current Bar and the two views that show it, a SidebarView and a GestureView, both
 * inflated in the constructor. setService gives each view the service, the WindowManager and the
 * other view, so each view can reach the other. The remaining methods store new bar data where
 * they receive it, then pass each update or setting change on to the views.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.GestureView;
import com.belrolia.sidebar.view.SidebarView;

public class SidebarModel {
	private Bar bar;
	private final SidebarService service;
	private final Context context;
	private SidebarView mSidebarView;
	private GestureView mGestureView;
	private final WindowManager wm;

	
	public SidebarView getSidebarView() {
		return mSidebarView;
	}
	
	public void setSidebarView(SidebarView view){
		this.mSidebarView = view;
	}
	
	public GestureView getGestureView() {
		return mGestureView;
	}
	
	public void setGestureView(GestureView view) {
		this.mGestureView = view;
	}
	
	public Context getContext(){
		return this.context;
	}
	
	public SidebarModel(SidebarService service, Bar bar) {
		this.service = service;
		// The service doubles as the Context for system services and layout inflation.
		this.context = service;
		this.bar = bar;
		
		this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSidebarView = (SidebarView) inflater.inflate(R.layout.sidebar_layout_new,null);
		mSidebarView.setBar(this.bar);
		mGestureView = (GestureView) inflater.inflate(R.layout.sidebar_gesture_view,null);
		mGestureView.setBar(this.bar);
		// Must run after both views are inflated, because setService hands each view to the other.
		setService();
	}
	
	public void onSetpadding(boolean hideBar) {
		if (hideBar == false) {
			// With the bar not hidden, the sidebar is pushed down by the status bar height.
			mSidebarView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
		} else {
			mSidebarView.setPadding(0, 0, 0, 0);
		}
	}
	
	public void setBar(Bar bar) {
		this.bar = bar;
		// Null checks let setBar run even after a view was replaced with null through its setter.
		if(mSidebarView != null) {
			mSidebarView.setBar(bar);
		}
		if(mGestureView != null) {
			mGestureView.setBar(bar);
		}
	}
	
	public void setService() {
		mSidebarView.setService(service,wm,mGestureView);
		mGestureView.setService(service, wm, mSidebarView);
	}
	
	public void forceOpenBar(long barId) {
		// Opens only when the requested id matches this model's bar; other ids are ignored.
		if(bar.mId == barId) {
			mSidebarView.forceOpenBar(true);
		}
	}
	
	public Bar getBar() {
		return bar;
	}
	
	public void onBarDataUpdated(Bar bar) {
		this.bar = bar;
		
		mSidebarView.onBarDataUpdated(this.bar);
		mGestureView.onBarDataUpdated(this.bar);
	}
	
	public void onBarSettingChanged(Bundle bundle) {
		mGestureView.onBarSettingChanged(bundle);
		mSidebarView.onBarSettingChanged(bundle);
	}
	
	public void onSidebarSettingChanged(Bundle bundle) {
		mSidebarView.onSidebarSettingChanged(bundle);
		mGestureView.onSidebarSettingChanged(bundle);
	}
	
	public void onGestureSettingChanged(Bundle bundle) {
		// Gesture settings reach only the gesture view, through its onSidebarSettingChanged.
		mGestureView.onSidebarSettingChanged(bundle);
	}
	
	public void setSettingActiveBar(long idBar) {
		mGestureView.setSettingActiveBar(idBar);
	}

	public void onBarDataLoaded(Bar barData) {
		// The bar is stored before the null check, so it is kept even when a view is absent and
		// the views are skipped.
		this.bar = barData;
		if (mSidebarView == null || mGestureView == null) {
			return ;
		}
		mSidebarView.onBarDataLoaded(this.bar);
		mGestureView.onBarDataLoaded(this.bar);
	}
}
