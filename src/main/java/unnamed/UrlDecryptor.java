package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UrlDecryptor {
    public static final UrlDecryptor INSTANCE = new UrlDecryptor();

    // Tries AES-CBC (16-byte IV in front) first, then AES-GCM (12-byte nonce in front).
    public static String decrypt(byte[] data, byte[] key) {
        String cbcText;
        try {
            // CBC needs a 16-byte IV in front, so shorter input goes straight to GCM. Any failure
            // here, including bad padding or a plaintext that is not UTF-8 text (a GCM message whose
            // bytes happen to pass the padding check), yields null so GCM is still tried.
            if (data.length >= 16) {
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] ciphertext = Arrays.copyOfRange(data, 16, data.length);
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
                cbcText = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(cipher.doFinal(ciphertext))).toString();
            } else {
                cbcText = null;
            }
        } catch (Exception unused) {
            cbcText = null;
        }
        if (cbcText != null) {
            return cbcText;
        }
        String gcmText;
        try {
            // The 28-byte minimum is a 12-byte nonce plus the 16-byte (128-bit) tag, so shorter
            // input cannot hold an authenticated message.
            if (data.length >= 28) {
                byte[] iv = Arrays.copyOfRange(data, 0, 12);
                byte[] ciphertext = Arrays.copyOfRange(data, 12, data.length);
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, iv));
                gcmText = new String(cipher.doFinal(ciphertext), StandardCharsets.UTF_8);
            } else {
                gcmText = null;
            }
        } catch (Exception unused) {
            gcmText = null;
        }
        return gcmText;
    }

    // Plain stream URLs are returned as is; anything else is treated as Base64 ciphertext.
    public static String decodeStreamUrl(String url) {
        // Empty input is returned unchanged, without decrypting.
        if (url.length() == 0) {
            return url;
        }
        List schemes = Arrays.asList("http://", "https://", "kcp://", "rtmp://", "rtsp://", "iptv://");
        boolean isPlainUrl = false;
        if (schemes != null && !schemes.isEmpty()) {
            Iterator iterator = schemes.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String prefix = (String) iterator.next();
                if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    isPlainUrl = true;
                    break;
                }
            }
        }
        if (isPlainUrl) {
            return url;
        }
        try {
            byte[] key = KeyProvider.INSTANCE.getKey();
            String trimmed = url.trim();
            // Whitespace and line breaks are stripped before decoding.
            Pattern whitespace = Pattern.compile("\\s");
            String compact = whitespace.matcher(trimmed).replaceAll("");
            byte[] ciphertext = Base64.decode(compact, Base64.NO_WRAP);
            String plainText = decrypt(ciphertext, key);
            if (plainText == null) {
                return "";
            }
            // The plaintext must itself look like a stream URL; scheme case does not matter.
            Pattern urlPattern = Pattern.compile("^(https?|rtmp|rtsp|kcp|iptv)://.*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            return urlPattern.matcher(plainText).matches() ? plainText : "";
        } catch (Exception unused) {
            return "";
        }
    }
}
