/*
 * Reads and writes the fixed header at the start of a backup file: backup version, database
 * encoding, database version bytes, backup level and backup mode. As the root of the file-object
 * tree it answers getBkVersion, getDbVersion, getBkLevel and getBkMode from its own fields, where
 * BaseFileObj would forward those calls up the father chain. After read or writeInner it sets its
 * length from the bytes it spanned and creates the schemas address table directly behind it.
 * getSchemasTable therefore returns null until one of those two has run.
 */
package com.fenvevo.bkrs.file;

import com.fenvevo.bkrs.db.DataBaseObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.SchemasAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.VersionCompare;

import java.util.LinkedList;

/**
 * 备份文件头对象
 */
public class BkHeaderFileObj extends BaseDbObjFileObj
{

    // 备份版本号
    private byte bkVersion = GlobalConst.VERSION_BK_V11;

    // 数据库版本号
    private byte[] dbVersion = null;

    // 备分级别
    private byte bkLevel = GlobalConst.FULL_LEVEL;

    // 备份模式
    private byte bkMode = GlobalConst.DEFINE_AND_DATA;

    // 数据库编码类型
    private byte dbEncoding = 30;

    // 恢复的用户名
    private String username = null;
    
    // SCHEMAS地址表
    protected SchemasAddrTableFileObj schemas;

    public BkHeaderFileObj( BackupFile bkFile )
        throws OBaseException
    {
        super(bkFile);
        // The header always begins at offset 0, and read seeks there before anything else.
        startPosition = 0;
    }

    @Override
	public void read() throws OBaseException
	{
	    bkFile.seek(getStartPosition());
	    
	    // 读取块方式备份文件相关信息,包括块Oid列表
	    Long tLong = bkFile.readLong();
	    // A leading long of -1 marks a block-mode file. The next long says how far past this point
	    // the OID list begins, and that list of longs runs to the end of the file. Any other value
	    // is not a marker, so the else branch rewinds and reads those bytes again as header
	    // fields.
	    if (tLong.longValue() == -1)
	    {
	        Long tSkipLen = bkFile.readLong();
	        long filePointer = bkFile.getFilePointer();
	        bkFile.seek(filePointer + tSkipLen);
	        
	        // 读出OidList
	        LinkedList<Long> tList = new LinkedList<Long>();
	        // The loop stops only when the pointer lands exactly on the file length, so the OID
	        // list must fill the tail in whole longs.
	        while (bkFile.getFilePointer() != bkFile.getFile().length()) 
	        {
	            tList.add(bkFile.readLong());
	        }
	        bkFile.setViewOidList(tList);
	        
	        // 复位FilePointer
	        bkFile.seek(filePointer);
	    }
	    else
	    {
	        // The eight bytes just read belong to the version and the fields after it, so the read
	        // starts over from the header start.
	        bkFile.seek(getStartPosition());
	    }
	    
	     // 备份版本号
	    setBkVersion(bkFile.readByte());
	    // 解析备份版本号
	    VersionCompare.parseBkVersion(getBkVersion());

	    // 数据库版本号
	    short tDbLen = 0;
	    // 长度第一字节，判断是否是新加的字段
	    byte len = bkFile.readByte();
	    // A first length byte of -1 flags the newer layout, which has an encoding byte before the
	    // version length. Any other value is itself the one-byte length of the version bytes.
	    if (-1 == len)
	    {
	        setDbEncoding(bkFile.readByte());
	        RestoreParameter.hasEncodeInHeader = true;

	        // VersionCompare.BACKUP_DATABASE_PRODUCT_VERSION is checked right after parseBkVersion
	        // has seen this file's backup version. It decides whether the length field is a short
	        // or a single byte, whereas writeInner always writes a short.
	        if (VersionCompare.BACKUP_DATABASE_PRODUCT_VERSION)
	        {
	        	// 长度由byte变为short
	        	tDbLen = bkFile.readShort();
	        }
	        else
	        {
	        	tDbLen = bkFile.readByte();
	        }
	        byte[] dbversionDB = new byte[tDbLen];
	        bkFile.read(dbversionDB);
	        // 将IO读入的byte复制到dbversion.dbversion
	        setDbVersion(dbversionDB);
	        // Only the newer layout publishes the encoding flag and the version to
	        // RestoreParameter. Old-layout headers leave both untouched.
	        RestoreParameter.dbVersion = getDbVersion();
	    }
	    else
	    {
	    	tDbLen = len;

	        byte[] dbversionDB = new byte[tDbLen];
	        bkFile.read(dbversionDB);
	        // 将IO读入的byte复制到dbversion.dbversion
	        setDbVersion(dbversionDB);
	    }

	    setBkLevel(bkFile.readByte());
	    setBkMode(bkFile.readByte());
	    
	    // The length counts from offset 0, including the 16-byte block-mode prefix when present
	    // but not the OID list. For example, the newer layout with a short length and 5 version
	    // bytes gives 1+1+1+2+5+1+1 = 12.
	    setLength(bkFile.getFilePointer() - getStartPosition());
	    
	    createSchemasAddr();
	}

   
    /**
     * 设置BkHeader文件对象所属数据库对象
     * @param _dbObj 备份恢复流程数据库对象
     */
    public void setDataBaseObj( DataBaseObj _dbObj )
    {
        super.setDbObj(_dbObj);
    }

    /**
     * 获取BkHeader文件对象所属数据库对象
     * @return 备份恢复流程数据库对象
     */
    public DataBaseObj getDataBaseObj()
    {
        return (DataBaseObj) super.getDbObj();
    }

    /**
     * 获取Schema地址列表文件对象
     * @return Schemas地址列表文件对象
     */
    public SchemasAddrTableFileObj getSchemasTable()
        throws OBaseException
    {
        return schemas;
    }
    

    /**
     * 创建Schemas地址列表文件对象
     */
    private void createSchemasAddr()
        throws OBaseException
    {
        schemas = new SchemasAddrTableFileObj(bkFile);
        // The schemas table starts one past getEndPosition, which is start + length - 1; with
        // start 0 and length 12 it starts at 12.
        schemas.setStartPosition(getEndPosition() + 1);
        schemas.setFather(this);        
    }
    



    /**
     * 设置备份版本号
     * @param bkVersion
     */
    public void setBkVersion( byte bkVersion )
    {
        this.bkVersion = bkVersion;
    }

    /**
     * 设置备份级别
     * @param bkLevel
     */
    public void setBkLevel( byte bkLevel )
    {
        this.bkLevel = bkLevel;
    }

    /**
     * 设置备份方式
     * @param bkMode
     */
    public void setBkMode( byte bkMode )
    {
        this.bkMode = bkMode;
    }

    /**
     * 设置恢复的用户名
     * @param _username
     */
    public void setUsername( String _username)
    {
    	username = _username;
    }

    /**
     * 设置数据库版本号
     * @param dbVersion
     */
    public void setDbVersion( byte[] dbVersion )
    {
        this.dbVersion = dbVersion;
    }

    /**
     * 设置数据库编码类型
     * @param dbEncoding
     */
    public void setDbEncoding( byte dbEncoding )
    {
        this.dbEncoding = dbEncoding;
    }

    /**
     * 取得数据库编码类型
     * @return
     */
    public byte getDbEncoding()
    {
        return dbEncoding;
    }

    /**
     * 取得备份级别
     * @return
     */
    public byte getBkLevel()
    {
        return bkLevel;
    }

    /**
     * 取得备份模式
     * @return
     */
    public byte getBkMode()
    {
        return bkMode;
    }

    /**
     * 取得恢复的用户名
     * @return
     */
    public String getUsername()
    {
        return username;
    }


    /**
     * 取得数据库版本号
     * @return
     */
    public byte[] getDbVersion()
    {
        return dbVersion;
    }

    /**
     * 取得备份版本号
     * @return
     */
    public byte getBkVersion()
    {
        // This overrides BaseFileObj's version, which asks the father, so lookups from descendant
        // objects end here.
        return bkVersion;
    }

    /**
     * 
     * @see com.fenvevo.bkrs.file.BaseFileObj#getName()
     */
    public String getName() throws OBaseException
    {
        return "BKHeader"; //$NON-NLS-1$
    }

    /**
     * @see com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj#writeInner()
     */
    protected void writeInner() throws OBaseException
    {
        // 备份版本号
    	bkFile.writeByte(getBkVersion());
    	// 长度第一字节的-1，代表变长
    	bkFile.writeByte(-1);
        // 写入编码类型
    	bkFile.writeByte(getDbEncoding());

    	 // 版本长度写入
        bkFile.writeShort((short) getDbVersion().length);
    	
        // 数据库版本信息
        bkFile.write(getDbVersion());
        // 备份级别
        bkFile.writeByte(getBkLevel());
        // 备份模式
        bkFile.writeByte(bkMode);
        
        // The length must be set before createSchemasAddr, because getEndPosition reports a length
        // of 0 as a fatal error.
        setLength(bkFile.getFilePointer() - getStartPosition());
        
        createSchemasAddr();
    }

   
}
