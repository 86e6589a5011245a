/*
 * Holds one cloud backup entry as a list item and builds its display text from the app context's
 * string resources; fastjson fills it through the bean setters when the backup list is parsed.
 */
package com.elvator.support.auth.syncv1;

import android.content.Context;

import com.elvator.common.CommonUtils;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.text.Formatter;
import com.elvator.support.ui.BeanListItem;

import java.util.Date;

/**
 * 云文件对象
 */
public class SyncFile extends BeanListItem {
	private int accountid;
	private int id;
	private String syncType;
	private String vendorCnName; // 设备名称
	private String model; // 设备型号
	private Date ldate;
	/**
	 * Byte count, turned into readable units by Formatter.formatSize in getDescription.
	 */
	private long filesize;

	public int getAccountid() {
		return accountid;
	}

	/**
	 * Joins the formatted size text with the device text. The device part is empty when
	 * vendorCnName is empty; otherwise it is filled from model.
	 */
	@Override
	protected String getDescription() {
		Context context = CommonUtils.appContext;
		String filesize = context.getString(R.string.file_size, Formatter.formatSize(context, this.filesize));
		String device = Fusion.isEmpty(vendorCnName) ? "" : context.getString(R.string.backup_device, model);
		return filesize + device;
	}

	public long getFilesize() {
		return filesize;
	}

	public int getId() {
		return id;
	}

	/**
	 * Title text built from the backup time; ldate must be set, since its getTime() is called
	 * without a check.
	 */
	public String getItem() {
		return CommonUtils.appContext.getString(R.string.backup_0, Formatter.formatShortDateTime(ldate.getTime()));
	}

	public Date getLdate() {
		return ldate;
	}

	public String getModel() {
		return model;
	}

	public String getSyncType() {
		return syncType;
	}

	public String getVendorCnName() {
		return vendorCnName;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLdate(Date ldate) {
		this.ldate = ldate;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public void setVendorCnName(String vendorCnName) {
		this.vendorCnName = vendorCnName;
	}

}
