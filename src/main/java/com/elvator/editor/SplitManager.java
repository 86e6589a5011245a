/*
 * Cuts editor text into segments bounded by a split mode's separator characters, either as
 * CommandItem entries for a list screen or as start and end offsets around a cursor. It also keeps
 * the split modes and a few editor settings persisted through SpeakServiceManager. The static
 * block wires a shared InVoicePreference to teleprompter setting keys before any instance exists.
 * The constructor loads the mode list and settings, and each setter writes its value back at once.
 * List splitting runs splitAndRefresh, then splitByPattern, then splitChunks, which caps each
 * entry at 500 characters and may drop punctuation-only pieces.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplitManager {
    /**
     * Setting key names, handed to voicePreference in the static block in groups, one group per
     * setter.
     */
    public static String enSpeedKey = "teleprompter_en_speed";
    public static String enVolumeKey = "teleprompter_en_volume";
    public static String enPitchKey = "teleprompter_en_pitch";
    public static String enNumberKey = "teleprompter_en_number";
    public static String enWordKey = "teleprompter_en_word";
    public static String enStyleKey = "teleprompter_en_style";
    public static String enEffectKey = "teleprompter_en_effect";
    public static String bdRoleKey = "teleprompter_bd_engine_role";
    public static String bdSpeedKey = "teleprompter_bd_engine_speed";
    public static String bdVolumeKey = "teleprompter_bd_engine_volume";
    public static String bdPitchKey = "teleprompter_bd_engine_pitch";
    public static String nvRoleKey = "teleprompter_nv_engine_role";
    public static String nvSpeedKey = "teleprompter_nv_engine_speed";
    public static String nvVolumeKey = "teleprompter_nv_engine_volume";
    public static String nvPitchKey = "teleprompter_nv_engine_pitch";
    public static String nvEmotionKey = "teleprompter_nv_engine_emotion";
    public static String nvEmotionStrengthKey = "teleprompter_nv_engine_emotionstrength";
    public static String invoiceOrdinalKey = "teleprompter_InVoice_Ordinal";
    public static String ttsEnginePackageKey = "teleprompter_tts_engine_package";
    public static String roleKey = "teleprompter_role";
    public static String speedKey = "teleprompter_speed";
    public static String volumeKey = "teleprompter_volume";
    public static String pitchKey = "teleprompter_pitch";
    public static String numberKey = "teleprompter_number";
    public static String wordKey = "teleprompter_word";
    public static String styleKey = "teleprompter_style";
    public static String effectKey = "teleprompter_effect";
    public static String cnRoleKey = "teleprompter_cn_role";
    public static String cnSpeedKey = "teleprompter_cn_speed";
    public static String cnVolumeKey = "teleprompter_cn_volume";
    public static String cnPitchKey = "teleprompter_cn_pitch";
    public static String cnNumberKey = "teleprompter_cn_number";
    public static String cnWordKey = "teleprompter_cn_word";
    public static String cnStyleKey = "teleprompter_cn_style";
    public static String cnEffectKey = "teleprompter_cn_effect";
    public static String enRoleKey = "teleprompter_en_role";


    /**
     * Built with a null SharedPreferences; the static block below only assigns key names and, when
     * needed, the engine.
     */
    public static final InVoicePreference voicePreference = new InVoicePreference((SharedPreferences) null);

    static {
        voicePreference.setPRE_INVOICE_ORDINAL(invoiceOrdinalKey);
        voicePreference.setPRE_PACKAGE(ttsEnginePackageKey);
        voicePreference.setSingleVoiceKeys(roleKey, speedKey, volumeKey, pitchKey, numberKey, wordKey, styleKey, effectKey);
        voicePreference.setDoubleCNVoiceKeys(cnRoleKey, cnSpeedKey, cnVolumeKey, cnPitchKey, cnNumberKey, cnWordKey, cnStyleKey, cnEffectKey);
        voicePreference.setDoubleENVoiceKeys(enRoleKey, enSpeedKey, enVolumeKey, enPitchKey, enNumberKey, enWordKey, enStyleKey, enEffectKey);
        voicePreference.setIflyVoiceKeys(bdRoleKey, bdSpeedKey, bdVolumeKey, bdPitchKey);
        voicePreference.setNaverClovaVoiceKeys(nvRoleKey, nvSpeedKey, nvVolumeKey, nvPitchKey, nvEmotionKey, nvEmotionStrengthKey);
        // The engine is set only while the ordinal setting reads -1, the default for a missing
        // value, so a saved choice is left as it is.
        if (SpeakServiceManager.getInstance().getIntSetting(invoiceOrdinalKey, -1) == -1) {
            voicePreference.setInVoiceEngine(InVoiceEngine.IflytekVoice);
        }
    }

    private final Context context;
    /**
     * Index into splitModes; loadSettings and switchSplitMode keep it in range, while
     * setCurrentModeIndex stores whatever it is given.
     */
    private int currentModeIndex = 0;
    private List<SplitMode> splitModes;
    private boolean skipEmptyLine;
    private int textSize;
    /**
     * Stored in steps of 300 ms; the default of 10 gives 3000 ms from getTeleprompterDelayMillis.
     */
    private int teleprompterDelay;
    /**
     * When true, the by-sentence and by-line modes are left out of the list and saveSplitModes
     * writes the whole list.
     */
    private final boolean compact;

    public SplitManager(Context context, boolean compact) {
        this.context = context;
        this.compact = compact;
        loadSettings();
    }

    private List<CommandItem> splitChunks(CharSequence content, int start) {
        List<CommandItem> list = new ArrayList<>();
        // Each piece is at most 500 characters: 1200 characters with start 100 give pieces at
        // local offsets 0, 500 and 1000 with ids 100, 600 and 1100, the last one 200 long.
        int expectedLen = 500;
        int lastIndex = 0;
        while (lastIndex < content.length()) {
            int nextIndex = Math.min(content.length(), lastIndex + expectedLen);
            CharSequence chunk = content.subSequence(lastIndex, nextIndex);
            // Pieces that isPunctuationOnly accepts are dropped, which can happen only while
            // skipEmptyLine is on.
            if (!isPunctuationOnly(chunk)) {
                final int currentIndex = lastIndex;
                CommandItem ci = new CommandItem() {
                    @Override
                    protected String getItem() {
                        // Multi-selectable entries show their selection state in brackets after
                        // the text, and getSpeakString reads out that same label.
                        if (this.isMultiSelectable()) {
                            return cmdStr + " [" + (this.isMultiSelected() ? context.getString(EditorStringIds.selected) : context.getString(EditorStringIds.not_selected)) + "]";
                        } else {
                            return super.getItem();
                        }
                    }

                    @Override
                    protected String getSpeakString() {
                        return getItem();
                    }
                };
                // cmdStrId carries the absolute offset of the piece in the text being split, so an
                // entry can be mapped back to its position.
                ci.cmdStrId = currentIndex + start;
                ci.cmdStr = chunk.toString();
                list.add(ci);
            }
            lastIndex = nextIndex;
        }
        return list;
    }

    private List<CommandItem> splitByPattern(CharSequence content, String pattern) {
        List<CommandItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        // The pattern is a regular expression; each piece ends at a match's end, so the separator
        // stays on the piece before it.
        Matcher m = Pattern.compile(pattern).matcher(content);
        int lastIndex = 0;
        while (m.find()) {
            int nextIndex = m.end();
            // A piece of one character is skipped: for "a。。b" split on 。 the pieces are "a。" and
            // "b", and the second 。 on its own is dropped.
            if (nextIndex - lastIndex > 1) {
                list.addAll(splitChunks(content.subSequence(lastIndex, nextIndex), lastIndex));
            }
            lastIndex = nextIndex;
        }
        // Text after the last match becomes the final piece, whatever its length.
        if (lastIndex < content.length()) {
            list.addAll(splitChunks(content.subSequence(lastIndex, content.length()), lastIndex));
        }
        return list;
    }

    private boolean isSeparatorAt(CharSequence text, String seperator, int pos) {
        // The separator is a set of single characters, not a regex; any one of them at pos counts.
        return seperator.indexOf(text.charAt(pos)) != -1;
    }

    private void loadSettings() {
        String allCustomModeJson = SpeakServiceManager.getInstance().getStringSetting("supperedit_all_custom_split_modes", null);
        // Each mode's separator is a plain character set; later scenarios add more characters, and
        // option 4 also splits on ASCII and full-width spaces.
        SplitMode bySentence = new SplitMode(context.getString(EditorStringIds.by_sentence), "。.！!？?；;\n…", true);
        SplitMode byFlight = new SplitMode(context.getString(EditorStringIds.by_flight), "\n", true);
        SplitMode mode1 = new SplitMode(context.getString(EditorStringIds.scenario_1), "，,、。.！!？?；;：:—\n…", false);
        SplitMode mode2 = new SplitMode(context.getString(EditorStringIds.scenario_2), "，,、。.！!？?；;：:—“”\"《》<>\n…", false);
        SplitMode mode3 = new SplitMode(context.getString(EditorStringIds.scenario_3), "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}\n…", false);
        SplitMode mode4 = new SplitMode(context.getString(EditorStringIds.option_4), "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n 　+-©…", false);
        if (TextUtils.isEmpty(allCustomModeJson)) {
            splitModes = new ArrayList<>();
            if (!compact) {
                splitModes.add(bySentence);
                splitModes.add(byFlight);
            }
            splitModes.add(mode1);
            splitModes.add(mode2);
            splitModes.add(mode3);
            splitModes.add(mode4);
        } else {
            // A saved list replaces the four scenario modes entirely, so mode1 to mode4 are used
            // only when nothing was saved.
            splitModes = JSON.parseArray(allCustomModeJson, SplitMode.class);
            if (!compact) {
                // Only the modes after the two built-in ones are saved, so they are put back here.
                splitModes.add(0, bySentence);
                splitModes.add(1, byFlight);
            }
        }
        // Defaults when a setting is unset: skip empty lines on, text size 28, teleprompter delay
        // 10.
        skipEmptyLine = SpeakServiceManager.getInstance().getBooleanSetting("supperedit_skip_empty_line", true);
        textSize = SpeakServiceManager.getInstance().getIntSetting("supperedit_text_size", 28);
        // If the mode list got shorter, for example in compact mode, a saved index past the end
        // falls back to 0.
        currentModeIndex = SpeakServiceManager.getInstance().getIntSetting("supperedit_current_split_mode", 0);
        if (currentModeIndex < 0 || currentModeIndex >= splitModes.size()) {
            currentModeIndex = 0;
        }
        teleprompterDelay = SpeakServiceManager.getInstance().getIntSetting("supperedit_teleprompter_delay", 10);
    }

    public SplitMode getCurrentMode() {
        SplitMode currentSplitMode = splitModes.get(currentModeIndex);
        // An invalid current mode falls back to the first mode, and index 0 is saved so later
        // loads agree.
        if(!currentSplitMode.isValid()) {
            currentSplitMode = splitModes.get(0);
            setCurrentModeIndex(0);
        }
        return currentSplitMode;
    }

    public CharSequence getSegmentText(DMEditText editText, int pos) {
        int[] segRange = getCurrentSegmentRange(editText, pos);
        // -1 comes only from empty text, which gives an empty segment here.
        if (segRange[0] == -1) {
            return "";
        }
        return editText.getText().subSequence(segRange[0], segRange[1]);
    }

    public String getLevelName(int level) {
        // Level 0 has its own label; any other level appends the number to the level string, so 3
        // reads as that string followed by 3.
        return level == 0 ? context.getString(EditorStringIds.listen_and_read_int) : context.getString(EditorStringIds.level) + level;
    }

    public String getTitleFromText(DMEditText editText) {
        Editable text = editText.getText();
        // Group 1 runs from the first digit, ASCII letter or CJK ideograph in the range 4E00 to
        // 9FA5 to the end of that line, since . stops at line breaks.
        Matcher m = Pattern.compile("([0-9a-zA-Z\u4E00-\u9FA5].*)[\r\n]?").matcher(text);
        String videoCmdStr;
        if (m.find()) {
            videoCmdStr = m.group(1);
        } else {
            // When no such character exists, the first 500 characters are used.
            videoCmdStr = text.subSequence(0, Math.min(500, text.length())).toString();
        }
        // Removes spaces and the characters \ / : * ? " < > |, then line breaks and tabs, and
        // keeps at most 70 characters.
        videoCmdStr = videoCmdStr.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
        videoCmdStr = videoCmdStr.replaceAll("[\n\r\t]", "");
        return videoCmdStr.length() > 70 ? videoCmdStr.substring(0, 70) : videoCmdStr;
    }

    public void splitAndRefresh(Activity activity, final CharSequence cs, final String separator, final CommonListFragment.RefreshRequestHandler handler) {
        // Below 20000 characters the split runs on the calling thread; longer text is split in
        // doInBackground and handed to the handler in onSuccess, and a canceled run never reaches
        // the handler.
        if (cs.length() < 20000) {
            handler.onRefreshRequest(splitByPattern(cs, separator));
        } else {
            AsyncTaskDialog.open(activity, null, context.getString(EditorStringIds.split), new IAsyncTask() {
                private List<CommandItem> chunks;

                @Override
                public boolean onSuccess() {
                    handler.onRefreshRequest(chunks);
                    return true;
                }

                @Override
                public boolean onFail(int ret) {
                    return false;
                }

                @Override
                public void onCanceled() {
                }

                @Override
                public Integer doInBackground(final AsyncTaskDialog task) {
                    chunks = splitByPattern(cs, separator);
                    return 200;
                }
            });
        }
    }

    public boolean isPunctuationOnly(CharSequence chunk) {
        // Matches text made only of Unicode punctuation, the characters < > ` ~ $ ￥ ^ =, ASCII or
        // full-width spaces and line breaks; the empty string matches too. With skipEmptyLine off,
        // nothing counts as punctuation-only.
        return isSkipEmptyLine() && Pattern.matches("^[\\p{P}<>`~\\$￥\\^= 　\\r\\n]*$", chunk);
    }

    /**
     * Finds the segment after or before the one around pos, as start and exclusive end, or {-1,
     * -1} when there is none. Going forward in "ab。cd。ef" split on 。 from pos 0, the scan enters
     * at the 。 at 2, starts at 3 and ends at the 。 at 5, giving {3, 6}, which is "cd。".
     */
    public int[] getSegmentRangeFrom(DMEditText editText, int pos, int direction) {
        int[] ret = new int[]{-1, -1};
        Editable text = editText.getText();
        if (text.length() == 0) {
            return ret;
        }
        String seperator = getCurrentMode().getSeperator();
        // Clamped so that an offset at the end of the text is read as its last character.
        pos = Math.max(0, Math.min(pos, text.length() - 1));
        if (direction >= 0) {
            boolean inSegment = false;
            // position from which the 500 character limit is counted
            int countFrom = pos;
            int start = -1;
            int end = -1;
            for (int i = pos; i < text.length(); i++) {
                boolean isSeperator = isSeparatorAt(text, seperator, i);
                // Crossing 500 characters without a separator also counts as a boundary, and then
                // that character opens the new segment itself instead of the one after it.
                if (isSeperator || (i - countFrom >= 500)) {
                    if (!inSegment) {
                        inSegment = true;
                        countFrom = i;
                        if(!isSeperator) {
                            start = i;
                        }
                    } else {
                        if (start == -1) {
                            start = i;
                        }
                        end = i;
                        break;
                    }
                } else {
                    if (inSegment && start == -1) {
                        start = i;
                    }
                }
            }
            if (start != -1) {
                // With no closing boundary before the end, the segment runs to the end of the
                // text.
                if (end == -1 && start < text.length()) {
                    ret[0] = start;
                    ret[1] = text.length();
                } else if (end != -1) {
                    ret[0] = start;
                    ret[1] = end + 1;
                }
            }
        } else {
            // Going backward, the first separator before pos ends the previous segment and the
            // next one further back bounds it: pos 6 in "ab。cd。ef" finds 。 at 5, then at 2, and
            // gives {3, 6}.
            int prev = -1;
            int anchor = pos - 1;
            int end = -1;
            for (int i = pos - 1; i >= 0; i--) {
                // If 500 characters pass from the anchor without a separator, the segment is the
                // 500 characters ending at the anchor.
                if (anchor - i >= 500) {
                    prev = anchor - 500;
                    end = anchor;
                    break;
                }
                if (isSeparatorAt(text, seperator, i)) {
                    if (end == -1) {
                        anchor = i;
                        end = i;
                    } else {
                        prev = i;
                        break;
                    }
                }
            }
            // With no separator before pos and fewer than 500 characters to scan, the result stays
            // {-1, -1}.
            if (end == -1) {
                return ret;
            }
            // When only one separator is found, the segment starts at the beginning of the text.
            if (prev == -1) {
                ret[0] = 0;
                ret[1] = end + 1;
            } else if (prev != -1) {
                ret[0] = prev + 1;
                ret[1] = end + 1;
            }
        }
        return ret;
    }

    /**
     * Finds the segment containing pos, with an exclusive end that includes its trailing
     * separator: for "ab。cd。ef" split on 。, pos 4 gives {3, 6}, and pos 5, sitting on the second
     * 。, gives the same.
     */
    public int[] getSegmentRangeAt(DMEditText editText, int pos, String separator) {
        int[] ret = new int[] { -1, -1 };
        Editable text = editText.getText();
        if ((text.length() == 0)) {
            return ret;
        }
        int start = pos;
        // A separator at pos is treated as the end of the segment before it, so the scan starts
        // one character back.
        if ((pos > 0) && (pos < text.length()) && (isSeparatorAt(text, separator, pos))) {
            start = pos - 1;
        }
        int end = text.length();
        int cmdStr = Math.max(0, Math.min(start, text.length() - 1));
        int i = 0;
        int pre = 0;
        i = cmdStr;
        while (i >= 0) {
            // Backward scan: the segment begins just after the nearest separator at or before
            // cmdStr, or at 0 when none is found.
            if(isSeparatorAt(text, separator, i)) {
                pre = Math.min(text.length() - 1, i + 1);
                break;
            }
            if ((cmdStr - i >= 500)) {
                pre = cmdStr;
                break;
            }
            i--;
        }
        for (i = cmdStr + 1; i < text.length(); i++) {
            if(isSeparatorAt(text, separator, i)) {
                // Forward scan: end takes the next separator inclusive, stops after 500
                // characters, or stays at the text length.
                end = i + 1;
                break;
            }
            if ((i - cmdStr >= 500)) {
                end = i;
                break;
            }
        }
        ret[0] = pre;
        ret[1] = end;
        return ret;
    }

    public List<SplitMode> getSplitModes() {
        return splitModes;
    }

    public void setCurrentModeIndex(int index) {
        // Unlike loadSettings, this does no range check, and getCurrentMode reads splitModes at
        // this index.
        currentModeIndex = index;
        SpeakServiceManager.getInstance().saveIntSetting("supperedit_current_split_mode", index);
    }

    public int[] getCurrentSegmentRange(DMEditText editText, int pos) {
        return getSegmentRangeAt(editText, pos, getCurrentMode().getSeperator());
    }

    public int getTeleprompterDelayMillis() {
        return teleprompterDelay * 300;
    }

    public void setTeleprompterDelay(int improterDelay) {
        this.teleprompterDelay = improterDelay;
        SpeakServiceManager.getInstance().saveIntSetting("supperedit_teleprompter_delay", improterDelay);
    }

    public int[] getLinkRangeAt(DMEditText editText, int pos) {
        int[] ret = new int[]{-1, -1};
        // The link search is limited to the line around pos, taken as a segment split on newlines.
        int[] lineRange = getSegmentRangeAt(editText, pos, "\n");
        if (lineRange[0] == -1) {
            return ret;
        }
        CharSequence line = editText.getText().subSequence(lineRange[0], lineRange[1]);
        // Alternatives cover web addresses starting with http, https or www, bare host names
        // ending in .com or .cn, email addresses, and the number forms noted below.
        String PATTERN = "((((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))" +
                "|([a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+)" +
                //身份证号(18位)，最后一位是校验位，可能为数字或字符X
                "|([1-9]\\d{5}(18|19|20)\\d{2}(0[1-8]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX])" +
                //16位或19位数字
                "|(([1-9]{1})(\\d{18}|\\d{15}))" +
                //电话号码和手机号
                "|(((1[3-9][0-9])\\d{8})|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})))";
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(line);
        while (m.find()) {
            int startPos = lineRange[0] + m.start();
            int endPos = lineRange[0] + m.end();
            // Matches are tried left to right and only the first one covering pos is taken; match
            // offsets become text positions by adding the line start.
            if ((startPos > pos) || (pos >= endPos)) {
                continue;
            }
            ret[0] = startPos;
            ret[1] = endPos;
            break;
        }
        return ret;
    }

    public int getTeleprompterDelay() {
        return teleprompterDelay;
    }

    public void setTextSize(int size) {
        textSize = size;
        SpeakServiceManager.getInstance().saveIntSetting("supperedit_text_size", size);
    }

    public int getTextSize() {
        return textSize;
    }

    public void switchSplitMode(int offset) {
        SplitMode splitMode;
        do {
            // Steps by offset with wrap-around: a step past the end goes to 0, a step below 0 goes
            // to the last mode, and invalid modes are stepped over.
            currentModeIndex += offset;
            if (currentModeIndex >= splitModes.size()) {
                currentModeIndex = 0;
            } else if (currentModeIndex < 0) {
                currentModeIndex = splitModes.size() - 1;
            }
            splitMode = splitModes.get(currentModeIndex);
        } while (!splitMode.isValid());
        // The new index is saved and the mode's name is spoken.
        SpeakServiceManager.getInstance().saveIntSetting("supperedit_current_split_mode", currentModeIndex);
        Fusion.syncTTS(splitMode.getName());
    }

    public boolean isSkipEmptyLine() {
        return skipEmptyLine;
    }

    public void saveSplitModes() {
        // Writes every mode except the built-in two when not compact. loadSettings then
        // inserts them again at 0 and 1 on the next load.
        List<SplitMode> toSave = compact ? splitModes : new ArrayList<>(splitModes.subList(2, splitModes.size()));
        String splitModeJson = JSON.toJSONString(toSave, SplitMode.PROPERTY_FILTER);
        SpeakServiceManager.getInstance().saveStringSetting("supperedit_all_custom_split_modes", splitModeJson);
    }

    public boolean toggleSkipEmptyLine() {
        // The new value is saved at once and affects later splits through isPunctuationOnly.
        skipEmptyLine = !skipEmptyLine;
        SpeakServiceManager.getInstance().saveBooleanSetting("supperedit_skip_empty_line", skipEmptyLine);
        return skipEmptyLine;
    }
}
