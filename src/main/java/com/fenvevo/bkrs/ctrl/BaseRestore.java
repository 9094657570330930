/*
 * Drives a logical restore of a backup file into the connected database, leaving each subclass to
 * decide through its abstract hooks which objects take part and how. init() must run first: it
 * starts logging, detects a zip or plain backup, optionally decrypts it, splits it, and opens the
 * definition file plus the table-data reader. doRestore() then checks the header against the
 * requested level and mode and walks each schema, creating sequences and types at once and
 * creating or locating tables, while views, procedures, synonyms and packages wait in shared maps
 * until every schema is done. After that, table data is loaded and the collected constraints are
 * created, indexes before the rest, followed by queued auto-increment and logging statements.
 * readBkContent() instead lists and counts each schema's objects against a read-only database
 * object built without a connection.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.BaseDbObj;
import com.fenvevo.bkrs.db.DataBaseObj;
import com.fenvevo.bkrs.db.EntityDbObj;
import com.fenvevo.bkrs.db.IndexDbObj;
import com.fenvevo.bkrs.db.PackageDbObj;
import com.fenvevo.bkrs.db.ProcDbObj;
import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.db.SeqDbObj;
import com.fenvevo.bkrs.db.SynonymDbObj;
import com.fenvevo.bkrs.db.TableConstraintDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.TypeDbObj;
import com.fenvevo.bkrs.db.ViewDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.BkHeaderFileObj;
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
import com.fenvevo.bkrs.file.addrtable.tableconstraint.IndexesAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.TableCnstAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.TriggersAddrTableFileObj;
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
import com.fenvevo.bkrs.file.dbobj.tableconstraint.TableConstraintFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.TriggerFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.UniqueFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.file.util.BufferedBackupFile;
import com.fenvevo.bkrs.file.util.CompressBackupFile;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.BytesCipher;
import com.fenvevo.bkrs.util.DateTimeManager;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.MergeTool;
import com.fenvevo.bkrs.util.OperaFile;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.VersionCompare;
import com.fenvevo.core.Encoding;
import com.fenvevo.excel.thread.ExcelThreadManager;
import com.fenvevo.util.sm4.SMS4Tool;
import com.fenvevo.util.sm4.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.dom4j.DocumentException;

public abstract class BaseRestore {
	/**
	 * Connection passed to the constructor; restore steps run their SQL through it and init()
	 * probes system columns with it, so the no-argument constructor leaves it null.
	 */
	protected DBAConnection baseConn = null;
	/**
	 * Definition-file reader opened by init(); the header object is built on it, doRestore()
	 * closes and deletes it, and restoreSchema and restoreOtherObjs ask it for the view-order
	 * list, so init() must run before any of them.
	 */
	protected BackupFile bkFile = null;

	/**
	 * At most one of these two data readers is set by init(), and only when table data is
	 * restored: the buffered one for a plain backup, the compressed one for a zip. The data loader
	 * uses whichever is non-null, preferring the buffered one.
	 */
	protected BufferedBackupFile buffDataFile = null;
	protected CompressBackupFile compressDataFile = null;
	/**
	 * Keyed by object oid and filled across all schemas; putting an oid that is already present
	 * replaces the object but keeps its first position, since LinkedHashMap order follows the
	 * first insertion.
	 */
	private LinkedHashMap otherObjs = new LinkedHashMap();// 有序的HashMap,按加入顺序恢复
	/**
	 * Refilled for each schema, so restoreSeqObjs only sees the current schema's sequences,
	 * visited in ascending key order.
	 */
	private TreeMap seqObjs = new TreeMap();
	/**
	 * Used only when the backup carries a view-order list; it is never cleared, so views from
	 * every schema gather here until restoreViewObjs replays them in that list's order.
	 */
	private TreeMap viewObjs = new TreeMap();
	/**
	 * Cleared per schema like the sequence map, and restored in key order straight after
	 * collection.
	 */
	private TreeMap typeObjs = new TreeMap();
	/**
	 * Table file objects in the order restoreTable handled them, across all schemas; each already
	 * has its live table attached, and restoreAllTableConstraints later walks this list for data
	 * and constraints.
	 */
	private ArrayList tableObjs = new ArrayList();
	/**
	 * Constraint, index and trigger file objects gathered from all tables, keyed by constraint oid
	 * so a later entry with the same oid replaces an earlier one, and replayed in ascending key
	 * order.
	 */
	private TreeMap tableConstraintsObjs = new TreeMap();
	/**
	 * Database the connection is on; restoreHeader binds the header to it and schemas are looked
	 * up, dropped or added through it.
	 */
	protected DataBaseObj dbObj;
	/**
	 * Static and public, so its contents outlive this instance; restoreSchemas runs each string in
	 * it as an update once constraints are done, but only when tables are marked for logging and
	 * logging is not enabled during the restore.
	 */
	public static ArrayList loggingTablesSQLs = new ArrayList();
	/**
	 * A private copy of the built-in key, so decrypt() can overwrite its leading bytes or replace
	 * it without altering GlobalConst.KEY; being static, a key entered once stays for later calls.
	 */
	protected static byte key[] = GlobalConst.KEY.clone();
	/**
	 * Number of listing lines shown between pauses in readBkContent.
	 */
	private static int ROW = 100;
	/**
	 * Per-schema object counts built by readBkContent and printed by showStatistics; null until
	 * readBkContent runs.
	 */
	private Map<String, ObjectCounter> ttlCounter = null;
	/**
	 * Auto-increment statements taken from restored tables, run after all constraints when the
	 * system table has the ATTISAUTO column.
	 */
	private List<String> tableColAutoList = new ArrayList<String>();

	public BaseRestore() {

	}

	/**
	 * The super-user check runs before the current database is looked up, so an exception it
	 * raises stops construction before dbObj is set.
	 */
	public BaseRestore(DBAConnection baseConn) throws OBaseException {
		this.baseConn = baseConn;
		DataBaseObj.checkSuperUser(this.baseConn);
		dbObj = DataBaseObj.getCurrentDB(this.baseConn);
	}

	/**
	 * Reads the header, settles the character set used for strings, and stops with a fatal error
	 * when the backup's level or mode exceeds what this restore was asked for.
	 */
	public void restoreHeader(BkHeaderFileObj obj) throws OBaseException {
		// 1.读入各版本Header组成对象
		obj.read();

		// 2.检查恢复级别和模式是否可以在此数据库进行恢复
		byte bkLevel = obj.getBkLevel();
		byte bkMode = obj.getBkMode();

	    // Four cases: with no charset given, the header's encoding index picks an entry of
	    // DB_ENCODING, or the JVM's file.encoding is used when the header has none; with a charset
	    // given, a header encoding that differs, ignoring case, makes the user confirm, and a
	    // matching or absent one keeps the given charset.
	    if(!RestoreParameter.hasStringCharSet ){
	       if(RestoreParameter.hasEncodeInHeader){
	    	   byte dbEncoding = obj.getDbEncoding();
	    	   RestoreParameter.stringCharSet = RestoreParameter.DB_ENCODING[dbEncoding];
	       }else{
	    	   RestoreParameter.stringCharSet =System.getProperty("file.encoding");
	       }
	    }else{
	    	if(RestoreParameter.hasEncodeInHeader){
	    		byte dbEncoding = obj.getDbEncoding();
	    		String charset =RestoreParameter.DB_ENCODING[dbEncoding];
	    		if(!charset.equalsIgnoreCase(RestoreParameter.stringCharSet)){
		    		// Re-prompts on any answer other than y or n in either case; y continues with
		    		// the given charset and n ends the whole process with status 0.
		    		Scanner scanner = new Scanner(System.in);
		    		String hold = "";
		    		// 字符集不一致时询问是否继续，输入n退出
		    		while(true){
						System.out.print(UniverLanguage.getString("LogicalBR.RestoreCharset.1")+ charset);
						System.out.println(UniverLanguage.getString("LogicalBR.RestoreCharset.2"));
	    		    hold = scanner.next();
	    		    if(!"y".equalsIgnoreCase(hold) && !"n".equalsIgnoreCase(hold))  continue;
	    		    
	    		    if("y".equalsIgnoreCase(hold)) break;
					System.exit(0);
	    		}
	    	}
	    }
	    }
	    
		// A mode of 0 from the subclass means follow the backup, so the mode comparison below can
		// only fail for an explicitly chosen mode.
		byte mode = getMode();
		if(mode == 0){//根据备份文件设置
			mode = bkMode;
		}
		String modeStr = (mode == GlobalConst.DEFINE_AND_DATA ? UniverLanguage.getString("LogicalBR.BaseRestore.3") :
						UniverLanguage.getString("LogicalBR.BaseRestore.33"));
		String bkModeStr = (bkMode == GlobalConst.DEFINE_AND_DATA ? UniverLanguage.getString("LogicalBR.BaseRestore.3") :
				UniverLanguage.getString("LogicalBR.BaseRestore.33"));

		// The check is skipped for SELECT_LEVEL. The single | evaluates both comparisons and
		// either being true is fatal: with a requested level of 1 and a backup level of 2 the
		// restore stops, while equal levels with mode 0 always pass.
		if (getLevel() != GlobalConst.SELECT_LEVEL && (bkLevel > getLevel() | bkMode > mode)) {
			Logger.logFatal(0, 2000, UniverLanguage.getString("LogicalBR.BaseRestore.0")
					+ BaseParameter.getLevelDescript(getLevel()) + "," + modeStr + UniverLanguage.getString("LogicalBR.BaseRestore.2") + 
					BaseParameter.getLevelDescript(obj.getBkLevel()) + "," + bkModeStr);
		}
		obj.setDataBaseObj(dbObj);
	}

	/**
	 * Restores every schema chosen by the subclass, then the deferred entities, then table data
	 * and constraints, then any logging statements; it always returns true, as per-schema failures
	 * are only logged.
	 */
	public boolean restoreSchemas(SchemasAddrTableFileObj obj) throws OBaseException {
		// 1.读入各版本SchemasAddrTableFileObj组成对象
		obj.read();
		// 2.根据恢复级别和恢复方式进行schema的恢复
		Object[] schemaObjs = getSchemasFromSchemasAddrTable(obj);
		// A failure inside one schema, of any Exception type, is logged with code 2002 and the
		// loop moves on, so tables queued before the failure still get their data and constraints
		// later.
		for (int i = 0; i < schemaObjs.length; i++) {
			SchemaFileObj schemaObj = (SchemaFileObj) schemaObjs[i];
			// 单个schema恢复出错时记录错误,继续恢复其它schema
			try {
				restoreSchema(schemaObj);
			} catch (Exception e) {
				Logger.logError(1, 2002, e);
			}
		}
		// 存储过程等的恢复要放在所有表恢复完毕后
		if (isRecreateOtherObjs()) {//恢复存储过程、视图、同义词、包
			restoreOtherObjs();
		}

		// 3.恢复表约束
		boolean recreateData = true;
		// Tests the subclass's own mode directly, not the effective one restoreHeader worked out;
		// only DEFINE_ONLY switches data loading off.
		if (getMode() == GlobalConst.DEFINE_ONLY) {
			recreateData = false;
		}
		restoreAllTableConstraints(isConstraint(), recreateData);

		// The statements run only after data and constraints, one by one in list order; the catch
		// sits outside the loop, so the first failing statement ends the rest and is reported as
		// fatal.
		if (isMarkLogging() && !enableLogging() && loggingTablesSQLs.size() > 0) {
			try {
				for (int i = 0; i < loggingTablesSQLs.size(); i++) {
					String sql = (String) loggingTablesSQLs.get(i);
					baseConn.executeUpdate(getLevel(), sql);
				}
			} catch (SQLException e) {
				Logger.logFatal(getLevel(), 5003, "", e);
			}
		}
		return true;

	}

	/**
	 * Creates, replaces or locates one schema, then creates its sequences and types at once,
	 * creates or locates its tables, and queues its views, procedures, synonyms and packages for
	 * restoreOtherObjs.
	 */
	public void restoreSchema(SchemaFileObj obj) throws OBaseException {
		Object[] rtSchema = null;
		String schemaName = "";
		String suffix = "";
		// Only schema-level and table-level restores may redirect objects into another schema; the
		// first element of getRtSchema() is that target name, shown in logs after an arrow.
		if (this instanceof SchemaLevelRestore || this instanceof TableLevelRestore) {
			rtSchema = getRtSchema();
		}
		if (rtSchema != null && rtSchema.length > 0) {
			schemaName = (String) rtSchema[0];
		}
		if (!schemaName.equals("")) {
			suffix = "--->" + schemaName;
		}

		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.4") + obj.getName() + suffix +
				UniverLanguage.getString("LogicalBR.BaseRestore.5"));
		// 1.读入各版本SchemaFileObj组成对象
		obj.read();

		SchemaDbObj schemaDbObj = obj.getSchemaDbObj();
		
		if(!schemaName.equals("")){//模式级和表级恢复时替换模式名
			schemaDbObj.setName(schemaName);
		}
		// 2.根据情况,创建或重建schema
		if (getLevel() != GlobalConst.TABLE_LEVEL && isRecreateSchema()) {
			// This branch runs only for recreation outside table level; a table-level restore
			// never drops or creates the schema.
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseRestore.6"));

			// A system schema is never dropped: a warning is logged and the existing one from the
			// database is used in place of the backup's.
			if (isSystemSchema(schemaDbObj)) {
				Logger.logWarning(1, 2009,
						UniverLanguage.getString("LogicalBR.BaseRestore.7") + schemaDbObj + UniverLanguage.getString("LogicalBR.BaseRestore.8"));
				Logger.logWarning(1, UniverLanguage.getString("LogicalBR.BaseRestore.9") + schemaDbObj.getName() + UniverLanguage.getString("LogicalBR.BaseRestore.10"));
				// 使用当前库中已有的系统模式
				schemaDbObj = (SchemaDbObj) dbObj.getChild(schemaDbObj);
			} else {
				try {
					if (dbObj.isContainChild(schemaDbObj)) {// 当前库中已存在此schema，先删除
						SchemaDbObj schema = dbObj.getSchemaDbObj(schemaDbObj);
						schema.delete();
						// The schema is marked as replaced only when an old one was dropped; a
						// fresh schema keeps whatever flag the backup object carried.
						schemaDbObj.setReCreated(true);
					}

					// The owner must exist before the schema is added, so a missing user is
					// created first with a warning (code 5109).
					String owner = schemaDbObj.getOwner();
					if (!dbObj.isContainUser(owner)) {
						// 模式的属主不存在时先创建该用户
						Logger.logWarning(1, 5109,
						UniverLanguage.getString("LogicalBR.BaseRestore.19") + obj.getName() + UniverLanguage.getString("LogicalBR.BaseRestore.1") +
						owner + UniverLanguage.getString("LogicalBR.BaseRestore.26"));
						dbObj.createUser(owner);
					}

					// A failure in drop, user creation or creation goes to logFatal with 2002 here
					// rather than to the caller's per-schema catch.
					dbObj.addChild(schemaDbObj);
				} catch (OBaseException e) {
					Logger.logFatal(1, 2002,
							UniverLanguage.getString("LogicalBR.BaseRestore.11") + schemaDbObj + UniverLanguage.getString("LogicalBR.BaseRestore.12"), e);
				}
			}
		}
		// Without recreation, or at table level, the schema must already exist; its live object
		// replaces the backup one and is marked as not recreated, and a missing schema throws
		// 2002, which restoreSchemas logs before moving to the next schema.
		if (!isRecreateSchema() || getLevel() == GlobalConst.TABLE_LEVEL) {// 从当前库中重新取得schema对象
			SchemaDbObj reSchemaDbObj = (SchemaDbObj) dbObj.getChild(schemaDbObj);
			if (reSchemaDbObj == null) {
				throw new OBaseException(2002, UniverLanguage.getString("LogicalBR.BaseRestore.13") + schemaDbObj + UniverLanguage.getString("LogicalBR.BaseRestore.14"));
			}
			schemaDbObj = reSchemaDbObj;
			schemaDbObj.setReCreated(false);
		}

		// Attaches the live schema to the file object before any of its children are read.
		obj.setDbObj(schemaDbObj);
		// 3.读入各版本*AddrTableFileObj组成对象
		SchemaContextAddrTableFileObj schemaContextAddrTable = obj.getSchemaCtx();
		// The context must be read before its address tables can be fetched, and each address
		// table is read before its entries are listed below. Packages may be absent and types are
		// read only when VersionCompare.BACKUP_TYPE is set, so both can stay null.
		schemaContextAddrTable.read();
		SeqsAddrTableFileObj seqsAddrTableFileObj = schemaContextAddrTable.getSeqsAddrTableFileObj();
		seqsAddrTableFileObj.read();
		TablesAddrTableFileObj tablesAddrTableFileObj = schemaContextAddrTable.getTablesAddrTableFileObj();
		tablesAddrTableFileObj.read();
		ViewsAddrTableFileObj viewsAddrTableFileObj = schemaContextAddrTable.getViewsAddrTableFileObj();
		viewsAddrTableFileObj.read();
		ProcsAddrTableFileObj procsAddrTableFileObj = schemaContextAddrTable.getProcsAddrTableFileObj();
		procsAddrTableFileObj.read();
		SynonymsAddrTableFileObj synonymsAddrTableFileObj = schemaContextAddrTable.getSynonymsAddrTableFileObj();
		synonymsAddrTableFileObj.read();
		PackageAddrTableFileObj packagesAddrTableFileObj = schemaContextAddrTable.getPackagesAddrTableFileObj();
		if (packagesAddrTableFileObj != null) {
			packagesAddrTableFileObj.read();
		}
		TypeAddrTableFileObj typesAddrTableFileObj = null;
		if (VersionCompare.BACKUP_TYPE) {
			typesAddrTableFileObj = schemaContextAddrTable.getTypeAddrTableFileObj();
			if (typesAddrTableFileObj != null) {
				typesAddrTableFileObj.read();
			}
		}
		// 4.*AddrTableFileObj->FileObj集合
		Object[] tableObjs = getTablesFromTablesAddrTable(tablesAddrTableFileObj);
		Object[] viewObjs = getViewsFromViewsAddrTable(viewsAddrTableFileObj);
		Object[] seqObjs = getSeqsFromSeqsAddrTable(seqsAddrTableFileObj);
		Object[] procObjs = getProcsFromProcsAddrTable(procsAddrTableFileObj);
		Object[] synonymObjs = getSynonymsFromSynonymsAddrTable(synonymsAddrTableFileObj);
		Object[] packageObjs = null;
		if (packagesAddrTableFileObj != null) {
			packageObjs = getPackagesFromPackagesAddrTable(packagesAddrTableFileObj);
		}

		Object[] typeObjs = null;
		if (typesAddrTableFileObj != null && VersionCompare.BACKUP_TYPE) {
			typeObjs = getTypesFromTypesAddrTable(typesAddrTableFileObj);
		}

		// 5.序列先于表恢复
		this.seqObjs.clear();
		// The map was just cleared, so restoreSeqObjs below creates only this schema's sequences;
		// each file is read first to build its object, keyed by oid.
		if (seqObjs != null && isRestoreSeq()) {
			for (int i = 0; i < seqObjs.length; i++) {
				SeqFileObj objSeq = (SeqFileObj) seqObjs[i];
				objSeq.read();
				SeqDbObj seqDbObj = objSeq.getSeqDbObj();
				this.seqObjs.put(seqDbObj.getOid(), seqDbObj);
			}
			restoreSeqObjs();
		}

		// Each table is created or located by restoreTable and queued; its data and constraints
		// wait until every schema is done.
		if (tableObjs != null) {
			Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseRestore.15") + obj.getName() + suffix + UniverLanguage.getString("LogicalBR.BaseRestore.16"));
			for (int i = 0; i < tableObjs.length; i++) {
				TableFileObj objTable = (TableFileObj) tableObjs[i];
				restoreTable(objTable);
			}
			Logger.logLog(1, obj.getName() + suffix + UniverLanguage.getString("LogicalBR.BaseRestore.16_1"));
		}

		// Views are always deferred: with a view-order list in the backup they go to viewObjs for
		// ordered replay, otherwise into otherObjs alongside procedures and the rest.
		if (viewObjs != null && isRestoreView()) {
			for (int i = 0; i < viewObjs.length; i++) {
				((ViewFileObj) viewObjs[i]).read();
				ViewDbObj objViewDb = ((ViewFileObj) viewObjs[i]).getViewDbObj();
				// 备份文件中带视图顺序时按该顺序单独恢复
				if (bkFile.getViewOidList() != null) {
					this.viewObjs.put(objViewDb.getOid(), objViewDb);
				} else {
					otherObjs.put(objViewDb.getOid(), objViewDb);
				}
			}
		}

		this.typeObjs.clear();
		// Unlike views, procedures, synonyms and packages, types are created straight away, within
		// this schema's pass and after its tables.
		if (VersionCompare.BACKUP_TYPE && typeObjs != null && isRestoreType()) {
			int sizeType = typeObjs.length;
			for (int i = 0; i < sizeType; i++) {
				((TypeFileObj) typeObjs[i]).read();
				TypeDbObj objTypeDb = ((TypeFileObj) typeObjs[i]).getTypeDbObj();
				this.typeObjs.put(objTypeDb.getOid(), objTypeDb);
			}
			restoreTypeObjs();
		}


		// Procedures, synonyms and packages are only read here; creation waits for
		// restoreOtherObjs after every schema is done, in the order they were put.
		if (procObjs != null && isRestoreProc()) {
			for (int i = 0; i < procObjs.length; i++) {
				((ProcFileObj) procObjs[i]).read();
				ProcDbObj objProcDb = ((ProcFileObj) procObjs[i]).getProcDbObj();
				otherObjs.put(objProcDb.getOid(), objProcDb);
			}
		}

		if (synonymObjs != null && isRestoreSynonym()) {
			for (int i = 0; i < synonymObjs.length; i++) {
				((SynonymFileObj) synonymObjs[i]).read();
				SynonymDbObj objSynonymDb = ((SynonymFileObj) synonymObjs[i]).getSynonymDbObj();
				otherObjs.put(objSynonymDb.getOid(), objSynonymDb);
			}
		}

		if (packageObjs != null && isRestorePackage()) {
			int sizePackage = packageObjs.length;
			for (int i = 0; i < sizePackage; i++) {
				((PackageFileObj) packageObjs[i]).read();
				PackageDbObj objPackageDb = ((PackageFileObj) packageObjs[i]).getPackageDbObj();
				otherObjs.put(objPackageDb.getOid(), objPackageDb);
			}
		}
		Logger.logLog(0, obj.getName() + suffix + UniverLanguage.getString("LogicalBR.BaseRestore.17"));
		Logger.logLog(0, "");
	}

	/**
	 * Creates or locates one table from its file object and queues it; no rows are loaded here.
	 */
	public void restoreTable(TableFileObj obj) throws OBaseException {
		Logger.logLog(2, UniverLanguage.getString("LogicalBR.BaseRestore.18") + obj.getTableDbObj().getSchema().getName() + "." + obj.getTableDbObj().getName() + UniverLanguage.getString("LogicalBR.BaseRestore.20"));

		// 1.读入table文件
		obj.read(isMarkLogging());

		TableDbObj tableObj = obj.getTableDbObj();

		// 2.重置存储空间
		SchemaDbObj tableObjSchema = tableObj.getSchema();
		// An empty tablespace name from the subclass keeps the one stored in the backup.
		String tableStorageTS = getTableStorageTS();
		String indexStorageTS = getIndexStorageTS();
		if (!"".equals(tableStorageTS)) {
			tableObj.setTableStorageTS(tableStorageTS);
		}
		if (!"".equals(indexStorageTS)) {
			tableObj.setIndexStorageTS(indexStorageTS);
		}

		// 3.创建或重建表
		if (isRecreateTable()) {
			try {
				// An existing table of the same name is dropped first; the new one is marked
				// recreated and created with the logging flags, and any failure goes to logFatal
				// with code 2003.
				if (tableObjSchema.isContainChild(tableObj)) {
					BaseDbObj existingTable = tableObjSchema.getChild(tableObj);
					existingTable.delete();
				}
				tableObj.setReCreated(true);
				tableObjSchema.addChild(tableObj, enableLogging(), isMarkLogging());
			} catch (OBaseException e) {
				Logger.logFatal(2, 2003, UniverLanguage.getString("LogicalBR.BaseRestore.21")
						+ tableObj + UniverLanguage.getString("LogicalBR.BaseRestore.22"), e);
			}
		} else {// 不重建,使用当前库中已有的表
			// Without recreation the live table stands in for the backup one and must exist, else
			// 2003 is thrown and, through restoreSchemas, the rest of that schema's work is
			// skipped.
			TableDbObj currentTable = (TableDbObj) tableObjSchema.getChild(tableObj);
			if (currentTable == null) {
				throw new OBaseException(2003, UniverLanguage.getString("LogicalBR.BaseRestore.23") + tableObj
						+ UniverLanguage.getString("LogicalBR.BaseRestore.24"));
			}
			// the partitions chosen for the restore go with the table
			currentTable.setBkrtAll(tableObj.getBkrtAll());
			currentTable.getPartArgs().addAll(tableObj.getPartArgs());
			tableObj = currentTable;
			// Only the reuse path makes this call; a recreated table never gets it.
			if(RestoreParameter.getReDataMode().intValue()>0){
				tableObj.addTempChild(tableObj);			
			}						
		}

		// The file object now points at the live table, which is what restoreAllTableConstraints
		// loads data into.
		obj.setDbObj(tableObj);
		
		tableObjs.add(obj);
	}

	/**
	 * Creates the deferred entities in insertion order; an entity whose kind is switched off is
	 * reported with code 2001 instead. Ordered views from viewObjs follow, so with a view-order
	 * list they come after every procedure, synonym and package.
	 */
	public void restoreOtherObjs() throws OBaseException {
		Object[] entityObjs = otherObjs.values().toArray();
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.42"));
		for (int i = 0; i < entityObjs.length; i++) {
			boolean isOptionOn = (entityObjs[i] instanceof ViewDbObj && isRestoreView())
					|| (entityObjs[i] instanceof ProcDbObj && isRestoreProc())
					|| (entityObjs[i] instanceof SynonymDbObj && isRestoreSynonym())
					|| (entityObjs[i] instanceof PackageDbObj && isRestorePackage());
			if (isOptionOn) {
				EntityDbObj obj = (EntityDbObj) entityObjs[i];
				restoreOtherEntityObject(obj);
			} else {
				Logger.logFatal(1, 2001, UniverLanguage.getString("LogicalBR.BaseRestore.25")
						+ entityObjs[i] + "\n");
			}
		}
		if (bkFile.getViewOidList() != null) {
			restoreViewObjs();
		}
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.43"));
		Logger.logLog(0, "");
	}

	/**
	 * Creates the current schema's sequences; the per-object option check mirrors
	 * restoreOtherObjs, so a non-sequence entry or a disabled option is reported with 2001.
	 */
	public void restoreSeqObjs() throws OBaseException {
		Object[] entityObjs = seqObjs.values().toArray();
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.66") + "：");

		for (int i = 0; i < entityObjs.length; i++) {
			if (entityObjs[i] instanceof SeqDbObj && isRestoreSeq()) {
				EntityDbObj obj = (EntityDbObj) entityObjs[i];
				restoreOtherEntityObject(obj);
			} else {
				Logger.logFatal(1, 2001, UniverLanguage.getString("LogicalBR.BaseRestore.25")
						+ entityObjs[i] + "\n");
			}
		}
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.67"));
		Logger.logLog(0, "");
	}

	/**
	 * Replays views in the backup's recorded order when views are enabled, otherwise does nothing.
	 */
	public void restoreViewObjs() throws OBaseException {		
		if(isRestoreView()){// 按备份文件中的视图顺序恢复
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.68") + "：");
		// The view-order list holds the oids of every view in the file, in creation order; those
		// of views not collected for this restore are passed over.
		for (int i = 0; i < bkFile.getViewOidList().size(); i++) {
			Object view = viewObjs.get(bkFile.getViewOidList().get(i));
			// A non-null entry that is not a view is reported with 2001 and not created.
			if (view instanceof ViewDbObj) {
				restoreOtherEntityObject((ViewDbObj) view);
			} else if (view != null) {
				Logger.logFatal(1, 2001, UniverLanguage.getString("LogicalBR.BaseRestore.25")
						+ view + "\n");
			}
		}
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.69"));
		Logger.logLog(0, "");
		}
	}

	/**
	 * Creates the collected types in key order; it does nothing when types are disabled, and the
	 * inner re-check keeps a non-type entry from being created.
	 */
	public void restoreTypeObjs() throws OBaseException {
		if (isRestoreType()) {
			Object[] entityObjs = typeObjs.values().toArray();
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.70") + "：");

			for (int i = 0; i < entityObjs.length; i++) {
				if (entityObjs[i] instanceof TypeDbObj && isRestoreType()) {
					EntityDbObj obj = (EntityDbObj) entityObjs[i];
					restoreOtherEntityObject(obj);
				} else {
					Logger.logFatal(1, 2001, UniverLanguage.getString("LogicalBR.BaseRestore.25")
							+ entityObjs[i] + "\n");
				}
			}
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.71"));
			Logger.logLog(0, "");
		}
	}

	/**
	 * These switches are queried at each use, not stored: isRestoreSeq(), for instance, is read
	 * when sequences are collected and again per object in restoreSeqObjs.
	 */
	protected abstract boolean isRestoreSeq();

	protected abstract boolean isRestoreProc();

	protected abstract boolean isExcludeTable();

	protected abstract boolean isMarkLogging();

	protected abstract boolean isRestoreView();

	protected abstract boolean isRestoreSynonym();

	protected abstract boolean isRestorePackage();

	protected abstract boolean isRestoreType();

	/**
	 * These three pass straight to restoreOtherEntityObject and add nothing of their own.
	 */
	protected void restoreViewDbObject(ViewDbObj obj) throws OBaseException {
		restoreOtherEntityObject(obj);
	}

	protected void restoreProcDbObject(ProcDbObj obj) throws OBaseException {
		restoreOtherEntityObject(obj);
	}

	protected void restoreSeqDbObject(SeqDbObj obj) throws OBaseException {
		restoreOtherEntityObject(obj);
	}

	/**
	 * 恢复视图、存储过程、序列、同义词、包和类型等实体对象
	 * 
	 * @param obj
	 *            待恢复的实体对象
	 * @throws OBaseException
	 */
	protected void restoreOtherEntityObject(EntityDbObj obj) throws OBaseException {
		// Chooses a localized kind label for the log line, blank for any other kind, then either
		// replaces the object or checks that it is present.
		SchemaDbObj schemaOfObj = obj.getSchema();
		// 对象类型描述
		String typeEntityDb = "";
		if (obj instanceof ViewDbObj) {
			typeEntityDb = UniverLanguage.getString("LogicalBR.BaseRestore.44");
		} else if (obj instanceof ProcDbObj) {
			typeEntityDb = UniverLanguage.getString("LogicalBR.BaseRestore.55");
		} else if (obj instanceof SeqDbObj) {
			typeEntityDb = UniverLanguage.getString("LogicalBR.BaseRestore.54");
		} else if (obj instanceof SynonymDbObj) {
			typeEntityDb = UniverLanguage.getString("LogicalBR.BaseRestore.57");
		} else if (obj instanceof PackageDbObj) {
			typeEntityDb = UniverLanguage.getString("LogicalBR.BaseRestore.58");
		}else if (obj instanceof TypeDbObj) {
			typeEntityDb = UniverLanguage.getString("LogicalBR.BaseRestore.65");
		}

		String objName = typeEntityDb + schemaOfObj.getName() + "." + obj.getName();
		Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseRestore.4") + objName);
		// In recreate mode an existing object of the same identity is dropped before the new one
		// is added; a failure is logged as an error (2004) and the method returns, so the caller
		// goes on to the next object.
		if (isRecreateOtherObjs()) {
			// 已存在时先删除再创建
			try {
				if (schemaOfObj.isContainChild(obj)) {
					BaseDbObj existingObj = schemaOfObj.getChild(obj);
					existingObj.delete();
				}
				schemaOfObj.addChild(obj);
			} catch (OBaseException e) {
				Logger.logError(1, 2004, UniverLanguage.getString("LogicalBR.BaseRestore.27") + obj
						+ UniverLanguage.getString("LogicalBR.BaseRestore.28"), e);
				return;
			}
		} else {
			// Otherwise the object must already be in the schema; a missing one is logged with
			// 2004 and nothing is created.
			BaseDbObj bObj = schemaOfObj.getChild(obj);
			if (bObj == null) {
				Logger.logError(1, 2004, UniverLanguage.getString("LogicalBR.BaseRestore.29") + obj
						+ UniverLanguage.getString("LogicalBR.BaseRestore.30"));
				return;
			} else {
				EntityDbObj entityObj = (EntityDbObj) bObj;
			}
		}
	}


	/**
	 * 恢复表数据并收集表约束,然后先恢复索引,再恢复其它表约束和触发器
	 * 
	 * @param isRestoreConstraint
	 *            是否恢复约束
	 * @param isRestoreData
	 *            是否恢复数据
	 * @throws OBaseException
	 */
	protected void restoreAllTableConstraints(boolean isRestoreConstraint, boolean isRestoreData) throws OBaseException {
		// Stays false when Excel mapping cannot start, which keeps table data from loading;
		// outside Excel mode it is set true unconditionally.
		boolean excelFlag = false;

		// With neither constraints nor data wanted, no table is read and nothing is collected, so
		// the passes below find nothing to do.
		if (isRestoreConstraint || isRestoreData) {
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.31"));
			// 映射Excel数据文件时创建线程池,最后统一释放
			if (BaseParameter.isExcel()) {
				// A missing Excel directory or file, or an unknown mapping type, returns at once:
				// no data, no constraints, no auto-increment statements and no closing log line.
				int mappingType = BaseParameter.getMappingExcelType();
				switch (mappingType) {
				case BaseParameter.EXCEL_MAPPING_TABLE:
					File fileBasePath = new File(BaseParameter.getExcelFileBasePath());
					if (fileBasePath.exists() && fileBasePath.isDirectory()) {
						excelFlag = true;
						ExcelThreadManager.createManager(fileBasePath.getAbsolutePath());
					} else {
						Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.61"));
						return;
					}
					break;
				case BaseParameter.EXCEL_MAPPING_ALLTABLE:
					File fileAbsolutePath = new File(BaseParameter.getExcelFileAbsolutePath());
					if (fileAbsolutePath.exists()) {
						excelFlag = true;
						ExcelThreadManager.createManager(fileAbsolutePath.getAbsolutePath());
					} else {
						Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.61"));
						return;
					}
					break;
				default:
					return;
				}
			} else {
				excelFlag = true;
			}
			// Each queued table file is re-read and its context listed; constraint address tables
			// are collected and data entries loaded in the same sweep, table by table.
			for (int i = 0; i < tableObjs.size(); i++) {
				TableFileObj obj = (TableFileObj) tableObjs.get(i);
				obj.read(isMarkLogging());
				// 读入表上下文地址表
				TableCtxAddrTableFileObj cntxFileObj = obj.getContext();
				cntxFileObj.read();
				for (BaseFileObj addrTableObj : (Collection<BaseFileObj>) cntxFileObj.getFileObjMap().values()) {
					if ((addrTableObj instanceof TableCnstAddrTableFileObj)) {
						// Constraint entries are collected only for recreated tables; within them
						// indexes need isRestoreIndex() and triggers need isRestoreTrigger(),
						// while other kinds pass. So when tables are reused, tableConstraintsObjs
						// stays empty and both passes below do nothing.
						if (isRecreateTable()
								&& (!(addrTableObj instanceof IndexesAddrTableFileObj) || isRestoreIndex())
								&& (!(addrTableObj instanceof TriggersAddrTableFileObj) || isRestoreTrigger())) {
							TableCnstAddrTableFileObj fileObj = (TableCnstAddrTableFileObj) addrTableObj;
							addTableConstraints(fileObj);

						}
					} else if (addrTableObj instanceof TableDataFileObj && isRestoreData && excelFlag) {
						// 恢复表数据
						TableDataFileObj tableDataFileObj = (TableDataFileObj) addrTableObj;
						// Reached only for data entries when data is wanted and Excel setup
						// succeeded or was not needed; loading also needs isRestoreTableData().
						if (isRestoreTableData()) {
						// The buffered reader is preferred; with a zip backup it is null and the
						// compressed reader is used.
						tableDataFileObj.setDataFile(buffDataFile ==null?compressDataFile:buffDataFile);

						Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseRestore.32") + tableDataFileObj.getTableDbObj().getSchema().getName()
								+ "." + tableDataFileObj.getTableDbObj().getName() + UniverLanguage.getString("LogicalBR.BaseRestore.34") + DateTimeManager.simpleDateFormat.format(new Date())
								+ " **");

							TableDbObj dataTableObj = tableDataFileObj.getTableDbObj();
							// Clearing runs before the read, so loaded rows land in an empty table
							// when the subclass asks for it.
							if (isDeleteTableData()) {
								dataTableObj.deleteData();// 先清空表数据
							}
							tableDataFileObj.read();
						}
						// 不重建表时按需重建已有索引
						if (isRestoreTableData() && !isRecreateTable() && tableDataFileObj.isBuildIndex()) {
							// Reused tables get their existing indexes rebuilt after the load when
							// the data file asks for it, each named as "schema"."index". The try
							// surrounds the loop, so the first failed rebuild (5262) skips the
							// rest for that table.
							TableDbObj tableObj = obj.getTableDbObj();
							try {
								if (tableObj.getIndexList() != null && !tableObj.getIndexList().isEmpty()) {
									for (Iterator iterator = tableObj.getIndexList().keySet().iterator(); iterator.hasNext();) {
										Object indexKey = iterator.next();
										IndexDbObj index = (IndexDbObj) tableObj.getIndexList().get(indexKey);
										tableObj.rebuildIndex("\"" + tableObj.getSchema().getName() + "\".\"" + index.getName() + "\"");
									}
								}
							} catch (OBaseException e) {
								Logger.logError(1, 5262, "", e);
							}
						}
					}

				}

				// 记录需要恢复的自增列
				TableDbObj tableDbObj = obj.getTableDbObj();
				// A non-empty auto-increment statement is queued for every table in the list,
				// whether or not its data was loaded.
				if(!"".equals(tableDbObj.getColumnAutoIncrement())){
					tableColAutoList.add(tableDbObj.getColumnAutoIncrement());
				}
				
			}
		}
		//释放excel线程池资源
		if (BaseParameter.isExcel() && excelFlag) {
			// The pool is released only after every table's data has been read; excelFlag alone is
			// true outside Excel mode, hence the isExcel() check.
			ExcelThreadManager.release();
		}
		// Snapshot of the collected constraints in ascending key order, used by both passes below.
		Object[] tableConstraints = tableConstraintsObjs.values().toArray();

		// 先恢复索引
		for (int j = 0; j < tableConstraints.length; j++) {
			TableConstraintFileObj tableConstraintFileObj = (TableConstraintFileObj) tableConstraints[j];
			if (tableConstraintFileObj instanceof IndexFileObj) {

				Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseRestore.4") + UniverLanguage.getString("LogicalBR.BaseRestore.49")
						+ tableConstraintFileObj.getName());
				// A failure is logged with 2006 and the next index follows.
				try {
					restoreTableConstraint(tableConstraintFileObj);
				} catch (OBaseException e) {
					Logger.logError(1, 2006, UniverLanguage.getString("LogicalBR.BaseRestore.35")
							+ tableConstraintFileObj + UniverLanguage.getString("LogicalBR.BaseRestore.36"), e);
				}
			}
		}
		// 再恢复主键、外键、唯一、检查约束和触发器
		for (int j = 0; j < tableConstraints.length; j++) {
			TableConstraintFileObj tableConstraintFileObj = (TableConstraintFileObj) tableConstraints[j];
			String constraintsType = "";

			// The label is set only for kinds that will be restored; with constraints off,
			// foreign, unique and check entries keep an empty label and are filtered out just
			// below.
			if (tableConstraintFileObj instanceof PkFileObj) {
				constraintsType = UniverLanguage.getString("LogicalBR.BaseRestore.47");
			} else if (tableConstraintFileObj instanceof FkFileObj && isRestoreConstraint) {
				constraintsType = UniverLanguage.getString("LogicalBR.BaseRestore.48");
			} else if (tableConstraintFileObj instanceof IndexFileObj) {
				continue;
			} else if (tableConstraintFileObj instanceof UniqueFileObj && isRestoreConstraint) {
				constraintsType = UniverLanguage.getString("LogicalBR.BaseRestore.50");
			} else if (tableConstraintFileObj instanceof CheckFileObj && isRestoreConstraint) {
				constraintsType = UniverLanguage.getString("LogicalBR.BaseRestore.51");
			} else if (tableConstraintFileObj instanceof TriggerFileObj) {
				constraintsType = UniverLanguage.getString("LogicalBR.BaseRestore.56");
			}

			// && binds tighter than ||, so the test reads: constraints on, or not a foreign,
			// unique or check constraint. Example: with constraints off, a unique constraint is
			// skipped while a primary key or trigger is still created.
			if (isRestoreConstraint || !(tableConstraintFileObj instanceof FkFileObj) && !(tableConstraintFileObj instanceof UniqueFileObj)
					&& !(tableConstraintFileObj instanceof CheckFileObj)) {

				Logger.logLog(1, UniverLanguage.getString("LogicalBR.BaseRestore.4") + constraintsType + tableConstraintFileObj.getName());
				try {
					restoreTableConstraint(tableConstraintFileObj);
				} catch (OBaseException e) {
					Logger.logError(1, 2006, UniverLanguage.getString("LogicalBR.BaseRestore.35") + tableConstraintFileObj + UniverLanguage.getString("LogicalBR.BaseRestore.36"), e);
				}
			}

		}
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.31_1"));
				//补充ATTISAUTO
		if (BaseParameter.hasATTISAUTO){
			 // Runs only when init() found the ATTISAUTO column; each statement runs on its own
			 // and a failure is logged with 2006 without stopping the next.
			 if(tableColAutoList.size()>0){
				 Logger.logLog(0, "");
				 Logger.logLog(0,UniverLanguage.getString("LogicalBR.BaseRestore.72") + "：");
				 for (int j = 0; j < tableColAutoList.size(); j++) {
					 String restoreIdentity =  tableColAutoList.get(j);
					 Logger.logLog(1,UniverLanguage.getString("LogicalBR.BaseRestore.73")+"："+restoreIdentity);
					 try {
						 baseConn.executeUpdate(2, restoreIdentity);
					 } catch (SQLException e) {
						Logger.logError(1, 2006, UniverLanguage.getString("LogicalBR.BaseRestore.73")+"："+restoreIdentity + UniverLanguage.getString("LogicalBR.BaseRestore.36"), e);
					}
				 }
				 Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.74"));
				 Logger.logLog(0, "");
			}
		}
	}

	protected abstract boolean isRestoreTrigger();

	protected abstract boolean isRestoreTableData();

	protected abstract boolean isDeleteTableData();

	protected abstract boolean isRestoreIndex();

	protected abstract boolean isReadBkContent();

	/**
	 * Reads one table's constraint address table and stores every entry by its object's oid.
	 * Foreign keys are read with the validation flag and indexes with the logging flag; other
	 * kinds take the plain read.
	 */
	protected void addTableConstraints(TableCnstAddrTableFileObj obj) throws OBaseException {
		obj.read();
		for (TableConstraintFileObj tableConstraintFileObj : (Collection<TableConstraintFileObj>) obj.getFileObjMap().values()) {
			if (tableConstraintFileObj instanceof FkFileObj) {
				tableConstraintFileObj.read(checkValidate());
			} else if (tableConstraintFileObj instanceof IndexFileObj) {
				tableConstraintFileObj.read(enableLogging());
			} else {
				// 其它表约束对象
				tableConstraintFileObj.read();

			}
			tableConstraintsObjs.put(tableConstraintFileObj.getDbObj().getOid(), tableConstraintFileObj);
		}
	}

	/**
	 * Re-reads the entry with the same flags as addTableConstraints, then attaches it to its
	 * table. A read failure propagates to the caller, while a failure to add is only logged here
	 * (2005).
	 */
	protected void restoreTableConstraint(TableConstraintFileObj obj) throws OBaseException {
		TableConstraintDbObj tableConstraintObj = null;
		TableDbObj tableObj = null;
		String constraintFullName;
		if (obj instanceof FkFileObj) {
			obj.read(checkValidate());
		} else if (obj instanceof IndexFileObj) {
			obj.read(enableLogging());
		} else {
			obj.read();
		}
		try {
			tableConstraintObj = obj.getTableConstraintDbObj();
			tableObj = tableConstraintObj.getTable();
			constraintFullName = tableConstraintObj.getFullName();
			Object[] rtSchema = getRtSchema();
			// With no target schema the generic addChild is used for every kind; with one, unique,
			// trigger and check constraints are told apart by the prefix of their full name and
			// get their own adders.
			if (rtSchema == null || rtSchema.length == 0) {
				tableObj.addChild(tableConstraintObj);
			} else if (constraintFullName.startsWith("UNIQUE")) {
				tableObj.addUniqueChild(tableConstraintObj);
			} else if (constraintFullName.startsWith("TRIGGER")) {
				tableObj.addTriggerChild(tableConstraintObj);
			} else if (constraintFullName.startsWith("CHECK")) {
				tableObj.addCheckChild(tableConstraintObj);
			} else {
				tableObj.addChild(tableConstraintObj);
			}

		} catch (OBaseException e) {
			Logger.logError(1, 2005, UniverLanguage.getString("LogicalBR.BaseRestore.37")
					+ tableConstraintObj + UniverLanguage.getString("LogicalBR.BaseRestore.38"), e);
		}
	}

	/**
	 * Reads and adds every constraint of one table at once, all with the plain read and without
	 * the ordering or kind filters of restoreAllTableConstraints; each failed add is logged (2005)
	 * and the loop goes on.
	 */
	protected void restoreTableConstraints(TableCnstAddrTableFileObj obj) throws OBaseException {
		TableDbObj tdObj = obj.getTableDbObj();
		obj.read();
		for (Iterator iterator = obj.getFileObjMap().values().iterator(); iterator.hasNext();) {
			TableConstraintDbObj cDbObj = null;

			TableConstraintFileObj constraintFileObj = (TableConstraintFileObj) iterator.next();
			constraintFileObj.read();
			try {
				cDbObj = constraintFileObj.getTableConstraintDbObj();
				tdObj.addChild(cDbObj);
			} catch (OBaseException e) {
				Logger.logError(0, 2005, UniverLanguage.getString("LogicalBR.BaseRestore.39")
						+ cDbObj + UniverLanguage.getString("LogicalBR.BaseRestore.40"), e);
			}
		}
	}

	/**
	 * Each subclass returns the file objects of the given kind that take part in this restore;
	 * callers cast the entries to the matching file-object class.
	 */
	protected abstract Object[] getSchemasFromSchemasAddrTable(SchemasAddrTableFileObj obj) throws OBaseException;

	/**
	 * Null or empty means objects keep their own schema; otherwise element 0 is the target schema
	 * name, used by restoreSchema and by the constraint dispatch in restoreTableConstraint.
	 */
	protected abstract Object[] getRtSchema() throws OBaseException;

	protected abstract Object[] getSeqsFromSeqsAddrTable(SeqsAddrTableFileObj seqsAddrTableFileObj) throws OBaseException;

	protected abstract Object[] getProcsFromProcsAddrTable(ProcsAddrTableFileObj procsAddrTableFileObj) throws OBaseException;

	protected abstract Object[] getTablesFromTablesAddrTable(TablesAddrTableFileObj tablesAddrTableFileObj) throws OBaseException;

	protected abstract Object[] getViewsFromViewsAddrTable(ViewsAddrTableFileObj viewsAddrTableFileObj) throws OBaseException;

	protected abstract Object[] getSynonymsFromSynonymsAddrTable(SynonymsAddrTableFileObj synonymsAddrTableFileObj) throws OBaseException;

	protected abstract Object[] getPackagesFromPackagesAddrTable(PackageAddrTableFileObj packagesAddrTableFileObj) throws OBaseException;

	protected abstract Object[] getTypesFromTypesAddrTable(TypeAddrTableFileObj typesAddrTableFileObj) throws OBaseException;

	protected abstract Object[] getTriggersFromTable(TableFileObj tableFileObj) throws OBaseException;

	protected abstract Object[] getIndexesFromTable(TableFileObj tableFileObj) throws OBaseException;

	protected abstract Object[] getChecksFromTable(TableFileObj tableFileObj) throws OBaseException;

	protected abstract Object[] getUniquesFromTable(TableFileObj tableFileObj) throws OBaseException;

	protected abstract Object[] getFksFromTable(TableFileObj tableFileObj) throws OBaseException;

	protected abstract Object[] getPksFromTable(TableFileObj tableFileObj) throws OBaseException;

	protected abstract byte getLevel();

	/**
	 * 0 means take the mode recorded in the backup, as restoreHeader shows.
	 */
	protected abstract byte getMode();

	protected abstract boolean isRecreateSchema();

	protected abstract boolean isRecreateTable();

	protected abstract boolean recreateParTable(ArrayList pars);

	protected abstract boolean isRecreateOtherObjs();

	protected abstract boolean isIgnore();

	protected abstract boolean checkValidate();

	protected abstract boolean enableLogging();

	/**
	 * 判断是否为系统模式
	 * 
	 * @return
	 */
	protected boolean isSystemSchema(SchemaDbObj schemaDbObj) {
		// Matches the name, ignoring case, against five fixed system schema names; restoreSchema
		// never drops a match.
		String shName = schemaDbObj.getName();
		boolean isSystem = false;
		if (shName.equalsIgnoreCase("SYSDBA") || shName.equalsIgnoreCase("PUBLIC") || shName.equalsIgnoreCase("SYS_GLOBAL_TEMP")
				|| shName.equalsIgnoreCase("SYSAUDIT") || shName.equalsIgnoreCase("SYSSECURE")) {
			isSystem = true;
		}
		return isSystem;
	}

	protected abstract boolean isConstraint();

	protected abstract String getLogFilePath();

	protected abstract String getBkFilePath();

	/**
	 * Returns the live map, not a copy, so changes made through it alter what restoreOtherObjs
	 * will create.
	 */
	protected LinkedHashMap getOtherObjs() {
		return otherObjs;
	}

	protected TreeMap getSeqObjs() {
		return seqObjs;
	}

	/**
	 * Runs header check, schema restore and file cleanup in that order; init() must already have
	 * opened bkFile and the data readers.
	 */
	public void doRestore() throws OBaseException {
		Date startDate = new Date();
		Logger.logLog(0,UniverLanguage.getString("LogicalBR.BaseRestore.45"));
		BkHeaderFileObj obj = new BkHeaderFileObj(bkFile);
		// 1.读入HeaderFileObj,并设置dbObj
		restoreHeader(obj);
		// 2.恢复各schema
		restoreSchemas(obj.getSchemasTable());
		Logger.logLog(0,UniverLanguage.getString("LogicalBR.BaseRestore.46"));
		try {
			// 关闭备份文件并删除临时定义文件
			this.bkFile.getBkfile().close();
			if (buffDataFile != null) {// 压缩备份时没有该文件
			buffDataFile.getBkfile().close();}
			// The zip reader's current entry is closed before the stream itself.
			if(compressDataFile != null) {
				compressDataFile.getRtfile().closeEntry();
				compressDataFile.getRtfile().close();  
			}
			// The definition file is deleted only after it is closed; if any close fails, the
			// IOException skips the delete and goes to logFatal.
			bkFile.getFile().delete();
		} catch (IOException e) {
			Logger.logFatal(0, 1002, e);
			return;
		}finally{
			// The timing lines print even after a close failure. Seconds are truncated and 0 shows
			// as 1: a 400 ms run reports 1 s, a 2900 ms run reports 2 s.
			Date endDate = new Date();
			long used = (endDate.getTime()-startDate.getTime())/1000;
			if(used == 0){
				used = 1;
			}
			SimpleDateFormat sdf = DateTimeManager.simpleDateFormat;
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.RestoreMain.7") +
					sdf.format(startDate) + "---");
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.RestoreMain.3") +
					sdf.format(endDate) + "---");
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.RestoreMain.5") +
					used + "s)---");
		}
	}

	protected abstract String getQueryRestoreTableName() throws OBaseException;

	protected abstract String getQueryRestoreSchemaName() throws OBaseException;

	protected abstract String[] getColumns();

	protected abstract boolean isCompress();
	
	protected abstract void setCompress(boolean compress);

	/**
	 * Must run before doRestore or readBkContent: it starts the logger, resolves and prepares the
	 * backup file, and opens the readers the restore works from.
	 */
	public void init() throws OBaseException {
		// 1.生成日志路径并初始化日志
		String date = DateTimeManager.dateStr.format(new Date());
		// By default the log goes to ../log/rt_<date>.log; a given path has both kinds of slash
		// turned into the platform separator, and a bare name is put under ../log, e.g. "my.log"
		// becomes "../log/my.log" on Unix.
		String logDir = ".." + File.separatorChar + "log";
		String logPath = ".." + File.separatorChar + "log" + File.separatorChar + "rt_" + date + ".log";
		if (getLogFilePath() != null) {
			logPath = getLogFilePath().replace("/", File.separator).replace("\\", File.separator);
			if (!logPath.contains(File.separator)) {
				logPath = logDir + File.separator + logPath;
			}
		}
		Logger.init(isIgnore(), logPath, "restore");

		// 2.备份文件路径
		if (getBkFilePath() == null) {
			Logger.logFatal(0, 7000, UniverLanguage.getString("LogicalBR.BaseRestore.52"));
		}
		// The backup path is resolved the same way, with a bare name placed under ../backup.
		String bkDir = ".." + File.separatorChar + "backup";
		String bkPath = getBkFilePath().replace("/", File.separator).replace("\\", File.separator);
		if (!bkPath.contains(File.separator)) {
			bkPath = bkDir + File.separator + bkPath;
		}

		String absoluteBkfolderPath = null;
		// After the step above the path always contains a separator, so the folder is always
		// derived; define.osr is opened read-only from that folder once splitting is done.
		if (bkPath.contains(File.separator)) {
			absoluteBkfolderPath = bkPath.substring(0, bkPath.lastIndexOf(File.separator));

		}
		// A file name with no dot is tried first as ".osr". If that file does not exist it falls
		// back to ".zip". Only the name is looked at, as a bare name already sits under "..".
		if (!new File(bkPath).getName().contains(".")) {
			bkPath += ".osr";
			if(!new File(bkPath).exists()){
				String filePath = bkPath.substring(0,bkPath.lastIndexOf("."));
				bkPath = filePath + ".zip";
			}
		}
		// The type comes from the file's first bytes, not its extension, so a zip named .osr is
		// still treated as zip.
		String type = getFileType(bkPath);
		// 3.解密并拆分备份文件
		try {
			// A zip backup switches the subclass to compressed mode and is split by devide2;
			// otherwise each decryption step writes tmp.osr beside the backup and devide1 works on
			// the decrypted path.
			if(type.equals("zip")){
				setCompress(true);
				MergeTool.devide2(bkPath);
			}else{				
				if (isDecrypted()) {
					bkPath = decrypt(bkPath);
					MergeTool.devide1(bkPath);
				}
				if (isSm4decrypt()) {// sm4算法解密
					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.decrypt.begin") + "...");

					bkPath = decryptWithSm4(bkPath, getSm4decryptMode());

					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.decrypt.end"));
					MergeTool.devide1(bkPath);
				} else {
				MergeTool.devide1(bkPath);
				}
			}
			
		} catch (DocumentException e) {
			// Every failure while decrypting or splitting goes to logFatal with the same code
			// 4003.
			Logger.logFatal(0, 4003, e);
		} catch (IOException e) {
			Logger.logFatal(0, 4003, e);
		} catch (Exception e) {
			Logger.logFatal(0, 4003, e);

		}
		// 定义文件
		bkFile = new BackupFile(absoluteBkfolderPath + File.separatorChar + "define.osr", "r");
		// 数据文件
				if (isRestoreTableData())
					if (type.equals("zip")) {
						// Reached only when table data is restored and the backup is a zip;
						// ../temp is created if missing before the compressed reader opens the
						// backup.
						String unzipPath = ".." + File.separator + "temp";
						File unzipDir = new File(unzipPath);
						if (!unzipDir.exists()) {
							unzipDir.mkdirs();
						}
						compressDataFile = new CompressBackupFile(bkPath,"r");
					} else {
						// For a plain backup the buffered reader opens the path left by the steps
						// above, which is tmp.osr after a decryption.
						buffDataFile = new BufferedBackupFile(bkPath, "r");
					}
		// 不只读取备份内容时，检查系统表中的相应列
		if(!isReadBkContent()){
			// These static flags decide later whether auto-increment statements run and are set
			// only when the run will touch the database; a listing-only run leaves them as they
			// were.
			BaseParameter.hasATTISAUTO = baseConn.seekColumnInSys("ATTISAUTO","SYS_ATTRIBUTE");
			BaseParameter.hasPARAMNUM = baseConn.seekColumnInSys("PARAMNUM","V_SYS_PROC_PARAMS");
		}
	}

	/**
	 * Reads up to four leading bytes and compares their hex form with the zip local-file header
	 * signature. A file shorter than four bytes leaves zeros in the tail and counts as not zip.
	 */
	private String getFileType(String bkPath) throws OBaseException {

		byte[] b = new byte[4];
		try (FileInputStream is = new FileInputStream(bkPath)) {
			is.read(b, 0, b.length);
		} catch (IOException e) {
			Logger.logFatal(0, 4003, e);
		}

		// zip文件头
		if (bytesToHexString(b).toUpperCase().equals("504B0304")) {
			return "zip";
		}
		return "not zip";
	}
	
	 /**
	  * Two lowercase hex digits per byte, with a leading 0 for values under 0x10: {0x50, 0x4B,
	  * 0x03, 0x04} gives "504b0304". A null or empty array yields null, not an empty string.
	  */
	 public static String bytesToHexString(byte[] src){   
	        StringBuilder stringBuilder = new StringBuilder();   
	        if (src == null || src.length <= 0) {   
	            return null;   
	        }   
	        for (int i = 0; i < src.length; i++) {   
	            // Masking with 0xFF turns a negative byte such as -1 into 255 before formatting.
	            int v = src[i] & 0xFF;   
	            String hv = Integer.toHexString(v);   
	            if (hv.length() < 2) {   
	                stringBuilder.append(0);   
	            }   
	            stringBuilder.append(hv);   
	        }   
	        return stringBuilder.toString();   
	    }   

	/**
	 * 询问解密密钥并将备份文件解密到tmp.osr
	 * 
	 * @param bkPath
	 * @return 解密后的文件路径
	 * @throws OBaseException
	 */
	public static String decrypt(String bkPath) throws OBaseException {
		// Asks whether a key should be entered, builds the key, decrypts the whole backup in
		// memory and writes the result to tmp.osr in the backup's folder, returning that path.
		boolean isFirst = true;
		while (true) {
			if (isFirst) {
				System.out.println(UniverLanguage.getString("LogicalBR.Args.105"));
				isFirst = false;
			}
			char in = 0;
			try {
				in = (char) System.in.read();
				// A CR LF pair left over from earlier input is skipped and the character after it
				// is taken as the answer.
				if (in == '\r' && (char) System.in.read() == '\n') {
					in = (char) System.in.read();
				}

			} catch (IOException e1) {
				Logger.logFatal(0, 1002, e1);
			}
			// y reads one whitespace-free token as the key; n keeps the current key; any other
			// character prints the retry message and reads again, one character per round.
			if (in == 'y' || in == 'Y') {
				System.out.println(UniverLanguage.getString("LogicalBR.Args.106"));
				Scanner keyScan = new Scanner(System.in);
				String cKey = keyScan.next();
				try {
					byte[] b = Encoding.defaultEncoding().encode(cKey);
					// A shorter encoded key overwrites only the leading bytes and keeps the rest:
					// a 5-byte answer replaces key[0..4]. One at least as long replaces the array,
					// so its length follows the answer.
					if (b.length < key.length) {
						System.arraycopy(b, 0, key, 0, b.length);
					} else {
						key = b;
					}
				} catch (SQLException e) {
					Logger.logFatal(0, 1002, e);
				}
				break;
			} else if (in == 'n' || in == 'N') {
				break;
			}
			System.out.println(UniverLanguage.getString("LogicalBR.Args.107"));
		}
		// 生成tmp.osr 并写入解密内容
		File file = new File(bkPath);
		String filePath = file.getParent() + File.separator + "tmp.osr";
		File tmpFile = new File(filePath);
		try {
			OutputStream os = new FileOutputStream(tmpFile);
			// The whole file is read into memory before decrypting; any failure here goes to
			// logHugePanic with 2010.
			byte[] inBytes = OperaFile.readFileByAllBytes(bkPath);
			byte[] out = BytesCipher.decrypt(inBytes, key);
			os.write(out);
			os.close();
		} catch (Exception e) {
			Logger.logHugePanic(0, 2010, e.getMessage());
		}
		return filePath;
	}
	
	/* 
	* SM4算法解密数据,生成tmp.osr
	*/
	private String decryptWithSm4(String bkPath, byte decryptMode) throws IOException, OBaseException {
		// Decrypts a file of length-prefixed blocks into tmp.osr beside it and returns that path.
		SMS4Tool sms4 = new SMS4Tool();

		// 生成tmp.osr 并写入解密内容
		File file = new File(bkPath);
		String filePath = file.getParent() + File.separator + "tmp.osr";
		File tmpFile = new File(filePath);
		try {
			BufferedBackupFile buff = new BufferedBackupFile(file, "r");
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile));
			int blockLen = -1;
			long bk_start = -1;
			long file_end = buff.getBkfile().length();
			// A file of four bytes or less leaves blockLen at -1, so the loop never runs and
			// tmp.osr stays empty.
			byte[] bytes = new byte[4];
			// 每个加密块前有4字节的块长度
			if (file_end > bytes.length) {
				buff.read(bytes, 0, bytes.length);
				blockLen = Util.byteToInt(bytes);
				bk_start = bytes.length;
			}
			// bk_start tracks the offset read so far, adding what each read returns. Example:
			// blocks of 10 and 6 bytes make a 24-byte file; after the first block bk_start is 14,
			// after the second prefix 18, after the second block 24, which equals the length and
			// ends the loop.
			while (blockLen != -1) {
				byte[] b = new byte[blockLen];
				bk_start += buff.read(b);
				// Block bytes are turned into a UTF-8 string before decryption, the form
				// decryptData takes.
				out.write(sms4.decryptData(decryptMode, new String(b, "UTF-8")));
				if (bk_start >= file_end) {
					break;
				}
				buff.read(bytes, 0, bytes.length);

				blockLen = Util.byteToInt(bytes);
				// A prefix that decodes to -1 also ends the loop.
				if (blockLen == -1) {
					break;
				}
				bk_start = bk_start + bytes.length;
			}
			buff.close();
			buff = null;
			out.close();
			out = null;
		} catch (Exception e) {
			// Any failure, including stream setup, goes to logFatal with 4003.
			Logger.logFatal(0, 4003, e);
		}
		return filePath;
	}

	protected abstract boolean isDecrypted();

	protected abstract boolean isSm4decrypt();

	protected abstract byte getSm4decryptMode();

	protected abstract String getTableStorageTS();

	protected abstract String getIndexStorageTS();

	/**
	 * Lists and counts each schema's objects from the backup without restoring them: the header is
	 * bound to a read-only database object made without a connection, and each schema and its
	 * context are read as restoreSchema reads them.
	 */
	public void readBkContent() throws OBaseException {
		// 以只读方式读取备份文件内容
		BkHeaderFileObj bkHeaderFileObj = new BkHeaderFileObj(bkFile);
		DataBaseObj readOnlyDbObj = new DataBaseObj(null, true);
		readOnlyDbObj.setReadOnly(true);
		bkHeaderFileObj.setDataBaseObj(readOnlyDbObj);

		bkHeaderFileObj.read();

		SchemasAddrTableFileObj schemasAddrTable = bkHeaderFileObj.getSchemasTable();
		schemasAddrTable.read();

		Object[] schemaObjs = getSchemasFromSchemasAddrTable(schemasAddrTable);

		int countRow = 0;
	
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.62") + "：");
		// countRow gets the value before the increment, so the first call sees 0 and never pauses;
		// the pause comes when the value passed is 100, 200 and so on.
		countRow(countRow++);

		// A schema name seen twice replaces the earlier counter.
		ttlCounter = new HashMap<String, ObjectCounter>();
		for (int i = 0; i < schemaObjs.length; i++) {
			SchemaFileObj schemaFileObj = (SchemaFileObj) schemaObjs[i];
			ObjectCounter counter = new ObjectCounter();
			ttlCounter.put(schemaFileObj.getName(), counter);

			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.17") + "：" + schemaFileObj.getName());

			countRow(countRow++);

			schemaFileObj.read();
			schemaFileObj.getSchemaDbObj().setReadOnly(true);

			SchemaContextAddrTableFileObj schemaContextAddrTable = schemaFileObj.getSchemaCtx();
			schemaContextAddrTable.read();

			SeqsAddrTableFileObj seqsAddrTableFileObj = schemaContextAddrTable.getSeqsAddrTableFileObj();
			// Here every address table is null-checked, types included, independent of
			// VersionCompare.BACKUP_TYPE.
			if (seqsAddrTableFileObj != null) {
				seqsAddrTableFileObj.read();
			}

			TablesAddrTableFileObj tablesAddrTableFileObj = schemaContextAddrTable.getTablesAddrTableFileObj();
			if (tablesAddrTableFileObj != null) {
				tablesAddrTableFileObj.read();
			}

			ViewsAddrTableFileObj viewsAddrTableFileObj = schemaContextAddrTable.getViewsAddrTableFileObj();
			if (viewsAddrTableFileObj != null) {
				viewsAddrTableFileObj.read();
			}

			ProcsAddrTableFileObj procsAddrTableFileObj = schemaContextAddrTable.getProcsAddrTableFileObj();
			if (procsAddrTableFileObj != null) {
				procsAddrTableFileObj.read();
			}

			SynonymsAddrTableFileObj synonymsAddrTableFileObj = schemaContextAddrTable.getSynonymsAddrTableFileObj();
			if (synonymsAddrTableFileObj != null) {
				synonymsAddrTableFileObj.read();
			}

			PackageAddrTableFileObj packagesAddrTableFileObj = schemaContextAddrTable.getPackagesAddrTableFileObj();
			if (packagesAddrTableFileObj != null) {
				packagesAddrTableFileObj.read();
			}

			TypeAddrTableFileObj typesAddrTableFileObj = schemaContextAddrTable.getTypeAddrTableFileObj();
			if (typesAddrTableFileObj != null) {
				typesAddrTableFileObj.read();
			}

			Object[] tableFileObjs = null;
			if (tablesAddrTableFileObj != null) {
				tableFileObjs = getTablesFromTablesAddrTable(tablesAddrTableFileObj);
			}
			Object[] viewFileObjs = null;
			if (viewsAddrTableFileObj != null) {
				viewFileObjs = getViewsFromViewsAddrTable(viewsAddrTableFileObj);
			}
			Object[] seqFileObjs = null;
			if (seqsAddrTableFileObj != null) {
				seqFileObjs = getSeqsFromSeqsAddrTable(seqsAddrTableFileObj);
			}
			Object[] procFileObjs = null;
			if (procsAddrTableFileObj != null) {
				procFileObjs = getProcsFromProcsAddrTable(procsAddrTableFileObj);
			}
			Object[] synonymFileObjs = null;
			if (synonymsAddrTableFileObj != null) {
				synonymFileObjs = getSynonymsFromSynonymsAddrTable(synonymsAddrTableFileObj);
			}
			Object[] packageFileObjs = null;
			if (packagesAddrTableFileObj != null) {
				packageFileObjs = getPackagesFromPackagesAddrTable(packagesAddrTableFileObj);
			}
			Object[] typeFileObjs = null;
			if (typesAddrTableFileObj != null) {
				typeFileObjs = getTypesFromTypesAddrTable(typesAddrTableFileObj);
			}

			// A kind that is switched off, or that an older backup lacks, counts 0; the table array
			// is never null.
			int length = tableFileObjs.length;
			for (int j = 0; j < length; j++) {
				Object val = tableFileObjs[j];
				if (val instanceof TableFileObj) {
					TableFileObj tableFileObj = (TableFileObj) val;
					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseBackup.35") + tableFileObj.getName());
					countRow(countRow++);
				}
			}
			// The count is the array length, while only entries of the expected class are printed;
			// the other kinds below follow the same pattern.
			counter.setTableCounter(length);

			// -------------------------------------------------------------------
			int viewCounter = viewFileObjs == null ? 0 : viewFileObjs.length;
			for (int v = 0; v < viewCounter; v++) {
				Object val = viewFileObjs[v];
				if (val instanceof ViewFileObj) {
					ViewFileObj viewFileObj = (ViewFileObj) val;
					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.44") + viewFileObj.getName());
					countRow(countRow++);
				}
			}
			counter.setViewCounter(viewCounter);
			// -------------------------------------------------------------------
			int seqCounter = seqFileObjs == null ? 0 : seqFileObjs.length;
			for (int s = 0; s < seqCounter; s++) {
				Object val = seqFileObjs[s];
				if (val instanceof SeqFileObj) {
					SeqFileObj seqFileObj = (SeqFileObj) val;
					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.54") + seqFileObj.getName());
					countRow(countRow++);
				}
			}
			counter.setSeqCounter(seqCounter);
			// -------------------------------------------------------------------
			int procCounter = procFileObjs == null ? 0 : procFileObjs.length;
			for (int p = 0; p < procCounter; p++) {
				Object val = procFileObjs[p];
				if (val instanceof ProcFileObj) {
					ProcFileObj procFileObj = (ProcFileObj) val;
					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.55") + procFileObj.getName());
					countRow(countRow++);
				}
			}
			counter.setProcCounter(procCounter);
			// -------------------------------------------------------------------
			int synonymCounter = synonymFileObjs == null ? 0 : synonymFileObjs.length;
			for (int s = 0; s < synonymCounter; s++) {
				Object val = synonymFileObjs[s];
				if (val instanceof SynonymFileObj) {
					SynonymFileObj synonymFileObj = (SynonymFileObj) val;
					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.57") + synonymFileObj.getName());
					countRow(countRow++);
				}
			}
			counter.setSynonymCounter(synonymCounter);
			// -------------------------------------------------------------------
			int packageCounter = packageFileObjs == null ? 0 : packageFileObjs.length;
			for (int p = 0; p < packageCounter; p++) {
				Object val = packageFileObjs[p];
				if (val instanceof PackageFileObj) {
					PackageFileObj packageFileObj = (PackageFileObj) val;
					Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.58") + packageFileObj.getName());
					countRow(countRow++);
				}
			}
			counter.setPackageCounter(packageCounter);
			// -------------------------------------------------------------------
			if(typesAddrTableFileObj != null){
				// Without a type table the type count stays at its default of 0.
				int typeCounter = typeFileObjs.length;
				for (int t = 0; t < typeCounter; t++) {
					Object val = typeFileObjs[t];
					if (val instanceof TypeFileObj) {
						TypeFileObj typeFileObj = (TypeFileObj) val;
						Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.65") + typeFileObj.getName());
						countRow(countRow++);
					}
				}
				counter.setTypeCounter(typeCounter);
			}
			
			// --------------------------------------------------------------------
			Logger.logLog(0, "");
			// The blank separator line counts toward the pause too.
			countRow(countRow++);

		}
		// 展示统计结果
		showStatistics();
	}

	// one reader for all pauses: a new Scanner each time would lose the answers the last one buffered
	private Scanner scan;

	// 每输出ROW行询问是否继续，输入n退出
	private void countRow(int countRow){
		// Pauses before every ROW-th line; "n" in any case ends the process with status 0, and any
		// other answer, an empty line included, continues.
		boolean loop = true;
		if(countRow!=0&&countRow%ROW == 0){
			if (scan == null) scan = new Scanner(System.in);
			System.out.println(UniverLanguage.getString("LogicalBR.BaseRestore.64")+"...(y/n)?");
		    String hold = scan.nextLine();
		    if("n".equalsIgnoreCase(hold)){
		    	loop = false;
		    }
		}
		if(!loop){
			System.exit(0);
		}
	}
	
	/**
	 * 将授权标志传给备份文件对象
	 * @param isBkGrant
	 */
	public void setGrants(boolean isBkGrant) {
		// bkFile is created by init(), so this must be called after it.
		this.bkFile.setGrants(isBkGrant);
	}
	
	/**
	 * Prints the number of schemas and each one's counts in HashMap order, which need not match
	 * backup order; the source database version follows when the backup records one.
	 */
	private void showStatistics() throws OBaseException {
		int number = ttlCounter.size();
		Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.statistical.result")+"，"+ 
				UniverLanguage.getString("LogicalBR.BaseRestore.schema.quantity")+"："+number+" ，" +
				UniverLanguage.getString("LogicalBR.BaseRestore.explain")+"：");

		for (Map.Entry<String, ObjectCounter> entry : ttlCounter.entrySet()) {
			String name = entry.getKey();
			ObjectCounter counter = entry.getValue();

			Logger.logLog(0, name + " "+UniverLanguage.getString("LogicalBR.BaseRestore.schema")+"：");

			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.table.quantity")+"："+"\t\t" + counter.getTableCounter());
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.view.quantity")+"："+"\t\t" + counter.getViewCounter());
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.seq.quantity")+"："+"\t\t" + counter.getSeqCounter());
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.proc.quantity")+"："+"\t" + counter.getProcCounter());
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.synonym.quantity")+"："+"\t\t" + counter.getSynonymCounter());
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.package.quantity")+"："+"\t\t" + counter.getPackageCounter());
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.type.quantity")+"："+"\t" + counter.getTypeCounter());
			
			Logger.logLog(0, "");
		}

		// 输出备份时的源数据库版本
		boolean hasDbVersion = VersionCompare.BACKUP_DATABASE_PRODUCT_VERSION ;
		if (hasDbVersion){
			String dbVersionDesc =null;
			
				try {
					// The stored version bytes are decoded as UTF-8.
					dbVersionDesc = new String(RestoreParameter.dbVersion, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Logger.logFatal(0, 1002, e);
				}
				
			Logger.logLog(0,UniverLanguage.getString("LogicalBR.BaseRestore.source.dbversion")+"：" + "\n" + dbVersionDesc);
			Logger.logLog(0, "");
		}
	}

	/**
	 * Reports the outcome to the database by selecting restore_from_version with the source
	 * version and the success flag; nothing happens when no version is known.
	 */
	public void auditRestoreResult(boolean isSuccess) {
		String dbVersion = "";
		Connection conn = null;
		Statement stmt = null;

		if (RestoreParameter.dbVersion != null) {
			try {
				dbVersion = new String(RestoreParameter.dbVersion, "UTF-8");
				conn = baseConn.getConnection();
				stmt = conn.createStatement();
				// Single quotes are doubled so the version forms a valid SQL literal: a'b becomes
				// 'a''b'; the boolean prints as true or false.
				String function = "select restore_from_version('" + dbVersion.replace("'", "''") + "', " + isSuccess + ")";
				stmt.executeQuery(function);
			} catch (UnsupportedEncodingException e) {
				try {
					Logger.logFatal(0, 1002, e);
				} catch (OBaseException e1) {
					e1.printStackTrace();
				}
			} catch (SQLException e) {
				// 审计失败不影响恢复结果
			}finally {
				// Statement and connection are closed in that order whatever happened above.
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		}

	}
	
	/**
	 * Counts for one schema, filled by readBkContent and read by showStatistics; kinds never set
	 * stay 0.
	 */
	class ObjectCounter{
		private int tableCounter = 0;
		private int viewCounter = 0;
		private int seqCounter = 0;
		private int procCounter = 0;
		private int synonymCounter = 0;
		private int packageCounter = 0;
		private int typeCounter = 0;
		
		public int getTableCounter() {
			return tableCounter;
		}

		public void setTableCounter(int tableCounter) {
			this.tableCounter = tableCounter;
		}


		public int getViewCounter() {
			return viewCounter;
		}


		public void setViewCounter(int viewCounter) {
			this.viewCounter = viewCounter;
		}


		public int getSeqCounter() {
			return seqCounter;
		}


		public void setSeqCounter(int seqCounter) {
			this.seqCounter = seqCounter;
		}


		public int getProcCounter() {
			return procCounter;
		}


		public void setProcCounter(int procCounter) {
			this.procCounter = procCounter;
		}


		public int getSynonymCounter() {
			return synonymCounter;
		}


		public void setSynonymCounter(int synonymCounter) {
			this.synonymCounter = synonymCounter;
		}


		public int getPackageCounter() {
			return packageCounter;
		}


		public void setPackageCounter(int packageCounter) {
			this.packageCounter = packageCounter;
		}

		public int getTypeCounter() {
			return typeCounter;
		}


		public void setTypeCounter(int typeCounter) {
			this.typeCounter = typeCounter;
		}
		
	}
}
