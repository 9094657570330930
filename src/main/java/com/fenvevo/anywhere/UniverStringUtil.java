package com.fenvevo.anywhere;

import java.util.ArrayList;
import java.util.List;

/**
 * Quoting of names and literals for generated SQL, and turning catalogue ACL text into GRANT
 * statements.
 */
public class UniverStringUtil {

    /**
     * Quotes a name as an SQL identifier: always in double quotes, an inner " doubled.
     */
    public static String toDBString(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Escapes a value for use between the single quotes the caller adds: each ' is doubled.
     * % and _ pass through.
     */
    public static String toQueryString(String value) {
        return value.replace("'", "''");
    }

    /**
     * Makes text safe inside '...': each ' is doubled.
     */
    public static String toSingleQuotationMarks(String text) {
        return text.replace("'", "''");
    }

    /**
     * Turns ACL text such as {U1=arw*d/OWNER,=r/OWNER} into GRANT statements on the target
     * ("KIND name", e.g. TABLE "S"."T"), each ended by ';'. An empty ACL gives "".
     */
    public static String parseACL(String acl, String target) {
        return grants(acl, null, target);
    }

    /**
     * The same for the privileges on one column (the raw column name) of the target table.
     */
    public static String parseColACL(String colAcl, String column, String target) {
        return grants(colAcl, toDBString(column), target);
    }

    private static String grants(String acl, String column, String target) {
        StringBuilder sb = new StringBuilder();
        List items = splitAcl(acl);
        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.get(i);
            // grantee=privileges/grantor; an empty grantee is PUBLIC
            int eq = endOfName(item);
            if (eq >= item.length() || item.charAt(eq) != '=') {
                continue;
            }
            String grantee = item.substring(0, eq).trim();
            if (grantee.startsWith("group ")) {
                grantee = grantee.substring("group ".length()).trim();
            }
            grantee = unquoteName(grantee);
            int slash = item.indexOf('/', eq);
            String privs = slash < 0 ? item.substring(eq + 1) : item.substring(eq + 1, slash);

            StringBuilder plain = new StringBuilder();
            StringBuilder withOption = new StringBuilder();
            for (int j = 0; j < privs.length(); j++) {
                String word = privilege(privs.charAt(j));
                if (word == null) {
                    continue;
                }
                if (column != null) {
                    word = word + " (" + column + ")";
                }
                boolean option = j + 1 < privs.length() && privs.charAt(j + 1) == '*';
                StringBuilder to = option ? withOption : plain;
                if (to.length() > 0) {
                    to.append(", ");
                }
                to.append(word);
            }
            String to = grantee.length() == 0 ? "PUBLIC" : toDBString(grantee);
            if (plain.length() > 0) {
                sb.append("GRANT ").append(plain).append(" ON ").append(target)
                        .append(" TO ").append(to).append(";");
            }
            if (withOption.length() > 0) {
                sb.append("GRANT ").append(withOption).append(" ON ").append(target)
                        .append(" TO ").append(to).append(" WITH GRANT OPTION;");
            }
        }
        return sb.toString();
    }

    private static String privilege(char c) {
        switch (c) {
            case 'r': return "SELECT";
            case 'a': return "INSERT";
            case 'w': return "UPDATE";
            case 'd': return "DELETE";
            case 'D': return "TRUNCATE";
            case 'x': return "REFERENCES";
            case 't': return "TRIGGER";
            case 'X': return "EXECUTE";
            case 'U': return "USAGE";
            case 'C': return "CREATE";
            case 'c': return "CONNECT";
            case 'T': return "TEMPORARY";
            default: return null;
        }
    }

    /**
     * The items of an ACL array text; array elements in double quotes are unquoted.
     */
    private static List splitAcl(String acl) {
        List items = new ArrayList();
        if (acl == null) {
            return items;
        }
        String s = acl.trim();
        if (s.startsWith("{")) {
            s = s.substring(1);
        }
        if (s.endsWith("}")) {
            s = s.substring(0, s.length() - 1);
        }
        int i = 0;
        while (i < s.length()) {
            StringBuilder item = new StringBuilder();
            if (s.charAt(i) == '"') {
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    item.append(s.charAt(i));
                    i++;
                }
                i++;
                while (i < s.length() && s.charAt(i) != ',') {
                    i++;
                }
            } else {
                while (i < s.length() && s.charAt(i) != ',') {
                    item.append(s.charAt(i));
                    i++;
                }
            }
            i++;
            if (item.toString().trim().length() > 0) {
                items.add(item.toString().trim());
            }
        }
        return items;
    }

    /**
     * Position of the '=' that ends the grantee name, skipping a double-quoted name.
     */
    private static int endOfName(String item) {
        boolean quoted = false;
        for (int i = 0; i < item.length(); i++) {
            char c = item.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '=' && !quoted) {
                return i;
            }
        }
        return item.length();
    }

    private static String unquoteName(String name) {
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1).replace("\"\"", "\"");
        }
        return name;
    }
}
