/*
 * Hashes the app's first signing certificate with SHA-1 through the "BC" security provider, turns
 * the digest into uppercase hex, and compares that text with an expected value. The two static
 * helpers do the hashing and hex conversion, and verifySignature joins them to the certificate
 * read from the PackageManager.
 */
package com.selrilix.anime.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SignatureVerifier {

    public static String sha1Hex(byte[] bytes) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Asking for the "BC" provider by name throws NoSuchProviderException if it is not
        // registered.
        MessageDigest mDigest = MessageDigest.getInstance("SHA1", "BC");
        mDigest.update(bytes);
        return toHexString(mDigest.digest());
    }

    public static String toHexString(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and yields "FF";
            // without it, v >>> 4 would exceed the table.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public boolean verifySignature(Context context, String signatureSHA1) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, NoSuchProviderException {
        boolean result = false;
        // "allow-1" in any letter case returns true without reading package info.
        if(signatureSHA1.equalsIgnoreCase("allow-1")) {
            return true;
        }

        // Only the first signing certificate is compared
        Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (signatures.length > 0) {
            // equals is case-sensitive, so the expected value must be uppercase hex with no
            // separators; an empty signature array leaves the result false.
            result = signatureSHA1.equals(sha1Hex(signatures[0].toByteArray()));
        }
        return result;
    }
}
