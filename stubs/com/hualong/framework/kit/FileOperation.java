package com.hualong.framework.kit;

import com.hualong.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the framework's FileOperation: UTF-8 text files by path, no Context needed.
 */
public class FileOperation {

	/** Writes content to dir/fileName, creating dir when needed. */
	public static void save(String content, String dir, String fileName) {
		new File(dir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Logger.e("FileOperation", "save " + fileName, e);
		}
	}

	/** The text of dir/fileName, or null when it is missing or unreadable. */
	public static String getString(String dir, String fileName) {
		try {
			return StringKit.stream2String(new FileInputStream(new File(dir, fileName)));
		} catch (IOException e) {
			return null;
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
