/*
 * File helpers for the reader's on-disk book cache and downloads. Chapter text lives at
 * AppPaths.bookCacheDir + book + separator + chapter + ".txt" and is created on demand through
 * createFile and createDir, which build missing parent directories recursively. Stream copiers
 * write incoming data into a given directory or AppPaths.downloadDir. The apk name helpers,
 * renameFile and hasApkFile work on file names inside that download directory. Other helpers
 * choose a cache directory, format byte counts, delete or measure directory trees, guess a text
 * file's encoding from its leading bytes and copy files; several print failures and carry on
 * instead of throwing.
 */
package com.nordelor.changreader.utils;

import android.content.Context;
import android.os.Environment;

import com.nordelor.changreader.config.AppPaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {

    // 根据书籍和章节获取当前的缓存路径
    public static String getChapterPath(String book, int chapter) {
        // No separator is added after bookCacheDir, so the file only lands inside that directory
        // if bookCacheDir ends with one; book "abc", chapter 12 gives bookCacheDir + "abc/12.txt".
        return AppPaths.bookCacheDir + book + File.separator + chapter + ".txt";
    }

    public static File getChapterFile(String book, int chapter) {
        File file = new File(getChapterPath(book, chapter));
        // An empty file is created when missing, so callers normally get a path that exists;
        // createFile only prints a failure, so the returned File may still be absent.
        if (!file.exists()) createFile(file);
        return file;
    }

    public static File getDirFile(String dir) {
        return new File(AppPaths.bookCacheDir + dir);
    }

    public static String getCacheDirPath(Context context) {
        // check if external storage is available
        String cachePath;
        // Order of preference: external cache dir, then the external files dir "book", then
        // internal cache. The external ones are tried only when storage reports MEDIA_MOUNTED, and
        // either can still return null.
        if (isExternalStorageMounted()) {
            File extCacheDir = context.getExternalCacheDir();
            if (extCacheDir != null) {
                cachePath = extCacheDir.getPath();
            } else {
                extCacheDir = context.getExternalFilesDir("book");
                if (extCacheDir != null) {
                    cachePath = extCacheDir.getAbsolutePath();
                } else {
                    // Fall back to a cache directory in internal storage
                    cachePath = context.getCacheDir().getPath();
                }
            }
        } else {
            // Use internal storage
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    // 创建文件夹
    public static String createDir(String dirPath) {
        try {
            File dir = new File(dirPath);
            // If the parent exists one mkdir suffices; otherwise it recurses on the parent first,
            // so for a/b/c with only a present it makes b, then c. The recursive branch returns
            // dirPath as given rather than the absolute path. mkdir's result is ignored, so the
            // returned path does not prove the directory exists.
            if(dir.getParentFile().exists()) {
                LogUtils.info("-----" + " 创建文件夹" + dir.getAbsolutePath());
                dir.mkdir();
                return dir.getAbsolutePath();
            }else {
                createDir(dir.getParentFile().getAbsolutePath());
                LogUtils.info("-----" + " 创建文件夹" + dir.getAbsolutePath());
                dir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPath;
    }

    // 创建文件
    public static String createFile(File file) {
        try {
            // Missing parents are built first, as in createDir. The absolute path is returned only
            // when the parent already existed; after building parents, or on an exception, the
            // result is "" even if the file was made. createNewFile leaves an existing file as it
            // is.
            if(file.getParentFile().exists()) {
                LogUtils.info("-----" + " 创建文件" + file.getAbsolutePath());
                file.createNewFile();
                return file.getAbsolutePath();
            }else {
                createDir(file.getParentFile().getAbsolutePath());
                file.createNewFile();
                LogUtils.info("-----" + " 创建文件" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 存储文件
    public static void writeStringToFile(String fileName, String string, boolean append) throws IOException {

        LogUtils.info("save:" + fileName);
        // getBytes uses the platform default charset. The stream is closed either way, and a
        // failure reaches the caller.
        try (FileOutputStream out = new FileOutputStream(fileName, append)) {
            out.write(string.getBytes());
        }
    }

    // 存储文件
    public static void writeStreamToDir(InputStream is, String dir, String filename) {
        FileOutputStream out = null;
        // Copies in 1024-byte chunks; mkdirs creates dir and any missing parents.
        byte[] buffer = new byte[1024];
        int len = 0;
        File file = null;
        file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // On success both streams are closed here. On failure only the output is closed in
            // finally, and is stays open for the caller; the partial file is removed and the
            // failure thrown to the caller.
            out = new FileOutputStream(new File(file, filename));
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            new File(file, filename).delete();
            throw new RuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeStreamToDefaultDir(InputStream is, String destFileName) {
        FileOutputStream out = null;
        byte[] buffer = new byte[1024];
        int len = 0;
        File file = null;
        file = new File(AppPaths.downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // Same stream ownership and failure as writeStreamToDir: is is closed only when the
            // copy succeeds.
            out = new FileOutputStream(new File(file, destFileName));
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            new File(file, destFileName).delete();
            throw new RuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // apk 文件名
    public static String getApkFileName(String versionName) {
        return "ChangReader_" + versionName + ".apk";
    }

    public static String getTempApkFileName(String versionName) {
        // Same name as getApkFileName with ".temp" appended, so hasApkFile does not see a file
        // under this name.
        return "ChangReader_" + versionName + ".apk" + ".temp";
    }

    public static void renameFile(String fromFile, String toFile) {
        File source = new File(AppPaths.downloadDir, fromFile);
        File target = new File(AppPaths.downloadDir, toFile);

        // Renames only when the target is absent and the source exists, so an existing target is
        // never overwritten. renameTo's result is ignored, so a failed rename goes unnoticed.
        if (!target.exists() && source.exists()) {
            source.renameTo(target);
        }
    }

    public static boolean hasApkFile(String versionName) {
        File file = new File(AppPaths.downloadDir, getApkFileName(versionName));
        return file.exists();
    }

    /**
     * 转换文件大小
     *
     * @param fileLen 文件长度（字节）
     */
    public static String formatFileSize(long fileLen) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        // Thresholds are 1024, 1024² and 1024³ bytes, always with two decimals: 500 gives
        // "500.00B", 1536 gives "1.50K". DecimalFormat takes its symbols from the default locale,
        // so the decimal separator can vary.
        if (fileLen < 1024) {
            fileSizeString = df.format((double) fileLen) + "B";
        } else if (fileLen < 1048576) {
            fileSizeString = df.format((double) fileLen / 1024) + "K";
        } else if (fileLen < 1073741824) {
            fileSizeString = df.format((double) fileLen / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileLen / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 删除文件或文件夹 (删除非空文件夹)
     *
     */
    public static boolean deleteFile(File f) throws IOException {
        return deleteRecursive(f);
    }

    /**
     * 递归删除文件和文件夹
     *
     * @param fileOrDirectory 要删除的文件或文件夹
     */
    public static boolean deleteRecursive(File fileOrDirectory) throws IOException {
        boolean isSuccess = false;

        try {
            // A plain file is deleted directly. A null or nonexistent path matches neither branch
            // and returns false.
            if (fileOrDirectory != null && fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }
            else if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
                File[] childFile = fileOrDirectory.listFiles();
                if (childFile == null || childFile.length == 0) {
                    return fileOrDirectory.delete();
                }

                // Children's results are ignored. The return value reports only whether the
                // directory itself was removed, and that fails if any child is left.
                for (int i = 0; i < childFile.length; i++) {
                    deleteRecursive(childFile[i]);
                }
                isSuccess = fileOrDirectory.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * 获取目录文件大小
     *
     * @param dir 目录路径
     */
    public static long getDirSize(String dir) throws Exception {
        File dirFile = new File(dir);
        long dirSize = 0;
        try {
            // If dir is not a readable directory, listFiles returns null and the resulting
            // exception is caught and printed, giving 0. A failure partway returns the sum so far.
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    dirSize += getDirSize(files[i].getAbsolutePath());
                } else {
                    dirSize += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    /**
     * 判断文件的编码格式
     * @param fileName :file
     * @return 文件编码格式
     */
    public static String detectEncoding( String fileName )
    {
        // GBK is the result for an empty file, a read failure, and any file with no BOM and no
        // UTF-8 evidence.
        String encoding = "GBK";

        final byte[] buff = new byte[3];
        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(new FileInputStream( fileName ));
            // The mark lets reset rewind to the first byte after peeking at the three BOM bytes.
            bis.mark(3);
            int num = bis.read(buff, 0, 3);

            if (num == -1) {
                return encoding;
            }

            // Java bytes are signed, so -1/-2 are 0xFF/0xFE and -17/-69/-65 are 0xEF/0xBB/0xBF.
            // num is reused as a flag: 1 means a BOM was found and the scan below is skipped.
            if (buff[0] == -1 && buff[1] == -2) { // UTF-16LE BOM
                encoding = "UTF-16LE"; num = 1;
            }

            else if (buff[0] == -2 && buff[1] == -1) { // UTF-16BE BOM
                encoding = "UTF-16BE"; num = 1;
            }

            else if (buff[0] == -17 && buff[1] == -69
                    && buff[2] == -65) { // UTF-8
                encoding = "UTF-8"; num = 1;
            }

            else {
                encoding = "GBK"; num = 0;
            }

            bis.reset();

            // 无 BOM 时按 UTF-8 字节序列规则探测
            if (num == 0) {
                // The scan starts again at the first byte, so no sequence is entered midway. ASCII
                // and well-formed two-byte sequences keep it going. A byte from 0xF0 up, a stray
                // continuation byte or a bad two-byte sequence stops it with GBK. The first
                // three-byte lead byte decides: UTF-8 only when two continuation bytes follow it.
                while ((num = bis.read()) != -1) {
                    // bis.read() returns 0–255, unlike the signed buff bytes, so these hex ranges
                    // compare directly.
                    if (num >= 0xF0){
                        break;
                    }

                    if (0x80 <= num && num <= 0xBF){
                        break;
                    }

                    if (0xC0 <= num && num <= 0xDF) {
                        num = bis.read();

                        if (0x80 <= num && num <= 0xBF){
                            continue;
                        }

                        else{
                            break;
                        }
                    } else if (0xE0 <= num && num <= 0xEF) {
                        // E4 B8 AD yields UTF-8; E4 followed by 41 stops with GBK. A file of only
                        // ASCII and two-byte sequences reaches end of stream and stays GBK.
                        num = bis.read();
                        if (0x80 <= num && num <= 0xBF) {
                            num = bis.read();

                            if (0x80 <= num && num <= 0xBF){
                                encoding = "UTF-8";
                            }
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return encoding;
    }

    public static String getDefaultDirPath() {
        // mkdirs creates the directory with its parents when missing; its result is ignored, and
        // the path is returned either way.
        File dir = new File(AppPaths.baiduTtsDir);
        if (!dir.exists())
            dir.mkdirs();
        return AppPaths.baiduTtsDir;
    }

    public static void copyFile(String fromFile, String toFile, boolean rewrite) throws IOException {

        File source = new File(fromFile);
        File target = new File(toFile);

        // A missing source returns silently with nothing copied; with rewrite false an existing
        // target is kept.
        if (!source.exists()) {
            return;
        }

        if (!rewrite && target.exists()) {
            // 存在不覆盖
            return;
        }

        int byteread = 0;
        int buffer_size = 1024;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(source);
            // Opening the output truncates an existing target, which only happens when rewrite is
            // true.
            fos = new FileOutputStream(toFile);
            byte[] buffer = new byte[buffer_size];

            while ((byteread = fis.read(buffer, 0, buffer_size)) >= 0) {
                fos.write(buffer, 0, byteread);
            }
        } finally {

            // The nested finally closes the input even when the output never opened or closing it
            // throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }
    }

}
