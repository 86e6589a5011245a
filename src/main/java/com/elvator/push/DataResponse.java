package com.elvator.push;

/**
 * Reply of the cloud server that carries data.
 */
public class DataResponse<T> extends ApiResponse {
	/**
	 * Stays null until setData runs; nothing here checks its type.
	 */
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
