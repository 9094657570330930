/*
 * Reads ORACLE_HOME from the Windows registry or a Linux environment variable, opens
 * NETWORK/ADMIN/tnsnames.ora under it, and copies the innermost KEY=VALUE pairs of the entry named
 * dbname into the caller's Properties. The matching line is found first; characters are then
 * scanned while a stack tracks parenthesis depth, and scanning stops when the entry's outermost
 * group closes. Spaces are dropped, so stored keys and values contain none.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.anywhere.UniverFileManager;
import com.fenvevo.anywhere.UniverLinuxConfiger;
import com.fenvevo.setup.util.RegManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Stack;

public class OracleConfigObj
{
    public static void GetOraPara(String dbname, Properties dbPro)  throws Exception{
        String oracle_home = "";

        // Parenthesis depth for the entry; when it returns to zero, the entry has ended.
        Stack braces = new Stack();

        String key_val = "";
        boolean isBreak = false;

        try {
            // Any osType other than 1 or 2 leaves oracle_home empty, so the path starts at the
            // separator.
            if (UniverFileManager.osType == 1) {
                oracle_home = RegManager.getKeyValueData("SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "ORACLE_HOME", false);
            } else if (UniverFileManager.osType == 2) {
                oracle_home = UniverLinuxConfiger.getEnvVarValue("ORACLE_HOME");
            }
        }catch(Exception ee){
            throw new Exception("ORACLE\u73af\u5883\u53d8\u91cf\u672a\u8bbe\u7f6e");
        }
        String tnsnamesPath = File.separator+"NETWORK"+File.separator+"ADMIN"+File.separator+"tnsnames.ora";
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(oracle_home + tnsnamesPath)));

        // skip to the entry named dbname
        String line = br.readLine();
        while(line !=null){
            // Skips blank lines, lines beginning with '#', lines without '=', and lines whose text
            // before the first '=' is not dbname; for example, "ORCL = (DESCRIPTION =" matches
            // ORCL.
            if(line.length() <= 0 || line.trim().length() <=0 || "#".equals(line.trim().substring(0,1)) ||
                    (line.indexOf('=') == -1 ) || (!dbname.equals(line.substring(0,line.indexOf('=')).trim()))){
                line = br.readLine();
                continue;
            }
            break;
        }

        // Reaching end of file means no entry matched.
        if( line == null){
            throw new Exception("\u6570\u636e\u5e93\u672a\u5728\u914d\u7f6e\u6587\u4ef6\u4e2d\u914d\u7f6e");
        }

        // last character added to key_val
        char c = ' ';
        while(line != null ){
            if(line.length() <= 0 || line.trim().length() <= 0 || "#".equals(line.trim().substring(0,1))){
                line = br.readLine();
                continue;
            }

            // The header line is scanned too, so "ORCL=" first builds up in key_val and is then
            // discarded by the reset at the next '('.
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                if (ch == ' ')
                    continue;

                if (ch == '(') {
                    braces.push(ch);

                    // An opening parenthesis right after '=' means the collected text is an outer
                    // key, such as "DESCRIPTION=", not a pair, so it is dropped.
                    if (c != ' ' && c == '=')
                        key_val = "";

                    continue;
                }

                if (ch == ')') {
                    braces.pop();

                    if (braces.size() == 0) {
                        isBreak = true;
                        continue;
                    }

                    // Only text that splits into exactly two parts is stored; "HOST=db1" gives
                    // HOST→db1, and a repeated key such as HOST in a second ADDRESS overwrites the
                    // earlier value.
                    if (key_val.lastIndexOf('=') != -1 ) {
                        String[] tmp = key_val.split("=");
                        if(tmp.length == 2)
                            dbPro.put(tmp[0],tmp[1]);
                        key_val = "";
                    }
                    continue;
                }

                key_val += ch;
                c = ch;
            }
            if ( isBreak)
                break;

            line = br.readLine();
        }

        br.close();
    }

    /**
     * Sample call that parses the ORCL entry into a fresh Properties, which is then discarded.
     */
    public static void main(String[] args) throws Exception {
        OracleConfigObj.GetOraPara("ORCL", new Properties());
    }
}
