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
    public static String decrypt(byte[] bArr, byte[] bArr2) {
        String str;
        try {
            // CBC needs a 16-byte IV in front, so shorter input goes straight to GCM. Any failure
            // here, including bad padding or a plaintext that is not UTF-8 text (a GCM message whose
            // bytes happen to pass the padding check), yields null so GCM is still tried.
            if (bArr.length >= 16) {
                byte[] sliceArray = Arrays.copyOfRange(bArr, 0, 16);
                byte[] sliceArray2 = Arrays.copyOfRange(bArr, 16, bArr.length);
                SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, secretKeySpec, new IvParameterSpec(sliceArray));
                str = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(cipher.doFinal(sliceArray2))).toString();
            } else {
                str = null;
            }
        } catch (Exception unused) {
            str = null;
        }
        if (str != null) {
            return str;
        }
        String str2;
        try {
            // The 28-byte minimum is a 12-byte nonce plus the 16-byte (128-bit) tag, so shorter
            // input cannot hold an authenticated message.
            if (bArr.length >= 28) {
                byte[] sliceArray = Arrays.copyOfRange(bArr, 0, 12);
                byte[] sliceArray2 = Arrays.copyOfRange(bArr, 12, bArr.length);
                SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, "AES");
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(2, secretKeySpec, new GCMParameterSpec(128, sliceArray));
                str2 = new String(cipher.doFinal(sliceArray2), StandardCharsets.UTF_8);
            } else {
                str2 = null;
            }
        } catch (Exception unused) {
            str2 = null;
        }
        return str2;
    }

    // Plain stream URLs are returned as is; anything else is treated as Base64 ciphertext.
    public static String decodeStreamUrl(String str) {
        // Empty input is returned unchanged, without decrypting.
        if (str.length() == 0) {
            return str;
        }
        List asList = Arrays.asList("http://", "https://", "kcp://", "rtmp://", "rtsp://", "iptv://");
        boolean z = false;
        if (asList != null && !asList.isEmpty()) {
            Iterator it = asList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String prefix = (String) it.next();
                if (str.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    z = true;
                    break;
                }
            }
        }
        if (z) {
            return str;
        }
        try {
            byte[] key = KeyProvider.INSTANCE.getKey();
            String obj = str.trim();
            // Whitespace and line breaks are stripped before decoding. Flag 2 is Base64.NO_WRAP.
            Pattern compile = Pattern.compile("\\s");
            String replaceAll = compile.matcher(obj).replaceAll("");
            byte[] decode = Base64.decode(replaceAll, 2);
            String str2 = decrypt(decode, key);
            if (str2 == null) {
                return "";
            }
            // The plaintext must itself look like a stream URL. 66 is
            // CASE_INSENSITIVE|UNICODE_CASE, so scheme case does not matter.
            Pattern compile2 = Pattern.compile("^(https?|rtmp|rtsp|kcp|iptv)://.*", 66);
            return compile2.matcher(str2).matches() ? str2 : "";
        } catch (Exception unused) {
            return "";
        }
    }
}
