/*
 * Sends backup requests over TCP to BackupServer. Each request string is encoded in the server's
 * charset, prefixed by a 4-byte big-endian length, and answered by one byte that equals
 * BackupServer.signal on success. executeBatch lists the table names of one schema over JDBC,
 * builds one request line per table and calls executeBackup for each, and every request opens a
 * fresh connection. The constructor opens the socket at once, so getInput and getOutput are usable
 * right after construction.
 */
package com.fenvevo.bkrs.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BackupClient {
	private String host;
	private int port;
	private Socket connection;
	private BufferedInputStream input;
	private BufferedOutputStream output;
	
	public BackupClient(String host, int port) throws UnknownHostException,
			IOException {
		super();
		this.host = host;
		this.port = port;
		open();
	}

	/**
	 * Disables Nagle's algorithm so the small header and payload are not held back. Both streams
	 * are buffered with 8192 bytes, so output must be flushed before waiting on input.
	 */
	public void open() throws UnknownHostException, IOException {
		this.connection = new Socket(host, port);
		this.connection.setTcpNoDelay(true);
		this.input = new BufferedInputStream(this.connection.getInputStream(),
				8192);
		this.output = new BufferedOutputStream(this.connection
				.getOutputStream(), 8192);
	}

	public BufferedInputStream getInput() {
		return input;
	}

	public void setInput(BufferedInputStream input) {
		this.input = input;
	}

	public BufferedOutputStream getOutput() {
		return output;
	}

	public void setOutput(BufferedOutputStream output) {
		this.output = output;
	}

	/**
	 * Writes v as four bytes, most significant first, matching BackupServer.readInt; e.g. 300
	 * (0x0000012C) becomes 00 00 01 2C, and negative values keep their two's-complement bits.
	 */
	public static void writeInt(OutputStream out, int v) throws IOException {
		byte[] writeBuf = new byte[4];

		writeBuf[0] = (byte) ((v >>> 24) & 0xFF);
		writeBuf[1] = (byte) ((v >>> 16) & 0xFF);
		writeBuf[2] = (byte) ((v >>> 8) & 0xFF);
		writeBuf[3] = (byte) ((v >>> 0) & 0xFF);

		out.write(writeBuf);
	}

	/**
	 * Times one executeBatch run and prints whole seconds; integer division truncates, so 1999 ms
	 * prints 1s.
	 */
	public static void main(String[] args) throws UnknownHostException,
			IOException, ClassNotFoundException, SQLException {
		String request = "备份218数据库EMS模式下全部表";
		System.out.println("客户端发送请求，" + request);
		long timeBegin = System.currentTimeMillis();
		executeBatch();
		long timeEnd = System.currentTimeMillis();
		System.out.println("Waste Time = " + (timeEnd - timeBegin) / 1000 + "s");
	}

	/**
	 * The host comes from the system property bkrs.server.host with a built-in default, and the
	 * port is always BackupServer.server_port.
	 */
	public static void executeBackup(String request) throws UnknownHostException,
			IOException {
		String ip = System.getProperty("bkrs.server.host", "10.0.4.154");
		int port = BackupServer.server_port;
		BackupClient client = new BackupClient(ip, port);
		byte[] data = request.getBytes(BackupServer.charset);
		// Sends the encoded byte count, not the character count, because GBK uses two bytes for
		// many characters.
		writeInt(client.getOutput(), data.length);
		client.getOutput().write(data);
		client.getOutput().flush();
		// Reads exactly one byte: anything other than the signal, including -1 when the server
		// closes without replying, is reported as a failed export.
		if (client.getInput().read() != BackupServer.signal) {
			System.out.println(request + "导出失败");
		}
		client.connection.close();
	}

	public static void executeBatch() throws ClassNotFoundException,
			SQLException, IOException {
		// Loads the JDBC driver class by name before DriverManager is asked for a connection.
		Class.forName("com.fenvevo.Driver");
		String sql = "select tablename from INFO_SCHEM.V_SYS_table where schemaname='EMS'";
		StringBuffer buff = new StringBuffer("");
		String dir = System.getProperty("bkrs.client.dir", "d:\\users\\ems1\\");
		Connection conn = DriverManager.getConnection(
				System.getProperty("bkrs.client.url", "jdbc:oscar://10.0.5.218:2003/osrdb"), "ems", "PASSWORD");
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		// Each row yields one request of space-separated tokens naming the table, its dump file
		// and its log file under dir; the server splits requests on single spaces.
		while (rs.next()) {
			buff.append("ems/PASSWORD@db218 tables=ems.").append(
					rs.getString("tablename")).append(
					" indexes=y triggers=n constraints=y direct=y compress=n file=" + dir).append(
					rs.getString("tablename")).append(".dmp log=" + dir).append(
					rs.getString("tablename")).append(".err\n");
			executeBackup(buff.toString());
			// Empties the buffer so the next row's request does not repeat earlier lines.
			buff.delete(0, buff.length());
		}
		rs.close();
		stmt.close();
		conn.close();
	}
}
