/*
 * Reverses the one-step byte shift done by DES_EncryptUtil. decryptFile copies a source file to a
 * destination, subtracting one from each byte, and drops a given number of trailing bytes.
 * Video_Dencrypt joins a directory and a file name and calls decryptFile with an offset of 4,
 * matching the four-character marker that the encrypter appends. Both streams are closed only on
 * normal completion.
 */
package com.fenvatec.ksbao.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

/**
 * 文件解密常用方法
 *
 */
public class DES_DencryptUtil {

	Key key;

	/**
	 * 文件解密,每个字节减一
	 * 
	 * @param src
	 *            待解密文件全名
	 * @param dest
	 *            解密后文件的全名
	 * @param offset
	 *            文件末尾忽略的字节数
	 * @return 解密后文件的全名,源文件不存在时为null
	 */
	public String decryptFile(String src, String dest, int offset) throws Exception {
		String returnString = dest;

		File sFile = new File(src);
		if (sFile.exists()) {
			// 创建解密输出后的文件路径(不包含文件)
			File merge = new File(dest);
			// The destination's parent directories are created first, so FileOutputStream can open
			// a path in a directory that does not exist yet.
			if (!merge.getParentFile().exists()) {
				merge.getParentFile().mkdirs();
			}
			InputStream is = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);

			byte[] buff = new byte[1024];
			byte[] buffT = new byte[1024];
			// The trailing offset bytes are left out. A 2052-byte file with offset 4 gives 2048
			// bytes: two full 1024-byte blocks, remainder 0, bound 2.
			long fileLen = sFile.length() - offset;
			int remainder = (int) (fileLen % 1024);
			// bound is the number of 1024-byte blocks, rounded up. A file of 2504 bytes with
			// offset 4 gives fileLen 2500, remainder 452 and bound 3.
			int bound = (int) (fileLen >> 10);
			if (remainder != 0)
				bound++;
			int readByte = 0;// 读取的字节数
			for (int i = 1; i <= bound; i++) {
				readByte = is.read(buff);
				// Stops early if the source ends before bound blocks have been read.
				if (readByte <= 0)
					break;
				if (remainder != 0 && i == bound)// 最后一块只取剩余的字节
					readByte = remainder;
				for (int j = 0; j < readByte; j++) {
					// 0x00 maps back to 0xFF, undoing the encrypter's wrap of 0xFF to 0x00. Every
					// other byte is simply decremented.
					buffT[j] = buff[j] == 0 ? (byte) 0xFF : (byte) (buff[j] - 1);
				}
				out.write(buffT, 0, readByte);
			}
			out.close();
			is.close();
		} else {
			// A null return means the source was missing; no output file or directory is created.
			returnString = null;
		}
		return returnString;
	}

	/**
	 * The paths are joined by plain concatenation, so FilePath and OutPath must end with a
	 * separator. The output keeps the same file name, and decryptFile's return value is discarded.
	 */
	public void Video_Dencrypt(String FilePath, String OutPath, String fileName) throws Exception {
		File file = new File(FilePath + fileName);
		DES_DencryptUtil des = new DES_DencryptUtil();// 实例化一个对像

		if (file.isFile() && file.exists()) {
			des.decryptFile(FilePath + fileName, OutPath + fileName, 4);

		} else {
			System.out.println("文件不存在,请仔细确认!");
		}
	}

}
