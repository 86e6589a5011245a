/*
 * A single-field text entry dialog built on the gesture dialog: it shows an EditText with left and
 * right buttons, and turns off the touch gesture path by making onTouchEvent return false. Left
 * deletes the last character or cancels when the field is empty; right validates and then
 * confirms. An optional Validator supplies the spoken limit, the error message and a multi-line
 * mode. IME actions and the undo choice of the back confirmation are posted to an InputHandle and
 * run later on the message queue. The static openInput overloads configure a dialog through the
 * setters, show it, and pass the entered text to the callback only on a true result.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.CommonUtils;
import com.elvator.common.InputFocusHelper;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.WeakHandler;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListFragment;

import java.text.MessageFormat;

public class InputDialog extends FullScreenDialog implements TextView.OnEditorActionListener {
    /**
     * Compared with the current input in onBackPressed to detect changes; with hintDefault it is
     * shown as a hint and returned for an empty field.
     */
    private String defaultText = "";
    /**
     * -1 leaves the cursor where onCreate puts it; any other value must lie within the text set in
     * onCreate.
     */
    private int defaultSelectIndex = -1;

    protected EditText nameInputEditText = null;
    private final String prompt;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * 0 keeps the layout's IME options; any other value replaces them in onCreate.
     */
    private int actionId = 0;

    /**
     * No length limit (-1), rejects empty input, single line; falls back to fixed English text
     * when CommonUtils.appContext is null.
     */
    public static Validator DefaultValidator = new Validator() {
        @Override
        public String getLimitString() {
            return CommonUtils.appContext != null ? CommonUtils.appContext.getString(R.string.input_cannot_be_emp) : "input cannot be empty";
        }

        @Override
        public int getMaxLength() {
            return -1;
        }

        @Override
        public String isValid(String text) {
            // A null result means valid; a non-empty message makes onFlingRight speak it and keep
            // the dialog open.
            if (Fusion.isEmpty(text)) {
                return CommonUtils.appContext != null ? CommonUtils.appContext.getString(R.string.input_cannot_be_emp) : "input cannot be empty";
            } else {
                return null;
            }
        }

        @Override
        public boolean isMultiLine() {
            return false;
        }
    };

    private boolean inputNumberFirst = false;
    /**
     * Only the value 1 has an effect: it adds the notSpeakKeyValue private IME option in onCreate.
     */
    private int notSpeakKeyValue = 0;
    private boolean hintDefault = false;

    public void setHintDefault(boolean hintDefault) {
        this.hintDefault = hintDefault;
    }


    public void setInputNumberFirst(boolean inputNumberFirst) {
        this.inputNumberFirst = inputNumberFirst;
    }

    public void setInputNotSpeakKeyValue(int notSpeakKeyValue) {
        this.notSpeakKeyValue = notSpeakKeyValue;
    }


    public void setInputType(int type) {
        this.inputType = type;
    }

    private Validator validator;

    public void setValidator(Validator v) {
        this.validator = v;
    }

    /**
     * Kept unchanged; optPromptText adds the validator's limit text when speaking.
     */
    public InputDialog(Context context, String prompt) {
        super(context);
        this.prompt = prompt;
    }

    public void setInput(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setDefaultSelectIndex(int defaultSelectIndex) {
        this.defaultSelectIndex = defaultSelectIndex;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }


    /**
     * Static, so the flag is shared by every InputDialog; dismiss sets it back to true, so
     * setBackConfirm(false) lasts only until the next dismiss of any instance.
     */
    public static boolean isBackConfirm() {
        return backConfirm;
    }

    private static boolean backConfirm = true;

    public static void setBackConfirm(boolean c) {
        backConfirm = c;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        backConfirm = true;
    }

    /**
     * Needs onCreate to have set nameInputEditText. With hintDefault true, an empty field and
     * default "abc", this returns "abc".
     */
    public String getInput() {
        String inputText = nameInputEditText.getText().toString();
        if (hintDefault && Fusion.isEmpty(inputText)) {
            inputText = defaultText == null ? "" : defaultText;
        }
        return inputText;
    }

    /**
     * Message what values: the four IME action ids confirm through onFlingRight; 1000 cancels.
     */
    private static class InputHandle extends WeakHandler<InputDialog> {
        public InputHandle(InputDialog ref) {
            super(ref);
        }

        @Override
        protected void handleMessage(Message msg, InputDialog reference) {
            switch (msg.what) {
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    reference.onFlingRight();
                    break;
                case 1000:
                    // Same steps as FullScreenDialog.onBackPressed, run directly so the change
                    // check in this class's onBackPressed is not repeated.
                    SpeakServiceManager.getInstance().speak(reference.onCanelText());
                    if (reference.listener != null) {
                        reference.listener.onResult(false);
                    }
                    reference.dismiss();
                    break;
            }
        }
    }

    private final InputHandle mHandler = new InputHandle(this);

    @Override
    public void onBackPressed() {
        String inputString = getInput();
        // Default "abc" with input "abcd" asks for confirmation; unchanged input, or backConfirm
        // false, cancels at once.
        if (backConfirm && !inputString.equals(defaultText)) {
            ConfirmDialog dialog = new ConfirmDialog(getOwnerActivity(), getContext().getString(R.string.inputdialog_made_chang_w)) {
                @Override
                protected String onOkText() {
                    return getContext().getString(R.string.save_changes);
                }

                @Override
                public String optCancelText() {
                    return getContext().getString(R.string.slide_left_to_undo);
                }

                @Override
                public String optOkText() {
                    return getContext().getString(R.string.right_swipe_to_save);
                }
            };
            // Save goes through onFlingRight, so validation still applies and an invalid input
            // leaves this dialog open; undo posts 1000 so the cancel runs after this callback
            // returns.
            dialog.setOnResultListener(res -> {
                if (res) {
                    onFlingRight();
                } else {
                    mHandler.sendEmptyMessage(1000);
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.dialog_input);
        // Set before optTextViewText so the switcher's factory makes 18-size views.
        textSize = 18;
        optTextViewText();
        nameInputEditText = findViewById(R.id.name);
        nameInputEditText.setOnEditorActionListener(this);
        nameInputEditText.requestFocus();
        nameInputEditText.setInputType(inputType);
        if (actionId != 0) {
            nameInputEditText.setImeOptions(actionId);
        }

        // Private IME options are joined with " | " onto any existing value.
        if (notSpeakKeyValue == 1) {   //数值跳过读屏
            String oldPrivateOptions = nameInputEditText.getPrivateImeOptions();
            if (Fusion.isEmpty(oldPrivateOptions)) {
                nameInputEditText.setPrivateImeOptions("notSpeakKeyValue");
            } else {
                nameInputEditText.setPrivateImeOptions(oldPrivateOptions + " | " + "notSpeakKeyValue");
            }
        }

        // Read again so numberFirst is appended after notSpeakKeyValue: both on gives
        // "notSpeakKeyValue | numberFirst".
        String oldPrivateOptions = nameInputEditText.getPrivateImeOptions();

        if (inputNumberFirst) {
            if (Fusion.isEmpty(oldPrivateOptions)) {
                nameInputEditText.setPrivateImeOptions("numberFirst");
            } else {
                nameInputEditText.setPrivateImeOptions(oldPrivateOptions + " | " + "numberFirst");
            }
        }

        // Multi-line mode widens the field to at least 12 lines and adds the multi-line flag to
        // the input type.
        if (validator != null && validator.isMultiLine()) {
            nameInputEditText.setMinLines(12);
            nameInputEditText.setMaxLines(600);
            nameInputEditText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            nameInputEditText.setSingleLine(false);
        }
        if (defaultText != null) {
            // The hint leaves the field empty; otherwise the text is filled in and the cursor
            // placed at its end.
            if (hintDefault) {
                nameInputEditText.setHint(defaultText);
            } else {
                nameInputEditText.setText(defaultText);
                nameInputEditText.setSelection(defaultText.length());
            }
            // The index is applied now and again 1000 ms later through the handler.
            if (defaultSelectIndex != -1) {
                nameInputEditText.setSelection(defaultSelectIndex);
                mHandler.postDelayed(() -> nameInputEditText.setSelection(defaultSelectIndex), 1000);
            }
        }
        TextView leftButton = findViewById(R.id.btn_left);
        // Button labels are the spoken hints with the fling phrase removed; tapping either runs
        // the same action as the swipe.
        leftButton.setText(optCancelText().replace(getContext().getString(R.string.left_fling), ""));
        if (leftButton != null) {
            leftButton.setOnClickListener(v -> onFlingLeft());
        }
        TextView rightButton = findViewById(R.id.btn_right);
        rightButton.setText(optOkText().replace(getContext().getString(R.string.right_fling), ""));
        if (rightButton != null) {
            rightButton.setOnClickListener(v -> onFlingRight());
        }

        View rel = findViewById(R.id.RelativeLayout);
        if (rel != null) {
            // A tap on the layout speaks the input summary from onSingleTapUp.
            rel.setOnClickListener(v -> onSingleTapUp(null));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // In multi-line mode the action is not consumed here, so the editor handles it.
        if (validator != null && validator.isMultiLine()) {
            return false;
        }
        // Pending NEXT, DONE and UNSPECIFIED messages are dropped before posting, so these actions
        // fired within 500 ms collapse into one confirm.
        mHandler.removeMessages(EditorInfo.IME_ACTION_NEXT);
        mHandler.removeMessages(EditorInfo.IME_ACTION_DONE);
        mHandler.removeMessages(EditorInfo.IME_ACTION_UNSPECIFIED);
        mHandler.sendEmptyMessageDelayed(actionId, 500);
        return true;
    }

    @Override
    public void onFlingLeft() {// 左滑删除最后一个字符, 无内容时返回
        // "ab" speaks the delete word plus "b", moves the cursor to the end and removes "b"; an
        // empty field takes the cancel path, which runs this class's change check.
        int len = nameInputEditText.length();
        if (len > 0) {
            SpeakServiceManager.getInstance().speakAsync(getContext().getString(R.string.delete)
                    + nameInputEditText.getText().subSequence(len - 1, len));
            nameInputEditText.setSelection(len);
            nameInputEditText.getText().delete(len - 1, len);
        } else {
            super.onFlingLeft();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Skips super in multi-line mode, so ENTER never reaches the key tap detector that would
        // map it to confirm.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && validator != null && validator.isMultiLine()) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onFlingRight() {
        // A non-empty error message is spoken and the dialog stays open with no result sent.
        if (validator != null) {
            String errormsg = validator.isValid(getInput());
            if (!Fusion.isEmpty(errormsg)) {
                Fusion.syncTTS(errormsg);
                return;
            }
        }
        super.onFlingRight();
    }

    @Override
    public String onOkText() {
        // Spoken by FullScreenDialog.onFlingRight on a confirmed result.
        return getContext().getString(R.string.put_away_keyboard);
    }

    //回顾输入.
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Empty input speaks one fixed string. Otherwise it speaks the length; with a positive max
        // length it adds the remainder: "hello" with max 10 reports 5 left, with max 5 it reports
        // the maximum 5.
        StringBuilder str = new StringBuilder();
        if (Fusion.isEmpty(getInput())) {
            str = new StringBuilder(getContext().getString(R.string.you_currently_have));
        } else {
            int length = getInput().length();
            str.append(String.format(getContext().getString(R.string.format_input_prefix), length));
            if (validator != null && validator.getMaxLength() > 0) {
                int remain = validator.getMaxLength() - length;
                if (remain > 0) {
                    str.append(String.format(getContext().getString(R.string.format_input_remain), remain));
                } else {
                    str.append(String.format(getContext().getString(R.string.format_input_max), validator.getMaxLength()));
                }
            }
        }
        Fusion.syncTTS(str.toString());

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches never reach the gesture detector, so confirm and cancel come from the buttons
        // and keys.
        return false;
    }

    @Override
    public String optCancelText() {
        return getContext().getString(R.string.slide_left_to_delet);
    }

    @Override
    public String optOkText() {
        return getContext().getString(R.string.right_swipe_to_save_1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The keyboard is shown again each time the window regains focus.
            InputFocusHelper.showKeyboard(nameInputEditText);
        }
    }

    @Override
    public String optPromptText() {
        // The prompt and limit text are joined with a full-width comma; an empty limit leaves the
        // prompt alone.
        if (validator != null) {
            String limits = validator.getLimitString();
            if (Fusion.isEmpty(limits)) {
                return prompt;
            } else {
                return MessageFormat.format("{0}，{1}", prompt, limits);
            }
        }
        return prompt;
    }

    public interface IInputHandler {
        void onInput(String s);
    }

    /**
     * The openInput overloads fill in defaults and chain into the builders that create, configure
     * and show a dialog.
     */
    public static void openInput(final Activity activity, String prompt, String cancelText, String defaultInput, int inputType, Validator validator, IInputHandler callback) {
        openInput(activity, prompt, cancelText, defaultInput, inputType, false, 0, validator, callback);
    }

    public static void openInput(final Activity activity, String prompt, String cancelText, String defaultInput, int inputType, Validator validator, int defaultSelectIndex, IInputHandler callback) {
        openInput(activity, prompt, cancelText, defaultInput, inputType, validator, defaultSelectIndex, 0, callback);
    }

    /**
     * Builder with cursor index and IME action; inputNumberFirst and notSpeakKeyValue stay off.
     */
    public static void openInput(final Activity activity, String prompt, String cancelText, String defaultInput, int inputType, Validator validator, int defaultSelectIndex, int imeActionCode, IInputHandler callback) {
        final InputDialog dialog = new InputDialog(activity, prompt);
        dialog.setCancelText(cancelText);
        dialog.setInput(defaultInput == null ? "" : defaultInput);
        dialog.setValidator(validator);
        dialog.setInputType(inputType);
        dialog.setDefaultSelectIndex(defaultSelectIndex);
        dialog.setActionId(imeActionCode);
        // The callback runs only on a true result and reads the input at that moment; cancel gives
        // no callback.
        dialog.setOnResultListener(res -> {
            if (res) {
                if (callback != null) {
                    callback.onInput(dialog.getInput());
                }
            }
        });
        dialog.show();

    }

    public static void openInput(final Activity activity, String prompt, String cancelText, String defaultInput, int inputType, boolean inputNumberFirst, Validator validator, IInputHandler callback) {
        openInput(activity, prompt, cancelText, defaultInput, inputType, inputNumberFirst, 0, validator, callback);
    }

    public static void openInput(final Activity activity, String prompt, String cancelText, String defaultInput, int inputType, int notSpeakKeyValue, Validator validator, IInputHandler callback) {
        openInput(activity, prompt, cancelText, defaultInput, inputType, false, notSpeakKeyValue, validator, callback);
    }

    /**
     * Builder with the number-first and key-value options; cursor index and IME action stay at
     * their defaults.
     */
    public static void openInput(final Activity activity, String prompt, String cancelText, String defaultInput, int inputType, boolean inputNumberFirst, int notSpeakKeyValue, Validator validator, IInputHandler callback) {
        final InputDialog dialog = new InputDialog(activity, prompt);
        dialog.setCancelText(cancelText);
        dialog.setInput(defaultInput == null ? "" : defaultInput);
        dialog.setValidator(validator);
        dialog.setInputType(inputType);
        dialog.setInputNumberFirst(inputNumberFirst);
        dialog.setInputNotSpeakKeyValue(notSpeakKeyValue);
        dialog.setOnResultListener(res -> {
            if (res) {
                if (callback != null) {
                    callback.onInput(dialog.getInput());
                }
            }
        });
        dialog.show();
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String defaultInput, int inputType, Validator validator, IInputHandler callback) {
        openInput(listFragment, prompt, defaultInput, inputType, false, 0, validator, callback);
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String defaultInput, int inputType, int notSpeakKeyValue, Validator validator, IInputHandler callback) {
        openInput(listFragment, prompt, defaultInput, inputType, false, notSpeakKeyValue, validator, callback);
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String defaultInput, int inputType, boolean inputNumberFirst, Validator validator, IInputHandler callback) {
        openInput(listFragment, prompt, defaultInput, inputType, inputNumberFirst, 0, validator, callback);
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String defaultInput, int inputType, boolean inputNumberFirst, int notSpeakKeyValue, Validator validator, IInputHandler callback) {
        // Passes hintDefault false; this path takes its cancel text from the fragment's prompt
        // text.
        openInput(listFragment, prompt, defaultInput, false, inputType, inputNumberFirst, notSpeakKeyValue, validator, callback);
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String defaultInput, boolean hintDefault, int inputType, Validator validator, IInputHandler callback) {
        openInput(listFragment, prompt, defaultInput, hintDefault, inputType, false, 0, validator, callback);
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String cancelText, String defaultInput, int inputType, int notSpeakKeyValue, Validator validator, IInputHandler callback) {
        openInput(listFragment, prompt, cancelText, defaultInput, inputType, false, notSpeakKeyValue, validator, callback);
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String cancelText, String defaultInput, int inputType, Validator validator, IInputHandler callback) {
        openInput(listFragment, prompt, cancelText, defaultInput, inputType, false, validator, callback);
    }

    /**
     * Fragment builder with an explicit cancel text; the fragment's activity becomes the owner.
     */
    public static void openInput(final CommonListFragment listFragment, String prompt, String cancelText, String defaultInput, int inputType, boolean inputNumberFirst, int notSpeakKeyValue, Validator validator, IInputHandler callback) {
        final InputDialog dialog = new InputDialog(listFragment.getActivity(), prompt);
        dialog.setCancelText(cancelText);
        dialog.setInput(defaultInput == null ? "" : defaultInput);
        dialog.setValidator(validator);
        dialog.setInputType(inputType);
        dialog.setInputNumberFirst(inputNumberFirst);
        dialog.setInputNotSpeakKeyValue(notSpeakKeyValue);
        dialog.setOnResultListener(res -> {
            if (res) {
                if (callback != null) {
                    callback.onInput(dialog.getInput());
                }
            }
        });
        dialog.show();
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String cancelText, String defaultInput, int inputType, boolean inputNumberFirst, Validator validator, IInputHandler callback) {
        openInput(listFragment, prompt, cancelText, defaultInput, inputType, inputNumberFirst, 0, validator, callback);
    }

    public static void openInput(final CommonListFragment listFragment, String prompt, String defaultInput, boolean hintDefault, int inputType, boolean inputNumberFirst, int notSpeakKeyValue, Validator validator, IInputHandler callback) {
        final InputDialog dialog = new InputDialog(listFragment.getActivity(), prompt);
        // Cancel text comes from the fragment's prompt text, not from a parameter.
        dialog.setCancelText(listFragment.getPromptText());
        dialog.setInput((defaultInput == null ? "" : defaultInput));
        dialog.setHintDefault(hintDefault);
        dialog.setValidator(validator);
        dialog.setInputType(inputType);
        dialog.setInputNumberFirst(inputNumberFirst);
        dialog.setInputNotSpeakKeyValue(notSpeakKeyValue);
        dialog.setOnResultListener(res -> {
            if (res) {
                if (callback != null) {
                    callback.onInput(dialog.getInput());
                }
            }
        });
        dialog.show();
    }
}
