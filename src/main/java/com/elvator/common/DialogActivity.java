/*
 * Confirmation dialog whose kind comes from the launching intent's MIME type field, defaulting to
 * Delete; the prompt, speech text, text size and phone number come from extras. onCreate builds
 * the prompt and registers three gesture handlers. Gesture 4 or the center or enter key confirms:
 * Call dials the number, and any other kind speaks OK and returns RESULT_OK. Gesture 3 or back
 * returns RESULT_CANCELED, and the prompt is spoken again on every resume.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvator.common.gesture.GestureHelper;
import com.elvator.common.gesture.action.TouchAction;

@TargetApi(15)
public class DialogActivity extends TouchFormActivity {

    String type = null;
    String phoneNumber = null;
    /**
     * -1 means keep the layout's text size; it is set from the TextSize int extra.
     */
    float textSize = -1;
    private String promptString = null;
    private String promptStringForSpeak = null;
    GestureHelper gestureHelper = null;

    @Override
    public void onBackPressed() {
        // Speaks the cancel phrase, then the usual back handling closes the dialog with
        // RESULT_CANCELED.
        SpeakServiceManager.getInstance().speakAsync(this.getString(StringResourceIds.cancel_return));
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(CommonLayoutRes.dialog_activity);
        System.currentTimeMillis();
        Intent intent = getIntent();
        textSize = intent.getIntExtra("TextSize", -1);

        type = intent.getType();
        if (type == null)
            type = "Delete";
        // Only Alarm dialogs add the extra window flags.
        if (type.equals("Alarm")) {
            Window localWindow = this.getWindow();
            localWindow.addFlags(0x00480000);
            localWindow.addFlags(0x00200080);
        }
        promptString = intent.getStringExtra("PromptString");
        promptStringForSpeak = intent.getStringExtra("PromptStringForSpeak");
        View linearLayout = this.findViewById(CommonIdRes.linearlayout);
        TextView textView = (TextView) this.findViewById(CommonIdRes.text);
        // Delete appends the swipe-right instruction to a supplied prompt or falls back to a
        // default delete question, while the other kinds always append their instruction to
        // promptString. In every kind, speech text that was supplied gets the swipe-right
        // instruction appended.
        if (type.equals("Delete")) {
            if (promptString != null)
                promptString += this.getString(StringResourceIds.stroke_right_to_con);
            else
                promptString = this.getString(StringResourceIds.are_you_sure_del);
            if (promptStringForSpeak != null) {
                promptStringForSpeak = promptStringForSpeak + this.getString(StringResourceIds.stroke_right_to_con);
            }
        } else if (type.equals("Call")) {
            phoneNumber = intent.getStringExtra("PhoneNumber");
            promptString += this.getString(StringResourceIds.right_stroke_call);
            if (promptStringForSpeak != null) {
                promptStringForSpeak = promptStringForSpeak + this.getString(StringResourceIds.stroke_right_to_con);
            }
        } else if (type.equals("Weiboregister")) {
            promptString += this.getString(StringResourceIds.stroke_right_to_con);
            if (promptStringForSpeak != null) {
                promptStringForSpeak = promptStringForSpeak + this.getString(StringResourceIds.stroke_right_to_con);
            }
        }
        textView.setText(promptString);//设置dialog消息标题
        if (textSize != -1)
            textView.setTextSize(textSize);
        // Help text pairs the confirm-dialog label with the final prompt, so it includes the
        // appended instruction.
        mContextHelpString = this.getString(StringResourceIds.confirmdialog_w) + "," + promptString;
        gestureHelper = new GestureHelper(this, linearLayout);
        gestureHelper.setEnabled(false);
        gestureHelper.addGestureListener(4, new GestureHelper.OnTouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
                // A Call confirmation dials only for a non-empty number and sets no result code.
                // Other kinds speak OK and return RESULT_OK.
                if (type.equals("Call")) {
                    if (phoneNumber.length() > 0)
                        CommonUtils.callPhone(DialogActivity.this, mContext, phoneNumber, -1);
                } else {
                    SpeakServiceManager.getInstance().speak(getString(StringResourceIds.ok));
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        gestureHelper.addGestureListener(3, new GestureHelper.OnTouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
                SpeakServiceManager.getInstance().speakAsync(getString(StringResourceIds.cancel_return));
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Gesture 20 re-reads the displayed prompt, not the speech-only text.
        gestureHelper.addGestureListener(20, new GestureHelper.OnTouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
                //重新朗读提示语
                if (promptString != null) {
                    SpeakServiceManager.getInstance().speak("[n1]" + promptString);
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Center and enter keys repeat the gesture-4 confirmation exactly; any other key goes to
        // the parent handler.
        if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
            if (type.equals("Call")) {
                if (phoneNumber.length() > 0)
                    CommonUtils.callPhone(DialogActivity.this, mContext, phoneNumber, -1);
            } else {
                SpeakServiceManager.getInstance().speak(getString(StringResourceIds.ok));
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to the dialog. The speech-only text wins over the
        // displayed prompt, and with neither, nothing is spoken.
        if (promptStringForSpeak != null) {
            SpeakServiceManager.getInstance().speak("[n1]" + promptStringForSpeak);
        } else {
            if (promptString == null)
                return;
            SpeakServiceManager.getInstance().speak("[n1]" + promptString);
        }

    }
}
