/*
 * Base for file objects that carry a database object. getName comes from that object and is null
 * when none is set. Both write overloads record the current file pointer as the start position
 * before delegating to writeInner, so a later read can seek back to where the record begins.
 */
package com.fenvevo.bkrs.file.dbobj;

import com.fenvevo.bkrs.db.BaseDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 基本对象文件对象的抽象父类
 *
 */
public abstract class BaseDbObjFileObj extends BaseFileObj
{
    /** 对外的JAVA对象DB对应的逻辑表示 */
    protected BaseDbObj dbObj;

    /** 
     * 通过备份文件句柄构造文件对象
     *
     * @param bkfile 备份文件句柄
     */
    public BaseDbObjFileObj(BackupFile bkfile) throws OBaseException
    {
        super(bkfile);
    }

    /** 
     * 获取BaseDbObjFileObj对象对应的逻辑标识
     *
     * @return
     * @throws OBaseException 
     * @see com.fenvevo.bkrs.file.BaseFileObj#getName()
     */
    @Override
    public String getName() throws OBaseException
    {
        String name = null;

        if (null != dbObj)
        {
            name = dbObj.getName();
        }

        return name;
    }

    /** 
     * 设置对应DB逻辑对象
     *
     * @param dbObj A DbObj
     */
    public void setDbObj(BaseDbObj dbObj)
    {
        this.dbObj = dbObj;
    }

    /** 
     * 获取自身的数据库逻辑对象
     *
     * @return
     */
    public BaseDbObj getDbObj()
    {
        return dbObj;
    }
    
    /**
     * 将当前逻辑对象信息写入备份文件
     * 
     * @throws OBaseException
     */
    protected abstract void writeInner() throws OBaseException;

    
    /**
     * 将当前逻辑对象信息写入备份文件, 默认不做任何操作
     *
     * @param isSwap
     * @throws OBaseException 
     */
    protected void  writeInner(boolean isSwap) throws OBaseException
    {
    }

    /**
     * The offset must be taken before writeInner moves the file pointer; taken afterwards, it
     * would point past the record.
     */
    @Override
    public void write() throws OBaseException
    {
        setStartPosition(bkFile.getFilePointer());
        writeInner();
    }
    
    /**
     * A subclass that does not override writeInner(boolean) writes nothing here, but its start
     * position is still set.
     */
    @Override
    public void write( boolean isSwap ) throws OBaseException
    {
        setStartPosition(bkFile.getFilePointer());
        writeInner(isSwap);
    }
    
}
