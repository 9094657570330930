/*
 * A static logger that writes to standard output and, once init opens a file, to a log file as
 * well. init sets whether serious levels throw, which log type is active, and whether a file is
 * used. Every public method funnels into log, which looks up the text for a numeric code through
 * MessageTranslator and builds an "OPERATION-code: text" header with optional message and
 * exception lines. It then picks output and throwing by severity: DEBUG prints only in debug
 * builds, ERROR and FATAL throw OBaseException, PANIC throws Error unless errors are ignored, and
 * HUGEPANIC always throws Error. _log then applies backup-specific rewriting, indents by level
 * through dealMessage and writes the result.
 */
package com.fenvevo.bkrs.elog;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.util.VersionConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;

/**
 * <b>Logger</b> 日志打印输出类。打印到标准输出流。
 *
 */


public class Logger {

	final static public String DEBUG = "DEBUG";
	final static public String LOG = "LOG";
	final static public String WARNING = "WARNING";
	final static public String ERROR = "ERROR";
	final static public String FATAL = "FATAL";
	final static public String PANIC = "PANIC";
	final static public String HUGEPANIC = "HUGEPANIC";
	final static public int UNKNOWN_ERROR = 9001;
	final static public int UNKNOWN_ERROR_LEVEL = 9000;
	
	/**
	 * When true, ERROR, FATAL and PANIC are logged but do not throw; HUGEPANIC throws regardless.
	 */
	private static boolean ignore = false;
	/**
	 * Null means console only; close and a failed write both set it back to null.
	 */
	private static FileOutputStream logFile = null;
	private static String logFilePath = null;
	
	/**
	 * Starts as "" and becomes "true" once an ERROR or WARNING line is printed during a backup;
	 * _log uses it to choose how to print one particular localized message.
	 */
	private static String hasErrorMsg = "";
	
	/**
	 * "restore" prefixes warnings and errors with IMP-, and "backup" turns on the hasErrorMsg
	 * tracking.
	 */
	public static String logType = "";
	
	/**
	 * Set by ERROR, FATAL, PANIC and HUGEPANIC; nothing in this class resets it.
	 */
	public static boolean bkrsHasError = false;

	public static void init(boolean ignoreError, String logStatPath, String logType) throws OBaseException {
		// ignore is assigned before the file is opened, so a failure to open honours the new
		// setting.
		ignore = ignoreError;
		Logger.logType = logType;
		// A null or empty path means console-only logging. Any existing log file is
		// deleted and recreated, so each run starts a fresh file.
		if (logStatPath == null || logStatPath.equals("")){
			return;
		}	
		File file = new File(logStatPath);
		if (file.exists()){
			file.delete();
		}else{
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()){
				dir.mkdirs();
			}
		}
		
		try {
			logFile = new FileOutputStream(file);
			logFilePath = logStatPath;
		} catch (FileNotFoundException e) {
			// Throws OBaseException unless ignoreError is true; in that case logging continues on
			// the console only.
			Logger.logFatal(0,6000,UniverLanguage.getString("LogicalBR.Logger.1"));
		}
	}

	public static void logDebug(int level, String message) {
		// Codes 1, 2 and 3 act as markers: log prints such messages plainly, as in "[DEBUG]: msg",
		// rather than as a translated header.
		logDebug(level, 1, message);
	}

	public static void logLog(int level, String message) {
		logLog(level, 2, message);
	}

	public static void logWarning(int level, String message) {
		logWarning(level, 3, message);
	}

	public static void logWarning(int level, int code) {
		logWarning(level, code, "");
	}

	public static void logError(int level, int code) throws OBaseException  {
		logError(level, code, "");
	}

	public static void logFatal(int level, int code) throws OBaseException  {
		logFatal(level, code, "");
	}

	public static void logPanic(int level, int code) {
		logPanic(level, code, "");
	}

	
	public static void logDebug(int level, int code, String message) {
		try {
			// The catch covers only OBaseException; an Error raised by a PANIC inside log still
			// escapes.
			log(level, DEBUG, code, message);
		} catch (OBaseException e) {

		}
	}
	
	public static void logLog(int level, int code, String message) {
		try {
			log(level, LOG, code, message);
		} catch (OBaseException e) {

		}
	}

	public static void logWarning(int level, int code, String message) {
		try {
			if (logType.equals("restore"))
				message = "IMP-" + message;
			log(level, WARNING, code, message);
		} catch (OBaseException e) {

		}
	}

	public static void logError(int level, int code, String message) throws OBaseException  {
		if (logType.equals("restore"))
			message = "IMP-" + message;
		
		// Throws OBaseException after logging unless ignore is set.
		log(level, ERROR, code, message);
	}

	public static void logFatal(int level, int code, String message) throws OBaseException  {
		  log(level, FATAL, code, message);
	}

	public static void logPanic(int level, int code, String message) {
		try {
			log(level, PANIC, code, message);
		} catch (OBaseException e) {

		}
	}

	
	public static void logHugePanic(int level, int code, String message) {
		try {
			log(level, HUGEPANIC, code, message);
		} catch (OBaseException e) {

		}
	}

	public static void logWarning(int level, int code, Throwable t) {
		try {
			// The null message means only the header and exception lines are built.
			log(level, WARNING, code, null,t);
		} catch (OBaseException e) {

		}
	}

	public static void logError(int level, int code, Throwable t) throws OBaseException  {
			log(level, ERROR, code, null,t);
	}

	public static void logFatal(int level, int code, Throwable t) throws OBaseException  {
		log(level, FATAL, code, null,t);
	}

	public static void logWarning(int level, int code, String message,
			Throwable t) {
		try {
			log(level, WARNING, code, message,t);
		} catch (OBaseException e) {

		}
	}

	public static void logError(int level, int code, String message,
			Throwable t) throws OBaseException  {
	
		log(level, ERROR, code, message,t);
	}

	public static void logFatal(int level, int code, String message,
			Throwable t) throws OBaseException  {
		log(level, FATAL, code, message,t);
	}

	public static void logPanic(int level, int code, String message,
			Throwable t) {
		try {
			log(level, PANIC, code, message,t);
		} catch (OBaseException e) {

		}
	}

	private static void log(int level, String operation, int code, String message)throws OBaseException {
		log(level, operation, code, message,null);
	}
	
	private static void log(int level, String operation, int code, String message,Throwable t)throws OBaseException {
		String text = null;
		try {
			text = MessageTranslator.translate(code);
		} catch (MissingResourceException  e1) { 
			// An unknown code falls back to the text for UNKNOWN_ERROR.
			text = MessageTranslator.translate(UNKNOWN_ERROR);
	    }
	    catch(Exception e){	
	    	// Any other lookup failure logs a PANIC with code 9002 and leaves the text null, so
	    	// the header ends in "null".
	    	log(level, PANIC, 9002, null);
	  }
		
		// For example, ERROR with code 6000 gives "ERROR-6000: " plus the translated text and
		// CRLF.
		String info = operation + "-" + code + ": " + text + "\r\n";
		if (message != null && message.length() != 0) {
			info = info + UniverLanguage.getString("LogicalBR.Logger.2") + message + "\r\n";
		}
		/**
		 * 添加异常信息输出
		 */
		if(t!=null){
			String terror = t.getLocalizedMessage();
			if(terror!=null)
				  terror = terror.trim();
			   Throwable tcause = t.getCause();
			   if(tcause!=null){
			    String ts = tcause.getLocalizedMessage();
			    // The cause's message is appended after " : "; if t's own message is null, the
			    // text starts with "null".
			    terror = terror + " : " + ts;
			   }
			   
			   info = info + UniverLanguage.getString("LogicalBR.Logger.3") + t.getClass().getName() +" : "+ terror+"\r\n";
		}
		
		if (operation.equals(DEBUG)) {
			if (VersionConfig.isDebugVersion()) {
				// Code 1 with a non-empty message prints only that message; any other DEBUG prints
				// the full header block.
				if (code == 1 && message != null && message.length() != 0) {
					_log(level, "[DEBUG]: " + message + "\r\n");
				} else {
					_log(level, info);
				}
			}
		} else if (operation.equals(LOG)) {
			if (code == 2 && message != null) {
				String s;
				// With code 2, an empty message prints a blank line and a null message falls
				// through to the full block.
				if (message.equals(""))
					s = "\r\n";
				else
					s = "[LOG]: " + message + "\r\n";
				_log(level, s);
			} else {
				_log(level, info);
			}
		} else if (operation.equals(WARNING)) {
			if (code == 3 && message != null && message.length() != 0) {
				_log(level, "[WARNING]: " + message + "\r\n");
			} else {
				_log(level, info);
			}
			// Warnings never throw, but their stack trace may still be printed.
			printException(level,t);
		} else if (operation.equals(ERROR)) {  	
			_log(level, info);
			bkrsHasError = true;
			printException(level,t);
			if(!ignore){
				if(t!=null)
					throw new OBaseException(code, info,t);
				else
					throw new OBaseException(code, info);
			}
			
		} else if (operation.equals(FATAL)) {

			_log(level, info);
			bkrsHasError = true;
			printException(level,t);
			if (!ignore){
				if(t!=null)
					throw new OBaseException(code, info,t);
				else
					throw new OBaseException(code, info);
			}
		} else if (operation.equals(PANIC)) {
			_log(level, info);
			bkrsHasError = true;
			printException(level,t);
			if (!ignore) {  
				// The Error carries the full text and the throwable, so callers see the same
				// details that were logged.
				throw new Error(info,t);
			}
		} else if (operation.equals(HUGEPANIC)) {
				_log(level, info);
				bkrsHasError = true;
				printException(level,t);
				// Unlike PANIC, this throws even when ignore is set.
				throw new Error(info,t);
			
		} else {
			// An unrecognised operation is itself logged as a PANIC with code 9000, which throws
			// Error unless ignore is set.
			log(level, PANIC, UNKNOWN_ERROR_LEVEL, "");
		}
	}

	private static void _log(int level, String message) {
		// trimmed is taken before message is rewritten, so the ERROR/WARNING test below sees the
		// original text.
		String trimmed = message.trim();
		if (message.contains(UniverLanguage.getString("LogicalBR.BaseBackup.42")) && hasErrorMsg.equals(""))
		{
			// Before any backup error or warning, the first six characters are cut from messages
			// that hold this localized marker; after one has been seen, the whole message is
			// replaced by another localized text.
			message = message.substring(6);
		}
		if (message.contains(UniverLanguage.getString("LogicalBR.BaseBackup.42")) && hasErrorMsg.equals("true"))
		{
			message = UniverLanguage.getString("LogicalBR.BaseBackup.43");
		}
		//backup时若输出了ERROR或WARNING，设置hasErrorMsg为true
		if ((trimmed.startsWith("ERROR") || trimmed.startsWith("WARNING")) && logType.equals("backup"))
		{
			hasErrorMsg = "true";
		}
		message = dealMessage(level, message);
		System.out.print(message);
		
		if (logFile != null){
			try {
				// Uses the platform default charset, so the file bytes match the console text only
				// when that charset suits the messages.
				logFile.write(message.getBytes());
				logFile.flush();
			} catch (IOException e) {
				// After a write failure the file is closed and nulled first, so the 6002 warning
				// goes to the console only and cannot fail in the same way again.
				close();
				Logger.logWarning(level,6002);
			}
		}
	}

	private static String dealMessage(int level, String message) {
		// The multi-line branch is taken only when the message holds the detail or exception label
		// that log adds.
		if (message.contains(UniverLanguage.getString("LogicalBR.Logger.2")) || message.contains(UniverLanguage.getString("LogicalBR.Logger.3"))) {
			// Multi-line blocks are indented per line: the first line by level tabs, and the later
			// lines by one more tab. For example, at level 1 this gives one tab, then two tabs. At
			// level 3 every line gets three tabs. Lines after the third are ignored.
			String[] array = message.split("\r\n");
			int count = array.length;
			for (int i = 0; i < count; i++) {
				if (i == 0 && level == 0) {
					message = array[i] + "\r\n";
				} else if (i == 0 && level == 1) {
					message = "\t" + array[i] + "\r\n";
				} else if (i == 0 && level == 2) {
					message = "\t\t" + array[i] + "\r\n";
				} else if (i == 0 && level == 3) {
					message = "\t\t\t" + array[i] + "\r\n";
				} else if (i == 1 && level == 0) {
					message = message + "\t" + array[i] + "\r\n";
				} else if (i == 1 && level == 1) {
					message = message + "\t\t" + array[i] + "\r\n";
				} else if (i == 1 && level == 2) {
					message = message + "\t\t\t" + array[i] + "\r\n";
				} else if (i == 1 && level == 3) {
					message = message + "\t\t\t" + array[i] + "\r\n";
				} else if (i == 2 && count == 3 && level == 0) {
					message = message + "\t" + array[i] + "\r\n";
				} else if (i == 2 && count == 3 && level == 1) {
					message = message + "\t\t" + array[i] + "\r\n";
				} else if (i == 2 && count == 3 && level == 2) {
					message = message + "\t\t\t" + array[i] + "\r\n";
				} else if (i == 2 && count == 3 && level == 3) {
					message = message + "\t\t\t" + array[i] + "\r\n";
				}
			}
		} else {
			// A single block gets one tab per level; for example, level 2 turns "x" into two tabs
			// and "x", and level 0 or any level above 3 leaves it unchanged.
			if (level == 1) {
				message = "\t" + message;
			} else if (level == 2) {
				message = "\t\t" + message;
			} else if (level == 3) {
				message = "\t\t\t" + message;
			}
		}
		return message;
		
	}
	public static void close() {
		if (logFile != null){
			try {
				logFile.flush();
				logFile.close();
				// Nulling the stream means later _log calls write to the console only.
				logFile = null;
			} catch (IOException e) {
				// Even when close fails, the stream is dropped and the path is reported as warning
				// 6001.
				logFile = null;
				Logger.logWarning(0, 6001, logFilePath);
			}
		}
	}
	
	public static void printException(int level,Throwable t) throws OBaseException{
		
		if(t==null)
			return;

		// Stack traces are printed only when VersionConfig enables it, at the same indentation
		// level as the message.
		if (VersionConfig.isPrintException()) {
			_log(level, getStackTrace(t));
		}
	}
	
	public static String getStackTrace(Throwable th) 
	{
	    StringWriter sw = new StringWriter();
	    PrintWriter pw = null;
	    try {     
	    	pw = new PrintWriter(sw, true);           
	    	// Captures the full printStackTrace output, including causes, as one string.
	    	th.printStackTrace(pw);
	        pw.flush();                         
	     } finally {
	      pw.close();
	    }    
	    return sw.getBuffer().toString();
	}
}
