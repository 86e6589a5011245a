/*
 * Reads and writes text-to-speech settings: the active engine, the third-party engine package, and
 * per-engine speed, volume, pitch, role and emotion values. Each get and put goes to the
 * SharedPreferences given or derived from the Context, and only when that is null falls back to
 * the SpeakServiceManager singleton's setting store. Preference key names live in mutable fields,
 * so any set...VoiceKeys or setPRE_ call must come before the reads and writes it should affect.
 * getCurSpeed, getCurVolume and their setters dispatch on the stored engine. The ...TtsPrefix
 * methods and reloadPrefix turn stored values into bracketed tag strings such as "[s4][v8][t5]".
 */
package com.elvator.support.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elvator.common.SpeakServiceManager;

/**
 * One instance wraps one storage backend chosen at construction; key names and cached prefixes are
 * per-instance fields, not shared between instances.
 */
public class InVoicePreference {

    /**
     * Each row is {role id, display name}; getNaverClovaRoleName compares the id against the
     * stored role after its three-character language prefix is cut off, so ids here carry no "zh_"
     * part.
     */
    public static final String[][] NAVER_CLOVA_ROLES_ZH = {
        {"liangliang", "亮亮"},
        {"meimei", "梅梅"}
    };
    /**
     * English table, also the one used for any language other than "zh" and "ko".
     */
    public static final String[][] NAVER_CLOVA_ROLES_EN = {
        {"clara", "Clara"},
        {"danna", "Anna"},
        {"djoey", "Joy"},
        {"matt", "mat"}
    };
    /**
     * Korean table, into which the default stored role "ko_jinho" resolves, giving the row for
     * "jinho".
     */
    public static final String[][] NAVER_CLOVA_ROLES_KO = {
        {"dara_ang", "아라(화남)"},
        {"jinho", "진호"},
        {"mijin", "미진"},
        {"napple", "늘봄"},
        {"nara_call", "아라(상담원)"},
        {"nara", "아라"},
        {"nbora", "보라"},
        {"ndaeseong", "대성"},
        {"ndain", "다인"},
        {"ndonghyun", "동현"},
        {"nes_c_hyeri", "혜리"},
        {"nes_c_kihyo", "기효"},
        {"nes_c_mikyung", "미경"},
        {"nes_c_sohyun", "소현"},
        {"neunseo", "은서"},
        {"neunwoo", "은우"},
        {"neunyoung", "은영"},
        {"ngaram", "가람"},
        {"ngoeun", "고은"},
        {"ngyeongjun", "경준"},
        {"nhajun", "하준"},
        {"nheera", "희라"},
        {"nian", "이안"},
        {"nihyun", "이현"},
        {"njaewook", "재욱"},
        {"njangj", "드림"},
        {"njihun", "지훈"},
        {"njihwan", "지환"},
        {"njinho", "진호"},
        {"njiwon", "지원"},
        {"njiyun", "지윤"},
        {"njonghyeok", "종혁"},
        {"njonghyun", "종현"},
        {"njooahn", "주안"},
        {"njoonyoung", "준영"},
        {"nkitae", "기태"},
        {"nkyunglee", "경리"},
        {"nkyungtae", "경태"},
        {"nkyuwon", "규원"},
        {"nmammon", "악마 마몬"},
        {"nmeow", "야옹이"},
        {"nmijin", "미진"},
        {"nminjeong", "민정"},
        {"nminsang", "민상"},
        {"nminseo", "민서"},
        {"nminyoung", "민영"},
        {"nmovie", "최무비"},
        {"noyj", "봄달"},
        {"nraewon", "래원"},
        {"nreview", "박리뷰"},
        {"nsabina", "마녀 사비나"},
        {"nsangdo", "상도"},
        {"nseonghoon", "성훈"},
        {"nseungpyo", "승표"},
        {"nshasha", "샤샤"},
        {"nsinu", "신우"},
        {"nsiyoon", "시윤"},
        {"nsujin", "수진"},
        {"nsunhee", "선희"},
        {"nsunkyung", "선경"},
        {"ntaejin", "태진"},
        {"ntiffany", "기서"},
        {"nwontak", "원탁"},
        {"nwoof", "멍멍이"},
        {"nwoosik", "우식"},
        {"nyeji", "예지"},
        {"nyejin", "예진"},
        {"nyounghwa", "정영화"},
        {"nyoungil", "영일"},
        {"nyoungmi", "영미"},
        {"nyujin", "유진"},
        {"nyuna", "유나"},
        {"vara", "아라(Pro)"},
        {"vdaeseong", "대성(Pro)"},
        {"vdain", "다인(Pro)"},
        {"vdonghyun", "동현(Pro)"},
        {"vgoeun", "고은(Pro)"},
        {"vhyeri", "혜리(Pro)"},
        {"vian", "이안(Pro)"},
        {"vmikyung", "미경(Pro)"},
        {"vyuna", "유나(Pro)"},
        {"dara-danna", "아라&안나"},
        {"dsinu-matt", "신우&매트"}
    };

        /**
         * getNaverClovaEmotionName uses the stored emotion number as a row index rather than
         * matching the first column, so row i must describe value i and stored values must stay
         * within 0..3.
         */
        public static String[][] NAVER_CLOVA_EMOTIONS = {
        {"0", "중립"},
        {"1", "슬픔"},
        {"2", "기쁨"},
        {"3", "분노 (nara 미지원)"}
    };

        /**
         * Same indexing rule as the emotion table: stored strength must be 0..2, with 1 as the
         * getters' default.
         */
        public static String[][] NAVER_CLOVA_EMOTION_STRENGTHS = {
        {"0", "약함"},
        {"1", "보통"},
        {"2", "강함"}
    };

    /**
     * Keeps a role only if it begins with the language code, otherwise swaps in a fixed default
     * for that language; any language besides "zh" and "ko" gets the English default. Example:
     * ("ko_jinho", "zh") gives "zh_meimei", ("ko_jinho", "fr") gives "en_clara", and ("en_matt",
     * "en") comes back unchanged.
     */
    public static String getNaverClovaRole(String role, String lang) {
        if (!role.startsWith(lang)) {
            if (TextUtils.equals(lang, "zh")) {
                role = "zh_meimei";
            } else if (TextUtils.equals(lang, "ko")) {
                role = "ko_jinho";
            } else {
                role = "en_clara";
            }
        }
        return role;
    }
    /**
     * Null selects the SpeakServiceManager branch in every get and put below.
     */
    public final SharedPreferences sp;
    public static final int MIN_SPEECH_RATE = 10;
    public static final int MAX_SPEECH_RATE = 600;

    public static final int MIN_SPEECH_PITCH = 25;
    public static final int MAX_SPEECH_PITCH = 400;

    /**
     * Holds the InVoiceEngine ordinal as an int; see getInVoiceEngine.
     */
    public String PRE_INVOICE_ORDINAL = "InVoice_Ordinal_New";
    /**
     * Holds the third-party package name, whose value is appended to the PRE_TTS_ keys below to
     * give each package its own settings.
     */
    public String PRE_PACKAGE = "tts_engine_package";
    public String PRE_TTS_SPEED = "tts_engine_speed";
    public String PRE_TTS_VOLUME = "tts_engine_volume";
    public String PRE_TTS_PITCH = "tts_engine_pitch";

    /**
     * Only recorded and returned by isOffEnable in this class; the one-argument constructors set
     * it to true.
     */
    private final boolean offEnable;

    /**
     * Upper bound reported by getMaxSpeed for ThirdVoice; held only in memory, never saved to
     * storage.
     */
    private int maxThirdTtsSpeed = 50;

    /**
     * Keys read by reloadPrefix for the single-voice Prefix; setSingleVoiceKeys replaces them
     * positionally.
     */
    public String PRE_ROLE = "role";
    public String PRE_SEED = "speed";
    public String PRE_VOLUME = "volume";
    public String PRE_PITCH = "pitch";
    public String PRE_NUMBER = "number";
    public String PRE_WORD = "word";
    public String PRE_STYLE = "style";
    public String PRE_EFFECT = "effect";

    /**
     * Keys read by reloadPrefix for CNPrefix; replaced by setDoubleCNVoiceKeys.
     */
    public String PRE_CN_ROLE = "cn_role";
    public String PRE_CN_SEED = "cn_speed";
    public String PRE_CN_VOLUME = "cn_volume";
    public String PRE_CN_PITCH = "cn_pitch";
    public String PRE_CN_NUMBER = "cn_number";
    public String PRE_CN_WORD = "cn_word";
    public String PRE_CN_STYLE = "cn_style";
    public String PRE_CN_EFFECT = "cn_effect";

    /**
     * Keys read by reloadPrefix for ENPrefix; replaced by setDoubleENVoiceKeys.
     */
    public String PRE_EN_ROLE = "en_role";
    public String PRE_EN_SEED = "en_speed";
    public String PRE_EN_VOLUME = "en_volume";
    public String PRE_EN_PITCH = "en_pitch";
    public String PRE_EN_NUMBER = "en_number";
    public String PRE_EN_WORD = "en_word";
    public String PRE_EN_STYLE = "en_style";
    public String PRE_EN_EFFECT = "en_effect";

    /**
     * Keys for IflytekVoice; PRE_K_SPEED and PRE_K_VOLUME are also what the getCur/setCur speed
     * and volume methods use for that engine.
     */
    public String PRE_K_ROLE = "k_engine_role";
    public String PRE_K_SPEED = "k_engine_speed";
    public String PRE_K_VOLUME = "k_engine_volume";
    public String PRE_K_PITCH = "k_engine_pitch";


    /**
     * Keys for NaverClovaVoice; the stored role string carries a language prefix such as "ko_".
     */
    public String PRE_N_ROLE = "n_engine_role";
    public String PRE_N_SPEED = "n_engine_speed";
    public String PRE_N_VOLUME = "n_engine_volume";
    public String PRE_N_PITCH = "n_engine_pitch";
    public String PRE_N_EMOTION = "n_engine_emotion";
    public String PRE_N_EMOTION_STRENGTH = "n_engine_emotionstrength";

    /**
     * Cached results of the last reloadPrefix call; empty until it has run once.
     */
    private String Prefix = "";
    private String CNPrefix = "";
    private String ENPrefix = "";

    /**
     * Delegates with offEnable true, backed by the app's default SharedPreferences.
     */
    public InVoicePreference(Context context) {
        this(context, true);
    }

    public InVoicePreference(Context context, boolean offEnable) {
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.offEnable = offEnable;
    }

    /**
     * Passing null here routes all storage through SpeakServiceManager.
     */
    public InVoicePreference(SharedPreferences sp) {
        this(sp, true);
    }

    public InVoicePreference(SharedPreferences sp, boolean offEnable) {
        this.sp = sp;
        this.offEnable = offEnable;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (sp != null) {
            return sp.getBoolean(key, defaultValue);
        }

        return SpeakServiceManager.getInstance().getBooleanSetting(key, defaultValue);
    }

    public String getCNPrefix() {
        return CNPrefix;
    }

    /**
     * Picks the speed for the active engine: ThirdVoice reads the per-package key, IflytekVoice
     * reads PRE_K_SPEED, NaverClovaVoice reads PRE_N_SPEED with default 5, and any other engine
     * reads the single-voice PRE_SEED; the Iflytek and fallback paths default to 4.
     */
    public int getCurSpeed() {
        final InVoiceEngine engine = getInVoiceEngine();
        if (InVoiceEngine.ThirdVoice == engine) {
            return getThirdTtsSpeed();
        }

        String key = PRE_SEED;

        if (InVoiceEngine.IflytekVoice == engine) {
            key = PRE_K_SPEED;
        } else if (InVoiceEngine.NaverClovaVoice == engine) {
            return getNaverClovaSpeed();
        }

        return getInt(key, 4);
    }

    /**
     * Same dispatch as getCurSpeed, for volume. The Iflytek path shares the key of
     * getIflytekVolume but defaults to 8 here instead of 5, so an unset key reads differently
     * through the two methods.
     */
    public int getCurVolume() {
        final InVoiceEngine engine = getInVoiceEngine();
        if (InVoiceEngine.ThirdVoice == engine) {
            return getThirdTtsVolume();
        }

        String key = PRE_VOLUME;

        if (InVoiceEngine.IflytekVoice == engine) {
            key = PRE_K_VOLUME;
        } else if (InVoiceEngine.NaverClovaVoice == engine) {
            return getNaverClovaVolume();
        }

        return getInt(key, 8);
    }

    public String getENPrefix() {
        return ENPrefix;
    }

    public float getFloat(String key, float defaultValue) {
        if (sp != null) {
            return sp.getFloat(key, defaultValue);
        }

        // Without SharedPreferences, floats go through the string settings formatted with "%.1f",
        // so only one decimal survives a round trip (e.g. 1.25f is saved as "1.3" or "1.2"
        // depending on rounding). String.format uses the default locale, so a locale with a comma
        // decimal separator yields "1,5", so a comma is read as a dot before parsing.
        return Float.valueOf(SpeakServiceManager.getInstance().getStringSetting(key, String.format("%.1f", defaultValue)).replace(',', '.'));
    }

    public int getIflytekPitch() {
        return getInt(PRE_K_PITCH, 5);
    }

    public String getIflytekRole() {
        return getString(PRE_K_ROLE, "kim");
    }

    public int getIflytekSpeed() {
        return getInt(PRE_K_SPEED, 4);
    }

    /**
     * Builds the Iflytek tag string from the four Iflytek getters in fixed order role, speed,
     * volume, pitch; with nothing stored it is "[rkim][s4][v5][t5]".
     */
    public String getIflytekTtsPrefix() {
        return new StringBuilder().append("[r").append(getIflytekRole()).append("]")
                .append("[s").append(getIflytekSpeed()).append("]")
                .append("[v").append(getIflytekVolume()).append("]")
                .append("[t").append(getIflytekPitch()).append("]").toString();
    }

    public int getIflytekVolume() {
        return getInt(PRE_K_VOLUME, 5);
    }

    /**
     * The stored int indexes InVoiceEngine.values(), so it must be a valid ordinal, and reordering
     * or inserting enum constants would remap saved choices; with nothing stored the engine is
     * ThirdVoice.
     */
    public InVoiceEngine getInVoiceEngine() {
        return InVoiceEngine.values()[getInt(PRE_INVOICE_ORDINAL, InVoiceEngine.ThirdVoice.ordinal())];
    }

    public int getInt(String key, int defaultValue) {
        if (sp != null) {
            return sp.getInt(key, defaultValue);
        }

        return SpeakServiceManager.getInstance().getIntSetting(key, defaultValue);
    }

    /**
     * ThirdVoice gets the in-memory maximum set through setMaxThirdTtsSpeed; every other engine
     * gets the constant MIN_SPEECH_PITCH, which is 25.
     */
    public int getMaxSpeed() {
        final InVoiceEngine engine = getInVoiceEngine();
        if (InVoiceEngine.ThirdVoice == engine) {
            return getMaxThirdTtsSpeed();
        } else {
            return MIN_SPEECH_PITCH;
        }
    }

    public int getMaxThirdTtsSpeed() {
        return maxThirdTtsSpeed;
    }

    /**
     * Iflytek speeds start at 1, every other engine's at 0.
     */
    public int getMinSpeed() {
        return getInVoiceEngine() == InVoiceEngine.IflytekVoice ? 1 : 0;
    }

    public int getNaverClovaEmotion() {
        return getInt(PRE_N_EMOTION, 0);
    }

    /**
     * Uses the stored number as a row index, so a value outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getNaverClovaEmotionName() {
        final int i = getInt(PRE_N_EMOTION, 0);
        return NAVER_CLOVA_EMOTIONS[i][1];
    }

    public int getNaverClovaEmotionStrength() {
        return getInt(PRE_N_EMOTION_STRENGTH, 1);
    }

    /**
     * Same row-index lookup; the stored strength must be 0..2.
     */
    public String getNaverClovaEmotionStrengthName() {
        final int i = getInt(PRE_N_EMOTION_STRENGTH, 1);
        return NAVER_CLOVA_EMOTION_STRENGTHS[i][1];
    }

    public int getNaverClovaPitch() {
        return getInt(PRE_N_PITCH, 5);
    }

    public String getNaverClovaRole() {
        return getString(PRE_N_ROLE, "ko_jinho");
    }

    /**
     * Normalizes the stored role to the given language with the static getNaverClovaRole, cuts the
     * three-character prefix such as "ko_", then searches that language's table. Example: stored
     * "ko_jinho" with lang "ko" becomes "jinho" and returns its Korean name; with lang "zh" it
     * becomes "meimei". A stripped id missing from the table returns null.
     */
    public String getNaverClovaRoleName(String lang) {
        final String[][] roles;
        String curRole = getNaverClovaRole();
        curRole = getNaverClovaRole(curRole, lang).substring(3);
        if (TextUtils.equals(lang, "zh")) {
            roles = NAVER_CLOVA_ROLES_ZH;
        } else if (TextUtils.equals(lang, "ko")){
            roles = NAVER_CLOVA_ROLES_KO;
        } else {
            roles = NAVER_CLOVA_ROLES_EN;
        }

        for (int i = 0; i < roles.length; i++) {
            if (TextUtils.equals(curRole, roles[i][0])) {
                return roles[i][1];
            }
        }

        return null;
    }

    public int getNaverClovaSpeed() {
        return getInt(PRE_N_SPEED, 5);
    }

    /**
     * Joins the six Naver Clova values in order role, speed, volume, pitch, emotion, emotion
     * strength; defaults give "[rko_jinho][s5][v5][t5][e0][es1]".
     */
    public String getNaverClovaTtsPrefix() {
        return new StringBuilder().append("[r").append(getNaverClovaRole()).append("]")
                .append("[s").append(getNaverClovaSpeed()).append("]")
                .append("[v").append(getNaverClovaVolume()).append("]")
                .append("[t").append(getNaverClovaPitch()).append("]")
                .append("[e").append(getNaverClovaEmotion()).append("]")
                .append("[es").append(getNaverClovaEmotionStrength()).append("]").toString();
    }

    public int getNaverClovaVolume() {
        return getInt(PRE_N_VOLUME, 5);
    }

    public String getPrefix() {
        return Prefix;
    }

    public String getString(String key, String defaultValue) {
        if (sp != null) {
            return sp.getString(key, defaultValue);
        } else {
            return SpeakServiceManager.getInstance().getStringSetting(key, defaultValue);
        }
    }

    /**
     * Falls back to the package string in the default when nothing is stored; an explicitly stored
     * empty string is treated by the ThirdTts methods as no engine.
     */
    public String getThirdTtsName() {
        return getString(PRE_PACKAGE, "com.google.android.tts");
    }

    /**
     * Per-package keys join the base key and the package name with no separator, e.g.
     * "tts_engine_pitch" + "com.google.android.tts"; with no package it returns 5 without reading
     * storage.
     */
    public int getThirdTtsPitch() {
        final String name = getThirdTtsName();
        if (TextUtils.isEmpty(name)) {
            return 5;
        }
        return getInt(PRE_TTS_PITCH + name, 5);
    }

    /**
     * Returns "" when no package is set, otherwise speed, volume and pitch tags from the
     * per-package keys, "[s4][v8][t5]" with nothing stored.
     */
    public String getThirdTtsPrefix() {
        if (TextUtils.isEmpty(getThirdTtsName())) {
            return "";
        }

        return new StringBuilder().append("[s").append(getThirdTtsSpeed()).append("]")
                .append("[v").append(getThirdTtsVolume()).append("]")
                .append("[t").append(getThirdTtsPitch()).append("]").toString();
    }

    /**
     * Default 4 whether or not a package name is set.
     */
    public int getThirdTtsSpeed() {
        final String name = getThirdTtsName();
        if (TextUtils.isEmpty(name)) {
            return 4;
        }

        return getInt(PRE_TTS_SPEED + name, 4);
    }

    /**
     * Default 8 whether or not a package name is set.
     */
    public int getThirdTtsVolume() {
        final String name = getThirdTtsName();
        if (TextUtils.isEmpty(name)) {
            return 8;
        }

        return getInt(PRE_TTS_VOLUME + name, 8);
    }

    public boolean isOffEnable() {
        return offEnable;
    }

    /**
     * commit() writes synchronously and its boolean result is ignored here; the same pattern holds
     * for the other put methods.
     */
    public void putBoolean(String key, boolean x) {
        if (sp != null) {
            sp.edit().putBoolean(key, x).commit();
        } else {
            SpeakServiceManager.getInstance().saveBooleanSetting(key, x);
        }
    }

    /**
     * The SharedPreferences branch stores the exact float, while the fallback stores a one-decimal
     * string that getFloat parses back.
     */
    public void putFloat(String key, float f) {
        if (sp != null) {
            sp.edit().putFloat(key, f).commit();
        } else {
            SpeakServiceManager.getInstance().saveStringSetting(key, String.format("%.1f", f));
        }
    }

    public void putInt(String key, int i) {
        if (sp != null) {
            sp.edit().putInt(key, i).commit();
        } else {
            SpeakServiceManager.getInstance().saveIntSetting(key, i);
        }
    }

    public void putString(String key, String val) {
        if (sp != null) {
            sp.edit().putString(key, val).commit();
        } else {
            SpeakServiceManager.getInstance().saveStringSetting(key, val);
        }
    }

    /**
     * Rebuilds all three cached prefixes from the current key fields, so it must run after any
     * set...VoiceKeys call and after stored values change for getPrefix, getCNPrefix and
     * getENPrefix to reflect them. With nothing stored, Prefix and CNPrefix are
     * "[m3][s4][v8][t5][n0][h0][f1][e0][g1]"; ENPrefix has the same eight tags but no trailing
     * "[g1]".
     */
    public void reloadPrefix() {
        Prefix = "[m" + getInt(PRE_ROLE, 3) + "]"
                + "[s" + getInt(PRE_SEED, 4) + "]"
                + "[v" + getInt(PRE_VOLUME, 8) + "]"
                + "[t" + getInt(PRE_PITCH, 5) + "]"
                + "[n" + getInt(PRE_NUMBER, 0) + "]"
                + "[h" + getInt(PRE_WORD, 0) + "]"
                + "[f" + getInt(PRE_STYLE, 1) + "]"
                + "[e" + getInt(PRE_EFFECT, 0) + "]"
                + "[g1]";

        CNPrefix = "[m" + getInt(PRE_CN_ROLE, 3) + "]"
                + "[s" + getInt(PRE_CN_SEED, 4) + "]"
                + "[v" + getInt(PRE_CN_VOLUME, 8) + "]"
                + "[t" + getInt(PRE_CN_PITCH, 5) + "]"
                + "[n" + getInt(PRE_CN_NUMBER, 0) + "]"
                + "[h" + getInt(PRE_CN_WORD, 0) + "]"
                + "[f" + getInt(PRE_CN_STYLE, 1) + "]"
                + "[e" + getInt(PRE_CN_EFFECT, 0) + "]"
                + "[g1]";

        ENPrefix = "[m" + getInt(PRE_EN_ROLE, 3) + "]"
                + "[s" + getInt(PRE_EN_SEED, 4) + "]"
                + "[v" + getInt(PRE_EN_VOLUME, 8) + "]"
                + "[t" + getInt(PRE_EN_PITCH, 5) + "]"
                + "[n" + getInt(PRE_EN_NUMBER, 0) + "]"
                + "[h" + getInt(PRE_EN_WORD, 0) + "]"
                + "[f" + getInt(PRE_EN_STYLE, 1) + "]"
                + "[e" + getInt(PRE_EN_EFFECT, 0) + "]";
    }

    /**
     * Writes to the same key getCurSpeed reads for the active engine, so the engine must be
     * selected first; for ThirdVoice nothing is saved when no package name is set.
     */
    public void setCurSpeed(int curSpeed) {
        final InVoiceEngine engine = getInVoiceEngine();
        if (InVoiceEngine.ThirdVoice == engine) {
            setThirdTtsSpeed(curSpeed);
        } else {
            String key = PRE_SEED;

            if (InVoiceEngine.IflytekVoice == engine) {
                key = PRE_K_SPEED;
            } else if (InVoiceEngine.NaverClovaVoice == engine) {
                key = PRE_N_SPEED;
            }

            putInt(key, curSpeed);
        }
    }

    /**
     * Volume counterpart of setCurSpeed, using the keys getCurVolume reads.
     */
    public void setCurVolume(int curVolume) {
        final InVoiceEngine engine = getInVoiceEngine();
        if (InVoiceEngine.ThirdVoice == engine) {
            setThirdTtsVolume(curVolume);
        } else {
            String key = PRE_VOLUME;

            if (InVoiceEngine.IflytekVoice == engine) {
                key = PRE_K_VOLUME;
            } else if (InVoiceEngine.NaverClovaVoice == engine) {
                key = PRE_N_VOLUME;
            }

            putInt(key, curVolume);
        }
    }

    /**
     * Arguments are positional in the order role, speed, volume, pitch, number, word, style,
     * effect; fewer than eight throws ArrayIndexOutOfBoundsException and extras are ignored.
     * Values stored under the old key names are not moved.
     */
    public void setDoubleCNVoiceKeys(String... cnKeys) {
        PRE_CN_ROLE = cnKeys[0];
        PRE_CN_SEED = cnKeys[1];
        PRE_CN_VOLUME = cnKeys[2];
        PRE_CN_PITCH = cnKeys[3];
        PRE_CN_NUMBER = cnKeys[4];
        PRE_CN_WORD = cnKeys[5];
        PRE_CN_STYLE = cnKeys[6];
        PRE_CN_EFFECT = cnKeys[7];
    }

    /**
     * Same eight-position order as setDoubleCNVoiceKeys, applied to the English keys.
     */
    public void setDoubleENVoiceKeys(String... enKeys) {
        PRE_EN_ROLE = enKeys[0];
        PRE_EN_SEED = enKeys[1];
        PRE_EN_VOLUME = enKeys[2];
        PRE_EN_PITCH = enKeys[3];
        PRE_EN_NUMBER = enKeys[4];
        PRE_EN_WORD = enKeys[5];
        PRE_EN_STYLE = enKeys[6];
        PRE_EN_EFFECT = enKeys[7];
    }

    /**
     * Order role, speed, volume, pitch; at least four keys are required.
     */
    public void setIflyVoiceKeys(String... iflyKeys) {
        PRE_K_ROLE = iflyKeys[0];
        PRE_K_SPEED = iflyKeys[1];
        PRE_K_VOLUME = iflyKeys[2];
        PRE_K_PITCH = iflyKeys[3];
    }

    public void setIflytekPitch(int pitch) {
        putInt(PRE_K_PITCH, pitch);
    }

    public void setIflytekRole(String role) {
        putString(PRE_K_ROLE, role);
    }

    public void setIflytekSpeed(int speed) {
        putInt(PRE_K_SPEED, speed);
    }

    public void setIflytekVolume(int volume) {
        putInt(PRE_K_VOLUME, volume);
    }

    public void setInVoiceEngine(InVoiceEngine engine) {
        setInVoiceEngine(engine, null);
    }

    /**
     * With SharedPreferences, engine and package go into one editor and one commit, so both change
     * together; the fallback saves them as two separate settings. A null pkg leaves the stored
     * package unchanged, which is what the one-argument overload relies on.
     */
    public void setInVoiceEngine(InVoiceEngine engine, String pkg) {
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            editor.putInt(PRE_INVOICE_ORDINAL, engine.ordinal());
            if (pkg != null) {
                editor.putString(PRE_PACKAGE, pkg);
            }
            editor.commit();
        } else {
            SpeakServiceManager.getInstance().saveIntSetting(PRE_INVOICE_ORDINAL, engine.ordinal());
            if (pkg != null) {
                SpeakServiceManager.getInstance().saveStringSetting(PRE_PACKAGE, pkg);
            }
        }
    }

    /**
     * 设置第三方TTS引擎可设置的最大音速
     * 默认值为50
     * @param speed 最大可设置的速度
     */
    public void setMaxThirdTtsSpeed(int speed) {
        // Kept only in this field, so each new instance starts again from the initializer value
        // until this is called.
        this.maxThirdTtsSpeed = speed;
    }

    public void setNaverClovaEmotion(int emotion) {
        putInt(PRE_N_EMOTION, emotion);
    }

    public void setNaverClovaEmotionStrength(int strength) {
        putInt(PRE_N_EMOTION_STRENGTH, strength);
    }

    public void setNaverClovaPitch(int pitch) {
        putInt(PRE_N_PITCH, pitch);
    }

    public void setNaverClovaRole(String role) {
        putString(PRE_N_ROLE, role);
    }

    public void setNaverClovaSpeed(int speed) {
        putInt(PRE_N_SPEED, speed);
    }

    /**
     * Order role, speed, volume, pitch, emotion, emotion strength; at least six keys are required.
     */
    public void setNaverClovaVoiceKeys(String... cloudKeys) {
        PRE_N_ROLE = cloudKeys[0];
        PRE_N_SPEED = cloudKeys[1];
        PRE_N_VOLUME = cloudKeys[2];
        PRE_N_PITCH = cloudKeys[3];
        PRE_N_EMOTION = cloudKeys[4];
        PRE_N_EMOTION_STRENGTH = cloudKeys[5];
    }

    public void setNaverClovaVolume(int volume) {
        putInt(PRE_N_VOLUME, volume);
    }

    /**
     * Renames the key the engine ordinal is read from and written to; set it before
     * getInVoiceEngine or setInVoiceEngine.
     */
    public void setPRE_INVOICE_ORDINAL(String key) {
        PRE_INVOICE_ORDINAL = key;
    }

    /**
     * Changes which stored package name is read, and with it which per-package speed, volume and
     * pitch keys apply.
     */
    public void setPRE_PACKAGE(String key) {
        PRE_PACKAGE = key;
    }

    /**
     * Same eight-position order, for the single-voice keys used by Prefix and by the fallback
     * branch of getCurSpeed and getCurVolume.
     */
    public void setSingleVoiceKeys(String... keys) {
        PRE_ROLE = keys[0];
        PRE_SEED = keys[1];
        PRE_VOLUME = keys[2];
        PRE_PITCH = keys[3];
        PRE_NUMBER = keys[4];
        PRE_WORD = keys[5];
        PRE_STYLE = keys[6];
        PRE_EFFECT = keys[7];
    }

    /**
     * Does nothing when no package name is set, so a value written before an engine package is
     * chosen is dropped.
     */
    public void setThirdTtsPitch(int pitch) {
        final String name = getThirdTtsName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        putInt(PRE_TTS_PITCH + name, pitch);
    }

    /**
     * Same empty-name rule as setThirdTtsPitch.
     */
    public void setThirdTtsSpeed(int speed) {
        final String name = getThirdTtsName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        putInt(PRE_TTS_SPEED + name, speed);
    }

    /**
     * Same empty-name rule as setThirdTtsPitch.
     */
    public void setThirdTtsVolume(int volume) {
        final String name = getThirdTtsName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        putInt(PRE_TTS_VOLUME + name, volume);
    }
}
