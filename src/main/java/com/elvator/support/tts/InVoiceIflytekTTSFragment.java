/*
 * Edits the speed, volume and pitch of the Iflytek voice through number pickers and saves each
 * value in the shared InVoicePreference. While a picker is open, each value it shows is previewed
 * by speakSample. That method merges the value with the saved settings into a bracketed command
 * prefix and speaks a sample sentence. stopSpeakSample runs when the list is filled and whenever a
 * picker closes. List items carry ids 1 to 3, which onCmdItemClicked uses to choose the setting,
 * plus the current value as text, which seeds the picker.
 */
package com.elvator.support.tts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class InVoiceIflytekTTSFragment extends CommonListFragment {
    private final InVoicePreference inVoicePreference;

    public InVoiceIflytekTTSFragment(CommonListActivity mActivity, InVoicePreference preference) {
        super(mActivity);
        inVoicePreference = preference;
    }

    /**
     * Each null or empty argument falls back to the saved preference, so the command always
     * carries role, speed, volume and pitch in that order. Example: speakSample(null, "7", null,
     * null, null) with saved role R, volume 5 and pitch 6 builds [rR][s7][v5][t6] and speaks 7
     * followed by the sample sentence.
     */
    private void speakSample(String role, String speech, String volume, String pitch, String content){
        SpeakServiceManager.getInstance().speak(" ");
        final StringBuilder cmdBuilder = new StringBuilder();
        // the last explicitly given value is read out before the sample sentence
        String changedValue = "";
        role = TextUtils.isEmpty(role) ? inVoicePreference.getIflytekRole() : role;
        cmdBuilder.append("[r").append(role).append("]");
        if (!TextUtils.isEmpty(speech)) {
            changedValue = speech;
        }
        speech = TextUtils.isEmpty(speech) ? String.valueOf(inVoicePreference.getIflytekSpeed()) : speech;
        cmdBuilder.append("[s").append(speech).append("]");
        if (!TextUtils.isEmpty(volume)) {
            changedValue = volume;
        }
        volume = TextUtils.isEmpty(volume) ? String.valueOf(inVoicePreference.getIflytekVolume()) : volume;
        cmdBuilder.append("[v").append(volume).append("]");
        if (!TextUtils.isEmpty(pitch)) {
            changedValue = pitch;
        }
        pitch = TextUtils.isEmpty(pitch) ? String.valueOf(inVoicePreference.getIflytekPitch()) : pitch;
        cmdBuilder.append("[t").append(pitch).append("]");
        // A non-empty content argument replaces both the sample sentence and the value read out
        // before it.
        content = TextUtils.isEmpty(content) ? (changedValue + " 이것은 음성 테스트입니다") : content;
        int ttsPriority = 2;
        SpeakServiceManager.getInstance().speakWithOptions(cmdBuilder.toString(), content, ttsPriority, null);
    }

    /**
     * Sends an empty command and a one-space text at the same priority 2 that speakSample uses.
     */
    private void stopSpeakSample() {
        int ttsPriority = 2;
        SpeakServiceManager.getInstance().speakWithOptions("", " ", ttsPriority, null);
    }

    @Override
    public void fillListView(List<BaseItem> lst) {
        stopSpeakSample();

        // Ids 1, 2 and 3 must match the cases in onCmdItemClicked; the current value is stored as
        // text in cmdDes.
        lst.add(new CommandItem(1, mActivity.getString(R.string.speechspeed), String.valueOf(inVoicePreference.getIflytekSpeed())));
        lst.add(new CommandItem(2, mActivity.getString(R.string.volume), String.valueOf(inVoicePreference.getIflytekVolume())));
        lst.add(new CommandItem(3, mActivity.getString(R.string.intonation), String.valueOf(inVoicePreference.getIflytekPitch())));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.kim_voice_setti);
    }

    @Override
    public void onCmdItemClicked(final CommandItem cmdItem) {
        final Dialog dialog;
        switch (cmdItem.cmdStrId){
            case 1:
                // Integer.valueOf parses the text that fillListView stored, giving the picker its
                // starting value; speed is passed 1 and 25, volume and pitch 1 and 10.
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_pron) + cmdItem.cmdDes, 1, 25, Integer.valueOf(cmdItem.cmdDes), new NumberPickDialog.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int value) {
                        // Saving comes before refreshFragment, so fillListView reads the picked
                        // value when the list is rebuilt.
                        inVoicePreference.setIflytekSpeed(value);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        refreshFragment();
                    }
                }) {
                    @Override
                    protected void promptValue(String value) {
                        // Only the speed is explicit, so it is also the value read out before the
                        // sample sentence.
                        speakSample(null, value, null, null, null);
                    }
                };
                // Runs on every dismissal, so stopSpeakSample follows each preview session whether
                // or not a value was picked.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopSpeakSample();
                    }
                });
                dialog.show();
                return;
            case 2:
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_read) + cmdItem.cmdDes, 1, 10, Integer.valueOf(cmdItem.cmdDes), new NumberPickDialog.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int value) {
                        inVoicePreference.setIflytekVolume(value);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        refreshFragment();
                    }
                }) {
                    @Override
                    protected void promptValue(String value) {
                        // Previews the volume with the saved speed and pitch.
                        speakSample(null, null, value, null, null);
                    }
                };
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopSpeakSample();
                    }
                });
                dialog.show();
                return;
            case 3:
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_scre) + cmdItem.cmdDes, 1, 10, Integer.valueOf(cmdItem.cmdDes), new NumberPickDialog.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int value) {
                        inVoicePreference.setIflytekPitch(value);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        refreshFragment();
                    }
                }) {
                    @Override
                    protected void promptValue(String value) {
                        // Previews the pitch with the saved speed and volume.
                        speakSample(null, null, null, value, null);
                    }
                };
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopSpeakSample();
                    }
                });
                dialog.show();
                return;
            default:
                return;
        }
    }
}
