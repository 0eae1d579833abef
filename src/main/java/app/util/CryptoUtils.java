/*
 * Provides static helpers for DES decryption of hex text, RSA public-key encryption, and
 * SHA1-with-RSA signing and verification. decryptDes builds an 8-byte key with buildDesKey and
 * turns the hex message into bytes with hexToBytes before one doFinal. encryptRsa loads an X.509
 * key through loadPublicKey and hands it to rsaEncrypt, which splits the input with
 * doCipherInBlocks and copyRange. sign and verify ask for the "BC" provider, so it has to be
 * registered before they are called. Every public method catches its exceptions, prints them, and
 * returns null or false instead of throwing.
 */
package app.util;

import org.gzy.commons.codec.text.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String RSA_ALGORITHM = "RSA";
    private static final String BC_PROVIDER = "BC";
    private static final String SIGN_ALGORITHM = "SHA1WithRSA";
    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * Chunk size for the decrypt branch of doCipherInBlocks; 128 bytes is one ciphertext block of
     * a 1024-bit RSA key.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;
    /**
     * Half the decrypt size, 64 bytes, which is below the PKCS#1 v1.5 limit of 117 bytes of input
     * per block for a 1024-bit key.
     */
    private static final int MAX_ENCRYPT_BLOCK = MAX_DECRYPT_BLOCK / 2;
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Returns null for a null password or message, and also when any cipher step fails. The
     * recovered bytes are read as UTF-8.
     */
    public static String decryptDes(String password, String message) {
        if (password == null || message == null)
            return null;
        try {
            Key k = buildDesKey(password);
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, k);
            return new String(c.doFinal(hexToBytes(message)), UTF8_CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encryptRsa(String key, String enc) {
        byte[] encryptedContent = null;
        try {
            String publicString = key;
            RSAPublicKey rpuk = loadPublicKey(publicString);

            // A null enc throws here, and like a bad key it ends in the catch, so the method
            // returns null.
            byte[] content = enc.getBytes(Charset.forName(UTF8_CHARSET));
            encryptedContent = rsaEncrypt(content, rpuk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedContent;
    }

    /**
     * Copies at most the first 8 UTF-8 bytes of the password into an array pre-filled with zero
     * bytes. For "abc" the key is those three bytes followed by five zeros, and any bytes past the
     * eighth are ignored.
     */
    private static Key buildDesKey(String key) {
        byte[] a = new byte[8];
        Arrays.fill(a, Byte.valueOf("0").byteValue());
        byte[] oldByte = key.getBytes(Charset.forName(UTF8_CHARSET));
        for (int j = 0; j < oldByte.length && j < a.length; j++) {
            a[j] = oldByte[j];
        }
        return new SecretKeySpec(a, "DES");
    }

    /**
     * Parses the text two characters at a time as base-16 bytes, so "0aff" becomes {0x0a, (byte)
     * 0xff}. Odd-length or non-hex input throws, and decryptDes catches it.
     */
    private static byte[] hexToBytes(String str) throws Exception {
        byte[] bytes = str.getBytes(Charset.forName(UTF8_CHARSET));
        int srcLen = bytes.length;
        byte[] destBytes = new byte[srcLen / 2];
        for (int j = 0; j < srcLen; j += 2) {
            String subStr = new String(bytes, j, 2, Charset.forName(UTF8_CHARSET).name());
            destBytes[j / 2] = (byte) Integer.parseInt(subStr, 16);
        }
        return destBytes;
    }

    /**
     * The decoded bytes are parsed as an X.509 key spec. The cast holds because the factory only
     * produces RSA keys.
     */
    private static RSAPublicKey loadPublicKey(String publicKeyStr) throws Exception {
        byte[] buffer = StringDecoder.decode(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        return key;
    }

    /**
     * Input longer than one block is encrypted as a series of independent PKCS#1-padded blocks,
     * which are concatenated in order.
     */
    private static byte[] rsaEncrypt(byte[] dataBytes, RSAPublicKey publicKey) throws Exception {
        if (publicKey == null) {
            throw new RuntimeException("PublicKey cannot be null.");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedDataBytes = doCipherInBlocks(cipher, dataBytes, Cipher.ENCRYPT_MODE);
        return encryptedDataBytes;
    }

    /**
     * 按块分段进行 RSA 加密或解密
     */
    private static byte[] doCipherInBlocks(Cipher cipher, byte[] dataBytes, int mode) throws Exception {
        // Each chunk gets its own doFinal, which also resets the cipher for the next chunk. In
        // encrypt mode a 150-byte input becomes chunks of 64, 64 and 22 bytes, giving three
        // ciphertext blocks. Any other mode value returns an empty array.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int currentPoint = 0;
        byte[] cacheBytes;
        if (Cipher.DECRYPT_MODE == mode) {
            while (currentPoint < dataBytes.length) {
                cacheBytes = copyRange(dataBytes, currentPoint, currentPoint + MAX_DECRYPT_BLOCK);
                os.write(cipher.doFinal(cacheBytes));
                currentPoint += MAX_DECRYPT_BLOCK;
            }
        } else if (Cipher.ENCRYPT_MODE == mode) {
            while (currentPoint < dataBytes.length) {
                cacheBytes = copyRange(dataBytes, currentPoint, currentPoint + MAX_ENCRYPT_BLOCK);
                os.write(cipher.doFinal(cacheBytes));
                currentPoint += MAX_ENCRYPT_BLOCK;
            }
        }
        return os.toByteArray();
    }

    /**
     * 截取 [from, to) 范围内的字节，超出数组长度的部分自动截断
     */
    private static byte[] copyRange(byte[] src, int from, int to) {
        // The end is clamped to the array length, so from 128 to 192 on a 150-byte array copies 22
        // bytes. A range that is empty after clamping returns EMPTY_BYTES.
        if (src == null) {
            return null;
        }
        if (from < 0) {
            from = 0;
        }
        int len = to > src.length ? src.length : to;
        len -= from;
        if (len <= 0) {
            return EMPTY_BYTES;
        }
        byte[] dest = new byte[len];
        System.arraycopy(src, from, dest, 0, len);
        return dest;
    }


    /**
     * The key text is decoded with CodecUtil as PKCS#8, the UTF-8 bytes of the text are signed,
     * and the signature is re-encoded with CodecUtil. Null text, or any failure such as a missing
     * BC provider, gives null.
     */
    public static String sign(String text, String privateKey) {
        if (text == null) {
            return null;
        }
        String str = null;
        try {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(CodecUtil.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance(RSA_ALGORITHM, BC_PROVIDER);
            PrivateKey priKey = keyf.generatePrivate(pkcs8EncodedKeySpec);

            Signature signet = Signature.getInstance(SIGN_ALGORITHM, BC_PROVIDER);
            signet.initSign(priKey);
            signet.update(text.getBytes(UTF8_CHARSET));
            byte[] signed = signet.sign();

            str = CodecUtil.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * 验证
     * <p>
     * 验证原理：先对签名的密文进行解密，然后将解密得到的明文和未签名的
     * 原文进行比较，若两者一致，则验证通过。需要注意的是，签名的密文长度
     * 必须与密钥长度相同。
     */
    public static boolean verify(String text, String signText, String publicKey, String charset) {
        // Decoding, provider and charset errors all end as false. sign always uses UTF-8, so a
        // charset that encodes the text differently makes its signatures fail here.
        if (text == null || signText == null) {
            return false;
        }
        boolean isValid = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(
                    RSA_ALGORITHM, BC_PROVIDER);
            byte[] encodedKey = CodecUtil.decode(publicKey);
            PublicKey pubKey = keyFactory
                    .generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature
                    .getInstance(SIGN_ALGORITHM, BC_PROVIDER);

            signature.initVerify(pubKey);
            signature.update(text.getBytes(charset));

            isValid = signature.verify(CodecUtil.decode(signText));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }
}
