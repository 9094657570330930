/*
 * Holds one static thread pool that runs Excel backup and restore tasks, plus the base output path
 * for backups. createManager must run first, since the submit methods use the pool directly.
 * release shuts the pool down, waits for every task and closes the shared workbook in the
 * all-tables mapping, after which createManager makes a fresh pool.
 */
package com.fenvevo.excel.thread;

import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.excel.imp.Excel2003ExportSingleFileWriter;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExcelThreadManager {
	
	private static String basePath;
	
	private static ThreadPoolExecutor threadPool;

	private ExcelThreadManager() {}
	
	
	public static void createManager(String basePath) {
		
		ExcelThreadManager.basePath = basePath;
		
		// A new pool is made when there is none or release() has shut the last one down; a shut
		// pool would drop every later task (CallerRunsPolicy runs nothing once shut down).
		if(threadPool == null || threadPool.isShutdown()) {
			//创建一个核心线程数5，最大线程数10，缓冲队列大小30的自定义线程池
			threadPool = new ThreadPoolExecutor(5, 10, 200, TimeUnit.SECONDS,  
				    new ArrayBlockingQueue<Runnable>(30), new ThreadPoolExecutor.CallerRunsPolicy());
		}
		
	}
	
	
	public static synchronized void newExcelBackupThread(String sql, ResultSet rs, String excelType) throws OBaseException {
		
		ExcelBackupRun excelBackupRun = new ExcelBackupRun(ExcelThreadManager.basePath, sql, rs, excelType);
		
		if(excelBackupRun.valid()) {
			
			// 当前队列大小时，阻塞执行
			while (threadPool.getQueue().size() > 26) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Logger.logFatal(0, 1002, e);
				}
			}
			threadPool.execute(excelBackupRun); // 添加到线程
			
		}

	}
	
	
	public static synchronized void newExcelRestoreThread(TableDbObj tableDbObj, String[] colNames) throws OBaseException {
		
		ExcelRestoreRun excelRestoreRun = new ExcelRestoreRun(tableDbObj, colNames);
		
		// 当前队列大小时，阻塞执行
		while (threadPool.getQueue().size() > (30 - 2)) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Logger.logFatal(0, 1002, e);
			}
		}

		threadPool.execute(excelRestoreRun); // 添加到线程

	}

	
	
	
	//导出结束后注销
	public static void release() throws OBaseException {
		threadPool.shutdown();
		try {
			boolean loop = true; 
			do { // 等待所有任务完成，每5秒检查一次
				if (!threadPool.awaitTermination(5, TimeUnit.SECONDS))
					loop = true;
				else {
					loop = false; // 跳出循环
				}
			} while (loop);
			
			try {
				
				// The shared 2003 workbook is finished only after all tasks have ended, so no
				// writer is still adding to it.
				if(BaseParameter.getMappingExcelType() == BaseParameter.EXCEL_MAPPING_ALLTABLE) {
					Excel2003ExportSingleFileWriter.finished();
				}
				
			} catch (IOException e) {
				Logger.logFatal(0, 1002, e);
			}

			Logger.logLog(0, "工作已完成，退出程序。");
		} catch (InterruptedException e) {
			Logger.logFatal(0, 1002, e);
		}
	}
}
