package com.gn.codebase.util;

import android.util.Base64;

/**
 * The last part of the cipher key CryptoUtils builds, and the Base64 step between the cipher's
 * bytes and the stored text.
 */
class BaseListAdapter {

    static byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
