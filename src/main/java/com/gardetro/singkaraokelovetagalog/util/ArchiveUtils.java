/*
 * Two helpers for installing content. One unpacks the first entry of a password-protected zip, the
 * other reads a file as UTF-8 text. Both report failure through their return value.
 */
package com.gardetro.singkaraokelovetagalog.util;

import android.content.Context;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ArchiveUtils {

    /**
     * The downloaded package is a password-protected zip holding one archive; it is written to out.
     */
    public static boolean extractWithPassword(File in, File out, String password) {
        try {
            ZipFile zip = new ZipFile(in, password.toCharArray());
            // Only the first entry is used; an empty zip makes get(0) throw an
            // IndexOutOfBoundsException, which is not caught here.
            FileHeader header = zip.getFileHeaders().get(0);
            // Writes into out's folder under out's name, so the entry's own name inside the zip
            // does not matter.
            zip.extractFile(header, out.getParent(), out.getName());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String readJsonFile(Context context, String path) {
        try {
            // Reads the whole file at once and decodes it as UTF-8.
            return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
