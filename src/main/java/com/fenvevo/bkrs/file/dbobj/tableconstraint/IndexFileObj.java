/*
 * Restores index definitions from a backup file and writes them back as oid, definition, comment
 * and source schema name. Both read variants rewrite the schema of the table after " ON " to the
 * owning table's schema. read(boolean) also quotes that name through toDBString, may split logging
 * into a NOLOGGING create plus an ALTER INDEX, and falls back to the current schema when no source
 * schema was stored.
 */
package com.fenvevo.bkrs.file.dbobj.tableconstraint;

import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.db.IndexDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.VersionCompare;

/**
 * IndexFileObj
 */
public class IndexFileObj extends TableConstraintFileObj{

	/**
	 * IndexFileObj构造函数
	 * @param bkFile 备份文件
	 * @throws OBaseException OBaseException
	 */
	public IndexFileObj(BackupFile bkFile) throws OBaseException {
		super(bkFile);
	}

	/**
	 * 读取备份文件中的标准信息，构建一个IndexDbObj
	 */
	@Override
	public void read() throws OBaseException
	{
		bkFile.seek( this.getStartPosition() );
        long oid = bkFile.readLong();
        String define = bkFile.readUTF();
        String comment = bkFile.readUTF();
        String srcSchemaName = null;
        // The source schema field is read only when VersionCompare.BACKUP_INDEX_SCHEMA is set;
        // otherwise it stays null.
        if (VersionCompare.BACKUP_INDEX_SCHEMA) {
            srcSchemaName = bkFile.readUTF();
        }
        String name = this.getTableConstraintDbObj().getTable().getSchema().getName();
       // Adding 4 skips past " ON ", so beforeTable ends with the space after ON.
       int tableStart = define.indexOf(" ON ") + 4;
       String beforeTable = define.substring(0, tableStart);
	   // Cuts at the first dot after " ON ", so dots in the index name do not affect it.
	   String fromDot = define.substring(define.indexOf(".", tableStart));
	   // For schema X, CREATE INDEX "S"."I" ON "S"."T"("C") becomes CREATE INDEX "S"."I" ON
	   // "X"."T"("C"), with one extra space before the new name.
	   define = beforeTable + " " + "\"" + name + "\"" + fromDot;

	   IndexDbObj indexDbObj = this.getIndexDbObj();
       indexDbObj.setOid(new Long(oid));
       indexDbObj.setDefine(define);
       indexDbObj.setComment(comment);
       indexDbObj.setSchemaName(srcSchemaName);
	}

	@Override
	public void read(boolean isNotCreated) throws OBaseException
	{
		bkFile.seek( this.getStartPosition() );
        long oid = bkFile.readLong();
        String define = bkFile.readUTF();
        String comment = bkFile.readUTF();
        String srcSchemaName = null;
        if (VersionCompare.BACKUP_INDEX_SCHEMA) {
            srcSchemaName = bkFile.readUTF();
        }
        // Here the name is already in toDBString form, so no quotes or extra space are added when
        // splicing below.
        String name = UniverStringUtil.toDBString(this.getTableConstraintDbObj().getTable().getSchema().getName());
       int tableStart = define.indexOf(" ON ") + 4;
       String beforeTable = define.substring(0, tableStart);
	   String fromTable = define.substring(define.indexOf(" ON ")+4);
	   // fromDot starts at the first dot in the text after " ON ", keeping the table name and
	   // everything that follows.
	   String fromDot = fromTable.substring(fromTable.indexOf("."));
       define = beforeTable + name + fromDot;
       // 先以NOLOGGING创建索引，随后追加ALTER INDEX ... LOGGING恢复日志属性
       if (!isNotCreated && define.contains("LOGGING") && !define.contains("NOLOGGING")) {
		   String nologgingDefine = define.replaceFirst("LOGGING","NOLOGGING");
		   String alterLogging = "ALTER INDEX "+ name +"."+this.getTableConstraintDbObj().getName()+" LOGGING;";
		   define = nologgingDefine+alterLogging;
       }
	   IndexDbObj indexDbObj = this.getIndexDbObj();
       indexDbObj.setOid(new Long(oid));
       indexDbObj.setDefine(define);
       indexDbObj.setComment(comment);

	   // A null or blank stored schema falls back to the quoted current schema name.
	   if(srcSchemaName == null || srcSchemaName.trim().length() == 0) {
		   indexDbObj.setSchemaName(name);
	   }else {
		   indexDbObj.setSchemaName(srcSchemaName);
	   }
	}

	@Override
	public void writeInner() throws OBaseException
	{
	    String define = this.getIndexDbObj().getDefine();
        if (define == null){
            define = "";
        }

        bkFile.writeLong(this.getIndexDbObj().getOid());
        bkFile.writeUTF(define);
        bkFile.writeUTF(this.getIndexDbObj().getComment());
        // The schema name is written as the fourth field after the comment.
        bkFile.writeUTF(this.getIndexDbObj().getSchemaName());
	}

	public IndexDbObj getIndexDbObj() {
		return (IndexDbObj) this.getDbObj();
	}

}
