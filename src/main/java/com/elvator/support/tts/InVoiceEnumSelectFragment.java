/*
 * Lists a fixed array of IVoiceSetting options, hands the chosen one to the RefreshRequestHandler
 * given at construction, and then returns to the previous screen. Each item is spoken with the
 * setting's own speaking string rather than its display name.
 */
package com.elvator.support.tts;

import com.elvator.common.BaseItem;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class InVoiceEnumSelectFragment extends CommonListFragment {

    private final IVoiceSetting[] settingItems;
    private final String prompt;

    public InVoiceEnumSelectFragment(CommonListActivity mActivity, IVoiceSetting[] settingItems, final String prompt, RefreshRequestHandler handler) {
        super(mActivity, handler);
        this.settingItems = settingItems;
        this.prompt = prompt;
    }

    @Override
    public void fillListView(List<BaseItem> lst) {
        for (final IVoiceSetting setting: settingItems) {
            lst.add(new CommandListItem(setting.getName(), new CommandListItem.OnClickedEvent() {
                @Override
                public void onClicked(CommandListItem item) {
                    // Without a handler, a click does nothing, not even going back.
                    if (InVoiceEnumSelectFragment.this.handler != null) {
                        InVoiceEnumSelectFragment.this.handler.onRefreshRequest(setting);
                        InVoiceEnumSelectFragment.this.mActivity.back();
                    }
                }
            }) {
                @Override
                protected String getSpeakString() {
                    // Overrides only the spoken text of the item; the displayed name still comes
                    // from getName.
                    return setting.getSpeakingString();
                }
            });
        }
    }

    @Override
    public String getPromptText() {
        return prompt;
    }
}
