/*
 * Base for address tables of schema entities, whose parent is a schema-context address table.
 * setSchemaCtx stores that parent, and every getter reads it. getSchemaCtx casts the parent,
 * getSchema asks that context for its schema file object, and getSchemaDbObj goes one step further
 * to the schema's database object.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.BaseAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.SchemaContextAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.SchemaFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * <p>
 * Title: EntityObjAddrTableFileObj
 * </p>
 * <p>
 * Description: 次类型意在表述基于实体的４种类型的数据 有此种形式表述: VIEWS TABLES SEQUENCES PROCEDURES
 * </p>
 */

abstract public class EntityObjAddrTableFileObj extends BaseAddrTableFileObj {

    public EntityObjAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    /**
     * 获得当前地址表文件对象所属的模式上下文地址表文件对象
     * @return SchemaContextAddrTableFileObj
     */
    public SchemaContextAddrTableFileObj getSchemaCtx() throws OBaseException {
        // The cast throws ClassCastException if the parent was set to any other type, so getSchema
        // and getSchemaDbObj fail the same way.
        return (SchemaContextAddrTableFileObj) this.getFather();
    }

    /**
     * 获得当前地址表文件对应的模式文件对象
     * @return SchemaFileObj
     */
    public SchemaFileObj getSchema() throws OBaseException {
        return this.getSchemaCtx().getSchema();
    }

    public void setSchemaCtx(SchemaContextAddrTableFileObj schemaContext) throws OBaseException {
        this.setFather(schemaContext);
    }

    public SchemaDbObj getSchemaDbObj() throws OBaseException{
        return this.getSchema().getSchemaDbObj();
    }


}
