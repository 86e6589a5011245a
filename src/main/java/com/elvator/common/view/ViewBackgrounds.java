package com.elvator.common.view;

/**
 * Base of the app's list items: a row that starts empty and draws with the theme's defaults.
 */
public class ViewBackgrounds extends ListItem {
    public ViewBackgrounds() {
        // Id -1 and no title, description or icon, so every look comes from the theme defaults.
        super(-1, null, null, ICON_ID_DEFAULT, null);
    }
}
