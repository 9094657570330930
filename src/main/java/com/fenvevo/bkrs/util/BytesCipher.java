/*
 * Encrypts and decrypts byte arrays with DES from the standard JCE, taking the key as raw bytes on
 * each call. generateKey produces such a key. Every encrypt and decrypt call rebuilds the
 * SecretKey through DESKeySpec and SecretKeyFactory, so no cipher state is kept between calls.
 * main runs a file round trip with GlobalConst.KEY, and readFile loads a whole file into memory.
 */
package com.fenvevo.bkrs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 文件加密解密工具类
 */
public class BytesCipher {
	/**
	 * 声明加密method
	 */
	private static String algorithm = "DES";

	/**
	 * 生成key
	 */
	public static byte[] generateKey() throws Exception {
		// Returns the encoded 8-byte DES key, in the form the encrypt and decrypt methods accept
		// as keyArray.
		SecureRandom random = new SecureRandom();
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		kg.init(random);
		return kg.generateKey().getEncoded();
	}

	/**
	 * 利用key加密byte[]数据
	 */
	public static byte[] encrypt(byte[] data, byte[] keyArray) throws Exception {
		SecureRandom random = new SecureRandom();
		// DESKeySpec reads the first 8 bytes of keyArray and throws InvalidKeyException if fewer
		// are given.
		DESKeySpec desKey = new DESKeySpec(keyArray);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey secretKey = keyFactory.generateSecret(desKey);
		// "DES" alone selects the provider's default mode and padding, ECB with PKCS5 padding in
		// the standard SunJCE provider. Output is therefore padded to a multiple of 8 bytes, e.g.
		// 13 input bytes give 16.
		Cipher cp = Cipher.getInstance(algorithm);
		cp.init(Cipher.ENCRYPT_MODE, secretKey, random);
		return cp.doFinal(data);
	}

	/**
	 * 利用key解密byte[]数据
	 */
	public static byte[] decrypt(byte[] data, byte[] keyArray) throws Exception {
		SecureRandom random = new SecureRandom();
		DESKeySpec desKey = new DESKeySpec(keyArray);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey securekey = keyFactory.generateSecret(desKey);
		Cipher cp = Cipher.getInstance(algorithm);
		// Decryption needs the same key bytes and the whole ciphertext; a wrong key or truncated
		// input normally fails the padding check with BadPaddingException.
		cp.init(Cipher.DECRYPT_MODE, securekey, random);
		return cp.doFinal(data);
	}

	/**
	 * 利用key加密byte[]数据
	 */
	public static byte[] encrypt(byte[] data, byte[] keyArray, int offset, int length) throws Exception {
		SecureRandom random = new SecureRandom();
		DESKeySpec desKey = new DESKeySpec(keyArray);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey secretKey = keyFactory.generateSecret(desKey);
		Cipher cp = Cipher.getInstance(algorithm);
		cp.init(Cipher.ENCRYPT_MODE, secretKey, random);
		// Only data[offset] through data[offset+length-1] is processed, and the result is a new
		// array of the padded size.
		return cp.doFinal(data, offset, length);
	}

	/**
	 * 利用key解密byte[]数据
	 */
	public static byte[] decrypt(byte[] data, byte[] keyArray, int offset, int length) throws Exception {
		SecureRandom random = new SecureRandom();
		DESKeySpec desKey = new DESKeySpec(keyArray);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey securekey = keyFactory.generateSecret(desKey);
		Cipher cp = Cipher.getInstance(algorithm);
		cp.init(Cipher.DECRYPT_MODE, securekey, random);
		return cp.doFinal(data, offset, length);
	}

	public static void main(String[] args) throws Exception {
		// Encrypts a file's bytes, writes them out, reads them back and writes the decrypted bytes
		// to a third file, whose contents should then match the source.
		byte[] key = GlobalConst.KEY;

		//加密
		byte[] datas = OperaFile.readFileByAllBytes("C:\\Users\\someuser\\Desktop\\test.txt");
		byte[] datasE = encrypt(datas, key);
		OperaFile.writeFileByBytes("D:\\temp\\test.txt", datasE);

		File f = new File("D:\\temp\\test1.txt");
		OutputStream opSream = new FileOutputStream(f);

		byte[] datas1 = OperaFile.readFileByBytes("D:\\temp\\test.txt");
		byte[] datas2 = decrypt(datas1, key);
		opSream.write(datas2);
		opSream.close();
	}

	private static byte[] readFile(String filename) throws Exception {

		// 从文件输入流获取文件通道
		try {
			File file = new File(filename);

			FileInputStream in = new FileInputStream(file);
			FileChannel fc = in.getChannel();

			// 为缓冲区分配空间
			int fileSize = (int) fc.size();
			// fc.size() is cast to int above, matching the int capacity of a ByteBuffer.
			ByteBuffer b = ByteBuffer.allocateDirect(fileSize);

			// 从通道中读取文件到缓冲区
			fc.read(b);

			// 设置缓冲区访问指针
			b.flip();
			// flip set the limit to the bytes read, and the loop copies them out one at a time.
			byte[] data = new byte[fileSize];

			for (int i = 0; i < fileSize; i++) {
				data[i] = b.get();
			}
			b.clear();
			// 关闭连接
			fc.close();
			in.close();

			return data;
		} catch (FileNotFoundException e1) {
			// FileNotFoundException must be caught before IOException because it is a subclass.
			// Both are rethrown as a plain Exception with a fixed message, without the original
			// cause.
			throw new Exception("\u6587\u4ef6\u672a\u627e\u5230");
		} catch (IOException e) {
			throw new Exception("\u6587\u4ef6\u64cd\u4f5c\u9519\u8bef");
		}

	}

}
