/*
 * Drives ConfirmDialog, InputDialog and PrivatePolicyDialog on a plain Activity and checks what
 * they speak and what they return. Each answer goes to the shared results list through
 * results::add, so the order in which a test opens and answers dialogs fixes the expected list.
 * InputDialog results go to a separate list, so a cancelled input can be seen as nothing added.
 */
package com.elvator.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elvator.support.R;
import com.elvator.support.SupportTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DialogsTest extends SupportTest {

    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Boolean> results = new ArrayList<>();

    /**
     * idle lets the dialog show before latestDialog takes it as the topmost one.
     */
    private ConfirmDialog openConfirm(Activity activity) {
        ConfirmDialog.open(activity, "删除这张照片", results::add);
        idle();
        return latestDialog();
    }

    @Test
    public void confirmDialogAnswersByFlingButtonAndKey() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ConfirmDialog dialog = openConfirm(activity);
        assertTrue(spoke("删除这张照片,右滑确认,左滑取消"));
        assertEquals("确认", ((TextView) dialog.findViewById(R.id.btn_right)).getText().toString());
        // Fling from x 10 to 300 with positive velocity answers true. The following lines answer
        // false (left fling), true (right button), false (left button), true (Enter) and false
        // (back), giving the six expected results.
        dialog.onFling(at(10, 100), at(300, 110), 2000, 0);
        openConfirm(activity).onFling(at(300, 100), at(10, 110), -2000, 0);
        openConfirm(activity).findViewById(R.id.btn_right).performClick();
        openConfirm(activity).findViewById(R.id.btn_left).performClick();
        ConfirmDialog keyed = openConfirm(activity);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Sends both halves of the key press; the up event is derived from the down event through
        // changeAction.
        keyed.onKeyDown(KeyEvent.KEYCODE_ENTER, enter);
        keyed.onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent.changeAction(enter, KeyEvent.ACTION_UP));
        openConfirm(activity).onBackPressed();
        assertEquals(List.of(true, false, true, false, true, false), results);
        assertFalse(keyed.isShowing());
    }

    @Test
    public void inputDialogChecksTextAndAsksBeforeDiscarding() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> inputs = new ArrayList<>();
        // Limits the text to 5 characters and rejects any text that contains a digit.
        Validator noDigits = new Validator() {
            public String getLimitString() { return "最多5个字"; }
            public int getMaxLength() { return 5; }
            public String isValid(String text) { return text.matches(".*\\d.*") ? "不能有数字" : null; }
            public boolean isMultiLine() { return false; }
        };
        InputDialog.openInput(activity, "文件名", null, "", InputType.TYPE_CLASS_TEXT, noDigits, inputs::add);
        idle();
        InputDialog dialog = latestDialog();
        assertTrue(spoke("文件名，最多5个字"));
        EditText name = dialog.findViewById(R.id.name);
        // "照片1" contains a digit, so confirming only speaks the error and the dialog stays open.
        name.setText("照片1");
        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(spoke("不能有数字"));
        assertTrue(dialog.isShowing());
        name.setText("照片");
        // A single tap speaks the count: "照片" has 2 characters, leaving 5 - 2 = 3.
        dialog.onSingleTapUp(null);
        assertTrue(spoke("已输入2个字，还可以输入3个字"));
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals(List.of("照片"), inputs);

        // Starts with "旧名" and changes it to "新名", so pressing back asks first. Pressing back on
        // that question closes the input without calling back, and inputs keeps its single entry.
        InputDialog.openInput(activity, "文件名", null, "旧名", InputType.TYPE_CLASS_TEXT, noDigits, inputs::add);
        idle();
        InputDialog second = latestDialog();
        ((EditText) second.findViewById(R.id.name)).setText("新名");
        second.onBackPressed();
        idle();
        ConfirmDialog ask = latestDialog();
        assertTrue(spoke("您已修改了输入内容，是否保存？"));
        ask.onBackPressed();
        idle();
        assertFalse(second.isShowing());
        assertEquals(1, inputs.size());
    }

    @Test
    public void policyDialogKeepsItsLinksAndTakesVerticalFlings() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SpannableString text = new SpannableString("请阅读《隐私协议》");
        // Span 3..9 covers the six characters after the first three, the bracketed title, which is
        // the whole rest of the 9-character string.
        text.setSpan(new URLSpan("https://policy.example/privacy/app.html"), 3, 9, 0);
        List<String> flings = new ArrayList<>();
        PrivatePolicyDialog dialog = new PrivatePolicyDialog(activity, text) {
            @Override
            public void onFlingUp() {
                flings.add("up");
            }
        };
        dialog.setOnResultListener(results::add);
        dialog.show();
        TextView shown = (TextView) ((TextSwitcher) dialog.findViewById(R.id.title)).getCurrentView();
        // The link span must still be on the text that the TextSwitcher shows.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 9, URLSpan.class).length);
        // The vertical distance is 5 px more than an eighth of the display height, and the
        // velocity is upward.
        int dy = activity.getResources().getDisplayMetrics().heightPixels / 8 + 5;
        dialog.onFling(at(100, 300), at(100, 300 - dy), 0, -2000);
        // A right fling answers through the result listener, adding the single true to results.
        dialog.onFlingRight();
        assertEquals(List.of("up"), flings);
        assertEquals(List.of(true), results);
    }
}
