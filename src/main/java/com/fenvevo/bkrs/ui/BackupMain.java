/*
 * Drives one logical backup from command-line style arguments. They are normalised and parsed into
 * a BackupParameter, then either an Excel-only backup runs or a BackupFactory instance runs
 * doBackup, with the Excel thread manager created before and released after when Excel output is
 * on. Failures set the static Logger.bkrsHasError flag, which BackupServer reads after the call.
 * When a pipe file is named, the outcome is written to it as '1' for error or '0' for success, and
 * the process exits with status 1 on error if the parameters ask for it.
 */
package com.fenvevo.bkrs.ui;

import com.fenvevo.Separate.backup.BackupExcelInstance;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.ctrl.BaseBackup;
import com.fenvevo.bkrs.ctrl.factory.BackupFactory;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.excel.thread.ExcelThreadManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 逻辑备份主类
 */
public class BackupMain {
	/**
	 * 逻辑备份命令行入口
	 */
	public static void main(String[] args) {
		// Any Throwable is discarded here; the outcome shows only through logging, the pipe file
		// and the optional exit.
		try {
			executeBackUp(args);
		} catch (Throwable e) {
		}
	}

	/**
	 * Parse and backup failures are caught inside and recorded in Logger.bkrsHasError, which
	 * callers check afterwards.
	 */
	public static void executeBackUp(String[] args) throws Throwable {
		BaseBackup backup = null;
		BackupParameter bp = null;
		String pipeFile = "";
		try {
			try {
				args = BaseParameter.spaceHandle(args);
				bp = Args.parseBKPara(args);
				if (bp == null) {
					Logger.logFatal(
							0,
							7000,
							UniverLanguage
									.getString("LogicalBR.BackupMain.0"));
				}
				// Excel-only runs bypass the factory and return early; finally still runs, but
				// pipeFile is still empty at that point, so nothing is written to a pipe.
				if (bp.isOnlyExcel()) {
					BackupExcelInstance bei = new BackupExcelInstance(bp);
					ExcelThreadManager.createManager(BaseParameter
							.getExcelFileBasePath());
					bei.backupExcel();
					ExcelThreadManager.release();
					bei.releaseConnection();
					return;
				}
				pipeFile = bp.getPipefile();
			} catch (OBaseException e) {
				Logger.bkrsHasError = true;
				// Error code 8000 shows the version text and any other parse error shows the help
				// text; the error flag is set in both cases.
				if (e.getErrcode() == 8000) {
					Args.showVersionMessage();
				} else {
					Args.bkHelpMessage();
				}
				return;
			}
			try {
				// A null instance skips the backup without setting the error flag.
				backup = BackupFactory.getCmdBackupInstance(bp);
				if (backup != null) {
					// isExcel is a static setting, so the same value governs both the create call
					// and the release call around doBackup.
					if (BackupParameter.isExcel()) {
						Logger.logLog(0, "表数据备份Excel，基目录："
								+ BaseParameter.getExcelFileBasePath());
						ExcelThreadManager.createManager(BaseParameter
								.getExcelFileBasePath());
					}
					backup.doBackup();
					if (BackupParameter.isExcel()) {
						Logger.logLog(0,
								"Excel备份工作还在进行中，开始检测剩余工作量.....");
						ExcelThreadManager.release();
					}
					backup.releaseConnection();
				}
			} catch (OBaseException e) {
				// deleteBadFile removes the partial output before the exception is logged.
				Logger.bkrsHasError = true;
				if (backup != null)
					backup.deleteBadFile();
				Logger.printException(0,e);
			}
		} catch (Throwable e) {
			Logger.bkrsHasError = true;
			if (backup != null)
				backup.deleteBadFile();
			Logger.logPanic(0, 1002, UniverLanguage
					.getString("LogicalBR.BackupMain.1"), e);
		} finally {
			// Runs in finally so the status is written even after an exception.
			if (pipeFile != null && !("".equals(pipeFile))) {
				String os = System.getProperty("os.name");
				// OS names starting with win or Win take the branch below; all others wait for the
				// file and write through a stream.
				if (!(os.startsWith("win") || os.startsWith("Win"))) {
					File pipe = new File(pipeFile);
					// 等待管道文件就绪
					while (true) {
						if (pipe.exists())
							break;
					}
					try {
						OutputStreamWriter output = new OutputStreamWriter(
								new FileOutputStream(pipeFile), "UTF-8");
						BufferedWriter writer = new BufferedWriter(output);
						if (Logger.bkrsHasError) {
							writer.write('1');
						} else {
							writer.write('0');
						}
						writer.flush();
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Doubles every backslash in the path, e.g. C:\a\b becomes C:\\a\\b, before
					// opening it.
					Pattern p = Pattern.compile("\\\\", Pattern.MULTILINE);
					Matcher match = p.matcher(pipeFile);
					pipeFile = match.replaceAll("\\\\\\\\");
					try {
						// Mode rw creates the file if missing and writes the single status byte at
						// its start.
						RandomAccessFile raf = new RandomAccessFile(pipeFile, "rw");
						if (Logger.bkrsHasError) {
							raf.write('1');
						} else {
							raf.write('0');
						}
						raf.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Exits with status 1 only when an error occurred, parameters were parsed and they
			// request it; otherwise the method returns normally.
			if(Logger.bkrsHasError&&bp!=null&&bp.isSystemExit()){
				System.exit(1);
			}
		}
	}
}
