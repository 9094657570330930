/*
 * Base for address tables that list one kind of table constraint or trigger. Its parent must be a
 * table-context address table. From that parent, the getters walk up to the table file object and
 * then to its database object, which subclasses pass into each new child's database object.
 */
package com.fenvevo.bkrs.file.addrtable.tableconstraint;

import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.BaseAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.TableCtxAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * <p>Title: TableCnstAddrTableFileObj</p>
 * <p>Description: 表的约束类型的地址表文件对象</p>
 */

abstract public class TableCnstAddrTableFileObj extends BaseAddrTableFileObj {

    public TableCnstAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    /**
     * 获得当前约束类型地址表文件对象所关联的父文件对象----表上下文地址表文件对象
     * @return TableCtxAddrTableFileObj
     */
    public TableCtxAddrTableFileObj getTableCtx() throws OBaseException{
        // The cast throws ClassCastException for a parent of any other type, and getTable and
        // getTableDbObj both go through here.
        return (TableCtxAddrTableFileObj) this.getFather();
    }

    /**
     * 设置当前约束类型地址表文件所关联的父文件
     * @param tabCtx TableCtxAddrTableFileObj
     */
    public void setTableCtx(TableCtxAddrTableFileObj tabCtx) throws OBaseException {
        this.setFather(tabCtx);
    }

    public TableFileObj getTable() throws OBaseException{
        // Delegates to the table context, so the result depends entirely on what setTableCtx
        // stored.
        return this.getTableCtx().getTable();

    }

    /**
     * 获得约束类型的数据库对象所关联的表数据库对象
     * @return TableDbObj
     */
    public TableDbObj getTableDbObj() throws OBaseException{
        return this.getTable().getTableDbObj();
    }
}
