/*
 * Writes a two-row zip backup with one CLOB column, then runs an anonymous AbstractPersistor over
 * it. The persistor keeps each LOB stream in persistLobType and reads none of them until persist.
 * init sets the single column and its type, and hasNextRow allows two rows. The test expects
 * startPersist to hand both streams to persist, with the first still giving its own value after
 * the second row has been read.
 */
package com.fenvevo.bkrs.file.aaresultset;

import static com.fenvevo.bkrs.DbTestSupport.HOME;
import static com.fenvevo.bkrs.DbTestSupport.newFile;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.fenvevo.bkrs.db.ColData;
import com.fenvevo.bkrs.file.util.CompressBackupFile;

/**
 * The rows of a zip backup as a persistor reads them: a LOB value's stream stays open until the
 * batch is sent, as an import handler that reads the streams when it executes needs.
 */
public class AbstractPersistorTest {

    @Test
    public void lobValuesOfOneBatchKeepTheirOwnContent() throws Exception {
        new File(HOME, "temp").mkdirs();
        File f = newFile("lobs.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("data.osr"));
            DataOutputStream out = new DataOutputStream(zip);
            // Each row is written as a byte 3, then the value's length as a long, then its bytes,
            // so "first" takes 1+8+5 = 14 bytes and "second" takes 15.
            for (String v : new String[] { "first", "second" }) {
                out.writeByte(3);
                out.writeLong(v.length());
                out.writeBytes(v);
            }
            out.flush();
        }
        final ColData col = new ColData();
        col.setColType("CLOB");
        final List<InputStream> streams = new ArrayList<InputStream>();
        final List<String> sent = new ArrayList<String>();
        new AbstractPersistor(new CompressBackupFile(f, "r"), null, 1) {
            int rows = 0;

            protected void init() {
                columnList = Arrays.asList(col);
                columnTypes = initColumnsType(columnList);
            }

            public boolean hasNextRow() {
                // The post-increment gives true for rows 0 and 1 and false from the third call on,
                // so exactly two rows are read.
                return rows++ < 2;
            }

            protected void persistLobType(int column, int type, long length, long total, InputStream is) {
                // The stream is only kept here, so nothing is read before persist runs.
                streams.add(is);
            }

            protected void persist() {
                try {
                    for (InputStream is : streams) {
                        DataInputStream in = new DataInputStream(is);
                        // The stream is expected to start at the length long, which says how many
                        // value bytes follow, e.g. 5 for "first".
                        byte[] b = new byte[(int) in.readLong()];
                        in.readFully(b);
                        sent.add(new String(b, "UTF-8"));
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            public void worksBeforeRow() {
            }

            public void initSaver() {
            }

            protected void endRow() {
            }

            protected void worksOnFinish() {
            }

            protected void persistNull(int column, int type) {
            }

            protected void persistGeneralType(int column, int type, long length, String value) {
            }

            protected boolean notRealPersist() {
                return false;
            }
        }.startPersist();
        // Both values are expected in row order, each from its own stream: a shared or overwritten
        // stream could not give "first" and then "second".
        assertEquals(Arrays.asList("first", "second"), sent);
    }
}
