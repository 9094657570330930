/*
 * Loads the debug and exception-printing switches from a classpath properties resource when the
 * class initializes, and exposes them through static getters and setters. The static block calls
 * loadFromFile, which fills the shared prop and then derives both switches. If loading fails, the
 * failure is logged with code 7007 and both switches keep their false defaults.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.io.InputStream;
import java.util.Properties;

/**
 * Get the system configuration file to determine if the debugging mode is set
 *
 * 
 */
public class VersionConfig
{
	private static boolean debugVersion = false;
	private static boolean printException = false; // exception output

	private static Properties prop = new Properties();

	/**
	 * Only Exception is caught here; the Error that getConfigValue throws for a missing key
	 * escapes the initializer and makes class initialization fail.
	 */
	static
	{
		try
		{
			loadFromFile();
		}
		catch(Exception ex)
		{
			try
			{
				Logger.logError(0, 7007, ex);
			}
			catch (OBaseException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// Load from the classpath resource
	public static void loadFromFile() throws java.io.IOException
	{
		// getResourceAsStream returns null when the resource is absent, and Properties.load then
		// throws NullPointerException, which the static block logs.
		InputStream is = VersionConfig.class.getResourceAsStream("/com/fenvevo/bkrs/util/versionConfig.properties");
		prop.load(is);
		explainProperties(prop);
	}
	
	protected static void explainProperties(Properties prop)
	{
		String temp = getConfigValue("debugVersion");
		// Boolean parses to true only for "true" in any letter case, so "yes" or "1" give false.
		// debugVersion is assigned before printException is looked up, so it keeps its new value
		// even when the second key is missing.
		debugVersion = (new Boolean(temp)).booleanValue();
		temp = getConfigValue("printException");
		printException = (new Boolean(temp)).booleanValue();
	}
	
	private static String getConfigValue(String key)
	{
		final String temp;
		if((temp = prop.getProperty(key)) == null)
			throw new Error(UniverLanguage.getString("LogicalBR.VersionConfig.0") + key + UniverLanguage.getString("LogicalBR.VersionConfig.1"));
		
		return temp;
	}
	
	// no throw exception
	public static String getConfigValue(String key, String defaultValue)
	{
		return prop.getProperty(key, defaultValue);
	}
	
        
	public static boolean isDebugVersion()
	{
		return debugVersion;
	}
	
	public static boolean isPrintException()
	{
		return printException;
	}
	
	public static void setPrintException(boolean printException) 
	{
		VersionConfig.printException = printException;
	}
	
	public static void setDebugVersion(boolean debugVersion)
	{
		VersionConfig.debugVersion = debugVersion;
	}
	
	
}
