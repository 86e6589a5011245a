/*
 * A keyboard- and screen-reader-driven list view keeps its own selected position, separate from
 * the built-in ListView selection. Keys, touch scroll deltas and timed fling tasks all funnel into
 * selectPositionInternal, which swaps row backgrounds, notifies listeners, plays tones and speaks
 * the item. A fling runs on a background AsyncTask that scrolls in 10 ms steps, and it stops
 * whenever flingToken is replaced under lock. Paging uses a page size measured from the visible
 * rows on the first draw after an adapter is set.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elvator.common.DensityUtil;
import com.elvator.common.DeviceInfo;
import com.elvator.common.KeyCodes;
import com.elvator.common.ListItem;
import com.elvator.common.MenuListItem;
import com.elvator.common.R;
import com.elvator.common.ScreenReader;
import com.elvator.common.SoundEffects;
import com.elvator.common.SoundEffects.EffectType;
import com.elvator.common.SpeakCallback;
import com.elvator.common.TouchFormActivity;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import keypad.input.number.NumberKeyDetector;

/**
 * Implements the number-key callback so that digit keys on the devices covered by isSpecialDevice
 * can jump straight to a row.
 */
public class CommonListView extends ListView implements NumberKeyDetector.OnNumberKeyListener {
   /**
    * Adapter position of the highlighted row, or -1 for none; every selection path keeps it either
    * -1 or below the adapter count.
    */
   private int selectedPosition = -1;
   /**
    * Drawable put behind the selected row; it stays null unless initSelectedBackground matched one
    * of its two themes.
    */
   private Drawable selectedBackground;
   /**
    * Background the selected row had before highlighting, restored by setToUnselectedView; null
    * while no row holds the highlight.
    */
   private Drawable savedViewBackground;
   /**
    * Identity token for the running fling: each reset creates a new object, and a FlingTask keeps
    * going only while its own token is still this one.
    */
   private Object flingToken;
   private Context context;
   /**
    * True between a handled key down and its key up; with lastKeyTime it makes touch and fling
    * input back off for 2000 ms.
    */
   private boolean keyPressed = false;
   private long lastKeyTime = 0L;
   private boolean flinging = false;
   private CommonListView.FlingTask flingTask;
   /**
    * Counts up/down/page key downs since the last key-up fling finish; a value above 1 means the
    * key is being held or repeated.
    */
   private int keyRepeatCount = 0;
   private CommonListView.ItemShowingListener itemShowingListener;
   private CommonListView.SelectionStateListener selectionStateListener;
   private CommonListView.FlingStopListener flingStopListener;
   private CommonListView.ScrollToEndListener scrollToEndListener;
   private AdapterView.OnItemLongClickListener itemLongClickListener;
   private KeyEventHelper keyEventHelper = new KeyEventHelper();
   private NumberKeyDetector keyReportHelper = new NumberKeyDetector();
   /**
    * Rows per page, measured in onDraw; -1 right after setAdapter means it has not been measured
    * yet.
    */
   private int pageSize = 10;
   /**
    * Number of full pages, count / pageSize; pagedItemCount is the first position past the last
    * full page.
    */
   private int pageCount = 10;
   private int pagedItemCount = 10;
   /**
    * When true, key events reaching onKeyDown/onKeyUp are left to the hosting activity, which is
    * expected to call handleKeyDown/handleKeyUp itself.
    */
   private boolean extendsTouch = true;
   private final Handler handler = new Handler();
   private boolean enterPromptEnabled = true;
   private static final Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
   /**
    * Static, so it is shared by every instance: any list cancels a toast shown by another one.
    */
   private static Toast currentToast;
   /**
    * Posted 1000 ms after a spoken tip in report mode 2, to show the selected item's tip text as a
    * toast.
    */
   private final Runnable showToastRunnable = new Runnable() {
      @Override
      public void run() {
         ListItem selectedItem = CommonListView.this.getSelectedListItem();
         if (selectedItem != null) {
            CommonListView.this.showToast(selectedItem.getTipText());
         }

      }
   };
   // Option text of the form "[k<key>,<default>]<text if true>；<text if false>"
   private Pattern optionTextPattern = Pattern.compile("^\\[k(.+),(true|false)\\](.+)；(.+)$");
   /**
    * True for the device models listed here or for number-key devices; it enables digit-key
    * selection and key-based wording in the spoken tips.
    */
   public static final boolean isSpecialDevice = DeviceInfo.getDeviceModel().equals("NOAIN_NOAIN X7-C_NOAIN_X7-C") || DeviceInfo.getDeviceModel().equals("N11_N11_N11") || DeviceInfo.getDeviceModel().equals("alps_HT-F8_HT-F8") || DeviceInfo.getDeviceModel().equals("alps_HT-F8_full_nx35asm") || DeviceInfo.getDeviceModel().equals("alps_MY-2016_MY-2016") || DeviceInfo.getDeviceModel().equals("alps_DM-2016_DM-2016") || DeviceInfo.getDeviceModel().equals("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc") || DeviceInfo.isNumberKeyDevice();
   /**
    * Highlight shown while OK/Enter is held on the selected row; originalBackground saves what it
    * replaced, and a non-null value also blocks applying it twice.
    */
   private Drawable pressedBackground;
   private Drawable originalBackground;
   /**
    * Set from the long-click listener's result so that the following OK key up restores the
    * background instead of also clicking.
    */
   private boolean longPressHandled = false;
   /**
    * True while the operation tip is being spoken after the item text; stopReport interrupts
    * speech only in that state.
    */
   private boolean pendingReport = false;
   private int pendingSpeakId = -1;
   private String pendingSpeakText;
   /**
    * Clears pendingReport once the screen reader reports progress on the tip utterance.
    */
   private final SpeakCallback reportFinishCallback = new SpeakCallback() {
      @Override
      public void onSpeakProgress(int index, int timeLenMilliSec) {
         CommonListView.this.pendingReport = false;
      }
   };
   /**
    * Chained after the item text: when the reader reports the stored utterance id with a time of
    * zero, it speaks the stored tip text, so the tip always follows the item.
    */
   private final SpeakCallback pendingTipCallback = new SpeakCallback() {
      @Override
      public void onSpeakProgress(int index, int timeLenMilliSec) {
         if (CommonListView.this.pendingSpeakId == index) {
            if (timeLenMilliSec == 0 && !TextUtils.isEmpty(CommonListView.this.pendingSpeakText)) {
               CommonListView.this.pendingReport = true;
               ScreenReader.getInstance().speak(0, CommonListView.this.pendingSpeakText, CommonListView.this.reportFinishCallback);
            }

         }
      }
   };
   /**
    * A plain monitor object guarding flingToken, which is read from the fling background thread
    * and replaced on the UI thread.
    */
   private final Object lock = new byte[0];
   /**
    * scrollPromptAllowed is cleared after one edge prompt during a fling, so a fling speaks at
    * most one; scrollPromptIdle is false while a prompt is still being spoken.
    */
   private boolean scrollPromptAllowed = true;
   private boolean scrollPromptIdle = true;

   /**
    * Replacing the token invalidates any running FlingTask; key presses, touch scrolls, adapter
    * changes, reached edges and new flings all call this.
    */
   private Object resetFlingToken() {
      synchronized(this.lock) {
         this.flingToken = new byte[0];
         return this.flingToken;
      }
   }

   /**
    * Text that does not match the pattern is returned unchanged. Example: "[kfoo,true]On；Off"
    * looks up boolean setting foo with default true and returns "On" if it is set, otherwise
    * "Off"; the separator is the full-width semicolon.
    */
   private String resolveOptionText(String optionText) {
      if (!TextUtils.isEmpty(optionText)) {
         Matcher m = this.optionTextPattern.matcher(optionText);
         if (m.find()) {
            String key = m.group(1);
            boolean defbool = Boolean.valueOf(m.group(2));
            String trueTxt = m.group(3);
            String falseTxt = m.group(4);
            optionText = ScreenReader.getInstance().getBoolean(key, defbool) ? trueTxt : falseTxt;
         }
      }

      return optionText;
   }

   public CommonListView(Context context) {
      super(context);
      this.initView(context, (AttributeSet)null);
   }

   public CommonListView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initView(context, attrs);
   }

   public CommonListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initView(context, attrs);
   }

   /**
    * Styled attributes, and with them the selected and pressed backgrounds, are only read when
    * inflated from XML; the code-only constructor leaves both drawables null.
    */
   private void initView(Context context, AttributeSet attrs) {
      this.context = context;
      this.keyEventHelper.setOnKeyLongPressListener(new CommonListView.KeyLongPressHandler());
      this.keyReportHelper.setOnNumberKeyListener(this);
      if (attrs != null) {
         TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonListView);
         Resources res = this.getResources();
         this.initSelectedBackground();
         Drawable bg = a.getDrawable(R.styleable.CommonListView_pressed_item_bg);
         if (bg == null) {
            bg = new ColorDrawable(res.getColor(R.color.common_list_item_bg_pressed));
         }

         this.pressedBackground = (Drawable)bg;
         a.recycle();
      }

      // A transparent selector hides ListView's own highlight, because selection is shown only
      // through the row backgrounds swapped below.
      this.setSelector(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
   }

   public void setExtendsTouchFormActivity(boolean b) {
      this.extendsTouch = b;
   }

   public void setOnSelectionStateListener(CommonListView.SelectionStateListener listener) {
      this.selectionStateListener = listener;
   }

   /**
    * Must run after selectedPosition is updated, since the adapter is told the new position. A
    * missing background is saved as transparent so that unselecting can always put something back.
    */
   void setToSelectedView(View view) {
      ((CommonListAdapter)this.getAdapter()).onItemSelected(this.getContext(), this.selectedPosition, view);
      if (view != null) {
         this.savedViewBackground = view.getBackground();
         if (this.savedViewBackground == null) {
            this.savedViewBackground = transparentDrawable;
         }

         view.setBackgroundDrawable(this.selectedBackground);
      }

   }

   /**
    * Must run before selectedPosition changes, so the adapter callback still gets the position
    * being left.
    */
   void setToUnselectedView(View view) {
      if (view != null && this.savedViewBackground != null) {
         view.setBackgroundDrawable(this.savedViewBackground);
      }

      this.savedViewBackground = null;
      ((CommonListAdapter)this.getAdapter()).onItemUnselected(this.getContext(), this.selectedPosition, view);
   }

   public void setSelectedPosition(int position) {
      this.selectPositionInternal(position, true, true);
   }

   /**
    * The central selection path. For a valid new position it unhighlights the old row, highlights
    * the new one and fires listeners; the tone and speech then run even when the position did not
    * change. Example: pressing down on the last of 5 rows leads here with 0, so row 4 loses the
    * highlight and row 0 gains it.
    */
   public void selectPositionInternal(int position, boolean shouldSpeak, boolean shouldPlayTone) {
      int previousSelectedPosition = this.selectedPosition;
      // Snapshot handed to listeners, so each of them sees the same fling state for the whole
      // change.
      boolean flinging = this.flinging;
      CommonListView.SelectionStateListener listener = this.selectionStateListener;
      DeviceInfo.init(this.context);
      if (this.isValidPosition(position)) {
         if (previousSelectedPosition != position) {
            if (previousSelectedPosition != -1) {
               View previousSelectedView = this.getMySelectedView();
               this.setToUnselectedView(previousSelectedView);
               if (listener != null) {
                  listener.onUnselected(this, previousSelectedPosition, previousSelectedView, flinging);
               }
            }

            this.selectedPosition = position;
            if (position != -1) {
               View selectedView = this.getMySelectedView();
               // During a fling the highlight is skipped unless a key is being held, which avoids
               // swapping backgrounds on every fling step; finishFlingSelection applies it at the
               // end.
               if (!flinging || this.isRepeatingKey()) {
                  this.setToSelectedView(selectedView);
               }

               if (listener != null) {
                  listener.onSelected(this, position, selectedView, flinging);
               }
            }
         }

         if (shouldPlayTone && position != -1) {
            SoundEffects.play(EffectType.EFFECT_TYPE_LINE_SWITCH);
         }

         if (shouldSpeak && !this.flinging) {
            this.speakSelectedItem();
         }
      } else if (position == -1) {
         if (previousSelectedPosition != -1) {
            View previousSelectedView = this.getMySelectedView();
            this.setToUnselectedView(previousSelectedView);
            if (listener != null) {
               listener.onUnselected(this, previousSelectedPosition, previousSelectedView, flinging);
            }
         }

         this.selectedPosition = position;
      }

   }

   public void setEnterPromtEnabled(boolean enterPromptEnabled) {
      this.enterPromptEnabled = enterPromptEnabled;
   }

   public void setItemsData(List<? extends ListItem> items) {
      CommonListAdapter adapter = new DefaultListAdapter(this.getContext(), items);
      this.setAdapter(adapter);
   }

   public void setItemsData(int[] items) {
      CommonListAdapter adapter = new DefaultListAdapter(this.getContext(), items);
      this.setAdapter(adapter);
   }

   /**
    * Only CommonListAdapter (or null) is accepted, because the selection code casts to it; any
    * other adapter throws IllegalArgumentException.
    */
   @Override
   public final void setAdapter(ListAdapter adapter) {
      if (adapter != null && !(adapter instanceof CommonListAdapter)) {
         throw new IllegalArgumentException();
      } else {
         this.resetFlingToken();
         super.setAdapter(adapter);
         // Marks the page size as unmeasured so that onDraw measures it again from the new rows.
         this.pageSize = -1;
         // Cleared before the call so setSelectedPosition does not try to unhighlight a row that
         // belonged to the previous adapter.
         this.selectedPosition = -1;
         this.setSelectedPosition(-1);
         if (adapter != null) {
            ((BaseAdapter)adapter).registerDataSetObserver(new DataSetObserver() {
               @Override
               public void onChanged() {
                  int count = adapter.getCount();
                  // Recomputes paging on every data change. Example: 25 items with pageSize 10
                  // give pageCount 2 and pagedItemCount 20.
                  CommonListView.this.pageCount = count / CommonListView.this.pageSize;
                  CommonListView.this.pagedItemCount = CommonListView.this.pageCount * CommonListView.this.pageSize;
                  if (count == 0) {
                     CommonListView.this.selectedPosition = -1;
                     CommonListView.this.setSelectedPosition(-1);
                  } else if (CommonListView.this.selectedPosition > --count) {
                     CommonListView.this.selectedPosition = -1;
                     CommonListView.this.selectPositionInternal(0, false, false);
                  }

               }
            });
         }

      }
   }

   /**
    * Page size is taken once, as the number of rows laid out on the first draw that has children.
    * Example: 8 rows on screen and 30 items give pageSize 8, pageCount 3, pagedItemCount 24.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.pageSize < 0) {
         if (this.getChildCount() > 0) {
            this.pageSize = this.getChildCount();
            this.pageCount = this.getAdapter().getCount() / this.pageSize;
            this.pagedItemCount = this.pageCount * this.pageSize;
         }
      }

   }

   /**
    * Returning false when extendsTouch is set lets the key go up to the activity.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return this.extendsTouch ? false : this.handleKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (this.extendsTouch) {
         // Key 23 is the D-pad centre key; for the one model named in this check it is handed to a
         // TouchFormActivity host directly.
         if (keyCode == 23 && "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceInfo.getDeviceModel())) {
            Context mcontext = this.context;
            if (this.context instanceof TouchFormActivity) {
               ((TouchFormActivity)mcontext).onKeyUp(keyCode, event);
               return false;
            } else {
               return this.handleKeyUp(keyCode, event);
            }
         } else {
            return false;
         }
      } else {
         return this.handleKeyUp(keyCode, event);
      }
   }

   /**
    * Any key down cancels a running fling. The number-key detector sees every key first, and
    * KeyEventHelper may consume the key for long-press handling before the list reacts.
    */
   public final boolean handleKeyDown(int keyCode, KeyEvent event) {
      this.resetFlingToken();
      this.keyReportHelper.onKeyDown(keyCode, event);
      if (this.keyEventHelper.onKeyDown(this, keyCode, event)) {
         return true;
      } else {
         this.keyPressed = true;
         this.lastKeyTime = System.currentTimeMillis();
         if (keyCode == KeyCodes.upKey()) {
            this.countKeyRepeat();
            this.selectPrevious();
            return true;
         } else if (keyCode == KeyCodes.downKey()) {
            this.countKeyRepeat();
            this.selectNext();
            return true;
         } else if (keyCode == KeyCodes.pageUpKey()) {
            this.countKeyRepeat();
            this.previousPage();
            return true;
         } else if (keyCode == KeyCodes.pageDownKey()) {
            this.countKeyRepeat();
            this.nextPage();
            return true;
         } else if (keyCode == KeyCodes.okKey() || keyCode == KeyCodes.enterKey()) {
            if (this.hasItems()) {
               this.finishFling(false);
               this.applySelectedBackground();
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Ends the fling started by holding a key. Up and down settle on the current row, while page
    * keys snap to the start of the page holding it.
    */
   public final boolean handleKeyUp(int keyCode, KeyEvent event) {
      this.resetFlingToken();
      this.keyReportHelper.onKeyUp(keyCode, event);
      if (this.keyEventHelper.onKeyUp(this, keyCode, event)) {
         return true;
      } else {
         this.keyPressed = false;
         if (keyCode == KeyCodes.upKey()) {
            this.finishFling(false);
            return true;
         } else if (keyCode == KeyCodes.downKey()) {
            this.finishFling(false);
            return true;
         } else if (keyCode == KeyCodes.pageUpKey()) {
            this.finishFling(true);
            return true;
         } else if (keyCode == KeyCodes.pageDownKey()) {
            this.finishFling(true);
            return true;
         } else if (keyCode == KeyCodes.okKey() || keyCode == KeyCodes.enterKey()) {
            // A long press the listener already handled suppresses the click, and longPressHandled
            // is reset for the next press either way.
            if (this.selectedPosition != -1) {
               if (!this.longPressHandled) {
                  this.clickSelectedDelayed();
               } else {
                  this.restoreSelectedBackground();
               }
            }

            this.longPressHandled = false;
            return true;
         } else {
            return false;
         }
      }
   }

   private boolean isRepeatingKey() {
      return this.keyRepeatCount > 1;
   }

   /**
    * True only while a key is still down and was pressed less than 2000 ms ago; touch, fling and
    * gesture entry points check it and do nothing while it holds.
    */
   private boolean isRecentKeyPress() {
      return this.keyPressed && Math.abs(System.currentTimeMillis() - this.lastKeyTime) < 2000L;
   }

   /**
    * Interrupts only a tip that is still being spoken by speaking a fixed string over it, and
    * always drops any toast that is pending or showing.
    */
   public void stopReport() {
      if (this.pendingReport) {
         this.pendingReport = false;
         ScreenReader.getInstance().speak("[p50]");
      }

      this.cancelPendingToast();
   }

   /**
    * With nothing selected, row 0 is selected first. The fling is ignored while a key is held, and
    * current speech is stopped so the fling is silent until it settles.
    */
   public void startFling(float initialVelocity) {
      if (this.getAdapter() != null) {
         if (this.selectedPosition == -1 && this.getAdapter().getCount() > 0) {
            this.selectAndAnnounce(0);
         }

         if (!this.isRecentKeyPress()) {
            this.flinging = true;
            ScreenReader.getInstance().stop();
            // Velocity is converted to dip so the fling speed and duration in FlingTask do not
            // depend on screen density.
            int velocity = DensityUtil.pxToDip(this.getContext(), (int)initialVelocity);
            this.flingTask = new CommonListView.FlingTask();
            // From API 14 the task runs on its own thread pool, not on the default serial
            // AsyncTask executor, so it is not queued behind other tasks.
            if (Build.VERSION.SDK_INT >= 14) {
               this.flingTask.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[]{velocity});
            } else {
               this.flingTask.execute(new Integer[]{velocity});
            }

         }
      }
   }

   /**
    * Key codes 7 to 16 are the Android digit keys 0 to 9. Digit 1 (code 8) maps to index 0 and so
    * on up to digit 9 at index 8, while digit 0 (code 7) maps to index 9.
    */
   @Override
   public boolean onNumberKey(int keyCode) {
      if (isSpecialDevice && keyCode >= 7 && keyCode <= 16) {
         int index = keyCode == 7 ? 9 : keyCode - 8;
         this.selectIndex(index);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Touch-scroll entry point. It returns false when nothing scrolled: no adapter, a key still
    * held, no vertical movement, or an edge reached. A real scroll cancels any fling and then
    * re-selects the top row.
    */
   public boolean handleScrollDelta(int deltaX, int deltaY) {
      if (this.getAdapter() == null) {
         return false;
      } else {
         if (this.selectedPosition == -1 && this.getAdapter().getCount() > 0) {
            this.selectAndAnnounce(0);
         }

         if (this.isRecentKeyPress()) {
            return false;
         } else if (deltaY == 0) {
            return false;
         } else {
            this.resetFlingToken();
            boolean handled = this.scrollByDelta(deltaX, deltaY);
            this.syncSelectionWithScroll(true);
            return handled;
         }
      }
   }

   /**
    * At an edge the list does not scroll; the chime plays only when the gesture is mostly
    * vertical, so sideways swipes at an edge stay quiet.
    */
   protected boolean scrollByDelta(int deltaX, int deltaY) {
      int edgeDir = this.getEdgeDirection(deltaY);
      if (edgeDir != 0) {
         if (Math.abs(deltaY) > Math.abs(deltaX)) {
            this.notifyScrollToEnd(edgeDir == 1, true);
         }

         return false;
      } else {
         this.scrollByPixels(deltaY);
         return true;
      }
   }

   /**
    * Moves the content by dy pixels by re-anchoring a visible row: the first row when moving down
    * (positive dy) and the last row otherwise, with its top shifted by dy.
    */
   protected void scrollByPixels(int dy) {
      int pos;
      if (dy > 0) {
         pos = this.getFirstVisiblePosition();
      } else {
         pos = this.getLastVisiblePosition();
      }

      if (this.getChildViewAt(pos) != null) {
         this.setSelectionFromTop(pos, this.getChildViewAt(pos).getTop() + dy);
      }

   }

   /**
    * Posted so that it runs after the scroll has been laid out. The tone is played before the
    * selection changes, so its pitch reflects the row being left.
    */
   private void syncSelectionWithScroll(final boolean playTrail) {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            int topPosition = CommonListView.this.getFirstFullyVisiblePosition();
            if (topPosition != CommonListView.this.selectedPosition) {
               CommonListView.this.playScrollTone();
               CommonListView.this.selectPositionInternal(topPosition, topPosition != CommonListView.this.selectedPosition, false);
            }

         }
      });
   }

   /**
    * Selects the row and clicks it at once; an index past the adapter count leaves the selection
    * unchanged, so nothing is clicked.
    */
   private void selectIndex(int index) {
      this.selectAndAnnounce(index);
      if (this.selectedPosition == index) {
         this.clickSelected();
      }

   }

   /**
    * totalItemCount holds the first visible position here. A row strictly between the first and
    * last visible rows is left alone; rows at either visible end are re-checked for clipping.
    */
   private void ensureVisible(int position) {
      int totalItemCount = this.getFirstVisiblePosition();
      int lastIndex = this.getLastVisiblePosition();
      if (this.isValidPosition(position)) {
         if (position > totalItemCount && position < lastIndex) {
            return;
         }

         View positionView = this.getChildViewAt(position);
         // Visible band inside the padding, with a 3 px margin at top and bottom.
         int top = this.getPaddingTop() + 3;
         int bottom = this.getHeight() - 3 - this.getPaddingBottom();
         if (position < totalItemCount || positionView != null && (positionView.getTop() < top || positionView.getHeight() > bottom - this.getPaddingTop())) {
            this.setSelectionFromTop(position, top);
         } else if (position > lastIndex) {
            this.setSelectionFromTop(position, bottom);
            this.ensureVisibleLater(position);
         } else if (positionView.getBottom() > bottom) {
            this.setSelectionFromTop(position, bottom - positionView.getHeight());
         }
      }

   }

   /**
    * Maps an adapter position to a child index; positions not on screen, including -1, give null.
    */
   private View getChildViewAt(int position) {
      return this.getChildAt(position - this.getFirstVisiblePosition());
   }

   public void ensureVisibleLater(final int position) {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            CommonListView.this.ensureVisible(position);
         }
      });
   }

   /**
    * Returns -1 with nothing selected. Otherwise it returns the first visible row, or the next one
    * when the first row is cut off above the top or is not laid out.
    */
   private int getFirstFullyVisiblePosition() {
      if (this.selectedPosition == -1) {
         return -1;
      } else {
         int firstPosition = this.getFirstVisiblePosition();
         View view = this.getChildViewAt(firstPosition);
         return view == null || view.getTop() < 0 ? firstPosition + 1 : firstPosition;
      }
   }

   // 2: the end of the list is reached while scrolling on; 1: the top is reached; 0: neither
   private int getEdgeDirection(int deltaY) {
      if (this.getAdapter() == null) {
         return 0;
      } else {
         // The bottom edge is checked first, so a list shorter than the view reports 2 for upward
         // drags and 1 for downward ones.
         if (this.getLastVisiblePosition() == this.getAdapter().getCount() - 1) {
            View lastChild = this.getChildAt(this.getChildCount() - 1);
            if (lastChild != null && lastChild.getBottom() <= this.getHeight() && deltaY < 0) {
               return 2;
            }
         }

         if (this.getFirstVisiblePosition() == 0) {
            View firstChild = this.getChildAt(0);
            if (firstChild != null && firstChild.getTop() >= 0 && deltaY > 0) {
               return 1;
            }
         }

         return 0;
      }
   }

   /**
    * The listener may supply text to speak at the edge; without one, only the chime plays.
    */
   private void notifyScrollToEnd(boolean scrolledToTop, boolean scrolling) {
      if (this.getAdapter() != null) {
         String scrollEndBroadcast = null;
         if (this.scrollToEndListener != null) {
            scrollEndBroadcast = this.scrollToEndListener.getScrollEndText(this, scrolledToTop, this.getAdapter().getCount());
         }

         this.playScrollEffect(scrolledToTop, scrolling, scrollEndBroadcast);
      }
   }

   /**
    * scrolling is not read here; the direction alone picks the up or down chime.
    */
   private void playScrollEffect(boolean top, boolean scrolling, String scrollEndBroadcast) {
      if (top) {
         ScreenReader.getInstance().playEffect(EffectType.EFFECT_TYPE_TB_CHIME_UP, true);
      } else {
         ScreenReader.getInstance().playEffect(EffectType.EFFECT_TYPE_TB_CHIME_DOWN, true);
      }

      // Only one prompt is spoken at a time: the idle flag is cleared until the speech callback
      // sets it again, or at once when there is no text.
      if (this.scrollPromptAllowed && this.scrollPromptIdle) {
         this.scrollPromptIdle = false;
         if (scrollEndBroadcast != null) {
            ScreenReader.getInstance().speak(scrollEndBroadcast, new Runnable() {
               @Override
               public void run() {
                  CommonListView.this.scrollPromptIdle = true;
               }
            });
         } else {
            this.scrollPromptIdle = true;
         }

         // During a fling the prompt is allowed only once; finishFling and the task's
         // onPostExecute allow it again.
         if (this.flinging) {
            this.scrollPromptAllowed = false;
         }
      }

   }

   private void selectAndAnnounce(int position) {
      this.setSelectedPosition(position);
      this.ensureVisibleLater(this.selectedPosition);
   }

   /**
    * Records the row's background only on the first call, so a repeated key down cannot overwrite
    * the saved original with the pressed drawable.
    */
   private void applySelectedBackground() {
      View selectedView = this.getMySelectedView();
      if (selectedView != null && this.originalBackground == null) {
         this.originalBackground = selectedView.getBackground();
         if (this.originalBackground == null) {
            this.originalBackground = transparentDrawable;
         }

         selectedView.setBackgroundDrawable(this.pressedBackground);
      }

   }

   /**
    * Clears the saved background even when the row is off screen, so the next press records a
    * fresh one.
    */
   private void restoreSelectedBackground() {
      View selectedView = this.getMySelectedView();
      if (selectedView != null && this.originalBackground != null) {
         selectedView.setBackgroundDrawable(this.originalBackground);
      }

      this.originalBackground = null;
   }

   /**
    * Selects the first row of the page and sets it 3 px below the top. Example: pageSize 10, page
    * 2 selects position 20.
    */
   private void jumpToPage(int pageNumber) {
      this.selectPositionInternal(pageNumber * this.pageSize, true, true);
      this.setSelectionFromTop(this.selectedPosition, 3);
   }

   /**
    * Called on key up. Each call resets keyRepeatCount; if a held key was flinging, the selection
    * is settled and the fling-stop listener gets the visible range.
    */
   private void finishFling(boolean paging) {
      if (this.flinging) {
         this.flinging = false;
         this.scrollPromptAllowed = true;
         if (paging) {
            this.jumpToPage(this.selectedPosition / this.pageSize);
         } else {
            // The position is unchanged here, so this only plays the tone and speaks the row now
            // that flinging is false.
            this.setSelectedPosition(this.selectedPosition);
         }

         if (this.flingStopListener != null) {
            this.flingStopListener.onFlingStopped(this.getFirstVisiblePosition(), this.getLastVisiblePosition());
         }
      }

      this.keyRepeatCount = 0;
   }

   /**
    * Settles a touch fling on the first fully visible row and reports the visible range to the
    * fling-stop listener.
    */
   private void finishFlingSelection() {
      if (this.flinging) {
         this.flinging = false;
         int position = this.getFirstFullyVisiblePosition();
         // If the fling ended on the already selected row, the selection is cleared first so that
         // setSelectedPosition sees a change and highlights, notifies and speaks it.
         if (position == this.selectedPosition) {
            this.setToUnselectedView(this.getMySelectedView());
            this.selectedPosition = -1;
         }

         this.setSelectedPosition(position);
         if (this.flingStopListener != null) {
            this.flingStopListener.onFlingStopped(this.getFirstVisiblePosition(), this.getLastVisiblePosition());
         }
      }

   }

   private void cancelPendingToast() {
      this.handler.removeCallbacks(this.showToastRunnable);
      if (currentToast != null) {
         currentToast.cancel();
         currentToast = null;
      }

   }

   /**
    * The optional-text pattern is resolved before showing. The duration argument 1 is
    * Toast.LENGTH_LONG.
    */
   private void showToast(String toastMsg) {
      this.cancelPendingToast();
      if (!TextUtils.isEmpty(toastMsg)) {
         toastMsg = this.resolveOptionText(toastMsg);
         currentToast = Toast.makeText(this.getContext(), toastMsg, 1);
         currentToast.show();
      }
   }

   /**
    * Accepts -1 when there is no adapter or it is empty, and any index inside the adapter; -1 with
    * a non-empty adapter is rejected.
    */
   private boolean isValidPosition(int position) {
      Adapter adapter = this.getAdapter();
      return adapter == null && position == -1 || adapter != null && position >= 0 && position < adapter.getCount() || adapter != null && adapter.getCount() == 0 && position == -1;
   }

   /**
    * Does nothing without a listener; the listener's return value decides whether the OK key up
    * later clicks.
    */
   private void performItemLongClick() {
      if (this.itemLongClickListener != null) {
         this.longPressHandled = this.itemLongClickListener.onItemLongClick(this, this.getMySelectedView(), this.selectedPosition, this.getAdapter().getItemId(this.selectedPosition));
      }

   }

   public void selectIfIdle(int position) {
      if (!this.isRecentKeyPress() && !this.flinging) {
         this.selectAndAnnounce(position);
      }

   }

   /**
    * Gesture entry points are ignored while a key is held or a fling runs; false then means
    * nothing moved.
    */
   public boolean trySelectPrevious() {
      return !this.isRecentKeyPress() && !this.flinging ? this.selectPrevious() : false;
   }

   public boolean trySelectNext() {
      return !this.isRecentKeyPress() && !this.flinging ? this.selectNext() : false;
   }

   /**
    * Wraps around. Example with 5 items: selection 3 goes to 2, selection 0 goes to 4, and no
    * selection (-1) goes to 0.
    */
   private boolean selectPrevious() {
      if (!this.hasItems()) {
         return false;
      } else if (this.getAdapter() == null) {
         return false;
      } else {
         int count = this.getAdapter().getCount();
         int pos = this.selectedPosition > 0 ? this.selectedPosition - 1 : 0;
         pos = this.selectedPosition != 0 ? pos : count - 1;
         this.selectAndAnnounce(pos);
         return true;
      }
   }

   /**
    * Wraps around: (selection + 1) % count sends -1 to 0 and the last row back to 0.
    */
   private boolean selectNext() {
      if (!this.hasItems()) {
         return false;
      } else if (this.getAdapter() == null) {
         return false;
      } else {
         int count = this.getAdapter().getCount();
         int pos = (this.selectedPosition + 1) % count;
         // Wrapping from the last row to the first plays the top chime and may speak the
         // listener's edge text.
         if (this.selectedPosition == count - 1) {
            this.notifyScrollToEnd(true, false);
         }

         this.selectAndAnnounce(pos);
         return true;
      }
   }

   /**
    * Besides checking, an empty adapter clears any stale selection as a side effect.
    */
   private boolean hasItems() {
      if (this.getAdapter() == null) {
         return false;
      } else if (this.getAdapter().getCount() > 0) {
         return true;
      } else {
         this.setSelectedPosition(-1);
         return false;
      }
   }

   /**
    * With a row selected, the second key down before a key up switches to fling mode and silences
    * speech, so held keys move rows without speaking each one.
    */
   private void countKeyRepeat() {
      if (this.selectedPosition != -1) {
         ++this.keyRepeatCount;
         if (!this.flinging && this.isRepeatingKey()) {
            this.flinging = true;
            ScreenReader.getInstance().stop();
         }
      }

   }

   /**
    * Example with 25 items and pageSize 10: selection 5 goes to page 1 (position 10), and 22
    * yields page 3 > pageCount 2, so the end chime plays and it jumps to page 2 (position 20); at
    * 20 it stays.
    */
   private void nextPage() {
      int pos = this.selectedPosition / this.pageSize + 1;
      if (pos > this.pageCount) {
         this.notifyScrollToEnd(false, false);
         pos = this.selectedPosition != this.pagedItemCount ? this.pageCount : pos;
      }

      if (pos <= this.pageCount) {
         this.jumpToPage(pos);
      }

   }

   /**
    * Example with pageSize 10: 15 goes to page 0, and 5 yields -1, so the top chime plays and it
    * jumps to page 0; at 0 only the chime plays.
    */
   private void previousPage() {
      int pos = this.selectedPosition / this.pageSize - 1;
      if (pos < 0) {
         this.notifyScrollToEnd(true, false);
         pos = this.selectedPosition != 0 ? 0 : pos;
      }

      if (pos >= 0) {
         this.jumpToPage(pos);
      }

   }

   /**
    * With no selection a spoken "no selected item" message replaces the click. Otherwise any
    * spoken tip is cut off, a click sound plays, and the row is kept in view after the listener
    * has run.
    */
   private void clickSelected() {
      if (this.selectedPosition == -1) {
         ScreenReader.getInstance().speak("没有选中项");
      } else {
         this.stopReport();
         SoundEffects.play(EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
         AdapterView.OnItemClickListener listener = this.getOnItemClickListener();
         if (listener != null) {
            listener.onItemClick(this, this.getMySelectedView(), this.selectedPosition, this.getAdapter().getItemId(this.selectedPosition));
            this.ensureVisibleLater(this.selectedPosition);
         }

      }
   }

   /**
    * The pressed highlight is removed now, while the click is posted so that it runs after the
    * current event finishes.
    */
   private void clickSelectedDelayed() {
      this.restoreSelectedBackground();
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            CommonListView.this.clickSelected();
         }
      });
   }

   public void clearSelectedBackground() {
      if (!this.isRecentKeyPress() && !this.flinging) {
         if (this.selectedPosition != -1) {
            this.restoreSelectedBackground();
         }

      }
   }

   /**
    * Gesture activation: shows the pressed highlight, then clicks 100 ms later so the highlight is
    * briefly visible.
    */
   public void speakSelectedDelayed() {
      if (!this.isRecentKeyPress() && !this.flinging) {
         if (this.hasItems()) {
            this.applySelectedBackground();
            this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  CommonListView.this.clickSelectedDelayed();
               }
            }, 100L);
         }

      }
   }

   /**
    * Pitch grows with position: rate = position / count + 0.5. Example: row 10 of 40 gives 0.75,
    * so rates run from 0.5 up to just under 1.5.
    */
   private void playScrollTone() {
      if (this.getAdapter() != null) {
         float rate = (float)this.selectedPosition / (float)this.getAdapter().getCount() * 1.0F + 0.5F;
         ScreenReader.getInstance().playEffect(EffectType.EFFECT_TYPE_TB_VIEW_SCROLLED_TONE, 1.0F, rate, true);
      }

   }

   /**
    * Any theme other than the two checked here leaves selectedBackground as it was.
    */
   public void initSelectedBackground() {
      ColorDrawable d;
      if (TouchFormActivity.theme == TouchFormActivity.themeDefault) {
         d = new ColorDrawable(this.getResources().getColor(R.color.common_list_item_bg_selected));
      } else {
         if (TouchFormActivity.theme != TouchFormActivity.themeAlternate) {
            return;
         }

         d = new ColorDrawable(this.getResources().getColor(R.color.common_list_item_bg_selected_2));
      }

      this.selectedBackground = d;
   }

   public int getSelectedPosition() {
      return this.selectedPosition;
   }

   /**
    * Returns this class's selection, not ListView's; null when nothing is selected or the row is
    * off screen.
    */
   @Override
   public View getSelectedView() {
      return this.getChildViewAt(this.selectedPosition);
   }

   public CommonListView.ItemShowingListener getOnItemShowingListener() {
      return this.itemShowingListener;
   }

   public View getMySelectedView() {
      return this.getChildViewAt(this.selectedPosition);
   }

   /**
    * Returns "" with no selection and null when the item gives no text. Otherwise the item text is
    * returned, with the serial-number phrase placed before or after it when number reporting is on
    * and the item does not hide it.
    */
   public String getSelectedItemSpeakString() {
      String speakString = "";
      if (this.selectedPosition != -1) {
         boolean isAutoRead = ScreenReader.getInstance().isNumberReportEnabled();
         boolean serialnumFirstRead = ScreenReader.getInstance().isNumberReportFirst();
         int index = this.selectedPosition;
         CommonListAdapter adapter = (CommonListAdapter)this.getAdapter();
         int totalCount = adapter.getCount();
         SpeakableItem selectedItem = adapter.getItem(this.selectedPosition);
         Resources res = this.getContext().getResources();
         String totalString = res.getString(R.string.clv_serial_num_report);
         // The resource string is formatted with a 1-based index and the total. Example: position
         // 2 of 7 passes 3 and 7.
         totalString = String.format(totalString, index + 1, totalCount);
         String statusString = res.getString(R.string.num_report_mode_value) + totalString;
         isAutoRead = selectedItem.isSerialNumberHidden() ? false : isAutoRead;
         speakString = selectedItem.getSpeakString(this.getContext());
         if (speakString == null) {
            return speakString;
         }

         String autoReadString = res.getString(R.string.num_report_mode_auto);
         if (isAutoRead) {
            if (serialnumFirstRead) {
               speakString = statusString + autoReadString + speakString;
            } else {
               speakString = autoReadString + speakString + statusString;
            }
         }
      }

      return speakString;
   }

   /**
    * Returns null when there is no adapter or the position is -1 or out of range.
    */
   public ListItem getSelectedListItem() {
      CommonListAdapter adapter = (CommonListAdapter)this.getAdapter();
      if (adapter == null) {
         return null;
      } else {
         return this.selectedPosition >= 0 && this.selectedPosition < adapter.getCount() ? (ListItem)adapter.getItem(this.selectedPosition) : null;
      }
   }

   /**
    * 0 stands for out of range or a non-menu item.
    */
   public int getSelectedHelperId() {
      CommonListAdapter adapter = (CommonListAdapter)this.getAdapter();
      if (this.selectedPosition >= 0 && this.selectedPosition < adapter.getCount()) {
         ListItem selectedItem = (ListItem)adapter.getItem(this.selectedPosition);
         return selectedItem instanceof MenuListItem ? ((MenuListItem)selectedItem).helperId : 0;
      } else {
         return 0;
      }
   }

   @Override
   public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
      this.itemLongClickListener = listener;
   }

   /**
    * Gesture long press: removes the pressed highlight now and runs the long-click listener after
    * the current event.
    */
   public void triggerLongPress() {
      if (!this.isRecentKeyPress() && !this.flinging) {
         if (this.hasItems()) {
            this.restoreSelectedBackground();
            this.handler.post(new Runnable() {
               @Override
               public void run() {
                  CommonListView.this.performItemLongClick();
               }
            });
         }

      }
   }

   /**
    * A menu item's own speak handler replaces the default speech. Otherwise the item text is
    * spoken and, when the tip level allows, the operation tip is chained after it through
    * pendingTipCallback.
    */
   public void speakSelectedItem() {
      boolean handled = false;
      ListItem itemBase = this.getSelectedListItem();
      if (itemBase != null && itemBase instanceof MenuListItem) {
         MenuListItem menuItem = (MenuListItem)itemBase;
         MenuListItem.SpeakHandler lsnr = menuItem.speakHandler;
         if (lsnr != null) {
            lsnr.onSpeak(menuItem);
            handled = true;
         }
      }

      this.cancelPendingToast();
      if (!handled) {
         String content = this.getSelectedItemSpeakString();
         if (content != null) {
            // Tip level 0 speaks only the item text; any other level adds the operation tip, and
            // level 2 also adds the tip text and schedules the toast.
            int rptMode = ScreenReader.getInstance().getInt("ReportOperateTipLevel", 0);
            if (rptMode != 0 && this.isEnterPromptEnabled() && itemBase != null && itemBase.isOperateTipEnabled()) {
               StringBuilder sb = new StringBuilder();
               String ok;
               // Key-based devices name a digit key for the first ten rows: row 9 is digit 0 and
               // rows 0 to 8 are digits 1 to 9; later rows mention only the confirm key.
               if (isSpecialDevice) {
                  if (this.selectedPosition < 10) {
                     int num = this.selectedPosition == 9 ? 0 : this.selectedPosition + 1;
                     sb.append("按数字").append(num);
                     ok = "键或确认键";
                  } else {
                     ok = "按确认键";
                  }
               } else {
                  // Touch devices name a single or double tap depending on the tap preference.
                  ok = ScreenReader.getInstance().getBoolean("pref_single_tap", false) ? "点击" : "双击";
               }

               sb.append(ok);
               // The action word depends on the item kind: on or off for toggle items, switch,
               // select or deselect, or activate.
               sb.append(itemBase.isToggleItem() ? (itemBase.isChecked() ? "关闭" : "打开") : (itemBase.isSwitchItem() ? "切换" : (itemBase.isSelectable() ? (itemBase.isChecked() ? "取消选中" : "选中") : "激活")));
               if (itemBase.hasLongPressAction()) {
                  sb.append(isSpecialDevice ? "，按住确认键" : "，长按").append(itemBase.isMultiSelectEntry() ? (itemBase.isMultiSelectMode() ? "退出多选模式" : "进入多选模式") : "弹出更多操作");
               }

               if (rptMode == 2) {
                  String key = itemBase.getTipText();
                  key = this.resolveOptionText(key);
                  if (!TextUtils.isEmpty(key)) {
                     sb.append(",").append(key);
                     this.handler.postDelayed(this.showToastRunnable, 1000L);
                  }
               }

               this.pendingSpeakText = sb.toString();
               // The returned id lets pendingTipCallback recognise the item-text utterance and
               // only then speak the stored tip.
               this.pendingSpeakId = ScreenReader.getInstance().speak(0, content + "[p500]", this.pendingTipCallback);
            } else {
               this.pendingSpeakId = -1;
               ScreenReader.getInstance().speak(content);
            }
         }
      }

   }

   public void setOnItemShowingListener(CommonListView.ItemShowingListener listener) {
      this.itemShowingListener = listener;
   }

   public void setOnScrollToEndListener(CommonListView.ScrollToEndListener listener) {
      this.scrollToEndListener = listener;
   }

   public boolean isFlinging() {
      return this.flinging;
   }

   public void setOnListFlingStopedListener(CommonListView.FlingStopListener listener) {
      this.flingStopListener = listener;
   }

   public boolean isEnterPromptEnabled() {
      return this.enterPromptEnabled;
   }

   /**
    * This listener is asked first by KeyLongPressHandler and can take over OK/Enter long presses.
    */
   public void setOnKeyLongPressedListener(KeyEventHelper.OnKeyLongPressListener listener) {
      this.keyLongPressListener = listener;
   }

   private KeyEventHelper.OnKeyLongPressListener keyLongPressListener;

   /**
    * Key listeners go through KeyEventHelper instead of the view, so long-press detection sees
    * every key first.
    */
   @Override
   public void setOnKeyListener(View.OnKeyListener listener) {
      this.keyEventHelper.setOnKeyListener(listener);
   }

   /**
    * Handles KeyEventHelper long presses: the external listener gets the first chance, otherwise
    * centre (23) and Enter (66) long-click the selected row.
    */
   private class KeyLongPressHandler implements KeyEventHelper.OnKeyLongPressListener {
      private KeyLongPressHandler() {
      }

      @Override
      public boolean onKeyLongPress(int keyCode, KeyEvent event) {
         if (CommonListView.this.keyLongPressListener != null && CommonListView.this.keyLongPressListener.onKeyLongPress(keyCode, event)) {
            return true;
         } else {
            if ((keyCode == 23 || keyCode == 66) && CommonListView.this.selectedPosition != -1) {
               CommonListView.this.performItemLongClick();
            }

            return false;
         }
      }
   }

   /**
    * Runs a fling as fixed-size scroll steps published to the UI thread every 10 ms until its time
    * runs out or its token is replaced.
    */
   private class FlingTask extends AsyncTask<Integer, Integer, Boolean> {
      Object token;

      private FlingTask() {
         // Taking a new token at construction stops any older fling task.
         this.token = CommonListView.this.resetFlingToken();
      }

      @Override
      protected Boolean doInBackground(Integer... xVelocity) {
         int currentVelocity = xVelocity[0];
         int baseDirection = currentVelocity > 0 ? 1 : -1;
         currentVelocity = Math.abs(currentVelocity);
         // Duration and step size grow with speed. Example: 4000 dip/s gives 500 + 2000 / 4 = 1000
         // ms and level 5 + 2000 / 1100 = 6, so 36 px per step for 100 steps; at most 2000 ms and
         // 64 px.
         int flingTime = Math.min(2000, 500 + (currentVelocity - 2000) / 4);
         int accelLevel = Math.min(8, 5 + (currentVelocity - 2000) / 1100);
         int accelPixel;
         accelPixel = (int)Math.pow((double)accelLevel, 2.0);
         currentVelocity = accelPixel * baseDirection * 1;
         boolean result = true;

         for(int i = 0; i < flingTime; i += 10) {
            synchronized(CommonListView.this.lock) {
               // A key press, scroll, adapter change, reached edge or newer fling replaces flingToken, which
               // stops this loop; the result is true only when this task is still the current one,
               // so a superseded task skips finishFlingSelection.
               if (this.token != CommonListView.this.flingToken) {
                  return CommonListView.this.flingTask == this;
               }
            }

            // The first value is the signed step in pixels; the second is the original velocity,
            // whose sign is used for edge detection.
            this.publishProgress(currentVelocity, xVelocity[0]);

            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         return result;
      }

      /**
       * Runs on the UI thread; the selection is settled only when this task was not superseded.
       */
      @Override
      protected void onPostExecute(Boolean result) {
         if (result) {
            CommonListView.this.finishFlingSelection();
         }

         CommonListView.this.scrollPromptAllowed = true;
      }

      /**
       * Runs on the UI thread under the lock, so a token change cannot happen between the check
       * and the scroll step.
       */
      @Override
      protected void onProgressUpdate(Integer... values) {
         synchronized(CommonListView.this.lock) {
            if (this.token == CommonListView.this.flingToken) {
               int edgeDir = CommonListView.this.getEdgeDirection(values[1]);
               if (edgeDir != 0) {
                  CommonListView.this.notifyScrollToEnd(edgeDir == 1, true);
                  // Hitting an edge ends the fling early; the loop then stops and the selection
                  // is still settled in onPostExecute.
                  CommonListView.this.resetFlingToken();
                  return;
               }

               CommonListView.this.scrollByPixels(values[0]);
               CommonListView.this.syncSelectionWithScroll(false);
            }
         }
      }
   }

   /**
    * Supplies text to speak when scrolling hits the top or the end; returning null means only the
    * chime plays.
    */
   public interface ScrollToEndListener {
      String getScrollEndText(CommonListView listView, boolean toTop, int count);
   }

   /**
    * Told the visible range once a fling settles, whether the fling came from held keys or from
    * touch.
    */
   public interface FlingStopListener {
      void onFlingStopped(int firstVisiblePosition, int lastVisiblePosition);
   }

   public interface ItemShowingListener {
      void onItemShowing(int position, boolean showing);
   }

   /**
    * Called on each selection change with the fling state at that moment, so a listener can skip
    * costly work while flinging.
    */
   public interface SelectionStateListener {
      void onSelected(CommonListView listView, int position, View view, boolean flinging);

      void onUnselected(CommonListView listView, int position, View view, boolean flinging);
   }
}
