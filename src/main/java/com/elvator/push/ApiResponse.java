package com.elvator.push;

/**
 * Reply of the cloud server: a code (200 = done) and a result text.
 */
public class ApiResponse {
	/**
	 * Both fields keep their defaults, 0 and null, until the setters run.
	 */
	private int code;
	private String result;

	public int getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
