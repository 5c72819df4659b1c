/*
 * Application subclass that keeps static references to itself and to the attached activity, and
 * holds the helpers for decoding encrypted data. These are a Base64 decoder, a table-driven CRC32
 * whose table comes from embedded Base64 data, and a byte cipher whose 256-byte keystream comes
 * from a small linear congruential generator. attachActivity seeds the cipher from a fixed key
 * string. decryptWithFileName then makes a per-file key, the CRC of the file's name under that
 * seed, so attachActivity must run before any file is decrypted. decryptString uses a separate
 * scheme that shifts each character back by a repeating key.
 */
package com.app.cholofyapp;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class SAppMain extends Application {

    private static SAppMain instance;
    private static int[] crcTable = null;

    private static byte[] decodeTable = null;

    private SActivityMain activity = null;

    // Standard Base64 decoder; returns null on malformed input.
    static private byte[] base64Decode(String input) {

        // The 128-entry reverse table maps each ASCII code to its 6-bit value, and -1 marks
        // characters outside the alphabet; it is built once, on the first call.
        if (SAppMain.decodeTable == null) {
            char encodeTable[] = new char[64];

            char offset = 0;
            for (char i = 'A';i <= 'Z';i++)
                encodeTable[offset++] = i;
            for (char i = 'a';i <= 'z';i++)
                encodeTable[offset++] = i;
            for (char i = '0';i <= '9';i++)
                encodeTable[offset++] = i;
            encodeTable[offset++] = '+';
            encodeTable[offset++] = '/';
            SAppMain.decodeTable = new byte[128];
            for (int i = 0; i < SAppMain.decodeTable.length; i++)
                SAppMain.decodeTable[i] = -1;
            for (int i = 0; i < 64; i++)
                SAppMain.decodeTable[encodeTable[i]] = (byte) i;
        }

        char[] chars = input.toCharArray();

        int offset = 0;
        int len = chars.length;
        // The length check runs before the padding is stripped, so only total lengths that are a
        // multiple of four are accepted.
        if (len % 4 != 0) {
            return null;
        }
        while ((len > 0) && (chars[offset + len - 1] == '=')) {
            len--;
        }
        // Four characters give three bytes; for "abc=" the length drops to 3 once the padding is
        // gone, and byteLen is 3*3/4 = 2.
        int byteLen = len * 3 / 4;
        byte[] result = new byte[byteLen];
        int inputLen = offset + len;
        int destIndex = 0;
        for (offset = 0; offset < inputLen; ) {

            char ch0 = chars[offset++];
            char ch1 = chars[offset++];
            // A missing third or fourth character defaults to 'A', whose value is 0, and the
            // byteLen checks below keep the extra bytes this produces from being written.
            char ch2 = 'A';
            char ch3 = 'A';
            if (offset < inputLen) {
                ch2 = chars[offset++];
            }
            if (offset < inputLen) {
                ch3 = chars[offset++];
            }

            // Characters above 127 are rejected before the lookup because the reverse table has
            // only 128 entries.
            if ((ch0 > 127) || (ch1 > 127) || (ch2 > 127) || (ch3 > 127)) {

                return null;
            }
            byte ch0_v = SAppMain.decodeTable[ch0];
            byte ch1_v = SAppMain.decodeTable[ch1];
            byte ch2_v = SAppMain.decodeTable[ch2];
            byte ch3_v = SAppMain.decodeTable[ch3];

            if ((ch0_v < 0) || (ch1_v < 0) || (ch2_v < 0) || (ch3_v < 0)) {

                return null;
            }
            result[destIndex++] = (byte) ((ch0_v << 2) | (ch1_v >>> 4));
            if (destIndex < byteLen) {
                result[destIndex++] = (byte) (((ch1_v & 0x0f) << 4) | (ch2_v >>> 2));
            }
            if (destIndex < byteLen) {
                result[destIndex++] = (byte) (((ch2_v & 3) << 6) | ch3_v);
            }
        }
        return result;
    }


    /**
     * Turns the string into bytes with the platform default charset, so the key for a non-ASCII
     * name depends on that charset.
     */
    public static int calculateCrc32(String str, int defaultCRC) {
        return calculateCrc32(str.getBytes(), defaultCRC);
    }

    // Table-driven CRC32 (MSB first); the table is built lazily from embedded data.
    public static int calculateCrc32(byte[] str, int defaultCRC) {
        if (SAppMain.crcTable == null) {
            byte[] tabByte = loadCrcData();
            // Each table entry is built from four big-endian bytes of the decoded data.
            int[] crcTab = new int[tabByte.length / 4];

            for (int i = 0; i < crcTab.length; i++) {
                int off = i * 4;
                crcTab[i] = ((tabByte[off] & 0xFF) << 24) | ((tabByte[off + 1] & 0xFF) << 16) | ((tabByte[off + 2] & 0xFF) << 8) | ((tabByte[off + 3] & 0xFF));
            }
            SAppMain.crcTable = crcTab;
        }
        int crc = defaultCRC;
        for (int i = 0; i < str.length; i++) {
            // The top byte of crc is XORed with the input byte to choose a table entry; the mask
            // keeps sign-extended negative bytes within 0 to 255.
            crc = (crc << 8) ^ SAppMain.crcTable[((crc >> 24) ^ str[i]) & 0xFF];
        }
        // Clearing the top bit makes the result non-negative, so it can be used directly as a
        // seed.
        return 0x7FFFFFFF & crc;
    }

    /**
     * Null until onCreate has run.
     */
    static SAppMain getInstance() {
        return SAppMain.instance;
    }

    static public void decryptWithKey(byte[] data, int key) {
        QuickCryptor cipher = new QuickCryptor(key);
        cipher.decrypt(data, data.length);
    }

    static public void decryptWithFileName(byte[] data, String filename) {
        // Only the last path element goes into the key, so the same file name in any directory
        // decrypts the same way; the seed is cipherSeed, which stays 0 until initCipher runs.
        int fileKey = SAppMain.calculateCrc32(new File(filename).getName(), SAppMain.cipherSeed);
        QuickCryptor cipher = new QuickCryptor(fileKey);
        cipher.decrypt(data, data.length);
    }

    static private QuickCryptor cipher = null;
    static private int cipherSeed = 0;

    static public void initCipher(String key) {
        cipherSeed = SAppMain.calculateCrc32(key, 0);
        cipher = new QuickCryptor(cipherSeed);
    }

    SActivityMain getActivity() {
        return activity;
    }

    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public String getCachePath() {
        // Needs attachActivity to have been called; before that activity is null.
        return activity.getWritablePath();
    }

    static private byte[] loadCrcData() {
        String stream = "AAAAAATBHbcJgjtuDUMm2RMEdtwXxWtrGoZNsh5HUAUmCO24IsnwDy+K1tYrS8thNQybZDHNhtM8jqAKOE+9vUwR23BI0MbHRZPgHkFS/alfFa2sW9SwG1aXlsJSVot1ahk2yG7YK39jmw2mZ1oQEXkdQBR93F2jcJ97enReZs2YI7bgnOKrV5GhjY6VYJA5iyfAPI/m3YuCpftShmTm5b4rW1i66kbvt6lgNrNofYGtLy2Eqe4wM6StFuqgbAtd1DJtkNDzcCfdsFb+2XFLScc2G0zD9wb7zrQgIsp1PZXyOoAo9vudn/u4u0b/eabx4T729OX/60PovM2a7H3QLTSGcHcwR23APQRLGTnFVq4nggarI0MbHC4APcUqwSByEo6dzxZPgHgbDKahH827FgGK6xMFS/akCAjQfQzJzcp4l6sHfFa2sHEVkGl11I3ea5Pd229SwGxiEea1ZtD7Al6fRr9aXlsIVx190VPcYGZNmzBjSVot1EQZCw1A2Ba6rKXGl6hk2yClJ/35oebgTr+hsEu7YK38tiOLJbLilpKKrSsvjmw2mIMvEEGH7g32mald851oQESQK2adlOp7KuC0HefkdQBQ6TYmie33Oz7zsGs793F2jPoyUFX+803ixrzwX8J97ejPPssxy//WhtW4hoPReZs03Dq97dj7oFppDODubc39WWCO24BkT8Y3egiWMn7Ji4Vziq1cd0uw608EDVZLxRDhRoY2OEJHK49cAHuKWMFmPVWCQORRQ11TJR07niHcJiksnwDwKF4dRzYZTUIy2FD1P5t2LDtaa5sDFdYmB9TLkQqX7UgOVvD/EBGg+hTQvU0Zk5uUHVKGI/EvVg717ku5+K1tYPxscNfiKyDS5uo9ZeupG7zvaAYL1ye7ttPmpgHepYDY2mSdb8QjzWrA4tDdzaH2BMlg67O9Po1+uf+QybS8thCwfaunrjr7oqr75hWnuMDMo3nde5s2YMaf931xkrRbqJZ1Rh+IMhYajPMLrYGwLXSFcTDDXYqQmVlLjS5UCKv3UMm2QE6O5kVKT/vyRwzdK0PNwJx7gn0hf0NglnIARk92wVv4aIYL/WxHFkphBDCTZcUtJBGbS+kVWlZeGBlwhxzYbTACnz01Bl4gggsdBlsP3BvsN5OmUTNSu+Y+EZ0/OtCAiCSX0I0gVs06LRXr4ynU9lTFqSZ5wWg7zswrHRfI6gCg1q1QpdJsTRLfL2vL2+52fOOhy8HnYNZ26iPwr+7i7Rjwpb0d9GSgqvknhnP95pvEibj9CY154L6AOsZnhPvb0Jq8i9WefZZikz6wu5f/rQyvsBCxq3ENBqYyK9+i8zZovLRmbbh1e9q1Nl0DsfdAtA==";
        return SAppMain.base64Decode(stream);
    }

    /**
     * Character i of the result is decoded character i minus key character i mod key length.
     * Malformed Base64 makes base64Decode return null, which then throws inside the try and
     * becomes a null return. An empty key with non-empty input also returns null.
     */
    public static String decryptString(String str, String key) {
        try {
            byte[] decodeBuffer = SAppMain.base64Decode(str);
            str = new String(decodeBuffer, StandardCharsets.UTF_8);
            StringBuilder result = new StringBuilder();
            int keyLen = key.length();
            for (int i = 0; i < str.length(); i++) {
                result.append((char) (str.charAt(i) - key.charAt(i % keyLen)));
            }
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void attachActivity(SActivityMain activity) {
        this.activity = activity;
        // Seeds the cipher again on every attach, but the fixed key gives the same seed each time.
        initCipher("ind_wn_classic_skin4");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so that code running after the application starts can use getInstance.
        SAppMain.instance = this;
    }

    /**
     * Same seed gives the same 256-byte table, so a given key always produces the same transform.
     * It works in place on the first size bytes.
     */
    static class QuickCryptor {
        private Random random;
        private int[] table;

        public QuickCryptor(int seed) {
            this.init(seed);
        }

        // Subtracts the keystream byte from each data byte (mod 256).
        public void decrypt(byte[] data, int size) {

            for (int i = 0; i < size; i++) {
                // The index i & 0xff repeats the table every 256 bytes; for data byte 5 and table
                // value 41, 5 - 41 = -36, and adding 256 gives 220.
                int j = ((data[i] & 0xff) - table[i & 0xff]) % 256;
                if (j < 0) {
                    j += 256;
                }
                data[i] = (byte) j;
            }
        }

        /**
         * Draws 256 generator outputs and keeps the low 8 bits of each; for key 1 the first value
         * is 41.
         */
        public void init(int key) {
            this.random = new Random(key);
            this.table = new int[256];
            for (int i = 0; i < 256; i++) {
                this.table[i] = random.next() & 0xff;
            }
        }
    }

    /**
     * Seeded generator that remembers its seed, so reset replays the same sequence from the start.
     */
    static class Random {
        private int seed;
        private int state;

        public Random(int nSeed) {
            this.seed = nSeed;
            this.state = nSeed;
        }

        // Linear congruential step; the state keeps only the 15-bit output.
        public int next() {
            // The operators group as ((state * 214013 + 2531011) >> 16) & 0x7fff; with state 1
            // that is 2745024 >> 16 = 41.
            state = state * 214013 + 2531011 >> 16 & 0x7fff;

            return state;
        }

        public int getSeed() {
            return this.seed;
        }

        public void reset() {
            this.state = this.seed;
        }

        public void setSeed(int nSeed) {
            this.seed = nSeed;
            this.reset();
        }

        /**
         * Matches the 0x7fff mask applied in next.
         */
        public int getMax() {
            return 0x7fff;
        }

        public int getMin() {
            return 0;
        }
    }
}
