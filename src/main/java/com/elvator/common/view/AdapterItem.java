package com.elvator.common.view;

import android.content.Context;

/**
 * A row of a CommonListView as the list reads it for speech.
 */
public interface AdapterItem {
    /**
     * True drops the position-of-count serial number from CommonListView's readout.
     */
    boolean notToReportSerialNum();

    String getCommonSpeakString(Context context);
}
