/*
 * Keeps the address table for table entries and adds lookups on it. getTableFileObj finds one
 * entry by exact name. getTableFileObjLike finds every entry whose name fits a pattern in which
 * "%" stands for any run of characters. createTableFileObj wraps a TableDbObj and registers it,
 * setting this table as its father first. createBaseFileObj rebuilds an entry from a stored name
 * and start position without adding it, and check restricts entries to TableFileObj.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TablesAddrTableFileObj extends EntityObjAddrTableFileObj{

    public TablesAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    @Override
    protected void check(BaseFileObj fileObj) throws OBaseException {
        if (!(fileObj instanceof TableFileObj)) {
            Logger.logFatal(0, 4150, UniverLanguage.getString("LogicalBR.TablesAddrTableFileObj.0")+fileObj.getClass()+UniverLanguage.getString("LogicalBR.TablesAddrTableFileObj.1"));
        }
    }

    public TableFileObj getTableFileObj(String tableName) {
        // Returns null when no entry has exactly this name; no pattern matching is applied here.
        return (TableFileObj) fileObjMap.get(tableName);
    }

    /**
     * 运行原理：
     *   先对regex以%进行分割
     *   1.开头与结尾与数组第一个，最后一个字符串比较如果出现不相等则跳过检索
     *   2.如果已经相等，则对分割的中间字符串实施编译，与相应字符串进行匹配
     * @param regex 以%作为通配符的表名模式
     * @return 匹配的TableFileObj数组
     */
    public Object[] getTableFileObjLike(String regex) {
        List<TableFileObj> tableFileObjList = new ArrayList<TableFileObj>();
        // The keys of fileObjMap are the names tested. Each key is checked once, so every matching
        // entry is added at most once, in the order of this key array.
        Object[] tables = fileObjMap.keySet().toArray();
        if (regex.startsWith("%") && !regex.endsWith("%")) { // %xxx ，以xxx结尾即满足条件
            String strEnd = regex.substring(regex.indexOf("%") + 1);
            for (int i = 0; i < tables.length; i++) {
                if (((String) tables[i]).endsWith(strEnd)) {
                    TableFileObj tableFileObj = (TableFileObj) fileObjMap.get(tables[i]);
                    tableFileObjList.add(tableFileObj);
                }
            }
        } else if (regex.startsWith("%") && regex.endsWith("%")) { // %xxx%，包含xxx即满足条件
            // A lone "%" leaves strCon empty, and every name contains the empty string, so all
            // entries are returned.
            String strCon = regex.length() == 1 ? "" : regex.substring(regex.indexOf("%") + 1, regex.lastIndexOf("%"));
            for (int i = 0; i < tables.length; i++) {
                if (((String) tables[i]).contains(strCon)) {
                    TableFileObj tableFileObj = (TableFileObj) fileObjMap.get(tables[i]);
                    tableFileObjList.add(tableFileObj);
                }
            }
        } else if (!regex.startsWith("%") && regex.endsWith("%")) { // xxx%，以xxx开头即满足条件
            // For "AB%", strHead is "AB", so both "AB" and "ABC" match.
            String strHead = regex.substring(0, regex.lastIndexOf("%"));
            for (int i = 0; i < tables.length; i++) {
                if (((String) tables[i]).startsWith(strHead)) {
                    TableFileObj tableFileObj = (TableFileObj) fileObjMap.get(tables[i]);
                    tableFileObjList.add(tableFileObj);
                }
            }
        } else { // xxx%xxx%xx%xx 中间多个%符号时
            // Empty text between two adjacent "%" becomes an empty part, which is found at once
            // and consumes nothing.
            String[] regexSplitStr = regex.split("%");
            for (int i = 0; i < tables.length; i++) {
                boolean matches = true; // 默认满足条件
                String dbName = (String) tables[i]; // 数据库内表名
                /**
                 * 比较开头与结尾是否与regexSplitStr的第一个和最后一个相同,
                 * 如果不相同直接退出本循环
                 * 如果相同则继续比对 中间元素是否存在
                 */
                if (dbName.startsWith(regexSplitStr[0])
                        && dbName.endsWith(regexSplitStr[regexSplitStr.length - 1])) { // 开头与结尾是否相同
                    int start = regexSplitStr[0].length(); // 起始下标
                    // Taking the last occurrence of the final part leaves the widest middle.
                    // Example: pattern "AB%BC" against "ABC" gives start 2 and end 1, so the
                    // prefix and suffix would overlap and the name is rejected.
                    int end = dbName.lastIndexOf(regexSplitStr[regexSplitStr.length - 1]); // 结束下标
                    if (start > end) {
                        matches = false;
                    } else if (regexSplitStr.length > 2){   //长度大于2表示存在中间部分，小于2使不需要比较
                        // Example: "A%B%C" splits into [A, B, C]. For "AxBxC", start is 1 and end
                        // is 4, so containStr is "xBx". "B" is found at 1, and only the rest "x"
                        // is searched for any later part, so the middle parts must appear in order
                        // without overlapping.
                        String containStr = dbName.substring(start, end);
                        for (int j = 1; j < regexSplitStr.length - 1; j++) {
                            // Middle parts are quoted, so characters such as "$", "." or "(" match
                            // only themselves.
                            Pattern pattern = Pattern.compile(Pattern.quote(regexSplitStr[j]));
                            Matcher matcher = pattern.matcher(containStr);
                            if (matcher.find()) { // 如果能够在containStr中找到regexSplitStr的第一个符合条件的子字符串
                                // The search moves past the match by the part's own length, which
                                // is the match length.
                                containStr = containStr.substring(matcher.start() + regexSplitStr[j].length());
                            } else {
                                matches = false;
                                break;
                            }
                        }
                    }
                } else {
                    matches = false; // 开头与结尾不同
                }
                if (matches) { // 说明满足条件
                    TableFileObj tableFileObj = (TableFileObj) fileObjMap.get(tables[i]);
                    tableFileObjList.add(tableFileObj);
                }
            }
        }
        // The array holds TableFileObj values but is typed Object[], so callers cast each element.
        return tableFileObjList.toArray();
    }

    @Override
    protected BaseFileObj createBaseFileObj(String tableName, long position) throws OBaseException {
        TableFileObj tableFileObj = new TableFileObj(bkFile);
        TableDbObj tableDbObj = new TableDbObj(getSchemaDbObj(), tableName);

        tableFileObj.setStartPosition(position);
        tableFileObj.setDbObj(tableDbObj);

        return tableFileObj;
    }

    @Override
    public String getName() throws OBaseException {
        return "TABLES";
    }

    public TableFileObj createTableFileObj(TableDbObj tableDbObj) throws OBaseException {
        TableFileObj tableFileObj = new TableFileObj(bkFile);

        tableFileObj.setFather(this);
        tableFileObj.setDbObj(tableDbObj);
        this.addObject(tableFileObj);

        return tableFileObj;
    }
}
