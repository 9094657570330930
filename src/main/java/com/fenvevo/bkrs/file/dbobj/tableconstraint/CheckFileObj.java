/*
 * Restores a check constraint's definition from a backup file and writes it back, storing an oid,
 * a definition and a comment in that order. read must consume these fields in exactly the order
 * writeInner produces them. On read, the constraint name token inside the definition is
 * re-qualified with the schema of the owning table.
 */
package com.fenvevo.bkrs.file.dbobj.tableconstraint;

import com.fenvevo.bkrs.db.CheckDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.ObjectNameProcess;

/**
 * Check约束的文件对象
 */
public class CheckFileObj extends TableConstraintFileObj {
    /**
     * Check约束文件对象的构造方法
     * @param bkFile 备份文件
     * @throws OBaseException 基异常
     */
	public CheckFileObj(BackupFile bkFile) throws OBaseException {
		super(bkFile);
	}

	/**
	 * 读文件
	 */
    @Override
    public void read() throws OBaseException {
        bkFile.seek(startPosition);

        long oid = bkFile.readLong();
        String define = bkFile.readUTF();
		if(!"".equals(define)){
			String[] def = define.split("\\s"); //def[2]:[schema.]constraint_name
			// def[2] is taken as the constraint name, and indexOf finds its first occurrence,
			// which is the spot later replaced.
			int ind = define.indexOf(def[2]);
			String[] tmp = def[2].split("\\.");
			String tSchema = this.getTableConstraintDbObj().getTable().getSchema().getName();
			String strValue = null;
			// An unqualified name gets the table's schema prepended. A qualified name is rewritten
			// only when its schema differs from the table's schema by nameEquals. A name with more
			// than one dot is logged as fatal and left as is. For example, with table schema S2,
			// s1.ck1 becomes S2.ck1 (quoted if needed), while S2.ck1 stays unchanged.
			if(tmp.length == 1){
				strValue = ObjectNameProcess.addDoubleQuoteIfNecessary(tSchema) + "." + tmp[0];
			}else if(tmp.length == 2){
				if (!nameEquals(tmp[0],tSchema)){
					strValue = ObjectNameProcess.addDoubleQuoteIfNecessary(tSchema) + "." + tmp[1];
				}
			}else{
				Logger.logFatal(1, 1, def[2]+" check约束名有问题");
			}
			if(strValue != null){
				// The new name is spliced in with a space on each side, replacing just that one
				// token.
				define = define.substring(0, ind) + " " + strValue + " " + define.substring(ind+def[2].length());
			}
		}
        String comment = bkFile.readUTF();

        CheckDbObj checkDbObj = getCheckDbObj();
        checkDbObj.setOid(new Long(oid));
        checkDbObj.setDefine(define);
        checkDbObj.setComment(comment);
    }

    /**
     * 判断两个名字（区分大小写）是否相同
     * @param src 名字1
     * @param dest 名字2
     * @return 如果相同,返回true,不同返回false
     */
    private static boolean nameEquals(String src, String dest){
        // A null on either side gives false. Besides exact equality, two names match when one
        // side's addDoubleQuoteIfNecessary result equals the other side's result wrapped in double
        // quotes.
        if(src != null && dest != null){
            if(src == dest || src.equals(dest)){
                return true;
            }else{
                String src0 = ObjectNameProcess.addDoubleQuoteIfNecessary(src);
                String dest0 = ObjectNameProcess.addDoubleQuoteIfNecessary(dest);
                if(src0.equals("\"" + dest0 + "\"") || dest0.equals("\"" + src0 + "\"")){
                    return true;
                }
            }
        }        
        return false;
    }

	/**
	 * 向文件写信息
	 */
    @Override
    public void writeInner() throws OBaseException {
        String define = this.getCheckDbObj().getDefine();
        // A null definition is stored as an empty string, and read then skips the name rewrite.
        if (define == null)
            define = "";

        /* constraint check */
        bkFile.writeLong(this.getCheckDbObj().getOid());
        bkFile.writeUTF(define);
        bkFile.writeUTF(this.getCheckDbObj().getComment());
    }

	/**
	 * Check约束数据库对象
	 * @return Check约束数据库对象
	 */
    public CheckDbObj getCheckDbObj() {
        return (CheckDbObj) this.getDbObj();
    }
}
