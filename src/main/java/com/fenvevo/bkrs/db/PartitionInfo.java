/*
 * Describes how a table or index is partitioned: index type, main and sub partition types and key
 * lists, their counts, the interval, the main Partition list, and sub-partitions held both as a
 * flat list and as a Hashtable of lists keyed by string. Fields are filled one by one through
 * setters that store the given list or table reference directly. partitionLevel is meant to hold
 * one of the three level constants, and isNull reports any other value, including the default 0,
 * as empty.
 */
package com.fenvevo.bkrs.db;

import java.util.Hashtable;
import java.util.List;

public class PartitionInfo {
	/**
	 * The three level constants are 1, 2 and 4, distinct bits, but isNull compares the level by
	 * equality, so a combined value such as 3 is treated as empty.
	 */
	public static final int Single_Without_Partition = 0x01;
	public static final int First_Level_Partition = 0x02;
	public static final int Second_Level_Partition = 0x04;

	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * 索引类型：本地索引还是全局索引或不是索引
	 */
	private String indexType;

	/**
	 * 主分区类型
	 */
	private String mainPartitionType;

	/**
	 * 次分区类型
	 */
	private String subPartitionType;

	/**
	 * 主分区键
	 */
	private List<String> mainPartitionKeys;

	/**
	 * 次分区键
	 */
	private List<String> subPartitionKeys;

	/**
	 * 主分区个数
	 */
	private int partitionCount;

	/**
	 * 次分区个数
	 */
	private int subPartitionCount;

	/**
	 * 主分区的键个数
	 */
	private int partitionKeyCount;

	/**
	 * 次分区的键个数
	 */
	private int subPartitionKeyCount;

	/**
	 * 分区的间隔
	 */
	private String partitionInterval;

	/**
	 * 主分区信息集合
	 */
	private List<Partition> mainPartitions;

	/**
	 * subPartitionHt的value集合
	 */
	private List<Partition> subPartitions;

	/**
	 * 次分区集合信息
	 */
	private Hashtable<String, List<Partition>> subPartitionHt;

	/**
	 * 分区的级别：单级分区，一级分区，二级分区
	 */
	private int partitionLevel;

	/**
	 * 分区信息是否为空
	 */
	private boolean isNull = false;

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setIndexType(String indexType)
	{
		this.indexType = indexType;
	}

	public String getIndexType()
	{
		return indexType;
	}

	public void setMainPartitionType(String mainPartitionType)
	{
		this.mainPartitionType = mainPartitionType;
	}

	public String getMainPartitionType()
	{
		return mainPartitionType;
	}

	public void setMainPartitionKeys(List<String> mainPartitionKeys)
	{
		this.mainPartitionKeys = mainPartitionKeys;
	}

	public List<String> getMainPartitionKeys()
	{
		return mainPartitionKeys;
	}

	public void setPartitionInterval(String partitionInterval)
	{
		this.partitionInterval = partitionInterval;
	}

	public String getPartitionInterval()
	{
		return partitionInterval;
	}

	/**
	 * Only 1, 2 or 4 count as a valid level in isNull; any other value makes the object report
	 * itself as empty.
	 */
	public void setPartitionLevel(int partitionLevel)
	{
		this.partitionLevel = partitionLevel;
	}

	public int getPartitionLevel() {
		return this.partitionLevel;
	}

	public void setSubPartitionType(String subPartitionType)
	{
		this.subPartitionType = subPartitionType;
	}

	public String getSubPartitionType()
	{
		return subPartitionType;
	}

	public void setPartitionCount(int partitionCount)
	{
		this.partitionCount = partitionCount;
	}

	public int getPartitionCount()
	{
		return partitionCount;
	}

	public void setSubPartitionCount(int subPartitionCount)
	{
		this.subPartitionCount = subPartitionCount;
	}

	public int getSubPartitionCount()
	{
		return subPartitionCount;
	}

	public void setPartitionKeyCount(int partitionKeyCount)
	{
		this.partitionKeyCount = partitionKeyCount;
	}

	public int getPartitionKeyCount()
	{
		return partitionKeyCount;
	}

	public void setSubPartitionKeyCount(int subPartitionKeyCount)
	{
		this.subPartitionKeyCount = subPartitionKeyCount;
	}

	public int getSubPartitionKeyCount()
	{
		return subPartitionKeyCount;
	}

	public List<Partition> getMainPartitions() {
		return mainPartitions;
	}

	public void setMainPartitions(List<Partition> mainPartitions) {
		this.mainPartitions = mainPartitions;
	}

	public List<Partition> getSubPartitions() {
		return subPartitions;
	}

	/**
	 * Setting this list leaves subPartitionHt unchanged, and neither setter updates the other, so
	 * nothing here keeps the flat list and the table consistent.
	 */
	public void setSubPartitions(List<Partition> subPartitions) {
		this.subPartitions = subPartitions;
	}

	public void setSubPartitionKeys(List<String> subPartitionKeys)
	{
		this.subPartitionKeys = subPartitionKeys;
	}

	public List<String> getSubPartitionKeys()
	{
		return subPartitionKeys;
	}

	public void setSubPartitionHt(Hashtable<String, List<Partition>> subPartitionHt)
	{
		this.subPartitionHt = subPartitionHt;
	}

	public Hashtable<String, List<Partition>> getSubPartitionHt()
	{
		return subPartitionHt;
	}

	/**
	 * Returns true when partitionLevel is not exactly one of the three constants, e.g. a new
	 * object with level 0 gives true. The field is only ever set to true here, never reset, so
	 * after one call with an unknown level later calls keep returning true even once a valid level
	 * is set.
	 */
	public boolean isNull()
	{
		if((this.partitionLevel != Single_Without_Partition) && (this.partitionLevel != First_Level_Partition)
				&& (this.partitionLevel != Second_Level_Partition))
			isNull = true;

		return isNull;
	}
}
