/*
 * Serializes a procedure or function. The OID, ACL, owner and comment come first, then the
 * FuncData fields: arguments, language, return type, source, volatility and three flags. All are
 * written in a fixed order and read back in that order into a new FuncData set on the ProcDbObj.
 * On read, the source body and the pipelined flag each have two layouts chosen by VersionCompare
 * flags, while writeInner always writes the length-prefixed source and the pipelined flag.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.bkrs.db.FuncData;
import com.fenvevo.bkrs.db.ProcDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.VersionCompare;

import java.io.UnsupportedEncodingException;

/**
 * m_class 对应于procedure的FileObj类，
 * 它是EntityDbObjFileObj的子类，
 * 对应于ProcDbObj类。
 *
 */
public class ProcFileObj extends EntityDbObjFileObj
{
    
    /**
     * m_class ProcFileObj。
     *
     * @param bkFile  备份文件句柄
     *
     * @exception OBaseException  通用异常类
     */
    public ProcFileObj(BackupFile bkFile) throws OBaseException
    {
        super(bkFile);
    }

    /**
     * m_class 读之前写的元组信息。
     *
     * @exception OBaseException  通用异常类
     *
     * @see com.fenvevo.bkrs.file.BaseFileObj#read()
     */
    @Override
    public void read() throws OBaseException
    {
        // 读出 Oid Acl Owner Comment
        bkFile.seek(getStartPosition());
        long oid = bkFile.readLong();

        String acl = bkFile.readUTF();
        // Outside grants mode the stored ACL is still consumed to keep the stream aligned, then
        // dropped.
        if (!bkFile.isGrants())
        {
            acl = "";
        }
        
        String owner   = bkFile.readUTF();
        String comment = bkFile.readUTF();

        // 读出 函数参与运行的数据 arguments language return source volatility
        FuncData funcData = new FuncData();
        funcData.setFuncArguments(bkFile.readUTF());
        funcData.setFuncLanguage(bkFile.readUTF());
        funcData.setFuncReturn(bkFile.readUTF());

        // Byte mode reads a long count and then that many UTF-8 bytes; otherwise the source is a
        // single readUTF string.
        if(VersionCompare.BACKUP_PROCEDURE_BY_BYTE)
        {
            long defLength = bkFile.readLong();
            // A count below 0 or above Integer.MAX_VALUE cannot size the byte array and is
            // reported with code 1002.
            if (defLength < 0 || defLength > Integer.MAX_VALUE)
            {
                Logger.logFatal(0, 1002);
            }
            byte[] arr = new byte[(int) defLength];
            bkFile.read(arr);
            try
            {
                funcData.setFuncSource(new String(arr, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.logFatal(0, 1002, e);
            }
        }
        else
        {
            funcData.setFuncSource(bkFile.readUTF());
        }
        
        funcData.setFuncVolatility(bkFile.readUTF());

        // The two flags come in write order: the returns-a-set flag first, then whether it is a
        // procedure.
        funcData.setFuncRetSet(bkFile.readBoolean());
        
        funcData.setIsProcedure(bkFile.readBoolean());
        
        // This flag is read only when VersionCompare.BACKUP_FUNCTION_PIPELINED is set; otherwise
        // setPipelined is never called on the new FuncData.
        if (VersionCompare.BACKUP_FUNCTION_PIPELINED)
        {
            /* is_pipelined:判断function是否为流水线函数 */
            funcData.setPipelined(bkFile.readBoolean());
        }

        // 填充 PROC 的数据库逻辑对象
        ProcDbObj procDbObj = getProcDbObj();
        procDbObj.setOid(new Long(oid));
        procDbObj.setAcl(acl);
        procDbObj.setOwner(owner);
        procDbObj.setComment(comment);
        procDbObj.setFuncData(funcData);
    }  

    /**
     * m_class 设定备份时需要备份的PROC的元组信息。
     *
     * @exception OBaseException
     *
     * @see com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj#writeInner()
     */
    @Override
    public void writeInner() throws OBaseException
    {
        try
        {
            FuncData funcData = getProcDbObj().getFuncData();

            // The field order here must match read(), since a record is found only by its start
            // offset and then read sequentially.
            bkFile.writeLong(getProcDbObj().getOid());
            if (bkFile.isGrants())
            {
                bkFile.writeUTF(getProcDbObj().getAcl());
            }
            else
            {
                bkFile.writeUTF("");
            }
            bkFile.writeUTF(getProcDbObj().getOwner());
            bkFile.writeUTF(getProcDbObj().getComment());

            bkFile.writeUTF(funcData.getFuncArguments());
            bkFile.writeUTF(funcData.getFuncLanguage());
            bkFile.writeUTF(funcData.getFuncReturn());
            
            // 函数体, 以长度加字节的形式写入
            try
            {
                byte[] arr = funcData.getFuncSource().getBytes("UTF-8");
                bkFile.writeLong(arr.length);
                bkFile.write(arr);
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.logFatal(0, 1002, e);
            }

            bkFile.writeUTF(funcData.getFuncVolatility());
            bkFile.writeBoolean(funcData.isFuncRetSet());
            bkFile.writeBoolean(funcData.isIsProcedure());
            bkFile.writeBoolean(funcData.isPipelined());
        }
        catch (NullPointerException e)
        {
          // A NullPointerException from anywhere in the block, such as a ProcDbObj with no
          // FuncData, is reported fatally with code 1002.
          Logger.logFatal(0, 1002, e);
        }

    }

    /**
     * m_class 获得ProcDbObj对象。
     *
     * @return ProcDbObj
     */
    public ProcDbObj getProcDbObj()
    {
        return (ProcDbObj)getDbObj();
    }
}
