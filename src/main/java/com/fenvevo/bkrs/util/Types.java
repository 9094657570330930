/*
 * Keeps a two-way lookup between type names and integer OIDs. The private constructor runs once,
 * through the static types field, while the class initializes. It fills typeMap from the
 * constants, builds mapTyping as its inverse and puts the alias INTEGER into extraTypeMap. getType
 * tries typeMap first, falls back to extraTypeMap and returns -1 when neither has the name, while
 * getTypeNameByOId reads only the inverse map. All three maps are public, static and mutable, so
 * entries added elsewhere change every later lookup.
 */
package com.fenvevo.bkrs.util;

import java.util.HashMap;
import java.util.Map;

public class Types
{
	/**
	 * Maps a name to its OID; keys are exact, case-sensitive strings, so "INT4" gives 23 while
	 * "int4" is not found.
	 */
	public static Map<String, Integer> typeMap = new HashMap<>();

	/**
	 * Aliases, consulted only after typeMap misses; they are never copied into mapTyping, so an
	 * alias is never returned by getTypeNameByOId.
	 */
	public static Map<String, Integer> extraTypeMap = new HashMap<>();

	/**
	 * Maps an OID back to its name as the inverse of typeMap, so looking up 25 gives "TEXT".
	 */
	public static Map<Integer, String> mapTyping = new HashMap<>();

	/**
	 * Must stay declared after the three maps, because static fields initialize in textual order
	 * and the constructor writes into the maps. If this line moved above them, the maps would
	 * still be null when the constructor runs and class initialization would fail.
	 */
	private static Types types = new Types();

	// Built-in data type OIDs
	public static final int BOOL = 16;
	public static final int BYTEA = 17;
	public static final int CHAR = 18;
	public static final int NAME = 19;
	public static final int INT8 = 20;
	public static final int INT2 = 21;
	public static final int INT2VECTOR = 22;
	public static final int INT4 = 23;
	public static final int REGPROC = 24;
	public static final int TEXT = 25;
	public static final int OID = 26;
	public static final int OIDVECTOR = 30;
	public static final int SET = 32;
	public static final int SYS_TYPE = 71;
	public static final int SYS_ATTRIBUTE = 75;
	public static final int SYS_PROC = 81;
	public static final int SYS_CLASS = 83;
	public static final int SYS_SEGMENT = 84;
	public static final int FLOAT4 = 700;
	public static final int FLOAT8 = 701;
	public static final int ABSTIME = 702;
	public static final int UNKNOWN = 705;
	public static final int INT1 = 972;
	public static final int _BOOL = 1000;
	public static final int _BYTEA = 1001;
	public static final int _CHAR = 1002;
	public static final int _NAME = 1003;
	public static final int _INT2 = 1005;
	public static final int _INT2VECTOR = 1006;
	public static final int _INT4 = 1007;
	public static final int _REGPROC = 1008;
	public static final int _TEXT = 1009;
	public static final int _OID = 1028;
	public static final int _OIDVECTOR = 1013;
	public static final int _BPCHAR = 1014;
	public static final int _VARCHAR = 1015;
	public static final int _INT8 = 1016;
	public static final int _FLOAT4 = 1021;
	public static final int _FLOAT8 = 1022;
	public static final int ACLITEM = 1033;
	public static final int _ACLITEM = 1034;
	public static final int BPCHAR = 1042;
	public static final int VARCHAR = 1043;
	public static final int DATE = 1082;
	public static final int TIME = 1083;
	public static final int TIMESTAMP = 1114;
	public static final int _TIMESTAMP = 1115;
	public static final int _DATE = 1182;
	public static final int _TIME = 1183;
	public static final int TIMESTAMPTZ = 1184;
	public static final int _TIMESTAMPTZ = 1185;
	public static final int INTERVALYTM = 1186;
	public static final int _INTERVALYTM = 1187;
	public static final int INTERVALDTS = 1188;
	public static final int _INTERVALDTS = 1189;
	public static final int _INT1 = 1200;
	public static final int _NUMERIC = 1231;
	public static final int TIMETZ = 1266;
	public static final int _TIMETZ = 1270;
	public static final int BINARY = 1365;
	public static final int BIT = 1560;
	public static final int _BIT = 1561;
	public static final int VARBIT = 1562;
	public static final int _VARBIT = 1563;
	public static final int NUMERIC = 1700;
	public static final int REFCURSOR = 1790;
	public static final int _BINARY = 2097;
	public static final int LPFLOAT = 2174;
	public static final int HPFLOAT = 2175;
	public static final int _LPFLOAT = 2176;
	public static final int _HPFLOAT = 2177;
	public static final int _REFCURSOR = 2201;
	public static final int REGPROCEDURE = 2202;
	public static final int REGOPER = 2203;
	public static final int REGOPERATOR = 2204;
	public static final int REGCLASS = 2205;
	public static final int REGTYPE = 2206;
	public static final int _REGPROCEDURE = 2207;
	public static final int _REGOPER = 2208;
	public static final int _REGOPERATOR = 2209;
	public static final int _REGCLASS = 2210;
	public static final int _REGTYPE = 2211;
	public static final int RECORD = 2249;
	public static final int CSTRING = 2275;
	public static final int ANY = 2276;
	public static final int ANYARRAY = 2277;
	public static final int VOID = 2278;
	public static final int TRIGGER = 2279;
	public static final int LANGUAGE_HANDLER = 2280;
	public static final int INTERNAL = 2281;
	public static final int BLOB = 3000;
	public static final int CLOB = 3001;
	public static final int BFILE = 3002;
	public static final int VARBINARY = 3100;
	public static final int _VARBINARY = 3101;
	public static final int LABEL = 3200;
	public static final int XML = 3300;
	public static final int _XML = 3301;
	public static final int COLLECTION = 3302;
	public static final int PLSQL_RECORD = 3303;

	/**
	 * Private and invoked only by the static field above, so the maps are filled exactly once when
	 * the class is initialized.
	 */
	private Types()
	{
		typeMap.put("BOOL", BOOL);
		typeMap.put("BYTEA", BYTEA);
		typeMap.put("CHAR", CHAR);
		typeMap.put("NAME", NAME);
		typeMap.put("INT8", INT8);
		typeMap.put("INT2", INT2);
		typeMap.put("INT2VECTOR", INT2VECTOR);
		typeMap.put("INT4", INT4);
		typeMap.put("REGPROC", REGPROC);
		typeMap.put("TEXT", TEXT);
		typeMap.put("OID", OID);
		typeMap.put("OIDVECTOR", OIDVECTOR);
		typeMap.put("SET", SET);
		typeMap.put("SYS_TYPE", SYS_TYPE);
		typeMap.put("SYS_ATTRIBUTE", SYS_ATTRIBUTE);
		typeMap.put("SYS_PROC", SYS_PROC);
		typeMap.put("SYS_CLASS", SYS_CLASS);
		typeMap.put("SYS_SEGMENT", SYS_SEGMENT);
		typeMap.put("FLOAT4", FLOAT4);
		typeMap.put("FLOAT8", FLOAT8);
		typeMap.put("ABSTIME", ABSTIME);
		typeMap.put("UNKNOWN", UNKNOWN);
		typeMap.put("INT1", INT1);
		typeMap.put("_BOOL", _BOOL);
		typeMap.put("_BYTEA", _BYTEA);
		typeMap.put("_CHAR", _CHAR);
		typeMap.put("_NAME", _NAME);
		typeMap.put("_INT2", _INT2);
		typeMap.put("_INT2VECTOR", _INT2VECTOR);
		typeMap.put("_INT4", _INT4);
		typeMap.put("_REGPROC", _REGPROC);
		typeMap.put("_TEXT", _TEXT);
		typeMap.put("_OID", _OID);
		typeMap.put("_OIDVECTOR", _OIDVECTOR);
		typeMap.put("_BPCHAR", _BPCHAR);
		typeMap.put("_VARCHAR", _VARCHAR);
		typeMap.put("_INT8", _INT8);
		typeMap.put("_FLOAT4", _FLOAT4);
		typeMap.put("_FLOAT8", _FLOAT8);
		typeMap.put("ACLITEM", ACLITEM);
		typeMap.put("_ACLITEM", _ACLITEM);
		typeMap.put("BPCHAR", BPCHAR);
		typeMap.put("VARCHAR", VARCHAR);
		typeMap.put("DATE", DATE);
		typeMap.put("TIME", TIME);
		typeMap.put("TIMESTAMP", TIMESTAMP);
		typeMap.put("_TIMESTAMP", _TIMESTAMP);
		typeMap.put("_DATE", _DATE);
		typeMap.put("_TIME", _TIME);
		typeMap.put("TIMESTAMPTZ", TIMESTAMPTZ);
		typeMap.put("_TIMESTAMPTZ", _TIMESTAMPTZ);
		typeMap.put("INTERVALYTM", INTERVALYTM);
		typeMap.put("_INTERVALYTM", _INTERVALYTM);
		typeMap.put("INTERVALDTS", INTERVALDTS);
		typeMap.put("_INTERVALDTS", _INTERVALDTS);
		typeMap.put("_INT1", _INT1);
		typeMap.put("_NUMERIC", _NUMERIC);
		typeMap.put("TIMETZ", TIMETZ);
		typeMap.put("_TIMETZ", _TIMETZ);
		typeMap.put("BINARY", BINARY);
		typeMap.put("BIT", BIT);
		typeMap.put("_BIT", _BIT);
		typeMap.put("VARBIT", VARBIT);
		typeMap.put("_VARBIT", _VARBIT);
		typeMap.put("NUMERIC", NUMERIC);
		typeMap.put("REFCURSOR", REFCURSOR);
		typeMap.put("_BINARY", _BINARY);
		typeMap.put("LPFLOAT", LPFLOAT);
		typeMap.put("HPFLOAT", HPFLOAT);
		typeMap.put("_LPFLOAT", _LPFLOAT);
		typeMap.put("_HPFLOAT", _HPFLOAT);
		typeMap.put("_REFCURSOR", _REFCURSOR);
		typeMap.put("REGPROCEDURE", REGPROCEDURE);
		typeMap.put("REGOPER", REGOPER);
		typeMap.put("REGOPERATOR", REGOPERATOR);
		typeMap.put("REGCLASS", REGCLASS);
		typeMap.put("REGTYPE", REGTYPE);
		typeMap.put("_REGPROCEDURE", _REGPROCEDURE);
		typeMap.put("_REGOPER", _REGOPER);
		typeMap.put("_REGOPERATOR", _REGOPERATOR);
		typeMap.put("_REGCLASS", _REGCLASS);
		typeMap.put("_REGTYPE", _REGTYPE);
		typeMap.put("RECORD", RECORD);
		typeMap.put("CSTRING", CSTRING);
		typeMap.put("ANY", ANY);
		typeMap.put("ANYARRAY", ANYARRAY);
		typeMap.put("VOID", VOID);
		typeMap.put("TRIGGER", TRIGGER);
		typeMap.put("LANGUAGE_HANDLER", LANGUAGE_HANDLER);
		typeMap.put("INTERNAL", INTERNAL);
		typeMap.put("BLOB", BLOB);
		typeMap.put("CLOB", CLOB);
		typeMap.put("BFILE", BFILE);
		typeMap.put("VARBINARY", VARBINARY);
		typeMap.put("_VARBINARY", _VARBINARY);
		typeMap.put("LABEL", LABEL);
		typeMap.put("XML", XML);
		typeMap.put("_XML", _XML);
		typeMap.put("COLLECTION", COLLECTION);
		typeMap.put("PLSQL_RECORD", PLSQL_RECORD);

		// Runs after every put above, so the inverse covers all names. Every constant here has a
		// distinct value, so no entry is overwritten. If two names ever shared an OID, the one
		// visited last in HashMap iteration order would win.
		for (String key: typeMap.keySet())
		{
			mapTyping.put(typeMap.get(key), key);
		}

		// Added after the inverse is built, so OID 23 still maps back to "INT4" rather than
		// "INTEGER".
		extraTypeMap.put("INTEGER", INT4);
	}

	/**
	 * Unboxes a hit or returns -1 for a missing name; -1 works as a sentinel because every OID
	 * stored in the map is positive.
	 */
	private int getTypeByKey(String key)
	{
		Integer type = typeMap.get(key);
		if (type == null)
		{
			return -1;
		}
		return type;
	}

	/**
	 * Example: "VARCHAR" is found in typeMap and gives 1043. "INTEGER" misses there, gets -1 and
	 * is then found in extraTypeMap, giving 23. An unknown name misses both maps and gives -1.
	 */
	public static int getType(String key)
	{
		int type = types.getTypeByKey(key);
		if (type < 0)
		{
			Integer extraType = extraTypeMap.get(key);
			return extraType == null ? -1 : extraType;
		}
		return type;
	}

	/**
	 * The int is boxed for the lookup; an OID with no entry, such as 9999, yields null rather than
	 * a sentinel.
	 */
	public static String getTypeNameByOId(int OId)
	{
		return mapTyping.get(OId);
	}

}
