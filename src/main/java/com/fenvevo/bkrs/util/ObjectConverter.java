/*
 * Converts loosely typed values into String, Long, Boolean, Integer and their array forms, and
 * escapes single quotes in byte data. Each convertTo method returns null for null input.
 * Unsupported types or text are reported through Logger.logFatal with codes 9101 to 9104 and
 * messages from UniverLanguage; if logFatal returns, the affected result or array slot stays null.
 * convertToInteger builds on convertToLong, and the array converters build on the scalar ones.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

public class ObjectConverter
{
    /**
     * Same as convertToString, except that null becomes an empty string.
     */
    public static String safeToStringNoNull(Object obj)
    {
        String str = convertToString(obj);
        if (str == null)
            return "";
        return str;
    }
    
    public static String convertToString(Object obj)
    {
        String retStr = null;
        if (obj != null)
        {
            if (obj instanceof String)
            {
                retStr = (String) obj;
            }
            else if(obj instanceof byte[])
            {
                byte[] array=(byte[])obj;
                int nStrLen = array.length;
                StringBuffer buf = new StringBuffer(array.length*2 + 2);
                buf.append('0');
                buf.append('x');
                for(int i=0;i<nStrLen;i++)
                {
                    // The >>> works on the sign-extended int, but the 0x0F mask keeps only the
                    // high nibble, so negative bytes still yield 0 to 15; for example, 0xA0 gives
                    // 10.
                    byte high=(byte)((array[i]>>>4) & 0x0F);
                    byte low=(byte)(array[i] & 0x0F);
                    if(high<=9)
                    {
                        // high is a number from 0 to 9 here, so append writes its decimal digit.
                        buf.append(high);
                    }
                    else
                    {                          
                        buf.append ((char)('a'+high-0x0A)) ;
                    }
                    if(low<=9)
                    {
                        buf.append (low) ;
                    }
                    else
                    {
                        buf.append ((char)('a'+low-0x0A)) ;
                    }
                } 
                retStr = buf.toString();
            }
            else 
            {
                retStr = obj.toString();
            }
        } 
        return retStr;
    }
    /**
     * Accepts the integral wrapper types, Boolean as 1 or 0, and decimal text; other types such as
     * Double are reported with code 9101.
     */
    public static Long convertToLong(Object obj) throws OBaseException
    {
        Long retValue = null; 
        if (obj != null)
        {
            if ( obj instanceof Long ||
                 obj instanceof Integer ||
                 obj instanceof Short ||
                 obj instanceof Byte )
            {
                retValue = new Long(((Number)obj).longValue());
            }
            else if (obj instanceof Boolean)
            {
                boolean value = ((Boolean) obj).booleanValue();
                retValue = new Long( value ? 1 : 0 );
            }
            else if (obj instanceof String)
            {
                // parseLong does not trim and rejects fractions, so " 7" or "1.5" throw
                // NumberFormatException.
                retValue = new Long(Long.parseLong((String) obj));
            }
            else
            {
                Logger.logFatal( 0, 
                                 9101, 
                                 UniverLanguage.getString("LogicalBR.ObjectConverter.3") + obj.getClass() + UniverLanguage.getString("LogicalBR.ObjectConverter.4"));
            }
        } 
        return retValue;
    }

    /**
     * Only a Boolean is accepted; the text "true" is reported with code 9101 rather than parsed.
     */
    public static Boolean convertToBoolean(Object obj) throws OBaseException
    {
        Boolean retValue = null; 
        if (obj != null) {
            if (obj instanceof Boolean) {
				retValue = (Boolean)obj;
			} else {
				Logger.logFatal(0, 9101,
						UniverLanguage.getString("LogicalBR.ObjectConverter.5")
								+ obj.getClass()
								+ UniverLanguage.getString("LogicalBR.ObjectConverter.6"));
			}
        } 
        return retValue;
    }

    /**
     * Returns null for null input.
     */
    public static Integer convertToInteger(Object obj) throws OBaseException
    {
        Integer retValue = null; 
        Long longObj = convertToLong(obj);
        if (longObj == null)
            return null;
        // Range check against int; for example, 3000000000L exceeds Integer.MAX_VALUE and is
        // reported with code 9102.
        if (longObj<=Integer.MAX_VALUE&&longObj>=Integer.MIN_VALUE) {
			retValue = new Integer(longObj.intValue());
		} else {
			Logger.logFatal(0, 9102,
					UniverLanguage.getString("LogicalBR.ObjectConverter.7")
							+ obj.getClass()
							+ UniverLanguage.getString("LogicalBR.ObjectConverter.8"));
		}
        return retValue;
    }

    /**
     * A String[] is returned as the same array, and must be tested first because it is also an
     * Object[]. Any other Object[] is converted element by element, with nulls staying null.
     */
    public static String[] convertToStrArray(Object obj) throws OBaseException
    {
        String[] array = null;
        if (obj instanceof String[])
        {
            array = (String[]) obj;
        }
        else if (obj instanceof Object[])
        {
            Object tmpArray[] = (Object[]) obj;
            array = new String[tmpArray.length];
            for (int i = 0; i < tmpArray.length; i++)
            {
                array[i] = convertToString(tmpArray[i]);
            }
        }
        else if (obj != null)
        {
            // parses a literal of the form {'a','b',...}
            String  strArray = convertToString(obj);
            if (strArray.trim().startsWith("{") && strArray.trim().endsWith("}"))
            {
                // StringTokenizer skips empty tokens, so "{}" gives an empty array and
                // "{'a',,'b'}" gives two elements; a comma inside quotes still splits. For
                // example, "{'x', 'y'}" yields x and y.
                StringTokenizer strToken = new StringTokenizer(strArray.trim().substring(1,strArray.trim().length()-1),",");
                array = new String[strToken.countTokens()];
                int i = 0;
                while (strToken.hasMoreTokens())
                {
                    String tempStr = strToken.nextToken().trim();
                    if (tempStr.startsWith("'") && tempStr.endsWith("'"))
                    {
                        array[i] = tempStr.substring(1,tempStr.length()-1);
                    }
                    else
                    {
                        Logger.logFatal(0, 9103,
                        					UniverLanguage.getString("LogicalBR.ObjectConverter.14")
											+ strArray
											+ UniverLanguage.getString("LogicalBR.ObjectConverter.15"));
                    }
                    i++ ;
                }
            }
            else
            {
                Logger.logFatal(0, 9103, 
                					UniverLanguage.getString("LogicalBR.ObjectConverter.16")
									+ strArray
									+ UniverLanguage.getString("LogicalBR.ObjectConverter.17"));
            }
        }
        return array;
    }

    /**
     * Mirrors convertToStrArray for Integer, sending each element or token through
     * convertToInteger.
     */
    public static Integer[] convertToIntArray(Object obj) throws OBaseException
    {
        Integer intArray[] = null;
        if (obj instanceof Integer[])
        {
            intArray = (Integer[]) obj;
        }
        else if (obj instanceof Object[])
        {
            Object tmpArray[] = (Object[]) obj;
            intArray = new Integer[tmpArray.length];
            for (int i = 0; i < tmpArray.length; i++)
            {
                intArray[i] = convertToInteger(tmpArray[i]);
            }
        }
        else if (obj != null)
        {
            String strArray = convertToString(obj);
            if (strArray.trim().startsWith("{") && strArray.trim().endsWith("}"))
            {
                StringTokenizer intToken = new StringTokenizer(strArray.trim().substring(1,strArray.trim().length()-1),",");
                intArray = new Integer[intToken.countTokens()];
                int i = 0;
                while (intToken.hasMoreTokens())
                {
                    // Tokens are parsed as plain numbers, so "{1, 2}" gives 1 and 2, while a
                    // quoted '1' throws NumberFormatException.
                    intArray[i] = convertToInteger(intToken.nextToken().trim());
                    i++ ;
                }
            }
            else
            {
                Logger.logFatal(0, 9104, 
                							UniverLanguage.getString("LogicalBR.ObjectConverter.21")
											+ strArray
											+ UniverLanguage.getString("LogicalBR.ObjectConverter.22"));
            }
            
        }
        return intArray;
    }

    

    // doubles every single quote so the bytes can be used inside a quoted literal
    public static byte[] converToImportString(byte[] origin)
    {
        int length = origin.length;
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int start = 0;
        for (int i = 0; i < length; i++)
        {
            if (origin[i] == '\'')
            {
                // Copies the run up to and including the quote, then writes a second quote; for
                // example, it's becomes it''s.
                result.write(origin, start, i - start + 1);
                result.write('\'');
                start = i + 1;
            }
        }
        // Writes the tail after the last quote, or the whole input when it has none; an empty
        // array gives an empty result.
        result.write(origin, start, origin.length - start);
        return result.toByteArray();
    }
}
