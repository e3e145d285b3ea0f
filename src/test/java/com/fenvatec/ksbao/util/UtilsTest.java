/*
 * Round-trips a file through DES_EncryptUtil and DES_DencryptUtil, and checks ImageUtils category
 * icons and ApiUtils URL formatting.
 */
package com.fenvatec.ksbao.util;

import static org.junit.Assert.*;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilsTest extends AppTestCase {

	@Test
	public void encryptAndDecryptFiles() throws Exception {
		File dir = new File(app().getCacheDir(), "des");
		dir.mkdirs();
		byte[] plain = new byte[2500];
		// i * 7 cut to a byte gives varied values; at index 73, 511 has the low byte 0xFF.
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7);
		File file = new File(dir, "a.mp4");
		Files.write(file.toPath(), plain);
		new DES_EncryptUtil().Video_Encrypt(dir.getPath() + "/", "a.mp4");
		byte[] shifted = Files.readAllBytes(file.toPath());
		// Encryption rewrites the file in place and appends a four-byte ASCII trailer.
		assertEquals(plain.length + 4, shifted.length);
		assertEquals(0, shifted[73]); // 0xFF wraps to 0
		assertEquals("ytrj", new String(shifted, plain.length, 4, "US-ASCII"));
		DES_DencryptUtil des = new DES_DencryptUtil();
		// The offset 4 matches the trailer length; the call returns the destination path and
		// creates the out folder.
		assertEquals(dir + "/out/a.mp4", des.decryptFile(file.getPath(), dir + "/out/a.mp4", 4));
		assertArrayEquals(plain, Files.readAllBytes(new File(dir, "out/a.mp4").toPath()));
		des.Video_Dencrypt(dir.getPath() + "/", dir.getPath() + "/plain/", "a.mp4");
		assertArrayEquals(plain, Files.readAllBytes(new File(dir, "plain/a.mp4").toPath()));
		// A missing source gives null, and Video_Dencrypt then creates no output folder.
		assertNull(des.decryptFile(dir + "/none.mp4", dir + "/out/none.mp4", 6));
		des.Video_Dencrypt(dir.getPath() + "/", dir.getPath() + "/out2/", "none.mp4");
		assertFalse(new File(dir, "out2").exists());
	}

	@Test
	public void categoryIconsAndUrls() {
		assertEquals(R.drawable.category_yiyao, ImageUtils.getTopCategoryIcon("HuShi"));
		// An empty key yields the same icon as "HuShi".
		assertEquals(R.drawable.category_yiyao, ImageUtils.getTopCategoryIcon(""));
		assertEquals(R.drawable.category_jianzhu, ImageUtils.getTopCategoryIcon("gongcheng"));
		assertEquals(R.drawable.category_caikuai, ImageUtils.getTopCategoryIcon("jingjishi"));
		// A key outside the other groups gets category_qita.
		assertEquals(R.drawable.category_qita, ImageUtils.getTopCategoryIcon("yingwu"));
		// formatUrl joins the base URL with the formatted string resource; noBaseformatUrl returns
		// a full URL as well.
		assertEquals("http://127.0.0.1:8023/API/ChapterTests/101/2", ApiUtils.formatUrl(app(), R.string.get_chapter_tests, "101", 2));
		assertEquals("http://127.0.0.1:8023/API/Login?name=a&pwd=b", ApiUtils.noBaseformatUrl(app(), R.string.get_login, "a", "b"));
	}
}
