/*
 * A note record that moves between the note content provider, list items and JSON backup files.
 * fromCursor fills every field from a full row, and summaryFromCursor fills only id, title,
 * category and modify date for lists. getContentValues writes every column except id. JSON output
 * goes through the static filter, which keeps only the names in SerializePropertyMap, so
 * serialized notes carry no row id and restored notes get new ids when inserted.
 */
package com.elvator.support.auth.syncv1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elvator.common.CommonUtils;
import com.elvator.support.Log;
import com.elvator.support.Md5;
import com.elvator.support.R;
import com.elvator.support.text.Formatter;
import com.elvator.support.ui.BeanListItem;

import java.util.ArrayList;
import java.util.List;

public class NoteBean extends BeanListItem {

	/**
	 * Built in the static block below; it lets a property through only if its name is in
	 * SerializePropertyMap.
	 */
	public static PropertyFilter filter;
	/**
	 * The whitelist of JSON property names. id is absent, so backups do not depend on local row
	 * ids.
	 */
	public static List<String> SerializePropertyMap = new ArrayList<String>() {
		{
			add("title");
			add("content");
			add("category");
			add("typeCode");

			add("createDate");
			add("modifyDate");

			add("delete");

			add("common");
		}
	};

    /**
     * The provider row id from the "id" column; it is not written by getContentValues or to JSON.
     */
    private int id;

	private String title = "";
	private String content = "";
	private String category = "";

    /**
     * Treated as seconds: getDescription multiplies modifyDate by 1000 before formatting it.
     */
    private int createDate;
	private int modifyDate;
	
	/**
	 * Stored in the "del" column; NoteSync backs up only rows where this is 0.
	 */
	private int delete;
	// 是否常用
	private int common;
	
	
	public static NoteBean fromCursor(Cursor cursor) {
		NoteBean bean = new NoteBean();
		
		// Expects the cursor to be on a row from a full-column query; only common is treated as
		// optional.
		int index = cursor.getColumnIndex(NoteTable._ID);
		bean.id = cursor.getInt(index);
		
		index = cursor.getColumnIndex(NoteTable.TitleColumn);
		bean.title = cursor.getString(index);
		Log.d("fromCursor :" + bean.id + "   " + bean.title);
		index = cursor.getColumnIndex(NoteTable.ContentColumn);
		bean.content = cursor.getString(index);

		index = cursor.getColumnIndex(NoteTable.CategoryColumn);
		bean.category = cursor.getString(index);
		
		index = cursor.getColumnIndex(NoteTable.CreateDateColumn);
		bean.createDate = cursor.getInt(index);

		index = cursor.getColumnIndex(NoteTable.ModifyDateColumn);
		bean.modifyDate = cursor.getInt(index);
		
		index = cursor.getColumnIndex(NoteTable.DeleteColumn);
		bean.delete = cursor.getInt(index);

		// When the column is absent, getColumnIndex gives -1 and common keeps its default of 0.
		index = cursor.getColumnIndex(NoteTable.CommonColumn);
		//搜索的内容可能没有这个字段
		if(index != -1)
			bean.common = cursor.getInt(index);
		return bean;
	}
	
	/**
	 * Leaves content as "" and createDate, delete and common as 0, so a summary bean must not be
	 * written back with getContentValues.
	 */
	public static NoteBean summaryFromCursor(Cursor cursor) {
		NoteBean bean = new NoteBean();
		
		int index = cursor.getColumnIndex(NoteTable._ID);
		bean.id = cursor.getInt(index);
		
		index = cursor.getColumnIndex(NoteTable.TitleColumn);
		bean.title = cursor.getString(index);

		index = cursor.getColumnIndex(NoteTable.CategoryColumn);
		bean.category = cursor.getString(index);
		
		index = cursor.getColumnIndex(NoteTable.ModifyDateColumn);
		bean.modifyDate = cursor.getInt(index);

		return bean;
	}
	
	static {
		filter = new PropertyFilter() {
			@Override
			public boolean apply(Object object, String name, Object value) {
				if (SerializePropertyMap.contains(name)) {
					return true;
				} else {
					return false;
				}
			}
		};
	}

	public NoteBean() {
	}

	/**
	 * Copies every field, including id, from src into this bean.
	 */
	public void copy(NoteBean src) {
		this.id = src.id;
		this.title = src.title;
		this.content = src.content;
		this.category = src.category;

		this.createDate = src.createDate;
		this.modifyDate = src.modifyDate;

		this.delete = src.delete;
		this.common = src.common;
	}
	
	public String doChecksum() {
		// The hash covers only title, category and content, so changing the dates or flags does
		// not change the checksum.
		return Md5.md5(title + category + content);
	}
	

	public String getCategory() {
		return category;
	}

	public int getCommon() {
		return common;
	}

	public String getContent() {
		return content;
	}
	public ContentValues getContentValues() {
		// id is left out, so an insert with these values creates a new row.
		ContentValues values = new ContentValues();
		values.put(NoteTable.TitleColumn, title);
		values.put(NoteTable.ContentColumn, content);
		values.put(NoteTable.CategoryColumn, category);
		
		values.put(NoteTable.CreateDateColumn, createDate);
		values.put(NoteTable.ModifyDateColumn, modifyDate);
		
		values.put(NoteTable.DeleteColumn, delete);
		values.put(NoteTable.CommonColumn, common);
		return values;
	}

	public int getCreateDate() {
		return createDate;
	}

	public int getDelete() {
		return delete;
	}

	@Override
	protected String getDescription() {
		Context context = CommonUtils.appContext;
		// The cast to long happens before the multiply: 1700000000 * 1000 would overflow an int,
		// but as a long it gives 1700000000000 ms.
		return context.getString(R.string.last_modified_on)
				+ Formatter.formatDateTime(context, ((long) getModifyDate()) * 1000);
	}

	public int getId() {
		return id;
	}

	@Override
	protected String getItem() {
		// The list shows the note's title as its item text.
		return getTitle();
	}

	public int getModifyDate() {
		return modifyDate;
	}

	public String getTitle() {
		return title;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setCommon(int common) {
		this.common = common;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setCreateDate(int createDate) {
		this.createDate = createDate;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setModifyDate(int modifyDate) {
		this.modifyDate = modifyDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String toJSONString() {
		// Produces the same pretty-printed, whitelisted form that NoteSync writes to .note files.
		return JSON.toJSONString(this, filter,
				SerializerFeature.PrettyFormat);
	}

	@Override
	public String toString() {
		// Leaves out content and common.
		return "NoteBean [id=" + id + ", title=" + title + ", category=" + category + ", createDate="
				+ createDate + ", modifyDate=" + modifyDate
				+ ", delete=" + delete + "]";
	}

}
