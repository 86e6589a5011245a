package com.elvator.support;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a cloud request: MD5 over its fields sorted by name ("k=v&..."), keyed with the calling
 * app's package name. Callers compute it after every other field is set and send it as
 * "secret_key".
 */
public class SecretUtil {
	public static String getSecrectKey(Context ctx, Map<String, String> headers) {
		StringBuilder str = new StringBuilder();
		// Sorting makes the signature independent of map order. For example, {b=2, a=1} gives
		// "a=1&b=2&key=<package name>". A null key throws.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(headers).entrySet()) {
			str.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		str.append("key=").append(ctx.getPackageName());
		return Md5.md5(str.toString());
	}
}
