/*
 * Sends blocking HTTP requests through one shared OkHttp client and turns each outcome into an
 * HttpBean. A 2xx reply becomes a success bean carrying the body text, while a non-2xx status or
 * an IOException becomes a network-error bean. postDt sends form fields, getData a GET, and
 * uploadImgData a multipart form with one binary part. AsyncRequest runs postDt on a new thread
 * and passes the bean to the handler's success or failure method; the other calls block their
 * caller's thread.
 */
package com.selmero.data;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls of the old API (MData.serverURL?InterfaceCode=...): replies {success, message, data} come back as HttpBean;
 * a failed connection gives HttpBean(FLAGNETERROR). AsyncRequest answers through the AsyncHandler.
 */
public class AsyncHttpServer {

	private static AsyncHttpServer instance;

	/**
	 * Shared by every call so that connections are pooled. A connect waits up to 15 s and a read
	 * 30 s before ending as an IOException.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	public static synchronized AsyncHttpServer getInstance() {
		if (instance == null) {
			instance = new AsyncHttpServer();
		}
		return instance;
	}

	private static HttpBean call(Request request) {
		// try-with-resources closes the response and its body on every path, including the non-2xx
		// return.
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				return new HttpBean(HttpBean.FLAGNETERROR);
			}
			return new HttpBean(HttpBean.FLAGSUCCESS, response.body().string());
		} catch (IOException e) {
			e.printStackTrace();
			return new HttpBean(HttpBean.FLAGNETERROR);
		}
	}

	private static FormBody form(Map<String, String> params) {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Entries with null values are left out of the form rather than passed to the
				// builder.
				if (param.getValue() != null)
					form.add(param.getKey(), param.getValue());
			}
		}
		return form.build();
	}

	public static HttpBean postDt(String url, Map<String, String> params) {
		return call(new Request.Builder().url(url).post(form(params)).build());
	}

	public HttpBean getData(String url) {
		return call(new Request.Builder().url(url).get().build());
	}

	public static HttpBean uploadImgData(byte[] data, String fileName, String fieldName, String url,
			Map<String, String> params) {
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null)
					multipart.addFormDataPart(param.getKey(), param.getValue());
			}
		}
		// The binary part is added after the text fields, under fieldName and fileName, typed
		// application/octet-stream.
		multipart.addFormDataPart(fieldName, fileName,
				RequestBody.create(MediaType.parse("application/octet-stream"), data));
		return call(new Request.Builder().url(url).post(multipart.build()).build());
	}

	/** POSTs the form params on a worker thread and hands the reply to the handler's thread. */
	public void AsyncRequest(final String url, final Map<String, String> params, final AsyncHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpBean bean = postDt(url, params);
				if (bean.isHttpSuccess()) {
					handler.sendSuccess(bean);
				} else {
					handler.sendFailure(bean);
				}
			}
		}).start();
	}
}
