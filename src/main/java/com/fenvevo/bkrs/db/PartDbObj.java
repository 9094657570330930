package com.fenvevo.bkrs.db;

import java.util.ArrayList;

/**
 * One partition of a partitioned table: what a sub-partition holds (catalog oid, name, bound
 * value, tablespace name) and its sub-partitions (SubPartDbObj), in catalog order.
 */
public class PartDbObj extends SubPartDbObj {

    private ArrayList subPartList = new ArrayList();

    public ArrayList getSubPartList() {
        return subPartList;
    }

    public void setSubPartList(ArrayList subPartList) {
        this.subPartList = subPartList;
    }
}
