package com.elvator.rmbread.ocr.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.Date;

/**
 * A face photo as stored in JSON in its media-store row (PICASA_ID and DESCRIPTION). faceInfo
 * holds the face size text of the moment the photo was taken.
 */
public class PhotoInfo {
	private String title;
	private String quality;
	private String resolving_power;
	private long size;
	private String url;
	private Date cdate;
	private String address;
	private String faceInfo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getResolving_power() {
		return resolving_power;
	}

	public void setResolving_power(String resolving_power) {
		this.resolving_power = resolving_power;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getCdate() {
		return cdate;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public String getAddress() {
		return address;
	}

	public String getFaceInfo() {
		return faceInfo;
	}

	public void setFaceInfo(String faceInfo) {
		this.faceInfo = faceInfo;
	}

	/**
	 * Second line of the photo's row: the face size text, if any, then the date and the size.
	 */
	@JSONField(serialize = false)
	public String getDescription() {
		// Each part before the size ends with a full-width comma. With no face text and no date,
		// only the size shows: 2048 bytes gives 2K.
		StringBuilder builder = new StringBuilder();
		if (!Fusion.isEmpty(faceInfo)) {
			builder.append(faceInfo).append("，");
		}
		if (cdate != null) {
			builder.append(OcrSettings.dateFormat.format(cdate)).append("，");
		}
		builder.append(OcrSettings.formatSize(size));
		return builder.toString();
	}

	/**
	 * Left out of the JSON, like getDescription, so the stored record holds no derived exists
	 * flag.
	 */
	@JSONField(serialize = false)
	public boolean isExists() {
		// False for a null url; otherwise the file is checked on disk on every call.
		return url != null && new File(url).exists();
	}

	/**
	 * Points the record at the renamed file; the title is the new name without its extension.
	 */
	public void rename(File file) {
		url = file.getAbsolutePath();
		String name = file.getName();
		// index > 0 keeps a name that starts with a dot whole: ".jpg" stays ".jpg", and "a.b.jpg"
		// becomes "a.b".
		int index = name.lastIndexOf('.');
		title = index > 0 ? name.substring(0, index) : name;
	}
}
