/*
 * Writes a package's OID, ACL, owner, comment and definition to the backup file, then reads them
 * back into the PackageDbObj in the same order. When the backup file is not in grants mode, the
 * ACL is written empty and read back as empty. On read, the schema prefix in the definition is
 * rewritten to the current schema's name.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.db.PackageDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.VersionCompare;

import java.io.UnsupportedEncodingException;

/**
 * 对应于package的文件对象
 * 
 */
public class PackageFileObj extends EntityDbObjFileObj
{

    /** 
     * @param bkfile 备份文件句柄
     * @throws OBaseException
     */
    public PackageFileObj(BackupFile bkfile) throws OBaseException
    {
        super(bkfile);
    }

    /**
     * @throws OBaseException
     * @see com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj#writeInner()
     */
    @Override
    protected void writeInner() throws OBaseException
    {
        PackageDbObj packageDbObj = getPackageDbObj();

        bkFile.writeLong(packageDbObj.getOid());

        if (bkFile.isGrants())
        {
            bkFile.writeUTF(packageDbObj.getAcl());
        }
        else
        {
            bkFile.writeUTF("");
        }
        bkFile.writeUTF(packageDbObj.getOwner());
        bkFile.writeUTF((packageDbObj.getComment() == null) ? "" : packageDbObj
                .getComment());
        
        try
        {
            // The definition is stored as a long byte count followed by its UTF-8 bytes, not as a
            // writeUTF string.
            byte[] arr = packageDbObj.getDef().getBytes("UTF-8");
            bkFile.writeLong(arr.length);
            bkFile.write(arr);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.logFatal(0, 1002, e);
        }
    }

    @Override
    public void read() throws OBaseException
    {
        bkFile.seek(getStartPosition());

        long oid = bkFile.readLong();

        String acl = bkFile.readUTF();
        if (!bkFile.isGrants())
        {
            acl = "";
        }

        String owner = bkFile.readUTF();

        String comment = bkFile.readUTF();

        String def = "";

        // VersionCompare.BACKUP_PACKAGE_BY_BYTE chooses between the length-prefixed byte form that
        // writeInner produces and a plain readUTF string.
        if (VersionCompare.BACKUP_PACKAGE_BY_BYTE)
        {
            long defLength = bkFile.readLong();
            // A negative count, or one beyond Integer.MAX_VALUE, cannot size the byte array, so it
            // is reported fatally with code 1002.
            if (defLength < 0 || defLength > Integer.MAX_VALUE)
            {
                Logger.logFatal(0, 1002);
            }
            byte[] arr = new byte[(int) defLength];
            bkFile.read(arr);
            try
            {
                def = new String(arr, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.logFatal(0, 1002, e);
            }
        }
        else
        {
            def = bkFile.readUTF();
        }
        
        // 将定义中的模式名替换为当前模式名
        if(!"".equals(def))
        {
            String schemaName = getSchemaCtxAddr().getSchema().getName();
            // The rewrite happens only when a double quote appears before the first dot; with no
            // dot, indexOf returns -1 and the test fails. For "old".pkg, the text from the first
            // quote up to the dot, "old", is replaced everywhere in the definition by the current
            // schema name passed through toDBString.
            if(-1 != def.indexOf("\"") && def.indexOf("\"") < def.indexOf("."))
            {
                def = def.replace(def.substring(def.indexOf("\""), def.indexOf(".")), UniverStringUtil.toDBString(schemaName));
            }
        }

        PackageDbObj packageDbObj = getPackageDbObj();
        packageDbObj.setOid(new Long(oid));
        packageDbObj.setAcl(acl);
        packageDbObj.setOwner(owner);
        packageDbObj.setComment(comment);
        packageDbObj.setDef(def);
    }
    /**
     * @return
     */
    public PackageDbObj getPackageDbObj()
    {
        return (PackageDbObj) getDbObj();
    }
}
