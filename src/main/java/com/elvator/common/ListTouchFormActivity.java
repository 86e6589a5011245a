/*
 * Abstract base activity that shows a menu as a list with a stack of nested levels, and runs in
 * one of two modes chosen by CursorGestureConfig.isEnabled(). With cursor mode on, it uses
 * CommonNormalListView and skips speech, themes and key forwarding; otherwise it uses
 * CommonGestureListView with spoken prompts, sound effects and restored scroll positions.
 * Subclasses fill mItemList through setData, then call notifyNewLevelEnter and
 * notifyBackToPreviousLevel to push and pop LevelInfo entries, and each push or pop rebuilds the
 * list through setData. Placeholder items marked isDummy are filled lazily through updateItems
 * when they scroll into view or when a fling stops.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListView;
import com.elvator.common.view.CommonNormalListView;
import com.elvator.common.view.ViewBackgrounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类用来实现列表形式的菜单文档
 * 
 */
@TargetApi(15)
public abstract class ListTouchFormActivity extends TouchFormActivity {

	/**
	 * Layout given to setContentView in onCreate, so setmListLayout must run before
	 * super.onCreate. In cursor mode the default list layout is swapped for normal_list, but a
	 * custom layout is kept.
	 */
	private int mListLayout = CommonLayoutRes.list;

	/**
	 * Only one of these two views is assigned in onCreate, depending on the mode, and the other
	 * stays null; this is why almost every method branches on CursorGestureConfig.isEnabled().
	 */
	public CommonGestureListView mListView;
	public CommonNormalListView mNormalListView;
	/**
	 * Backing list handed to the active list view by setData. setData clears it only when ids is
	 * non-null, so null ids keep whatever an ItemsPreparer or subclass put here.
	 */
	public List<BaseItem> mItemList = new ArrayList<BaseItem>();
	/**
	 * Reassigned on every setData from the active view's adapter.
	 */
	public BaseAdapter mListAdapter;
	public CommonUtils.Marker gestureListener = null;

	/**
	 * Settings.System key read by getListTheme when the content provider gives no usable theme.
	 */
	public static final String PREKEY_LIST_THEME = "ListTouchFormSet";

	public static int LISTTOUCHFORMTHEME_1 = 1;
	public static int LISTTOUCHFORMTHEME_2 = 2;

	/**
	 * Static, so it is shared by every instance; notifyThemeChange overwrites it.
	 */
	public static int LISTTOUCHFORMTHEME = LISTTOUCHFORMTHEME_1;

	/**
	 * The provider's update() row count is used as the theme number. If the call throws or returns
	 * 0 or less, the Settings.System value is used, with theme 1 as its default. For example, a
	 * return of 2 gives theme 2, and a missing provider prints the exception and falls through to
	 * the setting.
	 */
	public static int getListTheme(Context context) {
		ContentResolver cr = context.getContentResolver();
		int theme = 0;
		try {
			theme = cr.update(Uri.parse("content://com.elvator.phoneapp/get_list_theme"), new ContentValues(), "1=1", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (theme <= 0) {
			theme = Settings.System.getInt(cr, ListTouchFormActivity.PREKEY_LIST_THEME, ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
		}

		return theme;
	}
	
	@Override
	protected String getContextHelpString() {
        // In cursor mode no help text is offered at all.
        if (CursorGestureConfig.isEnabled()) {
        	return "";
        }
        
        // Prefers the current level's help, then the first level's, then the activity-wide
        // mContextHelpString. For example, at depth 3 with null help on level 3, level 1's help is
        // returned; the size checks guard against mCurrentLevel running ahead of mLevelList.
        if (mCurrentLevel > 0) {
			if (mLevelList.size() > mCurrentLevel - 1) {
				LevelInfo level = mLevelList.get(mCurrentLevel - 1);
				if (level.contextHelpString != null) {
					return level.contextHelpString;
				}
			}
			if (mLevelList.size() > 0) {
				LevelInfo level = mLevelList.get(0);
				if (level.contextHelpString != null) {
					return level.contextHelpString;
				}
			}
		}
		if (mContextHelpString != null) {
			return mContextHelpString;
		}

		return "";
	}
	
	protected String mPrefixStr = null;

	protected String mSuffixStr = null;

	/**
	 * When false, onResume skips the postOnCreate prompt, but the theme is still reapplied.
	 */
	public boolean ifPlayEnterStringOnResume = true;// 激活播报

	/**
	 * Registered by setData in gesture mode only. When a dummy item at position becomes visible
	 * and stop is false, only that one item is refreshed, as the range [position, position + 1).
	 * No adapter refresh is made here.
	 */
	CommonListView.OnItemShowingListener onItemShowingListener = new CommonListView.OnItemShowingListener() {

		@Override
		public void onItemShowing(int position, boolean stop) {
			
			if (!stop && mItemList.get(position).isDummy) {
				updateItems(position, position + 1);
			}
		}
	};
	/**
	 * Scans the visible range inclusively and bounds-checks each index, because first and last may
	 * fall outside mItemList. Every dummy is updated on its own, and the adapter is notified at
	 * most once, only if something changed.
	 */
	CommonListView.OnListFlingStopedListener onListFlingStopedListener = new CommonListView.OnListFlingStopedListener() {

		@Override
		public void onFlingStopped(int first, int last) {
			boolean needUp = false;
			for (int i = first; i <= last; i++) {
				if (i >= 0 && i < mItemList.size() && mItemList.get(i).isDummy) {
					updateItems(i, i + 1);
					needUp = true;
				}
			}
			if (needUp) {
				mListAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Run just before setData when a level is entered or returned to, so it can rebuild mItemList,
	 * which matters when a level has null ids.
	 */
	public interface ItemsPreparer {
		public void doSomethingWithItemList();
	}

	/**
	 * One menu level. ids are string resource ids used both as item ids and as item text;
	 * descriptionStrIds may be shorter than ids or null.
	 */
	public static class LevelInfo {
		int[] ids;

		int[] descriptionStrIds;
		AdapterView.OnItemClickListener listener;
		public String enterString;
		String contextHelpString;
		ItemsPreparer idsPrepareEnter;
		ItemsPreparer idsPrepareBack;

		/**
		 * A value of -1 means nothing is saved. Both fields are written on the level being left
		 * when a deeper level is entered in gesture mode, and are restored on return only if both
		 * are 0 or more.
		 */
		int savedItemIndex;// 需要保存上一层
		int savedDistanceFromTop;// 需要保存上一层

		public LevelInfo(int[] ids, AdapterView.OnItemClickListener listener, ItemsPreparer idsPrepareEnter, ItemsPreparer idsPrepareBack) {
			this.ids = ids;
			this.listener = listener;
			this.idsPrepareEnter = idsPrepareEnter;
			this.idsPrepareBack = idsPrepareBack;

			this.savedItemIndex = -1;
			this.savedDistanceFromTop = -1;
		}

		public LevelInfo(int[] ids, int[] descriptionStrIds, AdapterView.OnItemClickListener listener, ItemsPreparer idsPrepareEnter,
				ItemsPreparer idsPrepareBack) {
			this.ids = ids;
			this.descriptionStrIds = descriptionStrIds;
			this.listener = listener;
			this.idsPrepareEnter = idsPrepareEnter;
			this.idsPrepareBack = idsPrepareBack;

			this.savedItemIndex = -1;
			this.savedDistanceFromTop = -1;
		}

		public void setStrings(String enterString, String contextHelpString) {
			this.enterString = enterString;
			this.contextHelpString = contextHelpString;
		}
	}

	/**
	 * Depth of the pushed levels, kept equal to mLevelList.size() by the notify methods. Level n
	 * sits at index n - 1, and 0 means no level has been pushed.
	 */
	public int mCurrentLevel = 0;
	/**
	 * These two string lists are cleared in onCreate.
	 */
	protected ArrayList<String> mEnterStrList = new ArrayList<String>();
	protected ArrayList<String> mContextHelpStrList = new ArrayList<String>();
	protected ArrayList<LevelInfo> mLevelList = new ArrayList<LevelInfo>();

	public AdapterView.OnItemClickListener getCurrentLevelListener() {
		// Needs mCurrentLevel of 1 or more, otherwise index -1 throws.
		return mLevelList.get(mCurrentLevel - 1).listener;
	}

	public void notifyBackToPreviousLevel(ListTouchFormActivity context) {
		notifyBackToPreviousLevel(context, 1);
	}

	public void notifyBackToPreviousLevel(ListTouchFormActivity context, int levels) {
		notifyBackToPreviousLevel(context, levels, true);
	}

	/**
	 * Pops levels entries but refuses unless at least one level would remain. For example, depth 3
	 * with levels 2 pops twice and shows index 0, while depth 2 with levels 2 returns with no
	 * change.
	 */
	public void notifyBackToPreviousLevel(ListTouchFormActivity context, int levels, boolean playSpeech) {
        if (CursorGestureConfig.isEnabled()) {
            if (mCurrentLevel < levels + 1)
                return;

            for (int i = 0; i < levels; i++) {
                mCurrentLevel--;
                // Decrementing first and then removing at the new depth always removes the top
                // entry, so the size stays equal to the depth.
                mLevelList.remove(mCurrentLevel);
            }

			LevelInfo level = mLevelList.get(mCurrentLevel - 1);
			if (level.idsPrepareBack != null) {
				level.idsPrepareBack.doSomethingWithItemList();
			}

			// With null ids, setData keeps the current mItemList, so the items placed there by
			// idsPrepareBack are the ones shown.
			if (level.ids != null)
				context.setData(context.mContext, level.ids, level.descriptionStrIds, level.listener);
			else
				context.setData(context.mContext, null, null, level.listener);
            
        } else {
            if (mCurrentLevel < levels + 1)
                return;

			// The running tip is stopped before the back sound plays, so the two do not overlap.
			mListView.stopTip();
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);

			for (int i = 0; i < levels; i++) {
				mCurrentLevel--;
				mLevelList.remove(mCurrentLevel);
			}

			LevelInfo level = mLevelList.get(mCurrentLevel - 1);
            if (level.idsPrepareBack != null) {
                level.idsPrepareBack.doSomethingWithItemList();
			}

			if (level.ids != null)
				context.setData(context.mContext, level.ids, level.descriptionStrIds, level.listener);
			else
				context.setData(context.mContext, null, null, level.listener);

			// The item is selected first, then setSelectionFromTop puts it back at the pixel
			// offset it had before the deeper level was entered.
			if (level.savedItemIndex >= 0 && level.savedDistanceFromTop >= 0) {
				mListView.setSelection(level.savedItemIndex, false, false);
				mListView.setSelectionFromTop(level.savedItemIndex, level.savedDistanceFromTop);
            }
			// Speaks the level's enter text followed by the selected item. A level without enter
			// text gets the full opening prompt again, but only when back at depth 1.
			if (playSpeech) {

                if (level.enterString != null) {
					String selectedStr = mListView.getSelectedItemSpeakString();
					SpeakServiceManager.getInstance().speak(level.enterString + selectedStr);
                } else {
                    if (mCurrentLevel == 1) {// 返回到第一层时需要重新播报输入字符串
                        postOnCreate();
                    }
                }
			}
		}
	}

	public void notifyNewLevelEnter(ListTouchFormActivity context, LevelInfo level) {
		notifyNewLevelEnter(context, level, null);
	}

	/**
	 * In gesture mode, the old level's selection is saved before mCurrentLevel grows and before
	 * setData replaces the items; after that the selection would refer to the new list.
	 */
	public void notifyNewLevelEnter(ListTouchFormActivity context, LevelInfo level, CommandItem.ItemActionListener iTouchAction) {
        if (CursorGestureConfig.isEnabled()) {

            mCurrentLevel++;
            mLevelList.add(level);

			if (level.idsPrepareEnter != null) {
				level.idsPrepareEnter.doSomethingWithItemList();
			}
            if (level.ids != null) {
                context.setData(context.mContext, level.ids, level.descriptionStrIds, level.listener, iTouchAction);
            } else {
                context.setData(context.mContext, null, null, level.listener, iTouchAction);
			}
            
        } else {
            mListView.stopTip();

			if (mCurrentLevel > 0) {
				LevelInfo oldLevel = mLevelList.get(mCurrentLevel - 1);
				oldLevel.savedItemIndex = mListView.getSelectedPosition();

				View view = mListView.getMySelectedView();
				// With no selected view, the old distance is left as it was, which is -1 if never
				// set, so the restore on return is skipped.
				if (view != null) {

					oldLevel.savedDistanceFromTop = view.getTop();
				}
			}

			mCurrentLevel++;
			mLevelList.add(level);

			if (level.idsPrepareEnter != null) {
				level.idsPrepareEnter.doSomethingWithItemList();
			}
			if (level.ids != null) {
				context.setData(context.mContext, level.ids, level.descriptionStrIds, level.listener, iTouchAction);
			} else {
				context.setData(context.mContext, null, null, level.listener, iTouchAction);
			}

			// No prompt is spoken on entering the first level, because that is left to
			// postOnCreate from onResume. Deeper levels play the back-to-previous-level sound
			// before their enter text.
			if (mCurrentLevel != 1 && level.enterString != null) {
				SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
				SpeakServiceManager.getInstance().speak(level.enterString);
			}
		}
	}

	/**
	 * Rereads the theme each time. Themes 1 and 2 set a background and a one-pixel divider; any
	 * other value leaves them unchanged, but default backgrounds are still reset and the adapter
	 * refreshed.
	 */
	public void notifyThemeChange() {
        if (CursorGestureConfig.isEnabled()) {
        	return;
        }
        
		LISTTOUCHFORMTHEME = getListTheme(this);
		if (LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
			mListView.setBackgroundResource(CommonColorRes.common_list_bg);
			mListView.setDivider(getResources().getDrawable(CommonColorRes.common_list_divider));
			mListView.setDividerHeight(1);
		} else if (LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
			mListView.setBackgroundResource(CommonColorRes.common_list_bg_2);
			mListView.setDivider(getResources().getDrawable(CommonColorRes.common_list_divider_2));
			mListView.setDividerHeight(1);
		}
		ViewBackgrounds.resetDefBackground();
		mListView.updateThemeBackground();

		if (mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
	}

	protected void setData(Context context, int[] ids, AdapterView.OnItemClickListener listener) {
		setData(context, ids, null, listener);
	}

	protected void setData(Context context, int[] ids, int[] descriptionStrIds, AdapterView.OnItemClickListener listener) {
		setData(context, ids, descriptionStrIds, listener, null);
	}

	/**
	 * Builds one CommandItem per id, with its text from getString(id). Descriptions pair by index,
	 * so ids of length 3 with descriptionStrIds of length 2 leave the third item without a
	 * description. A non-null itemAction is attached to every item.
	 */
	protected void setData(Context context, int[] ids, int[] descriptionStrIds, AdapterView.OnItemClickListener listener,
			CommandItem.ItemActionListener itemAction) {

		if (ids != null) {
			mItemList.clear();

			if (descriptionStrIds != null) {
				for (int i = 0; i < ids.length; i++) {
					int length = descriptionStrIds.length;

					if (itemAction == null) {
						mItemList.add(i < length ? new CommandItem(ids[i], context.getString(ids[i]), context.getString(descriptionStrIds[i]))
								: new CommandItem(ids[i], context.getString(ids[i])));
					} else {

						BaseItem newItem = i < length ? new CommandItem(ids[i], context.getString(ids[i]), context.getString(descriptionStrIds[i]))
								: new CommandItem(ids[i], context.getString(ids[i]));
						((CommandItem) newItem).iTouchAction = itemAction;
						mItemList.add(newItem);
					}
				}
			} else {
				if (itemAction == null) {
					for (int i = 0; i < ids.length; i++) {
						mItemList.add(new CommandItem(ids[i], context.getString(ids[i])));
					}
				} else {

					for (int i = 0; i < ids.length; i++) {
						BaseItem newItem = new CommandItem(ids[i], context.getString(ids[i]));
						((CommandItem) newItem).iTouchAction = itemAction;
						mItemList.add(newItem);
					}
				}
			}
		}

        // Binds mItemList to whichever view is active. The item-showing listener for dummy items
        // is set only in gesture mode, while the click listener is set in both modes.
        ListView listview;
        if (CursorGestureConfig.isEnabled()) {
            mNormalListView.setItemsData(mItemList);
			mListAdapter = (BaseAdapter) mNormalListView.getAdapter();
            listview = mNormalListView;
        } else {
			mListView.setItemsData(mItemList);
			mListView.setOnItemShowingListener(onItemShowingListener);
			mListAdapter = (BaseAdapter) mListView.getAdapter();
            listview = mListView;
        }
        listview.setOnItemClickListener(listener);
	}

	/**
	 * The three parameters are not read here. The current level's enter text plus the selected
	 * item is spoken first; if there is none, mEnterString, a comma and the selected item are
	 * spoken. A non-empty mLevelList with mCurrentLevel at 0 would index -1.
	 */
	protected void promptAtSituation(int cmdId, int prefixId, int commandType) {
        if (CursorGestureConfig.isEnabled()) {
        	return;
        }
        
		boolean played = false;
		if (mLevelList.size() > 0) {
			LevelInfo level = mLevelList.get(mCurrentLevel - 1);
			if (level.enterString != null && level.enterString.length() > 0) {
				String selectedStr = "";

				selectedStr = mListView.getSelectedItemSpeakString();
				SpeakServiceManager.getInstance().speakNow(this, level.enterString + selectedStr);
				played = true;
			}
		}

		if (mEnterString != null && mEnterString.length() > 0 && !played) {
			String speakStr = "";

			speakStr = mEnterString;
			speakStr += ",";
			speakStr += mListView.getSelectedItemSpeakString();
			SpeakServiceManager.getInstance().speakNow(this, speakStr);
		}
	}

	/**
	 * Hook that speaks the opening prompt; it is called from onResume and on returning to level 1.
	 */
	protected void postOnCreate() {
		promptAtSituation(0, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CursorGestureConfig.isEnabled() && mListLayout == CommonLayoutRes.list ? CommonLayoutRes.normal_list : mListLayout);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// Depth is reset here, but mLevelList itself is not cleared.
		mCurrentLevel = 0;

		mEnterStrList.clear();
		mContextHelpStrList.clear();

        if (CursorGestureConfig.isEnabled()) {
            mNormalListView = (CommonNormalListView) this.findViewById(CommonIdRes.list);
            mNormalListView.setFadingEdgeLength(0);
            mNormalListView.setVerticalFadingEdgeEnabled(true);
        } else {
            mListView = (CommonGestureListView) this.findViewById(CommonIdRes.list);
            mListView.setFadingEdgeLength(0);
            mListView.setVerticalFadingEdgeEnabled(true);
    		
    		mListView.setOnListFlingStopedListener(onListFlingStopedListener);
    		if (android.os.Build.VERSION.SDK_INT >= 14) {

    			// While global accessibility is on, hover events, such as touch exploration, are
    			// converted to mouse-style events and sent through dispatchTouchEvent, so they act
    			// like touches; the converted copy is recycled afterwards. Otherwise the hover is
    			// consumed.
    			mListView.setOnHoverListener(new View.OnHoverListener() {
    				@Override
    				public boolean onHover(View v, MotionEvent event) {
    					if (SpeakServiceManager.getInstance().isAccessibilityEnabledGlobal()) {
    						MotionEvent mouseEvent = TouchEventHelper.convertToMouse(event);
    						boolean result = dispatchTouchEvent(mouseEvent);
    						mouseEvent.recycle();
    						return result;
    					}
    					return true;
    				}
    			});
    		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The gesture list sees each key first, and the activity's normal handling still runs
        // afterwards.
        if (!CursorGestureConfig.isEnabled()) {
    		mListView.dispatchKeyDown(keyCode, event);
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!CursorGestureConfig.isEnabled()) {
            mListView.dispatchKeyUp(keyCode, event);
        }
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
        // The null check is needed because mListView is never assigned in cursor mode.
        if (mListView != null) {
		mListView.stopTip();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The prompt is spoken before the theme is reapplied, and the theme is reapplied on every
		// resume.
		if (ifPlayEnterStringOnResume)
			postOnCreate();
		notifyThemeChange();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        // Fullscreen is requested on every focus gain in gesture mode only, after clearing any
        // force-not-fullscreen flag.
        if (!CursorGestureConfig.isEnabled() && hasFocus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
	}
	
	/** 当显示到占位项时调用，子类在此更新对应的项 */
	protected void updateItems(int first, int last) {
	}

	/**
	 * Final setter for the layout; it takes effect only if called before onCreate.
	 */
	protected final void setmListLayout(int layout) {
		mListLayout = layout;
	}
}
