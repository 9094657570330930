/*
 * Runs one BackupMain.executeBackUp call with stored arguments, printing any Throwable instead of
 * propagating it.
 */
package com.fenvevo.bkrs.protocol;

import com.fenvevo.bkrs.ui.BackupMain;

class WorkThread implements Runnable {
	private String[] args;
	
	public WorkThread(String[] args) {
		super();
		this.args = args;
	}

	public void run() {
		try {
			BackupMain.executeBackUp(args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
