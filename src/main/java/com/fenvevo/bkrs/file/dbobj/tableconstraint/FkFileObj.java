/*
 * Restores a foreign key definition from a backup file and writes it back as oid, definition and
 * comment. Loading works only through read(boolean). Regular expressions pull out the quoted
 * schema after ALTER TABLE and the referenced schema and table after REFERENCES. The owning schema
 * is then swapped to the current table's schema, and the referenced schema may be redirected
 * according to RestoreParameter. When highVersion is false, ENABLE NOVALIDATE is appended.
 */
package com.fenvevo.bkrs.file.dbobj.tableconstraint;

import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.db.FkDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FkFileObj
 */
public class FkFileObj extends TableConstraintFileObj{
	/**
	 * FkFileObj构造函数
	 * @param bkFile 备份文件
	 * @throws OBaseException OBaseException
	 */
	public FkFileObj(BackupFile bkFile) throws OBaseException
	{
		super(bkFile);
	}
	
	/**
	 * Does nothing; the foreign key fields are loaded only by read(boolean).
	 */
	@Override
	public void read() throws OBaseException
	{
	}
	
	/**
	 * 向指定备份文件读入外键信息
	 * @param highVersion 备份高版本
	 * @throws OBaseException OBaseException
	 */
	@Override
	public void read(boolean highVersion) throws OBaseException
	{
		bkFile.seek(startPosition);	
		
        long oid = bkFile.readLong();
        String define = bkFile.readUTF();
        String comment = bkFile.readUTF();
        
		String name = this.getTableConstraintDbObj().getTable().getSchema().getName();
		String alterTableName = "";
		// Each lookbehind pattern matches only a double-quoted run of word characters, so names
		// containing other characters are not found and the extracted value stays empty.
		Pattern pattern1 = Pattern.compile("(?<=ALTER\\sTABLE\\s)(\"\\w+\")");
		Matcher matcher1 = pattern1.matcher(define);
		if (matcher1.find()) {
			alterTableName = matcher1.group();
		}
		String refSchemaName = "";
		Pattern pattern2 = Pattern.compile("(?<=REFERENCES\\s)(\"\\w+\")");
		Matcher matcher2 = pattern2.matcher(define);
		if (matcher2.find()) {
			refSchemaName = matcher2.group();
		}
		String refTableName = "";
		// Matches the quoted name that follows the quoted referenced schema and its dot, that is,
		// the referenced table.
		Pattern pattern3 = Pattern.compile("(?<=REFERENCES\\s\"\\w{0,255}\"\\.)(\"\\w+\")");
		Matcher matcher3 = pattern3.matcher(define);
		if (matcher3.find()) {
			refTableName = matcher3.group();
		}
		
		// Every quoted name after ALTER TABLE is replaced with toDBString of the current schema
		// name, so ALTER TABLE "S1"."T" keeps "T" but loses "S1".
		if ( !alterTableName.equals( UniverStringUtil.toDBString(name) )) {
			define = define.replaceAll("(?<=ALTER\\sTABLE\\s)(\"\\w+\")", UniverStringUtil.toDBString(name));
		}

		//把外键的目标Schema和表名返回自身Schema全限定表名
		boolean isRight = false;
		boolean isTableHasThis = false;
		// Redirection happens only when both the target user set and the schema set of
		// RestoreParameter are non-empty, and only if the referenced schema is among those
		// schemas.
		if (RestoreParameter.toUser!= null && RestoreParameter.toUser.size() > 0 && RestoreParameter.schema != null && RestoreParameter.schema.size() > 0) {
			Object[] schemas = RestoreParameter.schema.toArray();
			//判断是否有匹配的schema
			for (int i = 0; i < schemas.length; i++) {
				if (UniverStringUtil.toDBString(schemas[i].toString()).equals(refSchemaName)) {
					isRight = true;
					break;
				}
			}
			if (isRight) {
				// Only the first target user is used. The referenced table must appear among the
				// current schema's table objects, compared by toString against that user's name
				// plus the table name.
				String to = RestoreParameter.toUser.toArray()[0].toString();
				String tableNameRef = UniverStringUtil.toDBString(to)+ "." + refTableName;
				for (Map.Entry entry : (Set<Map.Entry>) getTableConstraintDbObj().getTable().getSchema().getAllTableObjs().entrySet()) {
					if (entry.getValue().toString().equals( tableNameRef)) {
						isTableHasThis = true;
						break;
					}
				}
				//表有对应表才来替换
				if (isTableHasThis) {
					// When the referenced table is found, the referenced schema is replaced with
					// the current schema name, not with the target user.
					define = define.replaceAll("(?<=REFERENCES\\s)(\"\\w+\")", UniverStringUtil.toDBString(name));
				}
			}
		}
		if(!highVersion){
			// Every semicolon gains the clause, so ... REFERENCES "S"."T"("ID"); ends as ...
			// REFERENCES "S"."T"("ID") ENABLE NOVALIDATE;.
			define = define.replaceAll(";"," " + "ENABLE NOVALIDATE;");
		}
        
        FkDbObj fkDbObj = this.getFkDbObj();
        fkDbObj.setOid(new Long(oid));
        fkDbObj.setDefine(define);
        fkDbObj.setComment(comment);
	}
	
	@Override
	public void writeInner() throws OBaseException
	{
	    String define = this.getFkDbObj().getDefine();
        // A null definition is written as an empty string.
        if (define == null)
            define = "";

        bkFile.writeLong(this.getFkDbObj().getOid());
        bkFile.writeUTF(define);
        bkFile.writeUTF(this.getFkDbObj().getComment());
	}

	/**
	 * 返回FkDbObj
	 * @return FkDbObj
	 */
	public FkDbObj getFkDbObj() {
		return (FkDbObj) this.getDbObj();
	}
}
