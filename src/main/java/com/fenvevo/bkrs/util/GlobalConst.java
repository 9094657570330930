/*
 * Shared numeric constants for backup format versions, export levels, data modes, parse selectors
 * and cipher modes. Values repeat across groups: 1 is FULL_LEVEL, DEFINE_AND_DATA, COVER_DATA and
 * LEVEL. A number therefore only has meaning within its group, and ConvertUtil.convertToByte takes
 * LEVEL, MODE, IMPORT_DATA_TYPE or SM4ENCRYPTMODE to decide which group it returns from.
 */
package com.fenvevo.bkrs.util;

/**
 * 常量类
 *
 */
public class GlobalConst {

    //以下是现用的格式
    //备份文档的版本标识
    public static final byte VERSION_BK_V2 = 2;
    /**
     * Value 3, so the version bytes run 2, 3, 4 and on to 11 without a gap.
     */
    public static final byte VERSION_BK_V2_1 = 3;
    public static final byte VERSION_BK_V4 = 4;

    public static final byte VERSION_BK_V5 = 5;
    public static final byte VERSION_BK_V6 = 6;
    public static final byte VERSION_BK_V7 = 7;
    public static final byte VERSION_BK_V8 = 8;

    public static final byte VERSION_BK_V9 = 9;

    public static final byte VERSION_BK_V10 = 10;

    public static final byte VERSION_BK_V11 = 11;

    //备份导出的水平值

    public static final byte FULL_LEVEL = 1;
    public static final byte SCHEMA_LEVEL = 2;
    public static final byte TABLE_LEVEL = 3;
    /**
     * Named by BaseParameter.getLevelDescript, but ConvertUtil.convertToByte never returns it.
     */
    public static final byte SELECT_LEVEL = 4;

    public static final byte DEFINE_AND_DATA = 1;
    public static final byte DEFINE_ONLY = 2;

    public static final int BASE_CONN_PARA = 1;
    public static final int USERNAME_PARA = 2;
    public static final int PASSWORD_PARA = 3;
    public static final int GENERAL_PARA = 4;
    public static final int DATABASE_PARA = 5;

    /**
     * Selectors passed as flag to ConvertUtil.convertToByte, not values stored in settings.
     */
    public static final int LEVEL = 1;
    public static final int MODE = 2;
    public static final int IMPORT_DATA_TYPE = 3;

    public static final int SM4ENCRYPTMODE = 4;

    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;

    public static final int COVER_DATA = 1;

    public static final int ADD_DATA = 2;

    // 默认密钥
    public static final byte[] KEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Declared as int; convertToByte casts them to byte on return.
     */
    public static final int SM4_ECB=0;
    public static final int SM4_CBC=1;

}
