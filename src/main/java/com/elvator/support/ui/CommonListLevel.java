/*
 * Adapts a CommonListFragment to the activity's LevelInfo stack. The page serves as click handler,
 * item preparer and help preparer. Its prompt, followed by a comma, and its help text become the
 * level's strings. Each query and event is forwarded to the page, with false or null returned when
 * there is none.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;

public class CommonListLevel extends ListTouchFormActivity.LevelInfo {
	protected CommonListFragment handler = null;
	
	public CommonListLevel(CommonListFragment handler){
		// No source list is passed, so items come only from the page acting as preparer.
		this(null, handler, handler, handler);
		this.setStrings(handler.getPromptText() + ",", handler.getHelpText());
		this.handler = handler;
	}
	

	private CommonListLevel(int[] srcList, AdapterView.OnItemClickListener clickHandler,
			ListTouchFormActivity.ItemsPreparer preparer, ListTouchFormActivity.ItemsPreparer helpItemPreparer) {
		super(srcList, clickHandler, preparer, helpItemPreparer);
	}

	public String getBackConfirmPromt(){
		return handler != null ? handler.getBackConfirmPromt() : null;
	}
	
	public CommonListFragment getCurrentPage(){
		return handler;
	}
	
	public boolean isBackConfirm(){
		return handler != null && handler.isBackConfirm();
	}
	
	public boolean isMenuAttached() {
		return handler != null && handler.isMenuAttached();
	}
	
	public boolean isTopLevel() {
		return handler != null && handler.isTopLevel();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(handler != null)
			handler.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onRightFling() {
		if(handler != null)
			handler.onRightFling();
	}
}
