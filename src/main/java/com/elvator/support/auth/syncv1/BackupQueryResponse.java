/*
 * Extends ApiResponse with the list of SyncFile entries that the backup query returns, read and
 * set through a plain getter and setter.
 */
package com.elvator.support.auth.syncv1;

import com.elvator.push.ApiResponse;

import java.util.List;

/**
 * Reply of the backup list request.
 */
public class BackupQueryResponse extends ApiResponse {
	private List<SyncFile> synclist;

	public List<SyncFile> getSynclist() {
		return synclist;
	}

	public void setSynclist(List<SyncFile> synclist) {
		this.synclist = synclist;
	}
}
