/*
 * Base64 codec whose alphabet uses '.' and '_' for values 62 and 63 and '-' for padding;
 * SignedToken encodes the signature with encode and decodes it with decodeBuffer. A static table
 * maps each alphabet character back to its value.
 */
package com.elranex.common.server.security.user.token;

import com.elranex.common.server.security.exception.BaseSecurityException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;

public class TMBase64Util {

    private static String PEM_STR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._";

    private static final char[] ALPHABET = PEM_STR.toCharArray();

    /**
     * Reverse lookup indexed by character code; ASCII characters outside the alphabet, including
     * '-', keep the default value 0.
     */
    private static int[] toInt = new int[128];
    static {
        for (int i = 0; i < ALPHABET.length; i++) {
            toInt[ALPHABET[i]] = i;
        }
    }

    /**
     * Encodes the byte array as Base64 with a URL-safe alphabet, padded with '-'.
     */
    public static String encode(byte[] buf) {
        int size = buf.length;
        char[] ar = new char[((size + 2) / 3) * 4];
        int a = 0;
        int i = 0;
        while (i < size) {
            byte b0 = buf[i++];
            byte b1 = (i < size) ? buf[i++] : 0;
            byte b2 = (i < size) ? buf[i++] : 0;

            int mask = 0x3F;
            ar[a++] = ALPHABET[(b0 >> 2) & mask];
            // Masking b1 and b2 with 0xFF stops sign extension of negative bytes from setting bits
            // the OR would keep; bits above six are dropped by mask.
            ar[a++] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
            ar[a++] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
            ar[a++] = ALPHABET[b2 & mask];
        }
        // Missing input bytes were encoded as zero and are overwritten with padding; case 1 falls
        // through, so one byte such as 'M', first TQAA, ends as TQ--, while two bytes get one '-'.
        switch (size % 3) {
        case 1:
            ar[--a] = '-';
        case 2:
            ar[--a] = '-';
        }
        return new String(ar);
    }

    /**
     * Decodes a string produced by {@link #encode(byte[])} back into a byte array; any other length
     * or a non-ASCII character is refused with a security exception.
     */
    public static byte[] decodeBuffer(String s) {
        if (s.length() % 4 != 0 || !s.matches("\\p{ASCII}*")) {
            throw new BaseSecurityException("invalid token encoding");
        }
        int delta = s.endsWith("--") ? 2 : (s.endsWith("-") ? 1 : 0);
        // Each four characters give three bytes, minus one per padding mark: TQ-- gives 4*3/4-2 =
        // 1 byte.
        byte[] buffer = new byte[s.length() * 3 / 4 - delta];
        int mask = 0xFF;
        int index = 0;
        for (int i = 0; i < s.length(); i += 4) {
            int c0 = toInt[s.charAt(i)];
            int c1 = toInt[s.charAt(i + 1)];
            // For TQ--: T is 19 and Q is 16, so (19<<2)|(16>>4) = 77, the byte 'M'.
            buffer[index++] = (byte) (((c0 << 2) | (c1 >> 4)) & mask);
            // Returning once the buffer is full skips the padding characters of the last group.
            if (index >= buffer.length) {
                return buffer;
            }
            int c2 = toInt[s.charAt(i + 2)];
            buffer[index++] = (byte) (((c1 << 4) | (c2 >> 2)) & mask);
            if (index >= buffer.length) {
                return buffer;
            }
            int c3 = toInt[s.charAt(i + 3)];
            buffer[index++] = (byte) (((c2 << 6) | c3) & mask);
        }
        return buffer;
    }

    public static void main(String[] args) throws UnsupportedEncodingException {
        String encodedAlphabet = URLEncoder.encode(PEM_STR, "UTF-8");

        System.out.println(encodedAlphabet);

        String sample = "dfsded+===--239055775对的dffffffff额";
        String encodedSample = encode(sample.getBytes());

        System.out.println(encode(encodedAlphabet.getBytes()));

        String urlEncodedSample = URLEncoder.encode(encodedSample, "UTF-8");

        // Prints true when decoding the encoding of the standard Base64 text of the sample gives
        // that text back.
        String base64Sample = Base64.getEncoder().encodeToString(sample.getBytes());

        String encodedBase64Sample = encode(Base64.getEncoder().encodeToString(sample.getBytes()).getBytes());
        String decodedBase64Sample = new String(decodeBuffer(encodedBase64Sample), "UTF-8");
        System.out.println(base64Sample.equals(decodedBase64Sample));

        System.out.println(encodedSample);
        System.out.println(urlEncodedSample);
        byte[] decodedBytes = decodeBuffer(encodedSample);
        String decodedSample = new String(decodedBytes, "utf-8");
        System.out.println(decodedSample);

    }

}
