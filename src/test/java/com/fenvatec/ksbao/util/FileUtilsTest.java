/*
 * Checks FileUtils path, size, type and delete helpers on files under the cache dir, then the
 * update flow. That flow covers the package path beside the main DB, unpacking a full package with
 * a nested images zip, an incremental images zip, a SQL script applied to the main DB, and the APK
 * install intent. Zips are written with the GBK charset, so entry names with Chinese characters
 * are stored in GBK.
 */
package com.fenvatec.ksbao.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class FileUtilsTest extends AppTestCase {

	private File dir(String name) {
		return new File(app().getCacheDir(), name);
	}

	/**
	 * Writes a zip holding one entry with the given bytes.
	 */
	private static void zip(File zip, String entry, byte[] data) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(data);
			out.closeEntry();
		}
	}

	private static File write(File file, String text) throws Exception {
		// Files.write does not create parent folders, so buildFile runs first to make the nested
		// ones.
		FileUtils.buildFile(file.getPath(), false);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void pathsSizesTypesAndDeletes() throws Exception {
		File root = dir("fu");
		File db = write(new File(root, "a/b/YWXY.db"), "db");
		write(new File(root, "a/b/YWXY.db-journal"), "j");
		write(new File(root, "a/b/c/deeper.txt"), "xyz");
		// For a file the result is its folder plus a separator; for a folder path it is that
		// folder plus a separator.
		assertEquals(new File(root, "a/b").getPath() + File.separator, FileUtils.getFilePath(db.getPath()));
		assertEquals(new File(root, "a/b/c").getPath() + File.separator, FileUtils.getFilePath(new File(root, "a/b/c").getPath()));
		assertEquals(3, FileUtils.getDirSize(new File(root, "a/b")));
		// The type is the text after the last dot, or the whole name when there is none.
		assertEquals("gz", FileUtils.getFileType("/x/data.tar.gz"));
		assertEquals("README", FileUtils.getFileType("/x/README"));
		// Deleting the DB also removes its -journal sibling; a second delete returns false because
		// the file is gone.
		assertTrue(FileUtils.deleteFile(db.getPath()));
		assertFalse(new File(root, "a/b/YWXY.db-journal").exists());
		assertFalse(FileUtils.deleteFile(db.getPath()));
		FileUtils.deleteDir(root.getPath());
		assertFalse(root.exists());
		assertEquals("序列化", FileUtils.deserialize(FileUtils.serialize("序列化")));
	}

	@Test
	public void updatePackagesUnzipAndRunSql() throws Exception {
		String mainDb = app().getSession().getSubject().getMainDbPath();
		// The package is named after the last part of the URL and placed in the main DB's folder.
		String updatePath = FileUtils.getUpdatePath(app(), new UpdateInfo("http://127.0.0.1:8023/API/Update/all_YWXY.zip", null));
		assertEquals(new File(new File(mainDb).getParent(), "all_YWXY.zip").getPath(), updatePath);

		// the whole package: its DB unzipped beside it, the images' zip into the image dir and then gone
		File images = new File(new File(updatePath).getParent(), "ImgDir_YWXY.zip");
		zip(images, "图片/鹦鹉.png", new byte[] { 1, 2 });
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(updatePath), Charset.forName("GBK"))) {
			out.putNextEntry(new ZipEntry("ImgDir_YWXY.zip"));
			out.write(Files.readAllBytes(images.toPath()));
			out.putNextEntry(new ZipEntry("题库.db"));
			// The DB entry holds the single byte 7.
			out.write(7);
		}
		// The inner zip exists only inside the package, so any copy on disk afterwards would come
		// from dealAllDBZip.
		images.delete();
		FileUtils.dealAllDBZip(new UpdateInfo(null, updatePath), app());
		assertTrue(new File(new File(updatePath).getParent(), "题库.db").exists());
		assertTrue(new File(app().getDBImagePath(), "图片/鹦鹉.png").exists());
		assertFalse(images.exists());

		File increment = dir("img_inc.zip");
		zip(increment, "新图.png", new byte[] { 3 });
		FileUtils.dealIncrementImage(app(), new UpdateInfo(null, increment.getPath()));
		assertTrue(new File(app().getDBImagePath(), "新图.png").exists());

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mainDb, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS Test (id INTEGER, title TEXT)");
		db.close();
		// The quoted value contains a semicolon, and the row must keep it intact after the script
		// runs.
		File sql = write(dir("inc.sql"), "DELETE FROM Test;\nINSERT INTO Test VALUES (1, '先喂食; 再训练');");
		FileUtils.dealIncrementDB(app(), new UpdateInfo(null, sql.getPath()));
		db = SQLiteDatabase.openDatabase(mainDb, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT title FROM Test ORDER BY id", null);
		assertTrue(c.moveToFirst());
		assertEquals("先喂食; 再训练", c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void installApkOnlyWhenTheFileIsThere() throws Exception {
		// A missing file only toasts and starts nothing.
		FileUtils.dealInstallApk(app(), dir("none.apk").getPath());
		assertEquals("安装主程序失败，找不到主程序文件，请尝试重新更新。", lastToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		File apk = write(dir("ywjx.apk"), "apk");
		FileUtils.dealInstallApk(app(), apk.getPath());
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data is a file URI built from the path, with the package-archive MIME type.
		assertEquals("file://" + apk.getPath(), intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}
}
