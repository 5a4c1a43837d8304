package com.fenberix.mobads.gson;

import android.content.Context;

import com.fenberix.mobads.protocols.MobadsResponse;
import com.google.gson.Gson;

/**
 * Turns the protocol beans into the server's JSON and back.
 */
public final class JsonUtils {
	private static final Gson gson = new Gson();

	public static MobadsResponse fromMobadsResponse2Bean(Context context, String json) {
		return gson.fromJson(json, MobadsResponse.class);
	}

	public static String toStringJson(Object bean) {
		return gson.toJson(bean);
	}
}
