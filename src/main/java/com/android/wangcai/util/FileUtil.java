/*
 * Keeps named files in the app's private files directory. prepareFile seeds a file from the asset
 * with the same name on first use, openFileStream opens it for reading, and copyStream moves the
 * bytes.
 */
package com.android.wangcai.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用私有目录(files/)下文件的读写
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	private FileUtil() {

	}

	/**
	 * files/下还没有该文件时，从assets中同名的默认文件复制一份；assets中也没有则什么都不做
	 */
	public static void prepareFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		// An existing file is never overwritten, so changes written to it later survive and a
		// newer asset is not copied over them.
		if (file.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(file);
			copyStream(in, out);
		} catch (IOException e) {
			// A missing asset throws before the FileOutputStream is created, so no empty file is
			// left behind.
			Logger.debug(TAG, "no default file " + name + ": " + e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开files/下的文件，不存在时返回null
	 */
	public static InputStream openFileStream(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			Logger.error(TAG, "openFileStream error:" + e.toString());
			return null;
		}
	}

	/**
	 * 把in全部写入out，两个流都不关闭
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		// read returns -1 only at the end of the stream; a read of 0 bytes just loops again.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.flush();
	}

}
