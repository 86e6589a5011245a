/*
 * Packs a flat list of files into a zip archive and unpacks an archive into a folder, both
 * streaming through one 4 KB copy loop. Unpacking checks each entry's resolved path and aborts
 * with an IOException when it falls outside the target folder.
 */
package com.elvator.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {
	/**
	 * Packs the files, by name only, into zipFile (replacing it).
	 */
	public static void zipFiles(File[] files, File zipFile) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				zos.putNextEntry(new ZipEntry(file.getName()));
				InputStream is = new FileInputStream(file);
				try {
					copy(is, zos);
				} finally {
					is.close();
				}
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * Unpacks zipFile into folderPath.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		folder.mkdirs();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(folder, entry.getName());
				// Appending the separator to both sides keeps a sibling such as "target2" from
				// passing as inside "target"; an entry like "../x" resolves outside and stops the
				// whole unpack.
				if (!(out.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator)) {
					throw new IOException("Entry is outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// An archive may hold a file without an entry for its folder, so the parent is
				// made before each file.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					// ZipInputStream reports -1 at the end of the current entry, so copy stops
					// there and the loop moves on to the next entry.
					copy(zis, os);
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}
}
