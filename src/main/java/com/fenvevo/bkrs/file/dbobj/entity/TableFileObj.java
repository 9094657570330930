/*
 * Reads and writes one table's metadata record in a backup file, filling or draining the
 * TableDbObj held by the parent entity object. read(boolean) seeks to startPosition and parses the
 * fields in a fixed order: header strings, an optional logging byte, the type, the column list,
 * and then the partition block only for type "f". The writeInner overloads emit the same order.
 * Flags in VersionCompare and the compVersion parameter decide whether comment fields appear and
 * how wide the partition counts are. After either pass, a TableCtxAddrTableFileObj is pointed at
 * the file position just past the record, so the record must be fully read or written before its
 * context is used.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.bkrs.db.ColData;
import com.fenvevo.bkrs.db.PartDbObj;
import com.fenvevo.bkrs.db.SubPartDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.TableCtxAddrTableFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.VersionCompare;

import java.util.ArrayList;
import java.util.List;

/**
 *表在备份文件中的结构，直接继承实体对象 数据结构为：<br>
 * 8b:OID,
 * Str:ACL,
 * Str:OWNER,
 * Str:STORAGE,
 * Str:COMMENT,
 * Str:TABLESPACE,
 * 1byte:LOGGINGMODE,
 * Str:TYPE <br>
 * CollList:Str:NAME,Str:COLTYPE,Str:COLACL,Str:COLDEFAULT,8b:COLLEN,8b:COLPRECISE,8b:ORDINAL,Boolean:HASDEFAULT,Boolean:NOTNULL,Str:COLCOMMENT,Boolean:AUTOINCREMENT <br>
 * -- PART INFOR <br>
 * 1byte:PARTTYPE1,
 * 1byte:PARTTYPE2,
 * Str:PARTCOLS,
 * Str:SUBPARTCOLS,
 * Str:INTERVALSTR <br>
 * PartList:Str:NAME,Str:VALUE,Str:TNNAME <br>
 * SubPartList:Str:NAME,Str:VALUE,Str:TNNAME
 * */

public class TableFileObj extends EntityDbObjFileObj{
	/** 表的上下文地址表对象，记录其在文件中的位置*/
    private TableCtxAddrTableFileObj context; 
    /**
	 * TableFileObj构造
	 * @param file 备份文件
	 * @throws OBaseException
	 */
	public TableFileObj(BackupFile file) throws OBaseException {
		super(file);
	}
	/**
	 * The no-argument read does nothing, so a table is only parsed through read(boolean), whose
	 * argument says whether the record holds a logging-mode byte.
	 */
	@Override
	public void read() throws OBaseException{}
	/**
	 * read
	 * @param isLoggingMode
	 * @throws OBaseException
	 */
	@Override	
	public void read(boolean isLoggingMode) throws OBaseException{
		// Every field is read in sequence from startPosition, so the order here must match the
		// order writeInner uses.
		bkFile.seek(startPosition);
		
		long oid = bkFile.readLong(); 
		String acl = bkFile.readUTF();
		// Without grants the ACL string is still read, which keeps the file position aligned, but
		// its value is then dropped as an empty string.
		boolean acl_flag = bkFile.isGrants();
		boolean cur_usebyte = VersionCompare.BACKUP_PARTLIST_BY_BYTE;
		byte cmpVersion = RestoreParameter.getCompVersion();
		if(!acl_flag){
			acl = "";
		}
	
		String owner = bkFile.readUTF();
		String storage = bkFile.readUTF();
	
		String comment = ""; 
		// The comment is in the record if the build flag says so or compVersion is 1 or more;
		// otherwise no bytes are read and the comment stays empty.
		if(VersionCompare.BACKUP_TABLE_COMMENT){
			comment  = bkFile.readUTF();
		}else if(cmpVersion >= 1){
			comment  = bkFile.readUTF();
		}else{
			comment = "";
		}
		String tableSpace = bkFile.readUTF();
		
		// Records without a logging byte keep this default, and it is then not set on the table at
		// all (see the isLoggingMode check below).
		int loggingMode = 1;//nologging表
		if (isLoggingMode) {
			loggingMode = bkFile.read();
		}
		String type = bkFile.readUTF();
		
		TableDbObj table = this.getTableDbObj();
		table.setOid(new Long(oid));
		table.setAcl(acl);
		table.setOwner(owner);
		table.setStorage(storage);

		if(VersionCompare.BACKUP_TABLE_COMMENT){
			table.setComment(comment);
		}else if(cmpVersion >= 1){
			table.setComment(comment);
		}
		table.setTableSpace(tableSpace);
		
		if (isLoggingMode) {
			table.setLoggingmode(loggingMode);
		}
		table.setType(type);
		
		ArrayList colList = new ArrayList();
		// The column count is an 8-byte long. Each column then reads its fields in the order given
		// in the class header, and the column comment and auto-increment flag are read only when
		// their version conditions hold.
		long collen = bkFile.readLong();
		try {
			for (int i = 0; i < collen; i++) {
				ColData col = new ColData();
				col.setName(bkFile.readUTF());
				col.setColType(bkFile.readUTF());
				String colAcl = bkFile.readUTF();
				if (acl_flag) {
					col.setColAcl(colAcl);
				} else {
					col.setColAcl("");
				}
				col.setColDefault(bkFile.readUTF());
				// Length, precision and ordinal are stored as 8-byte longs but narrowed to int
				// here.
				col.setColLen((int) bkFile.readLong());
				col.setColPrecise((int) bkFile.readLong());
				col.setOrdinal((int) bkFile.readLong());
				col.setHasDefault(bkFile.readBoolean());
				col.setNotNull(bkFile.readBoolean());
				
				if(VersionCompare.BACKUP_TABLE_COLUMN_COMMENT){
					col.setColComment(bkFile.readUTF());
				}else if(cmpVersion >= 1){
					col.setColComment(bkFile.readUTF());
				}
				if(VersionCompare.BACKUP_AUTO_INCREMENT){
					col.setAutoIncrement(bkFile.readBoolean());
				}
				colList.add(col);
			}
		}catch(Exception e){		
			// A failure partway through the columns is logged with a compVersion=1 hint instead of
			// being thrown. The columns built so far are still stored, and reading goes on from
			// wherever the file pointer stopped.
			Logger.logError(0,4001,"请尝试加入版本兼容参数：compVersion=1", e);
		}
		table.setColumnList(colList);

		// Only records of type "f" carry the partition block, which has two type bytes, three
		// strings, a counted partition list and, per partition, an optional sub-partition list.
		if (type.equals("f")) {
			//PART INFOR 
			/*
		    Str:PARTCOLS,
		    Str:SUBPARTCOLS,
            Str:INTERVALSTR,
			PartList:Str:NAME,Str:VALUE,Str:TNNAME,
		    SubPartList:Str:NAME,Str:VALUE,Str:TNNAME 
		    */
			byte parttype1 = bkFile.readByte();
			byte parttype2 = bkFile.readByte();
			String partCols = bkFile.readUTF();
			String subPartCols = bkFile.readUTF();
			String intervalStr = bkFile.readUTF();
			
			table.setPartType1(parttype1);
			table.setPartType2(parttype2);
			table.setPartCols(partCols);
			table.setSubPartCols(subPartCols);
			table.setIntervalStr(intervalStr);

			// When cur_usebyte is set, the count is one byte unless compVersion is 2 or more, and
			// then it is an 8-byte long; without the flag it is always a long. For example, with
			// the flag set, compVersion 0 and three partitions, a single byte 0x03 is read.
			int partCount =0;
			//兼容版本低于2时，分区个数按字节读取
			if(cur_usebyte){
				if(cmpVersion >= 2){
					// This conversion lies outside the try below, so a long outside the int range
					// raises NumberFormatException out of read.
					partCount = Integer.parseInt(String.valueOf(bkFile.readLong()));
				}else{
					partCount = bkFile.readByte();
				}
			}else{
				partCount = Integer.parseInt(String.valueOf(bkFile.readLong()));
			}
			ArrayList partList = new ArrayList();
			try{
				for (int i = 0; i < partCount; i++) {
					PartDbObj part = new PartDbObj();
					part.setName(bkFile.readUTF());
					part.setValue(bkFile.readUTF());
					part.setTnName(bkFile.readUTF());
					// A sub-partition list follows each partition only when parttype2 is above
					// zero, and its count follows the same width rule as the partition count.
					if (parttype2 > 0) {
						int subPartCount=0;
						if(cur_usebyte){
							if(cmpVersion >= 2){
								subPartCount = Integer.parseInt(String.valueOf(bkFile.readLong()));
							}else{
								subPartCount = bkFile.readByte();
							}
						}else{
							subPartCount = Integer.parseInt(String.valueOf(bkFile.readLong()));
						}
						
						ArrayList subPartList = new ArrayList();
						for (int j = 0; j < subPartCount; j++) {
							SubPartDbObj subPart = new SubPartDbObj();
							subPart.setName(bkFile.readUTF());
							subPart.setValue(bkFile.readUTF());
							subPart.setTnName(bkFile.readUTF());
							subPartList.add(subPart);
						}
						part.setSubPartList(subPartList);
					}
					partList.add(part);
				}	
			}catch(Exception e){		
				// A partition failure is logged with a compVersion=2 hint, and the partitions read
				// so far are still set on the table.
				Logger.logError(0,4001,"请尝试加入版本兼容参数：compVersion=2", e);
			}
			table.setPartList(partList);
		}
		// Each read builds a fresh context that starts right after this record, so the table's
		// context address table lies directly behind it in the file.
		context=new TableCtxAddrTableFileObj(bkFile);
		context.setStartPosition(bkFile.getFilePointer());
		context.setFather(this);
	}
	/**
	 * 将TableDdbObj以一定的数据结构写入备份文件
	 * @throws OBaseException
	 */
	@Override	
	public void writeInner() throws OBaseException {
		TableDbObj table = this.getTableDbObj();
		bkFile.writeLong(table.getOid());
		boolean acl_flag = bkFile.isGrants();
		if(acl_flag){
			bkFile.writeUTF(table.getAcl());
		}else{
			bkFile.writeUTF("");
		}
		bkFile.writeUTF(table.getOwner());
		bkFile.writeUTF(table.getStorageToWrite());
		bkFile.writeUTF(table.getComment()==null?"":table.getComment());
		bkFile.writeUTF(table.getTableSpace());
		bkFile.writeByte(table.getLoggingmode());//nologging表
		bkFile.writeUTF(table.getType());
		List colList = this.getTableDbObj().getColumnList();
		bkFile.writeLong(colList.size());//添加表的字段个数
		for (int i = 0; i < colList.size(); i++) {
			ColData col = (ColData) colList.get(i);
			bkFile.writeUTF(col.getName());
			bkFile.writeUTF(col.getColType());
			if(acl_flag){
				bkFile.writeUTF(col.getColAcl());
			}else{
				bkFile.writeUTF("");
			}
			// The default is written as "" when the column has none, and as the literal "null"
			// when a default is flagged but its value is null.
			bkFile.writeUTF(col.isHasDefault() ? (col.getColDefault()==null? "null" :col.getColDefault()) : "");
			bkFile.writeLong(col.getColLen());
			bkFile.writeLong(col.getColPrecise());
			bkFile.writeLong(col.getOrdinal());
			bkFile.writeBoolean(col.isHasDefault());
			bkFile.writeBoolean(col.isNotNull());
			bkFile.writeUTF(col.getColComment());
			bkFile.writeBoolean(col.isAutoIncrement());
		}
		if (table.getType().equals("f")) {
			//PART INFOR 
		    List list=table.getPartDbObj();
			bkFile.writeByte(table.getPartType1());
			bkFile.writeByte(table.getPartType2());
			bkFile.writeUTF(table.getPartCols());
			bkFile.writeUTF(table.getSubPartCols());
			bkFile.writeUTF(table.getIntervalStr());
			// Partition and sub-partition counts are written as 8-byte longs, which corresponds to
			// the long-count branches of read.
			bkFile.writeLong(list.size());
			for (int i = 0; i < list.size(); i++) {
				PartDbObj part = (PartDbObj) list.get(i);
				bkFile.writeUTF(part.getName());
				bkFile.writeUTF(part.getValue());
				bkFile.writeUTF(part.getTnName());
				if (table.getPartType2() > 0) {
					List subList=part.getSubPartList();
					bkFile.writeLong(subList.size());
					for (int j = 0; j < subList.size(); j++) {
						SubPartDbObj subpart = (SubPartDbObj) subList.get(j);
						bkFile.writeUTF(subpart.getName());
						bkFile.writeUTF(subpart.getValue());
						bkFile.writeUTF(subpart.getTnName());
					}
				}
			}
		}
		// An existing context is reused and only its start position moves, so it always points
		// just past the latest written record.
		if(context == null){
			context=new TableCtxAddrTableFileObj(bkFile);
			context.setFather(this);
		}
		context.setStartPosition(bkFile.getFilePointer());
	}
	@Override
	public void writeInner(boolean isLoggingMode) throws OBaseException{
		TableDbObj table = this.getTableDbObj();
		bkFile.writeLong(table.getOid());
		boolean acl_flag = bkFile.isGrants();
		if(acl_flag){
			bkFile.writeUTF(table.getAcl());
		}else{
			bkFile.writeUTF("");
		}
		bkFile.writeUTF(table.getOwner());
		bkFile.writeUTF(table.getStorageToWrite());
		bkFile.writeUTF(table.getComment());
		bkFile.writeUTF(table.getTableSpace());
		if(isLoggingMode){
			bkFile.writeByte(table.getLoggingmode());
		}
		bkFile.writeUTF(table.getType());
		List colList = this.getTableDbObj().getColumnList();
		bkFile.writeLong(colList.size());
		for (int i = 0; i < colList.size(); i++) {
			ColData col = (ColData) colList.get(i);
			bkFile.writeUTF(col.getName());
			bkFile.writeUTF(col.getColType());
			if(acl_flag){
				bkFile.writeUTF(col.getColAcl());
			}else{
				bkFile.writeUTF("");
			}
			bkFile.writeUTF(col.isHasDefault() ? (col.getColDefault()==null? "null" :col.getColDefault()) : "");
			bkFile.writeLong(col.getColLen());
			bkFile.writeLong(col.getColPrecise());
			bkFile.writeLong(col.getOrdinal());
			bkFile.writeBoolean(col.isHasDefault());
			bkFile.writeBoolean(col.isNotNull());
			bkFile.writeUTF(col.getColComment());
			bkFile.writeBoolean(col.isAutoIncrement());
		}
		if (table.getType().equals("f")) {
			//PART INFOR 
		    List list=table.getPartDbObj();
			bkFile.writeByte(table.getPartType1());
			bkFile.writeByte(table.getPartType2());
			bkFile.writeUTF(table.getPartCols());
			bkFile.writeUTF(table.getSubPartCols());
			bkFile.writeUTF(table.getIntervalStr());
			bkFile.writeLong(list.size());
			for (int i = 0; i < list.size(); i++) {
				PartDbObj part = (PartDbObj) list.get(i);
				bkFile.writeUTF(part.getName());
				bkFile.writeUTF(part.getValue());
				bkFile.writeUTF(part.getTnName());
				if (table.getPartType2() > 0) {
					List subList=part.getSubPartList();
					bkFile.writeLong(subList.size());
					for (int j = 0; j < subList.size(); j++) {
						SubPartDbObj subpart = (SubPartDbObj) subList.get(j);
						bkFile.writeUTF(subpart.getName());
						bkFile.writeUTF(subpart.getValue());
						bkFile.writeUTF(subpart.getTnName());
					}
				}
			}
		}
		if(context == null){
			context=new TableCtxAddrTableFileObj(bkFile);
			context.setFather(this);
		}
		context.setStartPosition(bkFile.getFilePointer());
	}
	
	public TableCtxAddrTableFileObj getContext() {
		return context;
	}
	public void setContext(TableCtxAddrTableFileObj context) {
		this.context = context;
	}
	/**
	 * Casts the parent's DbObj, so it assumes the object was set through setTable or another
	 * TableDbObj.
	 */
	public TableDbObj getTableDbObj() {
		return (TableDbObj) this.getDbObj();
	}
	public void setTable(TableDbObj table) {
		super.setDbObj(table);
	}
}
