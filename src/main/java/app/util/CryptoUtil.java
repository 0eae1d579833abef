/*
 * Produces lowercase hex MD5 digests of UTF-8 text or raw bytes; password transformation and cache
 * file naming both go through md5, and toHex turns each digest byte into two characters.
 */
package app.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要与十六进制编码
 */
public final class CryptoUtil {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 密码在发送与保存前统一经过此转换（登录、注册、重置、修改密码及自动登录用同一结果）
     */
    public static String encrypt(String password) {
        return md5(password);
    }

    public static String md5(String text) {
        return md5(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String md5(byte[] data) {
        try {
            // An MD5 digest is 16 bytes, so the returned string is always 32 characters.
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 由 url 生成缓存文件名（不含扩展名）
     */
    public static String toFileName(String url) {
        return md5(url);
    }

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0F is needed because bytes are signed: 0xAB shifted right by 4 is -6,
            // masking gives 10 for 'a', and the low nibble 11 gives 'b'.
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
