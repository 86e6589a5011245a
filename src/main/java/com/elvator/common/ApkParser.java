package com.elvator.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Reads what an update check verifies in a downloaded APK file.
 */
public class ApkParser {
    /**
     * The package name is read once, when the file is parsed. Size and deletion go to the file on
     * disk.
     */
    public static class ApkInfo {
        private final File file;
        private final String packageName;

        private ApkInfo(File file, String packageName) {
            this.file = file;
            this.packageName = packageName;
        }

        /** The file's package name is null when the file is no APK. */
        public static ApkInfo parse(Context context, String path) {
            // Flags 0 ask only for basic package info, and only the name is kept.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            return new ApkInfo(new File(path), info != null ? info.packageName : null);
        }

        public String getPackageName() {
            return packageName;
        }

        public long getFileSize() {
            return file.length();
        }

        public void delete() {
            file.delete();
        }
    }

    public static class Md5Utils {
        /** Lower-case hex md5 of the file, or null when it cannot be read. */
        public static String getFileMd5(String path) {
            try (InputStream in = new FileInputStream(path)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Each byte becomes two hex digits, so the 16-byte digest gives 32 characters.
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
