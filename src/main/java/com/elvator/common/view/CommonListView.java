/*
 * Implements a spoken, key-driven list on top of ListView: it keeps its own selection index, moves
 * it from hardware keys, touch scroll gestures and background fling tasks, and announces each
 * selected item through SpeakServiceManager. Keys arrive through dispatchKeyDown and
 * dispatchKeyUp, where a KeyHandler may consume them first; otherwise up and down step one item
 * with wrap-around, left and right step a page, and enter or centre highlight on key down and
 * click on key up. Gestures (handleScroll) and flings (startFling, FlingTask) shift the rows and
 * then reselect the first fully visible row. Every key event, gesture and adapter change replaces
 * a shared scroll token under scrollLock, which tells a running fling to stop. The adapter must be
 * a BaseListAdapter, and setAdapter resets the selection and paging, with the page size measured
 * again at the next draw that has rows.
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

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonColorRes;
import com.elvator.common.CommonStyleableRes;
import com.elvator.common.CommonUtils;
import com.elvator.common.DisplayUtils;
import com.elvator.common.IndexCallback;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.StringResourceIds;
import com.elvator.common.SystemUtils;
import com.elvator.common.SystemUtils.SoundEffect;
import com.elvator.common.TouchFormActivity;

import input.key.tap.KeyTapDetector;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonListView extends ListView implements KeyTapDetector.OnKeyTapListener {
  /**
   * Static, so it is shared by every instance: showing or cancelling a toast in one list also
   * cancels one shown by another.
   */
  private static Toast sToast;
  /**
   * Saved in place of a null background, so a non-null saved field always means a background was
   * saved and a restore never sets null.
   */
  private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
  /**
   * True for the listed device ids or when CommonUtils.isSpecialDevice() reports so; on these
   * devices digit keys select items and spoken tips name the number and centre keys.
   */
  public static final boolean isSpecialDevice = CommonUtils.getDeviceId().equals("NOAIN_NOAIN X7-C_NOAIN_X7-C")
      || CommonUtils.getDeviceId().equals("N11_N11_N11") || CommonUtils.getDeviceId().equals("alps_HT-F8_HT-F8")
      || CommonUtils.getDeviceId().equals("alps_HT-F8_full_nx35asm")
      || CommonUtils.getDeviceId().equals("alps_MY-2016_MY-2016")
      || CommonUtils.getDeviceId().equals("alps_DM-2016_DM-2016")
      || CommonUtils.getDeviceId().equals("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc")
      || CommonUtils.isSpecialDevice();
  private Context context;
  private String operateTip;
  /**
   * The most recent fling; a fling that stops on a token change settles the selection only if it
   * is still this task.
   */
  private FlingTask flingTask;
  /**
   * Compared by reference only; a new object is made for every key event, gesture, adapter change
   * and edge hit.
   */
  private Object scrollToken;
  private OnSelectionStateListener selectionStateListener;
  private OnListFlingStopedListener flingStopedListener;
  private OnScrollToEndListener scrollToEndListener;
  private AdapterView.OnItemLongClickListener longClickListener;
  private OnItemShowingListener onItemShowingListener;
  private KeyHandler.LongPressListener keyLongPressedListener;
  private Drawable selectedBackground;
  private Drawable savedSelectedBackground;
  private Drawable pressedBackground;
  private Drawable savedPressedBackground;
  /**
   * The list's own selection, separate from ListView's; -1 means nothing is selected.
   */
  private int selectedPosition = -1;
  /**
   * Guards scrollToken between the UI thread and the fling task's background thread.
   */
  private final Object scrollLock = new byte[0];
  /**
   * Together with keyDownTime, lets isKeyRecent ignore touch-side calls while a key is held.
   */
  private boolean keyPressed = false;
  private long keyDownTime = 0L;
  private boolean flinging = false;
  /**
   * Key downs since the last up/down/left/right key up; endFlingSelect resets it to 0.
   */
  private int keyRepeatCount = 0;
  /**
   * Holds the long-click listener's result so the enter or centre key up skips the normal click.
   */
  private boolean longClickHandled = false;
  private KeyHandler keyHandler = new KeyHandler();
  private KeyTapDetector keyTapDetector = new KeyTapDetector();

  /**
   * Starts at 10, but setAdapter sets it to -1 so onDraw replaces it with the number of rows on
   * screen; lastPage and lastPageStart are derived from it.
   */
  private int pageSize = 10;
  private int lastPage = 10;
  private int lastPageStart = 10;
  /**
   * While true, onKeyDown and onKeyUp leave keys to the host, which is expected to call
   * dispatchKeyDown and dispatchKeyUp.
   */
  private boolean extendsTouchFormActivity = true;
  private final Handler handler = new Handler();
  private boolean enterPromptEnabled = true;
  /**
   * Posted 1000 ms after an item is spoken at tip level 2, so its detailed intro appears as a
   * toast; cancelToast removes it if still pending.
   */
  private final Runnable showIntroRunnable = new Runnable() {
    @Override
    public final void run() {
      BaseItem item = getSelectedListItem();
      if (item != null) {
        showToast(item.getDetailedIntro());
      }
    }
  };
  // "[k<setting>,<default>]<text if set>\uff1b<text if not set>"
  private Pattern conditionalTextPattern = Pattern.compile("^\\[k(.+),(true|false)\\](.+)\uff1b(.+)$");
  /**
   * Set while the operate tip is being spoken, so stopTip knows whether there is tip speech to cut
   * off.
   */
  private boolean tipSpeaking = false;
  /**
   * Speech id returned for the item text; -1 when no operate tip is waiting for that speech.
   */
  private int tipSpeechId = -1;
  /**
   * Clears tipSpeaking on any result of the tip speech, whatever its state.
   */
  private final IndexCallback onTipSpoken = new IndexCallback() {
    @Override
    public void onResult(int index, int state) {
      CommonListView.this.tipSpeaking = false;
    }
  };
  /**
   * Speaks operateTip after the item text, but only for state 0 on the pending id, so results from
   * older utterances are ignored.
   */
  private final IndexCallback onItemSpoken = new IndexCallback() {
    @Override
    public void onResult(int index, int state) {
      if (CommonListView.this.tipSpeechId == index && state == 0
          && !TextUtils.isEmpty(CommonListView.this.operateTip)) {
        CommonListView.this.tipSpeaking = true;
        SpeakServiceManager.getInstance().speakWithResultListener(0, CommonListView.this.operateTip,
            CommonListView.this.onTipSpoken);
      }
    }
  };
  /**
   * Cleared after the first edge prompt during a fling, so one fling gives at most one prompt;
   * endFlingSelect and FlingTask.onPostExecute set it again.
   */
  private boolean edgePromptAllowed = true;
  /**
   * False while an edge prompt is being spoken, so further edge hits during that speech do not
   * queue more prompts.
   */
  private boolean edgePromptIdle = true;

  /**
   * Each constructor keeps the context for string lookups and speech text, then runs init.
   */
  public CommonListView(Context context) {
    super(context);
    this.context = context;
    this.init(context, (AttributeSet) null);
  }

  public CommonListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.init(context, attrs);
  }

  public CommonListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    this.init(context, attrs);
  }

  // A new token makes any running fling task stop.
  private Object newScrollToken() {
    // Synchronized because FlingTask compares this token from its background thread.
    synchronized (this.scrollLock) {
      return this.scrollToken = new byte[0];
    }
  }

  /**
   * Example: "[kmute,false]A" + separator + "B" reads boolean setting "mute" with default false
   * and returns "B" while it is false; text that does not match the pattern, and null or empty
   * text, is returned unchanged.
   */
  private String resolveConditionalText(String text) {
    if (!TextUtils.isEmpty(text)) {
      Matcher matcher = this.conditionalTextPattern.matcher(text);
      // The pattern is anchored with ^ and $, so only text that fully has the bracket form is
      // resolved.
      if (matcher.find()) {
        String key = matcher.group(1);
        boolean defaultValue = Boolean.valueOf(matcher.group(2)).booleanValue();
        String whenSet = matcher.group(3);
        String whenNotSet = matcher.group(4);
        return SpeakServiceManager.getInstance().getBooleanSetting(key, defaultValue) ? whenSet : whenNotSet;
      }
    }

    return text;
  }

  /**
   * Without attributes, pressedBackground stays null and the theme background is not read.
   */
  private void init(Context context, AttributeSet attrs) {
    this.keyHandler.setLongPressListener(new KeyLongPressHandler());
    this.keyTapDetector.setOnKeyTapListener(this);
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, CommonStyleableRes.CommonListView);
      Resources resources = this.getResources();
      // Sets selectedBackground only for the two known themes; other themes leave it as it was.
      this.updateThemeBackground();
      Drawable pressed = array.getDrawable(CommonStyleableRes.CommonListView_pressed_item_bg);
      if (pressed == null) {
        pressed = new ColorDrawable(resources.getColor(CommonColorRes.common_list_item_bg_pressed));
      }

      this.pressedBackground = pressed;
      array.recycle();
    }

    // A transparent selector hides ListView's own highlight; the selected and pressed looks come
    // from the drawables swapped in by this class.
    this.setSelector(new ColorDrawable(this.getResources().getColor(CommonColorRes.transparent)));
  }

  /**
   * Posted to the UI thread so it runs after the rows have moved, then selects the first fully
   * visible row if it differs from the selection.
   */
  private void scheduleScrollCheck(final boolean immediate) {
    this.handler.post(new Runnable() {
      @Override
      public final void run() {
        int position = getFirstFullyVisiblePosition();
        if (position != CommonListView.this.selectedPosition) {
          // Called before setSelection, so the tone's pitch comes from the position being left.
          playScrollTone();
          // Inside this branch the speech flag is always true, but setSelection skips speech while
          // a fling is running, so rows passed during a fling stay silent.
          setSelection(position, position != CommonListView.this.selectedPosition, false);
        }
      }
    });
  }

  /**
   * Asks the scroll-to-end listener for a prompt, giving it the adapter's item count; with no
   * listener the chime still plays and nothing is spoken.
   */
  private void announceScrollEdge(final boolean reverse, boolean fromGesture) {
    if (getAdapter() != null) {
      OnScrollToEndListener listener = this.scrollToEndListener;
      String msg = null;
      if (listener != null) {
        msg = listener.getScrollPrompt(this, reverse, this.getAdapter().getCount());
      }

      this.playScrollSound(reverse, fromGesture, msg);
    }
  }

  /**
   * The chime flag is set on every call; the spoken prompt is further limited by edgePromptAllowed
   * and edgePromptIdle.
   */
  private void playScrollSound(final boolean reverse, boolean fromGesture, final String prompt) {
    if (reverse) {
      SpeakServiceManager.getInstance().setSettingFlag(SoundEffect.EFFECT_TYPE_TB_CHIME_UP, true);
    } else {
      SpeakServiceManager.getInstance().setSettingFlag(SoundEffect.EFFECT_TYPE_TB_CHIME_DOWN, true);
    }

    if (this.edgePromptAllowed && this.edgePromptIdle) {
      this.edgePromptIdle = false;
      if (prompt != null) {
        // edgePromptIdle becomes true again only when the prompt has finished, which spaces out
        // prompts from repeated edge hits.
        SpeakServiceManager.getInstance().speakThen(prompt, new Runnable() {
          @Override
          public final void run() {
            edgePromptIdle = true;
          }
        });
      } else {
        this.edgePromptIdle = true;
      }

      // During a fling only the first prompt attempt counts; later edge hits in the same fling
      // play the chime only.
      if (this.flinging) {
        this.edgePromptAllowed = false;
      }
    }

  }

  /**
   * Cancels any earlier toast and pending intro first, so at most one toast is shown; empty text
   * only cancels.
   */
  private void showToast(String text) {
    this.cancelToast();
    if (!TextUtils.isEmpty(text)) {
      sToast = Toast.makeText(this.getContext(), this.resolveConditionalText(text), Toast.LENGTH_LONG);
      sToast.show();
    }
  }

  /**
   * Runs on every up/down/left/right key up. After a held key (flinging), it settles the
   * selection: paging snaps to the first item of the current page, otherwise the same position is
   * set again so the item is spoken now that flinging is false.
   */
  private void endFlingSelect(boolean isPaging) {
    if (this.flinging) {
      this.flinging = false;
      this.edgePromptAllowed = true;
      if (isPaging) {
        // Example: pageSize 8 and selection 19 give page 2, so selectPage selects position 16.
        this.selectPage(this.selectedPosition / this.pageSize);
      } else {
        this.setSelectedPosition(this.selectedPosition);
      }

      OnListFlingStopedListener listener = this.flingStopedListener;
      if (listener != null) {
        listener.onFlingStopped(this.getFirstVisiblePosition(), this.getLastVisiblePosition());
      }
    }

    this.keyRepeatCount = 0;
  }

  /**
   * Clicks only when the selection really moved to n; an out-of-range n leaves it unchanged and
   * nothing is clicked.
   */
  private void selectAndActivate(int n) {
    this.selectPosition(n);
    if (this.selectedPosition == n) {
      this.clickSelected();
    }
  }

  /**
   * Acts only when the target is at or past an edge of the visible range, keeping 3 px inside the
   * padding.
   */
  private void scrollToPosition(int position) {
    int first = this.getFirstVisiblePosition();
    int last = this.getLastVisiblePosition();
    if (this.isValidPosition(position)
        && (position <= first || position >= last)) {
      View view = this.getChildViewAt(position);
      int top = this.getPaddingTop() + 3;
      int bottom = this.getHeight() - 3 - this.getPaddingBottom();
      // Rows above the range, cut off at the top, or taller than the usable height are aligned to
      // the top margin.
      if (position < first
          || (view != null && (view.getTop() < top
              || view.getHeight() > bottom - this.getPaddingTop()))) {
        this.setSelectionFromTop(position, top);
      } else if (position > last) {
        // A row below the range has no view yet, so its top is placed at the bottom margin and a
        // second pass is posted; after layout that pass finds the row's bottom past the margin and
        // aligns the bottom instead.
        this.setSelectionFromTop(position, bottom);
        this.ensureVisibleLater(position);
      } else if (view.getBottom() > bottom) {
        this.setSelectionFromTop(position, bottom - view.getHeight());
      }
    }

  }

  /**
   * Turns an adapter position into a child index; positions off screen (including -1) give null
   * from getChildAt.
   */
  private View getChildViewAt(int n) {
    return this.getChildAt(n - this.getFirstVisiblePosition());
  }

  // 2: bottom reached while scrolling down, 1: top reached while scrolling up, 0: otherwise
  private int checkEdgeDirection(int n) {
    if (this.getAdapter() == null) {
      return 0;
    } else {
      if (this.getLastVisiblePosition() == this.getAdapter().getCount() - 1) {
        View lastChild = this.getChildAt(this.getChildCount() - 1);
        if (lastChild != null && lastChild.getBottom() <= this.getHeight() && n < 0) {
          return 2;
        }
      }

      if (this.getFirstVisiblePosition() == 0) {
        View firstChild = this.getChildAt(0);
        if (firstChild != null && firstChild.getTop() >= 0 && n > 0) {
          return 1;
        }
      }

      return 0;
    }
  }

  /**
   * Returns -1 while nothing is selected; otherwise the first visible row, or the next one when
   * the first is cut off at the top or has no view.
   */
  private int getFirstFullyVisiblePosition() {
    if (this.selectedPosition == -1) {
      return -1;
    } else {
      int first = this.getFirstVisiblePosition();
      View view = getChildViewAt(first);
      return view == null || view.getTop() < 0 ? first + 1 : first;
    }
  }

  /**
   * The scroll into view is posted so it runs after the selection change and any pending layout.
   */
  private void selectPosition(int n) {
    this.setSelectedPosition(n);
    this.ensureVisibleLater(this.selectedPosition);
  }

  /**
   * Speaks the page's first item with the line-switch sound, then pins the resulting selection 3
   * px from the top; an out-of-range page leaves the selection as it was.
   */
  private void selectPage(int n) {
    this.setSelection(n * this.pageSize, true, true);
    this.setSelectionFromTop(selectedPosition, 3);
  }

  /**
   * -1 counts as valid only with no adapter or an empty one; otherwise positions 0 to count - 1
   * are valid.
   */
  private boolean isValidPosition(int position) {
    Adapter adapter = this.getAdapter();
    return adapter == null && position == -1 || adapter != null && position >= 0 && position < adapter.getCount()
        || adapter != null && adapter.getCount() == 0 && position == -1;
  }

  private void cancelToast() {
    // Removes a pending intro as well, so a toast scheduled for an earlier item never appears.
    this.handler.removeCallbacks(this.showIntroRunnable);
    if (sToast != null) {
      sToast.cancel();
      sToast = null;
    }

  }

  /**
   * With no selection it only speaks a notice; otherwise it stops the tip, plays the click sound
   * and calls the click listener with the row's view (null when off screen).
   */
  private void clickSelected() {
    if (this.selectedPosition == -1) {
      SpeakServiceManager.getInstance().speak(this.context.getString(StringResourceIds.no_selected_items));
    } else {
      this.stopTip();
      SystemUtils.playEffect(SoundEffect.EFFECT_TYPE_TB_VIEW_CLICKED);
      AdapterView.OnItemClickListener listener = this.getOnItemClickListener();
      if (listener != null) {
        listener.onItemClick(this, this.getMySelectedView(), this.selectedPosition,
            this.getAdapter().getItemId(this.selectedPosition));
        // The listener may change the list, so the selection is scrolled back into view
        // afterwards.
        this.ensureVisibleLater(this.selectedPosition);
      }

    }
  }

  /**
   * countKeyRepeat raises the count before this test, so the second key down without a settling
   * key up is already a fast repeat.
   */
  private boolean isFastRepeat() {
    return this.keyRepeatCount > 1;
  }

  /**
   * Key input takes priority over touch for 2000 ms after the last key down; after that a key
   * still marked as pressed no longer blocks touch calls. Math.abs keeps a clock set backwards
   * from blocking.
   */
  private boolean isKeyRecent() {
    return this.keyPressed
        && Math.abs(System.currentTimeMillis() - this.keyDownTime) < 2000L;
  }

  /**
   * Without a listener longClickHandled keeps its value; the key up handler resets it.
   */
  private void longClickSelected() {
    if (this.longClickListener != null) {
      this.longClickHandled = this.longClickListener.onItemLongClick(this, this.getMySelectedView(),
          this.selectedPosition, this.getAdapter().getItemId(this.selectedPosition));
    }

  }

  /**
   * Example with pageSize 10, lastPage 3 and lastPageStart 30: selection 12 goes to 20; selection
   * 35 hits the edge and moves to 30; selection 30 only announces the edge.
   */
  private void nextPage() {
    int page;
    if ((page = this.selectedPosition / this.pageSize + 1) > this.lastPage) {
      this.announceScrollEdge(false, false);
      if (this.selectedPosition != this.lastPageStart) {
        page = this.lastPage;
      }
    }

    if (page <= this.lastPage) {
      this.selectPage(page);
    }

  }

  /**
   * Example with pageSize 10: selection 25 goes to 10; selection 5 hits the edge and moves to 0;
   * selection 0 only announces the edge.
   */
  private void previousPage() {
    int page;
    if ((page = this.selectedPosition / this.pageSize - 1) < 0) {
      this.announceScrollEdge(true, false);
      if (this.selectedPosition != 0) {
        page = 0;
      }
    }

    if (page >= 0) {
      this.selectPage(page);
    }

  }

  /**
   * Pitch rises with position from 0.5 at the top toward 1.5 at the end; example: position 25 of
   * 50 gives 1.0.
   */
  private void playScrollTone() {
    if (this.getAdapter() != null) {
      float pitch = 0.5F + 1.0F * (float) this.selectedPosition
          / (float) this.getAdapter().getCount();
      SpeakServiceManager.getInstance().setVoiceParams(SoundEffect.EFFECT_TYPE_TB_VIEW_SCROLLED_TONE, 1.0F, pitch,
          true);
    }
  }

  /**
   * Saves the original background only once, so repeated calls before clearHighlight cannot save
   * the pressed drawable as the original.
   */
  private void highlightSelected() {
    View view = this.getMySelectedView();
    if (view != null) {
      if (this.savedPressedBackground == null) {
        Drawable background = view.getBackground();
        this.savedPressedBackground = background == null ? TRANSPARENT_DRAWABLE : background;
        view.setBackgroundDrawable(this.pressedBackground);
      }

    }
  }

  /**
   * Called when a fling task ends. If the settled row is already selected, it is deselected and
   * the index set to -1 first, so setSelectedPosition treats it as a change, applies the selected
   * look and speaks it, since flinging is now false.
   */
  private void finishFlingSelect() {
    if (this.flinging) {
      this.flinging = false;
      int position = this.getFirstFullyVisiblePosition();
      if (position == this.selectedPosition) {
        this.setToUnselectedView(this.getMySelectedView());
        this.selectedPosition = -1;
      }

      this.setSelectedPosition(position);
      OnListFlingStopedListener listener = this.flingStopedListener;
      if (listener != null) {
        listener.onFlingStopped(this.getFirstVisiblePosition(), this.getLastVisiblePosition());
      }
    }

  }

  /**
   * Restores the background at once and posts the click, so it runs after the current event
   * handler returns.
   */
  private void clickSelectedDelayed() {
    this.clearHighlight();
    this.handler.post(new Runnable() {
      @Override
      public final void run() {
        clickSelected();
      }
    });
  }

  /**
   * The saved background is forgotten even when the row has no view to restore it onto.
   */
  private void clearHighlight() {
    View view = this.getMySelectedView();
    if (view != null && this.savedPressedBackground != null) {
      view.setBackgroundDrawable(this.savedPressedBackground);
    }

    this.savedPressedBackground = null;
  }

  /**
   * An empty adapter also clears the selection as a side effect.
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
   * Does nothing while no item is selected. On the first fast repeat it marks a fling and stops
   * speech, so items stepped over by a held key are not spoken.
   */
  private void countKeyRepeat() {
    if (this.selectedPosition != -1) {
      ++this.keyRepeatCount;
      if (!this.flinging && this.isFastRepeat()) {
        this.flinging = true;
        SpeakServiceManager.getInstance().stopSpeaking();
      }

    }
  }

  /**
   * Example with 5 items: selection 3 goes to 2, 0 wraps to 4, and -1 goes to 0.
   */
  private boolean selectPrevious() {
    if (!this.hasItems()) {
      return false;
    } else if (this.getAdapter() == null) {
      return false;
    } else {
      int count = this.getAdapter().getCount();
      int position = this.selectedPosition == 0 ? count - 1
          : (this.selectedPosition > 0 ? this.selectedPosition - 1 : 0);
      this.selectPosition(position);
      return true;
    }
  }

  /**
   * Example with 5 items: 2 goes to 3, -1 goes to 0, and 4 wraps to 0 after announcing the edge
   * with reverse set to true.
   */
  private boolean selectNext() {
    if (!this.hasItems()) {
      return false;
    } else if (this.getAdapter() == null) {
      return false;
    } else {
      int count = this.getAdapter().getCount();
      int position = (this.selectedPosition + 1) % count;
      if (this.selectedPosition == count - 1) {
        this.announceScrollEdge(true, false);
      }

      this.selectPosition(position);
      return true;
    }
  }

  /**
   * When a tip is being spoken it clears the flag and speaks "[p50]"; the toast and pending intro
   * are cancelled in every case.
   */
  public void stopTip() {
    if (this.tipSpeaking) {
      this.tipSpeaking = false;
      SpeakServiceManager.getInstance().speak("[p50]");
    }

    this.cancelToast();
  }

  /**
   * dp is converted to pixels and used as the signed velocity; the fling is ignored while a key
   * was recently pressed.
   */
  public void startFling(float dp) {
    if (this.getAdapter() != null) {
      if (this.selectedPosition == -1 && this.getAdapter().getCount() > 0) {
        this.selectPosition(0);
      }

      if (!this.isKeyRecent()) {
        this.flinging = true;
        SpeakServiceManager.getInstance().stopSpeaking();
        int velocity = DisplayUtils.dpToPx(this.getContext(), (int) dp);
        // Building a FlingTask takes a new scroll token, which makes any older fling stop at its
        // next step.
        this.flingTask = new FlingTask();
        // From API 14 the task is given its own thread pool, so it runs without waiting behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= 14) {
          this.flingTask.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[]{velocity});
        } else {
          this.flingTask.execute(new Integer[]{velocity});
        }

      }
    }
  }

  /**
   * Posting lets the scroll run after the layout that a selection or adapter change has requested.
   */
  public void ensureVisibleLater(final int pos) {
    this.handler.post(new Runnable() {
      @Override
      public final void run() {
        scrollToPosition(pos);
      }
    });
  }

  /**
   * Central selection path. The tick plays on every call, even for an out-of-range n. The
   * line-switch sound and speech run for any valid n, even when it equals the current selection,
   * so calling it again announces the item again. Any other out-of-range n besides -1 changes
   * nothing else.
   */
  public void setSelection(int n, boolean toSpeak, boolean toPlayFromListSound) {
    int oldPosition = this.selectedPosition;
    boolean wasFlinging = this.flinging;
    OnSelectionStateListener listener = this.selectionStateListener;
    CommonUtils.playTickEffect(this.context);
    if (this.isValidPosition(n)) {
      if (oldPosition != n) {
        if (oldPosition != -1) {
          // Deselection happens while selectedPosition still holds the old index, because the view
          // lookup and the adapter callback both use that field.
          View oldView = this.getMySelectedView();
          this.setToUnselectedView(oldView);
          if (listener != null) {
            // The listener's onSelectionChanged receives the old position and view;
            // onSelectionCleared below receives the new ones.
            listener.onSelectionChanged(this, oldPosition, oldView, wasFlinging);
          }
        }

        // Set before looking up the new view, since getMySelectedView reads this field.
        this.selectedPosition = n;
        if (n != -1) {
          View newView = this.getMySelectedView();
          // During a fling, rows passed get the selected look only if a key is being held down
          // fast.
          if (!wasFlinging || this.isFastRepeat()) {
            this.setToSelectedView(newView);
          }

          if (listener != null) {
            listener.onSelectionCleared(this, n, newView, wasFlinging);
          }
        }
      }

      if (toPlayFromListSound && n != -1) {
        SystemUtils.playEffect(SoundEffect.EFFECT_TYPE_LINE_SWITCH);
      }

      // Reads the current flinging state, so a call from finishFlingSelect after the flag is
      // cleared is spoken.
      if (toSpeak && !this.flinging) {
        this.speakSelectedItem();
      }
    } else if (n == -1) {
      // Clearing with -1 while items exist plays no sounds and does not speak.
      if (oldPosition != -1) {
        View oldView = this.getMySelectedView();
        this.setToUnselectedView(oldView);
        if (listener != null) {
          listener.onSelectionChanged(this, oldPosition, oldView, wasFlinging);
        }
      }

      this.selectedPosition = n;
    }

  }

  /**
   * Returns whether the rows moved; purely horizontal movement (dy 0) and movement during recent
   * key input are ignored.
   */
  public boolean handleScroll(int dx, int dy) {
    if (this.getAdapter() == null) {
      return false;
    } else {
      if (this.selectedPosition == -1 && this.getAdapter().getCount() > 0) {
        this.selectPosition(0);
      }

      if (!this.isKeyRecent() && dy != 0) {
        // The new token stops a running fling before the gesture moves the rows.
        this.newScrollToken();
        boolean scrolled = this.handleMotionScroll(dx, dy);
        this.scheduleScrollCheck(true);
        return scrolled;
      } else {
        return false;
      }
    }
  }

  /**
   * Every key down replaces the scroll token first, so it stops a running fling, and goes to the
   * tap detector. KeyHandler may consume it; otherwise the method returns false only for keys it
   * has no action for.
   */
  public final boolean dispatchKeyDown(int keyCode, KeyEvent event) {
    this.newScrollToken();
    this.keyTapDetector.onKeyDown(keyCode, event);
    if (this.keyHandler.handleKeyDown(this, keyCode, event)) {
      return true;
    } else {
      // Set for every key not consumed by KeyHandler, including keys then left unhandled, so they
      // too block touch calls.
      this.keyPressed = true;
      this.keyDownTime = System.currentTimeMillis();
      if (keyCode == TouchFormActivity.getUpKeyCodeStatic()) {
        this.countKeyRepeat();
        this.selectPrevious();
      } else if (keyCode == TouchFormActivity.getDownKeyCodeStatic()) {
        this.countKeyRepeat();
        this.selectNext();
      } else if (keyCode == TouchFormActivity.getLeftKeyCodeStatic()) {
        this.countKeyRepeat();
        this.previousPage();
      } else if (keyCode == TouchFormActivity.getRightKeyCodeStatic()) {
        this.countKeyRepeat();
        this.nextPage();
      } else {
        if (keyCode != TouchFormActivity.getEnterKeyCodeStatic()
            && keyCode != TouchFormActivity.getCenterKeyCodeStatic()) {
          return false;
        }

        // Enter and centre only end any key fling and show the pressed look here; the click
        // happens on key up.
        if (this.hasItems()) {
          this.endFlingSelect(false);
          this.highlightSelected();
        }
      }

      return true;
    }
  }

  /**
   * Touch-side click: shows the pressed look, then 100 ms later restores the background and
   * clicks.
   */
  public void highlightAfterDelay() {
    if (!this.isKeyRecent() && !this.flinging && this.hasItems()) {
      this.highlightSelected();
      this.handler.postDelayed(new Runnable() {
        @Override
        public final void run() {
          clickSelectedDelayed();
        }
      }, 100L);
    }
  }

  /**
   * Shifts the row that stays on screen in the scroll direction: positive n moves the first
   * visible row down, negative n moves the last visible row up; example n = -20 moves a last row
   * with top 400 to 380.
   */
  protected void scrollByOffset(int n) {
    int position = n > 0 ? this.getFirstVisiblePosition() : this.getLastVisiblePosition();
    if (this.getChildViewAt(position) != null) {
      this.setSelectionFromTop(position, this.getChildViewAt(position).getTop() + n);
    }
  }

  /**
   * At an edge the rows do not move and false is returned; the edge is announced only when the
   * gesture is mainly vertical.
   */
  protected boolean handleMotionScroll(int dx, int dy) {
    int edge = this.checkEdgeDirection(dy);
    if (edge != 0) {
      if (Math.abs(dy) > Math.abs(dx)) {
        this.announceScrollEdge(edge == 1, true);
      }

      return false;
    } else {
      this.scrollByOffset(dy);
      return true;
    }
  }

  /**
   * Every key up also replaces the scroll token. Up/down settle the selection, left/right settle
   * it with page snapping, and enter/centre click unless a long click was handled; other keys
   * return false.
   */
  public final boolean dispatchKeyUp(int keyCode, KeyEvent event) {
    this.newScrollToken();
    this.keyTapDetector.onKeyUp(keyCode, event);
    if (this.keyHandler.handleKeyUp(this, keyCode, event)) {
      return true;
    } else {
      // Cleared for every key not consumed by KeyHandler, which ends the block on touch calls
      // right away.
      this.keyPressed = false;
      if (keyCode != TouchFormActivity.getUpKeyCodeStatic() && keyCode != TouchFormActivity.getDownKeyCodeStatic()) {
        if (keyCode == TouchFormActivity.getLeftKeyCodeStatic()
            || keyCode == TouchFormActivity.getRightKeyCodeStatic()) {
          this.endFlingSelect(true);
        } else {
          if (keyCode != TouchFormActivity.getEnterKeyCodeStatic()
              && keyCode != TouchFormActivity.getCenterKeyCodeStatic()) {
            return false;
          }

          if (this.selectedPosition != -1) {
            if (!this.longClickHandled) {
              this.clickSelectedDelayed();
            } else {
              this.clearHighlight();
            }
          }

          // Reset on every enter or centre key up, so one handled long click suppresses only its
          // own click.
          this.longClickHandled = false;
        }
      } else {
        this.endFlingSelect(false);
      }

      return true;
    }
  }

  /**
   * Touch-side selection, ignored while keys are in use or a fling runs.
   */
  public void selectPositionIfIdle(int n) {
    if (!this.isKeyRecent() && !this.flinging) {
      this.selectPosition(n);
    }

  }

  public boolean isEnterPromptEnabled() {
    return this.enterPromptEnabled;
  }

  public boolean isFlinging() {
    return this.flinging;
  }

  /**
   * Restores the background, then posts the long click so it runs after the current event handler
   * returns.
   */
  public void longClickLater() {
    if (!this.isKeyRecent() && !this.flinging && this.hasItems()) {
      this.clearHighlight();
      this.handler.post(new Runnable() {
        @Override
        public final void run() {
          longClickSelected();
        }
      });
    }
  }

  /**
   * A CommandItem with a touch action runs that action instead of speaking. Otherwise, at
   * ReportOperateTipLevel 0 the item text is spoken alone; at any other level, for a clickable
   * item with enter prompts enabled, the text is spoken with a pending operate tip that
   * onItemSpoken speaks afterwards.
   */
  public void speakSelectedItem() {
    boolean handled = false;
    BaseItem item = this.getSelectedListItem();
    if (item != null && item instanceof CommandItem) {
      CommandItem commandItem = (CommandItem) item;
      CommandItem.ItemActionListener action = commandItem.iTouchAction;
      if (action != null) {
        action.onAction(commandItem);
        handled = true;
      }
    }

    // Runs on both paths, so a toast or intro from the previous item never stays up.
    this.cancelToast();
    if (!handled) {
      String speakString = this.getSelectedItemSpeakString();
      if (speakString != null) {
        int tipLevel = SpeakServiceManager.getInstance().getIntSetting("ReportOperateTipLevel", 0);
        if (tipLevel != 0 && this.isEnterPromptEnabled() && item != null && item.isClickable()) {
          StringBuilder builder = new StringBuilder();
          String text;
          if (isSpecialDevice) {
            if (this.selectedPosition < 10) {
              // the tenth item is reached with the 0 key
              text = this.context.getString(StringResourceIds.by_number_or_center_key,
                  this.selectedPosition == 9 ? 0 : this.selectedPosition + 1);
              builder.append(text);
            } else {
              builder.append(this.context.getString(StringResourceIds.press_ok));
            }
          } else {
            // Other devices name a single tap or a double tap, depending on the "pref_single_tap"
            // setting.
            if (SpeakServiceManager.getInstance().getBooleanSetting("pref_single_tap", false)) {
              text = this.context.getString(StringResourceIds.click);
            } else {
              text = this.context.getString(StringResourceIds.double_click);
            }

            builder.append(text);
          }

          // The action word depends on the item kind: switch on/off, switchable, selectable or
          // plain activation.
          if (item.isSwitchOnOff()) {
            if (item.isSelected()) {
              builder.append(this.context.getString(StringResourceIds.close));
            } else {
              builder.append(this.context.getString(StringResourceIds.switch_on));
            }
          } else if (item.isSwitchable()) {
            builder.append(this.context.getString(StringResourceIds.do_switch));
          } else if (item.isSelectable()) {
            if (item.isSelected()) {
              builder.append(this.context.getString(StringResourceIds.uncheck));
            } else {
              builder.append(this.context.getString(StringResourceIds.select));
            }
          } else {
            builder.append(this.context.getString(StringResourceIds.activation));
          }

          // Long-clickable items add how to long press and whether that toggles multi-select or
          // opens more actions.
          if (item.isLongClickable()) {
            builder.append(",");
            if (isSpecialDevice) {
              builder.append(this.context.getString(StringResourceIds.press_and_hold_th));
            } else {
              builder.append(this.context.getString(StringResourceIds.tap_and_hold));
            }

            if (item.isMultiSelectable()) {
              if (item.isInMultiMode()) {
                builder.append(this.context.getString(StringResourceIds.exit_multi_select_m));
              } else {
                builder.append(this.context.getString(StringResourceIds.enter_multi_select));
              }
            } else {
              builder.append(this.context.getString(StringResourceIds.popup_more_actions));
            }
          }

          // Level 2 adds the resolved detailed intro to the tip and shows it as a toast 1000 ms
          // later.
          if (tipLevel == 2) {
            String intro = this.resolveConditionalText(item.getDetailedIntro());
            if (!TextUtils.isEmpty(intro)) {
              builder.append(",");
              builder.append(intro);
              this.handler.postDelayed(this.showIntroRunnable, 1000L);
            }
          }

          // the operate tip is spoken once the item text has finished
          this.operateTip = builder.toString();
          SpeakServiceManager speakManager = SpeakServiceManager.getInstance();
          StringBuilder speechText = new StringBuilder();
          speechText.append(speakString);
          speechText.append("[p500]");
          // The returned id lets onItemSpoken match this speech before speaking the tip.
          this.tipSpeechId = speakManager.speakWithResultListener(0, speechText.toString(), this.onItemSpoken);
        } else {
          // Clearing the id keeps a result of earlier speech from starting an old tip.
          this.tipSpeechId = -1;
          SpeakServiceManager.getInstance().speak(speakString);
        }

      }
    }
  }

  /**
   * Touch-side counterpart of clearHighlight, skipped while keys are in use, a fling runs or
   * nothing is selected.
   */
  public void clearHighlightIfIdle() {
    if (!this.isKeyRecent() && !this.flinging && this.selectedPosition != -1) {
      this.clearHighlight();
    }

  }

  /**
   * Null while nothing is selected or the selected row is off screen.
   */
  public View getMySelectedView() {
    return this.getChildViewAt(this.selectedPosition);
  }

  public OnItemShowingListener getOnItemShowingListener() {
    return this.onItemShowingListener;
  }

  /**
   * Returns the selected CommandItem's cmdStrId, or 0 for other items and out-of-range selections;
   * requires an adapter to be set.
   */
  public int getSelectedHelperId() {
    BaseListAdapter adapter = (BaseListAdapter) this.getAdapter();
    if (this.selectedPosition >= 0 && this.selectedPosition < adapter.getCount()) {
      BaseItem item = (BaseItem) adapter.getItem(this.selectedPosition);
      return item instanceof CommandItem ? ((CommandItem) item).cmdStrId : 0;
    } else {
      return 0;
    }
  }

  /**
   * Returns "" with no selection and null when the item has no speak string. Otherwise it returns
   * the item text, with the serial report (position + 1 and count, e.g. 3 and 7 for position 2 of
   * 7 items) before or after it when enabled and not turned off by the item.
   */
  public String getSelectedItemSpeakString() {
    if (this.selectedPosition != -1) {
      boolean reportSerial = SpeakServiceManager.getInstance().isSerialNumberPromptEnabled();
      boolean serialFirst = SpeakServiceManager.getInstance().isSerialNumberPromptAtFirst();
      int position = this.selectedPosition;
      BaseListAdapter adapter = (BaseListAdapter) this.getAdapter();
      int count = adapter.getCount();
      AdapterItem item = adapter.getItem(this.selectedPosition);
      String serial = "[n2]"
          + this.getContext().getResources().getString(StringResourceIds.clv_serial_num_report, position + 1, count);
      if (item.notToReportSerialNum()) {
        reportSerial = false;
      }

      String speakString = item.getCommonSpeakString(this.getContext());
      if (speakString == null) {
        return speakString;
      } else if (reportSerial) {
        StringBuilder builder;
        if (serialFirst) {
          builder = new StringBuilder();
          builder.append(serial);
          builder.append("[n0]");
          builder.append(speakString);
          return builder.toString();
        } else {
          builder = new StringBuilder();
          builder.append("[n0]");
          builder.append(speakString);
          builder.append(serial);
          return builder.toString();
        }
      } else {
        return speakString;
      }
    } else {
      return "";
    }
  }

  /**
   * Null without an adapter or when the selection is -1 or beyond the current count.
   */
  public BaseItem getSelectedListItem() {
    BaseListAdapter adapter = (BaseListAdapter) this.getAdapter();
    if (adapter == null) {
      return null;
    } else {
      return this.selectedPosition >= 0
          && this.selectedPosition < adapter.getCount() ? (BaseItem) adapter.getItem(this.selectedPosition) : null;
    }
  }

  public int getSelectedPosition() {
    return this.selectedPosition;
  }

  /**
   * Overrides ListView so callers get this class's own selection rather than ListView's.
   */
  @Override
  public View getSelectedView() {
    return this.getChildViewAt(this.selectedPosition);
  }

  /**
   * Public stepping, ignored while keys are in use or a fling runs; returns whether the selection
   * moved.
   */
  public boolean selectPreviousItem() {
    return !this.isKeyRecent() && !this.flinging ? this.selectPrevious() : false;
  }

  public boolean selectNextItem() {
    return !this.isKeyRecent() && !this.flinging ? this.selectNext() : false;
  }

  /**
   * Other themes leave selectedBackground unchanged, which is null if it was never set.
   */
  public void updateThemeBackground() {
    ColorDrawable colorDrawable;
    if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
      colorDrawable = new ColorDrawable(getResources().getColor(
          CommonColorRes.common_list_item_bg_selected));
    } else {
      if (ListTouchFormActivity.LISTTOUCHFORMTHEME != ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
        return;
      }
      colorDrawable = new ColorDrawable(getResources().getColor(
          CommonColorRes.common_list_item_bg_selected_2));
    }
    this.selectedBackground = colorDrawable;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // the page size is taken from the number of rows shown at the first draw
    if (this.pageSize < 0 && this.getChildCount() > 0) {
      // Example: 7 rows on screen with 30 items give pageSize 7, lastPage 4 and lastPageStart 28.
      this.pageSize = this.getChildCount();
      this.lastPage = this.getAdapter().getCount() / this.pageSize;
      this.lastPageStart = this.lastPage * this.pageSize;
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only handles keys itself when not hosted by a TouchFormActivity.
    return !this.extendsTouchFormActivity ? this.dispatchKeyDown(keyCode, event) : false;
  }

  @Override
  public boolean onKeyTap(int keyCode) {
    int position = -1;
    // digit keys 1..9 select items 0..8, key 0 selects item 9
    if (isSpecialDevice && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
      if (keyCode == KeyEvent.KEYCODE_0) {
        position = 9;
      } else {
        // Digit key codes 1 to 9 are consecutive, so KEYCODE_3 gives position 2.
        position = keyCode - KeyEvent.KEYCODE_1;
      }

      this.selectAndActivate(position);
    }

    // Reports the key as handled only for digit keys on special devices.
    return position != -1;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // When the host extends TouchFormActivity, keys reach dispatchKeyUp through the activity
    // instead. One device id has its centre key routed here as an exception.
    if (!this.extendsTouchFormActivity) {
      return this.dispatchKeyUp(keyCode, event);
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
        && "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(CommonUtils.getDeviceId())) {
      // On that device the key goes to the hosting ListTouchFormActivity when there is one;
      // otherwise this view handles it.
      if (this.context instanceof ListTouchFormActivity) {
        ((ListTouchFormActivity) this.context).onKeyUp(keyCode, event);
        return false;
      } else {
        return this.dispatchKeyUp(keyCode, event);
      }
    } else {
      return false;
    }
  }

  @Override
  public final void setAdapter(ListAdapter adapter) {
    // Null is accepted and clears the list; any adapter that is not a BaseListAdapter throws
    // IllegalArgumentException.
    if (adapter != null && !(adapter instanceof BaseListAdapter)) {
      throw new IllegalArgumentException();
    } else {
      // Stops any running fling before the rows change.
      this.newScrollToken();
      super.setAdapter(adapter);
      // -1 makes onDraw measure the page size again from the new rows.
      this.pageSize = -1;
      // Clearing the field first means setSelection sees no old selection, so the new adapter gets
      // no deselect callback for a row of the old one.
      this.selectedPosition = -1;
      this.setSelectedPosition(-1);
      if (adapter != null) {
        ((BaseAdapter) adapter).registerDataSetObserver(new DataSetObserver() {
          @Override
          public final void onChanged() {
            int count = adapter.getCount();
            // Recomputes paging on each data change; example: 25 items with pageSize 10 give
            // lastPage 2 and lastPageStart 20.
            CommonListView.this.lastPage = count / CommonListView.this.pageSize;
            CommonListView.this.lastPageStart = CommonListView.this.lastPage
                * CommonListView.this.pageSize;
            if (count == 0) {
              CommonListView.this.selectedPosition = -1;
              CommonListView.this.setSelectedPosition(-1);
            } else if (CommonListView.this.selectedPosition > --count) {
              CommonListView.this.selectedPosition = -1;
              CommonListView.this.setSelection(0, false, false);
            }

          }
        });
      }

    }
  }

  public void setEnterPromtEnabled(boolean enabled) {
    this.enterPromptEnabled = enabled;
  }

  public void setExtendsTouchFormActivity(boolean enabled) {
    this.extendsTouchFormActivity = enabled;
  }

  /**
   * Both overloads wrap the data in a CommonListAdapter and go through setAdapter, so selection
   * and paging reset.
   */
  public void setItemsData(List<? extends BaseItem> items) {
    this.setAdapter(new CommonListAdapter(this.getContext(), items));
  }

  public void setItemsData(int[] resArr) {
    this.setAdapter(new CommonListAdapter(this.getContext(), resArr));
  }

  @Override
  public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    // Kept here instead of in ListView, so the listener is reached only through longClickSelected.
    this.longClickListener = listener;
  }

  public void setOnItemShowingListener(OnItemShowingListener onItemShowingListener) {
    this.onItemShowingListener = onItemShowingListener;
  }

  @Override
  public void setOnKeyListener(OnKeyListener onKeyListener) {
    // KeyHandler gets this listener and sees each key first in dispatchKeyDown and dispatchKeyUp.
    this.keyHandler.setKeyListener(onKeyListener);
  }

  public void setOnKeyLongPressedListener(KeyHandler.LongPressListener listener) {
    this.keyLongPressedListener = listener;
  }

  public void setOnListFlingStopedListener(OnListFlingStopedListener listener) {
    this.flingStopedListener = listener;
  }

  public void setOnScrollToEndListener(OnScrollToEndListener listener) {
    this.scrollToEndListener = listener;
  }

  public void setOnSelectionStateListener(OnSelectionStateListener listener) {
    this.selectionStateListener = listener;
  }

  /**
   * Public selection with speech and the line-switch sound.
   */
  public void setSelectedPosition(int position) {
    this.setSelection(position, true, true);
  }

  /**
   * The adapter is told even when the row has no view; the original background is saved so
   * setToUnselectedView can restore it.
   */
  void setToSelectedView(View view) {
    ((BaseListAdapter) this.getAdapter()).onItemSelected(this.getContext(), this.selectedPosition, view);
    if (view != null) {
      Drawable background = view.getBackground();
      this.savedSelectedBackground = background == null ? TRANSPARENT_DRAWABLE : background;
      view.setBackgroundDrawable(this.selectedBackground);
    }

  }

  /**
   * Must run while selectedPosition still holds the row being left, since the adapter callback
   * reads it.
   */
  void setToUnselectedView(View view) {
    if (view != null && this.savedSelectedBackground != null) {
      view.setBackgroundDrawable(this.savedSelectedBackground);
    }

    this.savedSelectedBackground = null;
    ((BaseListAdapter) this.getAdapter()).onItemDeselected(this.getContext(), this.selectedPosition, view);
  }

  /**
   * The listener set through setOnKeyLongPressedListener goes first; if it does not take the
   * event, centre and enter long presses long-click the selected item, and the method still
   * returns false.
   */
  private class KeyLongPressHandler implements KeyHandler.LongPressListener {
    private KeyLongPressHandler() {
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
      if (CommonListView.this.keyLongPressedListener != null
          && CommonListView.this.keyLongPressedListener.onKeyLongPress(keyCode, event)) {
        return true;
      } else {
        // Centre and enter long-press the selected item when the custom listener does not take
        // the event.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && CommonListView.this.selectedPosition != -1) {
          CommonListView.this.longClickSelected();
        }

        return false;
      }
    }
  }

  public interface OnItemShowingListener {
    void onItemShowing(int position, boolean showing);
  }

  public interface OnScrollToEndListener {
    /**
     * Returns the text to speak when the list hits an edge, or null to only play the chime; count
     * is the adapter's item count.
     */
    String getScrollPrompt(CommonListView listView, boolean reverse, int count);
  }

  public interface OnSelectionStateListener {
    void onSelectionChanged(CommonListView listView, int position, View view, boolean flinging);

    void onSelectionCleared(CommonListView listView, int position, View view, boolean flinging);
  }

  public interface OnListFlingStopedListener {
    /**
     * Receives the visible range after a key fling settles or a fling task ends.
     */
    void onFlingStopped(int firstVisiblePosition, int lastVisiblePosition);
  }

  /**
   * Scrolls the list in fixed steps every 10 ms from a background thread, publishing each step to
   * the UI thread. Its token is taken at construction, so the newest fling makes earlier ones
   * stop.
   */
  private class FlingTask extends AsyncTask<Integer, Integer, Boolean> {
    Object token = CommonListView.this.newScrollToken();

    public FlingTask() {
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
      int velocity = params[0];
      int direction = velocity > 0 ? 1 : -1;
      // Example: velocity 4200 gives excess 2200, duration min(2000, 550 + 500) = 1050 ms and step
      // (min(8, 2 + 5))^2 = 49 px per tick. Velocity 2000 gives 500 ms at 25 px per tick, and the
      // sign of the velocity sets the direction.
      int excess = Math.abs(velocity) - 2000;
      int duration = Math.min(2000, excess / 4 + 500);
      int step = (int) Math.pow(Math.min(8, excess / 1100 + 5), 2.0D) * direction;

      // About duration / 10 steps; the token is checked under the lock before each step.
      for (int elapsed = 0; elapsed < duration; elapsed += 10) {
        synchronized (CommonListView.this.scrollLock) {
          // a newer scroll or key event took over
          if (this.token != CommonListView.this.scrollToken) {
            // A fling replaced by a newer fling returns false and does not settle; one stopped by
            // a key, gesture or edge while still the latest fling returns true.
            return CommonListView.this.flingTask == this;
          }
        }

        this.publishProgress(step);
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e1) {
          // An interrupted sleep only logs the exception and the loop continues.
          e1.printStackTrace();
        }
      }

      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // Runs on the UI thread: settles the selection when the fling finished or was stopped, and
      // re-allows edge prompts in every case.
      if (result) {
        CommonListView.this.finishFlingSelect();
      }

      CommonListView.this.edgePromptAllowed = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      synchronized (CommonListView.this.scrollLock) {
        // Skips steps published before the token changed, so no row moves after a key event or
        // gesture takes over.
        if (this.token == CommonListView.this.scrollToken) {
          // The edge test uses the step's sign in the same way handleMotionScroll uses dy. At an
          // edge a new token ends this fling, and the loop then settles the selection.
          int edge = CommonListView.this.checkEdgeDirection(values[0]);
          if (edge != 0) {
            CommonListView.this.newScrollToken();
            CommonListView.this.announceScrollEdge(edge == 1, true);
          } else {
            CommonListView.this.scrollByOffset(values[0]);
            // Reselects the first fully visible row after each step; speech stays off because
            // flinging is still true.
            CommonListView.this.scheduleScrollCheck(false);
          }
        }

      }
    }
  }
}
