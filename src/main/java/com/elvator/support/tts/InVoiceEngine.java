/*
 * Lists the voice engines the user can select. Each constant holds one string resource id for its
 * display name and one for its description, both resolved against a Context when asked. The
 * settings list uses each constant's ordinal as its item id, so reordering the constants changes
 * those ids.
 */
package com.elvator.support.tts;

import android.content.Context;

import com.elvator.support.R;

public enum InVoiceEngine {
    NaverClovaVoice(R.string.use_naverclova_voice, R.string.naverclova_voice_des),
    IflytekVoice(R.string.use_kim_voice, R.string.kim_voice_des),
    ThirdVoice(R.string.use_third_party_voi_1, R.string.use_third_party_voi),
    FollowDMVoice(R.string.follow_screen_readi, R.string.follow_the_voice_of),
    Off(R.string.share_screen_readin, R.string.use_the_same_voice);
    private int nameResId, descResId;
    InVoiceEngine(int nameResId, int descResId){
        this.nameResId = nameResId;
        this.descResId = descResId;
    }

    public String getName(Context context){
        return context.getString(nameResId);
    }

    public String getDesc(Context context){
        return context.getString(descResId);
    }
}
