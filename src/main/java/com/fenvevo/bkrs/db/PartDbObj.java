package com.fenvevo.bkrs.db;

import java.util.ArrayList;

/**
 * One partition of a partitioned table: catalog oid, name, bound value, tablespace name and its
 * sub-partitions (SubPartDbObj), in catalog order.
 */
public class PartDbObj {

    private Long oid;

    private String name;

    /** bound value (PART_KEY_VALUES) */
    private String value;

    /** tablespace name */
    private String tnName;

    private ArrayList subPartList = new ArrayList();

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTnName() {
        return tnName;
    }

    public void setTnName(String tnName) {
        this.tnName = tnName;
    }

    public ArrayList getSubPartList() {
        return subPartList;
    }

    public void setSubPartList(ArrayList subPartList) {
        this.subPartList = subPartList;
    }
}
