/*
 * Computes lowercase hex MD5 digests of strings, and builds a comma-terminated list of installed
 * flags for package names using the context from the one-argument constructor.
 */
package com.lantetix.webstatus.manager;

import android.content.Context;

import com.lantetix.utils.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class Md5Helper {

	private Context context;
	public Md5Helper() {
	}
	
	public Md5Helper(Context context) {
		this.context = context;
	}

	
	public static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        StringBuilder sb = new StringBuilder();
	        // Each digest byte becomes two hex digits, high nibble first. The mask after the shift
	        // keeps negative bytes correct, so -1 gives ff, and the 16-byte digest always yields
	        // 32 characters; a missing MD5 algorithm gives null.
	        for (byte b : digest.digest()) {
				sb.append(Integer.toHexString((b >> 4) & 0xf));
				sb.append(Integer.toHexString(b & 0xf));
			}
			return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
    private static String digestToHex(MessageDigest digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(Integer.toHexString((b >> 4) & 0xf));
            sb.append(Integer.toHexString(b & 0xf));
        }
        return sb.toString();
    }
    
    private String booleanFlags(String[] keys) {
        String flag="";
        if (keys != null) {
			Map<String, Boolean> installed = AppUtils.getInstalledPackageMap(context);
			for (int i = 0; i < keys.length; i++) {
				// A package missing from the map counts as not installed. Every flag is followed
				// by a comma, so keys a and b with only a installed give 1,0, and null keys give
				// an empty string.
				boolean val = installed.get(keys[i]) == null ? false : installed.get(keys[i]);
				flag = flag + (val ? '1' : '0') + ",";
			}
		}
        return flag;
    }
}
