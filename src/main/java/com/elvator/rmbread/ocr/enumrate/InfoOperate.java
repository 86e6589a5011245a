/*
 * Lists three operations on a stored item: view, delete and view its details.
 */
package com.elvator.rmbread.ocr.enumrate;

public enum InfoOperate {
    /**
     * 查看
     */
    check,
    /**
     * 删除
     */
    delete,
    /**
     * 查看信息
     */
    check_info
}
