/*
 * Schema-level address table whose entries are child address tables for tables, views, sequences,
 * procedures, synonyms, packages and types. The create methods build a child on the same backup
 * file, attach it to this object and register it through addObject. The get methods fetch a child
 * back by its fixed name. When the table is read from disk, createBaseFileObj turns each stored
 * name into the matching child type placed at the stored position. getSchema and setSchema treat
 * the parent as the owning schema.
 */
package com.fenvevo.bkrs.file.addrtable;

import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.PackageAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ProcsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SeqsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SynonymsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TablesAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TypeAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ViewsAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.SchemaFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

public class SchemaContextAddrTableFileObj extends BaseAddrTableFileObj {
    /**
     * Keys under which the child tables are looked up; createBaseFileObj matches them without
     * regard to case.
     */
    public static final String TABLES_CONTEXT_NAME = "TABLES";
    public static final String VIEWS_CONTEXT_NAME = "VIEWS";
    public static final String SEQS_CONTEXT_NAME = "SEQUENCES";
    public static final String PROCS_CONTEXT_NAME = "PROCEDURES";
    public static final String SYNONYMS_CONTEXT_NAME = "SYNONYMS";
    public static final String PACKAGE_CONTEXT_NAME = "PACKAGE";
    public static final String TYPE_CONTEXT_NAME = "TYPE";

    /**
     * The inherited constructor starts the length at 8 bytes for the entry count.
     */
    public SchemaContextAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    protected void check(BaseFileObj fileobj) throws OBaseException {
        // Every child type is accepted.
    }

    public ProcsAddrTableFileObj getProcsAddrTableFileObj() {
        // Returns null when no procedures table has been created or read; the lookup uses the
        // exact stored key.
        return (ProcsAddrTableFileObj)this.fileObjMap.get(PROCS_CONTEXT_NAME);
    }

    public SeqsAddrTableFileObj getSeqsAddrTableFileObj() {
        return (SeqsAddrTableFileObj)this.fileObjMap.get(SEQS_CONTEXT_NAME);
    }

    public TablesAddrTableFileObj getTablesAddrTableFileObj() {
        return (TablesAddrTableFileObj)this.fileObjMap.get(TABLES_CONTEXT_NAME);
    }

    public ViewsAddrTableFileObj getViewsAddrTableFileObj() {
        return (ViewsAddrTableFileObj)this.fileObjMap.get(VIEWS_CONTEXT_NAME);
    }

    public SynonymsAddrTableFileObj getSynonymsAddrTableFileObj() {
        return (SynonymsAddrTableFileObj)this.fileObjMap.get(SYNONYMS_CONTEXT_NAME);
    }

    public PackageAddrTableFileObj getPackagesAddrTableFileObj() {
        return (PackageAddrTableFileObj)this.fileObjMap.get(PACKAGE_CONTEXT_NAME);
    }

    public TypeAddrTableFileObj getTypeAddrTableFileObj() {
        return (TypeAddrTableFileObj)this.fileObjMap.get(TYPE_CONTEXT_NAME);
    }

    /**
     * addObject keys the child by its own getName and sets its father again; a child with the same
     * name replaces the earlier one, which addObject logs and returns but this method drops.
     */
    public ProcsAddrTableFileObj createProcsAddrTableFileObj() throws OBaseException {
        ProcsAddrTableFileObj procAddrTable = new ProcsAddrTableFileObj(this.bkFile);
        procAddrTable.setFather(this);
        this.addObject(procAddrTable);
        return procAddrTable;
    }

    public SeqsAddrTableFileObj createSeqsAddrTableFileObj() throws OBaseException {
        SeqsAddrTableFileObj seqAddrTableFile = new SeqsAddrTableFileObj(this.bkFile);
        seqAddrTableFile.setFather(this);
        this.addObject(seqAddrTableFile);
        return seqAddrTableFile;
    }

    public TablesAddrTableFileObj createTablesAddrTableFileObj() throws OBaseException {
        TablesAddrTableFileObj tabAddrTable = new TablesAddrTableFileObj(this.bkFile);
        tabAddrTable.setFather(this);
        this.addObject(tabAddrTable);
        return tabAddrTable;
    }

    public ViewsAddrTableFileObj createViewsAddrTableFileObj() throws OBaseException {
        ViewsAddrTableFileObj viewAddrTable = new ViewsAddrTableFileObj(this.bkFile);
        viewAddrTable.setFather(this);
        this.addObject(viewAddrTable);
        return viewAddrTable;
    }

    public SynonymsAddrTableFileObj createSynonymsAddrTableFileObj() throws OBaseException {
        SynonymsAddrTableFileObj synonymsAddrTable = new SynonymsAddrTableFileObj(this.bkFile);
        synonymsAddrTable.setFather(this);
        this.addObject(synonymsAddrTable);
        return synonymsAddrTable;
    }

    public PackageAddrTableFileObj createPackageAddrTableFileObj() throws OBaseException {
        PackageAddrTableFileObj packageAddrTable = new PackageAddrTableFileObj(this.bkFile);
        packageAddrTable.setFather(this);
        this.addObject(packageAddrTable);
        return packageAddrTable;
    }

    public TypeAddrTableFileObj createTypeAddrTableFileObj() throws OBaseException {
        TypeAddrTableFileObj typeAddrTable = new TypeAddrTableFileObj(this.bkFile);
        typeAddrTable.setFather(this);
        this.addObject(typeAddrTable);
        return typeAddrTable;
    }

    public SchemaFileObj getSchema() throws OBaseException {
        // Casts the parent, so a father that is not a SchemaFileObj raises ClassCastException
        // here.
        return (SchemaFileObj)this.getFather();
    }

    public void setSchema(SchemaFileObj schemaFile) throws OBaseException {
        this.setFather(schemaFile);
    }

    protected BaseFileObj createBaseFileObj(String fileObjName, long start) throws OBaseException {
        // An unrecognized name leaves obj null, and read passes that null to addObject, which
        // reports it through Logger.logFatal.
        BaseFileObj obj = null;
        if (fileObjName.equalsIgnoreCase(TABLES_CONTEXT_NAME)) {
            obj = new TablesAddrTableFileObj(this.bkFile);
            // Only the start position is set on the new child here.
            obj.setStartPosition(start);
        } else if (fileObjName.equalsIgnoreCase(VIEWS_CONTEXT_NAME)) {
            obj = new ViewsAddrTableFileObj(this.bkFile);
            obj.setStartPosition(start);
        } else if (fileObjName.equalsIgnoreCase(SEQS_CONTEXT_NAME)) {
            obj = new SeqsAddrTableFileObj(this.bkFile);
            obj.setStartPosition(start);
        } else if (fileObjName.equalsIgnoreCase(PROCS_CONTEXT_NAME)) {
            obj = new ProcsAddrTableFileObj(this.bkFile);
            obj.setStartPosition(start);
        } else if (fileObjName.equalsIgnoreCase(SYNONYMS_CONTEXT_NAME)) {
            obj = new SynonymsAddrTableFileObj(this.bkFile);
            obj.setStartPosition(start);
        } else if (fileObjName.equalsIgnoreCase(PACKAGE_CONTEXT_NAME)) {
            obj = new PackageAddrTableFileObj(this.bkFile);
            obj.setStartPosition(start);
        } else if (fileObjName.equalsIgnoreCase(TYPE_CONTEXT_NAME)) {
            obj = new TypeAddrTableFileObj(this.bkFile);
            obj.setStartPosition(start);
        }

        return obj;
    }

    public String getName() throws OBaseException {
        // Fixed key under which this table is stored if it is itself added to another address
        // table.
        return "SchemaContextTable";
    }
}
