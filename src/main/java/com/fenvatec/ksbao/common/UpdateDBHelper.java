/*
 * Applies an update SQL file to a subject database. It reads the file as UTF-8, splits it into
 * statements and runs them all in one transaction, so any failure rolls back every statement.
 * Errors are only logged, and the caller gets no result.
 */
package com.fenvatec.ksbao.common;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 增量更新：在科目数据库上执行更新包中的SQL语句
 */
public class UpdateDBHelper {

	private static final String TAG = UpdateDBHelper.class.getName();

	/**
	 * 按分号拆分SQL文件（单引号字符串中的分号除外），在一个事务中逐条执行
	 *
	 * @param dbPath
	 *            数据库文件
	 * @param sqlFilePath
	 *            SQL文件
	 */
	public static void executeUpdate(String dbPath, String sqlFilePath) {
		SQLiteDatabase db = null;
		try {
			String sql = new String(Files.readAllBytes(new File(sqlFilePath).toPath()),
					StandardCharsets.UTF_8);
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			db.beginTransaction();
			boolean quoted = false;
			// i runs one past the end so the text after the last semicolon is run too, and the
			// length test comes first so charAt never reads out of range. Example: "A;B 'x;y';"
			// gives A and B 'x;y', because the quoted semicolon is skipped; blank pieces are
			// dropped.
			for (int i = 0, start = 0; i <= sql.length(); i++) {
				if (i == sql.length() || sql.charAt(i) == ';' && !quoted) {
					String statement = sql.substring(start, i);
					if (statement.trim().length() > 0)
						db.execSQL(statement);
					start = i + 1;
				} else if (sql.charAt(i) == '\'') {
					// A doubled quote ('') toggles twice, so an escaped quote inside a string
					// leaves the state correct.
					quoted = !quoted;
				}
			}
			db.setTransactionSuccessful();
			Log.i(TAG, "执行增量SQL完成：" + sqlFilePath);
		} catch (Exception e) {
			Log.e(TAG, "执行增量SQL失败：" + sqlFilePath, e);
		} finally {
			if (db != null) {
				// Without setTransactionSuccessful, endTransaction rolls back.
				if (db.inTransaction())
					db.endTransaction();
				db.close();
			}
		}
	}
}
