/*
 * Provides blocking HTTP GET and POST calls, HMAC-SHA256 signing, Base64 decoding and AES-CBC
 * decryption as static helpers. Each network call builds a fresh OkHttp client and returns the
 * body text, or null on any exception. decode derives a 16-byte key and IV from data and t, then
 * Base64-decodes and decrypts sign, returning an empty string on failure. aesDecrypt instead takes
 * key and IV as strings and returns its input unchanged when it fails.
 */
package com.brivetor.media.net.js;

import android.util.Base64;
import android.util.Log;

import com.ywl5320.wlmedia.log.WlLog;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UrlFetch {
    public static void logd(final String msg){
        WlLog.d(msg);
    }

    // 简单的同步 HTTP GET，返回响应体字符串或 null
    public static String httpGet(final String urlStr, Map<String,String> headers) {
        Log.d("js-log","httpGet call");

        // Blocks the calling thread until the response arrives. A null or empty headers map adds
        // no headers.
        try {
            Request.Builder builder = new Request.Builder().url(urlStr).get();
            if(headers!= null && !headers.isEmpty()){
                for(Map.Entry<String, String> entry : headers.entrySet()){
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request requestGet = builder.build();
            // The status code is never checked, so error responses also return their body text; a
            // missing body throws and is caught as null.
            return createClient().newCall(requestGet).execute().body().string();
        } catch (Exception e) {
            Log.d("js-log", "httpGet exception:" + e.getMessage());
            return null;
        }
    }
    // POST the given body (JSON as string) and return response as String or null.
    // 简单的同步 HTTP POST，返回响应体字符串或 null
    public static String httpPost(final String url, Map<String,String> headers, final String body) {
        try {
            // A null body is sent as an empty string, always labelled as UTF-8 JSON.
            RequestBody payload = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body == null ? "" : body);
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(payload);
            if(headers != null && !headers.isEmpty()){
                for(Map.Entry<String,String> entry : headers.entrySet()){
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request request = builder.build();
            Response response = createClient().newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            Log.d("js-log", "httpPost exception:" + e.getMessage());
            return null;
        }
    }

    // Decrypts the Base64 ciphertext in sign with AES/CBC; key and iv are derived from data and t.
    public static String decode(String data, long t, String sign) {
        try {
            byte[] key = deriveKey(data, t);
            byte[] iv = deriveIv(data, t);
            return aesCbcDecryptBase64(sign, key, iv);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the UTF-8 bytes of secret as the key and returns the 32-byte digest as 44 characters of
     * single-line Base64; a null argument or other error prints to standard output and yields
     * null.
     */
    public static String hmacSha256Base64(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
            mac.init(secretKey);
            byte[] hmacBytes = mac.doFinal(data.getBytes("UTF-8"));

            // 返回 Base64 编码结果
            return Base64.encodeToString(hmacBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.println("HMAC error: " + e.getMessage());
            return null;
        }
    }
    /**
     * Nothing here catches bad input, so invalid Base64 throws IllegalArgumentException to the
     * caller.
     */
    public static byte[] base64Decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    // AES/CBC/PKCS7 解密（通用方法）
    private static String aesCbcDecrypt(byte[] cipherText, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // PKCS7Padding uses the same 16-byte block padding as PKCS5Padding in aesDecrypt; init
        // throws unless key is 16, 24 or 32 bytes and the IV is 16.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] decrypted = cipher.doFinal(cipherText);

        return new String(decrypted, StandardCharsets.UTF_8);
    }
    private static String aesCbcDecryptBase64(String cipherBase64, byte[] key, byte[] iv) throws Exception {
        byte[] cipherText = Base64.decode(cipherBase64,Base64.DEFAULT);
        return aesCbcDecrypt(cipherText, key, iv);
    }

    /**
     * The catch branch encodes one char at a time by range, e.g. 'é' (0xE9) takes the two-byte
     * branch and becomes 0xC3 0xA9.
     */
    private static byte[] toUtf8Bytes(String s) {
        try {
            return s.getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // 手动编码
            byte[] b = new byte[0];
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < 0x80) {
                    b = append(b, new byte[]{(byte) c});
                } else if (c < 0x800) {
                    b = append(b, new byte[]{(byte) (0xC0 | (c >> 6)), (byte) (0x80 | (c & 0x3F))});
                } else if (c < 0x10000) {
                    b = append(b, new byte[]{(byte) (0xE0 | (c >> 12)), (byte) (0x80 | ((c >> 6) & 0x3F)), (byte) (0x80 | (c & 0x3F))});
                } else if (c < 0x110000) {
                    b = append(b, new byte[]{(byte) (0xF0 | (c >> 18)), (byte) (0x80 | ((c >> 12) & 0x3F)), (byte) (0x80 | ((c >> 6) & 0x3F)), (byte) (0x80 | (c & 0x3F))});
                }
            }
            return b;
        }
    }

    /**
     * Returns a new array with a followed by b, leaving both inputs as they were.
     */
    private static byte[] append(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Drops the last three digits of t, joins the last 8 chars of data with the first 8 remaining
     * digits: data "abcdefghij", t = 1234567890123 gives "cdefghij12345678". Null when data is
     * null or empty, t is 0 or t has at most three digits.
     */
    private static byte[] deriveIv(String data, long t) {
        try {
            String strTs = (t != 0) ? String.valueOf(t) : null;
            String strSeconds = (strTs != null) ? (strTs.length() > 3 ? strTs.substring(0, strTs.length() - 3) : "") : null;

            if (data == null || data.isEmpty() || strSeconds == null || strSeconds.isEmpty()) return null;

            // iv 使用 data 的最后8个字符 + strSeconds 的前8个字符
            String dataPart = data.length() >= 8 ? data.substring(data.length() - 8) : data;
            String tPart = strSeconds.length() >= 8 ? strSeconds.substring(0, 8) : strSeconds;
            String joined = dataPart + tPart;
            return adjustTo16Bytes(toUtf8Bytes(joined));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same truncation as deriveIv but takes the first 8 chars of data and the last 8 digits: the
     * same inputs give "abcdefgh34567890".
     */
    private static byte[] deriveKey(String data, long t) {
        try {
            String strTs = (t != 0) ? String.valueOf(t) : null;

            String strSeconds = (strTs != null) ? (strTs.length() > 3 ? strTs.substring(0, strTs.length() - 3) : "") : null;

            if (data == null || data.isEmpty() || strSeconds == null || strSeconds.isEmpty()) return null;

            // key 使用 data 的前8个字符 + strSeconds 的后8个字符
            String dataPart = data.length() >= 8 ? data.substring(0, 8) : data;
            String tPart = strSeconds.length() >= 8 ? strSeconds.substring(strSeconds.length() - 8) : strSeconds;
            String joined = dataPart + tPart;
            return adjustTo16Bytes(toUtf8Bytes(joined));
        } catch (Exception e) {}
        return null;
    }
    /**
     * Returns exactly 16 bytes: the first 16 of b, or b padded with zeros.
     */
    private static byte[] adjustTo16Bytes(byte[] b) {
        if (b == null) return new byte[16];
        int len = b.length;
        byte[] out = new byte[16];
        System.arraycopy(b, 0, out, 0, Math.min(len, 16));
        return out;
    }


    /**
     * Each call builds a separate client, so no connections are reused between requests.
     */
    private static OkHttpClient createClient() {
        OkHttpClient client;

        try {
            client = new OkHttpClient.Builder().build();

        } catch (Exception e) {
            e.printStackTrace();

            // 兜底
            client = new OkHttpClient();
        }

        return client;
    }

    /**
     * Key and IV bytes are used as given, not derived. Any failure, including a null argument,
     * returns the encrypted text rather than null.
     */
    public static String aesDecrypt(String encrypted, String key, String iv) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] ivBytes  = iv.getBytes(StandardCharsets.UTF_8);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] cipherBytes = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(cipherBytes);

            return new String(decrypted, StandardCharsets.UTF_8);

        } catch (Exception e) {
            Log.d("js-log", "aesDecrypt:"+e.getMessage());
            return encrypted;
        }
    }
}
