/*
 * Builds a connected, initialized backup object from command-line parameters. It first prepares
 * login settings, using either OS-user login with no password or a username and password, and sets
 * a character set only when one is given. It then attaches export-specific connection properties,
 * connects, and wraps the connection in a DBAConnection. The backup level decides which backup
 * subclass is built, and `init()` runs before the grants flag is copied in. A private helper reads
 * the server's remaining valid days and returns true only when that count is exactly zero.
 */
package com.fenvevo.bkrs.ctrl.factory;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.LoginRegister;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.ctrl.BaseBackup;
import com.fenvevo.bkrs.ctrl.FullLevelBackup;
import com.fenvevo.bkrs.ctrl.SchemaLevelBackup;
import com.fenvevo.bkrs.ctrl.SelectLevelBackup;
import com.fenvevo.bkrs.ctrl.TableLevelBackup;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;
import com.fenvevo.bkrs.util.GlobalConst;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class BackupFactory {


    public static BaseBackup getCmdBackupInstance(BackupParameter para) throws OBaseException, SQLException {
        BaseBackup baseBackup = null;
        LoginRegister loginParam = null;
        // OS-user login passes a null password plus a `true` flag; every other login takes the
        // password from the parameters.
        if(para.isOsuser()){
            loginParam = new LoginRegister(para.getHostname(),
                    para.getPort(),
                    para.getDatabase(),
                    para.getUsername(),null, true);
        }else{
            loginParam = new LoginRegister(para.getHostname(),
                    para.getPort(),
                    para.getDatabase(),
                    para.getUsername(),para.getPassword());
        }

        // The charset is applied only when it is non-blank after trimming: "  UTF8 " becomes
        // "UTF8", while "   " or null leaves the login settings as built.
        if(para.getCharSet() != null && !"".equals(para.getCharSet().trim())){
        	loginParam.setDbcharset(para.getCharSet().trim());
        }

        LoginConnection loginConn = new LoginConnection(loginParam);

        // These properties are attached with `setP` before `connect()` is called, so they take
        // part in the session being opened.
        Properties p = new Properties();
        p.put("netDataByStr", "true");

        p.put("APPLICATION", "osrexp");
        p.put("FETCHSIZE", "1000");


        loginConn.setP(p);

        // The outcome only selects the log call: a debug message on success, or a fatal log with
        // code 3001 and the connection's error text on failure.
        boolean ok = loginConn.connect();

        if(ok)
           Logger.logDebug(0, UniverLanguage.getString("LogicalBR.BackupFactory.0"));
        else
           Logger.logFatal(0, 3001,LoginConnection.getErrMsg());

        DBAConnection dbaConnection = new DBAConnection(loginConn);

        // The level chooses the concrete backup subclass, and every case is given the same
        // connection and parameter object.
        switch(para.getLevel()){
            case GlobalConst.FULL_LEVEL:{
                baseBackup = new FullLevelBackup(dbaConnection,para);
                break;
            }
            case GlobalConst.SCHEMA_LEVEL:{
                baseBackup = new SchemaLevelBackup(dbaConnection,para);
                break;
            }
            case GlobalConst.TABLE_LEVEL:{
                baseBackup = new TableLevelBackup(dbaConnection, para);
                break;
            }
            case GlobalConst.SELECT_LEVEL:{
                baseBackup = new SelectLevelBackup(dbaConnection, para);
                break;
            }
            default:{
                 break;
           }
        }

        // `init()` runs on the chosen object before the grants flag from the parameters is set on
        // it.
        baseBackup.init();
        baseBackup.setGrants(para.isGrants());
        return baseBackup;
    }
    
    

    /**
     * Reads the `VALIDDAYS` column of one query. -1 is kept when no row comes back and yields
     * false; 0 yields true; values above 90 yield false silently; 1 to 90 log the remaining days
     * and yield false. For example, 30 logs the message followed by "30" and returns false. An
     * SQLException is logged as fatal with code 3001, and the method then falls through to false.
     */
    private static boolean isTrialAndOufOfDate(LoginConnection conn) throws OBaseException{
        Statement stmt = null;
        ResultSet rs = null;
        int validDays = -1;
        try {
            stmt = conn.getConnection().createStatement();
            String sql_valiDateDays = "SELECT INFO_SCHEM.VALIDDAYS()";
                rs = stmt.executeQuery(sql_valiDateDays);
                if (rs != null && rs.next()){
                    validDays = rs.getInt("VALIDDAYS");
                }
            if(validDays == -1){
                return false;
            }else if(validDays == 0){
                return true;
            }else if(validDays > 90 || validDays <=0){
                return false;
            }else{
                Logger.logLog(0, UniverLanguage.getStringInAnywhere("LoginDialog.error.remainValiddays") + validDays);
                return false;
            }

        } catch (SQLException e) {
            Logger.logFatal(0, 3001,e.toString());
        }

        return false;
    }


}
