/*
 * Turns option words into typed values: booleans, small byte codes from GlobalConst, and the Excel
 * mode strings that BaseParameter compares against. Any unrecognised word goes to Logger.logFatal
 * with errStr naming the option and the offending value appended, under code 7001, 7002 or 7003.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

public class ConvertUtil {

	/**
	 * 转换成Boolean
	 *
	 * @throws OBaseException
	 */
	public static boolean convertToBoolean(String aVal, String errStr)
			throws OBaseException {
		boolean result = false;
		// aVal must not be null. It is trimmed, and Y, YES, TRUE, T and N, NO, FALSE, F are
		// matched ignoring case. Any other word is reported, and if logFatal returns, false is
		// returned.
		String s = aVal.trim();
		if (s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("T")) {
			result = true;
		} else if (s.equalsIgnoreCase("N") || s.equalsIgnoreCase("NO") || s.equalsIgnoreCase("FALSE") || s.equalsIgnoreCase("F") ) {
			result = false;
		} else {
			Logger.logFatal(0, 7001,
					UniverLanguage.getString("Logical.ConvertUtil.0") + errStr
							+ UniverLanguage.getString("Logical.ConvertUtil.1") + s);
		}
		return result;
	}

	/**
	 * 转换成byte
	 *
	 * @throws OBaseException
	 */
	public static byte convertToByte(String aVal, String errStr, int flag)
			throws OBaseException {
		int value = 0;
		// flag picks the vocabulary. For LEVEL, the full-level word comes from the language
		// resource Logical.ConvertUtil.2, while SCHEMA and TABLE are fixed words, and SELECT_LEVEL
		// is never produced here. Unlike convertToBoolean, aVal is not trimmed.
		if(flag == GlobalConst.LEVEL){
			if (aVal.equalsIgnoreCase(UniverLanguage.getString("Logical.ConvertUtil.2"))) {
				value = GlobalConst.FULL_LEVEL;
			} else if (aVal.equalsIgnoreCase("SCHEMA")) {
				value = GlobalConst.SCHEMA_LEVEL;
			} else if (aVal.equalsIgnoreCase("TABLE")) {
				value = GlobalConst.TABLE_LEVEL;
			} else {
				Logger.logFatal(0, 7002,
						UniverLanguage.getString("Logical.ConvertUtil.3") + errStr
								+ UniverLanguage.getString("Logical.ConvertUtil.4") + aVal);
			}
		}else if (flag == GlobalConst.MODE){
			// ENTIRETY maps to DEFINE_AND_DATA (1) and DEFINEONLY to DEFINE_ONLY (2), in any case.
			if (aVal.equalsIgnoreCase("ENTIRETY")) {
				value = GlobalConst.DEFINE_AND_DATA;
			} else if (aVal.equalsIgnoreCase("DEFINEONLY")) {
				value = GlobalConst.DEFINE_ONLY;
			} else {
				Logger.logFatal(0, 7003,
						UniverLanguage.getString("Logical.ConvertUtil.5") + errStr
								+ UniverLanguage.getString("Logical.ConvertUtil.6") + aVal);
			}
		} else if (flag == GlobalConst.IMPORT_DATA_TYPE) {
			if (aVal.equalsIgnoreCase("COVER")) {
				value = GlobalConst.COVER_DATA;
			} else if (aVal.equalsIgnoreCase("ADD")) {
				value = GlobalConst.ADD_DATA;
			} else {
				Logger.logFatal(0, 7002,
						UniverLanguage.getString("Logical.ConvertUtil.3") + errStr
								+ UniverLanguage.getString("Logical.ConvertUtil.4") + aVal);
			}
		} else if (flag == GlobalConst.SM4ENCRYPTMODE) {
			// SM4_ECB (0) and SM4_CBC (1) are ints that fit in a byte, so the final cast keeps
			// them, e.g. cbc gives 1.
			if (aVal.equalsIgnoreCase("ECB")) {
				value = GlobalConst.SM4_ECB;
			} else if (aVal.equalsIgnoreCase("CBC")) {
				value = GlobalConst.SM4_CBC;
			} else {
				Logger.logFatal(0, 7002,
						UniverLanguage.getString("Logical.ConvertUtil.3") + errStr
								+ UniverLanguage.getString("Logical.ConvertUtil.4") + aVal);
			}
		}
		// A flag matching none of the four branches leaves value at 0 and is not reported.
		return (byte) value;
	}

	/**
	 * 转换成Boolean或者String
	 *
	 * @throws OBaseException
	 */
	public static String convertToBoolMuti(String aVal, String errStr)
			throws OBaseException {
		String result = null;
		String s = aVal.trim();
		// Yields one of BaseParameter's EXCEL_TYPE values. true and false in any case become the
		// lower-case constants, while 2003 and 2007 must match exactly and are returned as given.
		// Anything else is reported under code 7001, and if logFatal returns, null is returned.
		if (s.equalsIgnoreCase("TRUE")) {
			result = BaseParameter.EXCEL_TYPE_TRUE;
		} else if (s.equalsIgnoreCase("FALSE")) {
			result = BaseParameter.EXCEL_TYPE_FALSE;
		} else if (s.equals(BaseParameter.EXCEL_TYPE_2003) || s.equals(BaseParameter.EXCEL_TYPE_2007)) {
			result = s;
		} else {
			Logger.logFatal(0, 7001,
					UniverLanguage.getString("Logical.ConvertUtil.0") + errStr
							+ UniverLanguage.getString("Logical.ConvertUtil.1") + s);
		}
		return result;
	}
}
