package com.elvator.rmbread.ocr.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.video.VideoUtils;

import java.io.File;
import java.util.Date;

/**
 * A recorded video as stored in JSON in the DESCRIPTION column of its media-store row. duration is
 * in milliseconds.
 */
public class VideoInfo {
	private String title;
	private long size;
	private String url;
	private Date cdate;
	private int duration;
	private String address;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Second line of the video's row: its length, then the date and the size.
	 */
	@JSONField(serialize = false)
	public String getDescription() {
		// An empty length text is dropped along with its comma. With no date, only the size is
		// left: 1536 bytes gives 1.5K.
		StringBuilder builder = new StringBuilder();
		String length = VideoUtils.formatDuration(duration);
		if (length.length() > 0) {
			builder.append(length).append("，");
		}
		if (cdate != null) {
			builder.append(OcrSettings.dateFormat.format(cdate)).append("，");
		}
		builder.append(OcrSettings.formatSize(size));
		return builder.toString();
	}

	/**
	 * Left out of the stored JSON, as getDescription is.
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
		int index = name.lastIndexOf('.');
		// As in PhotoInfo.rename, index > 0 keeps a name that starts with a dot whole.
		title = index > 0 ? name.substring(0, index) : name;
	}
}
