/*
 * File helpers for the cache and the update flow. They build files and parent directories, compute
 * parent paths and directory sizes, delete recursively, unpack downloaded update zips into the
 * database and image directories, launch an APK install, and convert objects to and from
 * serialized bytes. getUpdatePath places a download next to the subject's main database;
 * dealAllDBZip, dealIncrementImage, dealIncrementDB and dealInstallApk then process it.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.UpdateInfo;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.common.UpdateDBHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件处理工具类
 * 
 */
public class FileUtils {

	public static String TAG = FileUtils.class.getName();

	/**
	 * 构造出文件目录
	 * 
	 * @param pathOrFile
	 *            文件路径或者整个文件
	 * @param isDir
	 *            构造目录还是文件
	 * @return
	 */
	public static File buildFile(String pathOrFile, boolean isDir) {
		// Only directories are created on disk; the file itself is returned as an unopened File.
		File out = new File(pathOrFile);
		if (isDir) {
			out.mkdirs();// 构造出所有的目录
		} else {
			if (!out.getParentFile().exists()) {// 构造出所有的父级目录
				System.out.println("nottt:" + out.getParentFile().getAbsolutePath());
				out.getParentFile().mkdirs();
				out = new File(out.getAbsolutePath());
			}
		}
		return out;
	}

	/**
	 * 获得路径或者文件的父路径(边界处理),例如：/path/index.html 返回 /path/
	 * 
	 * @param pathOrFile
	 *            路径或文件
	 * @return
	 */
	public static String getFilePath(String pathOrFile) {
		String filepath;
		File file = new File(pathOrFile);
		if (file.isDirectory())
			filepath = FileUtils.buildFile(pathOrFile, true).getAbsolutePath();
		else
			filepath = FileUtils.buildFile(pathOrFile, false).getParent();
		// lastIndexOf never equals length(), so a separator is always appended. "/data/x/main.db"
		// becomes "/data/x/".
		if (filepath.lastIndexOf(File.separator) != filepath.length())
			filepath += File.separator;
		return filepath;
	}

	public static long getDirSize(File dir) {
		// listFiles returns null when dir is not a directory, and the loop then throws. Only
		// direct files are counted; subdirectories are not added.
		File[] list = dir.listFiles();
		long len = 0;

		for (File f : list) {
			if (f.isFile())
				len += f.length();
		}
		return len;
	}

	/**
	 * 删除指定目录及其下所有文件
	 * 
	 * @param path
	 *            目录路径
	 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				// Children are deleted first, because File.delete cannot remove a directory that
				// is not empty.
				for (File file : dir.listFiles()) {
					if (file.isDirectory())
						deleteDir(file.getPath());
					else {
						file.delete();
						Log.d(TAG, "删除文件: " + file.getName());
					}
				}
			}
			// This also runs when path is a plain file, so the method deletes single files too.
			dir.delete();
			Log.d(TAG, "删除目录: " + dir.getName());
		}
	}

	/**
	 * 删除指定文件,.db文件同时删除其-journal临时文件
	 * 
	 * @param filePath
	 *            完整文件路径
	 */
	public static boolean deleteFile(String filePath) {
		boolean result = false;
		File file = new File(filePath);

		if (file.exists()) {
			// The SQLite "-journal" companion file is removed together with the .db file.
			if (filePath.toLowerCase().endsWith(".db")) {
				File temp = new File(filePath + "-journal");
				if (temp.exists()) {
					Log.i(TAG, "delete: " + temp.getAbsolutePath());
					temp.delete();
				}
			}
			Log.i(TAG, "delete: " + file.getAbsolutePath());
			// The result reflects only whether the main file was deleted.
			result = file.delete();
		}
		return result;

	}

	/**
	 * 获得文件类型
	 * 
	 * @param filePath
	 *            完整文件路径
	 * @return
	 */
	public static String getFileType(String filePath) {
		File file = new File(filePath);
		String temp = file.getName();
		// For "a.tar.gz" this returns "gz". For a name with no dot, lastIndexOf returns -1, so the
		// whole name is returned.
		return temp.substring(temp.lastIndexOf('.') + 1, temp.length());
	}

	/**
	 * 获得更新包的存储路径：主数据库目录加下载地址中的文件名
	 * 
	 * @param app
	 *            唯一的程序对象
	 * @param info
	 *            更新信息对象
	 * @return
	 */
	public static String getUpdatePath(AppContext app, UpdateInfo info) {
		String prefix = getFilePath(app.getSession().getSubject()
				.getMainDbPath());
		// Takes the last URL segment. A URL ending in "/pkg/update.zip" yields "update.zip", which
		// is placed in the main database's directory.
		String name = info.getUrl().substring(info.getUrl().lastIndexOf('/') + 1,
				info.getUrl().length());
		System.out.println("update: " + name);
		return prefix + name;
	}

	/**
	 * 处理全部数据包：解压DB及图片数据包
	 * 
	 * @param updateInfo
	 * @param app
	 * @throws IOException
	 */
	public static void dealAllDBZip(UpdateInfo updateInfo, AppContext app) throws IOException {
		String filepath = updateInfo.getDownloadPath();
		String toPath = getFilePath(filepath);
		// Entry names are decoded as GBK, and the archive is extracted into its own directory.
		ZipUtil.unzip(filepath, toPath, "GBK");
		Log.i(TAG, "解压全部DB完成");
		String mainSubname = app.getSession().getSubject().getSubname();
		// The bundled image archive is named from the subject's subname and extracted into the
		// database image directory.
		File image = new File(toPath, "ImgDir_" + mainSubname + ".zip");
		if (image.exists()) {
			ZipUtil.unzip(image.getAbsolutePath(), app.getDBImagePath(), "GBK");
			Log.i(TAG, "解压全部图片完成");
		}
		// deleteFile does nothing when the image archive is absent.
		deleteFile(image.getAbsolutePath());
	}

	/**
	 * 解压增量图片数据包
	 * 
	 * @param app
	 * @param updateInfo
	 * @throws IOException
	 */
	public static void dealIncrementImage(AppContext app, UpdateInfo updateInfo) throws IOException {
		ZipUtil.unzip(updateInfo.getDownloadPath(), app.getDBImagePath(), "GBK");
		Log.i(TAG, "解压增量图片：" + updateInfo.getDownloadPath());
	}

	/**
	 * 执行增量更新SQL
	 * 
	 * @param app
	 * @param updateInfo
	 */
	public static void dealIncrementDB(AppContext app, UpdateInfo updateInfo) {
		// 更新数据
		UpdateDBHelper.executeUpdate(app.getSession().getSubject()
				.getMainDbPath(), updateInfo.getDownloadPath());
	}

	/**
	 * 安装更新主程序
	 * 
	 * @param context
	 * @param filepath
	 *            安装包路径
	 */
	public static void dealInstallApk(Context context, String filepath) {
		File apkfile = new File(filepath);

		if (!apkfile.exists()) {
			UIHelper.toastMessage(context, "安装主程序失败，找不到主程序文件，请尝试重新更新。");
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK allows starting the activity from a Context that is not an
		// Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * 序列化对象转换为byte []
	 * 
	 * @param obj
	 * @return
	 * @throws IOException
	 */
	public static byte[] serialize(Object obj) throws IOException {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			byte[] data = bos.toByteArray();
			return data;
		} catch (IOException e) {
			Log.e(TAG, "序列化对象", e);
			// The exception is logged and rethrown, so callers still see the failure.
			throw e;
		} finally {
			if (oos != null)
				oos.close();
			if (bos != null)
				bos.close();
		}
	}

	/**
	 * 反序列化byte[]转为Object
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static Object deserialize(byte[] data) throws Exception {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			Log.e(TAG, "反序列化对象", e);
			throw e;
		} finally {
			if (bais != null)
				bais.close();
			if (ois != null)
				ois.close();
		}
	}
}
