package com.elvator.rmbread.ocr.share;

/**
 * 加载框取消监听接口。
 */
public interface CancelListener {
    /**
     * 用户确认取消后回调。
     */
    void onCancelConfirmed();
}
