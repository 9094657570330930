/*
 * Runs a single-threaded TCP loop that accepts one connection at a time, reads a 4-byte big-endian
 * length and then that many bytes of request text, splits the text on spaces and hands the tokens
 * to BackupMain.executeBackUp. The static Logger.bkrsHasError flag, reset before each run, decides
 * whether the one-byte signal is written back. Requests are served strictly in order, because the
 * next accept happens only after the current backup finishes and the socket closes.
 */
package com.fenvevo.bkrs.protocol;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.ui.BackupMain;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Stack;

public class BackupServer {
	public static int server_port = 2555;

	private ServerSocket serverConnection;
	private String host;
	private int port;
	private BufferedInputStream input;
	private BufferedOutputStream output;

	public static int bufferSize = 8192;

	/**
	 * dataLength, signal and charset are also used by BackupClient, so both sides must agree on
	 * them.
	 */
	public static long dataLength = 4;// 数据头定义长度
	public static int maxRequestLength = 1024 * 1024;// 请求内容的最大长度
	public static byte signal = 'C';
	public static String charset = "GBK";

	private Stack workThreadStack = new Stack();// 工作任务栈

	public BackupServer() throws IOException {
		work();
	}

	public void work() throws IOException {
		Socket connection;
		int begin;
		int current;
		byte[] lengthBuf = new byte[(int) dataLength];
		byte[] buffer = new byte[bufferSize];
		serverConnection = new ServerSocket(server_port);
		while (true) {
			connection = serverConnection.accept();
			input = new BufferedInputStream(connection.getInputStream(), 8192);
			output = new BufferedOutputStream(connection.getOutputStream(),
					8192);
			// 先读取数据头中的请求长度，再读取请求内容
			input.read(lengthBuf);
			int length = readInt(lengthBuf);
			// A set high bit in the first header byte gives a negative length; that, or anything
			// over 1 MiB, closes the connection with no reply, so the client reads end of stream.
			if (length < 0 || length > maxRequestLength) {
				connection.close();
				continue;
			}
			// E.g. a 10000-byte request replaces the 8192-byte buffer with a 10000-byte one, which
			// is shrunk back after the connection closes.
			if (length > buffer.length) {
				buffer = new byte[length];
			}
			begin = 0;
			// Reads until length bytes arrive or the stream ends; with length 100 and reads of 60
			// then 40, begin becomes 60 and the second read of 40 ends the loop.
			while (true) {
				current = input.read(buffer, begin, length - begin);
				if (current == length - begin || current < 0) {
					break;
				}
				begin += current;
			}
			String request = new String(buffer, 0, length, charset);
			String[] args = request.split(" ");
			// 请求未完整收到时不执行；备份出错时不回送成功信号
			if (current >= 0) {
				Logger.bkrsHasError = false;
				try {
					BackupMain.executeBackUp(args);
				} catch (Throwable e) {
					Logger.bkrsHasError = true;
					e.printStackTrace();
				}
				if (!Logger.bkrsHasError) {
					output.write(signal);
				}
				output.flush();
			}
			input.close();
			output.close();
			connection.close();
			if(buffer.length!=bufferSize){
				buffer = new byte[bufferSize];
			}
		}
	}

	/**
	 * Rebuilds the int written by BackupClient.writeInt and returns 0 for an array that is not
	 * exactly dataLength long. Masking with 0xff stops each byte from being sign-extended.
	 */
	public static int readInt(byte[] lengthBuf) {
		if (lengthBuf.length != dataLength)
			return 0;
		int d0 = (lengthBuf[0] & 0xff) << 24;
		int d1 = (lengthBuf[1] & 0xff) << 16;
		int d2 = (lengthBuf[2] & 0xff) << 8;
		int d3 = (lengthBuf[3] & 0xff) << 0;
		return d0 + d1 + d2 + d3;
	}

	public static void main(String[] args) throws IOException {
		new BackupServer();

	}
}
