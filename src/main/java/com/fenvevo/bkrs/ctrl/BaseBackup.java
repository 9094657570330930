/*
 * Writes a logical backup of a database into one output file. init works out the log, backup,
 * define and view-sort paths, opens those files and reads catalog feature flags. doBackup then
 * writes a header and either the rows of one query or every permitted schema: its tables with
 * their constraints and data, then views, sequences, procedures, synonyms, packages and types.
 * Each level follows one order: beginWrite on an address table, create file objects from what a
 * subclass getter returns, skip, write each child, then write the address table. View dependencies
 * are gathered across all schemas, sorted once and merged into the define file, which is finally
 * merged with the data file.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.CheckDbObj;
import com.fenvevo.bkrs.db.DataBaseObj;
import com.fenvevo.bkrs.db.FkDbObj;
import com.fenvevo.bkrs.db.IndexDbObj;
import com.fenvevo.bkrs.db.PackageDbObj;
import com.fenvevo.bkrs.db.PkDbObj;
import com.fenvevo.bkrs.db.ProcDbObj;
import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.db.SeqDbObj;
import com.fenvevo.bkrs.db.SynonymDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.TriggerDbObj;
import com.fenvevo.bkrs.db.TypeDbObj;
import com.fenvevo.bkrs.db.UniqueDbObj;
import com.fenvevo.bkrs.db.ViewDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BkHeaderFileObj;
import com.fenvevo.bkrs.file.ResultSetFileObj;
import com.fenvevo.bkrs.file.TableDataFileObj;
import com.fenvevo.bkrs.file.addrtable.SchemaContextAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.SchemasAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.TableCtxAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.PackageAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ProcsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SeqsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SynonymsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TablesAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TypeAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ViewsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.ChecksAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.FksAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.IndexesAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.PksAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.TriggersAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.UniquesAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.SchemaFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.PackageFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.ProcFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.SeqFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.SynonymFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TypeFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.ViewFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.CheckFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.FkFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.IndexFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.PkFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.TriggerFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.UniqueFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.file.util.BufferedBackupFile;
import com.fenvevo.bkrs.file.util.CompressBackupFile;
import com.fenvevo.bkrs.privileges.ConnUserObj;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.DateTimeManager;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.MergeTool;
import com.fenvevo.bkrs.util.OperaFile;
import com.fenvevo.core.Encoding;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.dom4j.DocumentException;

/**
 * Subclasses supply the object lists and the option flags through the abstract methods; this class
 * fixes the order in which everything is written and how the temporary files are merged.
 */
public abstract class BaseBackup {
	/**
	 * Also closed through releaseConnection; init reads the catalog through it and backupHeader
	 * reads the encoding, user name and version from it.
	 */
	protected DBAConnection baseConn = null;// 连接
	protected BackupFile bkFile = null;// 定义文件
	protected BufferedBackupFile bufferDataFile = null;//压缩前表数据文件
	protected CompressBackupFile compressDataFile = null; //压缩后表数据文件
	/**
	 * Passed to MergeTool.merge3 in doBackup when encryption is on; getBkPassword may overwrite
	 * its leading bytes or replace it.
	 */
	protected byte[] key = GlobalConst.KEY.clone();
	
	
	/**
	 * Keys come from each schema's getAllViewObjs; sortView looks up dependency names directly in
	 * this map, so those names must use the same key form.
	 */
	private Map<String, ViewDbObj> allViews = new HashMap<String, ViewDbObj>();// 将所有视图信息保存在该map中
	/**
	 * Keys are "schema.view"; each value lists the keys of the views that view depends on.
	 */
	private Map<String, List<String>> viewDepend = new HashMap<String, List<String>>();// 保存着所有视图之间的依赖关系
	/**
	 * Filled only by sortView and written by writeViewSort; doBackup merges the sort file into the
	 * define file only when this list is non-empty.
	 */
	private List<Long> viewSort = new LinkedList<Long>();// 将根据视图依赖关系进行排序后的最终的视图顺序保存在该中间list中
	// 视图排序信息文件对象,保存排序后的视图OID
	protected BackupFile viewSortFile = null;
	/**
	 * Set only when compressing, so that doBackup can change the permissions of the zip on Linux.
	 */
	private String zipPath;
	
	/**
	 * Kept with defineFile and viewFile so that deleteBadFile can remove each file after a failed
	 * run.
	 */
	private File backupFile;
	private File defineFile;
	private File viewFile;
	
	/**
	 * construct
	 * 
	 * @throws OBaseException
	 * 
	 */
	public BaseBackup(DBAConnection conn) throws OBaseException {
		// checkSuperUser runs on the connection before any file is opened.
		baseConn = conn;
		DataBaseObj.checkSuperUser(baseConn);
	}

    /**
     * Must run before doBackup or setGrants, because it creates bkFile, viewSortFile and the data
     * file. The log defaults to ../log/bk_<date>.log; a given log path has its slashes normalized,
     * and a bare name such as a.log is placed under ../log.
     */
    public void init() throws OBaseException {
        // init log file
    	// 系统当前日期
    	String currentDate = DateTimeManager.dateStr.format(new Date());
        String logDir = ".." + File.separatorChar + "log";
        String logPath = ".." + File.separatorChar + "log" + File.separatorChar
                + "bk_" + currentDate + ".log";
        if (this.getLogFilePath() != null) {
            logPath = this.getLogFilePath().replace("/", File.separator).replace("\\", File.separator);
            if (!logPath.contains(File.separator))
                logPath = logDir + File.separator + logPath;
        }

        String bkDir = ".." + File.separatorChar + "backup";
        String bkFileName = "";
        // The given path is split at its last separator into a directory and a file name.
        // "data/x.osr" gives data and x.osr, while a bare "x.osr" becomes ../backup/x.osr. A path
        // ending in a separator leaves the name empty, so the date name is used below.
        if (this.getBkFilePath() != null) {
            bkDir = this.getBkFilePath().replace("/", File.separator).replace("\\", File.separator);
            if (!bkDir.contains(File.separator))
                bkDir = ".." + File.separatorChar + "backup" + File.separator + bkDir;
            bkFileName = bkDir.substring(bkDir.lastIndexOf(File.separator) + 1);
            bkDir = bkDir.substring(0, bkDir.lastIndexOf(File.separator));
        }
        // Reached for a path such as "/x.osr", whose directory part is empty; the file then goes
        // to ../backup.
        if (bkDir.equals(""))
            bkDir = ".." + File.separatorChar + "backup";
        if (bkFileName.equals("")) {
            if (this.isCompress())
                bkFileName = currentDate + ".zip";
            else
                bkFileName = currentDate + ".osr";
        }
        // A name without a dot, such as mybk, becomes mybk.zip when compressing and mybk.osr
        // otherwise. From here on the name always contains a dot.
        if (!bkFileName.contains("."))
        		if (this.isCompress())
        			bkFileName += ".zip";
        		else
        			bkFileName += ".osr";
        
        // The logger is set up here, before the existence checks below, which report through it.
        Logger.init(this.isIgnore(), logPath, "backup");
        File file = new File(bkDir + File.separator + bkFileName);
        backupFile = file;
        // 如果指定文件已经存在
        if (file.exists())
        		Logger.logHugePanic(0, 1002, "指定的备份文件已存在,程序正常终止");
        /** init define file and view sort file */
        // 获取定义文件全路径
        // 备份文件对象，如果存在同名文件则删除
        File defFile = new File(bkDir + File.separatorChar + "define.osr");
        if (defFile.exists())
            defFile.delete();
        defineFile = defFile;
        // 初始化定义文件（rw权限）
        bkFile = new BackupFile(defFile, "rw");
        // 获取VIEWSORT文件全路径
        // 备份文件对象，如果存在同名文件则删除
        File sortFile = new File(bkDir + File.separatorChar + "viewsort.osr");
        if (sortFile.exists())
            sortFile.delete();
        // 初始化VIEWSORT文件 (rw权限)
        viewSortFile = new BackupFile(sortFile, "rw");
        viewFile = sortFile;
        /** 初始化数据文件 */
        if(this.isCompress()) {
        		zipPath = file.getAbsolutePath();
        		compressDataFile = new CompressBackupFile(file, "w");
        } else if (this.isEncrypt()) {
            bufferDataFile = new BufferedBackupFile(file, "rw");
        } else {
            bufferDataFile = new BufferedBackupFile(file, "rw");
        }
        
    	if(this.isExcel()) {
    		// The folder named as the backup file without its extension (.osr, or .zip with compress=y).
    		File excelDir = new File(bkDir + File.separatorChar + 
    				bkFileName.substring(0, bkFileName.lastIndexOf(".")));
    		if(excelDir.exists()  && excelDir.isDirectory()) { 
    			Logger.logHugePanic(0, 1002, "指定的备份目录已存在,程序正常终止");
    		}
    	}
    	
    	// These static flags record whether the catalog has these columns. Code outside this class
    	// that reads BaseParameter sees the values set here.
    	BaseParameter.hasATTISAUTO = baseConn.seekColumnInSys("ATTISAUTO", "SYS_ATTRIBUTE");
    	BaseParameter.hasPIPELINED = baseConn.seekColumnInSys("PIPELINED", "V_SYS_PROC");
    	BaseParameter.hasPARAMNUM = baseConn.seekColumnInSys("PARAMNUM", "V_SYS_PROC_PARAMS");
    }

	/**
	 * backup the header of the bk file
	 * 
	 * @return the BkHeaderFileObj in the BackupMainFile
	 * 
	 * @throws OBaseException
	 */
	public BkHeaderFileObj backupHeader() throws OBaseException {
		// The header starts at position 0 of the define file, so it must be written before
		// anything else.
		BkHeaderFileObj obj = new BkHeaderFileObj(bkFile);
		obj.setStartPosition(0L);
		obj.setBkLevel(this.getLevel());
		obj.setBkMode(this.getMode());
		obj.setDbEncoding(baseConn.getDatabaseEncoding());
		obj.setUsername(baseConn.getUserName());
		try {
			// The detailed version is preferred and the product version is the fallback. The
			// version is stored as UTF-8 bytes, and it is left unset when both are null.
			String version = "";
			if ((version = baseConn.getDatabaseVersionDetail()) == null) 
				version = baseConn.getDatabaseProductVersion();
			if ( null != version) 
				obj.setDbVersion(version.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.logFatal(0, 1002, e);
		} catch (SQLException e) {
			Logger.logFatal(0, 1002, e);
		}
		// Runs even after an exception was logged above, so the header is written with whatever
		// fields were set.
		obj.write();	
		return obj;
	}

	/**
	 * Only schemas that pass the ownership check get an entry in the address table. Views from
	 * every schema written here are sorted once at the end.
	 */
	public void backupSchemas(SchemasAddrTableFileObj obj)
			throws OBaseException {
		// 将定义文件指针指向当前schemas部分
		obj.beginWrite();
		Object[] results = this.getSchemas();
		List<SchemaFileObj> fos = new ArrayList<SchemaFileObj>();
		SchemaDbObj schemaDbObj = null;
		for (int i = 0; i < results.length; i++) {
			schemaDbObj = (SchemaDbObj) results[i];
			String schemaName = schemaDbObj.getOwner();
			// 超级用户、schema属主或按表级别备份时才备份该schema
			if (ConnUserObj.isSuperUser() || ConnUserObj.getUserName().equals(schemaName)
					|| this.getLevel() == GlobalConst.TABLE_LEVEL) {
				fos.add(obj.createSchemaFileObj(schemaDbObj));
			}
		}

		// Children are written after skip and the address table itself only afterward; every level
		// below keeps the same beginWrite, skip, children, write order.
		obj.skip();
		SchemaFileObj sfo = null;
		for (int i = 0; i < fos.size(); i++) {
			sfo = fos.get(i);
			this.backupSchema(sfo);
		}

		obj.write();
		// schema备份结束后，需要进行view的文件写入操作
		// 判断是否存在视图
		if (viewDepend != null && viewDepend.size() > 0) {
			this.sortView(allViews, viewDepend);
			this.writeViewSort();
		}
	}

	/**
	 * backup the schema in BkMain file
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupSchema(SchemaFileObj obj) throws OBaseException {
		// Writes the schema entry, then its context. All seven address tables are created before
		// context.skip, but they are filled in a different order: tables first, then views,
		// sequences, procedures, synonyms, packages and types.
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.15") + obj.getName()
				+ UniverLanguage.getString("LogicalBR.BaseBackup.16"));
		obj.write();

		SchemaContextAddrTableFileObj context = obj.getSchemaCtx();
		ProcsAddrTableFileObj procs = context.createProcsAddrTableFileObj();
		SeqsAddrTableFileObj seqs = context.createSeqsAddrTableFileObj();
		TablesAddrTableFileObj tables = context.createTablesAddrTableFileObj();
		ViewsAddrTableFileObj views = context.createViewsAddrTableFileObj();
		SynonymsAddrTableFileObj synonyms = context.createSynonymsAddrTableFileObj();
		PackageAddrTableFileObj packages = context.createPackageAddrTableFileObj();
		TypeAddrTableFileObj types = context.createTypeAddrTableFileObj();
		
		context.skip();

		backupTables(tables);
		backupViews(views);
		backupSeqs(seqs);
		backupProcs(procs);
		backupSynonyms(synonyms);
		backupPackage(packages);
		backupType(types);
		
		context.write();

		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.17") + obj.getName()
				+ UniverLanguage.getString("LogicalBR.BaseBackup.18"));
		Logger.logLog(0, "");
	}

	/**
	 * backup the tables in schema
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupTables(TablesAddrTableFileObj obj) throws OBaseException {
		// Unlike the other schema-level methods, this one uses the getter's result without a null
		// check. getTablesFromSchema must therefore return an array, which may be empty.
		Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.19") + obj.getSchema().getName()
				+ UniverLanguage.getString("LogicalBR.BaseBackup.20"));
		obj.beginWrite();
		Object[] results = this.getTablesFromSchema(obj.getSchemaDbObj());
		TableFileObj[] fos = new TableFileObj[results.length];
		TableDbObj tableObj = null;
		for (int i = 0; i < results.length; i++) {
			tableObj = (TableDbObj) results[i];
			fos[i] = obj.createTableFileObj(tableObj);
		}

		obj.skip();

		// Each table is written in full, with constraints and data, before the next one starts.
		for (int i = 0; i < fos.length; i++) {
			this.backupTable(fos[i]);
		}
		obj.write();
		Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.21") + obj.getSchema().getName()
				+ UniverLanguage.getString("LogicalBR.BaseBackup.22"));
	}

	/**
	 * backup the views in schema
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupViews(ViewsAddrTableFileObj obj) throws OBaseException {
		// Besides writing the views, this method merges the schema's view objects and dependency
		// lists into the shared maps. That merge happens even when the getter returns null, and
		// sortView later uses these maps.
		SchemaDbObj schemaObj = obj.getSchemaDbObj();
		obj.beginWrite();
		Object[] results = this.getViewsFromSchema(schemaObj);
		TreeMap<String, ViewDbObj> viewObjs = schemaObj.getAllViewObjs();
		this.allViews.putAll(viewObjs);
		Map<String, List<String>> depends = this.getViewDepend(schemaObj);
		this.viewDepend.putAll(depends);
		ViewFileObj[] fos = null;
		// A null result leaves fos null, so only an empty address table is written and both log
		// lines are skipped.
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.24_1"));
			fos = new ViewFileObj[results.length];
			// 读取所有的viewDb对象，创建ViewFileObj
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createViewFileObj((ViewDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.23")
						+ fos[i].getViewDbObj().getSchema().getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.24") + fos[i].getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.25"));
				// Views are written in the order the getter returned them; the dependency order is
				// kept separately in the view-sort file.
				fos[i].write();
			}
		}
		obj.write();
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.22_1"));
		}
	}

	/**
	 * Same order as backupViews, for packages: a null result writes only the empty address table
	 * and skips the logging.
	 */
	public void backupPackage(PackageAddrTableFileObj obj) throws OBaseException {
		SchemaDbObj schemaObj = obj.getSchemaDbObj();
		obj.beginWrite();
		Object[] results = this.getPackageFromSchema(schemaObj);
		PackageFileObj[] fos = null;
		PackageDbObj po = null;
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.24_5"));
			fos = new PackageFileObj[results.length];
			for (int i = 0, len = results.length; i < len; i++) {
				po = (PackageDbObj) results[i];
				fos[i] = obj.createPackageFileObj(po);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.23")
						+ fos[i].getPackageDbObj().getSchema().getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.24_6") + fos[i].getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.25"));
				fos[i].write();
			}
		}
		obj.write();
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.22_5"));
		}
	}
	
	/**
	 * Same order for types. The same message key is used for the schema line and for each type
	 * line.
	 */
	public void backupType(TypeAddrTableFileObj obj) throws OBaseException {
		SchemaDbObj schemaObj = obj.getSchemaDbObj();
		obj.beginWrite();
		Object[] results = this.getTypeFromSchema(schemaObj);
		TypeFileObj[] fos = null;
		TypeDbObj to = null;
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.24_7"));
			fos = new TypeFileObj[results.length];
			for (int i = 0, len = results.length; i < len; i++) {
				to = (TypeDbObj) results[i];
				fos[i] = obj.createTypeFileObj(to);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.23")
						+ fos[i].getTypeDbObj().getSchema().getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.24_7") + fos[i].getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.25"));
				fos[i].write();
			}
		}
		obj.write();
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.22_6"));
		}
	}

	/**
	 * backup the synonyms in schema
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupSynonyms(SynonymsAddrTableFileObj obj) throws OBaseException {
		SchemaDbObj schemaObj = obj.getSchemaDbObj();
		obj.beginWrite();
		Object[] results = this.getSynonymsFromSchema(schemaObj);
		SynonymFileObj[] fos = null;
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.24_2"));
			fos = new SynonymFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createSynonymFileObj((SynonymDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.23")
						+ fos[i].getSynonymDbObj().getSchema().getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.24_3") + fos[i].getName()
						+ UniverLanguage.getString("LogicalBR.BaseBackup.25"));
				fos[i].write();
			}
		}
		obj.write();
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.23") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.22_4"));
		}
	}

	/**
	 * backup the seqs in schema
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupSeqs(SeqsAddrTableFileObj obj) throws OBaseException {
		// Here beginWrite is called before the schema object is fetched; the order used elsewhere
		// is reversed, with the same result.
		obj.beginWrite();
		SchemaDbObj schemaObj = obj.getSchemaDbObj();
		Object[] results = this.getSeqsFromSchema(schemaObj);
		SeqFileObj[] fos = null;
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.26") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.27_1"));
			fos = new SeqFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createSeqFileObj((SeqDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.26")
						+ fos[i].getSeqDbObj().getSchema().getName() + UniverLanguage.getString("LogicalBR.BaseBackup.27")
						+ fos[i].getName() + UniverLanguage.getString("LogicalBR.BaseBackup.28"));
				fos[i].write();
			}
		}
		obj.write();

		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.26") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.22_2"));
		}
	}

	/**
	 * backup the procs in schema
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupProcs(ProcsAddrTableFileObj obj) throws OBaseException {
		// Same order for procedures; a null result writes only the empty address table.
		obj.beginWrite();
		SchemaDbObj schemaObj = obj.getSchemaDbObj();
		Object[] results = this.getProcsFromSchema(schemaObj);
		ProcFileObj[] fos = null;
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.29") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.30_1"));
			fos = new ProcFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createProcFileObj((ProcDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.29")
						+ fos[i].getProcDbObj().getSchema().getName() + UniverLanguage.getString("LogicalBR.BaseBackup.30")
						+ fos[i].getName() + UniverLanguage.getString("LogicalBR.BaseBackup.31"));
				fos[i].write();
			}
		}
		obj.write();
		if (results != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseBackup.29") + schemaObj.getName()
					+ UniverLanguage.getString("LogicalBR.BaseBackup.22_3"));
		}
	}

	/**
	 * backup the table in schema
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupTable(TableFileObj obj) throws OBaseException {
		// Writes the table entry, then its context. The isMarkLogging flag is passed on to the
		// entry.
		Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.32")
				+ obj.getTableDbObj().getSchema().getName() + "." + obj.getTableDbObj().getName()
				+ UniverLanguage.getString("LogicalBR.BaseBackup.34"));
		obj.write(this.isMarkLogging());

		TableCtxAddrTableFileObj context = obj.getContext();

		IndexesAddrTableFileObj indexes = null;
		TriggersAddrTableFileObj triggers = null;
		ChecksAddrTableFileObj checks = null;
		UniquesAddrTableFileObj uniques = null;
		PksAddrTableFileObj pks = null;
		FksAddrTableFileObj fks = null;
		TableDataFileObj tableData = null;

		// Constraint address tables exist only for a superuser. Otherwise they stay null and the
		// matching backup calls below are skipped too, because those methods cannot take null.
		if (ConnUserObj.isSuperUser()) {
			indexes = context.createIndexesAddrTableFileObj();
			triggers = context.createTriggersAddrTableFileObj();
			checks = context.createChecksAddrTableFileObj();
			uniques = context.createUniquesAddrTableFileObj();
			pks = context.createPksAddrTableFileObj();
			fks = context.createFksAddrTableFileObj();
		}

		if (this.isBackupTableData()) {
			tableData = context.createTableDataFileObj();
			// Uses whichever data file init opened: the buffered one, or the compressed one when
			// bufferDataFile is null.
			tableData.setDataFile(this.bufferDataFile == null ? this.compressDataFile : this.bufferDataFile);
		}

		context.skip();

		if (ConnUserObj.isSuperUser()) {
			// Constraints are written as primary keys, uniques, foreign keys, indexes, checks and
			// triggers, then the table data.
			this.backupPks(pks);
			this.backupUniques(uniques);
			this.backupFks(fks);
			this.backupIndexes(indexes);
			this.backupChecks(checks);
			this.backupTriggers(triggers);
		}

		if (tableData != null)
			this.backupTableData(tableData);			

		context.write();

		Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.35")
				+ obj.getTableDbObj().getSchema().getName() + "." + obj.getName()
				+ UniverLanguage.getString("LogicalBR.BaseBackup.37"));
		// 移除该表
		obj.getTableDbObj().getSchema().getAllTableObjs().remove(obj.getTableDbObj().getName());
		// 将该表从内存中移除
		obj.setDbObj(null);
	}

	/**
	 * backup the data in the table
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	protected void backupTableData(TableDataFileObj obj) throws OBaseException {
		// The same filter from getBkQuerySql applies to every table's data.
		Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseBackup.38")
				+ obj.getTableDbObj().getSchema().getName() + "." + obj.getTable().getName()
				+ UniverLanguage.getString("LogicalBR.BaseBackup.40") + DateTimeManager.simpleDateFormat.format(new Date())
				+ " **");
		obj.beginWrite();
		// 获取条件查询语句
		String querySql = this.getBkQuerySql();
		if (querySql != null && !querySql.equals("")) {
			// 去掉空格
			String trimmed = querySql.trim();
			// 如果设置了--Q,则querySql就是以双引号括起来的,需要去掉
			if (trimmed.startsWith("\"")) {
				querySql = trimmed.substring(1, trimmed.length() - 1);
			}
			// 设置条件查询语句
			obj.setWhere(querySql);
		}
		obj.write();
	}
	
	/**
	 * Used only at query level; the object writes the query's results through the base connection.
	 */
	protected void backupResultSet(ResultSetFileObj obj) throws OBaseException {
		Logger.logLog(0, "开始备份查询语句的结果数据");
		obj.write(this.baseConn);
	}

	/**
	 * backup the indexes in the table
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupIndexes(IndexesAddrTableFileObj obj)
			throws OBaseException {
		// Index rows are merged by OID and name before writing, so the array size and order can
		// differ from the getter's result.
		obj.beginWrite();
		Object[] results = this.getIndexesFromTable(obj.getTableDbObj());
		IndexFileObj[] fos = null;
		if (results != null) {
			// 对相同OID，相同name的索引去重
			Map<String, IndexDbObj> indexMap = new HashMap<String, IndexDbObj>();
			IndexDbObj indexDbObj = null;
			for (int i = 0; i < results.length; i++) {
				indexDbObj = (IndexDbObj) results[i];
				// Two rows with OID 100 and name idx_a give the same key "100#idx_a", and the
				// later row replaces the earlier one. Iterating the HashMap then gives no
				// particular order.
				indexMap.put(indexDbObj.getOid() + "#" + indexDbObj.getName(), indexDbObj);
			}
			results = indexMap.values().toArray();
			fos = new IndexFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				indexDbObj = (IndexDbObj) results[i];
				fos[i] = obj.createIndexFileObj(indexDbObj);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				fos[i].write();
			}
		}
		obj.write();
	}

	/**
	 * backup the triggers in the table
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupTriggers(TriggersAddrTableFileObj obj)
			throws OBaseException {
		// Same order as the other constraint methods; a null result writes only the empty address
		// table.
		obj.beginWrite();
		Object[] results = this.getTriggersFromTable(obj.getTableDbObj());
		TriggerFileObj[] fos = null;
		if (results != null) {
			fos = new TriggerFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createTriggerFileObj((TriggerDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				fos[i].write();
			}
		}
		obj.write();
	}

	/**
	 * backup the checks in the table
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupChecks(ChecksAddrTableFileObj obj) throws OBaseException {
		// Check constraints follow the same order as triggers.
		obj.beginWrite();
		Object[] results = this.getChecksFromTable(obj.getTableDbObj());
		CheckFileObj[] fos = null;
		if (results != null) {
			fos = new CheckFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createCheckFileObj((CheckDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				fos[i].write();
			}
		}
		obj.write();
	}

	/**
	 * backup the uniques in the table
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupUniques(UniquesAddrTableFileObj obj)
			throws OBaseException {
		// Unique constraints follow the same order.
		obj.beginWrite();
		Object[] results = this.getUniquesFromTable(obj.getTableDbObj());
		UniqueFileObj[] fos = null;
		if (results != null) {
			fos = new UniqueFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createUniqueFileObj((UniqueDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				fos[i].write();
			}
		}
		obj.write();
	}

	/**
	 * backup the primary keys in the table
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupPks(PksAddrTableFileObj obj) throws OBaseException {
		// Primary keys follow the same order.
		obj.beginWrite();
		Object[] results = this.getPksFromTable(obj.getTableDbObj());
		PkFileObj[] fos = null;
		if (results != null) {
			fos = new PkFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createPkFileObj((PkDbObj) results[i]);
			}
		}
		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				fos[i].write();
			}
		}
		obj.write();
	}

	/**
	 * backup the foreign keys in the table
	 * 
	 * @param obj
	 * @throws OBaseException
	 */
	public void backupFks(FksAddrTableFileObj obj) throws OBaseException {
		// Foreign keys follow the same order.
		obj.beginWrite();
		Object[] results = this.getFksFromTable(obj.getTableDbObj());
		FkFileObj[] fos = null;
		if (results != null) {
			fos = new FkFileObj[results.length];
			for (int i = 0; i < results.length; i++) {
				fos[i] = obj.createFkFileObj((FkDbObj) results[i]);
			}
		}

		obj.skip();
		if (fos != null) {
			for (int i = 0; i < fos.length; i++) {
				fos[i].write();
			}
		}
		obj.write();
	}

	/**
	 * Each getter returns an array of the matching DbObj type, and the callers cast every element
	 * to it. A null result means none for every getter except getSchemas and getTablesFromSchema,
	 * whose length is read directly.
	 */
	protected abstract Object[] getSchemas() throws OBaseException;

	protected abstract Object[] getTablesFromSchema(SchemaDbObj obj)
			throws OBaseException;

	protected abstract Object[] getSeqsFromSchema(SchemaDbObj obj)
			throws OBaseException;

	protected abstract Object[] getProcsFromSchema(SchemaDbObj obj)
			throws OBaseException;

	protected abstract Object[] getViewsFromSchema(SchemaDbObj obj)
			throws OBaseException;

	protected abstract Object[] getSynonymsFromSchema(SchemaDbObj obj)
			throws OBaseException;
	
	protected abstract Object[] getPackageFromSchema(SchemaDbObj obj)
			throws OBaseException;

	protected abstract Object[] getTypeFromSchema(SchemaDbObj obj)
			throws OBaseException;

	protected abstract Object[] getIndexesFromTable(TableDbObj obj)
			throws OBaseException;

	protected abstract Object[] getTriggersFromTable(TableDbObj obj)
			throws OBaseException;

	protected abstract Object[] getChecksFromTable(TableDbObj obj)
			throws OBaseException;

	protected abstract Object[] getFksFromTable(TableDbObj obj)
			throws OBaseException;

	protected abstract Object[] getPksFromTable(TableDbObj obj)
			throws OBaseException;

	protected abstract Object[] getUniquesFromTable(TableDbObj obj)
			throws OBaseException;

	/**
	 * When false, backupTable creates no data entry for any table.
	 */
	protected abstract boolean isBackupTableData();

	protected abstract boolean isIgnore();

	protected abstract boolean isMarkLogging();

	protected abstract String getLogFilePath();

	protected abstract String getBkFilePath();

	protected abstract String getExcelFileBasePath();

	/**
	 * Compared with GlobalConst.SELECT_LEVEL in doBackup and with TABLE_LEVEL in backupSchemas.
	 */
	protected abstract byte getLevel();

	protected abstract byte getMode();

	protected abstract String getBkSelectSql();

	protected abstract String getBkQuerySql();

	protected abstract boolean isCompress();
	
	protected abstract boolean isEncrypt();
	
	protected abstract boolean isExcel();
	
	protected abstract boolean isSm4encrypt();
	
	protected abstract byte getSm4encryptMode();

	/**
	 * Prompts for the password, writes the header and content, then closes and merges the
	 * temporary files. The finally block logs the start time, end time and elapsed seconds even
	 * when merging fails.
	 */
	public void doBackup() throws OBaseException, IOException {
		SimpleDateFormat sdf = DateTimeManager.simpleDateFormat;
		Date startDate = new Date();
		// 获取加密口令
		this.getBkPassword();
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.41"));
		BkHeaderFileObj headerFileObj = this.backupHeader();
		// 备份层次为查询语句
		if (this.getLevel() == GlobalConst.SELECT_LEVEL) {
			this.backupResultSet(new ResultSetFileObj(bkFile, this.getBkSelectSql()));
		} else {
			this.backupSchemas(headerFileObj.getSchemasTable());
		}

		try {
            // Both temporary files are closed first, so that the merge reads complete files.
            bkFile.getBkfile().close();
            File defFile = bkFile.getFile();
            viewSortFile.getBkfile().close();
            File sortFile = viewSortFile.getFile();
            // Sorted OIDs are merged into the define file only when at least one view was sorted.
            // The sort file is deleted either way.
            if (viewSort != null && viewSort.size() > 0) {
                MergeTool.mergeDefineAndSortFile(defFile, sortFile);
            }

            sortFile.delete();
            // The checks run in a fixed order: compress, then encrypt with key, then SM4, then
            // plain. When compress and encrypt are both set, the zip path wins and the key is not
            // used.
            if(this.isCompress()){
            		MergeTool.merge2(defFile, compressDataFile);
            } else if(this.isEncrypt()) {
            		MergeTool.merge3(defFile, bufferDataFile, key);
            } else if(this.isSm4encrypt()) {
                Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.encrypt.begin") + "...");
                MergeTool.mergeWithSm4(defFile, bufferDataFile, getSm4encryptMode());
                Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.encrypt.end"));
            }else {
            		MergeTool.merge1(defFile, bufferDataFile);
            }
            
            // 判断操作系统是否Linux,修改数据文件的读写权限
            if(System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
	            if(this.isCompress()){
	            		OperaFile.modifyFilePermissions(this.zipPath);
	            } else {
	            		OperaFile.modifyFilePermissions(this.bufferDataFile.getFile().getAbsolutePath());
	            }
            }
            
            // The define file is deleted only after its content has been merged into the backup
            // file.
            defFile.delete();
        } catch (DocumentException e) {
            Logger.logFatal(0, 1002, e);
        } catch (IOException e2) {
            Logger.logFatal(0, 1002, e2);
        } finally {
            Date endDate = new Date();
            Logger.logLog(0, UniverLanguage.getString("LogicalBR.BackupMain.7")
                    + sdf.format(startDate) + "---");
            Logger.logLog(0, UniverLanguage.getString("LogicalBR.BackupMain.3")
                    + sdf.format(endDate) + "---");
            // Elapsed time is in whole seconds, truncated: 1500 ms gives 1. Anything under a
            // second gives 0, which is reported as 1.
            long used = (endDate.getTime() - startDate.getTime()) / 1000;
            if (used == 0)
                used = 1L;
            Logger.logLog(0, UniverLanguage.getString("LogicalBR.BackupMain.5")
                    + used + "s)---");
        }
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.42"));
	}

	/**
	 * Does nothing when there is no connection.
	 */
	public void releaseConnection() throws SQLException {
		if (this.baseConn != null)
			this.baseConn.releaseConnection();
	}

	/**
	 * Does nothing unless encryption is on. Otherwise it asks y/n on the console: n keeps the
	 * default key, and y goes on to read a password.
	 */
	public void getBkPassword() throws OBaseException {
		boolean isFirst = true;
		if (!this.isEncrypt()) {
			return;
		}
		while (true) {
			if (isFirst) {
				System.out.println(UniverLanguage.getString("LogicalBR.Args.108"));
				isFirst = false;
			}
			char c = '\0';
			try {
				// One character is judged at a time. A leading carriage return is skipped, along
				// with a following line feed, so a CRLF left by earlier input is passed over.
				c = (char) System.in.read();
				if (c == '\r') {
					char c1 = (char) System.in.read();
					if (c1 == '\n')
						c = (char) System.in.read();
				}
			} catch (IOException e) {
				Logger.logFatal(0, 9000, e);
			}
			if (c == 'y' || c == 'Y')
				break;
			else if (c == 'n' || c == 'N')
				return;
			else
				System.out.println(UniverLanguage.getString("LogicalBR.Args.107"));
		}
		// 输入加密口令
		System.out.println(UniverLanguage.getString("LogicalBR.Args.106"));
		// Scanner.next returns the first token separated by whitespace, so a password cannot
		// contain spaces. It is encoded with the default encoding.
		String password = new Scanner(System.in).next();
		try {
			byte[] b = Encoding.defaultEncoding().encode(password);
    		// A password shorter than the key overwrites only the leading bytes of key, so the
    		// remaining default bytes stay. A longer password replaces key completely. key starts as
    		// a copy of GlobalConst.KEY, so the shared default is left as it is.
    		if(b.length < key.length) {
    			System.arraycopy(b, 0, key, 0, b.length);
    		} else {
    			// A password of exactly the key's length also takes this branch, so key becomes
    			// the encoded bytes themselves.
    			key = b;
    		}
		} catch (SQLException e) {
			Logger.logFatal(0, 9000, e);
		}
	}
	
	/**
	 * 设置是否需要备份权限相关内容
	 * @param isBkGrant
	 */
	public void setGrants(boolean isBkGrant) {
		// Needs init to have run first, since bkFile is null until then.
		this.bkFile.setGrants(isBkGrant);
	}
	
	private Map<String, List<String>> getViewDepend(SchemaDbObj obj) throws OBaseException {
		return obj.getViewDepend();
	}
	
	/**
	 * Reorders all collected views so that each view comes after the views it depends on. The OIDs
	 * are then appended to viewSort in that order. With no views or no dependencies it returns at
	 * once, viewSort stays empty and doBackup skips the merge.
	 */
	private void sortView(Map<String, ViewDbObj> views, Map<String, List<String>> depends) throws OBaseException {
	    if(views == null || views.isEmpty() || depends.isEmpty()) {
	    	return;
	    }
	    // start order
	    boolean ordering = true;
	    int last = 0;
	    int index = 0;
	    int size = views.size();
	    ViewDbObj view = null;
	    String name = null;
	    List<String> deps = null;
	    int depsSize = 0;
	    // This local key shadows the encryption key field; sortView never touches the field.
	    String key = null;
	    ViewDbObj depView = null;
	    String value = null;
	    boolean up = false;
	    List<ViewDbObj> sortViews = new ArrayList<ViewDbObj>();
	    // get the values in the views
	    for (Iterator<String> i = views.keySet().iterator(); i.hasNext();) {
	    	key = i.next();
	      	view = views.get(key);
	       	view.setVisit(false);
	       	sortViews.add(view);
	    }
	    // do the order
	    while (ordering) {
	    	up = false;
	      	view = sortViews.get(index);
	       	name = view.getName();
	       	// Dependencies are looked up by "schema.view", while the dependency names are used
	       	// directly as keys into views.
	       	deps = depends.get(view.getSchema().getName() + "." + name);
	       	//do nothing when this view: (1) is independent; (2) visited.
	       	if (deps == null || deps.isEmpty() || view.isVisit()) {
	       		index++;
	       	} else {
	       		depsSize = deps.size();
	        	view.setVisit(true);
	        	// check all the view this view depends on.
	        	for (int i = 0; i < depsSize; i++) {
	         		value = deps.get(i);
	         		depView = views.get(value);
	         		// need to change the view location.
	         		if (sortViews.indexOf(depView) > index) {
	         			sortViews.remove(depView);
	         			sortViews.add(index, depView);
	         			up = true;
	        		}
	        	}
	        	//all the view this view depends on is no behind this view.
	        	if (up == false) {
	        		index++;
	        	
	        	}
	        }
	        if (index >= size) {
        		ordering = false;
        	}
    	}

	    //store the result of visited.
	    for(int i=0;i<size;i++) {
	    	view = sortViews.get(i);
	    	try {
	    		// getOid can throw; the error is logged as fatal through the logger.
	    		viewSort.add(view.getOid());
	    	} catch (OBaseException e) {
	    		Logger.logFatal(0, 9000, e);
	    	}
	    }
	}

	/**
	 * write the view sort to the file
	 * 
	 * @throws OBaseException
	 */
	private void writeViewSort() throws OBaseException {
		// Each OID is written as a long, in sorted order, and the file is closed only when at
		// least one was written.
		if (this.viewSort.size() > 0) {
			for (int i = 0; i < this.viewSort.size(); i++) {
				viewSortFile.writeLong(this.viewSort.get(i));
			}

			try {
				viewSortFile.close();
			} catch (IOException e) {
				Logger.logFatal(0, 9000, e);
			}
		}
	}

	/**
	 * delete bad bk file
	 */
	public void deleteBadFile() {
		// Cleans up after a failed run. Each file is closed and deleted only if its object was
		// created and the file exists, so a partly finished init is handled. One IOException ends
		// the method, and the files later in the sequence are left as they are.
		try {
			if (this.bufferDataFile != null) {
				if(this.backupFile.exists()) {
					this.bufferDataFile.close();
					this.backupFile.delete();
				}
			}
			
			if (this.compressDataFile != null) {
				if(this.backupFile.exists()) {
					this.compressDataFile.getBkfile().close();
					this.backupFile.delete();
				}
			}
			
			if (this.bkFile != null) {
				if(this.defineFile.exists()) {
					this.bkFile.close();
					this.defineFile.delete();
				}
			}
			if(this.viewSortFile != null) {
				if(this.viewFile.exists()) {
					this.viewSortFile.close();
					this.viewFile.delete();
				}
			}
		} catch (IOException e) {
			Logger.logLog(0, "删除备份文件失败");
			e.printStackTrace();
		}
	}
}
