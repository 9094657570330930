/*
 * Holds the settings of one backup or restore run: connection details, which object kinds to
 * include, file paths, logging, compression, encryption and Excel output. Most settings are
 * instance fields with plain getters and setters. Several are static, though: the backup file
 * path, the Excel mode and mapping, the schema list, batch size, data mode and the character-set
 * flags. Every instance and every static helper therefore sees the last value written through any
 * setter. spaceHandle normalises a raw argument array into compact name=value tokens. The Excel
 * path helpers derive names from the static backup path, so setBkFilePath must run before them.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseParameter {
    //连接机器名
    private String hostname = "localhost";
    //端口号
    private String port = "2003";
    //字符集
    public static String stringCharSet = "GBK";
    /**
     * These flags are static and start false, so one assignment changes them for every instance.
     */
    public static boolean hasStringCharSet = false;
    public static boolean hasEncodeInHeader = false;
    /**
     * A fixed table of encoding names. setCharSet normalises input to the upper-case spellings
     * used here, e.g. utf-8 becomes UTF8 and gbk becomes GBK.
     */
    public static final String[] DB_ENCODING = new String[]{"SQL_ASCII", "EUC_JP", "EUC_CN",
            "EUC_KR", "EUC_TW", "JOHAB", "UTF8", "MULE_INTERNAL", "LATIN1", "LATIN2", "LATIN3",
            "LATIN4", "LATIN5", "LATIN6", "LATIN7", "LATIN8", "LATIN9", "LATIN10", "WIN1256",
            "TCVN", "WIN874", "KOI8R", "WIN1251", "ALT", "ISO_8859_5", "ISO_8859_6", "ISO_8859_7",
            "ISO_8859_8", "SJIS", "BIG5", "GBK", "UHC", "WIN1250", "GB18030", "UNICODE"};

    //AcceptTypeAtTheResult
    public static boolean hasATTISAUTO = false;

    //PipelineSending&SynchronousReceiving
    public static boolean hasPIPELINED = false;

    //Function transmits parameters
    public static boolean hasPARAMNUM = false;

    //是否使用操作系统用户
    private boolean osuser = false;
    //是否单线程
    private boolean single = false;
    //用户名
    private String username = null;
    //密码
    private String password = null;
    //数据库名称
    private String database = null;
    //帮助命令
    private String help = null;
    //约束
    private boolean constraint = true;
    //索引
    private boolean index = true;
    //触发器
    private boolean trigger = true;
    //存储过程
    private boolean proc = true;
    //视图
    private boolean view = true;
    //序列
    private boolean seq = true;
    //OSCAR扩展包
    private boolean oscarPackage = true;
    //同义词
    private boolean synonym = true;
    //备份水平
    private byte level = GlobalConst.FULL_LEVEL;
    //备份文件全路径
    private static String bkFilePath = null;
    //Excel文件基本路径，这个出基于bakFilePath的路径
    private String excelFileBasePath = null;
    //参数文件
    private String paraFilePath = null;
    //日志文件
    private String logFilePath = null;
    //忽略对象
    private boolean ignore = true;
    //设置校验数据----
    private boolean checkvalidate = true;
    //默认启动日志记录，生成.log文件
    private boolean enablelogging = true;
    /**
     * Held as a raw HashMap, so key and value types are not checked here; toString prints it
     * through HashMap.toString.
     */
    private HashMap excludeTab = null;
    //是否正常日志记录
    private boolean marklogging = false;
    //模式，用户设置
    public static Vector schema = null;
    //表，用于设置
    private HashMap table = null;
    private String bkrtType;
    private String charSet;
    //压缩开关
    private boolean compress = false;
    //加密开关
    private boolean encrypt = false;
    //解密开关
    private boolean decrypt = false;

    //全量备份
    private boolean full = false;

    /**
     * Static, so the instance setter setReDataMode changes it for all instances. It starts at -1
     * until a value is stored, and getReDataMode boxes it to Integer.
     */
    private static int reDataMode = -1;

    //EXCEL文件
    public static final String EXCEL_TYPE_2003 = "2003";
    public static final String EXCEL_TYPE_2007 = "2007";
    public static final String EXCEL_TYPE_FALSE = "false";
    public static final String EXCEL_TYPE_TRUE = "true";
    public static final int EXCEL_MAPPING_TABLE = 1;
    public static final int EXCEL_MAPPING_ALLTABLE = 2;

    /**
     * Static Excel switch shared by all instances. isExcel treats EXCEL_TYPE_FALSE as off and any
     * other value, such as true, 2003 or 2007, as on. It must not be null, since isExcel and
     * setMappingExcelType call equals on it.
     */
    private static String excel = EXCEL_TYPE_FALSE;
    /**
     * Static mapping choice; setMappingExcelType only keeps a value other than EXCEL_MAPPING_TABLE
     * while excel is true or 2003.
     */
    private static int mappingExcel = EXCEL_MAPPING_TABLE;

    private boolean grants = false;

    private boolean type = true;

    /**
     * Static, shared by every instance; -1 until setBatchSize stores another value.
     */
    private static int batchSize = -1;

    private boolean onlyExcel = false;

    //版本
    private String version = null;

    /**
     * Static and null until assigned, so readers must allow for null.
     */
    public static byte[] dbVersion = null;


    private boolean systemExit = false;

    public boolean isOnlyExcel() {
        return this.onlyExcel;
    }

    public void setOnlyExcel(boolean onlyExcel) {
        this.onlyExcel = onlyExcel;
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static void setBatchSize(int batchSize) {
        BaseParameter.batchSize = batchSize;
    }

    public static Integer getReDataMode() {
        return reDataMode;
    }

    public void setReDataMode(int reDataMode) {
        BaseParameter.reDataMode = reDataMode;
    }

    // Get hostname
    public String getHostname() {
        return hostname;
    }

    // Get osuser
    public boolean isOsuser() {
        return osuser;
    }

    public void setOsuser(boolean osuser) {
        this.osuser = osuser;
    }

    // Get username
    public String getUsername() {
        return username;
    }

    // Get port
    public String getPort() {
        return port;
    }

    // Get password
    public String getPassword() {
        return password;
    }

    // Get logFilePath
    public String getLogFilePath() {
        return logFilePath;
    }

    // Get bkFilePath
    public String getBkFilePath() {
        return bkFilePath;
    }

    // Get ignore

    public boolean isIgnore() {
        return ignore;
    }

    // 获得checkvalidate
    public boolean checkValidate() {
        return checkvalidate;
    }

    // 判断是否启动日志记录
    public boolean enableLogging() {
        return enablelogging;
    }

    // 判断是否启动正常日志记录
    public boolean getMarkLogging() {
        return marklogging;
    }

    // Get database
    public String getDatabase() {
        return database;
    }

    // Get help
    public String getHelp() {
        return help;
    }

    // Get paraFilePath
    public String getParaFilePath() {
        return paraFilePath;
    }

    // Get constraint
    public boolean isConstraint() {
        return constraint;
    }

    // Get index
    public boolean isIndex() {
        return index;
    }

    // Get proc
    public boolean isProc() {
        return proc;
    }

    // Get seq
    public boolean isSeq() {
        return seq;
    }

    // Get trigger
    public boolean isTrigger() {
        return trigger;
    }

    // Get view
    public boolean isView() {
        return view;
    }

    // Get level
    public byte getLevel() {
        return level;
    }

    // Get schema
    public Vector getSchema() {
        return schema;
    }

    // Get excludeTab
    public HashMap getExcludeTab() {
        return excludeTab;
    }

    // Get table
    public HashMap getTable() {
        return table;
    }

    // Set hostname
    public void setHostname(String host) {
        hostname = host;
    }

    // Set password
    public void setPassword(String passWord) {
        password = passWord;
    }

    // Set port
    public void setPort(String portNum) {
        port = portNum;
    }

    // Set username
    public void setUsername(String uname) {
        username = uname;
    }

    // Set logFilePath
    public void setLogFilePath(String logpath) {
        logFilePath = logpath;
    }

    // Set bkFilePath
    public void setBkFilePath(String bkpath) {
        // Drops a trailing .xls so the stored path is a base name, and getExcelFileAbsolutePath
        // adds .xls back: backup.xls is stored as backup and yields backup.xls again. The match is
        // case-sensitive, so BACKUP.XLS is kept whole, and bkpath must not be null. The field is
        // static, so this replaces the path for every instance.
        if (bkpath.endsWith(".xls")) {
            bkpath = bkpath.substring(0, bkpath.length() - 4);
        }
        bkFilePath = bkpath;
    }
    // Get full
    public boolean isFull() {
        return full;
    }

    // Set full
    public void setFull(boolean fullBackup) {
        this.full = fullBackup;
    }
    // Set ignore
    public void setIgnore(boolean ig) {
        ignore = ig;
    }

    // 设置checkvalidate
    public void setCheckValidate(boolean cv) {
        checkvalidate = cv;
    }

    // 设置是否启动日志记录
    public void setEnableLogging(boolean el) {
        enablelogging = el;
    }

    // 设置marklogging
    public void setMarkLogging(boolean ml) {
        marklogging = ml;
    }

    // Set database
    public void setDatabase(String dbname) {
        database = dbname;
    }

    // Set help
    public void setHelp(String hp) {
        help = hp;
    }

    // Set paraFilePath
    public void setParaFilePath(String pfp) {
        paraFilePath = pfp;
    }

    // Set constraint
    public void setConstraint(boolean cs) {
        constraint = cs;
    }

    // Set index
    public void setIndex(boolean ix) {
        index = ix;
    }

    // Set seq
    public void setSeq(boolean sq) {
        seq = sq;
    }

    // Set trigger
    public void setTrigger(boolean tg) {
        trigger = tg;
    }

    // Set proc
    public void setProc(boolean pc) {
        proc = pc;
    }

    // Set view
    public void setView(boolean v) {
        view = v;
    }

    // Set level
    public void setLevel(byte bl) {
        level = bl;
    }

    // Set schema
    public void setSchema(Vector sc) {
        // Writes the static schema field, so this Vector is shared by every instance and by direct
        // reads of BaseParameter.schema.
        schema = sc;
    }

    // Set excludeTab
    public void setExcludeTab(HashMap exclude) {
        excludeTab = exclude;
    }

    // Set table
    public void setTable(HashMap tb) {
        table = tb;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public boolean isSynonym() {
        return synonym;
    }

    public void setSynonym(boolean synonym) {
        this.synonym = synonym;
    }

    /**
     * Maps a level byte from GlobalConst to a label for messages. Any other value, e.g. 0 or 9,
     * matches no case and returns UnknowLevel.
     */
    public static String getLevelDescript(byte pexportlevel) {
        String retstring = "UnknowLevel";
        switch (pexportlevel) {
            case GlobalConst.FULL_LEVEL:
                retstring = "FULL LEVEL";
                break;
            case GlobalConst.SCHEMA_LEVEL:
                retstring = "SCHEMA LEVEL";
                break;
            case GlobalConst.TABLE_LEVEL:
                retstring = "TABLE LEVEL";
                break;
            case GlobalConst.SELECT_LEVEL:
                retstring = "SELECT LEVEL";
                break;
        }
        return retstring;
    }

    public String getBkrtType() {
        return bkrtType;
    }

    public void setBkrtType(String bkrtType) {
        this.bkrtType = bkrtType;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    @Override
    public String toString() {
        // Lists the main settings in a fixed order, comma separated. The password is printed as
        // ****** when set and as null when not, so the text never carries it. charSet, compress
        // and the Excel settings are not part of the output.
        StringBuffer temp = new StringBuffer();

        temp.append(database).append(", ");
        temp.append(constraint).append(", ");
        temp.append(bkFilePath).append(", ");
        temp.append(excludeTab).append(", ");
        temp.append(hostname).append(", ");
        temp.append(ignore).append(", ");
        temp.append(index).append(", ");
        temp.append(level).append(", ");
        temp.append(logFilePath).append(", ");
        temp.append(", ");
        temp.append(paraFilePath).append(", ");
        temp.append(password == null ? null : "******").append(", ");
        temp.append(port).append(", ");
        temp.append(proc).append(", ");
        temp.append(schema).append(", ");
        temp.append(seq).append(", ");
        temp.append(table).append(", ");
        temp.append(trigger).append(", ");
        temp.append(username).append(", ");
        temp.append(view);

        return temp.toString();
    }

    public void setCharSet(String charSet) {
        // Null and empty are stored as given. utf8 and utf-8 in any case become UTF8, and anything
        // else is upper-cased, e.g. gbk becomes GBK.
        if (charSet != null && !"".equals(charSet)) {
            if (charSet.toUpperCase().equals("UTF8") || charSet.toUpperCase().equals("UTF-8")) {
                charSet = "UTF8";
            } else {
                charSet = charSet.toUpperCase();
            }
        }
        this.charSet = charSet;
    }

    public String getCharSet() {
        return charSet;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public boolean isDecrypt() {
        return decrypt;
    }

    public void setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
    }

    public boolean isOscarPackage() {
        return oscarPackage;
    }

    public void setOscarPackage(boolean oscarPackage) {
        this.oscarPackage = oscarPackage;
    }

    public static String getExcel() {
        return excel;
    }

    public void setExcel(String excel) {
        BaseParameter.excel = excel;
    }

    public void setMappingExcelType(int mappingExcel) {
        // Honours the requested mapping only when excel is true or 2003; for false or 2007 it
        // forces EXCEL_MAPPING_TABLE. For example, with excel 2007 a request for
        // EXCEL_MAPPING_ALLTABLE (2) stores 1. It reads the current static excel value, so call
        // setExcel first.
        if (excel.equals(EXCEL_TYPE_TRUE) || excel.equals(EXCEL_TYPE_2003)) {
            BaseParameter.mappingExcel = mappingExcel;
        } else {
            BaseParameter.mappingExcel = EXCEL_MAPPING_TABLE;
        }
    }

    public static int getMappingExcelType() {
        return mappingExcel;
    }

    public static boolean isExcel() {
        // Case-sensitive compare, so only the exact lower-case string false means off.
        return !excel.equals(EXCEL_TYPE_FALSE);
    }

    /**
     * 处理空格
     *
     * @throws OBaseException
     */
    public static String[] spaceHandle(String[] commPara) throws OBaseException {
        // Null or empty input is returned unchanged. When quotes are stripped, the first and last
        // elements of the caller's array are overwritten in place.
        if (commPara == null || commPara.length <= 0) {
            return commPara;
        }
        String tempBeginStr = commPara[0];

        //去掉参数中可能带有的双引号
        if (tempBeginStr.startsWith("\"")) {
            // For a one-element array, the last-element check below sees this updated value, so
            // "x" ends up as x.
            commPara[0] = tempBeginStr.substring(1, tempBeginStr.length());
        }
        String tempLastStr = commPara[commPara.length - 1];
        if (tempLastStr.endsWith("\"")) {
            tempLastStr = tempLastStr.substring(0, tempLastStr.length() - 1);
            commPara[commPara.length - 1] = tempLastStr;
        }
        //将所有的命令拼接成一个字符串,去掉所 = 两端的空格
        String tempStr = "";
        for (String param : commPara) {
            // Each element gets a trailing space, so the string always ends in one; split later
            // drops the resulting trailing empty token.
            tempStr += param + " ";
        }
        // Removes spaces around = and after a hyphen or the -u, -h, -p and -d switches, anywhere
        // in the joined string. Trace: [-u, admin, -d, db, level, =, table] joins to "-u admin -d
        // db level = table ", becomes "-uadmin -ddb level=table " and splits into -uadmin, -ddb,
        // level=table.
        tempStr = tempStr.replaceAll("\\s*=\\s*", "=").replaceAll("-\\s*", "-")
                .replaceAll("-u\\s*", "-u").replaceAll("-h\\s*", "-h")
                .replaceAll("-p\\s*", "-p").replaceAll("-d\\s*", "-d");

        String querySql = null;
        // A query value may contain spaces, so it is cut out before splitting. The pattern is
        // case-insensitive and greedy, running to the last closing parenthesis, e.g.
        // "query=(select a from t) level=table" yields query=(select a from t). Without a
        // parenthesised body, Logger.logFatal is called with code 7000 and splitting goes on
        // without a query.
        if (tempStr.toLowerCase().contains("query=")) {
            Pattern p = Pattern.compile("query=\\(.*\\)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(tempStr);
            if (matcher.find()) {
                querySql = matcher.group(0);
                int startIndex = matcher.start();
                int endIndex = matcher.end();
                // The spaces on both sides of the match remain, so the split below can give an
                // empty token where the query stood.
                tempStr = tempStr.substring(0, startIndex) + tempStr.substring(endIndex, tempStr.length());
            } else {
                Logger.logFatal(0, 7000,
                        UniverLanguage.getString("Logical.ConvertUtil.5") + "query");
            }
        }
        String[] temp = null;
        if (querySql != null) {
            String[] tempArray = tempStr.split(" ");
            // One extra slot holds the query as a single final element, keeping its inner spaces
            // intact.
            temp = new String[tempArray.length + 1];
            for (int i = 0; i < tempArray.length; i++) {
                temp[i] = tempArray[i];
            }
            temp[tempArray.length] = querySql;
        } else {
            temp = tempStr.split(" ");
        }

        return temp;
    }

    public static String getExcelFileBasePath() {
        int index;
        // bkFilePath is read without a null check, so it must be set first. A path containing .osr
        // is cut at its last occurrence, e.g. /bk/db.osr gives /bk/db; the test is > 0, so a match
        // at index 0 is not trimmed.
        if ((index = bkFilePath.lastIndexOf(".osr")) > 0) {
            return bkFilePath.substring(0, index);
        }
        if ((index = bkFilePath.lastIndexOf(".zip")) > 0) {
            return bkFilePath.substring(0, index);
        }
        // Otherwise a folder named after today's date, as formatted by DateTimeManager.dateStr, is
        // appended with a separator. This is skipped when bkFilePath already contains that date
        // followed by a separator.
        String dateString = DateTimeManager.dateStr.format(new Date());
        String basepath = bkFilePath;
        if (bkFilePath.lastIndexOf(dateString + File.separatorChar) == -1) {
            basepath = bkFilePath + dateString + File.separatorChar;
        }
        return basepath;
    }

    public static String getExcelFileAbsolutePath() {
        int index;
        // Swaps a .osr or .zip extension for .xls, e.g. /bk/db.zip gives /bk/db.xls. Any other
        // path just gets .xls appended, which is why setBkFilePath strips .xls.
        if ((index = bkFilePath.lastIndexOf(".osr")) > 0) {
            return bkFilePath.substring(0, index) + ".xls";
        }
        if ((index = bkFilePath.lastIndexOf(".zip")) > 0) {
            return bkFilePath.substring(0, index) + ".xls";
        }
        return bkFilePath + ".xls";
    }

    public boolean isGrants() {
        return grants;
    }

    public void setGrants(boolean grants) {
        this.grants = grants;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public void setPrintExcp(boolean printExcp) {
        // Not stored in this object; the flag goes straight to the global VersionConfig setting.
        VersionConfig.setPrintException(printExcp);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSystemExit() {
        return systemExit;
    }

    public void setSystemExit(boolean systemExit) {
        this.systemExit = systemExit;
    }
}
