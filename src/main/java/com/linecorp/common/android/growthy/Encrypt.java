package com.linecorp.common.android.growthy;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class Encrypt {
    /**
     *  인코딩 KEY
     */
    private static final String HASH_KEY = "LG";

    private static final String TAG = "Encrypt";

    private Encrypt() {}

    /**
     * 해당 키를 이용해서 인자로 전달된 문자열을 인코딩 한다.
     * @param sourceKey 키
     * @param projectName 문자열
     * @return 인코딩된 문자열
     */
    public static String getEncrypt(String sourceKey, String projectName) {

        // A null projectName is concatenated as the text "null" rather than failing.
        String plainText = HASH_KEY + "," +projectName;
        String generatedKey = generate16byteKey(sourceKey);

        byte[] encrypted = null;

        try {
            // The key is 16 characters. With non-ASCII characters it exceeds 16 UTF-8 bytes, and
            // AES then accepts it only at 24 or 32 bytes. Otherwise InvalidKeyException is caught
            // below and the result is null.
            SecretKeySpec key = new SecretKeySpec(generatedKey.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES");

            if(cipher != null){
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            GLog.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
            GLog.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());

        }catch (NoSuchPaddingException e){
            e.printStackTrace();
            GLog.e(TAG, "NoSuchPaddingException. e:" + e.toString());

        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
            GLog.e(TAG, "IllegalBlockSizeException. e:" + e.toString());

        }catch (BadPaddingException e){
            e.printStackTrace();
            GLog.e(TAG, "BadPaddingException. e:" + e.toString());

        }catch (InvalidKeyException e){
            e.printStackTrace();
            GLog.e(TAG, "InvalidKeyException. e:" + e.toString());
        }

        // If any exception was caught, encrypted is still null and this returns null.
        return byteArrayToHex(encrypted);
    }

    /**
     * <p>
     *  roundedkey를 이용한다.
     * 1. 16byte 보다 작을 경우 해당 키를 16byte 크기만큼 반복하여 키를 생성
     * 2. 16byte 보다 클경우 해당 16byte 만큼 잘라서 사용한다.
     * </p>
     * @param originalKey
     * @return
     */
    private static String generate16byteKey(String originalKey){
        // 16byte 보다 클경우
        if(originalKey.length() >= 16) {
            // Keys of 16 or more characters keep only their first 16.
            return originalKey.substring(0, 16);
        }

        // 16byte 보다 작은경우
        StringBuilder roundedkeySB = new StringBuilder();

        // An empty key throws ArithmeticException here through division by zero, and a null key
        // fails at the length check. For key "abcde" this appends three copies, giving 15
        // characters.
        for(int i=0; i< 16 / originalKey.length(); i++)
            roundedkeySB.append(originalKey);

        // For "abcde", 16 % 5 = 1 adds "a", so the key becomes "abcdeabcdeabcdea".
        roundedkeySB.append(originalKey.subSequence(0, 16 % originalKey.length()));

        return roundedkeySB.toString();
    }

    /**
     * Hex 값으로 변환한다.
     * @param bytes 변환할 bytes array
     * @return Hex 값으로된 string
     */
    private static String byteArrayToHex(byte[] bytes) {
        // Null or empty input yields null, not an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        StringBuffer out = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) { // 변환 loop
            // Masking with 0xff makes bytes unsigned, and the leading "0" pads single digits. So
            // -1 gives "0ff" and then "ff", and 10 gives "0a".
            String input = "0" + Integer.toHexString(bytes[i] & 0xff );
            out.append(input.substring(input.length()-2));
        }
        return out.toString();
    }
}
