/*
 * Runs a full-screen Android activity that lets the user pick up to three integers one after
 * another, using vertical drags, classified swipe gestures or D-pad keys, and announces each
 * change through SpeakServiceManager. Index 0 of the value, bound, prompt and suffix arrays is the
 * working copy of the active selector, and indices 1 to 3 hold each selector's own data; advancing
 * and going back copy between the two. Finishing the last selector returns SelectResult1 to
 * SelectResult3 with RESULT_OK, and backing out of the first returns RESULT_CANCELED. Intent flags
 * turn on special modes in which speakCurrentValue also applies the value as a speech rate,
 * volume, pitch or stream volume, with a ringtone preview in size mode. Date mode limits the third
 * selector to the length of the chosen month.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(15)
public class SelectorWidget extends TouchFormActivity {
    /**
     * Static, so every instance of this activity shares it; speakCurrentValue notifies it with the
     * working value and onDestroy clears it.
     */
    private static ValueChangeListener valueListener;
    /**
     * Points of the current touch sequence: cleared on ACTION_DOWN, extended on each move and
     * passed to CommonUtils.classifyGesture on ACTION_UP.
     */
    protected List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
    /**
     * Step size last computed by the step and swipe helpers; positive raises the value, zero means
     * no step.
     */
    private int scrollDelta;
    /**
     * One-based index of the active selector, kept between 1 and selectorCount; slot 0 is never a
     * selector of its own.
     */
    private int currentIndex;
    private int selectorCount; // Usually 1..3
    /**
     * Slot 0 holds the bounds and value in use right now; slots 1 to 3 keep each selector's own
     * copy while it is inactive.
     */
    private int[] startValues = new int[4];  // We will only use 1..3
    private int[] endValues = new int[4];
    private int[] currentValues = new int[4];
    private String[] counterPrompts = new String[4]; // Prompt for each Selector
    // Extra characters appended to displayed counter values and prompts
    private String[] promptSuffixes = new String[4];
    private int touchDownX;
    /**
     * Y of the drag anchor; it moves to the current finger position each time a drag step is
     * applied, so each further step is measured from there.
     */
    private int touchDownY;
    private int touchX;
    private int touchY;
    /**
     * Working value at ACTION_DOWN; ACTION_UP compares it with the current value to decide whether
     * speakCurrentValue has to apply a change.
     */
    private int touchStartValue;
    private TextView displayText;
    /**
     * Created only when CursorGestureConfig is enabled; it reads every change of displayText aloud
     * and is shut down in onDestroy.
     */
    private TextToSpeech tts;
    private boolean voiceSpeedMode = false;
    private boolean voiceSpeedModeB = false;
    private boolean voiceSizeMode = false;
    /**
     * Raw stream type from the intent, -1 when absent; in size mode it picks the preview sound and
     * also becomes streamType.
     */
    private int streamTypeExtra;
    /**
     * When true, steps stop at the range ends; when false, they wrap from one end to the other.
     */
    private boolean limitedNextValue = false;

    private AudioManager audioManager;
    //铃声
    private Ringtone ringtone;
    private boolean voiceVolumeMode = false;
    /**
     * Stream whose volume size mode sets and whose volume a cancel restores; in-call mode sets it
     * to STREAM_MUSIC.
     */
    private int streamType;
    private boolean voicePitchMode = false;
    //日期模式
    private boolean dateMode = false;
    //通话音量
    private boolean voiceVolumeInCallMode = false;

    /**
     * Confirms the working value of the active selector. Before the last selector it stores the
     * value, loads the next selector into slot 0 and announces it with its prompt; on the last
     * selector it returns all results and closes the activity.
     */
    private void advanceSelector() {
        if (currentIndex < selectorCount) { // Then apply, and then advance
            // Saves the working value back to the active selector's slot before currentIndex
            // moves, so going back later restores it.
            currentValues[currentIndex] = currentValues[0];
            currentIndex += 1;
            // In date mode selector 1 is the year and selector 2 the month, so the day bound is
            // taken from that month: month 2 in a leap year gives 29, and a stored day of 31
            // becomes 29.
            if (dateMode && currentIndex == 3) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the minus one; day 1 keeps the date from
                // rolling into the next month before getActualMaximum is read.
                calendar.set(currentValues[1], currentValues[2] - 1, 1);
                endValues[0] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                currentValues[0] = Math.min(currentValues[currentIndex], endValues[0]);
                // The start bound is capped as well, so it can never lie above the shortened end
                // bound.
                startValues[0] = Math.min(startValues[currentIndex], endValues[0]);
            } else {
                currentValues[0] = currentValues[currentIndex];
                startValues[0] = startValues[currentIndex];
                endValues[0] = endValues[currentIndex];
            }

            displayText.setText(currentValues[0]
                    + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex] : ""));
            // The announcement is the prompt, then the "[n2]" tag with the number, then the
            // suffix; the same order is used when going back.
            String speakWord = "[n2]" + currentValues[0];
            if (counterPrompts[currentIndex] != null) {
                speakWord = counterPrompts[currentIndex] + speakWord;
            }
            if (promptSuffixes[currentIndex] != null) {
                speakWord += promptSuffixes[currentIndex];
            }
            SpeakServiceManager.getInstance().speak(speakWord); // Now announce the new value
        } else {
            Intent data = new Intent();

            CommonUtils.logDebug("UtilBug", "currentSelector:" + currentIndex +
                    ", 0:" + currentValues[0] + ", 1:" + currentValues[1]);
            // Stores the final working value first; without this, the result for the last selector
            // would still be its value from before editing.
            currentValues[currentIndex] = currentValues[0];
            data.putExtra("SelectResult1", currentValues[1]);
            // Only selectors that exist add a result extra, so a caller with one selector gets
            // only SelectResult1.
            if (selectorCount > 1) {
                data.putExtra("SelectResult2", currentValues[2]);
            }
            if (selectorCount > 2) {
                data.putExtra("SelectResult3", currentValues[3]);
            }
            setResult(RESULT_OK, data);

            finish();
        }
    }

    private void stopRingtone() {
        // The field is nulled so speakCurrentValue builds a fresh ringtone on the next change.
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * Applies the working value through the first mode flag that is set, in the order speed, speed
     * B, volume, pitch, size, in-call; with no flag set, only the listener is called. The listener
     * gets the value read on entry, even if size mode raises it below.
     */
    private void speakCurrentValue() {
        int value = currentValues[0];
        if (voiceSpeedMode) {
            // The value goes inside an "[s…]" tag to speech index 0, so the engine speaks at the
            // new rate right away.
            SpeakServiceManager.getInstance().speakWithIndex(0, "[s" + value + "]");
        } else if (voiceSpeedModeB) {
            SpeakServiceManager.getInstance().speakWithIndex(0, "[s" + value + "]");
        } else if (voiceVolumeMode) {
            // Volume and pitch modes prepend a "[v…]" or "[t…]" tag to the test sentence, so the
            // user hears it with the new setting.
            SpeakServiceManager.getInstance().setIntSetting("[v" + value + "]"
                    + getString(StringResourceIds.speek_test_text), 2, null);
        } else if (voicePitchMode) {
            SpeakServiceManager.getInstance().setIntSetting("[t" + value + "]"
                    + getString(StringResourceIds.speek_test_text), 2, null);
        } else if (voiceSizeMode) {
            Uri noticifyUri = null;
            // Chooses a system default sound for the stream type to preview; unknown stream types
            // play nothing, though the volume is still set.
            switch (streamTypeExtra) {
                case AudioManager.STREAM_RING:
                    noticifyUri = Settings.System.DEFAULT_RINGTONE_URI;
                    break;
                case AudioManager.STREAM_MUSIC:
                    noticifyUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    // The music stream is never set below 1, so the preview is always audible; the
                    // working value itself is raised to 1.
                    if (currentValues[0] < 1) {
                        currentValues[0] = 1;
                    }
                    break;
                case AudioManager.STREAM_ALARM:
                    noticifyUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    break;
                case AudioManager.STREAM_NOTIFICATION:
                    noticifyUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    break;
                default:
                    break;
            }
            CommonUtils.logDebug("Util_", "valuechange:: " + streamType);
            // Flag 0 sets the volume without showing the system volume panel.
            audioManager.setStreamVolume(streamType, currentValues[0], 0);
            // A new ringtone starts only when none is playing, so steps taken during playback do
            // not restart it.
            if (noticifyUri != null && (ringtone == null ||
                    !ringtone.isPlaying())) {
                ringtone = RingtoneManager.getRingtone(mContext, noticifyUri);
                if (ringtone != null) {
                    ringtone.setStreamType(streamType);
                    ringtone.play();
                }
            }
        } else if (voiceVolumeInCallMode) {
            // In-call mode sets the music stream volume and speaks the test sentence at the fixed
            // "[v10]" tag level.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            SpeakServiceManager.getInstance().setIntSetting("[v10]"
                    + getString(StringResourceIds.speek_test_text), 2, null);
        }

        if (valueListener != null) {
            valueListener.onValueChanged(value);
        }
    }

    /**
     * Returns the value one key step of dir away, wrapping past the ends, or -1 when dir is 0.
     * With range 0..9 and value 8, dir +3 gives 11, which wraps to 0+11-9-1 = 1; with value 1, dir
     * -3 gives -2, which wraps to 9-2-0+1 = 8. The clamps after a wrap cover steps larger than the
     * whole range.
     */
    int stepWrapped(int dir) {
        scrollDelta = dir;
        int mNext = -1;
        if (scrollDelta != 0) {
            mNext = currentValues[0];
            if (scrollDelta > 0) {
                mNext += scrollDelta;
                if (mNext > endValues[0]) {
                    mNext = startValues[0] + mNext - endValues[0] - 1;
                    if (mNext < startValues[0]) {
                        mNext = startValues[0];
                    }
                    if (mNext > endValues[0]) {
                        mNext = endValues[0];
                    }
                }
            } else {
                mNext += scrollDelta;
                if (mNext < startValues[0]) {
                    mNext = endValues[0] + mNext - startValues[0] + 1;
                    if (mNext < startValues[0]) {
                        mNext = startValues[0];
                    }
                    if (mNext > endValues[0]) {
                        mNext = endValues[0];
                    }
                }
            }
        }

        return mNext;
    }

    /**
     * Like stepWrapped but stops at the ends: range 0..9, value 8, dir +3 gives 9. Returns -1 for
     * dir 0, and callers treat any negative result as no change, so a negative value is never
     * applied from here.
     */
    int stepClamped(int dir) {
        scrollDelta = dir;
        int mNext = -1;
        if (scrollDelta != 0) {
            mNext = currentValues[0];
            if (scrollDelta > 0) {
                mNext += scrollDelta;
                if (mNext > endValues[0]) {
                    mNext = endValues[0];
                }
            } else {
                mNext += scrollDelta;
                if (mNext < startValues[0]) {
                    mNext = startValues[0];
                }
            }
        }

        return mNext;
    }

    /**
     * Same wrap rules as stepWrapped, but the step is the vertical drag since the anchor divided
     * by 80 pixels, truncated toward zero: 170 px downward gives +2, and under 80 px gives 0, so
     * -1 is returned. Dragging down raises the value.
     */
    int wrappedValueFromSwipe() {
        scrollDelta = (touchY - touchDownY) / 80;
        int mNext = -1;
        if (scrollDelta != 0) {
            mNext = currentValues[0];
            if (scrollDelta > 0) {
                mNext += scrollDelta;
                if (mNext > endValues[0]) {
                    mNext = startValues[0] + mNext - endValues[0] - 1;
                    if (mNext < startValues[0]) {
                        mNext = startValues[0];
                    }
                    if (mNext > endValues[0]) {
                        mNext = endValues[0];
                    }
                }
            } else {
                mNext += scrollDelta;
                if (mNext < startValues[0]) {
                    mNext = endValues[0] + mNext - startValues[0] + 1;
                    if (mNext < startValues[0]) {
                        mNext = startValues[0];
                    }
                    if (mNext > endValues[0]) {
                        mNext = endValues[0];
                    }
                }
            }
        }

        return mNext;
    }

    /**
     * Clamped version of wrappedValueFromSwipe; a drag of -250 px gives -3, and the value stops at
     * the start bound.
     */
    int clampedValueFromSwipe() {
        scrollDelta = (touchY - touchDownY) / 80;
        int mNext = -1;
        if (scrollDelta != 0) {
            mNext = currentValues[0];
            if (scrollDelta > 0) {
                mNext += scrollDelta;
                if (mNext > endValues[0]) {
                    mNext = endValues[0];
                }
            } else {
                mNext += scrollDelta;
                if (mNext < startValues[0]) {
                    mNext = startValues[0];
                }
            }
        }

        return mNext;
    }

    @Override
    public void onBackPressed() {
        // Above selector 1, back stores the working value and reloads the previous selector, just
        // as the 258 gesture does.
        if (currentIndex > 1) { // back to previous selector, if we are not on selector 1
            currentValues[currentIndex] = currentValues[0];
            currentIndex -= 1;
            currentValues[0] = currentValues[currentIndex];
            startValues[0] = startValues[currentIndex];
            endValues[0] = endValues[currentIndex];

            displayText.setText(currentValues[0]
                    + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex] : ""));
            String speakWord = "[n2]" + currentValues[0];
            if (counterPrompts[currentIndex] != null) {
                speakWord = counterPrompts[currentIndex] + speakWord;
            }
            if (promptSuffixes[currentIndex] != null) {
                speakWord += promptSuffixes[currentIndex];
            }
            SpeakServiceManager.getInstance().speak(speakWord); // Now announce the new value
        } else {
            if (voiceSizeMode) {
                // Restores the stream to currentValues[1], the stored value of selector 1 rather
                // than the working copy, which undoes a volume previewed with speakCurrentValue.
                audioManager.setStreamVolume(streamType, currentValues[1], 0);
                stopRingtone();
            }
            setResult(RESULT_CANCELED);
            finish(); // exit the SelectorWidget Activity
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonLayoutRes.selectwidget);
        Intent selectorIntent = getIntent();

        voiceSpeedMode = selectorIntent.getBooleanExtra("SpecialForVoiceSpeed", false);
        voiceSpeedModeB = selectorIntent.getBooleanExtra("SpecialForVoiceSpeed_b", false);
        voiceSizeMode = selectorIntent.getBooleanExtra("SpecialForVoiceSize", false);
        streamTypeExtra = selectorIntent.getIntExtra("SpecialForStreamType", -1);
        limitedNextValue = selectorIntent.getBooleanExtra("NextValueWithLimit", false);
        voiceVolumeMode = selectorIntent.getBooleanExtra("SpecialForVoiceVolume", false);
        voicePitchMode = selectorIntent.getBooleanExtra("SpecialForVoicePitch", false);
        dateMode = selectorIntent.getBooleanExtra("SpecialForDate", false);
        voiceVolumeInCallMode = selectorIntent.getBooleanExtra("specialForVoiceVolumeInCall", false);
        // Only size mode and in-call mode get an AudioManager; those are the only modes that use
        // it.
        if (voiceSizeMode) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            streamType = streamTypeExtra;
        } else if (voiceVolumeInCallMode) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            streamType = AudioManager.STREAM_MUSIC;
        }

        selectorCount = selectorIntent.getIntExtra("Selectors", 1);
        currentIndex = 1; // Always start at 1 - index 0 holds the current 'working' value

        startValues[0] = startValues[1] = selectorIntent.getIntExtra("StartValue1", 0);
        endValues[0] = endValues[1] = selectorIntent.getIntExtra("EndValue1", 9);
        // Speed modes force the upper bound of selector 1 to 25, whatever EndValue1 says.
        if (voiceSpeedMode || voiceSpeedModeB) {
            endValues[1] = 25;
            endValues[0] = 25;
        }
        // Without CurrentValue1 the selector starts at its start bound.
        currentValues[0] = currentValues[1] = selectorIntent.getIntExtra("CurrentValue1", startValues[0]);
        counterPrompts[0] = counterPrompts[1] = selectorIntent.getStringExtra("CounterPrompt1");
        promptSuffixes[0] = promptSuffixes[1] = selectorIntent.getStringExtra("PromptSuffix1");
        // Speak the current value if the prompt in the first SelectedIndex was supplied
        // Note that Selector 2 and 3 wil get their prompts in turn, so we don't need to also do this in advanceSelector()
        if (counterPrompts[1] != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(counterPrompts[0]);
            builder.append("[n2]");
            builder.append(currentValues[0]);
            if (promptSuffixes[0] != null) {
                builder.append(promptSuffixes[0]);
            }
            // When the ReportOperateTipLevel setting is 2, a usage hint is appended after a comma.
            if (SpeakServiceManager.getInstance().getIntSetting("ReportOperateTipLevel", 0) == 2) {
                builder.append(",");
                builder.append(getString(StringResourceIds.drag_up_and_down_wi));
            }
            SpeakServiceManager.getInstance().speakNow(this, builder.toString());
        }

        // Selectors 2 and 3 are loaded only when counted; otherwise their slots keep zero bounds
        // and null prompts.
        if (selectorCount > 1) {
            startValues[2] = selectorIntent.getIntExtra("StartValue2", 0);
            endValues[2] = selectorIntent.getIntExtra("EndValue2", 9);
            currentValues[2] = selectorIntent.getIntExtra("CurrentValue2", startValues[2]);
            counterPrompts[2] = selectorIntent.getStringExtra("CounterPrompt2");
            promptSuffixes[2] = selectorIntent.getStringExtra("PromptSuffix2");
        }
        if (selectorCount > 2) {
            startValues[3] = selectorIntent.getIntExtra("StartValue3", 0);
            endValues[3] = selectorIntent.getIntExtra("EndValue3", 9);
            currentValues[3] = selectorIntent.getIntExtra("CurrentValue3", startValues[3]);
            counterPrompts[3] = selectorIntent.getStringExtra("CounterPrompt3");
            promptSuffixes[3] = selectorIntent.getStringExtra("PromptSuffix3");
        }
        displayText = (TextView) findViewById(CommonIdRes.displayedtext);
        if (CursorGestureConfig.isEnabled()) {
            tts = new TextToSpeech(this, null);
            // Every text change is spoken through this engine with QUEUE_FLUSH, so a new value
            // cuts off the one before it.
            displayText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            });
        }
        // Shows the starting value with selector 1's suffix.
        displayText.setText(currentValues[0]
                + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex] : ""));

        View touchLinearLayout = findViewById(CommonIdRes.linearlayout);
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Clearing on down makes gesture classification see only the current
                        // stroke.
                        touchPoints.clear();
                        touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(),
                                event.getEventTime()));
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        touchStartValue = currentValues[0];
                        if (voiceSizeMode) {
                            stopRingtone();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(),
                                event.getEventTime()));
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        int valueDelta;
                        // Only moves that are more vertical than horizontal change the value;
                        // horizontal strokes are left for classification on lift.
                        if (Math.abs(touchY - touchDownY) > Math.abs(touchX - touchDownX)) {
                            if (limitedNextValue) {
                                valueDelta = clampedValueFromSwipe();
                            } else {
                                valueDelta = wrappedValueFromSwipe();
                            }
                            // A negative result means the drag has not yet reached 80 px, and an
                            // unchanged value is not announced twice.
                            if (valueDelta >= 0 && valueDelta != currentValues[0]) {
                                currentValues[0] = valueDelta;
                                displayText.setText(valueDelta
                                        + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex] : ""));
                                String speakWord = "[n2]" + valueDelta;
                                if (promptSuffixes[currentIndex] != null) {
                                    speakWord += promptSuffixes[currentIndex];
                                }
                                SpeakServiceManager.getInstance().speak(speakWord);
                                CommonUtils.playTickEffect(mContext);
                                SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
                                // Moving the anchor here makes the value follow the finger in 80
                                // px steps from its last change instead of from the first touch.
                                touchDownY = touchY;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(),
                                event.getEventTime()));
                        // Result 258 takes the back path, like onBackPressed, and also speaks the
                        // back text when it leaves; 257 confirms the selector, like the center
                        // key.
                        int ret = CommonUtils.classifyGesture(touchPoints, null);
                        if (ret == 258) { // back to previous selector, if we are not on selector 1
                            if (currentIndex > 1) {
                                currentValues[currentIndex] = currentValues[0];
                                currentIndex -= 1;
                                currentValues[0] = currentValues[currentIndex];
                                startValues[0] = startValues[currentIndex];
                                endValues[0] = endValues[currentIndex];

                                displayText.setText(currentValues[0]
                                        + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex] : ""));
                                String speakWord = "[n2]" + currentValues[0];
                                if (counterPrompts[currentIndex] != null) {
                                    speakWord = counterPrompts[currentIndex] + speakWord;
                                }
                                if (promptSuffixes[currentIndex] != null) {
                                    speakWord += promptSuffixes[currentIndex];
                                }
                                SpeakServiceManager.getInstance().speak(speakWord); // Now announce the new value
                            } else {
                                if (voiceSizeMode) {
                                    audioManager.setStreamVolume(streamType, currentValues[1], 0);
                                    stopRingtone();
                                }
                                setResult(RESULT_CANCELED);
                                SpeakServiceManager.getInstance().speakAsync(getString(StringResourceIds.back));
                                finish(); // exit the SelectorWidget Activity
                            }
                        } else if (ret == 257) {
                            advanceSelector();
                        } else if (touchStartValue != currentValues[0]) {
                            speakCurrentValue();
                        }
                        break;
                }
                return true;
            }
        };
        touchLinearLayout.setOnTouchListener(touchListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            touchLinearLayout.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    // With accessibility off, hover events are swallowed; with it on, they are
                    // turned into touch events, passed through the same listener and then
                    // recycled.
                    if (!SpeakServiceManager.getInstance().isAccessibilityEnabledGlobal()) {
                        return true;
                    } else {
                        MotionEvent event = TouchEventHelper.convertToMouse(motionEvent);
                        boolean result = touchListener.onTouch(view, event);
                        event.recycle();
                        return result;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        valueListener = null;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        int keyNext = -1;
        if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
            advanceSelector();
        } else if (keyCode == getUpKeyCode()) {
            if (limitedNextValue) {
                keyNext = stepClamped(-1);
            } else {
                keyNext = stepWrapped(-1);
            }
            // A negative result means no step, and an unchanged value, for example at a clamped
            // end, causes no sound.
            if (keyNext >= 0) {
                if (keyNext != currentValues[0]) {
                    currentValues[0] = keyNext;
                    displayText.setText(keyNext
                            + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex] : ""));
                    String speakWord = "[n2]" + keyNext;
                    if (promptSuffixes[currentIndex] != null) {
                        speakWord += promptSuffixes[currentIndex];
                    }
                    SpeakServiceManager.getInstance().speak(speakWord);
                    CommonUtils.playTickEffect(mContext);
                    SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
                    speakCurrentValue();
                }
            }
        } else if (keyCode == getDownKeyCode()) {
            if (limitedNextValue) {
                keyNext = stepClamped(1);
            } else {
                keyNext = stepWrapped(1);
            }
            if (keyNext >= 0) {
                if (keyNext != currentValues[0]) {
                    currentValues[0] = keyNext;
                    displayText.setText(keyNext
                            + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex] : ""));
                    String speakWord = "[n2]" + keyNext;
                    if (promptSuffixes[currentIndex] != null) {
                        speakWord += promptSuffixes[currentIndex];
                    }
                    SpeakServiceManager.getInstance().speak(speakWord);
                    CommonUtils.playTickEffect(mContext);
                    SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
                    speakCurrentValue();
                }
            }
        }
        return super.onKeyUp(keyCode, msg);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * Callback for each value applied by speakCurrentValue; it receives the working value.
     */
    public interface ValueChangeListener {
        void onValueChanged(int i);
    }
}
