/*
 * A mutable bean holding one index's settings: uniqueness, type, ordered column names, storage
 * sizes kept as strings, a logging mode, partition details and three flags. It has no logic of its
 * own; each field is read and written through a plain getter and setter pair, so callers may fill
 * and read it in any order.
 */
package com.fenvevo.bkrs.db;

import java.util.List;

public class IndexInfo {
	private String targetSchema;
	private boolean isUnique;
	private String indexType;
	/**
	 * Stored and returned as the same list reference without copying, so later changes by the
	 * caller show through here.
	 */
	private List<String> columnNames;
	/**
	 * These three size values stay as raw strings and are neither parsed nor checked in this
	 * class.
	 */
	private String initial;
	private String next;
	private String maxValue;
	/**
	 * Starts at 1 until setLoggingMode is called; the class puts no range on it.
	 */
	private int loggingMode = 1;
	private boolean isChecked=false;
	/**
	 * Stays null until set, and nothing here keeps it consistent with isLocalPartitionIndex, which
	 * is set on its own.
	 */
	private PartitionInfo partitionInfo;
	private boolean isLocalPartitionIndex = false;
	private boolean hasDescColumn= false;

	public PartitionInfo getPartitionInfo() {
		return partitionInfo;
	}
	public void setPartitionInfo(PartitionInfo partitionInfo) {
		this.partitionInfo = partitionInfo;
	}

	public String getInitial() {
		return initial;
	}
	public void setInitial(String initial) {
		this.initial = initial;
	}
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public String getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}
	public int getLoggingMode() {
		return loggingMode;
	}
	public void setLoggingMode(int loggingMode) {
		this.loggingMode = loggingMode;
	}
	public boolean isUnique() {
		return isUnique;
	}
	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}
	public String getIndexType() {
		return indexType;
	}
	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}
	public List<String> getColumnNames() {
		return columnNames;
	}
	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}
	public String getTargetSchema() {
		return targetSchema;
	}
	public void setTargetSchema(String targetSchema) {
		this.targetSchema = targetSchema;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setLocalPartitionIndex(boolean isLocalPartitionIndex) {
		this.isLocalPartitionIndex = isLocalPartitionIndex;
	}
	public boolean isLocalPartitionIndex() {
		return isLocalPartitionIndex;
	}
	public void setHasDescColumn(boolean hasDescColumn) {
		this.hasDescColumn = hasDescColumn;
	}
	public boolean isHasDescColumn() {
		return hasDescColumn;
	}
}
