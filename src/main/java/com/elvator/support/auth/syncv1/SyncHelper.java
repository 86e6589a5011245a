/*
 * Fetches the list of cloud backups for a SyncType. It then opens either a delete list or a
 * recover list over the result, or speaks a no-content message when the list is empty. Both public
 * entry points share one request; a flag picks the follow-up fragment, and only the recover path
 * carries a restore handler.
 */
package com.elvator.support.auth.syncv1;

import com.alibaba.fastjson.JSON;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListActivity;

/**
 * 工作流程：
 * 1. jumpToListForDelete() / jumpToListForSync() 请求云备份列表，(acquireSyncFileList)
 * 2.1. 如果不为空，显示备份列表
 * 2.2. 如果为空，提示无备份
 */
public class SyncHelper {

    /**
     * 获取备份列表，如果有则转到【显示备份列表】，如果没有则提示并结束
     */
    private static void acquireSyncFileList(final CommonListActivity activity, final SyncType syncType, final boolean delete, final IOnRecoverHandler handler) {
        AsyncPostDialog apad = new AsyncPostDialog(activity, syncType.getName(), activity.getString(R.string.get_synchronization));
        apad.setHeader("token", NewDAuth.getInstance().getAuthToken());
        apad.setHeader("type", String.valueOf(syncType.ordinal()));
        // The timestamp is set before the key so that it is part of what secret_key is computed
        // from.
        apad.setHeader("temp", String.valueOf(System.currentTimeMillis()));
        String secret_key = SecretUtil.getSecrectKey(activity, apad.getHeaders());
        apad.setHeader("secret_key", secret_key);
        apad.request(Fusion.getURL("cloud.example:8080/mcloud/", "apisync/backuplist.do"), new AsyncPostDialog.IAsyncPostTask() {
            // Set in handleResponse and read by onFail and onSuccess; onSuccess dereferences it
            // without a null check, so it relies on a parsed response having arrived.
            BackupQueryResponse qr = null;

            @Override
            public int handleResponse(String response) {
                qr = JSON.parseObject(response, BackupQueryResponse.class);
                // Passes the server's own code through; a body that cannot be parsed becomes 1000.
                return qr != null ? qr.getCode() : 1000;
            }

            @Override
            public boolean onFail() {
                if (qr != null && qr.getResult() != null) {
                    Fusion.syncForceTTS(qr.getResult());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSuccess() {
                if (!Fusion.isEmpty(qr.getSynclist())) {
                    // The same synclist object becomes the new fragment's backing list, so the
                    // delete fragment's removals act on it.
                    activity.enter(delete ? new SyncListDeleteFragment(activity, qr.getSynclist())
                            : new SyncListRecoverFragment(activity, syncType, qr.getSynclist(), handler));
                } else {
                    Fusion.syncForceTTS(activity.getString(R.string.no_synced_content_f));
                }

                return true;
            }
        });
    }


    public static void jumpToListForDelete(CommonListActivity activity, SyncType syncType) {
        // The handler is null here because the delete list never restores.
        acquireSyncFileList(activity, syncType, true, null);
    }

    /**
     * 获取备份列表，如果有则转到【显示备份列表】，如果没有则提示并结束
     */
    public static void jumpToListForSync(CommonListActivity activity, SyncType syncType, IOnRecoverHandler handler) {
        acquireSyncFileList(activity, syncType, false, handler);
    }

}
