/*
 * Builds the OCR settings menu from stored preferences and handles each command by opening a
 * sub-screen, starting an activity or flipping a stored value. fillListView reads the current
 * values each time it runs, so the handlers write their preference first and then call
 * refreshFragment or refreshModel. The auto interval is chosen in SelectorWidget and comes back in
 * onActivityResult under request code 1. The engine choice is written through OcrSettings and
 * decides which type list OcrTypeFragment later shows.
 */
package com.elvator.rmbread.ocr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.SelectorWidget;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrResultProvider;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.enumrate.EngineType;
import com.elvator.rmbread.ocr.OcrCommand;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class OcrSettingsFragment extends CommonListFragment {
    /**
     * Cached engine choice; it is reloaded from OcrSettings on every fillListView and replaced by
     * the engine selector.
     */
    private EngineType engineType;
    /**
     * Preferences from FacePrefs that hold the interval and the three on/off keys read and written
     * below.
     */
    private final SharedPreferences prefs;

    public OcrSettingsFragment(CommonListActivity mActivity) {
        super(mActivity);
        prefs = FacePrefs.getPrefs(mActivity);
    }

    @Override
    public void fillListView(List<BaseItem> items) {
        engineType = OcrSettings.getEngineType(mActivity);

        String cmdStr = mActivity.getString(R.string.string_ocr_main_cmdstr_2);
        String cmdDes = mActivity.getString(R.string.string_ocr_main_cmddes_2);
        // Commands 4, 0, 1, 2, 3 and 6 use small numeric ids handled in onCmdItemClicked; the
        // other entries use their string resource id as the command id.
        items.add(new CommandItem(4, cmdStr, cmdDes));

        String watermarkCmdStr = mActivity.getString(R.string.string_ocr_main_cmdstr_3);
        String watermarkCmdDes = mActivity.getString(R.string.string_ocr_main_cmddes_3);
        items.add(new CommandItem(0, watermarkCmdStr, watermarkCmdDes));

        /* 图册识字指令*/
        String ocrCmdTtl = mActivity.getString(R.string.photo_recongnize);
        String ocrCmdDes = mActivity.getString(R.string.photo_recongnize_desc);
        items.add(new OcrCommand(R.string.photo_recongnize, ocrCmdTtl, ocrCmdDes));

        /* 识字结果查看指令*/
        String recordCmdStr = mActivity.getString(R.string.check_ocr_record);
        items.add(new CommandItem(R.string.check_ocr_record, recordCmdStr));

        /* 识字朗读方式------*/
        String showOcrResultWithSpeak = mActivity.getString(R.string.show_ocr_result_with_speak);
        String ocrResultDesc = FacePrefs.isShowOcrResultWithSpeak(mActivity)
                ? mActivity.getString(R.string.string_ocr_main_voice_tips) : mActivity.getString(R.string.string_ocr_main_show_tips);
        items.add(new CommandItem(R.string.show_ocr_result_with_speak, showOcrResultWithSpeak, ocrResultDesc));

        String str = mActivity.getString(R.string.string_ocr_main_cmdstr_4);
        // The description shows the stored interval with a seconds suffix, or 3 when nothing is
        // stored.
        String des = prefs.getInt("AUTO_OCR_INTERVAL", 3) + mActivity.getString(R.string.string_ocr_main_cmddes_second);
        items.add(new CommandItem(1, str, des));

        str = mActivity.getString(R.string.string_ocr_main_cmdstr_5);
        // The three on/off entries show as on when their key has never been written.
        des = prefs.getBoolean("SAVE_MANUAL_OCR_RESULT", true) ? mActivity.getString(R.string.string_ocr_main_open)
                : mActivity.getString(R.string.string_ocr_main_close);
        items.add(new CommandItem(2, str, des));

        str = mActivity.getString(R.string.string_ocr_main_cmdstr_6);
        des = prefs.getBoolean("SAVE_AUTO_OCR_RESULT", true) ? mActivity.getString(R.string.string_ocr_main_open)
                : mActivity.getString(R.string.string_ocr_main_close);
        items.add(new CommandItem(3, str, des));

        str = mActivity.getString(R.string.string_ocr_main_cmdstr_7);
        des = prefs.getBoolean("WORD_LOC_PROMPT", true) ? mActivity.getString(R.string.string_ocr_main_open)
                : mActivity.getString(R.string.string_ocr_main_close);
        items.add(new CommandItem(6, str, des));

        str = mActivity.getString(R.string.ocr_setting_engine);
        items.add(new CommandItem(R.string.ocr_setting_engine, str, engineType.getDescription()));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.string_ocr_main_menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the interval selector started with request code 1 is handled; the chosen value
        // arrives as SelectResult1 (default 3), and commit stores it before refreshFragment reads
        // it again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final int interval = data.getIntExtra("SelectResult1", 3);
            prefs.edit().putInt("AUTO_OCR_INTERVAL", interval).commit();

            refreshFragment();

            Fusion.syncForceTTS(mActivity.getString(R.string.string_setting_success));
        }

    }

    @Override
    public void onCmdItemClicked(CommandItem clickedItem) {
        // A fixed TTS string is spoken before any command is handled.
        Fusion.syncTTS("[p500]");

        switch (clickedItem.cmdStrId) {
            // Commands 0 and 4 have empty blocks and fall through into 5, which maps the id to a
            // camera mode: 0 gives -1, 5 gives 1 and 4 gives 0; that mode goes to OcrTypeFragment
            // with source 0.
            case 0: {
            }
            case 4: {
            }
            case 5: {
                final int ocrCmdType = clickedItem.cmdStrId == 0
                        ? -1
                        : (clickedItem.cmdStrId == 5
                        ? 1
                        : 0);
                mActivity.enter(new OcrTypeFragment(mActivity, 0, ocrCmdType));
            }
            break;
            case 1: {
                // Opens a one-counter SelectorWidget from 1 to 30 that starts at the stored
                // interval; the answer comes back in onActivityResult.
                Intent intent = new Intent(mActivity, SelectorWidget.class);
                intent.putExtra("Selectors", 1);
                intent.putExtra("StartValue1", 1);
                intent.putExtra("EndValue1", 30);
                intent.putExtra("CurrentValue1", prefs.getInt("AUTO_OCR_INTERVAL", 3));
                intent.putExtra("CounterPrompt1", mActivity.getString(R.string.string_ocr_main_setting));
                mActivity.startActivityForResult(intent, 1);
            }
            break;
            case 2: //开启或关闭摄像头手动识字保存结果
            case 6:
            case 3: {
                // Maps the command to its key: 2 is manual save, 6 is the word-location prompt and
                // 3 is auto save. Example: with no stored value the key reads true, so the first
                // click stores false and speaks the closed message.
                final String action = clickedItem.cmdStrId == 2 ? "SAVE_MANUAL_OCR_RESULT"
                        : (clickedItem.cmdStrId == 6 ? "WORD_LOC_PROMPT"
                        : "SAVE_AUTO_OCR_RESULT");
                boolean flag = !prefs.getBoolean(action, true);
                prefs.edit().putBoolean(action, flag).commit();
                Fusion.syncTTS(mActivity.getString(flag ? R.string.string_opened : R.string.string_closed));

                refreshFragment();
            }
            break;
            //识字结果查看
            case R.string.check_ocr_record: {
                // The record screen opens when either history, queried with FALSE or with TRUE, is
                // non-empty; otherwise only a spoken empty notice follows.
                if (!OcrResultProvider.isHistoryEmpty(Boolean.FALSE) || !OcrResultProvider.isHistoryEmpty(Boolean.TRUE)) {
                    Intent i = new Intent(mActivity, OcrRecordActivity.class);
                    mActivity.startActivity(i);
                } else {//没有历史记录
                    Fusion.syncTTS(mActivity.getString(R.string.string_ocr_recog_empty));
                }
                break;
            }
            //拍照选择图片进行识别
            case R.string.photo_recongnize: {
                // Photo recognition reuses OcrTypeFragment with source 1, so a chosen type goes to
                // the photo picker rather than the camera.
                mActivity.enter(new OcrTypeFragment(mActivity, 1, 0));
                break;
            }
            case R.string.show_ocr_result_with_speak: {
                // Toggles whether results are spoken; the list is redrawn before the new state is
                // announced.
                final boolean flag = !FacePrefs.isShowOcrResultWithSpeak(mActivity);
                FacePrefs.setShowOcrResultWithSpeak(mActivity, flag);

                refreshFragment();
                Fusion.syncTTS(flag ? mActivity.getString(R.string.string_ocr_main_switch_1)
                        : mActivity.getString(R.string.string_ocr_main_switch_2));
                break;
            }
            case R.string.ocr_setting_engine: {
                openEngineSelector();
                break;
            }
        }

    }

    private void openEngineSelector() {
        // Engine menu: command 0 picks naver and any other picks chatgpt; the choice is stored
        // through OcrSettings and copied into the outer engineType, then refreshModel is called
        // and back closes the menu.
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<BaseItem> items) {
                items.add(new CommandItem(0, EngineType.naver.getDescription()));
                items.add(new CommandItem(1, EngineType.chatgpt.getDescription()));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.string_ocr_main_setting_1);
            }

            @Override
            public void onCmdItemClicked(CommandItem clickedItem) {
                engineType = clickedItem.cmdStrId == 0 ? EngineType.naver : EngineType.chatgpt;
                OcrSettings.setEngineType(mActivity, engineType);
                refreshModel();
                Fusion.syncForceTTS(mActivity.getString(R.string.string_setting_success));
                mActivity.back();
            }
        });
    }
}
