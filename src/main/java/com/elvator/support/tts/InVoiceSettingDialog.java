/*
 * Full-screen picker for one integer setting: scroll gestures step the value between min and max,
 * and each step shows the number in a TextSwitcher and speaks it inside a tag built from the
 * prefix. The value starts at 0 unless setValue is called first. setValue does not clamp, and the
 * new number is shown only at onCreate or on the next step or tap. Callers read the result with
 * getValue.
 */
package com.elvator.support.tts;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextSwitcher;

import com.elvator.common.CommonUtils;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.support.R;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.text.FontAwesomeText;

public class InVoiceSettingDialog extends FullScreenDialog {

    private final String prefix;
    private final String content;
    private final int max;
    private final int min;

    private int value = 0;
    private TextSwitcher mText;

    public InVoiceSettingDialog(Context context, String prefix, String content, int min, int max) {
        super(context);
        this.content = content;
        this.prefix = prefix;
        this.max = max;
        this.min = min;
    }

    private void promptValue(){
        mText.setText(String.valueOf(value));
        // With prefix "s" and value 5 this speaks "[s5]". It uses mText, so onCreate must have run
        // first.
        SpeakServiceManager.getInstance().speakWithIndex(0, "[" + prefix + value + "]");
    }

    public int getValue(){
        return this.value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        mText = (TextSwitcher) findViewById(R.id.title);
        // The dialog itself serves as the TextSwitcher's view factory.
        mText.setFactory(this);
        mText.setText(String.valueOf(value));

        FontAwesomeText fontText = (FontAwesomeText) findViewById(R.id.icon);
        fontText.setIcon("fa-music");

        compatIceCream(R.id.RelativeLayout);
    }

    @Override
    public void onScrollDown(int startKey) {
        SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
        // Scrolling down raises the value; at max the sounds still play and the same number is
        // spoken again.
        if(value < max){
            value++;
        }

        CommonUtils.playTickEffect(getContext());

        promptValue();
    }

    @Override
    public void onScrollUp(int startKey) {
        SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
        if(value > min){
            value--;
        }

        CommonUtils.playTickEffect(getContext());

        promptValue();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
        promptValue();

        return false;
    }

    @Override
    public String optCancelText() {
        return getContext().getString(R.string.slide_left_to_cance);
    }
    @Override
    public String optOkText() {
        return getContext().getString(R.string.slide_right_to_conf);
    }
    @Override
    public String optPromptText() {
        return getContext().getString(R.string.currently, content, value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
