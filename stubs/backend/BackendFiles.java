package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for a game's backend (not rebuilt): the bytes the backend stand-in makes and reads —
 * MD5, hand-written PNG images (solid squares, 7-segment captcha digits), a zip "APK" and a small
 * multipart reader. No AWT, so it works in any headless JVM.
 */
class BackendFiles {

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid square whose colour follows from the name. */
    static byte[] squarePng(String name, int size) {
        int rgb = md5(name).hashCode() & 0xffffff;
        int[] px = new int[size * size];
        java.util.Arrays.fill(px, rgb);
        return png(size, size, px);
    }

    // Segments a..g as bits 0..6, for digits 0..9.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** Dark 7-segment digits on a light background. */
    static byte[] digitsPng(String digits) {
        int cw = 24, ch = 40, t = 4, gap = 8, half = ch / 2;
        int w = digits.length() * (cw + gap) + gap, h = ch + 2 * gap;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xEEEEEE);
        for (int i = 0; i < digits.length(); i++) {
            int seg = SEGMENTS[digits.charAt(i) - '0'];
            int x = gap + i * (cw + gap), y = gap;
            int[][] rects = {
                    {x + t, y, cw - 2 * t, t}, {x + cw - t, y + t, t, half - t}, {x + cw - t, y + half, t, half - t},
                    {x + t, y + ch - t, cw - 2 * t, t}, {x, y + half, t, half - t}, {x, y + t, t, half - t},
                    {x + t, y + half - t / 2, cw - 2 * t, t}};
            for (int s = 0; s < 7; s++) {
                if ((seg & (1 << s)) == 0) continue;
                int[] r = rects[s];
                for (int yy = r[1]; yy < r[1] + r[3]; yy++) {
                    for (int xx = r[0]; xx < r[0] + r[2]; xx++) px[yy * w + xx] = 0x223366;
                }
            }
        }
        return png(w, h, px);
    }

    /** 8-bit RGB PNG, no filtering. */
    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        z.write(p >> 16 & 0xff);
                        z.write(p >> 8 & 0xff);
                        z.write(p & 0xff);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A zip with an AndroidManifest.xml entry naming the package. */
    static byte[] apk(String packageName, String appName) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                        + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                        + packageName + "\">\n    <application android:label=\"" + appName + "\"/>\n</manifest>\n";
                zip.write(manifest.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One multipart part: its form name, file name (may be null) and bytes. */
    static class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** Finds the part with the given form name in a multipart body, or null. */
    static Part multipart(String contentType, byte[] body, String wanted) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = param(headers, "name");
                part.filename = param(headers, "filename");
                if (wanted.equals(part.name)) {
                    part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                    return part;
                }
            }
            pos = next;
        }
        return null;
    }

    private static String param(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) marker = ";" + key + "=\"";
        i = headers.indexOf(marker);
        if (i < 0) return null;
        int s = i + marker.length();
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
