/*
 * Holds the settings for one restore run, exposed through plain getters and setters that do no
 * checking. Six of them are static: recreateTable, delTableData, toUser, tableSpace, compVersion
 * and buffer. A value set on any of these through any instance, or through the static setters, is
 * seen by every RestoreParameter until it is set again. The remaining fields belong to each
 * instance.
 */
package com.fenvevo.bkrs.util;

import java.util.Vector;

public class RestoreParameter extends BaseParameter {

	/** Whether to recreate backup objects, overlay restore */
	private boolean recreateSchema = false;

	/** Whether to rebuild table */
	private static boolean recreateTable = true;

	/** Whether to rebuild other objects */
	private boolean recreateOtherObjs = true;

	/** Delete table data */
	private static boolean delTableData = true;

	/** Target users */
	public static Vector toUser;

	/** byte模式 */
	private byte mode;

	/**
	 * Public and static, so callers can change it directly as well as through setTableSpace; it
	 * starts false.
	 */
	public static boolean tableSpace = false;

	/**
	 * Starts as an empty string rather than null, as indexStorageTS does, and is public, so it can
	 * be assigned without the setter.
	 */
	public String tableStorageTS = "";

	public String indexStorageTS = "";

	/** Whether to transfer the backup content out */
	private boolean readBkContent = false;

	/**
	 * Shared static byte that stays 0 until setCompVersion is called.
	 */
	private static byte compVersion = 0;

	/** SM4 decrypt，-1:No encryption performed */
	private byte sm4decrypt = -1;

	/** Single write data cycle */
	private static int buffer = 10;

	private String columns;

	public static boolean isDelTableData() {
		return delTableData;
	}

	public boolean isRecreateOtherObjs() {
		return recreateOtherObjs;
	}

	public boolean isRecreateSchema() {
		return recreateSchema;
	}

	public static boolean isRecreateTable() {
		return recreateTable;
	}

	/**
	 * Although this is an instance method, it writes the static field, so the new value applies to
	 * every instance; setDelTableData and setToUser behave the same way.
	 */
	public void setRecreateTable(boolean recreateTable) {
		RestoreParameter.recreateTable = recreateTable;
	}

	public void setRecreateSchema(boolean recreateSchema) {
		this.recreateSchema = recreateSchema;
	}

	public void setRecreateOtherObjs(boolean recreateOtherObjs) {
		this.recreateOtherObjs = recreateOtherObjs;
	}

	public void setDelTableData(boolean delTableData) {
		RestoreParameter.delTableData = delTableData;
	}

	public String getColumns() {
		return columns;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	/**
	 * Returns the shared static Vector itself, so changes a caller makes to its contents are seen
	 * through every instance.
	 */
	public Vector getToUser() {
		return toUser;
	}

	public void setToUser(Vector toUser) {
		RestoreParameter.toUser = toUser;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	public static boolean isTableSpace() {
		return tableSpace;
	}

	public static void setTableSpace(boolean tableSpace) {
		RestoreParameter.tableSpace = tableSpace;
	}

	public boolean isReadBkContent() {
		return readBkContent;
	}

	public void setReadBkContent(boolean readBkContent) {
		this.readBkContent = readBkContent;
	}

	public static byte getCompVersion() {
		return compVersion;
	}

	public static void setCompVersion(byte compVersion) {
		RestoreParameter.compVersion = compVersion;
	}

	public byte getSm4decrypt() {
		return sm4decrypt;
	}

	public void setSm4decrypt(byte sm4decrypt) {
		this.sm4decrypt = sm4decrypt;
	}

	public static int getBuffer() {
		return buffer;
	}

	public static void setBuffer(int buffer) {
		RestoreParameter.buffer = buffer;
	}

	public String getTableStorageTS() {
		return tableStorageTS;
	}

	public void setTableStorageTS(String tableStorageTS) {
		this.tableStorageTS = tableStorageTS;
	}

	public String getIndexStorageTS() {
		return indexStorageTS;
	}

	public void setIndexStorageTS(String indexStorageTS) {
		this.indexStorageTS = indexStorageTS;
	}


}
