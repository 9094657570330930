/*
 * Formats object names as double-quoted identifiers. It doubles or collapses inner double quotes.
 * It wraps a name in quotes when the name holds characters other than A-Z, 0-9 and _, or starts
 * with anything other than A-Z or _. addDoubleQuoteIfNecessary is the main path and passes
 * unquoted names to handleSpecialChar.
 */
package com.fenvevo.bkrs.util;

import java.util.regex.Pattern;

public class ObjectNameProcess
{

    /**
     * Collapses each pair of double quotes to one, so a""b becomes a"b; nameSingleQuote does the
     * reverse.
     */
    public static String nameDoubleQuote(String str){
    	if (str.contains("\"\"")) {
			str = str.replace("\"\"", "\"");
		}
    	return str;
    }
    
    public static String nameSingleQuote(String str){
    	if (str.contains("\"")) {
			str = str.replace("\"", "\"\"");
		}
    	return str;
    }
    
    
	public static String addDoubleQuote(String str)
    {
        if(str==null)
            return null;
        // Wraps the name when this class matches anywhere in it, so ABC stays as it is while ABC1
        // or abc is quoted.
        Pattern p=Pattern.compile("[0-9a-z-.]",Pattern.MULTILINE);
		if (p.matcher(str).find()) {
			str = '"' + str + '"';
		}

        return str;
    }


    
    
	public static String addDoubleQuoteIfNecessary(String objectName) {
		if (objectName == null) {
			return null;
		}
		// The empty name becomes a pair of quotes, and names already wrapped in quotes come back
		// unchanged.
		if (objectName.equals(""))
			return "\"\"";
		if (objectName.startsWith("\"") && objectName.endsWith("\""))
			return objectName;

		return handleSpecialChar(objectName);
	}

	private static String handleSpecialChar(String objectName) {
		// SELECT is returned as it is, without quotes.
		if ("SELECT".equals(objectName)) {
			return "SELECT";
		}
		boolean needQuote = false;
		StringBuilder name = new StringBuilder();
		char head = objectName.charAt(0);
		name.append(head);
		if (!legalHead(head)) {
			needQuote = true;
		}
		int len = objectName.length();
		for (int i = 1; i < len; i++) {
			char chr = objectName.charAt(i);
			name.append(chr);
			if (chr == '_')
				continue;
			if (chr >= 'A' && chr <= 'Z')
				continue;
			if (chr >= '0' && chr <= '9') {
				if (i == 0) {
					needQuote = true;
				}
				continue;
			}
			// An inner double quote is written twice and forces quoting; for example, E"9 becomes
			// "E""9".
			if (chr == '\"') {
				name.append("\"");
			}
			needQuote = true;
		}

		if (needQuote) {
			name.insert(0, "\"");
			name.append("\"");
		}
		return name.toString();
	}

	private static boolean legalHead(char head) {
		if (head == '_')
			return true;
		if (head >= 'A' && head <= 'Z')
			return true;
		return false;
	}
	/**
	 * Prints each sample with its result; for example, E9 stays, e9 and 9E are quoted, and "E9" is
	 * returned unchanged.
	 */
	public static void main(String[] args) {
		String targetString1 = new String("E9");
		String targetString2 = new String("\"E9\"");
		String targetString3 = new String("e9");
		String targetString4 = new String("9E");
		String targetString5 = new String("9e");
		String targetString6 = new String("E\"9");
		String targetString7 = new String("E'9");
		String[] targetStringNames = { targetString1, targetString2,
				targetString3, targetString4, targetString5, targetString6,targetString7 };
		for (String targetName : targetStringNames) {
			System.out.println(targetName + "------------"
					+ ObjectNameProcess.addDoubleQuoteIfNecessary(targetName));
		}
	}
}
