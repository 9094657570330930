/*
 * Turns a backup's version byte into static feature flags that other code reads when deciding how
 * to parse that backup. parseBkVersion compares the byte against version constants and assigns
 * every flag on each call. It must therefore run before the flags are read, and a later call fully
 * replaces the earlier state.
 */
package com.fenvevo.bkrs.util;

public class VersionCompare
{
	/**
	 * All flags start false, so code that reads them before parseBkVersion runs treats the backup
	 * as having none of these features.
	 */
	public static boolean BACKUP_TABLE_COMMENT = false;
	public static boolean BACKUP_TABLE_COLUMN_COMMENT = false;
	public static boolean BACKUP_VIEW_COLUMN = false;
	public static boolean BACKUP_TYPE = false;
	public static boolean BACKUP_PARTLIST_BY_BYTE = false;
	public static boolean BACKUP_PACKAGE_BY_BYTE = false;
	public static boolean BACKUP_PROCEDURE_BY_BYTE = false;
	public static boolean BACKUP_SEQUENCE_INITVALUE = false;
	public static boolean BACKUP_FUNCTION_PIPELINED = false;
	public static boolean BACKUP_AUTO_INCREMENT = false;
	public static boolean BACKUP_DATABASE_PRODUCT_VERSION = false;
	public static boolean BACKUP_INDEX_SCHEMA = false;
	public static boolean BACKUP_VIEW_LEN_DEF = false;

	/**
	 * Every flag is written in both branches, so calling this with an older version after a newer
	 * one turns features back off. Apart from the partition flag, each test is strictly
	 * greater-than, so a backup exactly at a threshold lacks that feature. For example, a
	 * bkVersion equal to VERSION_BK_V9 leaves BACKUP_DATABASE_PRODUCT_VERSION false.
	 */
	public static void parseBkVersion(byte bkVersion)
	{
		// partition counts may be single bytes in version 2 only
		if (bkVersion == GlobalConst.VERSION_BK_V2)
		{
			BACKUP_PARTLIST_BY_BYTE = true;
		}
		else
		{
			BACKUP_PARTLIST_BY_BYTE = false;
		}
		// A version equal to VERSION_BK_V2 gets the byte partition list but no comment flags; the
		// comment flags are set only for versions above it.
		if (bkVersion > GlobalConst.VERSION_BK_V2)
		{
			BACKUP_TABLE_COMMENT = true;
			BACKUP_TABLE_COLUMN_COMMENT = true;
		}
		else
		{
			BACKUP_TABLE_COMMENT = false;
			BACKUP_TABLE_COLUMN_COMMENT = false;
		}
		if (bkVersion > GlobalConst.VERSION_BK_V2_1)
		{
			BACKUP_VIEW_COLUMN = true;
		}
		else
		{
			BACKUP_VIEW_COLUMN = false;
		}
		if (bkVersion > GlobalConst.VERSION_BK_V4)
		{
			BACKUP_TYPE = true;
		}
		else
		{
			BACKUP_TYPE = false;
		}
		if (bkVersion > GlobalConst.VERSION_BK_V5)
		{
			BACKUP_PACKAGE_BY_BYTE = true;
			BACKUP_PROCEDURE_BY_BYTE = true;
		}
		else
		{
			BACKUP_PACKAGE_BY_BYTE = false;
			BACKUP_PROCEDURE_BY_BYTE = false;
		}
		if (bkVersion > GlobalConst.VERSION_BK_V6)
		{
			BACKUP_SEQUENCE_INITVALUE = true;
		}
		else
		{
			BACKUP_SEQUENCE_INITVALUE = false;
		}
		if (bkVersion > GlobalConst.VERSION_BK_V7)
		{
			BACKUP_FUNCTION_PIPELINED = true;
		}
		else
		{
			BACKUP_FUNCTION_PIPELINED = false; 
		}
		if (bkVersion > GlobalConst.VERSION_BK_V8)
		{
			BACKUP_AUTO_INCREMENT = true;
		}
		else
		{
			BACKUP_AUTO_INCREMENT = false; 
		}
		if (bkVersion > GlobalConst.VERSION_BK_V9)
		{
			BACKUP_DATABASE_PRODUCT_VERSION = true;
			BACKUP_INDEX_SCHEMA = true;
		}
		else
		{
			BACKUP_DATABASE_PRODUCT_VERSION = false; 
			BACKUP_INDEX_SCHEMA = false;
		}
		if (bkVersion > GlobalConst.VERSION_BK_V10)
		{
			BACKUP_VIEW_LEN_DEF = true;
		}
		else
		{
			BACKUP_VIEW_LEN_DEF = false; 
		}
	}
}
