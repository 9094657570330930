package com.fenvevo.bkrs.util;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Local file operation tool class
 *
 */
public class OperaFile
{

    /**
     * Write array of bytes into local file
     * 
     * @param file:
     *            file path
     * @param b:
     *            file content byte array
     * @throws OBaseException
     */
    public static void writeFileByBytes(String file, byte[] b)
            throws OBaseException
    {
        // The stream is opened inside the try so a bad path is logged rather than thrown; on
        // failure the file may be left created but empty or partly written.
        OutputStream os = null;
        try
        {
            os = new FileOutputStream(file);
            os.write(b);
        }
        catch (Exception e)
        {
            // Errors are passed to the logger instead of being rethrown, so callers learn of a
            // failed write only through whatever the logger does with code 1002.
            Logger.logFatal(0, 1002, e);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    Logger.logFatal(0, 1002, e);
                }
            }
        }
    }

    /**
     * Read local file contents in a single read of the available bytes
     * 
     * @param file
     *            :local file path
     * @return file content, or null if the file could not be opened
     * @throws OBaseException
     */
    public static byte[] readFileByBytes(String file) throws OBaseException
    {
        InputStream is = null;
        byte[] b = null;
        try
        {
            is = new FileInputStream(file);
            // The array is sized from available(), and a single read fills it; a read that returns
            // fewer bytes leaves the tail of the array as zeros.
            b = new byte[is.available()];
            is.read(b);
        }
        catch (Exception e)
        {
            Logger.logFatal(0, 1002, e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    Logger.logFatal(0, 1002, e);
                }
            }
        }
        // Null here means the file could not be opened or sized; an empty file gives a zero-length
        // array, not null.
        return b;
    }

    /**
     * Read local file contents until the end of the stream
     * 
     * @param file
     *            :local file path
     * @return file content, or null if nothing was read
     * @throws OBaseException
     */
    public static byte[] readFileByAllBytes(String file) throws OBaseException
    {
        InputStream is = null;
        byte[] b = null;
        try
        {
            is = new FileInputStream(file);
            // Chunks of up to 1024000 bytes are read and appended to the result each time.
            byte[] bbuf = new byte[1024000];
            int hasRead = 0;
            // Starting from an empty array lets the first pass copy zero old bytes without a
            // special case.
            byte[] temp = new byte[] { };
            while ((hasRead =is.read(bbuf,0,bbuf.length)) != -1)
            {
                // Each chunk allocates a new array and copies everything read so far, so a file
                // read in n chunks copies earlier data n times.
                b = new byte[temp.length+hasRead];
                System.arraycopy(temp, 0, b, 0, temp.length);
                System.arraycopy(bbuf, 0, b, temp.length, hasRead);
                temp = b;
            }
        }
        catch (Exception e)
        {
            Logger.logFatal(0, 1002, e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    Logger.logFatal(0, 1002, e);
                }
            }
        }
        // An empty file never enters the loop, so b stays null rather than becoming a zero-length
        // array.
        return b;
    }

    /**
     * Read from a file by row, skipping empty lines
     * 
     * @param file
     *            :local file path
     * @return non-empty lines of the file
     * @throws OBaseException
     */
    public static List<String> readFileByLines(String file) throws OBaseException
    {
        List<String> listStr = new ArrayList<String>();
        File fi = new File(file);
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(fi));
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // Only lines of length zero are dropped; lines of spaces are kept.
                if (line.equals(""))
                {
                    continue;
                }
                listStr.add(line);
            }
            // The reader is closed here and again in finally; closing a closed reader is harmless.
            reader.close();
        }
        catch (IOException e)
        {
            Logger.logFatal(0, 1002, e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    Logger.logFatal(0, 1002, e);
                }
            }
        }
        // On an I/O error the lines read so far are returned, so a partial list cannot be told
        // apart from a short file.
        return listStr;
    }

    /**
     * Write the given strings to a file, one after another
     * 
     * @param file
     *            :local file path
     * @param strs
     *            :list of strings to be written
     * @throws OBaseException
     */
    public static void writeFileByLines(String file, List<String> strs)
            throws OBaseException
    {
        File fi = new File(file);
        FileWriter writer = null;
        try
        {
            writer = new FileWriter(fi);
            // No separators are added between strings; callers must include their own line
            // endings.
            for (String s : strs)
            {
                writer.write(s);
            }
            writer.close();
        }
        catch (IOException e)
        {
            Logger.logFatal(0, 1002, e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    Logger.logFatal(0, 1002, e);
                }
            }
        }
    }

    /**
     * Checks whether the path denotes an existing regular file
     * 
     * @param file
     *            :localfile path
     * @return true if the path is a regular file
     */
    public static boolean isFile(String file)
    {
        File fi = new File(file);
        return fi.isFile();
    }

    /**
     * Modify file permissions
     * @param file
     *           : file path
     * @throws OBaseException
     */
	public static void modifyFilePermissions(String file) throws OBaseException {
		//chmod 400, read-only
		Runtime rt = Runtime.getRuntime();
	    try {
			// Waiting for chmod makes the mode change finish before the method returns; its exit
			// status is not checked, so a failed chmod is not reported.
			rt.exec(new String[] { "chmod", "400", file }).waitFor();
		} catch (Exception e) {
			// Failures are logged at error level only and the method returns normally.
			Logger.logError(0, 1002, e);
		}
	}
}
