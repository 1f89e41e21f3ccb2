/*
 * Pins Encrypt.getEncrypt to AES/ECB/PKCS5Padding over the text "LG," plus the project name,
 * output as lowercase hex. It also checks how keys of other lengths are fitted to 16 characters.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptTest {
    @Test
    public void keyIsRepeatedOrCutTo16Characters() throws Exception {
        // A 5-character key is repeated up to 16 characters: abcde three times plus a gives
        // abcdeabcdeabcdea.
        assertEquals(aes("abcdeabcdeabcdea", "game"), Encrypt.getEncrypt("abcde", "game"));
        assertEquals(aes("0123456789abcdef", "game"), Encrypt.getEncrypt("0123456789abcdef", "game"));
        // A longer key keeps only its first 16 characters, so 0123456789abcdefXYZ encrypts like
        // 0123456789abcdef.
        assertEquals(aes("0123456789abcdef", "game"), Encrypt.getEncrypt("0123456789abcdefXYZ", "game"));
    }

    private static String aes(String key, String projectName) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(("LG," + projectName).getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
