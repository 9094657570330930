package com.fenvevo.export.inf;

import java.io.IOException;

/**
 * 数据导出文件编写类的定义
 * 
 */
public interface IExportFileWriter {
	/**
	 * 设置需要导出的文件
	 */
	void setFile(String fileName);

	/**
	 * 开始创建文件
	 */
	void createFile() throws IOException;

	/**
	 * 写一行数据到导出文件中去
	 */
	void writeRow(String[] row) throws IOException;

	/**
	 * 结束数据文件的写入
	 */
	void closeFile() throws IOException;
}
