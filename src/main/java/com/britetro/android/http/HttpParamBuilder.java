/*
 * A parameter map that can be filled by chained calls and then turned into a URL-encoded query
 * string with build() or into a JSONObject with toJson(). The charset that build() passes to
 * URLEncoder is set up once, in the static initializer, before any instance is used.
 */
package com.britetro.android.http;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpParamBuilder extends HashMap<String,Object> {
	/**
	 * Charset name given to URLEncoder.encode in build(); it is set once, when the class is
	 * loaded.
	 */
	private static final String encodingCharset;

	static {
		// XOR-encoded charset name
		char[] chars = "".toCharArray();
		// Each character is XORed with a mask chosen by its index modulo 7, so the seven masks
		// repeat in a cycle, and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 107;
				break;
			case 1:
				mask = 72;
				break;
			case 2:
				mask = 65;
				break;
			case 3:
				mask = 24;
				break;
			case 4:
				mask = 58;
				break;
			case 5:
				mask = 115;
				break;
			default:
				mask = 27;
				break;
			}
			chars[i] = (char) (mask ^ chars[i]);
		}
		encodingCharset = new String(chars).intern();
	}

	public HttpParamBuilder() {
		super();
	}
	
	public HttpParamBuilder(Map<String,Object> object) {
		super(object);
	}
	
	/**
	 * Returns this so calls can be chained, as in new HttpParamBuilder().addParam(a,
	 * x).addParam(b, y).
	 */
	@SuppressWarnings("unchecked")
	public HttpParamBuilder addParam(String key,Object value) {
		super.put(key, value);
		return this;
	}
	
	/**
	 * 把请求参数拼接成GET后面的字符串格式
	 */
	public String build() {
		StringBuilder sb = new StringBuilder();
		// Pairs come out in HashMap iteration order, not in insertion order.
		for (Iterator<String> iterator = keySet().iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			try {
				// Only the value is encoded, and the key is appended as it is; String.valueOf
				// turns a null value into the text "null". If encoding throws, the trace is
				// printed and the loop goes on to the next key.
				sb.append(key).append("").append(URLEncoder.encode(String.valueOf(get(key)), encodingCharset));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A separator goes only between pairs, never after the last one.
			if ( iterator.hasNext() ) {
				sb.append( "" );
			}
		}
		return sb.toString();
	}
	
	/**
	 * 返回JSON格式
	 */
	public JSONObject toJson() {
		return new JSONObject(this);
	}
}
