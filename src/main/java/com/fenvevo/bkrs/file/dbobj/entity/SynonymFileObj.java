/*
 * Stores a synonym as its OID, owner, target table name, the target table's schema name and
 * database link, read back in the same order into the SynonymDbObj. Unlike the package, procedure
 * and sequence records, it carries no ACL or comment, so grants mode does not change its layout.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.bkrs.db.SynonymDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * m_class 对应于同义词的文件对象
 *
 */
public class SynonymFileObj extends EntityDbObjFileObj 
{
    /** 
     * 同义词构造函数。
     *
     * @param bkfile 备份文件句柄
     * @throws OBaseException 
     */
    public SynonymFileObj(BackupFile bkfile) throws OBaseException
    {
        super(bkfile);
    }
    
    /** 
     * 类型对应的文件对象读
     *
     * @throws OBaseException 
     * @see com.fenvevo.bkrs.file.BaseFileObj#read()
     */
    @Override
    public void read() throws OBaseException
    {
        // The record starts directly with the OID at the stored start offset.
        bkFile.seek(getStartPosition());

        long oid = bkFile.readLong();
        
        // 读出 OWNER TABLE TABLENSPNAME DBLINK
        String owner    = bkFile.readUTF();        
        String table    = bkFile.readUTF(); 
        String tableNspname  = bkFile.readUTF(); 
        String dblink    = bkFile.readUTF(); 
        
        SynonymDbObj synonymDbObj = getSynonymDbObj();
        synonymDbObj.setOid(new Long(oid));
        synonymDbObj.setOwner(owner);
        synonymDbObj.setTableName(table);
        synonymDbObj.setTableNspname(tableNspname);
        synonymDbObj.setDblink(dblink);
    }

    /** 
     * 文件类型对应的写
     *
     * @exception OBaseException
     *
     * @see com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj#writeInner()
     */
    @Override
    public void writeInner() throws OBaseException
    {
        SynonymDbObj synonymDbObj = getSynonymDbObj();
        // No ACL is written, even in grants mode, which matches read(), where none is ever read.
        bkFile.writeLong(synonymDbObj.getOid());
        bkFile.writeUTF(synonymDbObj.getOwner());
        bkFile.writeUTF(synonymDbObj.getTableName());
        bkFile.writeUTF(synonymDbObj.getTableNspname());
        bkFile.writeUTF(synonymDbObj.getDblink());
    }            
    
    /** 
     * 文件对象类型对应的数据库对象
     *
     * @return
     */
    public SynonymDbObj getSynonymDbObj()
    {
        return (SynonymDbObj)getDbObj();
    }
}
