/*
 * Keeps the address table for view entries of a backup file, and check restricts entries to
 * ViewFileObj. createViewFileObj wraps a ViewDbObj in a new ViewFileObj and registers it through
 * addObject. createBaseFileObj rebuilds an entry from a stored name and start position under the
 * schema from getSchemaDbObj, without adding it.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.ViewDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.ViewFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

public class ViewsAddrTableFileObj extends EntityObjAddrTableFileObj{

    public ViewsAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    @Override
    protected void check(BaseFileObj fileObj) throws OBaseException {
        if (!(fileObj instanceof ViewFileObj)) {
            Logger.logFatal(0, 4175, UniverLanguage.getString("LogicalBR.ViewsAddrTableFileObj.0")+fileObj.getClass()+UniverLanguage.getString("LogicalBR.ViewsAddrTableFileObj.1"));
        }
    }

    @Override
    protected BaseFileObj createBaseFileObj(String viewName, long position) throws OBaseException {
        ViewFileObj viewFileObj = new ViewFileObj(bkFile);
        ViewDbObj viewDbObj = new ViewDbObj(getSchemaDbObj(), viewName);

        viewFileObj.setDbObj(viewDbObj);
        viewFileObj.setStartPosition(position);
        return viewFileObj;
    }

    @Override
    public String getName() throws OBaseException {
        return "VIEWS";
    }

    public ViewFileObj createViewFileObj(ViewDbObj viewDbObj) throws OBaseException {
        // When an entry is built from a database object, no start position is set; only
        // createBaseFileObj supplies one, from the stored address.
        ViewFileObj viewFileObj = new ViewFileObj(bkFile);

        viewFileObj.setDbObj(viewDbObj);
        this.addObject(viewFileObj);

        return viewFileObj;
    }
}
