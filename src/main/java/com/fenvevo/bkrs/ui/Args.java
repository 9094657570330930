/*
 * Turns argument arrays into filled BackupParameter or RestoreParameter objects. parseBKPara and
 * parseRTPara call parsePara, which checks and normalizes the raw array, hands each token to
 * parseBasePara to fill one Properties map under fixed key names, and merges an optional PARFILE
 * through processParams. setBkPro or setRtPro then run setBasePro and convert the entries into
 * typed fields via ConvertUtil, getScheNames and getTabNames, after which the entry methods check
 * option combinations. Help and version requests reach the caller as OBaseException codes 7008 and
 * 8000, and some options are stored in static fields of RestoreParameter and BaseParameter, shared
 * process-wide.
 */
package com.fenvevo.bkrs.ui;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.ConvertUtil;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.VersionConfig;
import com.fenvevo.util.SystemInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no fields; its methods share data through the Properties object built by parsePara and
 * through static fields of RestoreParameter and BaseParameter.
 */
public class Args {
    /**
     * 比较参数，设置相应实例属性值. <br>
     * 若参数合法，将相应实例属性值填入扩展属性.<br>
     * 若参数不合法，退出程序，并输出消息以供参考.
     *
     * @param arg   参数对象
     * @param tempA 待比较的参数，是参数对象的初始参数。
     * @return 成功返回true.
     * @throws OBaseException OBaseException
     */
    public static boolean parseBasePara(Properties arg, String tempA) throws OBaseException {
        String temp = "";
        // Matching is done on an upper-cased copy so option names are case-insensitive, while
        // values are cut from the original tempA so their case survives, e.g. "file=Out.dmp"
        // stores "Out.dmp".
        String tempArg = tempA.toUpperCase();
        // Branch order matters because each test is a prefix match and the first fitting branch
        // wins: "-HELP" must match exactly, so "-Hmyhost" becomes host "myhost" while "-help" sets
        // the help flag.
        if (tempArg.startsWith("-H")) {
            if (tempArg.equals("-HELP")) {
                arg.setProperty("help", "help");
            } else {
                temp = getArgs(tempA, GlobalConst.BASE_CONN_PARA);
                arg.setProperty("host", temp);
            }
        } else if (tempArg.startsWith("-P")) {
            temp = getArgs(tempA, GlobalConst.BASE_CONN_PARA);
            // Accepts one to five decimal digits only, so "-P2003" stores "2003" while "-P" alone,
            // "-P20a3" or "-P123456" is reported as fatal with code 7000.
            if (!Pattern.compile("\\d{1,5}").matcher(temp).matches()) {
                Logger.logFatal(0, 7000,
                        UniverLanguage.getString("LogicalBR.Args.0") + temp + UniverLanguage.getString("LogicalBR.Args.1"));
            }

            arg.setProperty("port", temp);
        } else if (tempArg.startsWith("-D")) {
            // "-DOSRDB" yields "OSRDB" through getArgs, which drops the two-character switch.
            temp = getArgs(tempA, GlobalConst.BASE_CONN_PARA);
            if (temp.equals("")) { // 如果未填实例名，退出执行时报错
                Logger.logFatal(0, 7000, UniverLanguage.getString("LogicalBR.Args.2"));
            }

            arg.setProperty("database", temp);
        } else if (tempArg.startsWith("-K")) {
            // The stored value is only a marker; setBasePro sees it and replaces any username with
            // the operating-system domain and user.
            arg.setProperty("-k", "-k");
        } else if (tempArg.startsWith("-U")) {
            // For "-Usysdba/pw@osrdb" this stores username "sysdba", password "pw" and database
            // "OSRDB" (upper-cased); without an '@' suffix getArgs returns null and the database
            // entry is left untouched.
            arg.setProperty("username", getArgs(tempA, GlobalConst.USERNAME_PARA));
            arg.setProperty("password", getArgs(tempA, GlobalConst.PASSWORD_PARA));
            temp = getArgs(tempA, GlobalConst.DATABASE_PARA);
            if (temp != null) {
                arg.setProperty("database", temp.toUpperCase());
            } // end of if
        } else if (tempArg.startsWith("USERID")) {
            // Unlike -U, a USERID value puts the part after '@' under "tnsname", which setBasePro
            // later resolves to host, port and database through the tnsnames.aci file.
            dealParaUserid(tempA, arg);
            if (VersionConfig.isDebugVersion()) {
                Logger.logDebug(0, "tempArg:" + maskPassword(tempArg) + ", tnsname" +
                        temp);
            }
        } else if (tempArg.startsWith("BATCHSIZE")) {
            // Keyword options store the text after the first '=' as-is, untrimmed and with case
            // preserved, e.g. "BATCHSIZE=500" stores "500"; type conversion happens later in
            // setBasePro, setRtPro or setBkPro.
            arg.setProperty("batchsize", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("CONSTRAINT")) {
            arg.setProperty("constraint", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("INDEX") && !tempArg.startsWith("INDEXSTORAGETS")) {
            arg.setProperty("index", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("TRIGGER")) {
            arg.setProperty("trigger", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("VIEW")) {
            arg.setProperty("view", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("PROCEDURE")) {
            arg.setProperty("procedure", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("SEQUENCE")) {
            arg.setProperty("sequence", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("LOG")) {
            arg.setProperty("log", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("FILE")) {
            arg.setProperty("file", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("PARFILE")) {
            arg.setProperty("parfile", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("IGNORE")) {
            arg.setProperty("ignore", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("CHECKVALIDATE")) {
            arg.setProperty("checkvalidate", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("ENABLELOGGING")) {
            arg.setProperty("enablelogging",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("LEVEL")) {
            arg.setProperty("level", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("SCHEMA")) {
            arg.setProperty("schema", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("TABLE") &&
                !tempArg.startsWith("TABLESPACE") &&
                !tempArg.startsWith("TABLESTORAGETS")) {
            // TABLESPACE and TABLESTORAGETS share the TABLE prefix and are excluded above so they
            // reach their own branches; the stored key is "tables", not "table".
            arg.setProperty("tables", getArgs(tempA, GlobalConst.GENERAL_PARA));
            // Only when a bkrttype entry is already present does a table list also switch views
            // and sequences off; processParams applies the same rule to parfile input.
            if (arg.getProperty("bkrttype") != null) {
                arg.setProperty("view", "n");
                arg.setProperty("sequence", "n");
            }
        } else if (tempArg.startsWith("SINGLE")) {
            arg.setProperty("single", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("MODE")) {
            arg.setProperty("mode", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("EXCLUDETABLE")) {
            arg.setProperty("excludetable", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("MARKLOGGING")) {
            arg.setProperty("marklogging",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("RECREATESCHEMA")) {
            arg.setProperty("recreateschema", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("RECREATETABLE")) {
            arg.setProperty("recreatetable", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("RECREATEOTHEROBJECT")) {
            arg.setProperty("recreateotherobject",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("DELETETABLEDATA")) {
            arg.setProperty("deletetabledata",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("SQL")) {
            arg.setProperty("sql", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("COLUMNS")) {
            arg.setProperty("columns", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("FROMUSER")) {
            arg.setProperty("fromuser", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("TOUSER")) {
            arg.setProperty("touser", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("COMPRESS")) {
            arg.setProperty("compress", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("DIRECT")) {
            // 不做处理
        } else if (tempArg.startsWith("BUFFER")) {
            arg.setProperty("buffer", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("GRANTS")) {
            arg.setProperty("grants", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("CONSISTENT")) {
            // 不做处理
        } else if (tempArg.startsWith("FULL")) {
            arg.setProperty("full", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("OWNER")) {
            arg.setProperty("owner", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("ROWS")) {
            arg.setProperty("rows", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("QUERY")) {
            temp = getArgs(tempA, GlobalConst.GENERAL_PARA);
            // The first and last characters are dropped, so a token QUERY="where id>1" with its
            // quotes kept stores where id>1; the value needs at least two characters, otherwise
            // substring throws StringIndexOutOfBoundsException.
            arg.setProperty("query", temp.substring(1, temp.length() - 1));
        } else if (tempArg.startsWith("TABLESPACE")) {
            arg.setProperty("tablespace", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("SYNONYM")) {
            arg.setProperty("synonym", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("CHARSET")) {
            // The key is stored in mixed case as "charSet" and setBasePro reads exactly this
            // spelling; the same holds for onlyExcel, readBkContent and compVersion, read by
            // setRtPro or setBkPro.
            arg.setProperty("charSet", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("STRINGCHARSET")) {
            temp = getArgs(tempA, GlobalConst.GENERAL_PARA);
            arg.setProperty("stringCharSet", temp);
            // Besides the Properties entry, the value is written at parse time into static
            // RestoreParameter fields, shared process-wide, whether the run is a backup or a
            // restore.
            RestoreParameter.stringCharSet = temp;
            RestoreParameter.hasStringCharSet = true;
        } else if (tempArg.startsWith("ENCRYPTED")) {
            arg.setProperty("encrypted",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("DECRYPTED")) {
            arg.setProperty("decrypted",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("PACKAGE")) {
            arg.setProperty("package",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("ONLYEXCEL")) {
            arg.setProperty("onlyExcel",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("EXCEL")) {
            arg.setProperty("excel", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("MPE")) {
            arg.setProperty("mpe", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("REDATAMODE")) {
            arg.setProperty("redatamode", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("-Q")) {
            // The value test reuses GENERAL_PARA: "-Q" has no '=', so getArgs returns the whole
            // token "-Q" and passes, while "-Q=" yields an empty string and is reported as fatal.
            if (getArgs(tempA, GlobalConst.GENERAL_PARA).equals("")) {
                Logger.logFatal(0, 7000, UniverLanguage.getString("LogicalBR.Args.2"));
            }

            // Stores the string "true" rather than the token's value; setRtPro converts it to a
            // boolean.
            arg.setProperty("readBkContent", "true");
        } else if (tempArg.startsWith("TYPE")) {
            arg.setProperty("type", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("COMPVERSION")) {
            arg.setProperty("compVersion", getArgs(tempA,
                    GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("PRINTEXCP") || tempArg.startsWith("PRINTDETAIL")) {
            // PRINTEXCP and PRINTDETAIL are two spellings of one option sharing the "printexcp"
            // key; if both appear, the later token wins.
            arg.setProperty("printexcp", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("TABLESTORAGETS")) {
            arg.setProperty("tablestoragets",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("INDEXSTORAGETS")) {
            arg.setProperty("indexstoragets",
                    getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("PIPEFILE")) {
            arg.setProperty("pipefile", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else if (tempArg.startsWith("-V")) {
            // Same check as -Q: plain "-V" passes, "-V=" is fatal; the entry stores the literal
            // marker "version", which parsePara uses to stop parsing.
            if (getArgs(tempA, GlobalConst.GENERAL_PARA).equals("")) {
                Logger.logFatal(0, 7000, UniverLanguage.getString("LogicalBR.Args.2"));
            }

            arg.setProperty("version", "version");
        } else if (tempArg.startsWith("SYSTEMEXIT")) {
            arg.setProperty("systemexit", getArgs(tempA, GlobalConst.GENERAL_PARA));
        } else {
            // Any token matching no prefix is reported as fatal with code 7000, with the original
            // token appended to the message.
            Logger.logFatal(0, 7000,
                    UniverLanguage.getString("LogicalBR.Args.3") + ": " + tempA);
        }

        // Returns true on every path that reaches the end; problems are signalled through
        // Logger.logFatal or exceptions rather than the return value, and parsePara ignores the
        // result.
        return true;
    }

    /**
     * Writes the backup usage text to the log line by line; the message keys are listed in print
     * order and are not consecutive, so a new help line goes in by inserting its key at the wanted
     * position.
     */
    public static void bkHelpMessage() {
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.4"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.5"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.6"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.7"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.8"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.9"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.10"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.11"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.12"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.13"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.14"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.15"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.16"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.17"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.18"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.19"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.20"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.21"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.22"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.23"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.24"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.86"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.116"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.90"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.100"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.102"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.109"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.112"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.114"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.121"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.124"));
    }

    /**
     * Restore counterpart of bkHelpMessage, built the same way from its own key list; keys 121 and
     * 124 appear in both lists.
     */
    public static void rtHelpMessage() {
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.25"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.26"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.27"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.28"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.29"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.113"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.30"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.31"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.32"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.33"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.34"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.35"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.36"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.37"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.38"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.39"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.40"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.41"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.42"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.43"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.44"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.45"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.46"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.47"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.48"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.49"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.85"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.87"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.117"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.88"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.89"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.91"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.101"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.103"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.104"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.110"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.111"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.115"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.120"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.121"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.122"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.123"));
        Logger.logLog(0, UniverLanguage.getString("LogicalBR.Args.124"));
    }

    /**
     * 展示版本信息.
     */
    public static void showVersionMessage() {
        // Prints straight to standard output instead of through Logger, one line each for the
        // three version strings LoginConnection reports.
        System.out.println("osrimpexp: " + LoginConnection.toolVersion("osrimpexp"));
        System.out.println("anywhere : " + LoginConnection.anyWhereVersion());
        System.out.println("oscarjdbc: " + LoginConnection.jdbcVersion());
    }

    /**
     * 以命令行传入的参数信息为备份操作配置所有属性信息.
     *
     * @param args 参数信息
     * @throws OBaseException OBaseException
     */
    public static BackupParameter parseBKPara(String[] args) throws OBaseException {
        // In debug builds the raw arguments are logged before any parsing, each passed through
        // maskPassword so a password in a login token is replaced by "***".
        if (VersionConfig.isDebugVersion()) {
            StringBuffer tempArg = new StringBuffer();

            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    tempArg.append(maskPassword(args[i])).append(" ");
                }

                Logger.logDebug(0, tempArg.toString());
            }
        }

        // The object is filled only from the Properties that parsePara returns, so every backup
        // option must arrive through parseBasePara or a parfile entry under the key setBasePro or
        // setBkPro reads.
        BackupParameter bp = new BackupParameter();
        //存储命令行传入的参数信息
        Properties arg = parsePara(args);
        //为参数对应的属性设值
        setBkPro(arg, bp);

        // Help is checked only after setBkPro has converted whatever tokens preceded it; the
        // request reaches the caller as OBaseException code 7008 instead of a return value.
        String help = bp.getHelp();
        if ((help != null) && (help.equalsIgnoreCase("help"))) {
            throw new OBaseException(7008,
                    UniverLanguage.getString("LogicalBR.Args.50"));
        }

        // Version requests take the same route with code 8000.
        String vers = bp.getVersion();
        if ((vers != null) && (vers.equalsIgnoreCase("version"))) {
            throw new OBaseException(8000,
                    UniverLanguage.getString("OSCAR-BKRS-8000"));
        }

        // A login name and a database are required for a backup; the name can come from -U,
        // USERID, a bare login or -k, the database from -D, the -U suffix or a resolved tnsname.
        if ((bp.getUsername() == null) || (bp.getDatabase() == null)) {
            Logger.logFatal(0, 7000,
                    UniverLanguage.getString("LogicalBR.Args.51"));
        }

        // EXCLUDETABLE is allowed only at schema level; any other level is reported with code 7004
        // and the level's description from BaseParameter.
        if ((bp.getLevel() != GlobalConst.SCHEMA_LEVEL) &&
                (bp.getExcludeTab() != null)) {
            Logger.logFatal(0,
                    7004,
                    UniverLanguage.getString("LogicalBR.Args.52") + BaseParameter
                            .getLevelDescript(bp.getLevel()) + UniverLanguage.getString("LogicalBR.Args.53"));
        }

        // QUERY may not be combined with a schema list, which OWNER and FROMUSER also set, or with
        // full level, and the same fatal report fires whenever Logger.logType is "restore".
        if (((bp.getSchema() != null) && (bp.getQuery() != null)) ||
                ((bp.getQuery() != null) && (bp.getLevel() == GlobalConst.FULL_LEVEL)) ||
                Logger.logType.equals("restore")) {
            Logger.logFatal(0, 7000,
                    "QUERY 参数仅在表级别备份中有效");
        }

        return bp;
    }

    /**
     * 命令行解析.
     *
     * @param s 参数数组
     * @return 保存命令行参数的属性类
     * @throws OBaseException OBaseException
     */
    private static Properties parsePara(String[] s) throws OBaseException {
        Properties arg = new Properties();
        int l = s.length;
        // An empty array carries no login and is reported as fatal with message key
        // LogicalBR.Args.60.
        if (l == 0) {
            // 参数的长度不能等于0
            Logger.logFatal(0, 7000, UniverLanguage.getString("LogicalBR.Args.60"));
        }
        // The first token must start with -U, equal -HELP, -Q or -V, or start with PARFILE= or
        // USERID=; anything else is accepted only as a bare login of the form
        // user/password@service.
        String firAry = s[0].toUpperCase();
        if ((!firAry.startsWith("-U")) && (!firAry.equals("-HELP"))
                && (!firAry.equals("-Q")) && (!firAry.equals("-V"))
                && (!firAry.startsWith("PARFILE=")) && (!firAry.startsWith("USERID="))) {
            int iSlash = s[0].indexOf("/");
            int iAt = s[0].lastIndexOf("@");
            // A bare login needs a '/' after at least one character, a last '@' after at least one
            // character and something after that '@': "usr/pw@svc" passes, while "/pw@svc", "u/pw"
            // and "u/pw@" are reported as fatal.
            if ((iSlash <= 0) || (iAt <= 0) || (iAt == s[0].length() - 1)) {
                // 第一个参数必须是-U、-HELP、-Q、-V、PARFILE=xxxx、USERID=xxxx、user/password@tns
                Logger.logFatal(0, 7000,
                        UniverLanguage.getString("LogicalBR.Args.first"));
            }
            // An '=' before the slash means the token is an option such as FILE=/tmp/x@y rather
            // than a login, so it is rejected too.
            if (s[0].substring(0, iSlash).contains("=")) {
                Logger.logFatal(0, 7000,
                        UniverLanguage.getString("LogicalBR.Args.first"));
            }
            // Prefixing "userid=" writes back into the caller's array and routes the token to the
            // USERID branch of parseBasePara, e.g. "usr/pw@svc" becomes "userid=usr/pw@svc".
            s[0] = "userid=" + s[0];
        }
        //若参数以,结尾,则将后一参数拼接到此参数末尾
        boolean argsJoined = false;
        // Tokens ending in ',' are glued to their successor so a shell-split list is rejoined:
        // ["TABLES=(a,", "b)", "FILE=x"] becomes ["TABLES=(a,b)", "FILE=x"] with l dropping from 3
        // to 2.
        for (int i = 0; i < l; i++) {
            // The while loop keeps absorbing tokens as long as the merged text still ends in ',',
            // so "a," "b," "c" collapse into one token; a trailing ',' on the final token has
            // nothing to join and stays.
            while (s[i].endsWith(",") && (i + 1 < l)) {
                s[i] += s[i + 1];
                // Shifting left overwrites the absorbed slot in place; the stale copies left at
                // the end of the array are cut off below.
                for (int j = i + 1; j < l - 1; j++) {
                    s[j] = s[(j + 1)];
                }
                argsJoined = true;
                l--;
            }
        }
        // When anything was joined, the first l entries are copied to a fresh array so the stale
        // tail is not parsed; from here on s no longer refers to the caller's array.
        if (argsJoined) {
            String[] tmp = new String[l];
            for (int i = 0; i < l; i++) {
                tmp[i] = s[i];
            }

            s = tmp;
        }

        //如果数组的最后一个元素是以;结尾的,则将;删除
        String sLast = s[(l - 1)];
        // Everything from the last ';' of the final token is removed, so "FILE=x.dmp;" becomes
        // "FILE=x.dmp"; a token that is just ";" (index 0) is left unchanged.
        int m = sLast.lastIndexOf(";");
        if (m > 0) {
            s[(l - 1)] = sLast.substring(0, m);
        }

        //日志打印字符串数组s中的信息
        StringBuffer tmp = new StringBuffer();
        // The normalized tokens are logged with passwords masked; unlike the dump in parseBKPara
        // this is not guarded by VersionConfig.isDebugVersion.
        for (int i = 0; i < s.length; i++) {
            tmp.append(maskPassword(s[i])).append(" ");
        }
        Logger.logDebug(0, tmp.toString());

        for (int i = 0; i < s.length; i++) {
            // Empty tokens, such as an argument passed as "", are skipped instead of reaching the
            // unknown-option report in parseBasePara.
            if (s[i].equals("")) {
                continue;
            }
            parseBasePara(arg, s[i]);
            // Parsing stops right after a help or version token, so options after it are neither
            // validated nor stored.
            if (("help".equals(arg.getProperty("help"))) || ("version".equals(arg.getProperty("version")))) {
                break;
            }
        }

        // A parfile is read after all command-line tokens; Properties.load adds its entries to the
        // same map, replacing keys spelled identically, and its values do not go through
        // parseBasePara, so the port and database checks there do not apply to them.
        String parfile = arg.getProperty("parfile");
        if (parfile != null) {
            try {
                arg.load(new FileInputStream(parfile));
                // processParams must run after load because file keys arrive in whatever case the
                // file uses and a USERID value still has to be split.
                processParams(arg);
            } catch (IOException e) {
                // A missing or unreadable parfile is reported through Logger.logError with code
                // 7007 and the file name.
                Logger.logError(0, 7007,
                        UniverLanguage.getString("LogicalBR.Args.61") + parfile +
                                UniverLanguage.getString("LogicalBR.Args.62"), e);
            }
        }

        return arg;
    }

    /**
     * 隐藏 用户名/密码@服务 形式参数中的密码，用于日志输出.
     *
     * @param s 参数
     * @return 隐藏密码后的参数
     */
    private static String maskPassword(String s) {
        // Null passes through so callers can mask array elements without checking them first.
        if (s == null) {
            return null;
        }
        // Without a '/' there is no password to hide.
        int iSlash = s.indexOf('/');
        if (iSlash < 0) {
            return s;
        }
        String upper = s.toUpperCase();
        // Tokens like "FILE=/data/x.dmp" have '=' before the slash and are returned unchanged
        // unless they start with -U or USERID.
        if (!upper.startsWith("-U") && !upper.startsWith("USERID") && s.substring(0, iSlash).contains("=")) {
            return s;
        }
        int iAt = s.lastIndexOf('@');
        return s.substring(0, iSlash + 1) + "***" + (iAt > iSlash ? s.substring(iAt) : "");
    }

    /**
     * 通过parfile文件引入参数,将参数名统一转为小写.
     *
     * @param prop 从parfile文件中读入参数的属性类
     * @throws OBaseException OBaseException
     */
    private static void processParams(Properties prop) throws OBaseException {
        // Keys are copied into a second Properties under lower-case names and removed from prop,
        // then copied back; this affects every key, including those set from the command line
        // since both share this object, and keys differing only in case keep just one value.
        Properties tmpProp = new Properties();
        for (Enumeration names = prop.propertyNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            tmpProp.setProperty(name.toLowerCase(), prop.getProperty(name));
            prop.remove(name);
        }

        prop.putAll(tmpProp);

        // A USERID line in the parfile arrives here as a value like "usr/pw@svc" and is split the
        // same way as on the command line.
        if (prop.getProperty("userid") != null) {
            dealParaUserid(prop.getProperty("userid"), prop);
        }

        // Mirrors the TABLE branch of parseBasePara for table lists that came from the file.
        if ((prop.getProperty("tables") != null) &&
                (prop.getProperty("bkrttype") != null)) {
            prop.setProperty("view", "n");
            prop.setProperty("sequence", "n");
        }
    }

    /**
     * 将userid的参数值设值给对应的属性.
     *
     * @param tempArg userid的参数值
     * @param arg     存储参数的属性类
     * @throws OBaseException OBaseException
     */
    private static void dealParaUserid(String tempArg, Properties arg)
            throws OBaseException {
        // The prefix is removed case-insensitively and only at the start, so "USERID=usr/pw@svc"
        // and "userid=usr/pw@svc" both leave "usr/pw@svc".
        tempArg = tempArg.replaceFirst("(?i)^userid=", "");
        // A value without '/' cannot yield a username and is reported by getArgs with code 7006.
        arg.setProperty("username", getArgs(tempArg, GlobalConst.USERNAME_PARA));
        arg.setProperty("password", getArgs(tempArg, GlobalConst.PASSWORD_PARA));
        // tnsname is set only when a non-final '@' follows the first character; "usr/pw" leaves
        // any earlier tnsname in place.
        String tnsname = getArgs(tempArg, GlobalConst.DATABASE_PARA);
        if (tnsname != null) {
            arg.setProperty("tnsname", tnsname);
        }
    }

    /**
     * 获取选项值.
     *
     * @param tempA 整个选项
     * @param type  值类型：1・主机名；2・用户名；3・密码；4・其他选项取值；5・数据库实例名称。
     * @return 获获得的值
     * @throws OBaseException OBaseException
     */
    public static String getArgs(String tempA, int type) throws OBaseException {
        // type selects one extraction rule; the try blocks turn substring index errors into fatal
        // reports with code 7006, while DATABASE_PARA guards its indices itself and returns null
        // instead.
        String returns = null;
        switch (type) {
            case GlobalConst.BASE_CONN_PARA:
                try {
                    // Drops the two-character switch, "-Hdbhost" giving "dbhost"; a token shorter
                    // than two characters throws and is reported.
                    returns = tempA.substring(2, tempA.length());
                } catch (Exception e) {
                    Logger.logFatal(0, 7006,
                            UniverLanguage.getString("LogicalBR.Args.63"), e);
                }

                break;
            case GlobalConst.USERNAME_PARA:
                try {
                    // With a -U or -u prefix the name starts at index 2, otherwise at 0, and runs
                    // to the first '/'; no '/' makes indexOf return -1 and substring throw.
                    if ((tempA.startsWith("-U")) || (tempA.startsWith("-u"))) {
                        returns = tempA.substring(2, tempA.indexOf('/'));
                    } else {
                        returns = tempA.substring(0, tempA.indexOf('/'));
                    }
                } catch (Exception e) {
                    Logger.logFatal(0, 7006,
                            UniverLanguage.getString("LogicalBR.Args.64"), e);
                }

                break;
            case GlobalConst.PASSWORD_PARA:
                try {
                    // The password starts after the first '/' and, when an '@' is present and not
                    // the last character, ends before the last '@': "u/p@ss@svc" gives "p@ss",
                    // "u/pw@" keeps "pw@"; with no '/' it starts at index 0.
                    returns = tempA.substring(tempA.indexOf('/') + 1, tempA.length());
                    int at = returns.lastIndexOf('@'); // @tns or @database (DATABASE_PARA) is not part of the password
                    returns = ((at >= 0) && (at != returns.length() - 1)) ? returns.substring(0, at) : returns;
                } catch (Exception e) {
                    Logger.logFatal(0, 7006,
                            UniverLanguage.getString("LogicalBR.Args.65"), e);
                }

                break;
            case GlobalConst.GENERAL_PARA:
                try {
                    // The value starts after the first '=', so "SQL=a=b" yields "a=b"; with no '='
                    // indexOf is -1 and the whole token comes back.
                    returns = tempA.substring(tempA.indexOf('=') + 1, tempA.length());
                } catch (Exception e) {
                    Logger.logFatal(0, 7006,
                            UniverLanguage.getString("LogicalBR.Args.66"), e);
                }

                break;
            case GlobalConst.DATABASE_PARA:
                // Uses the last '@' so passwords containing '@' still leave the service:
                // "u/p@ss@svc" gives "svc"; an '@' at index 0 or at the end gives null.
                int i = tempA.lastIndexOf("@");
                if ((i > 0) && (i != tempA.length() - 1)) {
                    returns = tempA.substring(i + 1, tempA.length());
                }

                break;
            default:
                // Unrecognized type codes return null rather than being reported.
                return null;
        }

        return returns;
    }

    /**
     * 获取用户名或者模式名并封装到Vector.
     *
     * @param scheNames       用户/模式字符串
     * @param parameterName   参数名称
     * @return Vector
     * @throws OBaseException OBaseException
     */
    public static Vector getScheNames(String scheNames, String parameterName) throws OBaseException {
        // Returns names in first-seen order with duplicates removed; unquoted names are
        // upper-cased and quoted ones keep their case without the outer quotes.
        Vector schemas = new Vector();
        //若指定的是多个用户/模式，则要求采用小括号括起来，并以逗号分隔。
        if (!scheNames.startsWith("(")) {
            // A single name may be given without parentheses; it is wrapped so the list pattern
            // below applies uniformly, e.g. "hr" becomes "(hr)".
            scheNames = "(" + scheNames + ")";
        }
        // Matches any character from U+007F up to U+FFFF, letting non-ASCII letters appear in
        // names.
        String strUrlChar = "[\\u007f-\\uffff]";
        // A name is either a double-quoted run of ASCII-printable or non-ASCII characters other
        // than '"', with "" allowed as an embedded quote, or an unquoted run of letters, digits,
        // non-ASCII characters, '-', '_', '%' and ':'.
        String strDbObjectName =
                "((\\\"([[" + strUrlChar + "\\p{Print}]&&[^\\\"]]+|\\\"\\\")+\\\")|" +
                        "[[\\p{Alnum}]" + strUrlChar + "[-_%:]]{1,})";
        // The whole text must be a parenthesized, comma-separated list with no spaces outside
        // quotes and at least one name, so "(a,b)" passes while "(a, b)", "()" and "(a,)" fail.
        String strPattern = "\\((" + strDbObjectName + "[,]" + ")*" + strDbObjectName + "{1}\\)";
        if (Pattern.compile(strPattern).matcher(scheNames).matches()) {
            // After validation the name pattern is scanned with find, which skips the parentheses
            // and commas, e.g. (hr,"Sales",HR) yields [HR, Sales].
            Matcher m = Pattern.compile(strDbObjectName).matcher(scheNames);
            while (m.find()) {
                String schName = scheNames.substring(m.start(), m.end());
                String temp = null;
                if (!schName.startsWith("\"")) {
                    temp = schName.toUpperCase();
                } else {
                    // Only the outer quotes are stripped; an embedded "" stays doubled.
                    temp = schName.substring(1, schName.length() - 1);
                }
                if (!schemas.contains(temp)) {
                    schemas.add(temp);
                }
            }
        } else {
            // Text that does not fit the list syntax is reported with code 7006, naming the
            // parameter and echoing the text.
            Logger.logFatal(0, 7006,
                    UniverLanguage.getString("LogicalBR.Args.67") + parameterName + UniverLanguage.getString("LogicalBR.Args.68") +
                            scheNames); // 要求采用小括号括起来，并以逗号分隔
        }
        return schemas;
    }

    /**
     * 获取符合正则表达式规范的表名.
     *
     * @param tabNames        数据库对象名字符串
     * @param parameterName   参数名称
     * @param prop            传入的参数值
     * @return HashMap
     * @throws OBaseException OBaseException
     */
    public static HashMap getTabNames(String tabNames, String parameterName, Properties prop)
            throws OBaseException {
        // parseTableName first rewrites the list into comma-joined schema.table pairs, qualifying
        // bare names with the login user, so the scan below only has to look for pairs.
        String allTables = parseTableName(tabNames, prop);
        HashMap tables = new HashMap();
        // 未限定 schema 名称的时候，默认引用本用户名
        String strUrlChar = "[\\u007f-\\uffff]";
        // Same name syntax as getScheNames except that '-' is not allowed in unquoted names.
        String strDbObjectName =
                "((\\\"([[" + strUrlChar + "\\p{Print}]&&[^\\\"]]+|\\\"\\\")+\\\")|" +
                        "[[\\p{Alnum}]" + strUrlChar + "[_%:]]{1,})";
        // Each match is one schema.object pair joined by a single dot; the commas and parentheses
        // around it are skipped.
        Matcher mSchTab = Pattern.compile("(" + strDbObjectName + "[\\.]{1}" + strDbObjectName + ")")
                .matcher(allTables);
        while (mSchTab.find()) {
            String schTab = allTables.substring(mSchTab.start(), mSchTab.end());
            // The pair is split by scanning for names again; count tracks whether the current name
            // is the schema (0) or the object (1).
            Matcher mSchOrTab = Pattern.compile(strDbObjectName).matcher(schTab);
            String sch = null;
            String obj = null;
            int count = 0;
            while (mSchOrTab.find()) {
                String schOrTab = schTab.substring(mSchOrTab.start(), mSchOrTab.end());
                String temp = null;
                if (!schOrTab.startsWith("\"")) {
                    temp = schOrTab.toUpperCase();
                } else {
                    temp = schOrTab.substring(1, schOrTab.length() - 1);
                }
                switch (count) {
                    case 0:
                        sch = temp;
                        break;
                    case 1:
                        obj = temp;
                        break;
                    // A third name within one pair is reported with code 7006 and null is returned
                    // at once.
                    default:
                        Logger.logFatal(0, 7006,
                                UniverLanguage.getString("LogicalBR.Args.69") + parameterName + UniverLanguage.getString("LogicalBR.Args.70") + temp);
                        return null;
                }
                count++;
            }
            // Objects are grouped per schema in a Vector created on first use, and repeats are
            // kept once: "hr.emp,HR.EMP,hr.dept" gives {HR=[EMP, DEPT]}.
            Vector objs = (Vector) tables.get(sch);
            if (objs == null) {
                objs = new Vector();
                tables.put(sch, objs);
            }
            if (!objs.contains(obj)) {
                objs.add(obj);
            }
        }
        // Input containing no name at all leaves the map empty and is reported with code 7006.
        if (tables.size() == 0) {
            Logger.logFatal(0, 7006,
                    UniverLanguage.getString("LogicalBR.Args.71"));
        }
        return tables;
    }

    /**
     * 将未限定模式名的表名补全为 用户名.表名 的形式，并以逗号拼接.
     *
     * @param tabNames 数据库对象名字符串
     * @param prop     传入的参数值
     * @return String
     */
    private static String parseTableName(String tabNames, Properties prop) {
        // 未限定 schema 名称的时候，默认引用本用户名
        String username = prop.getProperty("username");
        // Builds the result from already-qualified pairs first, then the bare names, so for
        // username "usr" the input "(emp,hr.dept)" yields "hr.dept,usr.emp".
        String allTables = "";
        String strUrlChar = "[\\u007f-\\uffff]";
        String strDbObjectName =
                "((\\\"([[" + strUrlChar + "\\p{Print}]&&[^\\\"]]+|\\\"\\\")+\\\")|" +
                        "[[\\p{Alnum}]" + strUrlChar + "[_%:]]{1,})";
        // Finds each unquoted schema.table pair; a pair that appears wrapped in quotes, as in
        // "a.b" with its quotes, is one quoted name containing a dot and is left for the bare-name
        // pass.
        Matcher mSchTab = Pattern.compile("(" + strDbObjectName + "[\\.]{1}" + strDbObjectName + ")")
                .matcher(tabNames);
        List ownerTabVecs = new ArrayList();
        while (mSchTab.find()) {
            if (allTables.length() > 0) allTables = allTables + ",";
            String scTab = tabNames.substring(mSchTab.start(), mSchTab.end());
            if (!tabNames.contains("\"" + scTab + "\"")) {
                ownerTabVecs.add(scTab);
                allTables = allTables + scTab;
            }
        }
        String temp;
        // Each qualified pair except the last is removed together with its trailing comma so only
        // bare names remain for the second scan; String.replace removes every occurrence.
        for (int i = 0; i < ownerTabVecs.size() - 1; i++) {
            temp = (String) ownerTabVecs.get(i);
            tabNames = tabNames.replace(temp + ",", "");
        }
        String lastTab = "";
        if (ownerTabVecs.size() > 0) {
            lastTab = (String) ownerTabVecs.get(ownerTabVecs.size() - 1);
        }
        // The last pair may have no trailing comma, so it is removed with the comma when one
        // follows and alone otherwise; the empty-string guard keeps the first branch from matching
        // a plain "," and stripping every comma when no pair was found.
        if ((tabNames.contains(lastTab + ",")) && (!lastTab.equals(""))) {
            tabNames = tabNames.replace(lastTab + ",", "");
        } else {
            tabNames = tabNames.replace(lastTab, "");
        }
        // Whatever names remain, quoted ones included, get the login user as schema; the username
        // is used as stored and getTabNames upper-cases it later.
        Matcher mTab = Pattern.compile(strDbObjectName).matcher(tabNames);
        while (mTab.find()) {
            if (allTables.length() > 0) allTables = allTables + ",";
            String tempTabs = tabNames.substring(mTab.start(), mTab.end());
            allTables = allTables + (username + ".") + tempTabs;
        }
        return allTables;
    }

    /**
     * 以命令行传入的参数信息为恢复操作配置所有属性信息.
     *
     * @param args 参数信息
     * @throws OBaseException OBaseException
     */
    public static RestoreParameter parseRTPara(String[] args)
            throws OBaseException {
        // Mirrors parseBKPara for restore: parsePara, then setRtPro, then the help and version
        // checks with codes 7008 and 8000.
        RestoreParameter rp = new RestoreParameter();
        //存储命令行传入的参数信息
        Properties prop = parsePara(args);
        //为参数对应的属性设值
        setRtPro(prop, rp);

        String help = rp.getHelp();
        if ((help != null) && (help.equalsIgnoreCase("help"))) {
            throw new OBaseException(7008,
                    UniverLanguage.getString("LogicalBR.Args.72"));
        }

        String vers = rp.getVersion();
        if ((vers != null) && (vers.equalsIgnoreCase("version"))) {
            throw new OBaseException(8000,
                    UniverLanguage.getString("OSCAR-BKRS-8000"));
        }

        // Reading a backup file's contents (set by -Q) needs only an existing FILE path; the
        // method returns before the login and level checks, so no username or database is
        // required.
        if (rp.isReadBkContent()) {
            String bkFile = rp.getBkFilePath();
            if (bkFile == null) {
                Logger.logFatal(0, 7000,
                        UniverLanguage.getString("LogicalBR.BaseRestore.52"));
            } else if (!new File(bkFile).exists()) {
                Logger.logFatal(0, 7000,
                        UniverLanguage.getString("LogicalBR.BackupFile.4"));
            }

            return rp;
        }

        // For an actual restore the login name and database are required, checked with message key
        // LogicalBR.Args.73.
        if ((rp.getUsername() == null) || (rp.getDatabase() == null)) {
            Logger.logFatal(0, 7000, UniverLanguage.getString("LogicalBR.Args.73"));
        }

        // Same schema-level rule for EXCLUDETABLE as in parseBKPara, with the restore message
        // keys.
        if ((rp.getLevel() != GlobalConst.SCHEMA_LEVEL) &&
                (rp.getExcludeTab() != null)) {
            Logger.logFatal(0,
                    7004,
                    UniverLanguage.getString("LogicalBR.Args.74") + BaseParameter
                            .getLevelDescript(rp.getLevel()) + UniverLanguage.getString("LogicalBR.Args.75"));
        }
        return rp;
    }

    /**
     * 为参数对应的属性设值.
     *
     * @param prop 命令行传入的参数信息按照BaseParameter参数类型
     *             封装成key为参数名称,value为参数值的属性类
     * @param bp   存储备份操作相关参数的备份参数类
     * @throws OBaseException OBaseException
     */
    public static void setBasePro(Properties prop, BaseParameter bp)
            throws OBaseException {
        // Called first by setBkPro and setRtPro; each block runs only when its key is present, so
        // absent options keep the parameter object's defaults, and later blocks overwrite earlier
        // ones that set the same field.
        if (prop.getProperty("charSet") != null) {
            bp.setCharSet(prop.getProperty("charSet").trim());
        }

        if (prop.getProperty("encrypted") != null) {
            String tempString = prop.getProperty("encrypted").trim();
            // ECB or CBC, in any case, is stored through setSm4encrypt and requires bp to be a
            // BackupParameter because of the cast; any other value is read as a boolean for
            // setEncrypt.
            if (tempString.equalsIgnoreCase("ECB") || tempString.equalsIgnoreCase("CBC")) {
                ((BackupParameter) bp).setSm4encrypt(
                        ConvertUtil.convertToByte(tempString, "sm4encrypt", GlobalConst.SM4ENCRYPTMODE));
            } else {
                bp.setEncrypt(
                        ConvertUtil.convertToBoolean(tempString, "encrypted"));
            }

        }

        if (prop.getProperty("decrypted") != null) {
            String tempString = prop.getProperty("decrypted").trim();
            // Decryption follows the same rule, with the cast requiring bp to be a
            // RestoreParameter for ECB or CBC.
            if (tempString.equalsIgnoreCase("ECB") || tempString.equalsIgnoreCase("CBC")) {
                ((RestoreParameter) bp).setSm4decrypt(
                        ConvertUtil.convertToByte(tempString, "sm4decrypt", GlobalConst.SM4ENCRYPTMODE));
            } else {
                bp.setDecrypt(
                        ConvertUtil.convertToBoolean(tempString, "decrypted"));
            }

        }

        if (prop.getProperty("help") != null) {
            bp.setHelp("help");
        }
        if (prop.getProperty("host") != null) {
            bp.setHostname(prop.getProperty("host").trim());
        }
        if (prop.getProperty("port") != null) {
            bp.setPort(prop.getProperty("port").trim());
        }
        // With -k the username becomes the upper-cased operating-system domain and user joined by
        // a backslash, e.g. "DOMAIN\USER", and osuser is set; a SQLException from
        // SystemInformation is reported as fatal with code 7000.
        if (prop.getProperty("-k") != null) {
            String userDomain = "";
            try {
                SystemInformation osinfo = SystemInformation.getInstance(true);
                userDomain = osinfo.getUserDomain().toUpperCase() + "\\" + osinfo.getUser().toUpperCase();
            } catch (SQLException e) {
                Logger.logFatal(
                        0,
                        7000,
                        UniverLanguage.getString("LogicalBR.Args.84"), e);
            }
            bp.setUsername(userDomain);
            bp.setOsuser(true);
        }
        // A username from -U, USERID or a parfile is ignored when -k is present, so -k wins
        // regardless of token order.
        if ((prop.getProperty("username") != null) && (prop.getProperty("-k") == null)) {
            bp.setUsername(prop.getProperty("username").trim());
        }
        if (prop.getProperty("password") != null) {
            bp.setPassword(prop.getProperty("password").trim());
        }
        if (prop.getProperty("database") != null) {
            bp.setDatabase(prop.getProperty("database").trim());
        }
        if (prop.getProperty("file") != null) {
            bp.setBkFilePath(prop.getProperty("file").trim());
        }
        if (prop.getProperty("log") != null) {
            bp.setLogFilePath(prop.getProperty("log").trim());
        }
        if (prop.getProperty("constraint") != null) {
            bp.setConstraint(
                    ConvertUtil.convertToBoolean(prop.getProperty("constraint").trim(), "constraint"));
        }
        if (prop.getProperty("ignore") != null) {
            bp.setIgnore(
                    ConvertUtil.convertToBoolean(prop.getProperty("ignore").trim(), "ignore"));
        }
        if (prop.getProperty("checkvalidate") != null) {
            bp.setCheckValidate(ConvertUtil.convertToBoolean(prop.getProperty("checkvalidate").trim(), "checkvalidate"));
        }
        if (prop.getProperty("enablelogging") != null) {
            bp.setEnableLogging(ConvertUtil.convertToBoolean(prop.getProperty("enablelogging").trim(), "enablelogging"));
        }
        if (prop.getProperty("view") != null) {
            bp.setView(
                    ConvertUtil.convertToBoolean(prop.getProperty("view").trim(), "view"));
        }
        if (prop.getProperty("package") != null) {
            bp.setOscarPackage(
                    ConvertUtil.convertToBoolean(prop.getProperty("package").trim(), "package"));
        }
        if (prop.getProperty("procedure") != null) {
            bp.setProc(ConvertUtil.convertToBoolean(prop.getProperty("procedure").trim(), "procedure"));
        }
        if (prop.getProperty("sequence") != null) {
            bp.setSeq(ConvertUtil.convertToBoolean(prop.getProperty("sequence").trim(), "sequence"));
        }
        if (prop.getProperty("trigger") != null) {
            bp.setTrigger(
                    ConvertUtil.convertToBoolean(prop.getProperty("trigger").trim(), "trigger"));
        }
        if (prop.getProperty("index") != null) {
            bp.setIndex(
                    ConvertUtil.convertToBoolean(prop.getProperty("index").trim(), "index"));
        }
        // getTabNames needs the username entry to qualify bare table names, so it is handed prop
        // itself rather than bp.
        if (prop.getProperty("excludetable") != null) {
            bp.setExcludeTab(getTabNames(prop.getProperty("excludetable").trim(), "EXCLUDETABLE", prop));
        }
        if (prop.getProperty("marklogging") != null) {
            bp.setMarkLogging(ConvertUtil.convertToBoolean(prop.getProperty("marklogging").trim(), "marklogging"));
        }
        if (prop.getProperty("level") != null) {
            // LEVEL is validated and mapped to a byte by ConvertUtil against GlobalConst.LEVEL;
            // setBkPro later forces schema level whenever OWNER is given.
            bp.setLevel(ConvertUtil.convertToByte(prop.getProperty("level").trim(), "level", GlobalConst.LEVEL));
        }
        if (prop.getProperty("schema") != null) {
            bp.setSchema(getScheNames(prop.getProperty("schema").trim(), "SCHEMA"));
        }
        if (prop.getProperty("tables") != null) {
            bp.setTable(getTabNames(prop.getProperty("tables").trim(), "TABLE", prop));
        }
        if (prop.getProperty("single") != null) {
            bp.setSingle(ConvertUtil.convertToBoolean(prop.getProperty("single").trim(), "single"));
        }
        if (prop.getProperty("help") != null) {
            bp.setHelp(prop.getProperty("help").trim());
        }
        if (prop.getProperty("fromuser") != null) {
            // FROMUSER is applied after SCHEMA and replaces its list when both are given;
            // setBkPro's OWNER handling replaces both.
            bp.setSchema(getScheNames(prop.getProperty("fromuser").trim(), "FROMUSER"));
        }
        if (prop.getProperty("synonym") != null) {
            bp.setSynonym(ConvertUtil.convertToBoolean(prop.getProperty("synonym").trim(), "synonym"));
        }

        /**
         * 循环解析tns服务值
         */
        if (prop.getProperty("tnsname") != null) {
            // The tnsname block runs after host, port and database were set, so a resolved service
            // overrides -H, -P, -D and the -U database.
            String tnsName = prop.getProperty("tnsname").trim();
            if (VersionConfig.isDebugVersion()) {
                Logger.logDebug(0, "tnsName:" + tnsName);
            }

            String oscarjdbcHome = LoginConnection.getInstallHomePath();
            // Services are looked up in etc/tnsnames.aci under the install home returned by
            // LoginConnection, read as a Properties file; a read failure is reported with code
            // 7007.
            String inputFile = oscarjdbcHome + File.separator + "etc" + File.separator + "tnsnames.aci";
            Properties tnsnames = new Properties();
            try {
                tnsnames.load(new FileInputStream(inputFile));
            } catch (IOException e) {
                Logger.logError(0, 7007,
                        UniverLanguage.getString("LogicalBR.Args.61") + inputFile + UniverLanguage.getString("LogicalBR.Args.62"), e);
            }
            String tempTns = "";
            // Service names are compared trimmed and case-insensitively, and the first match in
            // enumeration order is used.
            for (Enumeration names = tnsnames.propertyNames(); names.hasMoreElements(); ) {
                String name = names.nextElement().toString().trim();
                if (name.equalsIgnoreCase(tnsName)) {
                    tempTns = tnsnames.getProperty(name);
                    break;
                }
            }
            // An unknown service is reported with code 3000 and host, port and database stay as
            // previously set.
            if ((tempTns == null) || tempTns.equals("")) {
                Logger.logError(0, 3000, "指定的服务不存在", null);
            } else {
                // ':' 的位置
                final int PORT_POSITION = tempTns.indexOf(":");
                // '/' 的位置
                final int DATABASE_POSITION = tempTns.indexOf("/");
                // 主机名
                String hostname = tempTns.substring(0, PORT_POSITION);
                // 端口号
                String port = tempTns.substring(PORT_POSITION + 1, DATABASE_POSITION);
                // 数据库实例名称
                String database = tempTns.substring(DATABASE_POSITION + 1);
                // The entry is split at its first ':' and first '/' into host:port/database, so
                // "dbhost:2003/OSRDB" gives host "dbhost", port "2003" and database "OSRDB".
                bp.setHostname(hostname);
                bp.setPort(port);
                bp.setDatabase(database);
            }
        }

        /**
         * 获取类型
         */
        if (prop.getProperty("bkrttype") != null) {
            // No branch of parseBasePara stores this key; a parfile line is one way it can arrive,
            // and it is copied untrimmed.
            bp.setBkrtType(prop.getProperty("bkrttype"));
        }

        if (prop.getProperty("full") != null) {
            bp.setFull(ConvertUtil.convertToBoolean(prop.getProperty("full").trim(), "full"));
        }

        if (prop.getProperty("redatamode") != null) {
            bp.setReDataMode(
                    ConvertUtil.convertToByte(
                            prop.getProperty("redatamode").trim(), "redatamode", GlobalConst.IMPORT_DATA_TYPE));
        }

        // grants, type, printexcp and systemexit are passed to ConvertUtil without trim, unlike
        // most options above.
        if (prop.getProperty("grants") != null) {
            bp.setGrants(
                    ConvertUtil.convertToBoolean(prop.getProperty("grants"), "grants"));
        }

        if (prop.getProperty("type") != null) {
            bp.setType(
                    ConvertUtil.convertToBoolean(prop.getProperty("type"), "type"));
        }

        if (prop.getProperty("batchsize") != null) {
            // Batch size is a static setting on BaseParameter, shared by every parameter object; a
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            BaseParameter.setBatchSize(
                    Integer.valueOf(prop.getProperty("batchsize", "1000").trim()).intValue());
        }

        if (prop.getProperty("printexcp") != null) {
            bp.setPrintExcp(
                    ConvertUtil.convertToBoolean(prop.getProperty("printexcp"), "printExcp"));
        }
        if (prop.getProperty("version") != null) {
            bp.setVersion(prop.getProperty("version"));
        }
        if (prop.getProperty("systemexit") != null) {
            bp.setSystemExit(ConvertUtil.convertToBoolean(prop.getProperty("systemexit"), "systemExit"));
        }
    }

    /**
     * 为参数对应的属性设值.
     *
     * @param prop 命令行传入的参数信息按照RestoreParameter参数类型
     *             封装成key为参数名称,value为参数值的属性类
     * @param rp   存储恢复操作相关参数的恢复参数类
     * @throws OBaseException OBaseException
     */
    public static void setRtPro(Properties prop, RestoreParameter rp)
            throws OBaseException {
        // Shared options are converted first; the restore-only keys below are read from the same
        // Properties.
        setBasePro(prop, rp);
        if (prop.getProperty("mode") != null) {
            rp.setMode(ConvertUtil.convertToByte(prop.getProperty("mode").trim(), "mode", GlobalConst.MODE));
        }
        if (prop.getProperty("recreateschema") != null) {
            rp.setRecreateSchema(ConvertUtil.convertToBoolean(prop.getProperty("recreateschema").trim(), "recreateschema"));
        }
        if (prop.getProperty("recreatetable") != null) {
            rp.setRecreateTable(ConvertUtil.convertToBoolean(prop.getProperty("recreatetable").trim(), "recreatetable"));
        }
        if (prop.getProperty("recreateotherobject") != null) {
            rp.setRecreateOtherObjs(ConvertUtil.convertToBoolean(prop.getProperty("recreateotherobject").trim(), "recreateotherobject"));
        }
        if (prop.getProperty("deletetabledata") != null) {
            rp.setDelTableData(ConvertUtil.convertToBoolean(prop.getProperty("deletetabledata").trim(), "deletetabledata"));
        }
        if (prop.getProperty("columns") != null) {
            rp.setColumns(prop.getProperty("columns"));
        }
        if (prop.getProperty("touser") != null) {
            rp.setToUser(getScheNames(prop.getProperty("touser").trim(), "TOUSER"));
        }
        if (prop.getProperty("tablespace") != null) {
            // tablespace, compVersion and buffer go to static RestoreParameter setters, so they
            // hold for the whole process rather than for rp alone.
            RestoreParameter.setTableSpace(ConvertUtil.convertToBoolean(prop.getProperty("tablespace").trim(), "tablespace"));
        }

        if (prop.getProperty("onlyExcel") != null) {
            rp.setOnlyExcel(ConvertUtil.convertToBoolean(prop.getProperty("onlyExcel").trim(), "onlyExcel"));
        }
        if (prop.getProperty("excel") != null) {
            rp.setExcel(ConvertUtil.convertToBoolMuti(prop.getProperty("excel").trim(), "excel"));
        }

        if (prop.getProperty("mpe") != null) {
            // The value is parsed with Integer.parseInt as stored, so "MPE=2" sets 2 and
            // non-numeric text throws NumberFormatException.
            rp.setMappingExcelType(Integer.parseInt(prop.getProperty("mpe", "1")));
        }

        if (prop.getProperty("readBkContent") != null) {
            rp.setReadBkContent(ConvertUtil.convertToBoolean(prop.getProperty("readBkContent"), "readBkContent"));
        }
        if (prop.getProperty("compVersion") != null) {
            // compVersion must fit in a byte, -128 to 127; "300" or non-numeric text makes
            // Byte.parseByte throw NumberFormatException.
            RestoreParameter.setCompVersion(Byte.parseByte(prop.getProperty("compVersion")));
        }

        if (prop.getProperty("buffer") != null) {
            // BUFFER is trimmed and parsed as a decimal int.
            RestoreParameter.setBuffer(Integer.parseInt(prop.getProperty("buffer", "10").trim()));
        }

        if (prop.getProperty("tablestoragets") != null) {
            rp.setTableStorageTS(prop.getProperty("tablestoragets").trim());
        }
        if (prop.getProperty("indexstoragets") != null) {
            rp.setIndexStorageTS(prop.getProperty("indexstoragets").trim());
        }

    }

    /**
     * 为参数对应的属性设值.
     *
     * @param props 命令行传入的参数信息按照BackupParameter参数类型
     *              封装成key为参数名称,value为参数值的属性类
     * @param bp    存储备份操作相关参数的备份参数类
     * @throws OBaseException OBaseException
     */
    public static void setBkPro(Properties props, BackupParameter bp)
            throws OBaseException {
        // Base options first, so OWNER below can override the level and schema list that
        // setBasePro set.
        setBasePro(props, bp);
        if (props.getProperty("sql") != null) {
            bp.setSql(props.getProperty("sql"));
        }

        if (props.getProperty("owner") != null) {
            // OWNER replaces any SCHEMA or FROMUSER list and forces schema level, whatever LEVEL
            // said.
            bp.setSchema(getScheNames(props.getProperty("owner").trim(), "OWNER"));
            bp.setLevel(GlobalConst.SCHEMA_LEVEL);
        }

        if (props.getProperty("query") != null) {
            bp.setQuery(props.getProperty("query"));
        }

        // 若同时指定了rows参数, 则rows参数的值会覆盖mode的值
        if (props.getProperty("mode") != null) {
            bp.setMode(
                    ConvertUtil.convertToByte(props.getProperty("mode").trim(),
                            "mode", GlobalConst.MODE));
        }

        if (props.getProperty("rows") != null) {
            String rows = props.getProperty("rows").trim();
            // "y" in any case maps to ENTIRETY and any other value, including "n" or a typo, to
            // DEFINEONLY before the byte conversion.
            if (rows.equalsIgnoreCase("y")) {
                rows = "ENTIRETY";
            } else {
                rows = "DEFINEONLY";
            }
            bp.setMode(ConvertUtil.convertToByte(rows, "rows", GlobalConst.MODE));
        }

        if (props.getProperty("compress") != null) {
            bp.setCompress(ConvertUtil.convertToBoolean(props.getProperty("compress").trim(), "compress"));
        }
        if (props.getProperty("onlyExcel") != null) {
            bp.setOnlyExcel(ConvertUtil.convertToBoolean(props.getProperty("onlyExcel").trim(), "onlyExcel"));
        }
        if (props.getProperty("excel") != null) {
            bp.setExcel(ConvertUtil.convertToBoolMuti(props.getProperty("excel").trim(), "excel"));
        }

        if (props.getProperty("mpe") != null) {
            // Same integer parse of the stored value as in setRtPro.
            bp.setMappingExcelType(Integer.parseInt(props.getProperty("mpe", "1")));
        }
        if (props.getProperty("pipefile") != null) {
            // The pipe file path is stored trimmed, with no check here that it exists.
            bp.setPipefile(props.getProperty("pipefile").trim());
        }
    }
}
