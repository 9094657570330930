/*
 * Maps source column type names such as VARCHAR2, NUMBER and ROWID to target type names, and
 * returns any name it does not recognise unchanged. The first overload works from the name alone
 * and never reads size; the second picks DECIMAL or NUMERIC for NUMBER and NUMERIC from precision
 * and scale.
 */
package com.fenvevo.bkrs.util;

public class TypeConvert {
    public static String convertType(String dtype, int size){
        String rtnType = "";
        if ("INT".equalsIgnoreCase(dtype)) {
            rtnType = "INT";
        }
        else if ("CHAR".equalsIgnoreCase(dtype) || "VARCHAR".equalsIgnoreCase(dtype)
                 || "VARCHAR2".equalsIgnoreCase(dtype)) {
            // The input is uppercased; VARCHAR2 is then replaced by VARCHAR.
            rtnType = dtype.toUpperCase();
            if ("VARCHAR2".equalsIgnoreCase(dtype)) {
                rtnType = "VARCHAR";
            }
        }
        else if ("NCHAR".equalsIgnoreCase(dtype) || "NVARCHAR".equalsIgnoreCase(dtype)
                 || "NVARCHAR2".equalsIgnoreCase(dtype)) {
            // Drops the leading N after uppercasing, so "nvarchar2" becomes "VARCHAR2" and keeps
            // the 2, unlike the VARCHAR2 branch above.
            rtnType = dtype.toUpperCase().substring(1,dtype.length());
        }
        else if ("FLOAT".equalsIgnoreCase(dtype) || "DOUBLE PR".equalsIgnoreCase(dtype)){
            rtnType = "DOUBLE PRECISION";
        }
        else if ("NUMERIC".equalsIgnoreCase(dtype) || "DECIMAL".equalsIgnoreCase(dtype)) {
            rtnType = "DECIMAL";
        }
        else if ("DATE".equalsIgnoreCase(dtype) || "TIMESTAMP".equalsIgnoreCase(dtype) || "TIMESTAMP1".equalsIgnoreCase(dtype)
                 || "TIME".equalsIgnoreCase(dtype)) {
            // DATE becomes TIMESTAMP(0); the other time types become plain TIMESTAMP.
            rtnType = "TIMESTAMP";
            if ("DATE".equalsIgnoreCase(dtype))
                rtnType = "TIMESTAMP(0)";
        }
        else if ("BLOB".equalsIgnoreCase(dtype) || "LONG RAW".equalsIgnoreCase(dtype))
        {
            rtnType = "BLOB";
        }
        else if("BFILE".equalsIgnoreCase(dtype))
        {
            rtnType="BFILE";
        }
        else if ("CLOB".equalsIgnoreCase(dtype) || "NCLOB".equalsIgnoreCase(dtype))
        {
            rtnType = "CLOB";
        }
        else if("LONG".equalsIgnoreCase(dtype))
        {
            rtnType ="CLOB";
        }
        else if ("RAW".equalsIgnoreCase(dtype))
        {
            rtnType="VARBINARY";
        }
        else {
            // Case-sensitive substring check, so "TIMESTAMP(6) WITH TIME ZONE" maps to TIMESTAMP.
            // The checks below it also match exact case only.
            if(dtype.indexOf("TIMESTAMP")!=-1){
                rtnType = "TIMESTAMP";
            }else if("XMLTYPE".equalsIgnoreCase(dtype))
            {
                rtnType ="XML";
            }else if("BINARY_FLOAT".equals(dtype)){
                rtnType="FLOAT4";
            }else if("BINARY_DOUBLE".equals(dtype)){
                rtnType="FLOAT8";
            }else if("ROWID".equals(dtype))
            {
                rtnType="CHAR(18)";
            }
            else {
                // Unrecognised names are returned exactly as given.
                rtnType = dtype;
            }
         }
        return rtnType;
    }
    public static String convertType(String dtype, int precision, int scale){
        String rtnType = dtype;
        if ("NUMBER".equalsIgnoreCase(dtype) || "NUMERIC".equalsIgnoreCase(dtype))
        {
            // DECIMAL only when both are negative; precision 10 with scale -1 gives NUMERIC.
            if (precision < 0 && scale < 0)
                rtnType = "DECIMAL";
            else
                rtnType = "NUMERIC";
        }
        return rtnType;
    }

}
