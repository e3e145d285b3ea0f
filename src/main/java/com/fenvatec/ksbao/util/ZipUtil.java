/*
 * Extracts every entry of a zip file into a directory, creating folders as needed and overwriting
 * existing files.
 */
package com.fenvatec.ksbao.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtil {

	/**
	 * 把zip解压到toDir，文件名按charset（如GBK）解码
	 */
	public static void unzip(String zip, String toDir, String charset) throws IOException {
		// Entry names are decoded with the given charset; an unknown charset name throws before
		// the file is opened.
		ZipFile zipFile = new ZipFile(new File(zip), Charset.forName(charset));
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(toDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made here too, because a file entry can come before its
				// directory entry or have none at all.
				out.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				try {
					Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
