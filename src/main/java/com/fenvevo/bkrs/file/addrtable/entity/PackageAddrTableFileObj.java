/*
 * Keeps the address table for the package entries of a backup file, where each entry pairs a
 * PackageFileObj with its start position. createPackageFileObj wraps a PackageDbObj and registers
 * the result through addObject. createBaseFileObj rebuilds an entry from a stored name and start
 * position under the schema from getSchemaDbObj, but it only builds the object and does not add
 * it. check limits entries to PackageFileObj.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.PackageDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.PackageFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

public class PackageAddrTableFileObj extends EntityObjAddrTableFileObj{

    public PackageAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    @Override
    protected void check(BaseFileObj fileObj) throws OBaseException {
        if (!(fileObj instanceof PackageFileObj)) {
            Logger.logFatal(0, 4175, UniverLanguage.getString("LogicalBR.PackageAddrTableFileObj.0")+fileObj.getClass()+UniverLanguage.getString("LogicalBR.PackageAddrTableFileObj.1"));
        }
    }

    @Override
    protected BaseFileObj createBaseFileObj(String pkgName, long position) throws OBaseException {
        PackageFileObj packageFileObj = new PackageFileObj(bkFile);
        PackageDbObj packageDbObj = new PackageDbObj(getSchemaDbObj(), pkgName);

        packageFileObj.setDbObj(packageDbObj);
        packageFileObj.setStartPosition(position);
        return packageFileObj;
    }

    @Override
    public String getName() throws OBaseException {
        return "PACKAGE";
    }

    public PackageFileObj createPackageFileObj(PackageDbObj packageDbObj) throws OBaseException {
        // No start position is set on this path. Only createBaseFileObj supplies one, so the
        // position has to be set later by whoever writes the package.
        PackageFileObj packageFileObj = new PackageFileObj(bkFile);

        packageFileObj.setDbObj(packageDbObj);
        this.addObject(packageFileObj);

        return packageFileObj;
    }
}
