/*
 * Hosts the shop's mobile web pages in a WebView and gives their scripts a bridge named "android".
 * Through it, pages can open the DIY and settings screens, clear caches, check for an update and
 * start payments. Links outside MData.url open in an external app, and page alert/confirm calls
 * become native dialogs. For WeChat payment, the server's initPay endpoint returns parameters that
 * are copied into a PayReq and sent through the IWXAPI. Static flags then let onResume switch the
 * WebView to the order list or the cart when the activity comes back. The back key walks web
 * history, and on top-level pages it needs a second press within two seconds to leave.
 */
package com.selmero.tshirtdiy;

import android.annotation.SuppressLint;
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
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements View.OnClickListener
{
	/**
	 * wx_ispay is set right after a PayReq is sent; onResume acts only when wx_payfinish is also
	 * true, then clears both so the order page is loaded once. Both are static, so any code in the
	 * process can read or set them.
	 */
	public static boolean wx_ispay=false;
	public static boolean wx_payfinish=false;
	
	/**
	 * When it equals "shopcar" (any case), the next onResume loads the cart and resets it to null
	 * so the jump happens only once.
	 */
	public static String action=null;
	
	WebView webView;
	/**
	 * Created in onCreate and used by both payment paths to send the PayReq.
	 */
	IWXAPI api=null;
	/**
	 * Shown while an initPay request is in flight and cancelled in both onSuccess and onFailure.
	 */
	ProgressDialog pb=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(this.getActionBar()!=null)
		{
			this.getActionBar().hide();
		}
		if(api==null)
		{
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// The same id string is used for creating and registering the API.
		api.registerApp("YOUR_WX_APP_ID");
		}
		pb = new ProgressDialog(this);
		pb.setMessage("请稍等...");
		
		this.setContentView(R.layout.main_activity);
		webView = findViewById(R.id.webView);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Pages that do not declare a charset are decoded as GBK.
		setting.setDefaultTextEncodingName("GBK");
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 只有商城自己的页面(MData.url 下)留在带 android 接口的 WebView 里，其他网站在浏览器中打开
				if (url.startsWith(MData.url))
				{
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			// Returning true means the page's alert is handled here, and the script stays paused
			// until result.confirm() runs. The key listener consumes every key, and the dialog is
			// not cancelable, so the only way out is the OK button.
			public boolean onJsAlert(WebView view, String url,String message, final JsResult result)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle("提示").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								result.confirm();
							}
						});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event)
					{
						Log.v("onJsAlert", "keyCode==" + keyCode + "event="+ event);
						return true;
					}
				});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			};
			
			// OK maps to confirm (the script's confirm() returns true), and Cancel or a cancel
			// event maps to cancel (false). Keys are consumed as in onJsAlert, so Back does not
			// dismiss it.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setTitle("提示")   
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	       			@Override
	       			public void onClick(DialogInterface dialog, int which) {  
	       				result.confirm();
	       			}  
	       		})  
	       		.setNeutralButton("取消",  
	       				  new DialogInterface.OnClickListener() {  
	       					@Override
	       					public void onClick(DialogInterface dialog, int which) {  
	       						result.cancel();
	       					}  
	       				});  
				b.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				result.cancel();
			}
		});
		b.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event)
			{
				Log.v("onJsConfirm", "keyCode==" + keyCode + "event="+ event);
				return true;
			}
		});
		AlertDialog dialog = b.create();
		dialog.show();
		return true;
	}
	});
	// Methods marked @JavascriptInterface become callable as window.android.* from page scripts.
	// They run on a WebView background thread, not the UI thread.
	webView.addJavascriptInterface(new JSInterface(),"android");
	// The start page ends in "/m/", which isNavPage treats as a top-level page.
	webView.loadUrl(MData.url + "m/");
	
	// This queue is used by checkVersion's update request.
	this.mRequestQueue = Volley.newRequestQueue(this);
	this.mRequestQueue.start();
}

@Override
	protected void onResume()
{
	super.onResume();
	if(wx_ispay && wx_payfinish)
	{
		webView.loadUrl(MData.url + "m/umyorder.aspx");
		MainActivity.wx_ispay = false;
		wx_payfinish = false;
	}
	
	if("shopcar".equalsIgnoreCase(action))
	{
		action = null;
		webView.loadUrl(MData.url + "m/cart.aspx");
	}
}

/**
 * True only during the two seconds after a first back press on a top-level page.
 */
boolean isExit = false;
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
	boolean flag = true;
	if (keyCode == KeyEvent.KEYCODE_BACK)
	{
		String url = webView.getUrl();
		// On a top-level page, the first press only shows a toast and arms isExit; a second press
		// within 2000 ms goes to super, which finishes the activity. On any other page, including
		// a null URL, the WebView goes back, and flag stays true so the key is consumed.
		if (isNavPage(url))
		{
			if (isExit)
			{
				flag = super.onKeyDown(keyCode, event);
			} else
			{
				Toast.makeText(this, "再点击退出", Toast.LENGTH_SHORT).show();
				isExit = true;
				// Message 0, handled by mHandler after two seconds, clears isExit.
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		} else
		{
			webView.goBack();
		}
	} else
	{
		flag = super.onKeyDown(keyCode, event);
	}
	return flag;
}

	// Resets the double-back-to-exit flag after the delay
	Handler mHandler = new Handler()
	{
	
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				isExit = false;
			}
		}
	};

/**
 * Instance exposed to page scripts as "android"; each method is called from a WebView background
 * thread.
 */
class JSInterface
{
		@JavascriptInterface
		public void gotoDIY(String userid)
		{
			// A null or empty id is replaced by a placeholder text, so gotoDIY never stores null
			// or "" in MData.userid before opening DIYActivity.
			if(userid==null || userid.equals(""))
			{
				MData.userid = "没有userid";
			}
			else
			{
				MData.userid = userid; 
			}
		Intent intent = new Intent(MainActivity.this, DIYActivity.class);
		startActivity(intent);
		}
		@JavascriptInterface
		public void gotoSetting()
		{
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(intent);
		}
		@JavascriptInterface
		public void clearCache()
		{
			MainActivity.this.clearCache();
		}
		@JavascriptInterface
		public void checkVersion()
		{
			MainActivity.this.checkVersion();
		}
		@JavascriptInterface
		public void toast(String text)
		{
			String msg = "xxx"+text;
			Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		@JavascriptInterface
		public void exit()
		{
		}
		@JavascriptInterface
		public void pay(final String billid)
		{
			// Moves to the UI thread because weixinPay shows the progress dialog and later sends
			// the request from the handler callbacks.
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					weixinPay(billid);
				}
			});
		}
		
		@JavascriptInterface
		public void aPay()
		{
			// Puts fixed field values into a JSON object and passes its text, a title and an
			// amount of 0.01 to AliPayment.gotoAliPay. The callback only logs resultStatus and the
			// success flag, and any exception is printed and swallowed.
			try {
	    		String Descript = "商品名称";
	    		String VipID = "001";
	    		float Money = 1000.00f;
	    		String GoodsID = "001";
	    		JSONObject jo = new JSONObject();
				jo.put("Descript", Descript);
				jo.put("VipID", VipID);
				jo.put("Money", Money);
				jo.put("GoodsID", GoodsID);
				AliPayment aPayment = new AliPayment(MainActivity.this, mHandler, new AliPayment.AliPayCallBack() {
					
					@Override
					public void payBack(boolean isSuccess, String resultStatus) {
						System.out.println(resultStatus+"##"+isSuccess);
						String str=resultStatus+";"+isSuccess;
						Log.i("pay", str);
					}
				});
				aPayment.gotoAliPay("充值预存", ""+jo.toString(), 0.01f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
}

RequestQueue mRequestQueue;
String appVersion;
String appCache ;
String appName ;
int appVersionCode ;
/**
 * checkVersion returns early with a toast while this is true; both of its response listeners clear
 * it.
 */
boolean isBusy = false;
/**
 * Compares the installed versionCode with the one in update/android_update.json. Example:
 * installed 5, server 6 gives a dialog titled with versionName, showing remark as HTML, where OK
 * opens url in an external app. A server value of 5, or a missing one (read as 0), gives the
 * "already latest" toast.
 */
private void checkVersion() {
	if (this.isBusy)
	{
		Toast.makeText(this, "请稍等...", Toast.LENGTH_SHORT).show();
		return;
	}
	// A failed package lookup is swallowed; appVersionCode then keeps its earlier value, 0 at
	// first, so any positive server versionCode counts as newer.
	try
	{
		PackageManager mgr = this.getPackageManager();
		PackageInfo info = mgr.getPackageInfo(this.getPackageName(), 0);
		appVersion = "V" + info.versionName;
		appName = (String) mgr.getApplicationLabel(mgr.getApplicationInfo(this.getPackageName(), 0));
		appVersionCode = info.versionCode;
	} catch (Exception e)
	{
	} 
	
	String url = MData.url +"update/android_update.json";
	StringRequest request = new StringRequest(url,new Response.Listener<String>()
	{
		@Override
		public void onResponse(String response)
		{
			MainActivity.this.isBusy = false;
			try {
				JSONObject jo = new JSONObject(response);
				int versionCode = jo.optInt("versionCode", 0);
				String versionName = jo.optString("versionName");
				final String url = jo.optString("url");
				Boolean isForced = jo.optBoolean("forced");
				String remark = jo.optString("remark");
				if(versionCode>appVersionCode)
				{
					AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this)
					.setTitle(versionName)
					.setMessage(Html.fromHtml(remark))
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,int which)
								{
									Uri uri = Uri.parse(url);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
								}
							}).setNegativeButton("取消", null);
					AlertDialog dd = b.create();
					dd.show();
				}
				else
				{
					Toast.makeText(MainActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}, new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			Toast.makeText(MainActivity.this, "检测更新失败", Toast.LENGTH_SHORT).show();
			MainActivity.this.isBusy = false;
		}
	});
	// Caching is off so each check reaches the server instead of being answered from Volley's
	// cache.
	request.setShouldCache(false);
	this.mRequestQueue.add(request);
}
	
	private void clearCache()
	{
		// Nothing is deleted unless the user confirms; OK clears both the internal and the
		// external cache directories.
		AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("是否清空缓存?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				DataCleanManager.cleanInternalCache(MainActivity.this);
				DataCleanManager.cleanExternalCache(MainActivity.this);
			}
		}).setNegativeButton("取消", null);
		AlertDialog dd = b.create();
		dd.show();
	}
	
	@Override
	public void onClick(View view)
	{
	    // Reads a bill id from R.id.edt and runs the same initPay sequence as weixinPay.
	    if(view.getId()==R.id.btn)
	    {
	    	//支付操作
	    	EditText edt = findViewById(R.id.edt);
	    	String billid = edt.getText().toString();
	    	
	    	pb.show();
			
			String httpUrl = MData.url + "WeChatInterface/initPay";
			HashMap<String,String> param = new HashMap<String, String>();
			param.put("billid",billid);
			AsyncHttpServer.getInstance().AsyncRequest(httpUrl, param,new AsyncHandler(this)
			{
@Override
public void onSuccess(String message, String content, boolean isSuccess)
{
	pb.cancel();
	if (!isSuccess)
	{
		Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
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
				
				wx_ispay=true;
}
@Override
public void onFailure(HttpBean bean)
{
	pb.cancel();
	Toast.makeText(MainActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
}
			});
	    }
	}
	
	//判断是否是主页面
	private boolean isNavPage(String url)
	{
		// Matches by suffix, with or without a trailing '#'. For example, ".../m/cart.aspx" is
		// top-level, but ".../m/cart.aspx?id=1" is not, and a null URL gives false.
		boolean flag =false;
		if(url != null)
		{
			if(url.endsWith("/m/")|| url.endsWith("/m/#"))
			{
				flag = true;
			}
			else if(url.endsWith("m/umy.aspx") || url.endsWith("m/umy.aspx#"))
			{
				flag = true;
			}
			else if(url.endsWith("/m/cart.aspx") || url.endsWith("/m/cart.aspx#"))
			{
				flag = true;
			}
			else if(url.endsWith("/m/product.aspx") || url.endsWith("/m/product.aspx#"))
			{
				flag =true;
			}
			else if(url.endsWith("/m/default.aspx")|| url.endsWith("/m/default.aspx#"))
			{
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Posts billid to initPay. When isSuccess is true, it copies appid, prepayid, noncestr,
	 * package, timestamp, partnerid and sign from the JSON reply into a PayReq and sends it. Keys
	 * missing from valid JSON become "" through optString. If content is not JSON, the fields stay
	 * null and the request is still sent. wx_ispay is set after sendReq, so it is set on both
	 * outcomes.
	 */
	void weixinPay(String billid)
	{
		pb.show();
		
		String httpUrl = MData.url + "WeChatInterface/initPay";
		HashMap<String,String> param = new HashMap<String, String>();
		param.put("billid",billid);
		AsyncHttpServer.getInstance().AsyncRequest(httpUrl, param,new AsyncHandler(this)
		{
			@Override
public void onSuccess(String message, String content, boolean isSuccess)
{
pb.cancel();
// A server-side failure shows its message and sends no PayReq, so wx_ispay stays unchanged.
if (!isSuccess)
{
	Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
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
			
			wx_ispay=true;
}
@Override
public void onFailure(HttpBean bean)
{
pb.cancel();
Toast.makeText(MainActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
}
		});
	}
	
	/**
	 * Wraps each entry as <key>value</key> inside <xml>, in HashMap iteration order, appending
	 * keys and values as they are. Example: {billid=7} gives "<xml><billid>7</billid></xml>".
	 */
	String formatToXML(HashMap<String, String> params)  
    {  
    	StringBuffer strXML = new StringBuffer("<xml>");
    	Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
    	while (it.hasNext())
    	{
			Map.Entry<String, String> entry = it.next();
			strXML.append("<").append(entry.getKey()).append(">");
			strXML.append(entry.getValue());
			strXML.append("</").append(entry.getKey()).append(">");
		}
    	strXML.append("</xml>");
        return strXML.toString();
    }  
	String getSign(HashMap<String, String> params)
	{
		Object[] keys =   params.keySet().toArray();
		// Keys are sorted in natural String order before concatenation.
		Arrays.sort(keys);
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < keys.length; i++)
		{
			String k = (String) keys[i];
			String value = params.get(k);
			// Entries with null or empty values are left out, and pairs are joined without
			// separators. Example: {b=2, a=1, c=""} builds "a=1b=2" in buf.
			if(value==null || value.isEmpty())
			{
				continue;
			}
			buf.append(k).append("=").append(value);
		}
		return null;
	}
}
