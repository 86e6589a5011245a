/*
 * Shows a spoken list of voice engine choices and records the user's pick in InVoicePreference.
 * Each item's id is the engine's ordinal, which onCmdItemClicked turns back into the constant.
 * FollowDMVoice and Off are saved at once and the screen goes back. NaverClovaVoice and
 * IflytekVoice are saved and then open their own settings screen. ThirdVoice opens the list of
 * installed engines without saving anything here.
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class InVoiceEngineSettingsFragment extends CommonListFragment {

    private final InVoicePreference inVoicePreference;


    /**
     * This constructor creates its own preference object; the other one shares an object passed in
     * by the caller.
     */
    public InVoiceEngineSettingsFragment(CommonListActivity mActivity) {
        super(mActivity);
        inVoicePreference = new InVoicePreference(mActivity);
    }

    public InVoiceEngineSettingsFragment(CommonListActivity mActivity, InVoicePreference preference) {
        super(mActivity);
        inVoicePreference = preference;
    }

    private void enterThirdVoiceEngineFragment(){
        // A throwaway TextToSpeech with no init listener is used only to read the installed
        // engines, and it is shut down right away.
        TextToSpeech tts = new TextToSpeech(mActivity, null);
        List<TextToSpeech.EngineInfo> engineInfoList = tts.getEngines();
        tts.shutdown();
        // When Fusion.isEmpty reports no engines, the user hears a prompt and stays on this
        // screen.
        if (Fusion.isEmpty(engineInfoList)) {
            final String prompt = mActivity.getString(R.string.voice_library_is_no);
            Fusion.syncTTS(prompt);
        } else {
            mActivity.enter(new InVoiceThirdTTSFragment(mActivity, inVoicePreference, engineInfoList));
        }
    }

    @Override
    public void fillListView(List<BaseItem> lst) {
        final InVoiceEngine[] engines = InVoiceEngine.values();
        for (int i=0; i < engines.length; ++i) {
            final InVoiceEngine ven = engines[i];
            // The index i still counts the skipped constant, so ids stay equal to ordinals; for
            // example, Off keeps id 4.
            if (ven == InVoiceEngine.FollowDMVoice) continue;
            lst.add(new CommandItem(i, ven.getName(mActivity)){
                // The description is left out of fastjson serialization and is resolved from the
                // engine each time it is read.
                @JSONField(serialize=false)
                @Override
                public String getDetailedIntro() {
                    return ven.getDesc(InVoiceEngineSettingsFragment.this.mActivity);
                }
            });
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.voice_settings_list);
    }

    @Override
    public void onCmdItemClicked(CommandItem cmdItem) {
        InVoiceEngine value = InVoiceEngine.values()[cmdItem.cmdStrId];
        switch (value){
            case FollowDMVoice:
            case Off:
                inVoicePreference.setInVoiceEngine(value);
                Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                mActivity.back();
                break;
            case NaverClovaVoice:
                inVoicePreference.setInVoiceEngine(value);
                mActivity.enter(new InVoiceNaverClovaTTSFragment(mActivity, inVoicePreference));
                break;
            case IflytekVoice:
                inVoicePreference.setInVoiceEngine(value);
                mActivity.enter(new InVoiceIflytekTTSFragment(mActivity, inVoicePreference));
                break;
            case ThirdVoice:
                enterThirdVoiceEngineFragment();
                break;
            default:
                break;
        }
    }
}
