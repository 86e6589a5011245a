/*
 * Looks up icon-font characters by name in a table filled when the class loads; a name not in it
 * gives null.
 */
package com.elvator.support.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon-font names and their glyphs.
 */
public class IconGlyphMap {
    private static final Map<String, String> glyphs = new HashMap<String, String>();

    static {
        glyphs.put("fa-music", "\uf001");
    }

    public static String getGlyph(String iconName) {
        return glyphs.get(iconName);
    }
}
