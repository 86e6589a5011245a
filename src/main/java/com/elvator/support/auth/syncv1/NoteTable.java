package com.elvator.support.auth.syncv1;

import android.content.Context;
import android.net.Uri;

import com.elvator.common.CommonUtils;

public class NoteTable {

  public static final String TABLE_NOTE_PATH = "note";

  public static final String TABLE_NAME = "note";
  public static final String _ID = "id";
  public static final String TitleColumn = "title";
  public static final String ContentColumn = "content";
  public static final String CategoryColumn = "category";


  public static final String CreateDateColumn = "cdate";
  public static final String ModifyDateColumn = "mdate";


  public static final String BackupDateColumn = "bdate";

  public static final String DeleteColumn = "del"; 
  public static final String CommonColumn = "common";
  
  public static String getAuthority(Context context)
  {
	 // This is checked on every call, so the URI follows whether that package is installed at the
	 // moment of the call.
	 String authority = "dmnote"; 
	 if (CommonUtils.isPackageInstalled(context, "com.elvator.toolbox.kc"))
		 authority += "1";
	 return authority;
  }
  
  public static Uri getContentUri(Context context) {
      return Uri.parse("content://" + getAuthority(context) + "/" + TABLE_NOTE_PATH);
  }
  
}
