/*
 * Backs up and restores one table's rows. Tables of any type other than "f" are handled as a
 * single result-set stream; type "f" is handled as one stream per selected partition or
 * sub-partition. The owning table context is the father, and through it the object reaches the
 * table and its database object. For partitioned tables, writePars reserves an index block at the
 * object's start, writes each partition's data, then seeks back to fill in names, data starts, the
 * end position and the block size. readPars reads that index, skips the block and restores each
 * selected partition. getSeleParts chooses the partitions in both directions.
 */
package com.fenvevo.bkrs.file;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.db.PartDbObj;
import com.fenvevo.bkrs.db.SubPartDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.TableCtxAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.file.util.CompressBackupFile;
import com.fenvevo.bkrs.util.GeneralTool;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表数据文件对象
 */
public class TableDataFileObj extends ResultSetFileObj
{

	// 分区信息预留长度
	private long parSkipLen = -1;
	
    public TableDataFileObj( BackupFile bkFile )
        throws OBaseException
    {
        super(bkFile);
    }

    /**
     * 设置所属表上下文
     * @param _tableCtx 所属表上下文
     */
    public void setTableCtx( TableCtxAddrTableFileObj _tableCtx )
        throws OBaseException
    {
        // The context is kept as the father, so getTableCtx casts it back and version or mode
        // lookups walk up through it.
        setFather(_tableCtx);
    }

    /**
     * 获取所属表上下文
     * @return 所属表上下文
     */
    public TableCtxAddrTableFileObj getTableCtx()
        throws OBaseException
    {
        return (TableCtxAddrTableFileObj) getFather();
    }

    /**
     * 取得所属表
     * @return 所属表文件对象
     */
    public TableFileObj getTable()
        throws OBaseException
    {
        return getTableCtx().getTable();
    }

    /**
     * 取得所属表数据库对象
     * @return 所属表数据库对象
     */
    public TableDbObj getTableDbObj()
        throws OBaseException
    {
        return getTable().getTableDbObj();
    }

    /**
     * 恢复表数据
     * @throws OBaseException
     */
    public void restore()
        throws OBaseException
    {
        // The partition key columns are passed as null here, whereas readPars passes the real key
        // column names.
        restore(getTableDbObj(), null);
    }

	/**
	 * @see com.fenvevo.bkrs.file.BaseFileObj#read()
	 */
	public void read() throws OBaseException
	{
		// 文件指针都挪至文件开始位置（紧接上文）
		bkFile.seek(getStartPosition());
		// 判断是分区表还是普通表
		if (!getTableDbObj().getType().equals("f"))
		{
			// For a non-partitioned table, super.read reads this object's header and restore loads
			// the rows straight away.
			super.read();
			restore();
		}
		else
		{
			// Type "f" is the same partitioned-table test that write uses to choose writePars.
			readPars();
		}
	}

	/**
	 * 恢复分区表数据
	 *
	 * @throws OBaseException
	 */
	public void readPars() throws OBaseException
	{
		TableDbObj tDbObj = getTableDbObj();
		tDbObj.getPartList();
		// 获取需要还原的分区列表
		ArrayList parList = getSeleParts();
		// 获取分区键列名
		String[] parKeyList = getParColNames(tDbObj);

		HashMap parInfoMap = new HashMap();

		// 第一次先读取，每个分区在文件中对应的起始点
		long parNum = bkFile.readLong();
		// The index layout, as writePars leaves it, is a long count, then count pairs of UTF name
		// and long data start, then the end position and the reserved block size.
		for (int i = 0; i < parNum; i++)
		{
			// 分区对象，设置在文件中对应的起始点
			ParDataFileObj tParData = new ParDataFileObj(bkFile);
			tParData.setParName(bkFile.readUTF());
			tParData.setStartPosition(bkFile.readLong());
			// Each ParDataFileObj here carries only the name and data start read from the index,
			// keyed by name for lookup below.
			parInfoMap.put(tParData.getParName(), tParData);
		}

		// 记住读取的最后点
		long endPos = bkFile.readLong();
		// 读取分区信息的跳过长度
		long skipLen = bkFile.readLong();
		// 跳过分区信息
		bkFile.seek(getStartPosition() + skipLen);
		// The partitions' DATA headers follow one another in the order they were backed up: the
		// table's partition (or sub-partition) order, those in the index only.
		List fileOrder = new ArrayList();
		for (int i = 0; i < tDbObj.getPartList().size(); i++)
		{
			PartDbObj tPart = (PartDbObj) tDbObj.getPartList().get(i);
			if (tDbObj.getPartType2() <= 0)
			{
				fileOrder.add(tPart.getName());
			}
			for (int j = 0; tDbObj.getPartType2() > 0 && j < tPart.getSubPartList().size(); j++)
			{
				fileOrder.add(((SubPartDbObj) tPart.getSubPartList().get(j)).getName());
			}
		}
		// For example, sub-partitions S1 and S2 under P1 and S3 under P2, with only S1 and S3
		// indexed, give [S1, S3].
		fileOrder.retainAll(parInfoMap.keySet());

		// 逐个恢复选中的分区
		for (int i = 0; i < parList.size(); i++)
		{
			String parN = (String) parList.get(i);
			ParDataFileObj tParData = (ParDataFileObj) parInfoMap.get(parN);
			
			// A selected name that the backup never indexed is warned about and skipped, so the
			// other partitions still load.
			if (tParData == null)
			{
				Logger.logWarning(2,tDbObj.getName() + ":" + parN + UniverLanguage.getString("LogicalBR.TableDataFileObj.partNotInFile"));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			}

			// 如果表是复合分区
			if (tDbObj.getPartType2() > 0)
			{
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.TableDataFileObj.rtSubPart") + " " //$NON-NLS-1$
						+ tDbObj.getName() + ":" + parN);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			}
			else
			{
				Logger.logLog(2, UniverLanguage.getString("LogicalBR.TableDataFileObj.rtPart") + " " + tDbObj.getName()
						+ ":" + parN);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			}

			// 定位至分区实际数据开始点
			long parLocalStart = tParData.getStartPosition();
			// A compressed data file is rewound to its beginning rather than moved to the recorded
			// offset. A plain file goes straight to the partition's start.
			if(this.dataFile instanceof CompressBackupFile)
			{
				this.dataFile.seek(0);// 压缩文件定位至开头
			}
			else
			{
				dataFile.seek(parLocalStart);			
			}
			// This is set for each partition and cleared to "" again after the loop.
			this.partitionName = parN;
			// its own header: the ones before it are read past
			bkFile.seek(getStartPosition() + skipLen);
			// Headers are re-read from the first one. With fileOrder [P1, P2, P3] and parN P3,
			// indexOf is 2, so super.read runs three times and the last call reads P3's header.
			for (int k = 0; k <= fileOrder.indexOf(parN); k++)
			{
				super.read();
			}
			// the data mode's temporary table is dropped after each load: a new one for this partition
			if (tDbObj.getTempTableName() == null)
			{
				tDbObj.addTempChild(tDbObj);
			}
			restore(tDbObj, parKeyList);
		}
		this.tableType = "";//$NON-NLS-1$
		this.partitionName = "";//$NON-NLS-1$
		// 文件指针挪至分区信息中记录的结束位置
		bkFile.seek(endPos);
	}

	/**
	 * @see com.fenvevo.bkrs.file.BaseFileObj#getName()
	 */
	public String getName() throws OBaseException
	{
		return "DATA";
	}

	/**
	 * 判断该表中的BLOB或CLOB字段的大小是否都未超过max_loblocator_length
	 * @param tDbObj 表数据库对象
	 * @return 都未超过时返回true
	 * @throws OBaseException
	 */
	private boolean needDownLoblocator(TableDbObj tDbObj) throws OBaseException
	{
		// The flag starts true, so a table without LOB columns also counts as within the limit,
		// and write then still switches the locator display off.
		boolean allWithinLimit = true;
		ResultSet rs = null;
		Statement stmt = null;
		List lobColumnNames = GeneralTool.getClobOrBlobColumnNames(tDbObj);
		if (lobColumnNames != null && lobColumnNames.size() > 0)
		{
			stmt = tDbObj.getBaseConn().getStatement();
			String sql = "select";
			for (int i = 0; i < lobColumnNames.size(); i++)
			{
				String columnName = (String) lobColumnNames.get(i);
				sql += " max(length(\"" + columnName + "\")),";
			}
			// Each LOB column adds one max(length(...)) term and the trailing comma is cut. For
			// example, columns A and B give select max(length("A")), max(length("B")) from S.T;
			sql = sql.substring(0, sql.length() - 1);
			sql += " from " + UniverStringUtil.toDBString(tDbObj.getSchema().getName()) + "." + UniverStringUtil.toDBString(tDbObj.getName()) + ";";
			try
			{
				rs = stmt.executeQuery(sql);
				int columnCount = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					for (int i = 0; i < columnCount; i++)
					{
						// JDBC getInt returns 0 for SQL NULL, which max yields on an empty table,
						// so an empty table passes.
						int maxLength = rs.getInt(i + 1);
						if (maxLength > max_loblocator_length)
						{
							allWithinLimit = false;
							// The break leaves only the column loop; the aggregate query returns a
							// single row anyway.
							break;
						}
					}
				}
			}
			catch (SQLException ex)
			{
				Logger.logFatal(0, 5105, ex);
			}
		}
		try
		{
			// rs and stmt stay null when the table has no LOB columns, so nothing is closed in
			// that case.
			if (rs != null)
			{
				rs.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			Logger.logFatal(0, 5105, e);
		}
		return allWithinLimit;
	}

	/**
	 * 设置DISPLAY_LOBLOCATOR是on还是off
	 * @param DBAConn 数据库连接
	 * @param state on:设置为on off:设置为off
	 * @throws OBaseException OBaseException
	 */
	private void setLoblocatorState(DBAConnection DBAConn, String state) throws OBaseException
	{
		// The state is inserted verbatim into the statement; the only callers pass "OFF" or "ON".
		String sql = "SET DISPLAY_LOBLOCATOR = " + state + ";";
		Statement stmt = null;
		try
		{
			stmt = DBAConn.getStatement();
			stmt.executeUpdate(sql);
		}
		catch (OBaseException e)
		{
			Logger.logFatal(0, 5105, e);
		}
		catch (SQLException e)
		{
			Logger.logFatal(0, 5105, e);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException e)
			{
				Logger.logFatal(0, 5105, e);
			}
		}
	}

	/**
	 * @see com.fenvevo.bkrs.file.BaseFileObj#write()
	 */
	public void write() throws OBaseException
	{
		// 文件指针定位至当前位置
		bkFile.seek(bkFile.getFilePointer());

		TableDbObj tDbObj = getTableDbObj();
		
		// 判断是分区表还是普通表
		if (!tDbObj.getType().equals("f"))
		{
			// 设置select语句
			sql = "SELECT * FROM " + UniverStringUtil.toDBString(tDbObj.getSchema().getName()) + "." + UniverStringUtil.toDBString(tDbObj.getName()) + " "
					+ where;
			// 判断该表中的CLOB或BLOB字段是否都未超过上限
			if (needDownLoblocator(tDbObj))
			{
				// The locator display is switched off only around super.write, and the flag
				// records that it must be turned back on afterwards.
				setLoblocatorState(tDbObj.getBaseConn(), "OFF");
				setLoblocatorOFF(true);
			}

			super.write(tDbObj.getBaseConn());
			// 改回来
			if (isLoblocatorOFF())
			{
				setLoblocatorState(tDbObj.getBaseConn(), "ON");
				setLoblocatorOFF(false);
			}
		}
		else
		{
			writePars();
		}
	}

	/**
	 * 分区表数据写出
	 *
	 * @throws OBaseException
	 */
	public void writePars() throws OBaseException
	{
		TableDbObj tDbObj = getTableDbObj();
		List partList = tDbObj.getPartList();
		// 获取需要备份的分区列表
		ArrayList parList = getSeleParts();

		// 记住当前的开始点
		startPosition = bkFile.getFilePointer();

		// The reservation is recomputed from zero on each call. For example, names P1 and P22 give
		// (2+10)+(3+10) = 25, and adding the fixed 30 reserves 55 bytes.
		parSkipLen = 0;
		HashMap parInfoMap = new HashMap();

		// 记录所有要备份的分区名，并同时算出分区信息的长度，准备预留出
		for (int i = 0; i < parList.size(); i++)
		{

			ParDataFileObj tParData = new ParDataFileObj(bkFile);
			String parN = (String) parList.get(i);
			tParData.setParName(parN);
			parInfoMap.put(parN, tParData);
			// 按UTF-8编码计算分区名长度
			try
			{
				// Each entry gets its UTF-8 byte length plus 10, which holds a two-byte UTF length
				// prefix and the eight-byte start long.
				parSkipLen += ((parN.getBytes("UTF-8")).length + 10);//$NON-NLS-1$
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.logFatal(0, 1002, e);
			}
		}

		// 预留分区信息空间
		bkFile.skipBytes(parSkipLen + 10L + 10L + 10L);

		// 备份所有分区名及其对应位置
		for (int i = 0; i < partList.size(); i++)
		{
			// Partitions are walked in the table's own order, so data lands in the order readPars
			// rebuilds as fileOrder.
			PartDbObj tableParDbObj = (PartDbObj) partList.get(i);
			String tPn = tableParDbObj.getName();
			// 普通分区
			if (tDbObj.getPartType2() <= 0)
			{
				Logger.logLog(2,UniverLanguage.getString("LogicalBR.TableDataFileObj.part") + ":" + tPn);//$NON-NLS-1$ //$NON-NLS-2$

				// Every partition is logged, but only those named in parList are queried and
				// written.
				for (int j = 0; j < parList.size(); j++)
				{
					String parN = (String) parList.get(j);
					if (parN.equals(tPn))
					{
						ParDataFileObj tParDataFile = (ParDataFileObj) parInfoMap.get(parN);
						// 设置select
						sql = "SELECT * FROM " + UniverStringUtil.toDBString(tDbObj.getSchema().getName()) + "."
								+ UniverStringUtil.toDBString(tDbObj.getName()) + " partition (" + parN + ") " + where;
						// 判断该表中的CLOB或BLOB字段是否都未超过上限
						if (needDownLoblocator(tDbObj))
						{
							setLoblocatorState(tDbObj.getBaseConn(), "OFF");
							setLoblocatorOFF(true);
						}
						// 备份该分区
						
						super.write(getTableDbObj().getBaseConn());
						// 记住当前真正数据的开始点，因为最终要把这些开始点的值写入数据文件起始处
						// (the start write() recorded: 8, not 0, for the first data of a plain file)
						tParDataFile.setStartPosition(dataFileStartPos);
						// 改回来
						if (isLoblocatorOFF())
						{
							setLoblocatorState(tDbObj.getBaseConn(), "ON");
							setLoblocatorOFF(false);
						}
						// The search stops at the first matching selected name.
						break;
					}
				}
			}// 复合分区
			else
			{
				Logger.logLog(2,UniverLanguage.getString("LogicalBR.TableDataFileObj.comPart") + ":" + tPn);//$NON-NLS-1$ //$NON-NLS-2$
				// 准备它的子分区列表
				ArrayList subParList = tableParDbObj.getSubPartList();

				// A composite table is written one sub-partition at a time, using a subpartition
				// clause instead of a partition clause.
				for (int k = 0; k < subParList.size(); k++)
				{
					String tSn = ((SubPartDbObj) subParList.get(k)).getName();
					for (int j = 0; j < parList.size(); j++)
					{
						String parN = (String) parList.get(j);
						if (parN.equals(tSn))
						{
							Logger.logLog(3,UniverLanguage.getString("LogicalBR.TableDataFileObj.bkSubPart") + ":" + tSn);//$NON-NLS-1$ //$NON-NLS-2$
							ParDataFileObj tParDataFile = (ParDataFileObj) parInfoMap.get(parN);
							// 写子分区备份
							// 设置select
							sql = "SELECT * FROM " + UniverStringUtil.toDBString(tDbObj.getSchema().getName()) + "."
									+ UniverStringUtil.toDBString(tDbObj.getName()) + " subpartition (" + parN + ") " + where;
							// 判断该表中的CLOB或BLOB字段是否都未超过上限
							if (needDownLoblocator(tDbObj))
							{
								setLoblocatorState(tDbObj.getBaseConn(), "OFF");
								setLoblocatorOFF(true);
							}
							// 备份该分区
	
							super.write(getTableDbObj().getBaseConn());
							// 记住当前的开始点，重点
							tParDataFile.setStartPosition(dataFileStartPos);
							// 改回来
							if (isLoblocatorOFF())
							{
								setLoblocatorState(tDbObj.getBaseConn(), "ON");
								setLoblocatorOFF(false);
							}
						}
					}
				}
			}
		}

		// 再次回到写之前的初始位置
		long backInfoPosition = bkFile.getFilePointer();
		// 跳到最初
		bkFile.seek(startPosition);

		// 写所有分区信息
		bkFile.writeLong(parInfoMap.size());
		// Entries come out in HashMap order, which readPars tolerates by looking starts up by
		// name. The size written after them equals the reserved block, so readPars' seek to start
		// plus that size lands just past the index.
		for (Map.Entry me : (Set<Map.Entry>) parInfoMap.entrySet())
		{
			// 写入分区名
			bkFile.writeUTF(me.getKey().toString());
			// 写入分区起始点
			bkFile.writeLong(((ParDataFileObj) me.getValue()).getStartPosition());
		}
		// 把原来位置给写入
		bkFile.writeLong(backInfoPosition);
		// 初始位置到分区信息结束点的长度，可快速跳过分区信息
		bkFile.writeLong(parSkipLen + 10L + 10L + 10L);
		// 回到原来的位置
		bkFile.seek(backInfoPosition);
	}

	/**
	 * 获取需要备份的分区列表，包括给定的和表的所有分区列表
	 *
	 * @return 返回需要备份的分区列表
	 * @throws OBaseException
	 */
	public ArrayList getSeleParts() throws OBaseException
	{
		ArrayList parList = new ArrayList();
		TableDbObj tDbObj = getTableDbObj();
		// The requested names are consulted only when getBkrtAll is neither "backupall" nor
		// "restoreall".
		List subParNames = tDbObj.getPartArgs();

		List partList = tDbObj.getPartList();

		// 备份该表所有分区
		if (tDbObj.getBkrtAll().equals("backupall")
				|| tDbObj.getBkrtAll().equals("restoreall"))
		{
			// 普通分区
			for (int i = 0; i < partList.size(); i++)
			{
				PartDbObj parDbObj = (PartDbObj) partList.get(i);
				// In a composite table the unit is the sub-partition, so a parent name never
				// enters the list.
				if (tDbObj.getPartType2() <= 0)
				{
					String pName = parDbObj.getName();
					parList.add(pName);
				}
				// 复合分区
				else
				{
					ArrayList subParList = parDbObj.getSubPartList();
					for (int li = 0; li < subParList.size(); li++)
					{
						SubPartDbObj subParDbObj = (SubPartDbObj) subParList
								.get(li);
						String subName = subParDbObj.getName();
						parList.add(subName);
					}
				}
			}
		}
		// 指定分区
		else
		{
			// 遍历指定分区
			for (int i = 0; i < subParNames.size(); i++)
			{
				// 指定分区名
				String subParName = ((String) subParNames.get(i))
						.toUpperCase();
				// 该指定分区是否在分区列表中找到
				boolean isFind = true;
				// 遍历该表的分区列表
				for (int j = 0; j < partList.size(); j++)
				{
					PartDbObj parDbObj = (PartDbObj) partList.get(j);

					// 分区名
					String parName = parDbObj.getName();

					// 直接加入
					if (subParName.equals(parName))
					{
						// A request naming a composite parent expands to all of its
						// sub-partitions. Because of the contains checks, requesting P1 and then
						// S2 under P1 adds S1 and S2 only once.
						if (tDbObj.getPartType2() > 0)
						{
							ArrayList subParList = parDbObj.getSubPartList();
							for (int li = 0; li < subParList.size(); li++)
							{
								SubPartDbObj subParObj = (SubPartDbObj) subParList
										.get(li);
								String subName = subParObj.getName();
								if (!parList.contains(subName))
								{
									parList.add(subName);
								}
							}

						}
						else
						{
							if (!parList.contains(parName))
							{
								parList.add(parName);
							}
						}
						// 找到
						isFind = true;
						break;
					}
					// 复合分区
					if (tDbObj.getPartType2() > 0)
					{
						// 准备它的子分区列表
						ArrayList subParList = parDbObj.getSubPartList();
						for (int k = 0; k < subParList.size(); k++)
						{
							SubPartDbObj subParObj = (SubPartDbObj) subParList
									.get(k);
							String subName = subParObj.getName();
							if (subParName.equals(subName))
							{
								if (!parList.contains(subName))
								{
									parList.add(subName);
								}
								// 找到
								isFind = true;
								break;
							}
							// isFind is reset after each sub-partition that does not match, so it
							// is false once a parent's sub-partitions run out without a hit.
							isFind = false;
						}
					}
					else
					{
						isFind = false;
					}
					if (isFind)
					{
						break;
					}
				}
				// 没找到在给出警告
				if (!isFind)
				{
					// The request is upper-cased before comparison, so "p1" finds P1. A name
					// matching no partition or sub-partition lands here and is left out of the
					// list.
					Logger.logWarning(2, subParName + UniverLanguage.getString("LogicalBR.TableDataFileObj.warnPartArg")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		// For explicit requests the order follows the request list; for the all case it follows
		// the table's partition order.
		return parList;
	}
}
