/*
 * Tests CryptoUtils against the standard JCE in both directions: a DES ciphertext built here must
 * decrypt through decryptDes, and RSA output from encryptRsa must decrypt here block by block.
 */
package app.util;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CryptoUtilsTest {

    @Test
    public void desDecryptsHexWithTheShortKeyPaddedByZeroBytes() throws Exception {
        // The two key characters followed by six zero bytes form the 8-byte DES key that the test
        // name expects decryptDes to derive from "ab".
        byte[] key = {'a', 'b', 0, 0, 0, 0, 0, 0};
        Cipher c = Cipher.getInstance("DES");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : c.doFinal("MIGfMA0-密钥".getBytes("UTF-8"))) {
            // Each ciphertext byte becomes two lowercase hex digits, the form passed to
            // decryptDes.
            hex.append(String.format("%02x", b));
        }
        assertEquals("MIGfMA0-密钥", CryptoUtils.decryptDes("ab", hex.toString()));
        assertNull(CryptoUtils.decryptDes("ab", null));
    }

    @Test
    public void rsaEncryptsLongTextInBlocksWithABase64PublicKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        String text = "0123456789abcdefghij0123456789abcdefghij0123456789abcdefghij0123456789abcdefghij-tail";
        byte[] enc = CryptoUtils.encryptRsa(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()), text);

        // The text is 85 ASCII bytes; 256 bytes means two 128-byte blocks of the 1024-bit key, so
        // the input is expected in two separately encrypted chunks.
        assertEquals(256, enc.length);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(c.doFinal(Arrays.copyOfRange(enc, 0, 128)));
        out.write(c.doFinal(Arrays.copyOfRange(enc, 128, 256)));
        assertEquals(text, out.toString("UTF-8"));
    }
}
