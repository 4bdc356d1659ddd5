/*
 * Installs a bundled font on demand, where the presence of songti.ttf in a font folder under the
 * app's external files directory decides whether work is needed. doWork copies the asset
 * songti.zip into that folder, then extracts every entry beside it. A failed copy ends the work,
 * and a failed extraction deletes songti.ttf so shouldDoUnzip reports true next time. The
 * remaining helpers form a general extractor that can filter entries by a name substring, plus
 * path, whitespace and file-creation utilities.
 */
package com.prinora.hk.monitor.utils;

import android.os.Environment;

import com.prinora.hk.monitor.app.AppManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipWorker {

    /**
     * Computed once at class load from the current activity's external files dir; if storage is
     * not mounted or that dir is null, the prefix is empty and the path becomes "/font".
     */
    private static final String fontFilePath = getExternalAppFilesPath() + "/font";

    /**
     * 判断字体是否需要解压
     *
     * @return 字体文件不存在时返回true
     */
    public static boolean shouldDoUnzip() {
        // Only existence is tested, so a zero-length songti.ttf still counts as installed.
        File file = new File(fontFilePath + "/songti.ttf");
        if (!file.exists()){
            return true;
        }
        return false;
    }

    /**
     * 执行解压工作
     */
    public static void doWork(){
        File file = new File(fontFilePath + "/songti.ttf");
        if (!file.exists()){
            // The result is ignored; if the folder cannot be made, opening the output stream below
            // throws and the catch returns.
            createOrExistsDir(fontFilePath);
            String zipPath = fontFilePath + "/songti.zip";

            InputStream is = null;
            FileOutputStream out = null;

            try {
                is = AppManager.getAppManager().currentActivity().getAssets().open("songti.zip");
                out = new FileOutputStream(zipPath);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                int len = 0;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // 拷贝失败时不再解压
                return;
            } finally {
                // Runs on both the success path and the early return from the catch, closing
                // whichever streams were opened.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 释放zip字体文件
            try {
                // The copied zip stays in the folder after extraction.
                unzipFile(zipPath, fontFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                // 解压失败时删除不完整的字体文件，以便下次重新解压
                file.delete();
            }
        }
    }

    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        // A null, empty or whitespace-only path becomes a null File, which makes the call return
        // null instead of a list.
        return unzipFileByKeyword(getFileByPath(zipFilePath), getFileByPath(destDirPath), null);
    }

    public static List<File> unzipFileByKeyword(File zipFile,
                                                File destDir,
                                                String keyword) throws IOException {
        if (zipFile == null || destDir == null) return null;
        List<File> files = new ArrayList<>();
        // Opened before the try, so a constructor failure propagates without needing a close.
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<?> entries = zip.entries();
        try {
            // A blank keyword extracts all entries; otherwise only names containing it anywhere
            // are kept, so "ttf" would match "fonts/songti.ttf".
            if (isSpace(keyword)) {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    // 跳过可能越出目标目录的条目
                    if (entryName.contains("../")) {
                        continue;
                    }
                    // Stops at the first entry that cannot be created and returns what was
                    // collected so far, that entry included.
                    if (!unzipChildFile(destDir, files, zip, entry, entryName)) return files;
                }
            } else {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.contains("../")) {
                        continue;
                    }
                    if (!entryName.contains(keyword)) continue;
                    if (!unzipChildFile(destDir, files, zip, entry, entryName)) return files;
                }
            }
        } finally {
            try {
                // Close errors are only printed, so they never replace an exception thrown during
                // extraction.
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    private static boolean unzipChildFile(File destDir,
                                          List<File> files,
                                          ZipFile zip,
                                          ZipEntry entry,
                                          String name) throws IOException {
        File file = new File(destDir, name);
        // Added before creation, so the list records every attempted path, including one that then
        // fails.
        files.add(file);
        if (entry.isDirectory()) {
            // Fails when a regular file already occupies the directory's path.
            return createOrExistsDir(file);
        } else {
            // Creates missing parent directories first; an existing regular file passes and is
            // then truncated by FileOutputStream.
            if (!createOrExistsFile(file)) return false;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new BufferedInputStream(zip.getInputStream(entry));
                out = new BufferedOutputStream(new FileOutputStream(file));
                // Bytes flow through buffered streams in 8 KB chunks until the entry's stream
                // ends.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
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
        return true;
    }

    private static String getExternalAppFilesPath() {
        // 外部存储是否可用
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        // getExternalFilesDir(null) gives the app's root external files directory, resolved
        // through the current activity.
        File appFiles = AppManager.getAppManager().currentActivity().getExternalFilesDir(null);
        return getAbsolutePath(appFiles);
    }

    private static String getAbsolutePath(final File file) {
        if (file == null) return "";
        return file.getAbsolutePath();
    }

    private static File getFileByPath(final String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    /**
     * True for null, "" or whitespace only such as " \t"; any other character makes it false.
     */
    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // An existing path counts only if it is a regular file, so a same-named directory yields
        // false.
        if (file.exists()) return file.isFile();
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean createOrExistsDir(String dirPath) {
        return createOrExistsDir(getFileByPath(dirPath));
    }

    private static boolean createOrExistsDir(final File file) {
        // mkdirs also creates missing parents; an existing path succeeds only if it is a
        // directory.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

}
