package org.evvora.autocaptions.offlinelanguages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into a directory and rejects any entry whose canonical path lands outside
 * that directory.
 */
public class ZipManager {

    private static int BUFFER_SIZE = 1048576;

    /**
     * Returns the first entry's path, built from containingDirectoryPath and the raw entry name
     * rather than the canonical path. Returns null for an empty archive or on any exception.
     */
    public static String unzip(final String model, final String containingDirectoryPath) {
        // One buffer of 1048576 bytes (1 MiB) is reused for every entry.
        byte[] writeDataBuffer = new byte[BUFFER_SIZE];
        try {
            File containingDirectory = new File(containingDirectoryPath);
            if (!containingDirectory.isDirectory()) {
                // The result of mkdirs is ignored; if the directory can't be made, a later write
                // throws and the method returns null.
                containingDirectory.mkdirs();
            }
            ZipInputStream modelZipFile = new ZipInputStream(new FileInputStream(model));
            String firstZippedFile = null;
            try {
                // Iterate through all the zipped entries of the modelZipFile.
                ZipEntry zippedEntry;
                while ((zippedEntry = modelZipFile.getNextEntry()) != null) {
                    String writeFileName = containingDirectoryPath + File.separator + zippedEntry.getName();
                    // The first name is recorded before validation, but a rejected entry throws,
                    // so it is never returned.
                    if (firstZippedFile == null) firstZippedFile = writeFileName;

                    // Do a Zip Slip check to make sure this file doesn't extract to somewhere
                    // outside of the containingDirectory
                    String canonicalPathOfZippedFile =
                            validateZipEntry(zippedEntry.getName(), containingDirectory);
                    if (!zippedEntry.isDirectory()) {
                        // Parent folders are created here because an entry can arrive before its
                        // directory entry, or without one.
                        new File(canonicalPathOfZippedFile).getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(canonicalPathOfZippedFile);
                        BufferedOutputStream buffoutStream = new BufferedOutputStream(fout, BUFFER_SIZE);
                        // Iterate through the zipped file data, and write the data to disk.
                        int numBytesRead;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive.
                        while ((numBytesRead = modelZipFile.read(writeDataBuffer, 0, BUFFER_SIZE)) != -1) {
                            buffoutStream.write(writeDataBuffer, 0, numBytesRead);
                        }
                        buffoutStream.flush();
                        // The sync comes after flush so that the buffered bytes are on the device
                        // before the stream closes.
                        fout.getFD().sync();
                        buffoutStream.close();
                    } else {
                        new File(canonicalPathOfZippedFile).mkdirs();
                    }

                    // Close the current zipped file, so we can move to the next one.
                    modelZipFile.closeEntry();
                }
            } finally {
                modelZipFile.close();
            }
            return firstZippedFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Validate the given file path is contained in the given targetDir path.  This will
     * ensure the zipEntryName doesn't attempt to use ".." or some other means to write
     * outside of the targetDir.
     *
     * @param zipEntryName The name of the zip entry with path, such as "../../../etc/passwd"
     * @param targetDir    The parent File of where the zipEntryName will be written
     * @return The canonical path of the entry
     * @throws IOException If the file is not accessible or there is a problem with the path
     */
    private static String validateZipEntry(String zipEntryName, File targetDir) throws IOException {
        File targetFile = new File(targetDir, zipEntryName);
        String targetDirPath = targetDir.getCanonicalPath();
        String targetFilePath = targetFile.getCanonicalPath();
        // The trailing separator stops a sibling such as "dir2" from passing as being inside
        // "dir". Equality allows an entry that resolves to the directory itself.
        if (targetFilePath.equals(targetDirPath) || targetFilePath.startsWith(targetDirPath + File.separator)) {
            return targetFilePath;
        } else {
            throw new IllegalStateException(
                    "ZIP entry tried to write outside destination directory");
        }
    }
}
