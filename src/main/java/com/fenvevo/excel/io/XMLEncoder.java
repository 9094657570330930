/*
 * Escapes the five XML special characters in a string by looking up each character in a 256-entry
 * table of entity strings; characters with no entry are copied unchanged.
 */
package com.fenvevo.excel.io;

/**
 * This class provides support methods to write XML text.
 */
public class XMLEncoder {
    private static final String[] xmlCode = new String[256];

    static {
        // 这些字符转为实体
        xmlCode[0x27] = "&apos;"; //单引号
        xmlCode[0x22] = "&quot;"; //双引号
        xmlCode[0x26] = "&amp;"; // &
        xmlCode[0x3C] = "&lt;"; // <
        xmlCode[0x3E] = "&gt;"; // >
    }

    /**
     * 按字符映射表转换字符串，表中没有的字符原样输出。
     *
     * @param string 待转换的字符串
     * @return 转换后的字符串，string为null时返回空串
     **/
    public static String encode(String string) {
        if (string == null) {
            return ("");
        }
        int nLength = string.length();
        char nTmpValue;
        StringBuffer sbExport = new StringBuffer();
        for (int nChar = 0; nChar < nLength; nChar++) {
            nTmpValue = string.charAt(nChar);
            try {
                // Characters above 255 fall outside the table and throw
                // ArrayIndexOutOfBoundsException, which the catch turns into a plain copy. For
                // example, a<b & c becomes a&lt;b &amp; c.
                if (xmlCode[nTmpValue] == null) {
                    sbExport.append(nTmpValue);
                } else {
                    sbExport.append(xmlCode[nTmpValue]);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                //超出映射表范围的字符原样输出
                sbExport.append(nTmpValue);
            }
        }
        return sbExport.toString();
    }
}
