/*
 * Keeps a table's index entries in a constraint address table keyed by "oid#name", so two indexes
 * with the same name but different OIDs stay apart. addObject builds that key, grows the table
 * length for new keys and replaces any earlier entry with the same key. writeAddr later strips the
 * OID part and writes each entry as its name followed by its start offset. Unlike the check table,
 * check here accepts any object, yet addObject still casts every entry to IndexFileObj.
 */
package com.fenvevo.bkrs.file.addrtable.tableconstraint;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.IndexDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.IndexFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.GeneralTool;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

/**
 * 表index地址表
 *
 */
public class IndexesAddrTableFileObj extends TableCnstAddrTableFileObj
{
    /** 
     * 表index地址表构造函数
     *
     * @param bkfile 备份文件句柄
     * @throws OBaseException 
     */
    public IndexesAddrTableFileObj(BackupFile bkfile) throws OBaseException
    {
        super(bkfile);
    }
   
    /** 
     * 验证传入对象是否合法, 
     * index地址表不限制加入对象的类型
     *
     * @param obj 待验证对象
     * @throws OBaseException 
     */
    @Override
    protected void check(final BaseFileObj obj) throws OBaseException
    {
    }
    
    /** 
     * 根据输入参数生成对应子文件索引对象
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
        IndexFileObj fileObj = new IndexFileObj(bkFile);
        fileObj.setDbObj(new IndexDbObj(getTableDbObj(), name));
        fileObj.setStartPosition(start);
        
        return fileObj;
    }
    
    /** 
     * 文件对象类型对外标识符，方便外部识别
     *
     * @return
     * @throws OBaseException 
     * @see com.fenvevo.bkrs.file.BaseFileObj#getName()
     */
    @Override
    public String getName() throws OBaseException
    {
        return "INDEXES";
    }

    /**
     * 创建index子节点
     * <p>
     * 创建IndexFileObj
     * 
     * @param indexDbObj
     * @return
     * @throws OBaseException
     */
    public IndexFileObj createIndexFileObj(IndexDbObj indexDbObj)
            throws OBaseException
    {
        IndexFileObj indexFileObj = new IndexFileObj(bkFile);

        indexFileObj.setFather(this);
        indexFileObj.setDbObj(indexDbObj);
        // addObject reads both the OID and the name from the IndexDbObj, so the DB object must be
        // set before this call.
        addObject(indexFileObj);

        return indexFileObj;
    }

    /**
     * 写地址表入文件
     *
     * @throws OBaseException
     * @see com.fenvevo.bkrs.file.addrtable.BaseAddrTableFileObj#writeAddr()
     */
    @Override
    public void writeAddr() throws OBaseException
    {
        // Entries are written in fileObjMap's iteration order, each as a UTF name followed by a
        // long offset.
        for (Iterator i = fileObjMap.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            // 获得Map的关键字oid#name
            String key = entry.getKey().toString();
            // 获得name
            String name = key.substring(key.indexOf("#") + 1);

            // The key always starts with the decimal text of a Long, which holds no '#', so
            // cutting after the first '#' keeps the whole name even when the name contains '#':
            // key "42#ix#a" writes "ix#a".
            bkFile.writeUTF(name);
            bkFile.writeLong(((BaseFileObj)entry.getValue()).getStartPosition());
        }
    }

    /**
     * 将加入map的对象的key值改为oid#indexname
     * 
     * @param obj
     * @return
     * @throws OBaseException
     */
    @Override
    protected BaseFileObj addObject(final BaseFileObj obj) throws OBaseException
    {
        String key = "";

        if (obj == null)
        {
            Logger.logFatal(0, 4360);
        }

        check(obj);

        /*
         * 当obj为新加入文件锚节点时, 地址表长度增加key的字节数加10,
         * 当obj对象为已经存在的文件锚节点时, 长度无需增加
         */
        try
        {
            // An index whose DB object has no OID gets a freshly generated one here; that OID goes
            // only into the map key and is not stored back on the IndexDbObj.
            Long oid = ((IndexFileObj)obj).getIndexDbObj().getOid() == null
                ? GeneralTool.generateOID() 
                    : ((IndexFileObj)obj).getIndexDbObj().getOid();
                        
            key = oid + "#" + obj.getName();
            // The length grows only for a key not yet in the map, by the key's UTF-8 byte count
            // plus 10. OID 42 with name "idx1" gives key "42#idx1", which is 7 bytes, so 17 is
            // added; a repeated key adds nothing.
            if( !fileObjMap.containsKey(key) )
            {
                super.addLength(key.getBytes("UTF-8").length + 10);
            }
        }
        catch(UnsupportedEncodingException ex)
        {
            Logger.logFatal(0, 
                            9003, 
                            UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.0") 
                                + obj.getName() 
                                + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.1"), 
                            ex);
        }
         
        // 如果对象已经存在map中, 使用新的obj将旧的替换
        BaseFileObj old = (BaseFileObj)fileObjMap.put(key, obj);
        // put has already swapped in the new entry. A replaced entry is only logged as a warning
        // with code 4361 and then returned to the caller; a new key returns null.
        if (old != null)
        {
            Logger.logWarning(
                    0, 4361,
                    UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.2") 
                            + obj.getName()
                            + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.3") 
                            + old 
                            + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.4") 
                            + obj);
        }

        // 将父节点设为当前地址表
        if (obj != null)
        {
            obj.setFather(this);
        }

        return old;
    }
}
