package VideoHandle;

/**
 * Stand-in for EpMedia's editor listener (see EpEditor): told once of success or failure, from the
 * editor's own thread.
 */
public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
