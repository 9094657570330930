/*
 * Represents one database table so that it can be read from a server and recreated elsewhere. It
 * lazily reads the table's columns, indexes, triggers, constraints and partition layout from
 * INFO_SCHEM catalog views through baseConn, then turns that state into CREATE TABLE, COMMENT and
 * grant statements. The constraint maps are normally filled together by initConstraintList, and
 * its success flag makes the per-kind init methods skip their own name-only queries. A second path
 * copies data with MERGE statements: saveTemp creates an empty working copy, getTablePrimaryKey
 * fills pCols, alterTempTable, addData, updateData and updateDataV2 rely on both, and
 * dropTempTable removes the copy last.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.ctrl.BaseRestore;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.privileges.ConnUserObj;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.ObjectNameProcess;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.Types;
import com.fenvevo.core.BaseConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableDbObj extends EntityDbObj {
   /**
    * Held only through setPartArgs and getPartArgs; nothing else in this class reads it.
    */
   private List<String> partArgs = new ArrayList();
   /**
    * The trigger, index and constraint maps stay null until they are first loaded or set, and a
    * null map on a persistent table makes the matching getter query the catalog. Keys are object
    * names, so names that differ only in case are separate entries.
    */
   private TreeMap<String, TriggerDbObj> triggerList;
   private TreeMap<String, IndexDbObj> indexList;
   private TreeMap<String, CheckDbObj> checkList;
   private TreeMap<String, FkDbObj> fkList;
   private TreeMap<String, PkDbObj> pkList;
   private TreeMap<String, UniqueDbObj> uniqueList;
   /**
    * Null means the columns have not been read yet; initColumns fills it once and does not query
    * again while it is non-null.
    */
   private ArrayList<ColData> columnList;
   /**
    * Filled by initPart or setPartList and read by both getBaseDefine forms through getPartList,
    * which never loads it itself.
    */
   private List<PartDbObj> partList;
   private String bkrtAll = "";
   /**
    * Tablespace of the source table, stored already passed through addDoubleQuote by
    * setTableSpace; the create statements use it when RestoreParameter.tableSpace is set and use
    * tableStorageTS otherwise.
    */
   private String tableSpace = "";
   /**
    * getBaseDefine(boolean, boolean) compares this with 1 and 0 to decide on NOLOGGING during a
    * data restore. It is not what getLoggingmode returns, since that method queries the server.
    */
   private int loggingmode = 1;
   /**
    * "t" makes the create statement GLOBAL TEMP, and "f" adds the partition clause and lets
    * getPartDbObj load partitions; any other value produces a plain table.
    */
   private String type = "";
   private String intervalStr = "";
   /**
    * Partition method codes as read by getBaseDefine: 1 is RANGE, 2 is LIST and 3 is HASH. A
    * second level exists only when partType2 is above zero, so the default of -2 means no
    * subpartitions.
    */
   private int partType1 = -1;
   private int partType2 = -2;
   /**
    * Comma-separated partition key columns in key position order, as built by initPart, for
    * example "A,B"; subPartCols has the same form for the second level.
    */
   private String partCols = "";
   private String subPartCols = "";
   /**
    * Name of the working copy made by saveTemp, the table name plus "_" plus the creation time in
    * milliseconds; dropTempTable sets it back to null.
    */
   private String tempTableName = "";
   /**
    * When non-empty and RestoreParameter.tableSpace is off, this tablespace replaces the table's
    * own tablespace and that of every partition and subpartition.
    */
   private String tableStorageTS = "";
   /**
    * Handed to each new index that addChild attaches to a persistent table.
    */
   private String indexStorageTS = "";
   /**
    * Storage clause text appended verbatim by getBaseDefine(boolean, boolean) for non-temporary
    * tables; setStorage first strips a MAX size that is not positive.
    */
   private String storage = "";
   /**
    * Segment sizes in kilobytes and the fill and buffer settings, kept as text; getStorageToWrite
    * turns them into a storage clause.
    */
   private String tableSegmentInit;
   private String tableSegmentNext;
   private String tableSegmentMax;
   private String tablePctFree;
   private String tablePctUsed;
   private String tableBufferPool;
   /**
    * Primary-key column names from getTablePrimaryKey, or null for a table without a key; it must
    * be filled before the MERGE builders and alterTempTable run, because they iterate it.
    */
   private List<String> pCols;
   /**
    * Set as a side effect of either getBaseDefine form to an ALTER TABLE ... ALTER TYPE statement
    * for the last column that reports an auto-increment definition; it stays "" otherwise.
    */
   private String columnAutoIncrement = "";
   /**
    * Becomes true only after initConstraintList has filed every constraint kind from one query;
    * while it is false, each per-kind init method runs its own name-only query.
    */
   private boolean initConstraintList;

   public void setTableSegmentInit(String tableSegmentInit) {
      this.tableSegmentInit = tableSegmentInit;
   }

   public String getTableSegmentInit() {
      return this.tableSegmentInit;
   }

   public void setTableSegmentNext(String tableSegmentNext) {
      this.tableSegmentNext = tableSegmentNext;
   }

   public String getTableSegmentNext() {
      return this.tableSegmentNext;
   }

   public void setTableSegmentMax(String tableSegmentMax) {
      this.tableSegmentMax = tableSegmentMax;
   }

   public String getTableSegmentMax() {
      return this.tableSegmentMax;
   }

   public void setTablePctFree(String tablePctFree) {
      this.tablePctFree = tablePctFree;
   }

   public String getTablePctFree() {
      return this.tablePctFree;
   }

   public void setTablePctUsed(String tablePctUsed) {
      this.tablePctUsed = tablePctUsed;
   }

   public String getTablePctUsed() {
      return this.tablePctUsed;
   }

   public void setTableBufferPool(String tableBufferPool) {
      this.tableBufferPool = tableBufferPool;
   }

   public String getTableBufferPool() {
      return this.tableBufferPool;
   }

   public String getTempTableName() {
      return this.tempTableName;
   }

   public void setTempTableName(String tempTableName) {
      this.tempTableName = tempTableName;
   }

   public String getTableStorageTS() {
      return this.tableStorageTS;
   }

   public String getStorage() {
      return this.storage;
   }

   /**
    * Each sized clause is added only when its text parses as a long above zero, so "0", "" or null
    * drops it, while text that is not a number makes Long.parseLong throw NumberFormatException.
    * Percentage and buffer-pool values are copied as given whenever non-empty. Worked: init "64",
    * next "0" and pctfree "10" give " INIT 64K  PCTFREE 10 ".
    */
   public String getStorageToWrite() {
      StringBuilder sb = new StringBuilder();
      String segmentInit = this.getTableSegmentInit();
      if (segmentInit != null && segmentInit.length() > 0 && Long.parseLong(segmentInit) > 0L) {
         sb.append(" INIT ").append(segmentInit).append("K ");
      }

      String segmentNext = this.getTableSegmentNext();
      if (segmentNext != null && segmentNext.length() > 0 && Long.parseLong(segmentNext) > 0L) {
         sb.append(" NEXT ").append(segmentNext).append("K ");
      }

      String segmentMax = this.getTableSegmentMax();
      if (segmentMax != null && segmentMax.length() > 0 && Long.parseLong(segmentMax) > 0L) {
         sb.append(" MAX ").append(this.getTableSegmentMax()).append("K ");
      }

      if (this.getTablePctFree() != null && this.getTablePctFree().length() > 0) {
         sb.append(" PCTFREE ").append(this.getTablePctFree()).append(" ");
      }

      if (this.getTablePctUsed() != null && this.getTablePctUsed().length() > 0) {
         sb.append(" PCTUSED ").append(this.getTablePctUsed()).append(" ");
      }

      if (this.getTableBufferPool() != null && this.getTableBufferPool().length() > 0) {
         sb.append(" BUFFER_POOL ").append(this.getTableBufferPool()).append(" ");
      }

      return sb.toString();
   }

   public void setTableStorageTS(String tableStorageTS) {
      this.tableStorageTS = tableStorageTS;
   }

   public String getIndexStorageTS() {
      return this.indexStorageTS;
   }

   public void setIndexStorageTS(String indexStorageTS) {
      this.indexStorageTS = indexStorageTS;
   }

   protected TableDbObj(BaseDbObj father, String name, boolean persistent) throws OBaseException {
      super(father, name, persistent);
   }

   public TableDbObj(BaseDbObj father, String name) throws OBaseException {
      super(father, name);
   }

   public TableDbObj(BaseDbObj father) throws OBaseException {
      super(father);
   }

   /**
    * Order matters: initOidImp sets this.oid, which the column query in initColumns substitutes
    * into its SQL, while the ACL read uses the table name and schema oid instead.
    */
   public void initBaseDefineImp() throws OBaseException {
      this.initOidImp();
      this.initACLImp();
      this.initColumns();
   }

   /**
    * Builds a fresh map on each call, keyed by column ordinal and sorted ascending, holding the
    * same ColData objects as columnList; two columns with one ordinal would leave only the later
    * one.
    */
   public TreeMap getColumnsOrderByID() throws OBaseException {
      TreeMap tm = new TreeMap();
      this.initColumns();
      if (this.columnList != null && !this.columnList.isEmpty()) {
         for(int i = 0; i < this.columnList.size(); ++i) {
            ColData col = this.columnList.get(i);
            tm.put(new Integer(col.getOrdinal()), col);
         }
      }

      return tm;
   }

   /**
    * Builds a fresh map keyed by exact column name in String order, so "ID" and "id" are separate
    * keys and a lookup must match the case stored in the catalog.
    */
   public TreeMap getColumnsOrderByName() throws OBaseException {
      this.initColumns();
      TreeMap tm = new TreeMap();
      if (this.columnList != null && !this.columnList.isEmpty()) {
         for(int i = 0; i < this.columnList.size(); ++i) {
            ColData col = this.columnList.get(i);
            tm.put(col.getName(), col);
         }
      }

      return tm;
   }

   /**
    * Queries only for a persistent table whose columnList is still null, so later calls return at
    * once; after setColumnList(null) the next call reads again. Each result row becomes one
    * ColData in ATTNUM order, with length and scale decoded from the catalog's length and
    * type-modifier values.
    */
   private void initColumns() throws OBaseException {
      Integer typeId = null;
      Long vlen = null;
      int scale = -1;
      Integer clen = null;
      String colType = "";
      int alen = 0;
      if (this.isPersistent() && this.columnList == null) {
         ArrayList cl = new ArrayList();

         // The ATTISAUTO column is selected only when BaseParameter.hasATTISAUTO is set, and the
         // row loop reads it under the same flag; dropped columns and columns with ATTNUM of zero
         // or below are filtered out.
         String sql = "\n select t1.ATTNAME AS NAME ,t1.ATTRELID AS OID ,t1.ATTNOTNULL AS NOTNULL ,t1.ATTHASDEF AS HASDEF , \n t1.ATTNUM AS ORD ,t1.ATTLEN AS CLEN ,t1.ATTTYPMOD AS MOD ,t1.ATTNDIMS AS LEN ,t1.ATTTYPID AS TYPEID ,\n t4.DESCRIPTION AS REMARKS ,t1.ATTACL,defa.ADSRC" + (BaseParameter.hasATTISAUTO ? ",ATTISAUTO AS ATTISAUTO" : "") + "\n from INFO_SCHEM.V_SYS_ATTRIBUTE t1 " + "\n left join INFO_SCHEM.V_SYS_DESCRIPTION t4 on (t4.objoid = t1.ATTRELID and t1.ATTNUM = t4.objsubid)  " + "\n left join INFO_SCHEM.V_SYS_ATTRDEF defa on defa.ADRELID=@tableoid@ and defa.ADNUM=t1.attnum" + "\n where t1.ATTRELID=@tableoid@ and t1.ATTISDROPPED=false and t1.ATTNUM>0 order by t1.ATTNUM;";
         // Both @tableoid@ placeholders, in the attribute filter and in the default-value join,
         // receive the table oid.
         sql = sql.replaceAll("@tableoid@", this.oid + "");
         SQLResult rs = null;

         try {
            rs = this.baseConn.executeQueryGetSQLResult(2, sql);

            // SQLResult rows are numbered from 1, so the loop runs up to getRowNum inclusive.
            for(int i = 1; i <= rs.getRowNum(); ++i) {
               // The scale is reset for each row so that a NUMERIC column's scale does not carry
               // into the next column; -1 means no scale.
               scale = -1;
               String name = ObjectConverter.convertToString(rs.getRow(i).getObject("NAME"));
               Long oid = ObjectConverter.convertToLong(rs.getRow(i).getObject("OID"));
               Boolean isNotNull = ObjectConverter.convertToBoolean(rs.getRow(i).getObject("NOTNULL"));
               Boolean hasDefault = ObjectConverter.convertToBoolean(rs.getRow(i).getObject("HASDEF"));
               Integer ord = ObjectConverter.convertToInteger(rs.getRow(i).getObject("ORD"));
               clen = ObjectConverter.convertToInteger(rs.getRow(i).getObject("CLEN"));
               vlen = ObjectConverter.convertToLong(rs.getRow(i).getObject("MOD"));
               Integer dims = ObjectConverter.convertToInteger(rs.getRow(i).getObject("LEN"));
               typeId = ObjectConverter.convertToInteger(rs.getRow(i).getObject("TYPEID"));
               Object remarks = rs.getRow(i).getObject("REMARKS");
               Boolean isAttisauto = false;
               if (BaseParameter.hasATTISAUTO) {
                  isAttisauto = ObjectConverter.convertToBoolean(rs.getRow(i).getObject("ATTISAUTO"));
               }

               String colDefault = ObjectConverter.convertToString(rs.getRow(i).getObject("ADSRC"));
               // Types resolves type oids it knows; for any other oid the underlying
               // BaseConnection is asked to name the type.
               String typeName = Types.getTypeNameByOId(typeId);
               if (typeName == null) {
                  typeName = ((BaseConnection)this.getBaseConn().getConnection()).getDBType(typeId);
               }

               String acl = ObjectConverter.convertToString(rs.getRow(i).getObject("ATTACL"));
               int colLen;
               // Worked: a fixed-size type with CLEN 8 gives length 8; a variable type with CLEN
               // -1 and MOD 24 gives 24 - 4 = 20, and a MOD of 4 or less gives 0; any other
               // negative CLEN takes the ATTNDIMS value.
               if (clen >= 0) {
                  colLen = clen;
               } else if (clen == -1) {
                  colLen = vlen.intValue();
                  // alen keeps the unreduced MOD value so that a BIT column can take it as its
                  // length further down.
                  alen = vlen.intValue();
                  if (colLen > 4) {
                     colLen -= 4;
                  } else {
                     colLen = 0;
                  }
               } else {
                  colLen = dims;
               }

               colType = typeName.toUpperCase();
               if (colType.startsWith("INTERVAL")) {
                  // Interval types are rendered by the server's format_type from the type oid and
                  // MOD, so the column type text keeps its qualifiers.
                  String sql2 = " select INFO_SCHEM.format_type(" + typeId + "," + vlen + ")";
                  colType = ((String)this.baseConn.getSQLResult(sql2)).toUpperCase();
               }

               // NUMERIC/DECIMAL typmod holds precision in the high 16 bits and scale in the low 16 bits
               if ((colType.equals("NUMERIC") || colType.equals("DECIMAL")) && vlen != -1L) {
                  // Worked: MOD 655366 minus 4 is 655362; its low 16 bits give scale 2 and its
                  // high bits give length 10, which is NUMERIC(10,2). A MOD of -1 skips this and
                  // keeps scale -1.
                  scale = (int)(vlen - 4L & 65535L);
                  colLen = (int)(vlen - 4L >> 16 & 65535L);
               }

               if (colType.equals("BPCHAR")) {
                  colType = "CHAR";
               }

               // A VARBIT column with dimensions above zero gets 4 added back to the length
               // computed above.
               if (colType.equals("VARBIT") && dims > 0) {
                  colLen += 4;
               }

               if (colType.equals("BIT")) {
                  colLen = alen;
               }

               ColData col = new ColData(name);
               // A null ACL and a null remark become "" so that the trim and "".equals checks in
               // getAclDefine and getColCommentDefine need no null test.
               if (acl == null) {
                  acl = "";
               }

               col.setName(name);
               col.setColDefault(colDefault);
               col.setColAcl(acl);
               col.setColLen(colLen);
               col.setColPrecise(scale);
               col.setHasDefault(hasDefault);
               col.setNotNull(isNotNull);
               col.setOrdinal(ord);
               col.setTableOid(oid);
               col.setColType(colType);
               String remark = "";
               if (remarks != null) {
                  remark = remarks.toString();
               }

               col.setAutoIncrement(isAttisauto);
               col.setColComment(remark);
               cl.add(col);
            }
         } catch (SQLException e) {
            // A failed column query is logged with code 5257 and the schema-qualified table name.
            Logger.logFatal(2, 5257, UniverLanguage.getString("LogicalBR.TableDbObj.2") + this.getSchema().getName() + "." + this.name, e);
         }

         this.columnList = cl;
      }

   }

   /**
    * Looks the name up in a freshly built name map, which also loads the columns if needed; an
    * unknown name is reported through Logger.logFatal with code 5258.
    */
   public ColData getColumn(String name) throws OBaseException {
      ColData col = null;
      TreeMap tm = this.getColumnsOrderByName();
      if (this.columnList != null) {
         col = (ColData)tm.get(name);
      }

      if (col == null) {
         Logger.logFatal(2, 5258, UniverLanguage.getString("LogicalBR.TableDbObj.3") + this.getSchema().getName() + "." + this.getName() + UniverLanguage.getString("LogicalBR.TableDbObj.4") + name + UniverLanguage.getString("LogicalBR.TableDbObj.5"));
      }

      return col;
   }

   /**
    * Looks the ordinal up in a freshly built ordinal map; an unknown ordinal is reported through
    * Logger.logFatal with code 5259.
    */
   public ColData getColumn(int ord) throws OBaseException {
      ColData col = null;
      TreeMap tm = this.getColumnsOrderByID();
      if (this.columnList != null) {
         col = (ColData)tm.get(new Integer(ord));
      }

      if (col == null) {
         Logger.logFatal(2, 5259, UniverLanguage.getString("LogicalBR.TableDbObj.6") + this.getSchema().getName() + "." + this.getName() + UniverLanguage.getString("LogicalBR.TableDbObj.7") + ord + UniverLanguage.getString("LogicalBR.TableDbObj.8"));
      }

      return col;
   }

   /**
    * Loads once for a persistent table; for a table that is not persistent it returns whatever
    * setIndexList or addChildInner stored, possibly null.
    */
   public synchronized TreeMap getIndexList() throws OBaseException {
      if (this.isPersistent() && this.indexList == null) {
         this.initIndexList();
      }

      return this.indexList;
   }

   /**
    * Always rebuilds the index map from scratch, and any indexes added earlier are discarded.
    * Regular and full-text indexes are keyed by name.
    */
   public synchronized void initIndexList() throws OBaseException {
      String indexDef = null;
      Long indexOid = null;
      String name = null;
      String partIndex = null;
      boolean clusteredIndex = false;
      boolean pkIndex = false;
      boolean uniqueIndex = false;
      this.indexList = new TreeMap();
      // Returns one row per index on this table with the server-built definition, the clustered,
      // primary and unique flags, the index name and its description.
      String sql = " select i.indexrelid, SYS_GET_INDEXDEF(i.indexrelid) indexdef,  i.indisclustered, i.indisprimary,  i.indisunique ,c.relname ,de.description  from v_sys_index i  left join INFO_SCHEM.V_SYS_DESCRIPTION de on (de.objoid = i.indexrelid and de.objsubid =0)  ,v_sys_class c   where i.indexrelid=c.oid and i.indrelid = " + this.oid;
      String ftsSql = "select indexname AS NAME ,oid,de.description from INFO_SCHEM.V_SYS_FTS_MAIN_INFO i left join INFO_SCHEM.V_SYS_DESCRIPTION de on (de.objoid = i.oid and de.objsubid =0)   where RELID = " + this.oid;
      IndexDbObj index = null;

      try {
         SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sql);

         String description;
         for(int i = 1; i <= rs.getRowNum(); ++i) {
            indexOid = ObjectConverter.convertToLong(rs.getObject(i, "INDEXRELID"));
            name = ObjectConverter.convertToString(rs.getObject(i, "RELNAME"));
            indexDef = ObjectConverter.convertToString(rs.getObject(i, "INDEXDEF"));
            clusteredIndex = ObjectConverter.convertToBoolean(rs.getObject(i, "INDISCLUSTERED"));
            pkIndex = ObjectConverter.convertToBoolean(rs.getObject(i, "INDISPRIMARY"));
            uniqueIndex = ObjectConverter.convertToBoolean(rs.getObject(i, "INDISUNIQUE"));
            description = ObjectConverter.convertToString(rs.getObject(i, "DESCRIPTION"));
            index = null;
            // The map is new for this call, so a hit here happens only when an earlier row of the
            // same query had the same name; that entry is kept and put again.
            if (this.indexList != null) {
               index = this.indexList.get(name);
            }

            if (index == null) {
               index = new IndexDbObj(this, name, true);
               index.setOid(indexOid);
               index.setSchemaName(this.getSchema().getName());
               index.setDefine(indexDef);
               index.setClusteredIndex(clusteredIndex);
               index.setPkIndex(pkIndex);
               index.setUniqueIndex(uniqueIndex);
               index.setComment(description);
               partIndex = index.escapeTablespace(indexDef);
               if (clusteredIndex) {
                  partIndex = "CREATE CLUSTER " + partIndex.substring(7);
               }

               indexDef = partIndex + ";";
            }

            this.indexList.put(name, index);
         }

         // Full-text indexes come from a separate view and carry only name, oid and comment; a
         // name already taken by a regular index keeps the regular entry.
         SQLResult rs2 = this.baseConn.executeQueryGetSQLResult(2, ftsSql);

         for(int i = 1; i <= rs2.getRowNum(); ++i) {
            name = ObjectConverter.convertToString(rs2.getObject(i, "NAME"));
            description = ObjectConverter.convertToString(rs2.getObject(i, "DESCRIPTION"));
            indexOid = ObjectConverter.convertToLong(rs2.getObject(i, "OID"));
            index = null;
            if (this.indexList != null) {
               index = this.indexList.get(name);
            }

            if (index == null) {
               index = new IndexDbObj(this, name, true);
               index.setComment(description);
               index.setFullIndex(true);
               index.setOid(indexOid);
            }

            this.indexList.put(name, index);
         }
      } catch (SQLException e) {
         // A failure in either index query is logged with code 4002, and the map keeps whatever
         // was put before the failure.
         Logger.logFatal(2, 4002, UniverLanguage.getString("LogicalBR.TableDbObj.9"), e);
      }

   }

   public synchronized TreeMap getTriggerList() throws OBaseException {
      if (this.isPersistent() && this.triggerList == null) {
         this.initTriggerList();
      }

      return this.triggerList;
   }

   /**
    * Unlike initIndexList this keeps the existing map: a trigger already present is updated with
    * the fresh oid and comment, new ones are added, and entries no longer in the catalog remain.
    */
   public synchronized void initTriggerList() throws OBaseException {
      if (this.triggerList == null) {
         this.triggerList = new TreeMap();
      }

      String sql = "select t.tgname AS NAME ,t.OID,der.description from INFO_SCHEM.V_SYS_TRIGGER t left join INFO_SCHEM.V_SYS_DESCRIPTION der on (der.objoid=t.oid and der.objsubid = 0) where tgrelid=" + this.oid;
      // Only rows with tgisconstraint false are read, so triggers flagged as constraint triggers
      // are left out.
      sql = sql + " AND " + "tgisconstraint" + "=false ;";

      try {
         SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sql);

         for(int i = 1; i <= rs.getRowNum(); ++i) {
            String trgName = ObjectConverter.convertToString(rs.getColumn("NAME").getObject(i));
            Long toid = ObjectConverter.convertToLong(rs.getColumn("OID").getObject(i));
            String commentDescription = ObjectConverter.safeToStringNoNull(rs.getColumn("DESCRIPTION").getObject(i));
            TriggerDbObj trg = null;
            if (this.triggerList != null) {
               trg = this.triggerList.get(trgName);
            }

            if (trg == null) {
               trg = new TriggerDbObj(this, trgName, true);
               this.triggerList.put(trg.getName(), trg);
            }

            trg.setOid(toid);
            trg.setComment(commentDescription);
         }
      } catch (SQLException e) {
         Logger.logFatal(2, 4002, UniverLanguage.getString("LogicalBR.TableDbObj.10"), e);
      }

   }

   public synchronized TreeMap getCheckList() throws OBaseException {
      if (this.isPersistent() && this.checkList == null) {
         this.initCheckList();
      }

      return this.checkList;
   }

   /**
    * The first call tries the combined constraint load; the block below runs only when that load
    * failed, so a success here also fills fkList, pkList and uniqueList.
    */
   public synchronized void initCheckList() throws OBaseException {
      if (!this.initConstraintList) {
         this.initConstraintList();
      }

      // Skipped when the combined load has already filled checkList.
      if (!this.initConstraintList) {
         if (this.checkList == null) {
            this.checkList = new TreeMap();
         }

         // This fallback fills entries with names only, without oid or comment, and keeps any
         // existing entry with the same name.
         String sqlTcheck = "select conname AS NAME  from INFO_SCHEM.V_SYS_CONSTRAINT where contype='c' and conrelid=" + this.getOid() + ";";

         try {
            SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sqlTcheck);
            SQLResult.ColumnData cdTcheck = rs.getColumn("NAME");

            for(int i = 1; i <= cdTcheck.getRowNum(); ++i) {
               String conname = ObjectConverter.convertToString(cdTcheck.getObject(i));
               CheckDbObj check = null;
               if (this.checkList != null) {
                  check = this.checkList.get(conname);
               }

               if (check == null) {
                  check = new CheckDbObj(this, conname, true);
               }

               this.checkList.put(check.getName(), check);
            }
         } catch (SQLException e) {
            Logger.logFatal(2, 4002, UniverLanguage.getString("LogicalBR.TableDbObj.11"), e);
         }

      }
   }

   public synchronized TreeMap getFkList() throws OBaseException {
      if (this.isPersistent() && this.fkList == null) {
         this.initFkList();
      }

      return this.fkList;
   }

   public synchronized void initFkList() throws OBaseException {
      if (!this.initConstraintList) {
         this.initConstraintList();
      }

      if (!this.initConstraintList) {
         if (this.fkList == null) {
            this.fkList = new TreeMap();
         }

         // The fallback finds foreign keys by schema and table name, each escaped with
         // toQueryString, rather than by table oid; only names not yet present are added.
         String sqlFK = "select FK_NAME AS NAME  from INFO_SCHEM.V_SYS_FOREIGN_KEYS where FKTABLE_SCHEM='" + UniverStringUtil.toQueryString(super.getFatherObj().getName()) + "' and " + "FKTABLE_NAME" + "='" + UniverStringUtil.toQueryString(this.getName()) + "';";

         try {
            SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sqlFK);
            SQLResult.ColumnData cdFK = rs.getColumn("NAME");

            for(int i = 1; i <= cdFK.getRowNum(); ++i) {
               String fk = ObjectConverter.convertToString(cdFK.getObject(i));
               FkDbObj fkc = null;
               if (this.fkList != null) {
                  fkc = this.fkList.get(fk);
               }

               if (fkc == null) {
                  fkc = new FkDbObj(this, fk, true);
                  this.fkList.put(fkc.getName(), fkc);
               }
            }
         } catch (SQLException e) {
            Logger.logFatal(2, 4002, UniverLanguage.getString("LogicalBR.TableDbObj.12"), e);
         }

      }
   }

   public synchronized TreeMap getUniqueList() throws OBaseException {
      if (this.isPersistent() && this.uniqueList == null) {
         this.initUniqueList();
      }

      return this.uniqueList;
   }

   public synchronized void initUniqueList() throws OBaseException {
      if (!this.initConstraintList) {
         this.initConstraintList();
      }

      if (!this.initConstraintList) {
         if (this.uniqueList == null) {
            this.uniqueList = new TreeMap();
         }

         // Both the 'u' and 'U' type codes count as unique constraints, as in the combined load's
         // case-insensitive test.
         String sqlUnique = "select conname AS NAME  from INFO_SCHEM.V_SYS_CONSTRAINT where conrelid=" + this.getOid() + " and " + "contype" + " in ('u', 'U');";

         try {
            SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sqlUnique);
            SQLResult.ColumnData cdUnique = rs.getColumn("NAME");

            for(int i = 1; i <= cdUnique.getRowNum(); ++i) {
               String unique = ObjectConverter.convertToString(cdUnique.getObject(i));
               UniqueDbObj uniquec = null;
               if (this.uniqueList != null) {
                  uniquec = this.uniqueList.get(unique);
               }

               if (uniquec == null) {
                  uniquec = new UniqueDbObj(this, unique, true);
                  this.uniqueList.put(uniquec.getName(), uniquec);
               }
            }
         } catch (SQLException e) {
            Logger.logFatal(2, 4002, UniverLanguage.getString("LogicalBR.TableDbObj.13"), e);
         }

      }
   }

   /**
    * Loads once for a persistent table through initPkList, which normally delegates to the
    * combined constraint load.
    */
   public synchronized TreeMap getPkList() throws OBaseException {
      if (this.isPersistent() && this.pkList == null) {
         this.initPkList();
      }

      return this.pkList;
   }

   /**
    * Loads only for a persistent table; otherwise it returns the list from setColumnList, possibly
    * null.
    */
   public ArrayList getColumnList() throws OBaseException {
      if (this.isPersistent() && this.columnList == null) {
         this.initColumns();
      }

      return this.columnList;
   }

   /**
    * Returns the field without loading, so it is null for a persistent table whose columns were
    * never read.
    */
   public List getOriginalColumnList() {
      return this.columnList;
   }

   /**
    * Only a persistent table of type "f" loads its partitions here, and only while partList is
    * null; for other tables the result is whatever setPartList stored.
    */
   public List getPartDbObj() throws OBaseException {
      if (this.isPersistent() && this.partList == null && this.type.equals("f")) {
         this.initPart();
      }

      return this.partList;
   }

   /**
    * Reads the partition method codes and interval text, then the partition key columns, then the
    * subpartition key columns when partType2 is above zero, and finally each partition with its
    * subpartitions. Query failures are reported through Logger.logFatal with code 5033.
    */
   public void initPart() throws OBaseException {
      Vector results = new Vector();
      String sql = "select PARTTYPE1, PARTTYPE2, INTERVAL_STR from INFO_SCHEM.v_sys_part_tables where oid = " + this.oid;

      try {
         results = this.baseConn.executeQuery(sql);
      } catch (SQLException e) {
         Logger.logFatal(0, 5033, e);
      }

      String str;
      Vector record;
      // Only the first row is used; with no row the partition codes and interval keep their
      // current values.
      if (results.size() != 0) {
         record = (Vector)results.get(0);
         int pt1 = (Integer)record.get(0);
         int pt2 = (Integer)record.get(1);
         str = (String)record.get(2);
         // A null interval becomes "" so that getBaseDefine's equals test leaves out the INTERVAL
         // clause.
         str = str == null ? "" : str;
         this.setPartType1(pt1);
         this.setPartType2(pt2);
         this.setIntervalStr(str);
      }

      results.clear();
      sql = "select COLUMN_NAME from INFO_SCHEM.v_sys_part_key_columns col, INFO_SCHEM.V_SYS_CLASS cla where col.name = cla.relname and cla.oid = " + this.oid + " and cla.relnamespace= '" + this.getFatherObj().getOid() + "' order by column_position";

      try {
         results = this.baseConn.executeQuery(sql);
      } catch (SQLException e) {
         Logger.logFatal(0, 5033, e);
      }

      // Joins the key columns with commas: every column but the last gets a trailing comma and the
      // last is added bare, so A and B become "A,B". partCols is appended to, not reset first.
      for(int i = 0; i < results.size() - 1; ++i) {
         record = (Vector)results.get(i);
         str = (String)record.get(0);
         this.partCols = this.partCols + str + ",";
      }

      this.partCols = this.partCols + ((Vector)results.get(results.size() - 1)).get(0);
      results.clear();
      if (this.partType2 > 0) {
         sql = "select COLUMN_NAME from v_sys_subpart_key_columns col, v_sys_class cla where col.name = cla.relname and cla.oid = " + this.oid + " and cla.RELNAMESPACE = " + this.getFatherObj().getOid() + " order by column_position";

         try {
            results = this.baseConn.executeQuery(sql);
         } catch (SQLException e) {
            Logger.logFatal(0, 5033, e);
         }

         for(int i = 0; i < results.size() - 1; ++i) {
            record = (Vector)results.get(i);
            str = (String)record.get(0);
            this.subPartCols = this.subPartCols + str + ",";
         }

         this.subPartCols = this.subPartCols + ((Vector)results.get(results.size() - 1)).get(0);
         results.clear();
      }

      // Partitions come in PART order, and each PartDbObj gets its oid, name, tablespace name and
      // key-value text.
      sql = "select OID, PARTNAME, TSNAME, PART_KEY_VALUES from INFO_SCHEM.v_sys_tab_partitions where bo = " + this.oid + " order by PART";

      try {
         results = this.baseConn.executeQuery(sql);
      } catch (SQLException e) {
         Logger.logFatal(0, 5033, e);
      }

      this.partList = new ArrayList();

      for(int i = 0; i < results.size(); ++i) {
         record = (Vector)results.get(i);
         PartDbObj part = new PartDbObj();
         part.setOid(Long.valueOf(record.get(0).toString()));
         part.setName((String)record.get(1));
         part.setTnName((String)record.get(2));
         part.setValue((String)record.get(3));
         // Subpartitions are queried once per partition using that partition's oid, so a table
         // with N partitions issues N extra queries.
         if (this.partType2 > 0) {
            Vector subResults = new Vector();
            Vector subRecord = new Vector();
            sql = "select OID, SUBPARTNAME, TSNAME, PART_KEY_VALUES from INFO_SCHEM.v_sys_tab_subpartitions where bo = " + part.getOid() + " order by PART";

            try {
               subResults = this.baseConn.executeQuery(sql);
            } catch (SQLException e) {
               Logger.logFatal(0, 5033, e);
            }

            for(int j = 0; j < subResults.size(); ++j) {
               subRecord = (Vector)subResults.get(j);
               SubPartDbObj subpart = new SubPartDbObj();
               subpart.setOid(Long.valueOf(subRecord.get(0).toString()));
               subpart.setName((String)subRecord.get(1));
               subpart.setTnName((String)subRecord.get(2));
               subpart.setValue((String)subRecord.get(3));
               part.getSubPartList().add(subpart);
            }
         }

         this.partList.add(part);
      }

   }

   /**
    * Clears the four maps in place rather than replacing them, so a reference held elsewhere sees
    * the map emptied and refilled, and children added earlier through addChildInner are dropped.
    * One query fetches the name, type code, oid and comment of the unique, check, foreign and
    * primary constraints and files each row by its code.
    */
   public synchronized void initConstraintList() throws OBaseException {
      if (this.uniqueList != null) {
         this.uniqueList.clear();
      } else {
         this.uniqueList = new TreeMap();
      }

      if (this.pkList != null) {
         this.pkList.clear();
      } else {
         this.pkList = new TreeMap();
      }

      if (this.fkList != null) {
         this.fkList.clear();
      } else {
         this.fkList = new TreeMap();
      }

      if (this.checkList != null) {
         this.checkList.clear();
      } else {
         this.checkList = new TreeMap();
      }

      // The @conrelid@ placeholder is replaced with this table's oid.
      String sql = "select c.conname AS NAME,c.contype ,c.oid,de.description from INFO_SCHEM.V_SYS_CONSTRAINT c  left join INFO_SCHEM.V_SYS_DESCRIPTION de on (de.objoid=c.oid and de.objsubid = 0) where c.conrelid=@conrelid@ and c.contype in ('u', 'U' ,'c','f','p','P')".replaceAll("@conrelid@", this.getOid() + "");

      try {
         Vector viConstraints = this.baseConn.executeQuery(sql);

         for(Object rec : viConstraints) {
            Vector line = (Vector)rec;
            String objectName = ObjectConverter.convertToString(line.get(0));
            String objectType = ObjectConverter.convertToString(line.get(1));
            Long objectOid = ObjectConverter.convertToLong(line.get(2));
            String objectComment = ObjectConverter.convertToString(line.get(3));
            // Unique uses a case-insensitive test, check and foreign key need the lowercase codes
            // "c" and "f", and primary key accepts "p" or "P".
            if (objectType.equalsIgnoreCase("u")) {
               UniqueDbObj uniquec = new UniqueDbObj(this, objectName, true);
               uniquec.setOid(objectOid);
               uniquec.setComment(objectComment);
               this.uniqueList.put(objectName, uniquec);
            } else if ("c".equals(objectType)) {
               CheckDbObj check = new CheckDbObj(this, objectName, true);
               check.setOid(objectOid);
               check.setComment(objectComment);
               this.checkList.put(objectName, check);
            } else if ("f".equals(objectType)) {
               FkDbObj fkc = new FkDbObj(this, objectName, true);
               fkc.setOid(objectOid);
               fkc.setComment(objectComment);
               this.fkList.put(objectName, fkc);
            } else if ("p".equals(objectType) || "P".equals(objectType)) {
               PkDbObj pkc = new PkDbObj(this, objectName, true);
               pkc.setOid(objectOid);
               pkc.setComment(objectComment);
               this.pkList.put(objectName, pkc);
            }
         }

         // The flag is set only after every row is filed; after an SQLException it stays false and
         // the per-kind init methods run their own queries.
         this.initConstraintList = true;
      } catch (SQLException e) {
         e.printStackTrace();
         Logger.logFatal(2, 4002, UniverLanguage.getString("LogicalBR.TableDbObj.14"), e);
      }

   }

   /**
    * Follows the same pattern as the other per-kind loaders: the fallback queries
    * V_SYS_PRIMARY_KEYS by table and schema name and adds names only.
    */
   public synchronized void initPkList() throws OBaseException {
      if (!this.initConstraintList) {
         this.initConstraintList();
      }

      if (!this.initConstraintList) {
         if (this.pkList == null) {
            this.pkList = new TreeMap();
         }

         String sqlPK = "select PK_NAME AS NAME  from INFO_SCHEM.V_SYS_PRIMARY_KEYS where TABLE_NAME='" + UniverStringUtil.toQueryString(this.name) + "' and " + "TABLE_SCHEM" + "='" + UniverStringUtil.toQueryString(super.getFatherObj().getName()) + "';";

         try {
            SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sqlPK);
            SQLResult.ColumnData cdPK = rs.getColumn("NAME");

            for(int i = 1; i <= cdPK.getRowNum(); ++i) {
               String pk = ObjectConverter.convertToString(cdPK.getObject(i));
               PkDbObj pkc = null;
               if (this.pkList != null) {
                  pkc = this.pkList.get(pk);
               }

               if (pkc == null) {
                  pkc = new PkDbObj(this, pk, true);
                  this.pkList.put(pkc.getName(), pkc);
               }
            }
         } catch (SQLException e) {
            Logger.logFatal(2, 4002, UniverLanguage.getString("LogicalBR.TableDbObj.14"), e);
         }

      }
   }

   /**
    * Reads the primary-key columns through JDBC metadata. It returns null when the table has no
    * primary key.
    */
   public synchronized List<String> getTablePrimaryKey() throws SQLException, OBaseException {
      this.checkConnection();
      ResultSet rsPrimaryKey = null;
      // Reset first so that a table without key rows returns null rather than the list from an
      // earlier call.
      this.pCols = null;

      try {
         // The JDBC contract orders these rows by COLUMN_NAME, not by key position, so pCols
         // follows column-name order; the null catalog argument keeps the catalog out of the
         // search.
         rsPrimaryKey = this.getBaseConn().getConnection().getMetaData().getPrimaryKeys(null, this.getSchema().getName(), this.getName());

         while(rsPrimaryKey.next()) {
            if (this.pCols == null) {
               this.pCols = new ArrayList();
            }

            this.pCols.add(rsPrimaryKey.getString("COLUMN_NAME"));
         }
      } finally {
         // The result set is closed in finally, so it is released even when reading a row throws.
         if (rsPrimaryKey != null) {
            rsPrimaryKey.close();
         }

      }

      return this.pCols;
   }

   /**
    * Needs saveTemp, for tempTableName, and getTablePrimaryKey, for pCols, to have run first.
    * Worked: pCols [ID, SEQ] yield "alter table <schema>.<temp> add primary key (ID, SEQ )", with
    * the schema and temp names passed through toDBString and the key names appended as read.
    */
   public synchronized void alterTempTable() throws OBaseException {
      this.checkConnection();
      StringBuffer table = new StringBuffer("alter table ");
      table.append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.getTempTableName())).append(" add primary key (");

      for(int i = 0; i < this.pCols.size(); ++i) {
         if (i > 0) {
            table.append(", ");
         }

         table.append(this.pCols.get(i));
      }

      table.append(" )");
      this.saveBaseDefine(table.toString());
   }

   /**
    * Builds one MERGE from the working copy into the table that inserts only rows whose key is not
    * yet present and leaves existing rows unchanged. Worked: pCols [ID] and pValue [ID, NAME] give
    * "... source on (source.ID=target.ID) when not matched then  insert values (source.ID,
    * source.NAME)". The insert has no column list, so pValue must name every target column in
    * table order.
    */
   public synchronized void addData(String[] pValue) throws OBaseException {
      this.checkConnection();
      StringBuffer alterTable = new StringBuffer();
      alterTable.append("merge into ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.getName())).append(" target using ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.getTempTableName())).append(" source on (");

      int i;
      for(i = 0; i < this.pCols.size(); ++i) {
         if (i > 0) {
            alterTable.append(" and ");
         }

         alterTable.append("source.").append(this.pCols.get(i)).append("=").append("target.").append(this.pCols.get(i));
         // The closing parenthesis of the ON condition is added inside the loop, after the last
         // key column.
         if (i + 1 == this.pCols.size()) {
            alterTable.append(")");
         }
      }

      alterTable.append(" when not matched then  insert values (");

      for(i = 0; i < pValue.length; ++i) {
         if (i > 0) {
            alterTable.append(", ");
         }

         alterTable.append("source.");
         alterTable.append(pValue[i]);
      }

      alterTable.append(")");
      this.saveBaseDefine(alterTable.toString());
   }

   /**
    * Switches both tables to NOLOGGING, runs one MERGE that updates the non-key columns of
    * matching rows and inserts the rest, then switches only the target table back to LOGGING,
    * leaving the working copy NOLOGGING. Worked: pCols [ID] and pValue [ID, NAME, AGE] give "when
    * matched then update set target.NAME = source.NAME , target.AGE = source.AGE  when not matched
    * then  insert values (source.ID, source.NAME, source.AGE)".
    */
   public synchronized void updateData(String[] pValue) throws OBaseException {
      this.checkConnection();
      this.saveBaseDefine("alter table " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getTempTableName()) + " nologging");
      this.saveBaseDefine("alter table " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName()) + " nologging");
      StringBuffer updateTemp = new StringBuffer();
      updateTemp.append("merge into ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.getName())).append(" target using ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.getTempTableName())).append(" source on (");

      int i;
      for(i = 0; i < this.pCols.size(); ++i) {
         if (i > 0) {
            updateTemp.append(" and ");
         }

         updateTemp.append("source.").append(this.pCols.get(i)).append("=").append("target.").append(this.pCols.get(i));
         if (i + 1 == this.pCols.size()) {
            updateTemp.append(")");
         }
      }

      updateTemp.append(" when  matched then update set ");

      for(i = 0; i < pValue.length; ++i) {
         // Key columns are left out of the SET list because they form the match condition.
         if (!this.pCols.contains(pValue[i])) {
            updateTemp.append("target.").append(pValue[i]).append(" = source.").append(pValue[i]).append(" , ");
         }
      }

      // Each SET item ends in " , "; cutting the last two characters removes the final ", " and
      // leaves one space before the next clause.
      updateTemp = new StringBuffer(updateTemp.substring(0, updateTemp.length() - 2));
      updateTemp.append(" when not matched then  insert values (");

      for(i = 0; i < pValue.length; ++i) {
         if (i > 0) {
            updateTemp.append(", ");
         }

         updateTemp.append("source.");
         updateTemp.append(pValue[i]);
      }

      updateTemp.append(")");
      this.saveBaseDefine(updateTemp.toString());
      this.saveBaseDefine("alter table " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName()) + " logging");
   }

   /**
    * Assembles statements around a side table named after this table plus the current milliseconds
    * and hands them, with a drop statement as fallbackSql, to saveBaseDefineV2, which decides how
    * they run. The first statement copies the target rows whose key tuple is absent from the
    * working copy. Worked: pCols [ID, SEQ] give "create table <side> as select * from <table>
    * target where ( target.ID, target.SEQ ) not in (select ID, SEQ from  <temp> ) ".
    */
   public synchronized void updateDataV2(String[] pValue) throws OBaseException {
      this.checkConnection();
      String targetTable = UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName() + System.currentTimeMillis());
      String oldName = UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName());
      String newName = UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getTempTableName());
      this.saveBaseDefine("alter table " + oldName + " nologging");
      StringBuffer update = new StringBuffer();
      update.append("create table ");
      update.append(targetTable);
      update.append(" as select * from ");
      update.append(oldName);
      update.append(" target where ( ");

      int i;
      for(i = 0; i < this.pCols.size(); ++i) {
         if (i > 0) {
            update.append(", ");
         }

         update.append("target.");
         update.append(this.pCols.get(i));
      }

      update.append(" ) not in (select ");

      for(i = 0; i < this.pCols.size(); ++i) {
         if (i > 0) {
            update.append(", ");
         }

         update.append(this.pCols.get(i));
      }

      update.append(" from  ").append(newName);
      update.append(" ) ");
      String[] cmds = new String[]{update.toString(), "alter table " + targetTable + " nologging", "delete" + oldName, "insert into " + oldName + " select * from  " + newName, "insert into " + oldName + " select * from  " + targetTable, "drop table" + targetTable + "cascade", "alter table " + oldName + " logging"};
      String fallbackSql = "drop table" + targetTable + "cascade";
      this.saveBaseDefineV2(cmds, fallbackSql);
   }

   /**
    * Drops the working copy with CASCADE and then clears tempTableName, so this must come after
    * every call that reads that name.
    */
   public synchronized void dropTempTable() throws OBaseException {
      this.checkConnection();
      StringBuffer delete = new StringBuffer();
      delete.append(" drop table ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.getTempTableName())).append(" cascade");
      this.saveBaseDefine(delete.toString());
      this.setTempTableName(null);
   }

   /**
    * Builds "schema"."table" with each part first passed through nameSingleQuote; deleteImp and
    * deleteData use this form.
    */
   public String getFullName() {
      String schemaName = ObjectNameProcess.nameSingleQuote(this.getSchema().getName());
      String objectName = ObjectNameProcess.nameSingleQuote(this.getName());
      StringBuffer fullName = new StringBuffer();
      fullName.append("\"").append(schemaName).append("\".\"").append(objectName).append("\"");
      return fullName.toString();
   }

   /**
    * These lookups go through the lazy getters, so the first call on a persistent table loads the
    * whole map, and a name that is not present returns null.
    */
   public CheckDbObj getCheckDbObj(String name) throws OBaseException {
      return (CheckDbObj)this.getCheckList().get(name);
   }

   public FkDbObj getFkDbObj(String name) throws OBaseException {
      return (FkDbObj)this.getFkList().get(name);
   }

   public PkDbObj getPkDbObj(String name) throws OBaseException {
      return (PkDbObj)this.getPkList().get(name);
   }

   public UniqueDbObj getUniqueDbObj(String name) throws OBaseException {
      return (UniqueDbObj)this.getUniqueList().get(name);
   }

   public IndexDbObj getIndexDbObj(String name) throws OBaseException {
      return (IndexDbObj)this.getIndexList().get(name);
   }

   public TriggerDbObj getTriggerDbObj(String name) throws OBaseException {
      return (TriggerDbObj)this.getTriggerList().get(name);
   }

   /**
    * The setters replace a map without loading, and a non-null map set here stops the matching
    * getter from querying the catalog.
    */
   public void setIndexList(TreeMap indexList) {
      this.indexList = indexList;
   }

   public void setTriggerList(TreeMap triggerList) {
      this.triggerList = triggerList;
   }

   public void setCheckList(TreeMap checkList) {
      this.checkList = checkList;
   }

   public void setFkList(TreeMap fkList) {
      this.fkList = fkList;
   }

   public void setUniqueList(TreeMap uniqueList) {
      this.uniqueList = uniqueList;
   }

   public void setColumnList(ArrayList columnList) {
      this.columnList = columnList;
   }

   public void setPkList(TreeMap pkList) {
      this.pkList = pkList;
   }

   /**
    * Also serves as the object-kind prefix, as in "TABLE schema.name", that getAclDefine passes to
    * the ACL parsers.
    */
   public final String getTypeName() {
      return "TABLE";
   }

   /**
    * Emits one CREATE statement ending in ";" with the column definitions, an optional tablespace
    * and, for type "f", the partition clause. Unlike getBaseDefine(boolean, boolean) it adds no
    * storage or logging clauses.
    */
   public String getBaseDefine() throws OBaseException {
      String reval = "";
      ColData col = null;
      String colDefine = "";
      String tmpTableType = "";
      // "t" is matched here case-insensitively, while the partition branch below requires exactly
      // "f".
      if ("t".equalsIgnoreCase(this.type)) {
         tmpTableType = "GLOBAL TEMP";
      }

      String ret = "CREATE " + tmpTableType + " TABLE " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName()) + "(";

      int len;
      for(len = 0; len < this.getColumnList().size(); ++len) {
         col = (ColData)this.getColumnList().get(len);
         colDefine = col.getColDefine();
         colDefine = colDefine + ",";
         // Columns with an ordinal of zero or below are left out of the column list, but their
         // auto-increment text is still checked below.
         if (col.getOrdinal() > 0) {
            ret = ret + colDefine;
         }

         // Each auto-increment column overwrites columnAutoIncrement, so only the last one's ALTER
         // statement is kept for getColumnAutoIncrement.
         if (!"".equals(col.getColAutoIncrement())) {
            this.columnAutoIncrement = "ALTER TABLE " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName()) + " ALTER TYPE " + col.getColAutoIncrement() + ";";
         }
      }

      // Removes the comma after the last column; with no columns the text ends in "(" and the
      // statement gets "()".
      len = ret.length() - 1;
      if (ret.charAt(len) == ',') {
         ret = ret.substring(0, len);
      }

      ret = ret + ")";
      // With RestoreParameter.tableSpace on, the table keeps its own tablespace; with it off, a
      // non-empty tableStorageTS is used; otherwise no tablespace clause is written.
      if (RestoreParameter.tableSpace) {
         if (!this.tableSpace.equals("")) {
            reval = ret + " TABLESPACE  " + this.tableSpace;
         } else {
            reval = ret;
         }
      } else if (!"".equals(this.getTableStorageTS())) {
         reval = ret + " TABLESPACE  " + this.getTableStorageTS();
      } else {
         reval = ret;
      }

      String tmpStr;
      if (this.type.equals("f")) {
         tmpStr = "";
         String tmpStr1 = "";
         ret = reval + " PARTITION BY ";
         // Worked: partType1 1 with partCols "D" gives " PARTITION BY  RANGE (D)", and each
         // partition then reads "PARTITION name VALUES LESS THAN  (value) "; LIST uses " VALUES "
         // and HASH a single space before the value.
         if (this.partType1 == 1) {
            ret = ret + " RANGE (";
            tmpStr = " VALUES LESS THAN ";
         } else if (this.partType1 == 2) {
            ret = ret + " LIST (";
            tmpStr = " VALUES ";
         } else if (this.partType1 == 3) {
            ret = ret + " HASH (";
            tmpStr = " ";
         }

         ret = ret + this.partCols + ")";
         // A non-empty interval follows the key list, so intervalStr "1" adds " INTERVAL (1)".
         if (!this.intervalStr.equals("")) {
            ret = ret + " INTERVAL (" + this.intervalStr + ")";
         }

         // The second level is written only when partType2 is above zero, with the same
         // code-to-method mapping as the first level.
         if (this.partType2 > 0) {
            ret = ret + " SUBPARTITION BY ";
            if (this.partType2 == 1) {
               ret = ret + " RANGE (";
               tmpStr1 = " VALUES LESS THAN ";
            } else if (this.partType2 == 2) {
               ret = ret + " LIST (";
               tmpStr1 = " VALUES ";
            } else if (this.partType2 == 3) {
               ret = ret + " HASH (";
               tmpStr1 = " ";
            }

            ret = ret + this.subPartCols + ") ";
         }

         ret = ret + "(";
         // getPartList does not load, so partitions must already be filled through getPartDbObj,
         // initPart or setPartList.
         List parts = this.getPartList();

         for(int i = 0; i < parts.size(); ++i) {
            PartDbObj part = (PartDbObj)parts.get(i);
            String value = part.getValue();
            // An empty key value, as for hash partitions, adds no parentheses.
            if (!value.equals("")) {
               value = " (" + value + ") ";
            }

            String tn = part.getTnName();
            // Each partition keeps its own tablespace only when RestoreParameter.tableSpace is on
            // or tableStorageTS is empty; otherwise every partition and subpartition is placed in
            // tableStorageTS.
            if (!RestoreParameter.tableSpace) {
               tn = "".equals(this.getTableStorageTS()) ? tn : this.getTableStorageTS();
            }

            tn = ObjectNameProcess.addDoubleQuote(tn);
            // Worked: partition P1 with value "100" and tablespace TS gives " PARTITION P1 VALUES
            // LESS THAN  (100)  TABLESPACE " followed by TS after addDoubleQuote.
            ret = ret + " PARTITION " + part.getName() + tmpStr + value + " TABLESPACE " + tn;
            if (this.partType2 > 0) {
               String subRet = " (";
               ArrayList subParts = part.getSubPartList();
               String subValue = null;

               for(int j = 0; j < subParts.size(); ++j) {
                  SubPartDbObj subPart = (SubPartDbObj)subParts.get(j);
                  subValue = subPart.getValue();
                  if (!subValue.equals("")) {
                     subValue = " (" + subValue + ") ";
                  }

                  String stn = subPart.getTnName();
                  if (!RestoreParameter.tableSpace) {
                     stn = "".equals(this.getTableStorageTS()) ? stn : this.getTableStorageTS();
                  }

                  stn = ObjectNameProcess.addDoubleQuote(stn);
                  subRet = subRet + " SUBPARTITION  " + subPart.getName() + tmpStr1 + subValue + " TABLESPACE " + stn + ",";
               }

               // Drops the comma after the last subpartition before the subpartition list is
               // closed.
               subRet = subRet.substring(0, subRet.length() - 1);
               ret = ret + subRet + ")";
            }

            ret = ret + ",";
         }

         // Drops the comma after the last partition, then closes the list with " )".
         ret = ret.substring(0, ret.length() - 1);
         ret = ret + " )";
         reval = ret;
      }

      reval = reval + ";";
      // Sequence defaults get their schema rewritten to this table's schema.
      if (reval.contains(" DEFAULT NEXTVAL(")) {
         reval = this.findAndReplaceSchemaForSequence(this.getSchema().getName(), reval);
      }

      return reval;
   }

   /**
    * Builds the same statement as getBaseDefine() with three differences: a temporary table always
    * takes the tableStorageTS path, logging and storage clauses can be added, and the semicolon is
    * appended only in the partitioned branch.
    */
   public String getBaseDefine(boolean nologging, boolean isDataBack) throws OBaseException {
      String reval = "";
      ColData col = null;
      String colDefine = "";
      String tmpTableType = "";
      if ("t".equalsIgnoreCase(this.type)) {
         tmpTableType = "GLOBAL TEMP";
      }

      String ret = "CREATE " + tmpTableType + " TABLE " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName()) + "(";

      int len;
      for(len = 0; len < this.getColumnList().size(); ++len) {
         col = (ColData)this.getColumnList().get(len);
         colDefine = col.getColDefine();
         colDefine = colDefine + ",";
         if (col.getOrdinal() > 0) {
            ret = ret + colDefine;
         }

         if (!"".equals(col.getColAutoIncrement())) {
            this.columnAutoIncrement = "ALTER TABLE " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName()) + " ALTER TYPE " + col.getColAutoIncrement() + ";";
         }
      }

      len = ret.length() - 1;
      if (ret.charAt(len) == ',') {
         ret = ret.substring(0, len);
      }

      ret = ret + ")";
      // The test is turned around from getBaseDefine(): tableStorageTS applies when
      // RestoreParameter.tableSpace is off or the table is temporary, and the table's own
      // tablespace applies otherwise.
      if (!RestoreParameter.tableSpace || this.type.equalsIgnoreCase("t")) {
         if (!"".equals(this.getTableStorageTS())) {
            reval = ret + " TABLESPACE  " + this.getTableStorageTS();
         } else {
            reval = ret;
         }
      } else if (!this.tableSpace.equals("")) {
         reval = ret + " TABLESPACE  " + this.tableSpace;
      } else {
         reval = ret;
      }

      String tmpStr;
      // Only a data restore touches logging. With nologging requested, NOLOGGING is added only for
      // a table recorded with loggingmode 0; without it, a table with loggingmode 1 is created
      // NOLOGGING and an ALTER ... LOGGING statement is queued in BaseRestore.loggingTablesSQLs.
      if (isDataBack) {
         if (nologging) {
            if (this.loggingmode == 0) {
               reval = reval + " NOLOGGING ";
            }
         } else if (this.loggingmode == 1) {
            reval = reval + " NOLOGGING ";
            tmpStr = "ALTER TABLE " + UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName()) + " LOGGING;";
            BaseRestore.loggingTablesSQLs.add(tmpStr);
         }
      }

      // Temporary tables never receive the storage clause.
      if (!"t".equalsIgnoreCase(this.type) && this.storage != null && this.storage.length() > 0) {
         reval = reval + this.storage;
      }

      if (this.type.equals("f")) {
         tmpStr = "";
         String tmpStr1 = "";
         ret = reval + " PARTITION BY ";
         if (this.partType1 == 1) {
            ret = ret + " RANGE (";
            tmpStr = " VALUES LESS THAN ";
         } else if (this.partType1 == 2) {
            ret = ret + " LIST (";
            tmpStr = " VALUES ";
         } else if (this.partType1 == 3) {
            ret = ret + " HASH (";
            tmpStr = " ";
         }

         ret = ret + this.partCols + ")";
         if (!this.intervalStr.equals("")) {
            ret = ret + " INTERVAL (" + this.intervalStr + ")";
         }

         if (this.partType2 > 0) {
            ret = ret + " SUBPARTITION BY ";
            if (this.partType2 == 1) {
               ret = ret + " RANGE (";
               tmpStr1 = " VALUES LESS THAN ";
            } else if (this.partType2 == 2) {
               ret = ret + " LIST (";
               tmpStr1 = " VALUES ";
            } else if (this.partType2 == 3) {
               ret = ret + " HASH (";
               tmpStr1 = " ";
            }

            ret = ret + this.subPartCols + ") ";
         }

         ret = ret + "(";
         List parts = this.getPartList();

         for(int i = 0; i < parts.size(); ++i) {
            PartDbObj part = (PartDbObj)parts.get(i);
            String value = part.getValue();
            if (!value.equals("")) {
               value = " (" + value + ") ";
            }

            String tn = part.getTnName();
            if (!RestoreParameter.tableSpace) {
               tn = "".equals(this.getTableStorageTS()) ? tn : this.getTableStorageTS();
            }

            tn = ObjectNameProcess.addDoubleQuote(tn);
            ret = ret + " PARTITION " + part.getName() + tmpStr + value + " TABLESPACE " + tn;
            if (this.partType2 > 0) {
               String subRet = " (";
               ArrayList subParts = part.getSubPartList();
               String subValue = null;

               for(int j = 0; j < subParts.size(); ++j) {
                  SubPartDbObj subPart = (SubPartDbObj)subParts.get(j);
                  subValue = subPart.getValue();
                  if (!subValue.equals("")) {
                     subValue = " (" + subValue + ") ";
                  }

                  String stn = subPart.getTnName();
                  if (!RestoreParameter.tableSpace) {
                     stn = "".equals(this.getTableStorageTS()) ? stn : this.getTableStorageTS();
                  }

                  stn = ObjectNameProcess.addDoubleQuote(stn);
                  subRet = subRet + " SUBPARTITION  " + subPart.getName() + tmpStr1 + subValue + " TABLESPACE " + stn + ",";
               }

               subRet = subRet.substring(0, subRet.length() - 1);
               ret = ret + subRet + ")";
            }

            ret = ret + ",";
         }

         ret = ret.substring(0, ret.length() - 1);
         ret = ret + " );";
         reval = ret;
      }

      if (reval.contains(" DEFAULT NEXTVAL(")) {
         reval = this.findAndReplaceSchemaForSequence(this.getSchema().getName(), reval);
      }

      return reval;
   }

   /**
    * Rewrites the schema inside NEXTVAL('...') defaults to schemaNameNew, taking the old schema
    * from RestoreParameter.schema; with no configured schema it returns define unchanged. Worked:
    * with old "OLD" and new "NEW", "NEXTVAL('OLD.SEQ1')" becomes "NEXTVAL('NEW.SEQ1')", and an
    * unqualified "NEXTVAL('SEQ1')" also becomes "NEXTVAL('NEW.SEQ1')".
    */
   private String findAndReplaceSchemaForSequence(String schemaNameNew, String define) {
      String result = "";
      if (RestoreParameter.schema != null && RestoreParameter.schema.size() > 0) {
         // The old schema is the first element in the collection's iteration order.
         String schemaNameOld = (String)RestoreParameter.schema.toArray()[0];
         List<String> resultToList = new LinkedList();
         result = "NEXTVAL";
         // split treats "NEXTVAL" as a regex with no special characters and matches it
         // case-sensitively; joinString later rejoins the pieces with the same word.
         String[] array = define.split(result);
         Pattern pattern = null;
         Matcher matcher = null;
         String comp = "";

         for(String str : array) {
            // The pattern matches the name that follows "('" and comes before a "." or ",".
            pattern = Pattern.compile("(?<=\\(')([^.\"']+)(?=[,.])", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
            matcher = pattern.matcher(str);
            comp = "";
            // When the captured qualifier equals the old schema, ignoring case, only that first
            // match is replaced; a qualifier naming another schema is left unchanged.
            if (matcher.find()) {
               comp = matcher.group();
               if (comp.equalsIgnoreCase(schemaNameOld)) {
                  str = matcher.replaceFirst(schemaNameNew);
               }
            } else {
               // Used when no qualified name follows "('": the empty match right after "('" before
               // a word character is replaced with the new schema and a dot.
               pattern = Pattern.compile("(?<=\\(')(\\b)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
               matcher = pattern.matcher(str);
               if (matcher.find()) {
                  str = matcher.replaceFirst(schemaNameNew + ".");
               }
            }

            resultToList.add(str);
         }

         // result, which held the separator word, now receives the rebuilt text.
         result = this.joinString(result, resultToList);
      }

      return "".equals(result) ? define : result;
   }

   /**
    * Appends key after every element and then removes the final key, so ["a", "b"] with "X" gives
    * "aXb"; split always yields at least one piece, so the list is never empty here.
    */
   private String joinString(String key, List<String> list) {
      StringBuffer result = new StringBuffer();

      for(String element : list) {
         result.append(element + key);
      }

      result.replace(result.length() - key.length(), result.length(), "");
      return result.toString();
   }

   /**
    * Returns the COMMENT ON TABLE statement, or null when the table has no comment.
    */
   public String getCommentDefine() throws OBaseException {
      return this.getTableCommentDefine();
   }

   protected void cleanBaseDefine() {
      super.cleanBaseDefine();
   }

   /**
    * Finds the table in its schema by name among relation kinds r, T, t and f and stores its oid,
    * then reads the owner from V_SYS_table for r, T and t, or from v_sys_part_tables by oid for f.
    * A missing row is reported with code 5250.
    */
   protected void initOidImp() throws OBaseException {
      String sql = "";
      String sql1 = "";
      sql = "select c.OID AS OID, t.tableowner AS OWNER from INFO_SCHEM.V_SYS_table t,INFO_SCHEM.V_SYS_CLASS c where t.tablename='" + UniverStringUtil.toQueryString(this.name) + "' " + "and " + "t." + "schemaname" + "='" + UniverStringUtil.toQueryString(this.getSchema().getName()) + "' " + "and " + "c." + "RELNAME" + "='" + UniverStringUtil.toQueryString(this.name) + "' " + "and " + "(c." + "RELKIND" + "='r' or c." + "RELKIND" + " ='T' or c." + "RELKIND" + " = 't')" + " and " + "c." + "RELNAMESPACE" + "=" + this.getSchema().getOid();
      sql = "select c.OID AS OID, c.relkind AS RELKIND from INFO_SCHEM.V_SYS_CLASS c where " + " c.RELNAME='" + UniverStringUtil.toQueryString(this.name) + "' and " + "(c.RELKIND='r' or c.RELKIND ='T' or c.RELKIND = 't' or c.RELKIND='f') and c.RELNAMESPACE=" + this.getSchema().getOid();

      try {
         SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sql);
         if (rs.isNull()) {
            Logger.logFatal(2, 5250, UniverLanguage.getString("LogicalBR.TableDbObj.16") + this.name + UniverLanguage.getString("LogicalBR.TableDbObj.17"));
         }

         // Only the first matching row is read.
         String relkind = ObjectConverter.convertToString(rs.getObject(1, "RELKIND"));
         this.oid = ObjectConverter.convertToLong(rs.getObject(1, "OID"));
         if (relkind.equals("r") || relkind.equals("T") || relkind.equals("t")) {
            sql1 = "select TABLEOWNER from INFO_SCHEM.V_SYS_table where schemaname = '" + UniverStringUtil.toQueryString(this.getSchema().getName()) + "' AND TABLENAME = '" + UniverStringUtil.toQueryString(this.name) + "'";
            rs = this.baseConn.executeQueryGetSQLResult(2, sql1);
            if (rs.isNull()) {
               Logger.logFatal(2, 5250, UniverLanguage.getString("LogicalBR.TableDbObj.16") + this.name + UniverLanguage.getString("LogicalBR.TableDbObj.17"));
            }

            this.owner = ObjectConverter.convertToString(rs.getObject(1, "TABLEOWNER"));
         } else if (relkind.equals("f")) {
            sql1 = "select relowner from INFO_SCHEM.v_sys_part_tables where oid = " + this.oid;
            rs = this.baseConn.executeQueryGetSQLResult(2, sql1);
            if (rs.isNull()) {
               Logger.logFatal(2, 5250, UniverLanguage.getString("LogicalBR.TableDbObj.16") + this.name + UniverLanguage.getString("LogicalBR.TableDbObj.17"));
            }

            this.owner = ObjectConverter.convertToString(rs.getObject(1, "RELOWNER"));
         }
      } catch (SQLException e) {
         Logger.logFatal(2, 5250, UniverLanguage.getString("LogicalBR.TableDbObj.16") + this.name + UniverLanguage.getString("LogicalBR.TableDbObj.17"), e);
      }

   }

   protected void setNameInner(String name) throws OBaseException {
   }

   protected void rebuildIndexForChildImp(BaseDbObj child) {
   }

   protected void cleanChildren() {
   }

   /**
    * Reads the table ACL as text through array_out; a null value becomes "" so that getAclDefine
    * can trim it without a null test.
    */
   protected void initACLImp() throws OBaseException {
      String sql = "select array_out(c.RELACL) AS ACL from INFO_SCHEM.V_SYS_CLASS c where c.RELNAME='" + UniverStringUtil.toQueryString(this.name) + "' " + "and " + "(c." + "RELKIND" + "='r' or " + "RELKIND" + " = 'T' or c." + "RELKIND" + "='t' or c.RELKIND = 'f')" + " and " + "c." + "RELNAMESPACE" + "=" + this.getSchema().getOid();

      try {
         SQLResult rs = this.baseConn.executeQueryGetSQLResult(2, sql);
         if (rs.isNull()) {
            Logger.logFatal(2, 5250, UniverLanguage.getString("LogicalBR.TableDbObj.1") + this.name + UniverLanguage.getString("LogicalBR.TableDbObj.0"));
         }

         this.acl = ObjectConverter.convertToString(rs.getObject(1, "ACL"));
         if (this.acl == null) {
            this.acl = "";
         }

      } catch (SQLException e) {
         Logger.logFatal(2, 5250, UniverLanguage.getString("LogicalBR.TableDbObj.1") + this.name + UniverLanguage.getString("LogicalBR.TableDbObj.0"), e);
      }
   }

   /**
    * initCheckList runs first and, when the combined load succeeds, fills all four constraint
    * maps, leaving the next three calls nothing to do; once the flag is set, calling this again
    * does not refresh constraints. Indexes are then rebuilt from scratch and triggers merged into
    * the existing map.
    */
   protected void initChildrenImp() throws OBaseException {
      this.initCheckList();
      this.initFkList();
      this.initPkList();
      this.initUniqueList();
      this.initIndexList();
      this.initTriggerList();
   }

   /**
    * The check constraints are copied in one by one, while each of the other five collections is
    * added as a single element, so the returned list mixes constraint objects and collections.
    */
   public ArrayList getChildrenInner() throws OBaseException {
      ArrayList alRet = new ArrayList(this.getCheckList().values());
      alRet.add(this.getFkList().values());
      alRet.add(this.getPkList().values());
      alRet.add(this.getUniqueList().values());
      alRet.add(this.getIndexList().values());
      alRet.add(this.getTriggerList().values());
      return alRet;
   }

   /**
    * A new index added to a persistent table takes this table's index tablespace before the base
    * class registers it.
    */
   public BaseDbObj addChild(BaseDbObj child) throws OBaseException {
      if (this.isPersistent() && !child.isPersistent() && child instanceof IndexDbObj) {
         String tableSpace = this.getIndexStorageTS();
         IndexDbObj index = (IndexDbObj)child;
         index.setIndexStorageTS(tableSpace);
      }

      super.addChild(child);
      return child;
   }

   /**
    * For each child kind, a missing map is created empty when the table was recreated, or loaded
    * from the catalog when it is persistent, so that the new child joins the existing ones.
    * Returns the entry previously stored under the same name, or null.
    */
   protected BaseDbObj addChildInner(BaseDbObj child) throws OBaseException {
      TableConstraintDbObj ret = null;
      if (child instanceof CheckDbObj) {
         if (this.checkList == null) {
            if (this.isReCreated()) {
               this.checkList = new TreeMap();
            } else if (this.isPersistent()) {
               this.initCheckList();
            }
         }

         ret = this.checkList.put(child.getName(), (CheckDbObj)child);
      } else if (child instanceof PkDbObj) {
         if (this.pkList == null) {
            if (this.isReCreated()) {
               this.pkList = new TreeMap();
            } else if (this.isPersistent()) {
               this.initPkList();
            }
         }

         ret = this.pkList.put(child.getName(), (PkDbObj)child);
      } else if (child instanceof UniqueDbObj) {
         if (this.uniqueList == null) {
            if (this.isReCreated()) {
               this.uniqueList = new TreeMap();
            } else if (this.isPersistent()) {
               this.initUniqueList();
            }
         }

         ret = this.uniqueList.put(child.getName(), (UniqueDbObj)child);
      } else if (child instanceof FkDbObj) {
         if (this.fkList == null) {
            if (this.isReCreated()) {
               this.fkList = new TreeMap();
            } else if (this.isPersistent()) {
               this.initFkList();
            }
         }

         ret = this.fkList.put(child.getName(), (FkDbObj)child);
      } else if (child instanceof IndexDbObj) {
         if (this.indexList == null) {
            if (this.isReCreated()) {
               this.indexList = new TreeMap();
            } else if (this.isPersistent()) {
               this.initIndexList();
            }
         }

         ret = this.indexList.put(child.getName(), (IndexDbObj)child);
      } else if (child instanceof TriggerDbObj) {
         if (this.triggerList == null) {
            if (this.isReCreated()) {
               this.triggerList = new TreeMap();
            } else if (this.isPersistent()) {
               this.initTriggerList();
            }
         }

         ret = this.triggerList.put(child.getName(), (TriggerDbObj)child);
      }

      return ret;
   }

   /**
    * A recreated table reports no children, and so does one that is not persistent; otherwise the
    * matching map is loaded if needed and checked by name.
    */
   public boolean isContainChild(BaseDbObj child) throws OBaseException {
      if (this.isReCreated()) {
         return false;
      } else {
         boolean ret = false;
         if (this.isPersistent()) {
            IndexDbObj index;
            if (child instanceof CheckDbObj) {
               if (this.checkList == null) {
                  this.initCheckList();
               }

               if (this.checkList.containsKey(child.getName())) {
                  ret = true;
               }
            } else if (child instanceof FkDbObj) {
               if (this.fkList == null) {
                  this.initFkList();
               }

               if (this.fkList.containsKey(child.getName())) {
                  ret = true;
               }
            } else if (child instanceof PkDbObj) {
               if (this.pkList == null) {
                  this.initPkList();
               }

               if (this.pkList.containsKey(child.getName())) {
                  ret = true;
               }
            } else if (child instanceof UniqueDbObj) {
               if (this.uniqueList == null) {
                  this.initUniqueList();
               }

               if (this.uniqueList.containsKey(child.getName())) {
                  ret = true;
               }
            } else if (child instanceof IndexDbObj) {
               if (this.indexList == null) {
                  this.initIndexList();
               }

               // A name match also needs equal oids when both sides have one, so a same-named
               // index with a different oid counts as absent.
               if (this.indexList.get(child.getName()) != null) {
                  ret = true;
                  index = this.indexList.get(child.getName());
                  if (index.oid != null && child.oid != null && !index.oid.equals(child.oid)) {
                     ret = false;
                  }
               }
            } else if (child instanceof TriggerDbObj) {
               if (this.triggerList == null) {
                  this.initTriggerList();
               }

               if (this.triggerList.containsKey(child.getName())) {
                  ret = true;
               }
            }
         }

         return ret;
      }
   }

   /**
    * Drops the table with CASCADE using the quoted full name; a failure is logged with code 5105
    * and the statement text.
    */
   protected void deleteImp() throws OBaseException {
      String delSQL = "DROP TABLE " + this.getFullName() + " CASCADE";

      try {
         this.baseConn.executeUpdate(2, delSQL);
      } catch (SQLException e) {
         Logger.logFatal(2, 5105, UniverLanguage.getString("LogicalBR.TableDbObj.19") + delSQL, e);
      }

   }

   /**
    * Only a child whose father LogicEquals this table is looked up, by name in the map for its
    * kind; any other child is reported with code 5033.
    */
   protected BaseDbObj getChildImp(BaseDbObj child) throws OBaseException {
      TableConstraintDbObj ret = null;
      if (child.getFatherObj().LogicEquals(this)) {
         if (child instanceof CheckDbObj) {
            ret = this.getCheckDbObj(child.getName());
         } else if (child instanceof FkDbObj) {
            ret = this.getFkDbObj(child.getName());
         } else if (child instanceof PkDbObj) {
            ret = this.getPkDbObj(child.getName());
         } else if (child instanceof UniqueDbObj) {
            ret = this.getUniqueDbObj(child.getName());
         } else if (child instanceof IndexDbObj) {
            ret = this.getIndexDbObj(child.getName());
         } else if (child instanceof TriggerDbObj) {
            ret = this.getTriggerDbObj(child.getName());
         }
      } else {
         Logger.logFatal(2, 5033, UniverLanguage.getString("LogicalBR.TableDbObj.20") + child + UniverLanguage.getString("LogicalBR.TableDbObj.21"));
      }

      return ret;
   }

   /**
    * The key removed is the stored entry's own name, found through the child's name.
    */
   protected void removeChildImp(BaseDbObj child) throws OBaseException {
      String name = null;
      if (child instanceof CheckDbObj) {
         name = this.getCheckDbObj(child.getName()).getName();
         this.checkList.remove(name);
      } else if (child instanceof FkDbObj) {
         name = this.getFkDbObj(child.getName()).getName();
         this.fkList.remove(name);
      } else if (child instanceof PkDbObj) {
         name = this.getPkDbObj(child.getName()).getName();
         this.pkList.remove(name);
      } else if (child instanceof UniqueDbObj) {
         name = this.getUniqueDbObj(child.getName()).getName();
         this.uniqueList.remove(name);
      } else if (child instanceof IndexDbObj) {
         name = this.getIndexDbObj(child.getName()).getName();
         this.indexList.remove(name);
      } else if (child instanceof TriggerDbObj) {
         name = this.getTriggerDbObj(child.getName()).getName();
         this.triggerList.remove(name);
      }

   }

   /**
    * Rebuilds all of the table's indexes through the server function SYS_REINDEX_TABLE with the
    * table oid, and does nothing unless the table is persistent.
    */
   public void rebuildIndex() throws OBaseException {
      if (this.isPersistent()) {
         String sql = "select INFO_SCHEM.SYS_REINDEX_TABLE(" + this.oid + ") ";

         try {
            this.baseConn.executeUpdate(1, sql);
         } catch (SQLException e) {
            Logger.logFatal(1, 5262, "", e);
         }
      }

   }

   public void rebuildIndex(String indexName) throws OBaseException {
      if (this.isPersistent()) {
         // The index name goes into the statement exactly as given, with no quoting or schema
         // prefix.
         String sql = "alter index " + indexName + " rebuild";

         try {
            this.baseConn.executeUpdate(1, sql);
         } catch (SQLException e) {
            Logger.logFatal(1, 5262, "", e);
         }
      }

   }

   /**
    * Deletes all rows, but only from a persistent table that this object has not recreated through
    * save(boolean, boolean).
    */
   public void deleteData() throws OBaseException {
      if (this.isPersistent() && !this.isReCreated()) {
         String delSQL = "DELETE FROM " + this.getFullName();

         try {
            this.baseConn.executeUpdate(2, delSQL);
         } catch (SQLException e) {
            Logger.logFatal(2, 2003, UniverLanguage.getString("LogicalBR.TableDbObj.22"), e);
         }

      }
   }

   public List getPartArgs() {
      return this.partArgs;
   }

   public void setPartArgs(ArrayList partArgs) {
      this.partArgs = partArgs;
   }

   public String getTableSpace() throws OBaseException {
      return this.tableSpace;
   }

   /**
    * Reads the logging mode from segment info only when the connected user is a superuser;
    * otherwise, or when the query fails, it returns 1. It neither reads nor updates the
    * loggingmode field.
    */
   public int getLoggingmode() throws OBaseException {
      int logmode = 1;
      if (ConnUserObj.isSuperUser()) {
         String sql = "select vs.loggingmode  AS LOGGINGMODE from INFO_SCHEM.v_segment_info vs, INFO_SCHEM.V_SYS_CLASS, INFO_SCHEM.sys_tablespace ts where relid = oid and tsid = fileid and oid = " + this.oid + "";

         try {
            logmode = ObjectConverter.convertToInteger(this.baseConn.executeQueryGetSQLResult(2, sql).getObject(1, "LOGGINGMODE"));
         } catch (SQLException e) {
            Logger.logError(2, 5263, UniverLanguage.getString("LogicalBR.TableDbObj.25"), e);
            logmode = 1;
         }
      }

      return logmode;
   }

   /**
    * Stores the name already passed through addDoubleQuote, so getBaseDefine appends it as it
    * stands.
    */
   public void setTableSpace(String tableSpace) {
      this.tableSpace = ObjectNameProcess.addDoubleQuote(tableSpace);
   }

   public void setLoggingmode(int loggingmode) {
      this.loggingmode = loggingmode;
   }

   public String getType() {
      return this.type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public int getPartType1() {
      return this.partType1;
   }

   public void setPartType1(int partType1) {
      this.partType1 = partType1;
   }

   public int getPartType2() {
      return this.partType2;
   }

   public void setPartType2(int partType2) {
      this.partType2 = partType2;
   }

   public String getPartCols() {
      return this.partCols;
   }

   public void setPartCols(String partCols) {
      this.partCols = partCols;
   }

   public String getSubPartCols() {
      return this.subPartCols;
   }

   public void setSubPartCols(String subPartCols) {
      this.subPartCols = subPartCols;
   }

   public List getPartList() {
      return this.partList;
   }

   public void setPartList(ArrayList partList) {
      this.partList = partList;
   }

   public String getBkrtAll() {
      return this.bkrtAll;
   }

   public void setBkrtAll(String bkrtAll) {
      this.bkrtAll = bkrtAll;
   }

   public String getIntervalStr() {
      return this.intervalStr;
   }

   public void setIntervalStr(String intervalStr) {
      this.intervalStr = intervalStr;
   }

   public String getComment() throws OBaseException {
      return this.comment;
   }

   /**
    * Returns null for a null or empty comment; otherwise one COMMENT ON TABLE statement whose text
    * has its quotes handled by toSingleQuotationMarks.
    */
   public String getTableCommentDefine() throws OBaseException {
      String tableComment = this.getComment();
      if (tableComment != null && tableComment.length() != 0) {
         StringBuffer sb = new StringBuffer();
         sb.append("COMMENT ON TABLE ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.name)).append(" IS ").append("'").append(UniverStringUtil.toSingleQuotationMarks(tableComment)).append("';");
         return sb.toString();
      } else {
         return null;
      }
   }

   /**
    * Runs the table comment statement only when there is one; a failure is logged with code 5005.
    */
   public void saveTableComment() throws OBaseException {
      String commentDefine = this.getTableCommentDefine();
      if (commentDefine != null && commentDefine.length() != 0) {
         try {
            this.baseConn.executeUpdate(1, commentDefine);
         } catch (SQLException e) {
            Logger.logFatal(0, 5005, UniverLanguage.getString("LogicalBR.BaseDbObj.55") + this + UniverLanguage.getString("LogicalBR.BaseDbObj.56"), e);
         }

      }
   }

   /**
    * An existing table only commits pending modifications; a new one is created and then given
    * column comments, ACL and comment in that order. Both paths end marked persistent.
    */
   protected void save() throws OBaseException {
      this.checkConnection();
      if (this.isPersistent()) {
         this.commitModify();
      } else {
         this.saveBaseDefine();
         this.saveColComment();
         this.saveAcl();
         this.saveComment();
      }

      this.persistent = true;
   }

   /**
    * Also sets reCreated, after which isContainChild reports no children, addChildInner starts
    * from empty maps and deleteData does nothing.
    */
   protected void save(boolean nologging, boolean isdataback) throws OBaseException {
      this.checkConnection();
      if (this.isPersistent()) {
         this.commitModify();
      } else {
         this.saveBaseDefine(nologging, isdataback);
         this.saveColComment();
         this.saveAcl();
         this.saveComment();
      }

      this.persistent = true;
      this.reCreated = true;
   }

   /**
    * Creates the empty working copy for the MERGE methods through CREATE TABLE AS SELECT with
    * LIMIT 0, so it has the table's columns and no rows, named after the table plus "_" plus the
    * current milliseconds. It must run before alterTempTable, addData and updateData.
    */
   protected void saveTemp() throws OBaseException {
      this.checkConnection();
      String fullName = UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getName());
      this.setTempTableName(this.getName() + "_" + System.currentTimeMillis());
      String newName = UniverStringUtil.toDBString(this.getSchema().getName()) + "." + UniverStringUtil.toDBString(this.getTempTableName());
      this.saveBaseDefine(" create table " + newName + " as select * from " + fullName + " limit 0");
      this.saveBaseDefine("alter table" + newName + " rebuild PCTUSED 100");
      this.saveBaseDefine("alter table " + newName + " nologging");
   }

   /**
    * Runs each column comment statement, skipping empty ones; the first failure is logged with
    * code 5028 and ends the loop, so later comments are not applied.
    */
   public void saveColComment() throws OBaseException {
      try {
         ArrayList colupdatesql = this.getColCommentDefine();
         if (colupdatesql != null && colupdatesql.size() > 0) {
            int size = colupdatesql.size();

            for(int i = 0; i < size; ++i) {
               String ssql = (String)colupdatesql.get(i);
               if (!"".equals(ssql)) {
                  this.baseConn.executeUpdate(1, ssql);
               }
            }
         }
      } catch (SQLException e) {
         Logger.logFatal(0, 5028, e);
      } catch (OBaseException e) {
         Logger.logFatal(0, 5028, e);
      }

   }

   /**
    * Produces one statement for each column with a non-empty comment, without the trailing
    * semicolon that getTableCommentDefine adds; loading the columns first if needed.
    */
   public ArrayList<String> getColCommentDefine() throws OBaseException {
      ArrayList<String> al = new ArrayList();
      int size = this.getColumnList().size();

      for(int i = 0; i < size; ++i) {
         ColData col = (ColData)this.getColumnList().get(i);
         String colComment = col.getColComment();
         if (!"".equals(colComment)) {
            StringBuffer sb = new StringBuffer("COMMENT ON COLUMN ");
            sb.append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(UniverStringUtil.toDBString(this.getName())).append(".").append(UniverStringUtil.toDBString(col.getName())).append(" IS ").append("'").append(UniverStringUtil.toSingleQuotationMarks(colComment)).append("'");
            al.add(sb.toString());
         }
      }

      return al;
   }

   public String getColumnAutoIncrement() {
      return this.columnAutoIncrement;
   }

   /**
    * A null comment is stored as "" so getTableCommentDefine treats it as empty.
    */
   public void setComment(String comment) throws OBaseException {
      this.comment = comment == null ? "" : comment;
   }

   /**
    * Only non-empty text is checked; null and "" are stored as given.
    */
   public void setStorage(String storage) {
      if (storage != null && !"".equals(storage)) {
         storage = this.checkValid(storage, "MAX");
      }

      this.storage = storage;
   }

   // Drops a "MAX <n>K" clause whose size is not positive
   private String checkValid(String storage, String strMax) {
      boolean isValid = false;
      // Only the first case-sensitive occurrence of strMax is examined.
      int indexMax = storage.indexOf(strMax);
      if (indexMax < 0) {
         return storage;
      } else {
         int indexK = storage.indexOf("K", indexMax + strMax.length());
         // This is the raw text between "MAX" and "K", usually with a leading space, as in " 0".
         String maxSize = storage.substring(indexMax + strMax.length(), indexK);

         try {
            isValid = Long.parseLong(maxSize.trim()) > 0L;
         } catch (NumberFormatException e) {
            // When the text does not parse, a number counts as valid unless the text starts with
            // "0".
            isValid = !maxSize.startsWith("0");
         }

         if (!isValid) {
            // Worked: " INIT 64K MAX 0K PCTFREE 10" has a zero MAX size, so "MAX 0K" is replaced
            // by one space, giving " INIT 64K   PCTFREE 10".
            storage = storage.substring(0, indexMax) + " " + storage.substring(indexK + 1);
         }

         return storage;
      }
   }

   /**
    * Combines table-level grants from parseACL with per-column grants from parseColACL, both aimed
    * at "TABLE schema.name"; it returns "" when neither the table nor any column has ACL text.
    */
   public String getAclDefine() throws OBaseException {
      String acl = this.getAcl();
      StringBuffer sb = new StringBuffer();
      String objName = UniverStringUtil.toDBString(this.getFatherObj().getName()) + "." + UniverStringUtil.toDBString(this.name);
      if (acl != null && acl.trim().length() != 0) {
         sb.append(UniverStringUtil.parseACL(acl, this.getTypeName() + " " + objName));
      }

      List columns = this.getColumnList();

      for(int i = 0; i < columns.size(); ++i) {
         ColData col = (ColData)columns.get(i);
         String colAcl = col.getColAcl();
         if (colAcl != null && colAcl.trim().length() != 0) {
            sb.append(UniverStringUtil.parseColACL(colAcl, col.getName(), this.getTypeName() + " " + objName));
         }
      }

      return sb.toString();
   }
}
