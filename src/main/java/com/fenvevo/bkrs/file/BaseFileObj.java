package com.fenvevo.bkrs.file;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 文件体文件对象抽象类
 */
public abstract class BaseFileObj
{

    // 文件对象
    protected BackupFile bkFile;

    // 起始位置
    protected long startPosition;

    // 长度
    private long length;

    // 父对象
    protected BaseFileObj father;

    /**
     * The start position stays 0 until it is set or beginWrite assigns the file pointer.
     */
    public BaseFileObj( BackupFile bkFile )
        throws OBaseException
    {
        this.bkFile = bkFile;
    }

    /**
     * 读取文件内容(备份恢复)
     * @throws OBaseException
     */
    public abstract void read()
        throws OBaseException;

    /**
     * 读取文件内容
     * @param b boolean
     * @throws OBaseException
     */
    public void read( boolean b )
        throws OBaseException
    {
    }

    /**
     * 写文件内容
     * @throws OBaseException
     */
    public abstract void write()
        throws OBaseException;

    /**
     * 写文件内容
     * @param b boolean
     * @throws OBaseException
     */
    public void write( boolean b )
        throws OBaseException
    {
    }

	/**
	 * 获取此对象名称
	 *
	 * @return String 文件对象名称
	 */
	public abstract String getName() throws OBaseException;

	/**
	 * 写之前准备
	 *
	 * @throws OBaseException
	 */
	public void beginWrite() throws OBaseException
	{
		// Zero means the position was never set, so the current file pointer becomes the start. A
		// header that really begins at offset 0 is left as it is.
		if (getStartPosition() == 0)
		{
			setStartPosition(bkFile.getFilePointer());
		}
	}

    /**
     * 获取此对象结束位置（初始从0开始）
     * @return long 此对象结束位置
     */
    public long getEndPosition()
        throws OBaseException
    {
        // A zero length means the object was never read or written. The fatal log is raised before
        // the end position is computed from it.
        if (length == 0)
        {
            Logger.logFatal(0, 4500, UniverLanguage.getString("LogicalBR.BaseFileObj.0")); //$NON-NLS-1$//此对象长度为0，异常！
        }
        // Positions are inclusive and zero-based. For example, start 100 and length 20 give an end
        // of 119.
        return startPosition + length - 1;
    }

    /**
     * 获取此对象开始位置（初始从0开始）
     * @return long 此对象开始位置
     */
    public long getStartPosition()
        throws OBaseException
    {
        return startPosition;
    }

    /**
     * 获取此对象的父对象
     * @return BaseFileObj 此对象的父对象
     */
    public BaseFileObj getFather()
        throws OBaseException
    {
        return father;
    }

    /**
     * 设置此对象起始位置
     * @param startPosition long 设置对象起始值
     */
    public void setStartPosition( long startPosition )
        throws OBaseException
    {
        this.startPosition = startPosition;
    }

    /**
     * 获取此对象长度
     * @return 此对象长度
     */
    public long getLength()
        throws OBaseException
    {
        return length;
    }

    /**
     * 设置此对象的父对象
     * @param father
     */
    public void setFather( BaseFileObj father )
        throws OBaseException
    {
        this.father = father;
    }

    /**
     * 设置此对象长度
     * @param length
     */
    protected void setLength( long length )
    {
        // Only subclasses set the length, usually as the bytes consumed between the start and the
        // file pointer.
        this.length = length;
    }

    /**
     * 叠加此对象长度
     * @param l 叠加的长度
     */
    protected void addLength( long l )
    {
        // Lengths that are built up in pieces accumulate here, and there is no overflow check.
        this.length += l;
    }

    /**
     * 获取备份版本号
     * @return 备份版本号
     */
    public byte getBkVersion()
        throws OBaseException
    {
        // Version, level and mode are not stored here. They are resolved by walking up the father
        // chain, so a missing father fails with a null pointer on these calls.
        return getFather().getBkVersion();
    }

    /**
     * 获取数据库版本号
     * @return 数据库版本号
     */
    public byte[] getDbVersion()
        throws OBaseException
    {
        return getFather().getDbVersion();
    }

    /**
     * 获取备份级别
     * @return 备分级别
     */
    public byte getBkLevel()
        throws OBaseException
    {
        return getFather().getBkLevel();
    }

    /**
     * 获取备份模式
     * @return 备份模式
     */
    public byte getBkMode()
        throws OBaseException
    {
        return getFather().getBkMode();
    }

}
