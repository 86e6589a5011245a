package com.elvator.editor;

/**
 * Raw resource ids; each value is pinned for the same name in res/values/public_editor.xml.
 */
public final class EditorRawIds {
	/** 帮助文档：zip 包，每个条目是一篇帮助文本 */
	public static final int dmeditor_helps = 0x7f0f0000;
}
