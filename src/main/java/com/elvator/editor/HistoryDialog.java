/*
 * Shows a full-screen list whose rows and key handling come from a stack of HistoryAction pages,
 * with the top page as the current one. navigateTo pushes a new page after saving the leaving
 * page's selected row and scroll offset, or restores those saved values for a page already on the
 * stack. onBackPressed pops the top page and navigates to the one below it, and dismisses the
 * dialog when only one page remains. Gestures and row clicks are forwarded to the current page.
 * listView is only assigned in onCreate, so refresh and navigateTo must not run before the dialog
 * is shown.
 */
package com.elvator.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.gesture.action.TouchAction;
import com.elvator.common.gesture.GestureHelper.OnTouchActionListener;
import com.elvator.common.view.CommonGestureListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * One page of the dialog, which fills the rows and reacts to taps and keys. The dialog writes
	 * selectedPos and scrollTop when another page is pushed on top, and reads them back when this
	 * page becomes current again.
	 */
	public static abstract class HistoryAction {
		public abstract String getTitle();

		public abstract void fillItems(List<BaseItem> items);

		public void onItemTap(BaseItem item) {
			// default do nothing
		}

		public void onItemOpen(HistoryDialog dialog, BaseItem item) {
			// default do nothing
		}

		public void onCommandTap(HistoryDialog dialog, CommandItem item) {
			// default do nothing
		}

		public void onDeleteKey() {
		}

		public void onMenuKey() {
		}

		public void onConfirm() {
		}

		int selectedPos;
		/**
		 * Stays -1 until a selected row's top offset has been saved, which keeps navigateTo from
		 * restoring a scroll position that was never recorded.
		 */
		int scrollTop = -1;
	}

	/**
	 * Speaks the hint before showing the dialog; the listener runs when the last page is popped or
	 * the dialog is otherwise dismissed.
	 */
	public static void open(Activity activity, String hint, HistoryAction start, OnDismissListener dismiss) {
		SpeakServiceManager.getInstance().speak(hint);
		Dialog dialog = new HistoryDialog(activity, start);
		dialog.setOnDismissListener(dismiss);
		dialog.show();
	}

	/**
	 * The start page is the bottom of the stack, so a back press on it closes the dialog instead
	 * of popping.
	 */
	public HistoryDialog(Context context, HistoryAction start) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		current = start;
		stack.add(start);
	}

	private final List<BaseItem> items = new ArrayList<BaseItem>();

	private final List<HistoryAction> stack = new ArrayList<HistoryAction>();

	private HistoryAction current;
	public CommonGestureListView listView;

	/**
	 * Refills the current page in place and keeps the adapter; an empty page is treated like a
	 * back press, which pops it or, on the last page, closes the dialog.
	 */
	public void refresh() {
		items.clear();
		current.fillItems(items);
		if (items.isEmpty()) {
			onBackPressed(); // nothing to show
		} else {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void navigateTo(HistoryAction next) {
		current = next;
		SpeakServiceManager.getInstance().speak(next.getTitle());

		// Stack membership decides the mode: a page not yet on the stack is pushed, while a page
		// already there (as after onBackPressed pops the one above it) has its saved position
		// restored.
		boolean hasCache = stack.contains(next);
		if (!hasCache) {
			if (!stack.isEmpty()) {
				HistoryAction last = stack.get(stack.size() - 1);
				last.selectedPos = listView.getSelectedPosition();
				View selected = listView.getMySelectedView();
				if (selected != null)
					last.scrollTop = selected.getTop();
			}
			stack.add(next);
		}

		items.clear();
		current.fillItems(items);
		if (items.isEmpty()) {
			onBackPressed(); // nothing to show
		} else {
			listView.setItemsData(items);
			// Both saved values must be non-negative; a page that was left with no selected view
			// keeps scrollTop at -1 and reopens at the list's default position.
			if (hasCache && next.selectedPos >= 0 && next.scrollTop >= 0) {
				listView.setSelection(next.selectedPos, false, false);
				listView.setSelectionFromTop(next.selectedPos, next.scrollTop);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Context context = getContext();
		if (stack.size() <= 1) {
			SpeakServiceManager.getInstance().speakAsync(context.getString(R.string.back));
			dismiss();
		} else {
			// The popped page is discarded along with its saved position; the page below is still
			// on the stack, so navigateTo treats it as cached and restores it.
			stack.remove(stack.size() - 1);
			HistoryAction last = stack.get(stack.size() - 1);
			SpeakServiceManager.getInstance().speak(context.getString(R.string.back) + last.getTitle());
			navigateTo(last);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		Context context = getContext();

		listView = (CommonGestureListView) findViewById(R.id.list);
		listView.setLongClickable(true);

		// A stored value of -1 means unset, so the system setting is read next and defaults to the
		// first theme; any value other than the two known themes leaves the layout's own colours.
		int listTheme = SpeakServiceManager.getInstance().getIntSetting("ListTouchFormSet", -1);
        if (listTheme == -1){
          listTheme = Settings.System.getInt(getContext().getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
        }
		if (listTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
			listView.setBackgroundResource(R.color.common_list_bg);
			listView.setDivider(context.getResources().getDrawable(R.color.common_list_divider));
			listView.setDividerHeight(1);
		} else if (listTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
			listView.setBackgroundResource(R.color.common_list_bg_2);
			listView.setDivider(context.getResources().getDrawable(R.color.common_list_divider_2));
			listView.setDividerHeight(1);
		}

		// tap the selected item, then confirm
		listView.addGestureListener(4, new OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
				int index = listView.getSelectedPosition();
				// An out-of-range selection, such as -1 when nothing is selected, passes null to
				// onItemTap; onConfirm runs either way.
				BaseItem sel = (index < 0 || index >= items.size()) ? null : items.get(index);
				current.onItemTap(sel);
				current.onConfirm();
			}
		});

		// delete key
		listView.addGestureListener(-8, new OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
				current.onDeleteKey();
			}
		});

		// menu key
		listView.addGestureListener(23, new OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
				current.onMenuKey();
			}
		});

		// back key
		listView.addGestureListener(3, new OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
				HistoryDialog.this.onBackPressed();
			}
		});
		// Unlike refresh, this first fill does not treat an empty start page as a back press.
		current.fillItems(items);

		listView.setExtendsTouchFormActivity(false);
		listView.setItemsData(items);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// position indexes items directly, which relies on setItemsData having been given this
		// same list.
		BaseItem item = items.get(position);
		if (item instanceof CommandItem) { // command item
			current.onCommandTap(this, (CommandItem) item);
		} else { // other items
			current.onItemOpen(this, item);
		}
	}
}
