package com.fenvevo.bkrs.file.dbobj;

import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.SchemaContextAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.SchemasAddrTableFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * m_class 库对象文件对象
 *
 */
public class SchemaFileObj extends BaseDbObjFileObj
{
    /** m_class 库对象对应于数组地址表 */
    protected SchemaContextAddrTableFileObj schemaCtx;
    
    /** 
     * bkFile 构造SchemaFileObj对象
     *
     * @param bkFile BackupFile
     */
    public SchemaFileObj(BackupFile bkFile) throws OBaseException
    {
        super(bkFile);
    }

    /** 
     * m_class 读元组信息的接口，实现备份文件SchemaFileObj
     * 文件对象的读，填充SchemaDbObj对象
     *
     * @throws OBaseException 
     * @see com.fenvevo.bkrs.file.BaseFileObj#read()
     */
    @Override
    public void read() throws OBaseException
    {
        // 读出 OID ACL Owner Comment 
        bkFile.seek(getStartPosition());

        // Field order is oid, ACL, owner, comment, and must match writeInner.
        long oid = bkFile.readLong();
        
        String strAcl = bkFile.readUTF();
        // The ACL is always present in the file, but it is discarded unless grants are being
        // restored.
        if (!bkFile.isGrants())
        {
            strAcl = "";
        }
        String strOwner = bkFile.readUTF();
        String strComment = bkFile.readUTF();

        SchemaDbObj obj = getSchemaDbObj();

        obj.setOid(new Long(oid));
        obj.setAcl(strAcl);
        obj.setOwner(strOwner);
        obj.setComment(strComment);
        
        // The schema's content address table starts right after these fields, so the file pointer
        // here marks its start.
        schemaCtx = new SchemaContextAddrTableFileObj(bkFile);
        
        // 地址表紧随对象信息之后
        schemaCtx.setStartPosition(bkFile.getFilePointer());
        
        schemaCtx.setSchema(this);
    }

    /** 
     * m_class 写元组信息的接口，实现备份文件SchemaFileObj
     * 文件对象的写
     *
     * @throws OBaseException
     * @see com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj#writeInner()
     */
    @Override
    public void writeInner() throws OBaseException
    {
        // 写入的顺序必须和读的顺序一致
        bkFile.writeLong(getSchemaDbObj().getOid());
        // An empty string keeps the field layout fixed when grants are not backed up, so read can
        // always consume a UTF field here.
        if (bkFile.isGrants())
        {
            bkFile.writeUTF(getSchemaDbObj().getAcl());
        }
        else
        {
            bkFile.writeUTF("");
        }
        
        bkFile.writeUTF(getSchemaDbObj().getOwner());
        String comment = getSchemaDbObj().getComment();
        
        // A null comment is stored as "" because writeUTF needs a string.
        bkFile.writeUTF((comment == null) ? "" : comment);
        
        /* 创建地址表, 地址表紧随对象信息之后 */
        schemaCtx = new SchemaContextAddrTableFileObj(bkFile);
        schemaCtx.setStartPosition(bkFile.getFilePointer());
         
        schemaCtx.setSchema(this);
    }
    
    /** 
     * m_class 获取对象的64位标识符
     *
     * @return
     * @throws OBaseException 
     */
    public Long getOid() throws OBaseException
    {
        return dbObj.getOid();
    }
    
    /**
     * m_class 获取模式内容地址表
     *
     * @return the schemaCtx
     */
    public SchemaContextAddrTableFileObj getSchemaCtx()
    {
        return schemaCtx;
    }

    /** 
     * m_class 获取该元组的父结点
     *
     * @return
     * @throws OBaseException  */
    public SchemasAddrTableFileObj getSchemaTable()
        throws OBaseException
    {
        // The father is expected to be a SchemasAddrTableFileObj, set through setSchemaTable; any
        // other father fails the cast.
        return (SchemasAddrTableFileObj)getFather();
    }

    /**
     * m_class Sets the schemas.
     *
     * @param sortedSchemas The schemas address table used as father.
     * @throws OBaseException
     */
    public void setSchemaTable(SchemasAddrTableFileObj sortedSchemas)
        throws OBaseException
    {
       setFather(sortedSchemas);
    }

    /**
     * m_class Gets the dbObj,then gain the DbObj's child 
     * directly.<p>
     *
     * @return The DbObj.
     */
    public SchemaDbObj getSchemaDbObj()
    {
        return (SchemaDbObj)getDbObj();
    }
}
