/*
 * Maps known package names to fixed integer ids and holds two pieces of shared static state: a
 * selected index and the current package name. Lookups go through getPackageId, which turns an
 * unknown name into -1, and getCurrentPackageName, which turns an unset name into an empty string.
 */
package com.elvator.common;

import java.util.HashMap;
import java.util.Map;

public class AppPackageRegistry {
    public static int selectedIndex;
    /**
     * Ids are not consecutive; gaps such as 4 and 6 have no entry, so callers should not treat
     * them as a range.
     */
    public static final Map<String, Integer> packageIds = new HashMap<String, Integer>() {
        {
            put("com.elvator.acupointreference", 2); // 穴位参考
            put("com.elvator.calendar.kc", 3); // 日历
            put("com.elvator.rmbread.kc", 5); // 人民币识别
            put("com.elvator.phonepackage.kc", 7); // 电话
            put("com.elvator.book.kc", 8); // 电纸书
            put("com.elvator.music.kc", 12); // 音乐
            put("com.elvator.news.kc", 13); // 新闻
            put("com.elvator.browser.kc", 16); // 浏览器
            put("com.elvator.stock.kc", 21); // 股票
            put("com.elvator.desktop.kc", 22); // 桌面
            put("com.elvator.lockscreen.kc", 23); // 锁屏
            put("com.elvator.inputmethod", 25); // 输入法
            put("com.elvator.accounting.kc", 27); // 记账
            put("com.elvator.remotecontroller", 28); // 控制器
        }
    };

    /**
     * 取包名对应的唯一id
     *
     * @param packageName 包名
     * @return id值，-1为无对应id
     */
    public static int getPackageId(String packageName) {
        // get gives null for a missing key, so checking before unboxing avoids a
        // NullPointerException; "com.elvator.music.kc" gives 12, any unlisted name gives -1.
        Integer result = packageIds.get(packageName);
        return result != null ? result : -1;
    }

    public static String currentPackageName = null;

    public static String getCurrentPackageName() {
        // Callers get an empty string instead of null until currentPackageName is assigned.
        return currentPackageName == null ? "" : currentPackageName;
    }
}
