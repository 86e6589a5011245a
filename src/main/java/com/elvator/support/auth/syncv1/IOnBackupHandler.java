package com.elvator.support.auth.syncv1;

/**
 * Backs up the data of the type.
 */
public interface IOnBackupHandler {
	void run(SyncType type);
}
