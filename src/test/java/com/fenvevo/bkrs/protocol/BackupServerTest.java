package com.fenvevo.bkrs.protocol;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;

import org.junit.Test;

/** BackupServer receives a backup request over a socket, as BackupClient sends it, and runs it. */
public class BackupServerTest {

    @Test
    public void requestOverSocketWritesItsBackupFile() throws Exception {
        sql("drop schema if exists h11srv cascade", "create schema h11srv",
                "create table h11srv.t1(id int primary key, name varchar(20))",
                "insert into h11srv.t1 values (1, 'a'), (2, 'b')");
        // The constructor serves port 2555 forever.
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    new BackupServer();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        server.setDaemon(true);
        server.start();

        File file = newFile("srv.osr");
        File log = new File(file.getPath() + ".err");
        // Options joined by single spaces and ended by a newline, as BackupClient forms them.
        StringBuilder request = new StringBuilder();
        for (String a : withLogin("level=TABLE", "tables=(H11SRV.T1)", "file=" + file, "log=" + log)) {
            request.append(request.length() > 0 ? " " : "").append(a);
        }
        request.append("\n");
        System.setProperty("bkrs.server.host", "127.0.0.1");
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                // Returns once the server has answered, i.e. after the backup.
                BackupClient.executeBackup(request.toString());
                break;
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }

        assertTrue(file.length() > 0);
        // The request's trailing newline does not end up in the log file's name.
        assertTrue(log.isFile());
    }
}
