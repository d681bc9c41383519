/*
 * Sends POST requests in four body shapes: form fields, one JSON object, multipart files from
 * paths, and multipart files from bytes. The synchronous calls share one OkHttpClient and parse
 * every reply body as a JSON object. Every request, whether OkHttp or Volley, takes its headers
 * from tokenHeaders(), which reads the application's current UserToken at send time, so a token
 * stored after login applies to the next call. The synchronous methods throw on a non-2xx status
 * or on a body that is not a JSON object; volleyPost reports both cases through doResponse().
 */
package com.selmero.okhttp;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ByteFileDO;
import com.selmero.model.UserToken;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * HTTP calls of the app: doPost* are synchronous (OkHttp, for doInBackground), volleyPost is asynchronous (Volley,
 * answers on the main thread). Both send the logged-in user's token headers.
 */
public final class OkHttpClientUtil {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType OCTET = MediaType.parse("application/octet-stream");

	/**
	 * All synchronous calls share this client. Connecting fails after 15 s and a read fails after
	 * 30 s, and the resulting IOException reaches the caller of doPost*.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	private OkHttpClientUtil() {
	}

	/** sessionid, userid and the JSESSIONID cookie of the logged-in user; empty when nobody is logged in. */
	private static Map<String, String> tokenHeaders() {
		// A fresh map is built on each call, so every request reflects the token stored at that
		// moment.
		Map<String, String> headers = new HashMap<String, String>();
		EhuaApplication app = EhuaApplication.getInstance();
		// When the application instance is null, no headers are sent.
		UserToken userToken = app == null ? null : app.getUserToken();
		// Both the id and the token must be non-empty. A token with only one of them set sends no
		// headers at all.
		if (userToken != null && StringUtils.isNotEmpty(userToken.getUserId())
				&& StringUtils.isNotEmpty(userToken.getToken())) {
			headers.put("sessionid", userToken.getToken());
			headers.put("userid", userToken.getUserId());
			// The same token goes out twice: as the sessionid header and as the JSESSIONID cookie.
			headers.put("Cookie", "JSESSIONID=" + userToken.getToken());
		}
		return headers;
	}

	private static JSONObject execute(String url, RequestBody body) throws IOException, JSONException {
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).post(body);
		// header() replaces any earlier value with the same name, so each of the three names is
		// sent once.
		for (Map.Entry<String, String> header : tokenHeaders().entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		// try-with-resources closes the response on every path, including the IOException thrown
		// below.
		try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
			if (!response.isSuccessful()) {
				// For example, a 404 throws "HTTP 404 " followed by the url, and the body is never
				// read.
				throw new IOException("HTTP " + response.code() + " " + url);
			}
			// A body that is not a JSON object throws JSONException out to the caller.
			return new JSONObject(response.body().string());
		}
	}

	/** Form fields. */
	public static JSONObject doPost(String url, Map<String, String> params) throws Exception {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Entries with null values are left out of the form.
				if (param.getValue() != null)
					form.add(param.getKey(), param.getValue());
			}
		}
		return execute(url, form.build());
	}

	public static JSONObject doPost(String url) throws Exception {
		return doPost(url, null);
	}

	/** The params as one JSON object. */
	public static JSONObject doPostJSON(String url, Map<String, String> params) throws Exception {
		JSONObject json = new JSONObject();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Unlike doPost, there is no null check here; every entry becomes a member of the
				// single JSON object.
				json.put(param.getKey(), param.getValue());
			}
		}
		return execute(url, RequestBody.create(JSON, json.toString()));
	}

	public static JSONObject doPostJSON(String url) throws Exception {
		return doPostJSON(url, null);
	}

	/**
	 * Both upload methods share this builder. It starts with the non-null params as text parts;
	 * the caller then appends the file parts and builds.
	 */
	private static MultipartBody.Builder multipart(Map<String, String> params) {
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null)
					multipart.addFormDataPart(param.getKey(), param.getValue());
			}
		}
		return multipart;
	}

	/** Multipart: each file as a part "file", the params as text parts. */
	public static JSONObject doPost4Upload(String url, String[] filePaths, Map<String, String> params)
			throws IOException, JSONException {
		MultipartBody.Builder multipart = multipart(params);
		for (String path : filePaths) {
			File file = new File(path);
			// Every file goes under the same part name "file", so two paths give two "file" parts.
			// Each part's filename is the last segment of its path.
			multipart.addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file));
		}
		return execute(url, multipart.build());
	}

	public static JSONObject doPost4UploadByBytes(String url, List<ByteFileDO> files, Map<String, String> params)
			throws IOException, JSONException {
		MultipartBody.Builder multipart = multipart(params);
		for (ByteFileDO fileDO : files) {
			// This works like doPost4Upload, but the part content comes from bytes in memory and
			// the filename from the ByteFileDO.
			multipart.addFormDataPart("file", fileDO.getFileName(), RequestBody.create(OCTET, fileDO.getData()));
		}
		return execute(url, multipart.build());
	}

	/**
	 * Form fields by Volley; the reply goes to the listener on the main thread. A failed request or an unreadable
	 * reply calls doResponse() with no message, so the caller can report it and stop its spinner.
	 */
	public static void volleyPost(String url, final Map<String, String> params,
			final DesVolleyResponseListener listener) {
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json;
				try {
					// A reply that is not a JSON object goes to doResponse(), and onResponse is
					// not called.
					json = new JSONObject(response);
				} catch (JSONException e) {
					listener.doResponse();
					return;
				}
				listener.onResponse(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.doResponse();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map as the POST body. The two-argument overload passes
				// an empty map here.
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley calls this when it sends the request, so the token used is the one stored
				// at that time.
				return tokenHeaders();
			}
		};
		request.setShouldCache(false);
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	public static void volleyPost(String url, DesVolleyResponseListener listener) {
		volleyPost(url, new HashMap<String, String>(), listener);
	}
}
