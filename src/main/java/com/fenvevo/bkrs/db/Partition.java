/*
 * Holds the settings of one partition as plain strings: name, key value, tablespace, segment
 * initial, next and maximum sizes, PCTFREE, PCTUSED and logging, plus a checked flag. Each field
 * is read and written through a paired getter and setter that only assign or return the value,
 * with no parsing or validation. Every string starts as null and the flag starts false.
 */
package com.fenvevo.bkrs.db;

public class Partition
{
   /**
    * 分区名
    */
   private String partitionName;

   /**
    * 分区关键字值
    */
   private String partitionKeyValue;

   /**
    * 分区所在表空间
    */
   private String tableSpace;

   /**
    * 分区所在段的初始范围
    */
   private String segmentInit;

   /**
    * 分区所在段的增长范围
    */
   private String segmentNext;

   /**
    * 分区所在段的最大范围
    */
   private String segmentMax;

   /**
    * 分区的PCTFREE
    */
   private String pctFree;

   /**
    * 分区的PCTUSED
    */
   private String pctUsed;

   /**
    * 分区的LOGGING
    */
   private String logging;

   /**
    * 此分区信息是否已被检查
    */
   private boolean isChecked = false;

   /**
    * Leaves every string field null and isChecked false, so callers fill the object one setter at
    * a time; nothing requires any field to be set.
    */
   public Partition()
   {
   }

   public void setPartitionName(String partitionName)
   {
      this.partitionName = partitionName;
   }

   public String getPartitionName()
   {
      return partitionName;
   }

   public void setPartitionKeyValue(String partitionKeyValue)
   {
      this.partitionKeyValue = partitionKeyValue;
   }

   public String getPartitionKeyValue()
   {
      return partitionKeyValue;
   }

   public void setTableSpace(String tableSpace)
   {
      this.tableSpace = tableSpace;
   }

   public String getTableSpace()
   {
      return tableSpace;
   }

   public void setSegmentInit(String segmentInit)
   {
      this.segmentInit = segmentInit;
   }

   public String getSegmentInit()
   {
      return segmentInit;
   }

   public void setSegmentNext(String segmentNext)
   {
      this.segmentNext = segmentNext;
   }

   public String getSegmentNext()
   {
      return segmentNext;
   }

   public void setSegmentMax(String segmentMax)
   {
      this.segmentMax = segmentMax;
   }

   public String getSegmentMax()
   {
      return segmentMax;
   }

   public void setPctFree(String pctFree)
   {
      this.pctFree = pctFree;
   }

   public String getPctFree()
   {
      return pctFree;
   }

   public void setPctUsed(String pctUsed)
   {
      this.pctUsed = pctUsed;
   }

   public String getPctUsed()
   {
      return pctUsed;
   }

   public void setLogging(String logging)
   {
      this.logging = logging;
   }

   public String getLogging()
   {
      return logging;
   }

   /**
    * The flag changes only through this setter; the class never sets it itself, so it stays false
    * until a caller marks the partition.
    */
   public void setChecked(boolean isChecked)
   {
      this.isChecked = isChecked;
   }

   public boolean isChecked()
   {
      return isChecked;
   }
}
