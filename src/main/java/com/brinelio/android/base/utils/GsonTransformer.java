/*
 * Turns a raw HTTP response body into an object of the requested type with Gson, decoding the
 * bytes with the response encoding.
 */
package com.brinelio.android.base.utils;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * 把返回的JSON转换为对象
 */
public class GsonTransformer implements Transformer {

	private Gson gson = new Gson();

	@Override
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		try {
			return gson.fromJson(new String(data, encoding), type);
		} catch (UnsupportedEncodingException e) {
			return gson.fromJson(new String(data), type);
		}
	}
}
