package com.elvator.rmbread.ocr.entity;

/**
 * One page of an image pager: the file path and the text spoken when the page is shown.
 */
public class ImageSimpleInfo {
	private String url;
	private String description;

	/**
	 * Both values are kept as given; either may be replaced later through its setter.
	 */
	public ImageSimpleInfo(String url, String description) {
		this.url = url;
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
