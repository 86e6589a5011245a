/*
 * Settings list for a third-party Android text-to-speech engine: which installed engine is used,
 * and its speed, volume and pitch. The engine list passed in feeds both the role row's label and
 * the engine sub-screen, whose item ids are indexes into it. Selections are written to the shared
 * InVoicePreference and announced, then followed by a refresh or back(). Previews go through
 * speakSample, which sends the chosen engine name separately from a tagged text.
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.CommandItem;
import com.elvator.common.BaseItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class InVoiceThirdTTSFragment extends CommonListFragment {

    /**
     * Read for each displayed and previewed value and written by every selection on this screen
     * and its sub-screen.
     */
    private final InVoicePreference inVoicePreference;

    /**
     * Indexed by the engine sub-screen's item ids, so it must keep the same order between filling
     * that list and a click.
     */
    private final List<TextToSpeech.EngineInfo> engineInfos;

    public InVoiceThirdTTSFragment(CommonListActivity context, InVoicePreference inVoicePreference, List<TextToSpeech.EngineInfo> engineInfos) {
        super(context);
        this.inVoicePreference = inVoicePreference;
        this.engineInfos = engineInfos;
    }

    /**
     * Missing settings take the stored values, and missing content takes the test text. A given
     * speed, volume or pitch also becomes a preset spoken before the content, followed by a
     * full-width comma. Example: speakSample(null, "5", null, null, null) sends the stored engine
     * name and "[s5][v<volume>][t<pitch>]5，" followed by the test text; here the tags are part of
     * the text itself.
     */
    private void speakSample(String role, String speed, String volume, String pitch, String content) {
        final StringBuilder builder = new StringBuilder();
        // Stays null when only role or content is given, so engine previews get no preset or
        // comma.
        String preset = null;
        if (TextUtils.isEmpty(role)) {
            role = inVoicePreference.getThirdTtsName();
        }

        if (TextUtils.isEmpty(speed)) {
            speed = String.valueOf(inVoicePreference.getThirdTtsSpeed());
        }else {
            preset = speed;
        }

        if (TextUtils.isEmpty(volume)) {
            volume = String.valueOf(inVoicePreference.getThirdTtsVolume());
        }else {
            preset = volume;
        }

        if (TextUtils.isEmpty(pitch)) {
            pitch = String.valueOf(inVoicePreference.getThirdTtsPitch());
        }else {
            preset = pitch;
        }

        if (TextUtils.isEmpty(content)) {
            content = mActivity.getString(R.string.speek_test_text);
        }

        builder.append("[s").append(speed).append("]");
        builder.append("[v").append(volume).append("]");
        builder.append("[t").append(pitch).append("]");

        if (preset != null) {
            builder.append(preset).append("，");
        }

        builder.append(content);

        // The first argument names the engine to speak with; when no role is passed, it is the
        // stored engine name.
        SpeakServiceManager.getInstance().speakWithCompanion(role, builder.toString(), 2, null);
    }

    @Override
    public void fillListView(List<BaseItem> items) {
        // The stored engine name is swapped for its label when a matching installed engine is
        // found; otherwise the raw stored name is shown.
        String role = inVoicePreference.getThirdTtsName();
        for (int i = 0; i < engineInfos.size(); i++) {
            TextToSpeech.EngineInfo engineInfo = engineInfos.get(i);
            if (TextUtils.equals(engineInfo.name, role)) {
                role = engineInfo.label;
                break;
            }
        }
        // Command ids 0 to 3 match the cases in onCmdItemClicked, and the numeric descriptions are
        // parsed back as each picker's starting value.
        items.add(new CommandItem(0, mActivity.getString(R.string.pronunciation_role),
                role));
        items.add(new CommandItem(1, mActivity.getString(R.string.pronunciation_speed),
                String.valueOf(inVoicePreference.getThirdTtsSpeed())));
        items.add(new CommandItem(2, mActivity.getString(R.string.read_screen_volume),
                String.valueOf(inVoicePreference.getThirdTtsVolume())));
        items.add(new CommandItem(3, mActivity.getString(R.string.read_screen_tone),
                String.valueOf(inVoicePreference.getThirdTtsPitch())));
    }


    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.voice_settings_inte);
    }


    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case 0:
                mActivity.enter(new CommonListFragment(mActivity) {
                    @Override
                    public void fillListView(List<BaseItem> items) {
                        for (int i = 0; i < engineInfos.size(); i++) {
                            TextToSpeech.EngineInfo engineInfo = engineInfos.get(i);
                            items.add(new CommandItem(i, engineInfo.label) {
                                @JSONField(serialize = false)
                                @Override
                                protected String getSpeakString() {
                                    // Uses the engine's own name and label, so each entry previews
                                    // itself by reading its label.
                                    speakSample(engineInfo.name, null, null, null, engineInfo.label);
                                    return "";
                                }

                                @Override
                                public boolean isClickable() {
                                    return false;
                                }
                            });
                        }
                    }

                    @Override
                    public String getPromptText() {
                        return mActivity.getString(R.string.voice_library_selec);
                    }

                    @Override
                    public void onCmdItemClicked(CommandItem item) {
                        // The row index picks the engine. The preference switches the engine type
                        // to ThirdVoice and stores this engine's name in one call.
                        TextToSpeech.EngineInfo engineInfo = engineInfos.get(item.cmdStrId);
                        inVoicePreference.setInVoiceEngine(InVoiceEngine.ThirdVoice, engineInfo.name);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        mActivity.back();
                    }
                });
                break;
            case 1: {
                // Speed runs from 0 to the maximum given by the preference and starts at the row's
                // value. promptValue previews each value it receives, and a pick saves, announces
                // and refreshes the rows.
                NumberPickDialog dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_pron) + item.cmdDes,
                        0, inVoicePreference.getMaxThirdTtsSpeed(), Integer.valueOf(item.cmdDes), new NumberPickDialog.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int value) {
                        inVoicePreference.setThirdTtsSpeed(value);

                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));

                        refreshFragment();
                    }
                }) {
                    @Override
                    protected void promptValue(String value) {
                        speakSample(null, value, null, null, null);
                    }
                };
                dialog.show();
                break;
            }
            case 2: {
                // Volume uses the same flow but a range of 1 to 10.
                NumberPickDialog dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_read) + item.cmdDes,
                        1, 10, Integer.valueOf(item.cmdDes), new NumberPickDialog.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int value) {
                        inVoicePreference.setThirdTtsVolume(value);

                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));

                        refreshFragment();
                    }
                }) {
                    @Override
                    protected void promptValue(String value) {
                        speakSample(null, null, value, null, null);
                    }
                };
                dialog.show();
                break;
            }
            case 3: {
                // Pitch uses the same flow with a range of 0 to 10.
                NumberPickDialog dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_scre) + item.cmdDes,
                        0, 10, Integer.valueOf(item.cmdDes), new NumberPickDialog.OnNumberPickListener() {
                    @Override
                    public void onNumberPicked(int value) {
                        inVoicePreference.setThirdTtsPitch(value);

                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));

                        refreshFragment();
                    }
                }) {
                    @Override
                    protected void promptValue(String value) {
                        speakSample(null, null, null, value, null);
                    }
                };
                dialog.show();
                break;
            }

        }
    }
}
