/*
 * Hosts the shop's mobile web pages in a WebView and links them to native screens and payments.
 * Pages under MData.url stay in the WebView and can call the JSInterface methods, which are
 * registered as "android". Any other link is handed to an external viewer. A WeChat payment
 * started from a page posts the bill id to the server, turns the reply into a PayReq and sets the
 * static wx_ispay flag. onResume later reads that flag together with wx_payfinish, and the static
 * action, to reload the order or cart page. On top-level pages the back key needs two presses
 * within two seconds to leave.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selmero.data.AsyncHandler;
import com.selmero.data.AsyncHttpServer;
import com.selmero.data.HttpBean;
import com.selmero.data.MData;
import com.selmero.pay.AliPayment;
import com.selmero.tshirtdiy.activity.SettingActivity;
import com.selmero.utils.DataCleanManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for R.id.btn, which runs the same payment request as weixinPay
 * but takes the bill id from the R.id.edt text field.
 */
public class MainActivity_old extends Activity implements View.OnClickListener {
    WebView webView;
    /**
     * Set on the first back press on a top-level page and reset to false by mHandler two seconds
     * later, so only a second press inside that window exits.
     */
    boolean isExit = false;
    /**
     * Bound to the thread that creates the activity, here the main thread. Only message 0, the
     * delayed reset posted from onKeyDown, changes state. The same handler is also passed to
     * AliPayment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                isExit = false;
            }
        }
    };

    String appCache;
    /**
     * Filled by checkVersion from the package info. appVersionCode is compared with the server's
     * versionCode and stays 0 if the lookup has never succeeded.
     */
    String appVersion, appName;
    int appVersionCode;

    /**
     * Created and started in onCreate, and checkVersion enqueues its requests here.
     */
    RequestQueue mRequestQueue;

    /**
     * Static so other classes can set them without a reference to this activity. onResume reloads
     * the order list only when both are true, then clears both.
     */
    public static boolean wx_ispay = false;// 微信支付中
    public static boolean wx_payfinish = false;// 微信支付完成

    /**
     * Only the value "shopcar", compared case-insensitively, is acted on in onResume, which resets
     * this to null so the cart loads once.
     */
    public static String action = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// getActionBar returns null when the theme has no action bar, hence the check before hiding
	// it.
	if (getActionBar() != null) {
	    getActionBar().hide();
	}

	// 创建应用id到微信
	if (api == null) {
	    // api is an instance field that starts as null, so this registration runs for every new
	    // activity instance.
	    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	    api.registerApp("YOUR_WECHAT_APP_ID");// 将该app注册到微信
	}

	// Created before any page script can run, because weixinPay and onClick show and cancel this
	// shared dialog.
	pb = new ProgressDialog(this);
	pb.setMessage("请稍等...");

	setContentView(R.layout.main_activity);
	webView = (WebView) findViewById(R.id.webView);
	WebSettings setting = webView.getSettings();
	setting.setJavaScriptEnabled(true);
	// Pages that declare no charset are decoded as GBK.
	setting.setDefaultTextEncodingName("GBK");

	webView.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 只有商城自己的页面(MData.url 下)留在带 android 接口的 WebView 里，其他网站在浏览器中打开
		if (url.startsWith(MData.url)) {
		    // Returning false lets the WebView load the page itself, so the android bridge stays
		    // available to it.
		    return false;
		}
		// Other URLs open through an ACTION_VIEW intent, and returning true stops the WebView from
		// loading them.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	    }
	});
	// Replaces the default JS alert and confirm popups with native dialogs titled 提示.
	webView.setWebChromeClient(new WebChromeClient() {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,
		    final android.webkit.JsResult result) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
			view.getContext());
		builder.setTitle("提示").setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				// confirm() releases the page script blocked in alert(). The dialog can only close
				// this way, because it is not cancelable and the key listener below consumes every
				// key, including back.
				result.confirm();
			    }
			});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode,
			    KeyEvent event) {
			Log.v("onJsAlert", "keyCode==" + keyCode + "event="
				+ event);
			return true;
		    }
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	    }

	    @Override
	    public boolean onJsConfirm(WebView view, String url,
		    String message, final JsResult result) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
			view.getContext());
		builder.setTitle("提示")
			.setMessage(message)
			.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(
					    DialogInterface dialog,
					    int which) {
					// Resolves the page's confirm() to true, while the 取消 button below resolves it
					// to false.
					result.confirm();
				    }
				})
			.setNeutralButton("取消",
				new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(
					    DialogInterface dialog,
					    int which) {
					result.cancel();
				    }
				});
		// If the dialog is cancelled without a button press, the page's confirm() still receives
		// false instead of waiting.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
			result.cancel();
		    }
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode,
			    KeyEvent event) {
			Log.v("onJsConfirm", "keyCode==" + keyCode + "event="
				+ event);
			return true;
		    }
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	    }
	});
	// Exposes JSInterface to page script as window.android. On API 17 and later, only methods
	// annotated @JavascriptInterface can be called.
	webView.addJavascriptInterface(new JSInterface(), "android");
	// Start page. Its URL ends with /m/, one of the top-level pages recognised by isNavPage.
	webView.loadUrl(MData.url + "m/");

	mRequestQueue = Volley.newRequestQueue(this);
	mRequestQueue.start();
    }

    /**
     * Page script calls these methods on a WebView background thread, not the UI thread. For that
     * reason, pay posts its work through runOnUiThread.
     */
    class JSInterface {

	@JavascriptInterface
	public void gotoDIY(String userid) {
	    // Null or empty ids are replaced with fixed text, so MData.userid is always non-empty
	    // after this call, which also lets the cookie step in onResume run.
	    if (userid == null || userid.equals("")) {
		userid = "没有userid";
	    }
	    MData.userid = userid;
	    Intent intent = new Intent(MainActivity_old.this, DIYActivity.class);
	    startActivity(intent);
	}

	@JavascriptInterface
	public void gotoSetting() {
	    Intent intent = new Intent(MainActivity_old.this, SettingActivity.class);
	    startActivity(intent);
	}

	@JavascriptInterface
	public void clearCache() {
	    // Delegates to the outer private method, which asks for confirmation before deleting any
	    // cache.
	    MainActivity_old.this.clearCache();
	}

	@JavascriptInterface
	public void checkVersion() {
	    MainActivity_old.this.checkVersion();
	}

	@JavascriptInterface
	public void toast(String text) {
	    String msg = "xxx" + text;
	    Toast.makeText(MainActivity_old.this, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void exit() {
	    // Removes every WebView cookie, including the mycookie value written in onResume, so later
	    // page requests carry none of them.
	    CookieManager.getInstance().removeAllCookie();
	}

	// 唤起微信
	@JavascriptInterface
	public void pay(final String billid) {
	    // weixinPay shows a dialog and works with the activity, so it is posted to the UI thread.
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    weixinPay(billid);
		}
	    });
	}

	@JavascriptInterface
	public void aPay() {
	    try {
		String Descript = "商品名称";
		String VipID = "001";
		float Money = 1000;
		String GoodsID = "001";
		// The JSON carries Descript, VipID, Money and GoodsID, built from fixed values. It is
		// passed as a string to gotoAliPay together with the title 充值预存 and the amount 0.01f.
		JSONObject jo = new JSONObject();
		jo.put("Descript", Descript);
		jo.put("VipID", VipID);
		jo.put("Money", Money);
		jo.put("GoodsID", GoodsID);

		AliPayment aPayment = new AliPayment(MainActivity_old.this, mHandler,
			new AliPayment.AliPayCallBack() {

			    @Override
			    public void payBack(boolean isSuccess,
				    String resultStatus) {
				// resultStatus 支付宝的返回码，isSuccess同步情况
				System.out.println(resultStatus + "##"
					+ isSuccess);
				// The result is only printed and logged; the page is not told about it.
				String str = resultStatus + ";" + isSuccess;
				Log.i("pay", str);
			    }
			});
		aPayment.gotoAliPay("充值预存", jo.toString(), 0.01f);
	    } catch (Exception e) {
		// Any exception, including a JSONException from put, is printed and the call then returns
		// silently.
		e.printStackTrace();
	    }
	}

    }

    @Override
    protected void onResume() {
	super.onResume();
	// wx_ispay is set once the request is sent, and wx_payfinish is set outside this class.
	// Clearing both prevents a second reload on the next resume.
	if (wx_ispay && wx_payfinish) {// 如果微信支付完成
	    webView.loadUrl(MData.url + "m/umyorder.aspx");
	    wx_ispay = false;
	    wx_payfinish = false;
	}

	if ("shopcar".equalsIgnoreCase(action)) {
	    if (!TextUtils.isEmpty(MData.userid)) {
		// The userid cookie is written only when MData.userid is set, for example after gotoDIY.
		// The cart page is loaded either way.
		CookieManager mgr = CookieManager.getInstance();
		if (!TextUtils.isEmpty(MData.userid)) {
		    // createInstance must come before the CookieSyncManager.getInstance call below, which
		    // throws if no instance exists yet.
		    CookieSyncManager.createInstance(this);
		    StringBuffer buf = new StringBuffer();
		    buf.append("mycookie=");
		    // Produces the single cookie string mycookie=userID=<id>, for example
		    // mycookie=userID=42, stored for the MData.url address.
		    buf.append("userID=").append(MData.userid);

		    mgr.setCookie(MData.url, buf.toString());
		    // Pushes the cookie to storage before the cart page is requested.
		    CookieSyncManager.getInstance().sync();
		}
	    }
	    // Cleared before loading so that later resumes do not reload the cart again.
	    action = null;
	    webView.loadUrl(MData.url + "m/cart.aspx");
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// On an inner page, back steps through WebView history. On a top-level page it takes two
	// presses within 2000 ms to exit.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (!isNavPage(webView.getUrl())) {
		// The key is then consumed by the final return true, so the activity stays open.
		webView.goBack();
	    } else {
		if (isExit) {
		    // Second press inside the window, so default handling finishes the activity.
		    return super.onKeyDown(keyCode, event);
		} else {
		    Toast.makeText(this, "再点击退出", Toast.LENGTH_SHORT).show();
		    isExit = true;

		    // Message 0 resets isExit after 2 seconds. For example, presses at t=0 and t=1.5s
		    // exit, while presses at t=0 and t=2.5s only show the toast again.
		    mHandler.sendEmptyMessageDelayed(0, 2000);
		    return true;
		}
	    }
	} else {
	    return super.onKeyDown(keyCode, event);
	}
	return true;
    }

    /**
     * Shared by onClick and weixinPay. Each request shows it, and both the success and failure
     * callbacks cancel it.
     */
    ProgressDialog pb = null;

    /**
     * Deletes the internal and external cache only after the user confirms; 取消 just closes the
     * dialog.
     */
    private void clearCache() {
	new AlertDialog.Builder(this).setTitle("提示").setMessage("是否清空缓存?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			DataCleanManager
				.cleanInternalCache(MainActivity_old.this);
			DataCleanManager
				.cleanExternalCache(MainActivity_old.this);
		    }
		}).setNegativeButton("取消", null).create().show();
    }

    /**
     * True while an update check is in flight. Both Volley callbacks reset it so that a later
     * check can run.
     */
    boolean isBusy = false;

    private void checkVersion() {
	// Prevents overlapping update requests from repeated taps.
	if (isBusy) {
	    Toast.makeText(this, "请稍等...", Toast.LENGTH_SHORT).show();
	    return;
	}
	try {
	    PackageManager mgr = getPackageManager();
	    PackageInfo info = mgr.getPackageInfo(getPackageName(), 0);
	    appVersion = "V" + info.versionName;
	    appName = (String) mgr.getApplicationLabel(mgr.getApplicationInfo(
		    getPackageName(), 0));

	    // If any package lookup throws, the exception is swallowed and appVersionCode keeps its
	    // previous value, which is 0 on the first run.
	    appVersionCode = info.versionCode;
	} catch (Exception e) {
	}
	// The reply is read for versionCode, versionName, url and remark.
	String url = MData.url + "update/android_update.json";

	StringRequest request = new StringRequest(url,

		new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
			isBusy = false;
			try {
			    JSONObject jo = new JSONObject(response);
			    // For example, a server code of 5 against an installed code of 4 shows the dialog.
			    // A missing key gives 0, so with any non-negative installed code the up-to-date
			    // toast appears instead.
			    final int versionCode = jo.optInt("versionCode", 0);
			    String versionName = jo.optString("versionName");
			    final String url = jo.optString("url");
			    boolean forced = jo.optBoolean("forced");
			    String remark = jo.optString("remark");

			    if (versionCode > appVersionCode) {
				new AlertDialog.Builder(MainActivity_old.this)
					.setTitle(versionName)
					.setMessage(Html.fromHtml(remark))
					.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(
							    DialogInterface dialog,
							    int which) {
							// Opens the download url from the reply in an external viewer; nothing
							// is installed here.
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(
								Intent.ACTION_VIEW,
								uri);
							startActivity(intent);
						    }
						}).setNegativeButton("取消", null)
					.create().show();

			    } else {
				Toast.makeText(MainActivity_old.this, "已经是最新版本",
					Toast.LENGTH_SHORT).show();
			    }
			} catch (JSONException e) {
			    // Malformed JSON is only printed, because isBusy was already cleared at the top of
			    // onResponse.
			    e.printStackTrace();
			}

		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
			Toast.makeText(MainActivity_old.this, "检测更新失败",
				Toast.LENGTH_SHORT).show();
			isBusy = false;
		    }
		});
	// Bypasses Volley's cache so that every check fetches the current server file.
	request.setShouldCache(false);
	// Set just before the request is enqueued. The Volley callbacks run on the main thread and
	// clear it.
	isBusy = true;
	mRequestQueue.add(request);
    }

    /**
     * Assigned in onCreate and used by onClick and weixinPay to send the PayReq.
     */
    IWXAPI api = null;

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.btn:
	    EditText edt = (EditText) findViewById(R.id.edt);
	    String billid = edt.getText().toString();
	    pb.show();
	    String url = MData.url + "WeChatInterface/initPay";
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("billid", billid);
	    AsyncHttpServer.getInstance().AsyncRequest(url, params,
		    new AsyncHandler(this) {
			@Override
			public void onSuccess(String message, String content,
				boolean isSuccess) {
			    pb.cancel();
			    if (!isSuccess) {
				Toast.makeText(MainActivity_old.this, message,
					Toast.LENGTH_SHORT).show();
				return;
			    }
			    String appid = null;
			    String prepayid = null;
			    String noncestr = null;
			    String mpackage = null;
			    String timestamp = null;
			    String partnerid = null;
			    String sign = null;
			    Log.i("netinfo", content);
			    try {
				JSONObject jo = new JSONObject(content);
				appid = jo.optString("appid");
				prepayid = jo.optString("prepayid");
				noncestr = jo.optString("noncestr");
				mpackage = jo.optString("package");
				timestamp = jo.optString("timestamp");
				partnerid = jo.optString("partnerid");
				sign = jo.optString("sign");
			    } catch (Exception e) {
				e.printStackTrace();
			    }

			    PayReq req = new PayReq();
			    req.appId = appid;
			    req.prepayId = prepayid;
			    req.nonceStr = noncestr;
			    req.packageValue = mpackage;
			    req.timeStamp = timestamp;
			    req.partnerId = partnerid;
			    req.sign = sign;
			    // wx_ispay is set after sending so that onResume can reload the order list once
			    // the payment has finished.
			    api.sendReq(req);
			    wx_ispay = true;
			}

			@Override
			public void onFailure(HttpBean bean) {
			    pb.cancel();
			    Toast.makeText(MainActivity_old.this, bean.getMessage(),
				    Toast.LENGTH_SHORT).show();
			}
		    });
	    break;

	default:
	    break;
	}

    }

    /**
     * 判断是够是首页，到首页就不能会退了
     */
    private boolean isNavPage(String url) {
	// Top-level pages are /m/, umy.aspx, cart.aspx, product.aspx and default.aspx, each with or
	// without a trailing #. For example, ".../m/cart.aspx#" gives true but ".../m/cart.aspx?id=1"
	// gives false. A null url gives false, so back calls goBack.
	boolean isNav = false;
	if (url != null) {
	    if (url.endsWith("/m/") || url.endsWith("/m/#")) {
		isNav = true;
	    } else if (url.endsWith("m/umy.aspx")
		    || url.endsWith("m/umy.aspx#")) {
		isNav = true;
	    } else if (url.endsWith("/m/cart.aspx")
		    || url.endsWith("/m/cart.aspx#")) {
		isNav = true;
	    } else if (url.endsWith("/m/product.aspx")
		    || url.endsWith("/m/product.aspx#")) {
		isNav = true;
	    } else if (url.endsWith("/m/default.aspx")
		    || url.endsWith("/m/default.aspx#")) {
		isNav = true;
	    }
	}

	return isNav;
    }

    /**
     * Of the methods here, only JSInterface.pay calls this, and it does so on the UI thread. It
     * posts billid to initPay and copies the reply's appid, prepayid, noncestr, package,
     * timestamp, partnerid and sign onto the PayReq fields.
     */
    void weixinPay(String billid) {
	pb.show();
	String url = MData.url + "WeChatInterface/initPay";
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("billid", billid);
	AsyncHttpServer.getInstance().AsyncRequest(url, params,
		new AsyncHandler(this) {
		    @Override
		    public void onSuccess(String message, String content,
			    boolean isSuccess) {
			pb.cancel();
			// When the server reports failure, its message is shown and WeChat is not called.
			if (!isSuccess) {
			    Toast.makeText(MainActivity_old.this, message,
				    Toast.LENGTH_SHORT).show();
			    return;
			}
			String appid = null;
			String prepayid = null;
			String noncestr = null;
			String mpackage = null;
			String timestamp = null;
			String partnerid = null;
			String sign = null;
			Log.i("netinfo", content);
			try {
			    JSONObject jo = new JSONObject(content);
			    appid = jo.optString("appid");
			    prepayid = jo.optString("prepayid");
			    noncestr = jo.optString("noncestr");
			    mpackage = jo.optString("package");
			    timestamp = jo.optString("timestamp");
			    partnerid = jo.optString("partnerid");
			    sign = jo.optString("sign");
			} catch (Exception e) {
			    e.printStackTrace();
			}

			PayReq req = new PayReq();
			req.appId = appid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.packageValue = mpackage;
			req.timeStamp = timestamp;
			req.partnerId = partnerid;
			req.sign = sign;

			api.sendReq(req);
			wx_ispay = true;
		    }

		    @Override
		    public void onFailure(HttpBean bean) {
			pb.cancel();
			Toast.makeText(MainActivity_old.this, bean.getMessage(),
				Toast.LENGTH_SHORT).show();
		    }
		});
    }

    String formatToXML(HashMap<String, String> params) {
	// Wraps each entry as <key>value</key> inside <xml>…</xml>, for example {a=1} gives
	// <xml><a>1</a></xml>. Entry order follows HashMap iteration.
	StringBuffer strXML = new StringBuffer("<xml>");
	Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
	while (it.hasNext()) {
	    Map.Entry<String, String> entry = it.next();
	    strXML.append("<").append(entry.getKey()).append(">")
		    .append(entry.getValue()).append("</")
		    .append(entry.getKey()).append(">");
	}
	strXML.append("</xml>");
	return strXML.toString();
    }

    String getSign(HashMap<String, String> params) {
	String[] keys = params.keySet().toArray(new String[0]);
	// Keys are sorted so that pairs are joined in string order, and null or empty values are
	// skipped. For example, {b=2, a=1, c=} builds a=1b=2.
	Arrays.sort(keys);
	StringBuffer buf = new StringBuffer("");
	for (int i = 0; i < keys.length; i++) {
	    String value = params.get(keys[i]);
	    if (value == null || value.isEmpty()) {
		continue;
	    }
	    buf.append(keys[i]).append("=").append(value);
	}
	return null;
    }
}
