/*
 * Command-line entry for a logical restore. Arguments are normalised and parsed into a
 * RestoreParameter, then one of three paths runs: an Excel-only restore, a read of the backup
 * content, or a full doRestore. Failures set Logger.bkrsHasError. After a full restore attempt the
 * result is passed to auditRestoreResult, and the process exits with status 1 on error when the
 * parameters request it.
 */
package com.fenvevo.bkrs.ui;

import com.fenvevo.Separate.restore.RestoreExcelInstance;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.ctrl.BaseRestore;
import com.fenvevo.bkrs.ctrl.factory.RestoreFactory;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.RestoreParameter;

/**
 * 逻辑还原主类
 */
public class RestoreMain {
	/**
	 * 逻辑还原命令行入口
	 * @param args
	 */
	public static void main(String[] args) {
		RestoreParameter rp = null;
		BaseRestore restore = null;
		try {
			try {
				args = BaseParameter.spaceHandle(args);
				rp = Args.parseRTPara(args);
				if (rp == null) {
					Logger.logFatal(
							0,
							7000,
							UniverLanguage
									.getString("LogicalBR.RestoreMain.0"));
				}
			} catch (OBaseException e) {
				// Unlike BackupMain, a parse error here leaves the error flag unchanged.
				if (e.getErrcode() == 8000) {
					Args.showVersionMessage();
				} else {
					Args.rtHelpMessage();
				}
				return;
			}
			try {
				if (rp.isOnlyExcel()) {
					RestoreExcelInstance instance = new RestoreExcelInstance(rp);
					instance.restoreExecute();
					instance.releaseConnection();
					return;
				}
				restore = RestoreFactory.getCmdRestoreInstance(rp);
				if (restore != null) {
					if (rp.isReadBkContent()) {
						restore.readBkContent();
						return;
					}
					restore.doRestore();
				}
			} catch (OBaseException e) {
				Logger.bkrsHasError = true;
			}
		} catch (Throwable e) {
			Logger.bkrsHasError = true;
			Logger.logPanic(0, 2006, UniverLanguage
					.getString("LogicalBR.RestoreMain.1"), e);
		} finally {
			// Auditing is skipped for content reads and when no restore object exists; an
			// Excel-only run leaves restore null, so it is not audited.
			if (rp != null && !rp.isReadBkContent() && restore != null) {
				restore.auditRestoreResult(!Logger.bkrsHasError);
			}
			if(Logger.bkrsHasError&&rp!=null&&rp.isSystemExit()){
				System.exit(1);
			}
		}
	}
}
