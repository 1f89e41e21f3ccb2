/*
 * Builds and checks the file paths that recorded videos and images are written to. Names combine a
 * session id, the current time and an optional index, and getHashFileName can turn such a name
 * into an MD5 hex string. getOutputFilePath joins a name onto a root directory that must already
 * exist, which createAndCheckOutputRootDir can ensure. The path helpers return an empty string
 * instead of null when an input or directory is unusable.
 */
package com.linecorp.pion.record.util;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OutputFileUtils {
    private static final String TAG = "OutputFileUtils";

    private static final String VIDEO_FILE_NAME_EXTENSION = ".mp4";
    private static final String IMAGE_FILE_NAME_EXTENSION = ".png";
    /**
     * One formatter is shared by every call and fixed to Locale.US, so the timestamp digits do not
     * follow the device locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss", Locale.US);

    public static boolean createAndCheckOutputRootDir(File outputRootDir) {
        if (outputRootDir == null) {
            return false;
        }

        if (outputRootDir.exists() && outputRootDir.isDirectory()) {
            return true;
        }

        try {
            // The result of mkdirs is not used. Success is judged by checking again that a
            // directory now exists, which also covers the directory appearing by other means.
            outputRootDir.mkdirs();
            return outputRootDir.exists() && outputRootDir.isDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isValidOutputRootDir(File outputRootDir) {
        return (outputRootDir != null && outputRootDir.exists() && outputRootDir.isDirectory());
    }

    public static String getOutputFileName(String sessionId, int index, boolean isVideo) {
        // For session "s" and index 2 this gives "s_", the time as yyyy-MM-dd-HH_mm_ss, then "(2)"
        // and ".mp4". Index 0 adds no suffix, so two calls in the same second with the same index
        // give the same name.
        return isVideo ? sessionId + "_" + dateFormat.format(new Date()) + ((index != 0) ? "(" + index + ")" : "") + VIDEO_FILE_NAME_EXTENSION :
                sessionId + "_" + dateFormat.format(new Date()) + ((index != 0) ? "(" + index + ")" : "") + IMAGE_FILE_NAME_EXTENSION;
    }

    public static String getHashFileName(String sessionId, int index, boolean isVideo) {
        String fileName = getOutputFileName(sessionId, index, isVideo);

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(fileName.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte item : messageDigest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the padding
                // keeps two digits per byte. So byte -1 gives "ff" and byte 10 gives "0a", for 32
                // characters in all.
                String h = Integer.toHexString(0xFF & item);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            fileName = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // falls back to the plain file name
        }
        return fileName;
    }

    public static String getOutputFilePath(File outputRootDir, String outputFileName) {
        if (!isValidOutputRootDir(outputRootDir)) {
            return "";
        }
        if (outputFileName == null || outputFileName.isEmpty()) {
            return "";
        }
        return outputRootDir.getAbsolutePath() + File.separator + outputFileName;
    }

    /**
     * Moves an existing file to a fresh timestamped name inside the root directory and returns its
     * new absolute path. It returns an empty string if either input is unusable, the file is
     * missing, or the rename fails.
     */
    public static String getValidOutputFilePath(String currentOutputFilePath, File outputRootDir, String sessionId, int index, boolean isVideo) {
        if (currentOutputFilePath == null || currentOutputFilePath.isEmpty()) {
            return "";
        }

        if (!isValidOutputRootDir(outputRootDir)) {
            return "";
        }

        File currentOutputFile = new File(currentOutputFilePath);
        if (currentOutputFile.exists() && currentOutputFile.isFile()) {
            String newOutputFileName = getOutputFileName(sessionId, index, isVideo);
            File newOutputFile = new File(outputRootDir, newOutputFileName);
            if (currentOutputFile.renameTo(newOutputFile)) {
                return newOutputFile.getAbsolutePath();
            }
        }
        return "";
    }

    public static boolean isValidOutputFilePath(String outputRootDir, String currentOutputFileName) {
        if (currentOutputFileName == null || currentOutputFileName.isEmpty()) {
            return false;
        }

        File currentOutputFile = new File(outputRootDir + File.separator + currentOutputFileName);

        // True when no regular file exists at the joined path.
        return (!currentOutputFile.exists() || !currentOutputFile.isFile());
    }

    public static boolean removeInvalidOutputFile(String currentOutputFilePath) {
        if (currentOutputFilePath == null || currentOutputFilePath.isEmpty()) {
            return false;
        }

        File currentOutputFile = new File(currentOutputFilePath);
        if (currentOutputFile.exists() && currentOutputFile.isFile()) {
            return currentOutputFile.delete();
        }

        return false;
    }
}
