/*
 * Keeps a row's flags as plain fields. By default a row is clickable but not long-clickable,
 * selectable, switchable or multi-selectable. Its spoken text comes from the subclass's
 * getDfCommonSpeakString.
 */
package com.elvator.common.view;

import android.content.Context;

/**
 * Row state that the list speaks and draws: clickable, selectable, switch and multi-select flags.
 */
public abstract class BaseListItem implements AdapterItem {
    private boolean clickable = true;
    /**
     * This field has no setter here, so it stays false unless the getter is overridden; the same
     * holds for switchable, switchOnOff and inMultiMode.
     */
    private boolean longClickable = false;
    private boolean selectable = false;
    /**
     * The selected and multiSelected flags are independent, so setting one leaves the other
     * untouched.
     */
    private boolean selected = false;
    private boolean switchable = false;
    private boolean switchOnOff = false;
    private boolean multiSelectable = false;
    private boolean inMultiMode = false;
    private boolean multiSelected = false;

    public abstract String getDfCommonSpeakString(Context context);

    /**
     * Delegates to the abstract method, so a subclass can override this text while
     * getDfCommonSpeakString still gives the default.
     */
    @Override
    public String getCommonSpeakString(Context context) {
        return getDfCommonSpeakString(context);
    }

    @Override
    public boolean notToReportSerialNum() {
        return false;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public boolean isSwitchOnOff() {
        return switchOnOff;
    }

    public boolean isMultiSelectable() {
        return multiSelectable;
    }

    public void setMultiSelectable(boolean multiSelectable) {
        this.multiSelectable = multiSelectable;
    }

    public boolean isInMultiMode() {
        return inMultiMode;
    }

    public boolean isMultiSelected() {
        return multiSelected;
    }

    public void setMultiSelected(boolean multiSelected) {
        this.multiSelected = multiSelected;
    }
}
