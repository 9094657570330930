/*
 * Holds a table's CHECK constraint entries in a constraint address table and accepts only
 * CheckFileObj members. Entries arrive in two ways: createBaseFileObj rebuilds one from a name and
 * a file offset, while createCheckFileObj wraps an existing CheckDbObj, makes this table its
 * father and registers it through addObject.
 */
package com.fenvevo.bkrs.file.addrtable.tableconstraint;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.CheckDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.CheckFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 表check约束数组地址表
 *
 */
public class ChecksAddrTableFileObj extends TableCnstAddrTableFileObj
{
    /** 
     * check约束地址表构造函数 
     *
     * @param bkfile 备份文件句柄
     * @throws OBaseException 
     */
    public ChecksAddrTableFileObj(BackupFile bkfile) throws OBaseException
    {
        super(bkfile);
    }
    
    /** 
     * 验证传入对象是否合法,
     * check地址表中只允许添加CheckFileObj类的对象
     *
     * @param obj 待验证对象
     * @throws OBaseException 
     */
    @Override
    protected void check(final BaseFileObj obj) throws OBaseException
    {
        // Any other BaseFileObj subclass, an IndexFileObj included, is reported through
        // Logger.logFatal with code 4340, and the message names the object's runtime class.
        if(  !(obj instanceof CheckFileObj) )
        {
            Logger.logFatal(0, 
                            4340, 
                            UniverLanguage.getString("LogicalBR.ChecksAddrTableFileObj.0") 
                                + obj.getClass() 
                                + UniverLanguage.getString("LogicalBR.ChecksAddrTableFileObj.1"));
        }
    }
    
    /** 
     * check地址表对应的锚数组中只允许保存CheckDbObj类的
     * 对象
     *
     * @param name 元组名称
     * @param start 起始位置
     * @return
     * @throws OBaseException 
     */
    @Override
    protected BaseFileObj createBaseFileObj(
        final String name,
        final long start
    ) throws OBaseException
    {
        CheckFileObj fileObj = new CheckFileObj(bkFile);
        // The CheckDbObj is built from the table object that getTableDbObj returns plus the entry
        // name; the father is not set on this path.
        fileObj.setDbObj(new CheckDbObj(getTableDbObj(), name));
        fileObj.setStartPosition(start);
        
        return fileObj;
    }
    
    /** 
     * 对应元组中的check
     *
     * @return
     * @throws OBaseException 
     * @see com.fenvevo.bkrs.file.BaseFileObj#getName()
     */
    @Override
    public String getName() throws OBaseException
    {
        return "CHECKS";
    }

    /**
     * 创建checkfileobj对象
     * 
     * @param checkDbObj
     * @return
     * @throws OBaseException
     */
    public CheckFileObj createCheckFileObj(CheckDbObj checkDbObj)
            throws OBaseException
    {
        CheckFileObj checkFileObj = new CheckFileObj(bkFile);

        checkFileObj.setFather(this);
        // getName reads the DB object, so the entry has no name until this line.
        checkFileObj.setDbObj(checkDbObj);
        addObject(checkFileObj);

        return checkFileObj;
    }
}
