package com.fenvevo.bkrs.db;

/**
 * One sub-partition of a partition: catalog oid, name, bound value and tablespace name.
 */
public class SubPartDbObj {

    private Long oid;

    private String name;

    /** bound value (PART_KEY_VALUES) */
    private String value;

    /** tablespace name */
    private String tnName;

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
}
