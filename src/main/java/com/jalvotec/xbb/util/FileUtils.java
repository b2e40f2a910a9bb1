package com.jalvotec.xbb.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Text files of one record a line, in UTF-8.
 */
public class FileUtils {

    /**
     * Returns the file's lines, or null when the file is missing or unreadable.
     */
    public static List<String> readFileByLine(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            NLog.e("FileUtils", "read " + file, e);
            return null;
        } finally {
            close(reader);
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /**
     * Writes the text as one line, after the existing lines when append is true, otherwise in
     * place of them.
     */
    public static boolean writeFile(File file, String text, boolean append) {
        Writer writer = null;
        try {
            file.getParentFile().mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(text + "\n");
            return true;
        } catch (IOException e) {
            NLog.e("FileUtils", "write " + file, e);
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * Copies the file into the folder under its own name.
     */
    public static boolean copyFile(String file, String dir) {
        File source = new File(file);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(new File(dir, source.getName()));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            NLog.e("FileUtils", "copy " + file + " to " + dir, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
