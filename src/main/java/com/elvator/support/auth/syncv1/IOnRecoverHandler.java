package com.elvator.support.auth.syncv1;

/**
 * Restores the chosen backup.
 */
public interface IOnRecoverHandler {
	void run(SyncFile file);
}
