/*
 * Builds a request token by joining the company and the API call name with fixed separators, then
 * hashing the result with MD5 as lowercase hex. If MD5 is unavailable, the exception is printed
 * and the caller gets the joined string unhashed, because finalString already holds it when the
 * hash throws.
 */
package com.elsano.multison;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {
    /**
     * Function to transform a String to MD5 Hash
     *
     * @param string a string
     * @return a string in MD5
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static String stringToMD5(final String string) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            messageDigest.update(string.getBytes(Charset.forName("UTF-8")));
        } else {
            try {
                messageDigest.update(string.getBytes(string));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so a digest whose
        // first byte is 0x0a yields 31 hex characters instead of 32.
        return new BigInteger(1, messageDigest.digest()).toString(16);
    }


    /**
     * Function to generate a token
     *
     * @return finalString
     */
    public static String generateToken(final String company, final String api_call) {
        String finalString = "";

        try {
            finalString = company + "-/-" + api_call
                    + "-/-appmaker-/-app";
            // Overwrites finalString only on success, which is why the unhashed text survives a
            // failure.
            finalString = stringToMD5(finalString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return finalString;
    }

}
