/*
 * Builds the settings list for the Naver Clova voice and its sub-screens: role, speed, volume and
 * pitch rows always, and emotion and emotion strength rows only for roles that accept them. A
 * row's command id selects the branch in onCmdItemClicked, which opens either a nested list or a
 * NumberPickDialog. Each choice is written to the shared InVoicePreference and announced, and then
 * the list is refreshed or left with back(). Previews go through speakSample, which fills any
 * setting not being tried with its stored value, so a sample differs from the current voice in one
 * tag.
 */
package com.elvator.support.tts;

import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.BaseItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.regex.Pattern;

public class InVoiceNaverClovaTTSFragment extends CommonListFragment {

    private final String language;
    /**
     * Read for every displayed and previewed value and written on each selection; the nested
     * fragments and dialogs use this same instance.
     */
    private final InVoicePreference inVoicePreference;

    public InVoiceNaverClovaTTSFragment(CommonListActivity context, InVoicePreference inVoicePreference) {
        super(context);
        this.inVoicePreference = inVoicePreference;
        // Only the language code of the first configured locale is kept. It picks the role table
        // and prefixes every stored role id, for example "ko" gives "ko_<role>"; any language but
        // zh and ko uses the English table, so its roles are stored as "en_<role>".
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        this.language = TextUtils.equals(lang, "zh") || TextUtils.equals(lang, "ko") ? lang : "en";
    }


    /**
     * Decides whether fillListView adds rows 4 and 5. When the stored role has no underscore,
     * indexOf returns -1, so the substring starts at 0 and the whole role is tested.
     */
    private boolean isEmotionSuported() {
        String role = inVoicePreference.getNaverClovaRole();
        // Roles are stored with a language prefix, such as "ko_nara"; the name after it must be
        // one of those listed.
        return Pattern.matches("^(nara|vara|vmikyung|vdain|vyuna|vgoeun|vdaeseong)$", role.substring(role.indexOf('_') + 1));
    }

    /**
     * Each null or empty argument is filled from the stored preference, and each given one also
     * becomes the preset text read out first. Callers pass one setting at a time; if several were
     * given, the last in the order speed, volume, pitch, emotion, strength would become the
     * preset. Example: with ko_nara stored, speakSample(null, "7", null, null, null, null, null)
     * sends the tags [rko_nara][s7][v..][t..][e..][es..] and the text "7" followed by the test
     * sentence.
     */
    private void speakSample(String role, String speed, String volume, String pitch, String emotion, String emotionStrength, String content) {
        SpeakServiceManager.getInstance().speak(" ");
        final StringBuilder builder = new StringBuilder();
        String preset = "";
        // Role never sets the preset; role previews pass the role's label as content instead, and
        // that content replaces the whole text below.
        if (TextUtils.isEmpty(role)) {
            role = inVoicePreference.getNaverClovaRole();
        }

        if (TextUtils.isEmpty(speed)) {
            speed = String.valueOf(inVoicePreference.getNaverClovaSpeed());
        }else {
            preset = speed;
        }

        if (TextUtils.isEmpty(volume)) {
            volume = String.valueOf(inVoicePreference.getNaverClovaVolume());
        }else {
            preset = volume;
        }

        if (TextUtils.isEmpty(pitch)) {
            pitch = String.valueOf(inVoicePreference.getNaverClovaPitch());
        }else {
            preset = pitch;
        }
        if (TextUtils.isEmpty(emotion)) {
            emotion = String.valueOf(inVoicePreference.getNaverClovaEmotion());
        }else {
            preset = emotion;
        }
        if (TextUtils.isEmpty(emotionStrength)) {
            emotionStrength = String.valueOf(inVoicePreference.getNaverClovaEmotionStrength());
        }else {
            preset = emotionStrength;
        }

        // Tag order is fixed: role, speed, volume, pitch, emotion, emotion strength. The tags
        // travel as the first argument of speakWithSpeed, separate from the spoken text.
        builder.append("[r").append(role).append("]").append(
                "[s").append(speed).append("]").append(
                "[v").append(volume).append("]").append(
                "[t").append(pitch).append("]").append(
                "[e").append(emotion).append("]").append(
                "[es").append(emotionStrength).append("]");

        String txt = preset + mActivity.getString(R.string.speech_test_content);
        // Given content replaces the text entirely, preset included; role, emotion and strength
        // previews use this to speak the option's label.
        if(!TextUtils.isEmpty(content)){
            txt = content;
        }

        SpeakServiceManager.getInstance().speakWithSpeed(builder.toString(), txt, 2, null);
    }

    /**
     * Sends an empty option string with a single space as text. It runs each time the list is
     * filled and whenever a number picker is dismissed.
     */
    private void stopSpeakSample() {
        SpeakServiceManager.getInstance().speakWithOptions("", " ", 2, null);
    }

    @Override
    public void fillListView(List<BaseItem> items) {
        stopSpeakSample();
        // Command ids 0 to 5 here are the case labels in onCmdItemClicked. Row descriptions hold
        // the stored values, which the pickers later parse back as their starting number.
        items.add(new CommandItem(0, mActivity.getString(R.string.speechrole),
                inVoicePreference.getNaverClovaRoleName(language)));
        items.add(new CommandItem(1, mActivity.getString(R.string.speechspeed),
                String.valueOf(inVoicePreference.getNaverClovaSpeed())));
        items.add(new CommandItem(2, mActivity.getString(R.string.volume),
                String.valueOf(inVoicePreference.getNaverClovaVolume())));
        items.add(new CommandItem(3, mActivity.getString(R.string.intonation),
                String.valueOf(inVoicePreference.getNaverClovaPitch())));

        // Rows 4 and 5 are left out for other roles, so those cases can only be reached while a
        // listed role is stored.
        if (isEmotionSuported()) {
            items.add(new CommandItem(4, mActivity.getString(R.string.emotion),
                   inVoicePreference.getNaverClovaEmotionName()));
            items.add(new CommandItem(5, mActivity.getString(R.string.emotionstrength),
                    inVoicePreference.getNaverClovaEmotionStrengthName()));
        }
    }


    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.kim_voice_setti);
    }


    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case 0:
                // Chosen by the same rule as the constructor's language field, so the table
                // matches the prefix added to each id. Each row is [id suffix, display label].
                String[][] roles;
                if(TextUtils.equals(language,"zh")) {
                    roles = InVoicePreference.NAVER_CLOVA_ROLES_ZH;
                }else  if(TextUtils.equals(language,"ko")){
                    roles = InVoicePreference.NAVER_CLOVA_ROLES_KO;
                }else {
                    roles = InVoicePreference.NAVER_CLOVA_ROLES_EN;
                }
                mActivity.enter(new CommonListFragment(mActivity) {
                    @Override
                    public void fillListView(List<BaseItem> items) {
                        // Item ids are row indexes, which onCmdItemClicked below uses to look the
                        // row up again.
                        for (int i = 0; i < roles.length; i++) {
                            String role = language + "_" + roles[i][0];
                            items.add(new CommandItem(i, roles[i][1]) {
                                @Override
                                protected String getSpeakString() {
                                    // Whenever the item's speak string is requested, a sample in
                                    // that role is played with the label as text, and null is
                                    // returned instead of a string.
                                    speakSample(role, null, null, null, null, null, cmdStr);
                                    return null;
                                }
                            });
                        }
                    }

                    @Override
                    public String getPromptText() {
                        return mActivity.getString(R.string.speechrole_selection_s);
                    }

                    @Override
                    public void onCmdItemClicked(CommandItem item) {
                        // Stores the prefixed id, for example "ko_" plus the row's id, then
                        // announces success and returns to the main list.
                        inVoicePreference.setNaverClovaRole(language + "_" + roles[item.cmdStrId][0]);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        mActivity.back();
                    }
                });
                break;

            case 1: {
                // Speed ranges from 1 to 25 and starts at the row's current value; cmdDes holds
                // the number written by fillListView, so Integer.valueOf parses it back.
                // promptValue plays each value it is given as a speed preview, and a pick saves,
                // announces and refreshes the rows so the new number appears.
                NumberPickDialog dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_pron) + item.cmdDes,
                        1, 25, Integer.valueOf(item.cmdDes),
                        value -> {
                            inVoicePreference.setNaverClovaSpeed(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String value) {
                        speakSample(null, value, null, null, null, null, null);
                    }
                };
                // Any dismissal of the picker sends the stopSpeakSample request.
                dialog.setOnDismissListener(dialog1 -> stopSpeakSample());
                dialog.show();
                break;
            }

            case 2: {
                // Same flow as speed, with volume limited to 1 to 10.
                NumberPickDialog dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_read) + item.cmdDes,
                        1, 10, Integer.valueOf(item.cmdDes),
                        value -> {
                            inVoicePreference.setNaverClovaVolume(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String value) {
                        speakSample(null, null, value, null, null, null, null);
                    }
                };
                dialog.setOnDismissListener(dialog12 -> stopSpeakSample());
                dialog.show();
                break;
            }

            case 3: {
                // Pitch uses the same flow and the 1 to 10 range.
                NumberPickDialog dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_scre) + item.cmdDes,
                        1, 10, Integer.valueOf(item.cmdDes),
                        value -> {
                            inVoicePreference.setNaverClovaPitch(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override   
                    protected void promptValue(String value) {
                        speakSample(null, null, null, value, null, null, null);
                    }
                };
                dialog.setOnDismissListener(dialog13 -> stopSpeakSample());
                dialog.show();
                break;
            }

            case 4:{
                mActivity.enter(new CommonListFragment(mActivity) {
                    @Override
                    public void fillListView(List<BaseItem> items) {
                        // Each row of the emotion table is [code, label]; the preview passes the
                        // code, while a pick stores the row index through setNaverClovaEmotion.
                        for (int i = 0; i < InVoicePreference.NAVER_CLOVA_EMOTIONS.length; i++) {
                            String emotion = InVoicePreference.NAVER_CLOVA_EMOTIONS[i][0];
                            items.add(new CommandItem(i, InVoicePreference.NAVER_CLOVA_EMOTIONS[i][1]) {
                                @Override
                                protected String getSpeakString() {
                                    speakSample(null, null, null, null, emotion, null, cmdStr);
                                    return null;
                                }
                            });
                        }
                    }

                    @Override
                    public String getPromptText() {
                        return mActivity.getString(R.string.emotion_selection_s);
                    }

                    @Override
                    public void onCmdItemClicked(CommandItem item) {
                        inVoicePreference.setNaverClovaEmotion(item.cmdStrId);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        mActivity.back();
                    }
                });
            }
                break;

            case 5:{
                mActivity.enter(new CommonListFragment(mActivity) {
                    @Override
                    public void fillListView(List<BaseItem> items) {
                        // Built like the emotion list; a pick stores the row index of the strength
                        // table, not its code.
                        for (int i = 0; i < InVoicePreference.NAVER_CLOVA_EMOTION_STRENGTHS.length; i++) {
                            String emotionStrength = InVoicePreference.NAVER_CLOVA_EMOTION_STRENGTHS[i][0];
                            items.add(new CommandItem(i, InVoicePreference.NAVER_CLOVA_EMOTION_STRENGTHS[i][1]) {
                                @Override
                                protected String getSpeakString() {
                                    speakSample(null, null, null, null, null, emotionStrength, cmdStr);
                                    return null;
                                }
                            });
                        }
                    }

                    @Override
                    public String getPromptText() {
                        return mActivity.getString(R.string.emotionstrength_selection_s);
                    }

                    @Override
                    public void onCmdItemClicked(CommandItem item) {
                        inVoicePreference.setNaverClovaEmotionStrength(item.cmdStrId);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        mActivity.back();
                    }
                });
            }
        }
    }
}
