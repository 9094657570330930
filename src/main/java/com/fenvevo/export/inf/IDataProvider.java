/*
 * Source of export data as string arrays: one header row and successive data rows.
 */
package com.fenvevo.export.inf;

/**
 * 数据提供类接口
 * 
 */
public interface IDataProvider {
	/**
	 * 获取一行数据，数据以字符串的形式返回
	 */
	public String[] getRowData() throws Exception;
	
	/**
	 * 获取头信息
	 */
	public String[] getHeader() throws Exception;

	public boolean hasMore() throws Exception;
}
