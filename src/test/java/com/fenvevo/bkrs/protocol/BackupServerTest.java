package com.fenvevo.bkrs.protocol;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * BackupServer receives a backup request over a socket, as BackupClient sends it, and runs it. The
 * client's own test runs first, on port 2555 before the server takes it for good.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupServerTest {

    /**
     * The a_ prefix with NAME_ASCENDING runs this first, while port 2555 is still free for the
     * test to listen on.
     */
    @Test
    public void a_clientClosesItsConnectionOnceAnswered() throws Exception {
        // BackupClient takes the server host from this property.
        System.setProperty("bkrs.server.host", "127.0.0.1");
        try (ServerSocket peer = new ServerSocket(BackupServer.server_port)) {
            new Thread(() -> {
                try {
                    BackupClient.executeBackup("x");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            try (Socket s = peer.accept()) {
                // The timeout makes a client that never closes fail the test instead of hanging
                // it.
                s.setSoTimeout(10000);
                // This is the whole request for "x": 5 bytes, consumed before the signal is
                // answered.
                new DataInputStream(s.getInputStream()).readFully(new byte[5]);
                s.getOutputStream().write(BackupServer.signal);
                // -1 shows the client closed its end after reading the answer.
                assertEquals(-1, s.getInputStream().read());
            }
        }
    }

    /**
     * The timeout bounds the test, since the server thread never returns.
     */
    @Test(timeout = 60000)
    public void requestOverSocketWritesItsBackupFile() throws Throwable {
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
        // As a daemon, the server thread does not keep the JVM alive after the tests.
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
        // The server may not be listening yet, so connection refusals are retried for up to 10 s.
        // Any other error fails at once.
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

        // A client that goes away before its whole request is sent leaves the server serving.
        try (Socket s = new Socket("127.0.0.1", BackupServer.server_port)) {
            // The request announces its full length but sends only part of it, and the socket then
            // closes.
            BackupClient.writeInt(s.getOutputStream(), request.length());
            s.getOutputStream().write("-USYSDBA".getBytes("GBK"));
        }
        // The same request again is refused (its backup file exists), and the client is told so.
        String refused = printed(() -> BackupClient.executeBackup(request.toString()));
        assertTrue(refused, refused.contains("导出失败"));
        File next = newFile("srv2.osr");
        // A new file name makes the same request succeed, which shows the server still serves
        // after the broken client and the refusal.
        String ok = printed(() -> BackupClient.executeBackup(request.toString().replace(file.getPath(), next.getPath())));
        assertFalse(ok, ok.contains("导出失败"));
        assertTrue(next.length() > 0);
    }
}
