package com.elvator.rmbread.gpt;

/**
 * Answer of one chat request: onPartial gets each piece (the whole answer once when not streamed),
 * onFinish the whole answer, onError the reason of a failure.
 */
public interface ChatCallback {
    void onFinish(String result);

    void onPartial(String result);

    void onError(String errMessage);
}
