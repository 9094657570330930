package com.fenvevo.bkrs.util;

/**
 * Backup settings on top of BaseParameter; filled by Args.setBkPro and read by BaseCmdBackup
 * and BackupMain.
 */
public class BackupParameter extends BaseParameter {

    /** GlobalConst.DEFINE_AND_DATA (1) or DEFINE_ONLY (2) */
    private byte mode = GlobalConst.DEFINE_AND_DATA;

    /** SELECT statement of a select-level backup */
    private String sql = null;

    /** WHERE condition for table data (query=) */
    private String query = null;

    /** SM4 encrypt, GlobalConst.SM4_ECB or SM4_CBC; -1: no SM4 encryption */
    private byte sm4encrypt = -1;

    /** Pipe file that receives the result status (0 or 1) */
    private String pipefile = null;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public byte getSm4encrypt() {
        return sm4encrypt;
    }

    public void setSm4encrypt(byte sm4encrypt) {
        this.sm4encrypt = sm4encrypt;
    }

    public String getPipefile() {
        return pipefile;
    }

    public void setPipefile(String pipefile) {
        this.pipefile = pipefile;
    }
}
