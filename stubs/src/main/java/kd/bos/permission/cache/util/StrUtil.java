/*
 * Stand-in for the permission system's string utilities. uncompress undoes the compression that the
 * producers of t_perm_log.fdiff_content apply: gzip, then Base64.
 */
package kd.bos.permission.cache.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class StrUtil {

    public static String nullAbleStr(String s) {
        return s == null ? "" : s;
    }

    public static String uncompress(String compressed) {
        if (compressed == null || compressed.isEmpty()) {
            return compressed;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(compressed)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
