/*
 * Transforms a file in place by adding one to each byte (0xFF wraps to 0x00) and then appending a
 * marker string. The shifted bytes are first written to a sibling file named "abc". The original
 * is then deleted and the sibling renamed over it, and the marker is appended to the end.
 * Video_Encrypt uses a fixed four-character marker, which DES_DencryptUtil later skips by ignoring
 * the last 4 bytes.
 */
package com.fenvatec.ksbao.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 文件加密常用方法
 * 
 * 此处使用后移的加密方式
 *
 */
public class DES_EncryptUtil {

	/**
	 * 文件加密,每个字节加一,加密后在文件末尾追加标记
	 * 
	 * @param osrc
	 *            数据源
	 * @param classIndex
	 *            追加在文件末尾的标记
	 * @throws Exception
	 */
	public void encryptFile(String osrc, String classIndex) throws Exception {
		File out = new File(osrc);
		String filePath = out.getPath();
		if (out.exists()) {
			// The parent directory is found by the last '/'. A path with no '/' gives -1, and
			// substring(0, -1) throws.
			int start = filePath.lastIndexOf("/");
			String outPutPath = (filePath.substring(0, start)) + "/" + "abc";
			System.out.println(outPutPath);
			File abc = new File(outPutPath);
			// 将数据流输入文件中
			InputStream is = new FileInputStream(osrc);

			// Any existing file named "abc" in the same directory is overwritten.
			OutputStream os = new FileOutputStream(outPutPath);

			byte[] buff = new byte[1024];
			byte[] buffT = new byte[1024];
			int j = 0;

			// Only the j bytes actually read are shifted and written, so a short final read adds
			// no stale buffer bytes.
			while ((j = is.read(buff)) > 0) {
				for (int i = 0; i < j; i++) {
					// 0xFF加一后回绕为0x00
					buffT[i] = buff[i] == -1 ? (byte) 0 : (byte) (buff[i] + 1);
				}
				os.write(buffT, 0, j);
				os.flush();
			}
			is.close();
			os.close();
			// Deleting and then renaming puts the shifted copy at the original path. After this
			// the original content exists only in shifted form.
			out.delete();
			abc.renameTo(out);
			// The marker is appended after the swap, so it sits unshifted after the shifted data.
			appendMethodA(osrc, classIndex);
			System.out.println("加密成功");
		}
	}

	/**
	 * 使用用RandomAccessFile在指定路径的文件后追加一段字符串
	 * 
	 * @param fileName
	 *            文件路径,该文件路径带文件自身
	 * @param appendStr
	 *            追加的内容
	 */
	public static void appendMethodA(String fileName, String appendStr) {
		// writeBytes writes the low byte of each char, so an ASCII marker of n characters adds
		// exactly n bytes. An IOException is logged and not rethrown.
		try {
			// 打开一个随机访问文件流，按读写方式
			RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
			// 文件长度（以字节为单位），长度后追加字符标记
			long fileLength = randomFile.length();

			// 将指针移到文件尾
			randomFile.seek(fileLength);
			// 追加内容
			randomFile.writeBytes(appendStr);

			// 关闭此随机访问文件流并释放与流相关的所有系统资源
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * FilePath and fileName are concatenated directly, so FilePath must end with a separator.
	 */
	public void Video_Encrypt(String FilePath, String fileName) throws Exception {


		File file = new File(FilePath + fileName);
		DES_EncryptUtil des = new DES_EncryptUtil();// 实例化一个对像

		if (file.isFile() && file.exists()) {
			des.encryptFile(FilePath + fileName, "ytrj");
		} else {
			System.out.println("文件不存在,请仔细确认!");
		}
	}
}
