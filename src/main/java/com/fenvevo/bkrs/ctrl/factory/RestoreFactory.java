/*
 * Builds a restore object from command-line parameters, following the same login steps as the
 * backup side but with import-specific connection properties. When the parameters ask only to read
 * backup content, a `FullLevelRestore` is built from the parameters alone, with no connection
 * made. Otherwise the code connects, wraps the connection in a DBAConnection, and picks the
 * restore subclass by level. Either way, `init()` runs before the grants flag is copied in. A
 * private helper reports whether the server's remaining valid days count is exactly zero.
 */
package com.fenvevo.bkrs.ctrl.factory;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.LoginRegister;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.ctrl.BaseRestore;
import com.fenvevo.bkrs.ctrl.FullLevelRestore;
import com.fenvevo.bkrs.ctrl.SchemaLevelRestore;
import com.fenvevo.bkrs.ctrl.SelectLevelRestore;
import com.fenvevo.bkrs.ctrl.TableLevelRestore;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class RestoreFactory {
    
        /**
         * Set only by the constructor; the static factory methods work from their own parameter
         * argument and never read this field.
         */
        protected RestoreParameter para = null;
        
        public RestoreFactory(RestoreParameter para){
            this.para = para;
        }
    
        /**
         * Returns null for any argument.
         */
        public static BaseRestore getInstance(RestoreParameter para) {
            return null;
        }
    
        public static BaseRestore getCmdRestoreInstance(RestoreParameter para) throws OBaseException, SQLException {
            BaseRestore restore = null;
            LoginRegister loginParam = null;
            // OS-user login passes a null password with a `true` flag; otherwise the password
            // comes from the parameters.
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
            // A charset is set only when non-blank after trimming, so surrounding spaces are
            // dropped and a blank value leaves the login settings unchanged.
            if(para.getCharSet() != null && !"".equals(para.getCharSet().trim())){
            	loginParam.setDbcharset(para.getCharSet().trim());
            }


            LoginConnection loginConn = new LoginConnection(loginParam);

            // The application name is "osrimp" instead of the backup side's "osrexp", and
            // `SENDBINARYTYPEASHEX` is set to "false". The backup side's `netDataByStr` property
            // is not set here.
            Properties p = new Properties();
            p.put("APPLICATION", "osrimp");
            p.put("SENDBINARYTYPEASHEX","false");
            p.put("FETCHSIZE", "1000");
            
            // In read-content mode no properties are attached and `connect()` is never called; the
            // restore object is built from the parameters alone.
            if(para.isReadBkContent()){
            	restore =  new FullLevelRestore(para);
            }else{
            
	            // Properties must be attached before `connect()` so that they apply to the opened
	            // session.
	            loginConn.setP(p);
	            
	           	// The result only chooses between a debug log on success and a fatal log with code
	           	// 3001 and the connection's error text on failure.
	           	boolean ok = loginConn.connect();
	            if(ok)
	               Logger.logDebug(0, UniverLanguage.getString("LogicalBR.RestoreFactory.0"));
	            else
	               Logger.logFatal(0, 3001,LoginConnection.getErrMsg());
	
	            DBAConnection dbaConnection = new DBAConnection(loginConn);
	
	            // The level picks the restore subclass, and each case shares the one DBAConnection
	            // and parameter object.
	            switch(para.getLevel()){
	                case GlobalConst.FULL_LEVEL:{
	                    restore = new FullLevelRestore(dbaConnection,para);
	                    break;
	                }
	                case GlobalConst.SCHEMA_LEVEL:{
	                    restore = new SchemaLevelRestore(dbaConnection,para);
	                    break;
	                }
	                case GlobalConst.TABLE_LEVEL:{
	                    restore = new TableLevelRestore(dbaConnection, para);
	                    break;
	                }
	                case GlobalConst.SELECT_LEVEL:{
	                    restore = new SelectLevelRestore(dbaConnection, para);
	                    break;
	                }
	                default:{
	                     break;
	               }
	            }
            }
            // Both the read-content and the connected paths reach this point, so `init()` and the
            // grants flag are applied to whichever object was built.
            restore.init();
            restore.setGrants(para.isGrants());
            return restore;
        }
    
        /**
         * Reads `VALIDDAYS` from a single query. No row leaves -1, which gives false; 0 gives
         * true; more than 90 gives false; 1 to 90 logs the remaining count and gives false, so 45
         * logs the message plus "45". An SQLException is logged as fatal with code 3001 and the
         * method returns false.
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
                Logger.logFatal(0,  3001,e.toString());
            }
    
            return false;
        }

}
