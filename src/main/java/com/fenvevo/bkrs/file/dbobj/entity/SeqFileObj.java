/*
 * Stores a sequence's OID, ACL, owner and comment, followed by its numeric state: increment, max,
 * min, last value, cache size, cycle flag, initial value and called flag. writeInner always writes
 * all of these. read takes the last two only when VersionCompare.BACKUP_SEQUENCE_INITVALUE is set,
 * and otherwise fills in 0 and false.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.bkrs.db.SeqDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.VersionCompare;

/**
 * m_class 对应于sequence的FileObj类，
 * 它是EntityDbObjFileObj的子类，
 * 对应于SeqDbObj类。
 *
 */
public class SeqFileObj extends EntityDbObjFileObj
{

    /**
     * m_class sequence备份对象构造函数 。
     *
     * @param bkFile 备份文件句柄
     *
     * @exception OBaseException 通用异常类
     */
    public SeqFileObj(BackupFile bkFile) throws OBaseException
    {
        super(bkFile);
    }

   /**
    * m_class 类型对应的文件对象读。
    *
    * @exception OBaseException 通用异常类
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
        // The ACL is always present in the record, so it is read even outside grants mode and then
        // discarded.
        if (!bkFile.isGrants())
        {
            acl = "";
        }
        String owner   = bkFile.readUTF();
        String comment = bkFile.readUTF();

        // 读出 SEQUENCE 的 数据 Inc MaxVal MinVal LastVal Cache IsCycled
        long seqInc     = bkFile.readLong();
        long seqMaxVal  = bkFile.readLong();
        long seqMinVal  = bkFile.readLong();
        long seqLastval = bkFile.readLong();
        long seqCache   = bkFile.readLong();
        boolean seqCycled = bkFile.readBoolean();

        // These are the defaults when the initial-value fields are not read: the sequence gets
        // initial value 0 and is marked as not called.
        long initVal=0;
        boolean iscalled=false;

        if(VersionCompare.BACKUP_SEQUENCE_INITVALUE)
        {
            initVal =  bkFile.readLong();
            iscalled=bkFile.readBoolean();
        }

        // 填充 SEQUENCE 的数据库逻辑对象
        SeqDbObj seqDbObj = getSeqDbObj();
        seqDbObj.setOid(new Long(oid));
        seqDbObj.setAcl(acl);
        seqDbObj.setOwner(owner);
        seqDbObj.setComment(comment);
        seqDbObj.setSeqInc(seqInc);
        seqDbObj.setSeqMaxVal(seqMaxVal);
        seqDbObj.setSeqMinVal(seqMinVal);
        seqDbObj.setSeqLastVal(seqLastval);
        seqDbObj.setSeqCache(seqCache);
        seqDbObj.setSeqCycled(seqCycled);
        seqDbObj.setSeqInitVal(initVal);
        seqDbObj.setSeqIsCalled(iscalled);
    }

   /**
    * m_class 文件对应的写。
    *
    * @exception OBaseException 通用异常类
    *
    * @see com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj#writeInner()
    */
    @Override
    public void writeInner() throws OBaseException
    {
        bkFile.writeLong(getSeqDbObj().getOid());
        if (bkFile.isGrants())
        {
            bkFile.writeUTF(getSeqDbObj().getAcl());
        }
        else
        {
            bkFile.writeUTF("");
        }
        bkFile.writeUTF(getSeqDbObj().getOwner());
        bkFile.writeUTF(getSeqDbObj().getComment());

        // initBaseAttribute runs on the SeqDbObj after the common header is written and before any
        // sequence attribute is fetched for writing.
        getSeqDbObj().initBaseAttribute();
        // 写入SEQUENCE的数据 Inc MaxVal MinVal LastVal Cache IsCycled
        bkFile.writeLong(getSeqDbObj().getSeqInc());
        bkFile.writeLong(getSeqDbObj().getSeqMaxVal());
        bkFile.writeLong(getSeqDbObj().getSeqMinVal());
        bkFile.writeLong(getSeqDbObj().getSeqLastVal());
        bkFile.writeLong(getSeqDbObj().getSeqCache());
        bkFile.writeBoolean(getSeqDbObj().isSeqCycled());  
        
        // The initial value and the called flag always follow the cycle flag in the record; read()
        // picks them up only under VersionCompare.BACKUP_SEQUENCE_INITVALUE.
        bkFile.writeLong(getSeqDbObj().getSeqInitVal());
        bkFile.writeBoolean(getSeqDbObj().isSeqIsCalled());
    }

    /**
     * m_class 获得SeqDbObj对象。
     *
     * @return SeqDbObj
     */
    public SeqDbObj getSeqDbObj()
    {
        return (SeqDbObj)getDbObj();
    }

}
