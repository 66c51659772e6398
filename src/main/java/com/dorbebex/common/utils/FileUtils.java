/*
 * Reads, writes and deletes files by path, treating all text as UTF-8. readFile reads through
 * readAll. readFile and writeFile print any I/O failure and swallow it, so callers get null or
 * nothing at all instead of an exception.
 */
package com.dorbebex.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * 读取文件内容，不存在或读取失败返回null
     */
    public static String readFile(String path) {
        File file = new File(path);
        // A missing path or a directory returns null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读完流中的全部字节，流不关闭
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies chunks of up to 8192 bytes until read returns -1; the caller still owns the
        // stream and must close it.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * 写文件，必要时创建上级目录；append为true时追加
     */
    public static void writeFile(String path, String text, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first, so a file can be written into a folder
        // that does not exist yet.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件，目录则连同其内容删除
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there. Children are removed depth-first, so each directory is already empty when its own
        // delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
