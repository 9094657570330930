/*
 * Copies data from an IDataProvider to an IExportFileWriter: create the file, write an optional
 * header, then every row while hasMore is true, closing the file even when a read or write fails.
 * finishedCount counts data rows only.
 */
package com.fenvevo.export.inf;

/**
 *将数据库中的数据导出到文件中的核心类
 * 
 */
public class DB2FileExporter {
	private IDataProvider dataProvider;
	private IExportFileWriter exportFileWriter;

	// 是否写入表头
	private boolean writerHeader = true;
	// 总导出记录数
	private int finishedCount = 0;
	
	

	public boolean isWriterHeader() {
		return writerHeader;
	}

	public void setWriterHeader(boolean writerHeader) {
		this.writerHeader = writerHeader;
	}

	public DB2FileExporter(IDataProvider dataProvider,
			IExportFileWriter exportFileWriter) {
		this.dataProvider = dataProvider;
		this.exportFileWriter = exportFileWriter;
	}

	/**
	 * 开始执行数据导出任务
	 */
	public void execute() throws Exception {

		// Called before the try, so closeFile runs only once the file exists.
		exportFileWriter.createFile();

		try {

			if (writerHeader) {
				String[] dataRow = this.dataProvider.getHeader();
				exportFileWriter.writeRow(dataRow);
			}

			while (this.dataProvider.hasMore()) {
				
				String[] dataRow = this.dataProvider.getRowData();
				exportFileWriter.writeRow(dataRow);
				
				finishedCount++;

			}

		} finally {
			exportFileWriter.closeFile();
		}
	}
	
	
	public int getFinishedCount() {
		return this.finishedCount;
	}

}
