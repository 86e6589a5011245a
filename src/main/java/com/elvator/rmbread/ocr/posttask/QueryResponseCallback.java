/*
 * Reports a failed query by code and message, or a typed result list with its pagination.
 */
package com.elvator.rmbread.ocr.posttask;

import com.elvator.rmbread.ocr.entity.Pagination;

import java.util.List;

public interface QueryResponseCallback<T> {
	void onFail(int code,String msg);
	void onResponse(List<T> data,Pagination pager);
}
