/*
 * Groups hashing and symmetric-cipher helpers: SHA-256 hex digests, AES in CBC mode with PKCS5
 * padding wrapped in Base64 text, and random alphanumeric strings. The hashing and cipher methods
 * report failures by logging and returning null instead of throwing, so callers must check for
 * null.
 */
package com.draverel.xraccount.service.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private String TAG = "[Account][Util]";
    public String shaEncrypt(String text){
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA-256");
            // The text is encoded with the platform default charset before hashing; the 32-byte
            // digest becomes a 64-character lowercase hex string.
            mdTemp.update(text.getBytes());
            return byteToHex(mdTemp.digest());
        } catch (NoSuchAlgorithmException e){
            Log.e(TAG,"shaEncrypt:"+e.toString());
            return null;
        }
    }

    public String byteToHex(byte[] b){
        String hs = "";
        int stmp;
        for (int n = 0;n < b.length;n++){
            // Masking with 0xFF turns signed bytes into 0..255, e.g. (byte)-1 becomes 255, which
            // prints as "ff". Single-digit values get a leading zero, so each byte always
            // contributes two characters.
            stmp = b[n] & 0xFF;
            String shex = Integer.toHexString(stmp);
            if (shex.length() == 1){
                hs = hs + "0";
            }
            hs = hs + Integer.toHexString(stmp);
        }
        return hs;
    }

    public String aesEncrypt(String text,String iv,String encryptKey){
        try {
            // Key, IV and plaintext are UTF-8 encoded, and the ciphertext comes back as Base64
            // with line breaks, because Base64.DEFAULT wraps long output.
            return Base64.encodeToString(encryptAES(iv.getBytes("UTF-8"),encryptKey.getBytes("UTF-8"), text.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e){
            Log.e(TAG,"aesEncrypt:"+e.toString());
            return null;
        }
    }

    public String aesDecrypt(String encrypted,String iv,String encryptKey){
        try {
            // Reverses aesEncrypt: the Base64 text is decoded, decrypted with the same key and IV
            // strings, and the plaintext bytes are read back as UTF-8; a cipher failure gives null.
            byte[] charText = decryptAES(iv.getBytes("UTF-8"),encryptKey.getBytes("UTF-8"),Base64.decode(encrypted.getBytes("UTF-8"),Base64.DEFAULT));
            return charText == null ? null : new String(charText,"UTF-8");
        } catch (UnsupportedEncodingException e){
            Log.e(TAG,"aesEncrypt:"+e.toString());
            return null;
        }
    }

    /**
     * The first array becomes the CBC IV and the second the AES key, so the IV must be 16 bytes
     * and the key 16, 24 or 32 bytes. Any cipher failure, including a wrong length, is logged and
     * yields null.
     */
    private byte[] encryptAES(byte[] ivBytes,byte[] key,byte[] text) {
        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec secretKey = new SecretKeySpec(key,"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,secretKey,iv);
            return cipher.doFinal(text);
        } catch (Exception e){
            Log.e(TAG,"aesEncrypt:"+e.toString());
            return null;
        }
    }

    private byte[] decryptAES(byte[] ivBytes,byte[] key,byte[] text){
        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec secretKey = new SecretKeySpec(key,"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,secretKey,iv);
            // doFinal also checks the PKCS5 padding, so a wrong key or IV normally fails here and
            // the method returns null.
            return cipher.doFinal(text);
        } catch (Exception e){
            Log.e(TAG,"aesEncrypt:"+e.toString());
            return null;
        }
    }

    public String randomText(int length){
        String characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0;i < length;i++){
            // nextInt(62) spans exactly the 62 characters of the alphabet, so each position is
            // uniform over digits and both letter cases. A length of 0 or less gives an empty
            // string.
            buffer.append(characters.charAt(random.nextInt(62)));
        }
        return buffer.toString();
    }

}
