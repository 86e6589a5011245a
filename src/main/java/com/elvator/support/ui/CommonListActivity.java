/*
 * Hosts a stack of list pages: each page is a CommonListFragment wrapped in a CommonListLevel,
 * pushed with enter and popped with back or the back key. Unless TTS is forbidden, it binds the
 * speech service, keeps the binder in the static mService and hands it to SpeakServiceManager.
 * Back presses, activity results, the menu key and the right-edge flick are routed to the current
 * level, which forwards them to its page.
 */
package com.elvator.support.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import speech.remote.SpeakService;

import com.elvator.common.BaseItem;
import com.elvator.common.CursorGestureConfig;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.CommonUtils;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.common.gesture.action.TouchAction;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.GestureListBinder;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

import java.util.List;

public class CommonListActivity extends ListTouchFormActivity {

	/**
	 * Static, so every instance of this activity shares it; it is set on connect and cleared on
	 * disconnect.
	 */
	public static SpeakService mService;

	/** Callbacks for binding the speech service. */
	protected ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = SpeakService.Stub.asInterface(service);
			SpeakServiceManager.getInstance().connectService(mService, CommonListActivity.this, mConnection);
			// The subclass hook runs only after the manager has been given the new service.
			onServiceConneted();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
			SpeakServiceManager.getInstance().connectService(mService, CommonListActivity.this, mConnection);
		}
	};

	public void back() {
		back(true);
	}

	public void back(boolean check) {
		// Level 1 is the root page, so going back from it closes the activity instead of popping a
		// level.
		if(mCurrentLevel == 1)
			finish();
		else super.notifyBackToPreviousLevel(this, 1, check);
	}

	public void enter(CommonListFragment newPage) {
		super.notifyNewLevelEnter(this, new CommonListLevel(newPage));
	}

	public CommonListFragment getCurrentFragment() {
		CommonListLevel level = getCurrentLevel();
		if(level != null)return level.getCurrentPage();
		return null;
	}
	
	public CommonListLevel getCurrentLevel(){
		LevelInfo info = null;
		// mCurrentLevel is 1-based, so level n is stored at index n-1 of mLevelList. Returns null
		// at level 0 or when the top entry is a LevelInfo of another type.
		return mCurrentLevel > 0 && (info = mLevelList.get(mCurrentLevel - 1)) instanceof CommonListLevel ?
				(CommonListLevel)info : null;
	}
	
	public BaseAdapter getListAdapter(){
		return mListAdapter;
	}
	
	public List<BaseItem> getListItems(){
		return mItemList;
	}
	
	public CommonGestureListView getListView(){
		return mListView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every CommonListLevel on the stack receives the result, not just the top one, so each
		// page must check requestCode itself.
		for(LevelInfo level : mLevelList)
			if(level instanceof CommonListLevel)
				((CommonListLevel)level).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed(){
		CommonListLevel level = getCurrentLevel();
		// A top-level page or the root level lets the base class handle back. Otherwise, a page
		// that asks for confirmation shows a dialog and pops only on confirm, and any other page
		// pops at once.
		if(mCurrentLevel > 0 && level != null && level.isTopLevel())
			super.onBackPressed();
		else if(mCurrentLevel == 1)
			super.onBackPressed();
		else if(level != null && level.isBackConfirm()){
			String prompt = level.getBackConfirmPromt();
			// Uses the generic unsaved-changes string when the page returns no prompt.
			ConfirmDialog dialog = new ConfirmDialog(mContext, prompt == null ? 
					getString(R.string.you_have_not_saved) : prompt);
			dialog.setCancelText(level.getCurrentPage().getPromptText());
			dialog.setOnResultListener(new FullScreenDialog.onResultListener(){
				@Override
				public void onResult(boolean confirm) {
					if(confirm)
						notifyBackToPreviousLevel(CommonListActivity.this);
				}});
			dialog.show();
		}else notifyBackToPreviousLevel(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cursor gestures are turned off when the companion app is installed
		if(!CursorGestureConfig.isInstanceCreated()){
			boolean inApp = false;
			PackageManager pm = this.getPackageManager();
			try {
			    PackageInfo info = pm.getPackageInfo("com.elvator.phoneapp.kc", PackageManager.GET_META_DATA);
			    info.packageName = info.packageName;
			    // Reaching this line means the lookup did not throw; NameNotFoundException leaves
			    // inApp false, so gestures stay enabled.
			    inApp = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
			CursorGestureConfig.getInstance().setEnabled(!inApp);
		}
		super.onCreate(savedInstanceState);
		CommonUtils.getAppDataDir(this);
		CommonUtils.init(this);

		SpeakServiceManager.getInstance().initAccessibility(this);
		// With TTS forbidden, no service is bound and the entry prompt is cleared.
		if (!Fusion.forbiddenTTS())
			SpeakServiceManager.bindSpeakService(this, mConnection);
		else
			mEnterString = null;
		if (mListView != null) {
			// Right edge flick (4) is passed to the current level
			mListView.addGestureListener(4, new GestureHelper.OnTouchActionListener() {
				@Override
				public void onTouchActionPerformed(MotionEvent arg0, TouchAction arg1) {
					CommonListLevel level = getCurrentLevel();
					if(level != null)
						level.onRightFling();
				}});
		}
		// When the layout has an imageView, gestures made on it are also fed to the list view.
		View iv = findViewById(R.id.imageView);
		if(iv != null && mListView != null){
			GestureHelper gh = new GestureHelper(this, iv);
			new GestureListBinder(mListView).attach(gh);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbind from the service
		try {
			// Unbinds only under the same condition that onCreate used to bind; any exception is
			// swallowed so super.onDestroy still runs.
			if (!Fusion.forbiddenTTS())
				unbindService(mConnection);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			CommonListLevel level = getCurrentLevel();
			// When the current page has a menu attached, the menu key acts like a right flick and
			// the method returns false; otherwise the base class handles the key.
			boolean rightFlingNow = level != null && level.isMenuAttached();
			if (rightFlingNow) {
				level.onRightFling();
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Empty hook, called each time the speech service connects; subclasses override it to act once
	 * mService is set.
	 */
	public void onServiceConneted(){
		
	}
	
	public void refreshListView(AdapterView.OnItemClickListener handler){
		this.setData(this, null, handler);
	}
	
	public void setPrompt(String prompt){
		// Replaces the text spoken on entry; onCreate sets it to null when TTS is forbidden.
		this.mEnterString = prompt;
	}
}
