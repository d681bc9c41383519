/*
 * Shows a customised garment preview with its name and unit price, lets the user pick a size and a
 * quantity, and adds the item to the shopping cart. onCreate reads the two static bitmaps and the
 * intent extras, then fetches the sizes with Volley and adds one clickable tile per size to the
 * grid; tapping a tile sets sizeid and enables the buy button. buy() checks the login and then
 * runs an AsyncTask that uploads the effect image, uploads the layered image, and posts the order
 * with the two returned picture names plus style, colour, size, user and quantity. The task's bean
 * field carries each step's outcome to onPostExecute. The static bitmaps must be filled before
 * this screen starts, and they are recycled when it finishes.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmero.data.AsyncHttpServer;
import com.selmero.data.HttpBean;
import com.selmero.data.MData;
import com.selmero.session.SessionUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传试穿图片并加入购物车
 */
public class BuyActivity extends Activity implements View.OnClickListener {

    /**
     * Grid that receives one inflated tile for each size the server returns.
     */
    GridLayout sizeLayout;
    ImageView img1;
    TextView tvName;
    TextView tvPrice;
    TextView tvSumMoney;
    EditText edtNumber;
    Button btnBuy;

    /**
     * Quantity to order. The text watcher and the minus button keep it at 1 or more, and the plus
     * button caps it at 9999.
     */
    int count = 1;
    /**
     * Unit price. onCreate replaces this default with the "price" extra, which gives 0 when that
     * extra is absent.
     */
    float price = 99;//默认
    /**
     * Size id sent with the order. It is replaced with the tapped tile's tag.
     */
    String sizeid = "1";

    String name;
    String styleid;
    String colorid;
    /**
     * Created only after the bitmap check in onCreate passes, so requestSizeData cannot run before
     * that point.
     */
    RequestQueue mRequestQueue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_activity);

        ((TextView) findViewById(R.id.tv_title)).setText("加入购物车");
        ((Button) findViewById(R.id.btn_right)).setVisibility(View.GONE);

        btnBuy = (Button) findViewById(R.id.btn_buy);
        img1 = (ImageView) findViewById(R.id.img1);
        tvName = (TextView) findViewById(R.id.tv1);
        tvPrice = (TextView) findViewById(R.id.tv2);
        tvSumMoney = (TextView) findViewById(R.id.tv_sumMoney);
        sizeLayout = (GridLayout) findViewById(R.id.sizeLayout);
        edtNumber = (EditText) findViewById(R.id.edt_number);

        // Keeps count in step with the typed text. An emptied box counts as 1, a value below 1 is
        // reset to 1 and written back, and the total is refreshed on every edit.
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.equals("")) {
                    str = "1";
                }
                BuyActivity.this.count = Integer.parseInt(str);
                if (BuyActivity.this.count < 1) {
                    BuyActivity.this.count = 1;
                    // Writing the value back fires this watcher again, which then reads "1" and
                    // only refreshes the total.
                    edtNumber.setText("" + BuyActivity.this.count);
                }
                updateMoney();
            }
        });


        // Without both images, the screen stays up but no size request is made. No tile can be
        // tapped, so the buy button is never enabled.
        if (effectBitmap == null || resultBitmap == null) {
            Toast.makeText(this, "没有获取服装图片", Toast.LENGTH_SHORT).show();
            return;
        }

        name = getIntent().getStringExtra("name");
        price = getIntent().getFloatExtra("price", 0);
        styleid = getIntent().getStringExtra("styleid");
        colorid = getIntent().getStringExtra("colorid");
        img1.setImageBitmap(effectBitmap);
        tvName.setText(name);
        // For example, a price of 99 shows as "¥99.00".
        tvPrice.setText(String.format("¥%.2f", price));
        updateMoney();


        mRequestQueue = Volley.newRequestQueue(this);

        //2.获取尺寸数据
        requestSizeData(styleid, colorid);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Size tiles use sizeOnClick instead of this handler.
        int id = v.getId();
        if (id == R.id.btn_left) {
            BuyActivity.this.finish();
        } else if (id == R.id.tv_sizedes) {
            Intent intent = new Intent(this, SizedesActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_jian) {
            count--;
            if (count < 1) {
                count = 1;
            }
            // Setting the text also fires the watcher, which re-reads count from the text.
            edtNumber.setText("" + count);
            updateMoney();
        } else if (id == R.id.btn_jia) {
            count++;
            if (count > 9999) {
                count = 9999;
            }
            edtNumber.setText("" + count);
            updateMoney();
        } else if (id == R.id.btn_buy) {
            buy();
        }
    }

    /**
     * For example, a count of 3 at a price of 99 gives 297, shown as "¥297.00".
     */
    void updateMoney() {
        float sum = count * price;
        String str = String.format("¥%.2f", sum);
        tvSumMoney.setText(str);
    }


    /**
     * 选代尺码
     */
    View.OnClickListener sizeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the first pick there is no previous selection. The buy button (disabled in the
            // layout) is enabled here, so an order cannot go out until a size has been chosen.
            if (tvSelectSize == null) {
                tvSelectSize = (TextView) v;
                tvSelectSize.setSelected(true);
                btnBuy.setEnabled(true);
            }
            // Clears the previous tile's highlight. On the first pick this clears and then
            // re-selects the same view, so exactly one tile ends up selected.
            tvSelectSize.setSelected(false);

            tvSelectSize = (TextView) v;
            tvSelectSize.setSelected(true);

            // The tag is the sizeid string attached when requestSizeData built the tile.
            sizeid = (String) tvSelectSize.getTag();
        }
    };


    void buy() {
        // A logged-out user gets a prompt that opens the login screen. Nothing is retried
        // afterwards, so the user must tap buy again.
        if (!SessionUtil.getSession().isLogin()) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("需要登场才能购买").setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(BuyActivity.this, com.selmero.tshirtdiy.activity.LoginActivity.class);
                            startActivity(intent);
                        }
                    }).create().show();
            return;
        }
        // Both upload steps below compress these bitmaps, so both must be present before the task
        // starts.
        if (effectBitmap == null || resultBitmap == null) {
            Toast.makeText(this, "数据异常,操作失败", Toast.LENGTH_SHORT).show();
            return;
        }

        /**
         * 1.上传试穿图片
         * 2.上传分层图片
         * 3.提交下单请求
         */
        AsyncTask<Void, Integer, JSONObject> task = new AsyncTask<Void, Integer, JSONObject>() {
            ProgressDialog pro;
            AsyncHttpServer mHttpServer;
            // Holds the reply of the latest HTTP step. doInBackground returns null on every path,
            // so onPostExecute reads success and message from here instead of from its argument.
            HttpBean bean;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pro = new ProgressDialog(BuyActivity.this);
                pro.setMessage("请稍等...");
                pro.setCanceledOnTouchOutside(false);
                // Back does not leave the screen while the task still reads the shared bitmaps.
                pro.setCancelable(false);
                pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pro.show();

                mHttpServer = AsyncHttpServer.getInstance();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // After a rotation this screen is gone and its dialogs with it.
                if (isDestroyed()) {
                    return;
                }
                pro.dismiss();
                // success reflects whichever step ended the chain: a failed upload stops early
                // with that upload's bean, otherwise the order reply is used.
                if (bean.success) {
                    new AlertDialog.Builder(BuyActivity.this).setTitle("提示").setMessage("已添加到购物车,详情请到购物车查看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Tells the activity that started this one that the item was
                                    // added.
                                    setResult(RESULT_OK);
                                    // The static action fields tell either shell to open the
                                    // shopping cart once this activity finishes.
                                    MainActivity.action = MainActivity_old.action = "shopcar";//跳转到购物车
                                    BuyActivity.this.finish();
                                }
                            }).create().show();
                } else
                    Toast.makeText(BuyActivity.this, bean.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // Both images go to the same upload endpoint and are told apart by InterfaceCode
                // and file name.
                String uploadUrl = MData.url + "upload";
                String picURL = null;
                String fpicURL = null;
                //1.上传效果图
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("InterfaceCode", "10011");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The effect image is sent as a JPEG at quality 50, which keeps the upload small.
                effectBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                byte[] byteArray = bos.toByteArray();
                bean = AsyncHttpServer.uploadImgData(byteArray, "effect.jpg", "file", uploadUrl, map);
                if (!bean.success) {
                    return null;
                }
                try {
                    // The server's "picname" is the name the order references later as picURL.
                    JSONObject object = new JSONObject(bean.content);
                    picURL = object.optString("picname");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //2 上传分层图
                map = new HashMap<String, String>();
                map.put("InterfaceCode", "10012");
                bos = new ByteArrayOutputStream();
                // The layered image is sent as a PNG, which keeps its alpha channel; the quality
                // argument has no effect on PNG.
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byteArray = bos.toByteArray();
                bean = AsyncHttpServer.uploadImgData(byteArray, "result.png", "file", uploadUrl, map);
                if (!bean.success) {
                    return null;
                }
                try {
                    JSONObject object = new JSONObject(bean.content);
                    fpicURL = object.optString("picname");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //3.上传下单请求
                map = new HashMap<String, String>();
                // The order links the two uploaded pictures by the names the uploads returned.
                map.put("productid", styleid);//款式id
                map.put("colorid", colorid);//颜色id
                map.put("sizeid", sizeid);//尺码id
                // Relies on the login check at the start of buy() for a current user.
                map.put("userid", SessionUtil.getSession().getUser().getUserId());
                map.put("productnum", "" + count);
                map.put("fpicURL", fpicURL);//分层图
                map.put("picURL", picURL);//效果图
                map.put("InterfaceCode", "100107");
                // The order goes to serverURL, not to the upload endpoint, and its reply replaces
                // bean for onPostExecute.
                bean = AsyncHttpServer.postDt(MData.serverURL, map);
                return null;
            }
        };

        // onPreExecute shows the dialog on the UI thread before the uploads start in the
        // background.
        task.execute();
    }

    /**
     * The currently highlighted size tile. It stays null until the first tap, and the buy button
     * is enabled on that tap.
     */
    TextView tvSelectSize;//当前选中的尺码


    /**
     * @param styleid :款式id
     * @param colorid :颜色id
     */
    void requestSizeData(String styleid, String colorid) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("styleid", styleid);
            jo.put("colorid", colorid);
            jo.put("InterfaceCode", "100108");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sizes are queried with URL parameters, and styleid is sent as productid, the same
        // key the order uses.
        String url = String.format("%s?InterfaceCode=%s&productid=%s&colorid=%s",
                MData.serverURL, "100108", styleid, colorid);

        // With a null body, this Volley request is sent as a GET, and its callbacks run on the
        // main thread.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = response.optBoolean("success");
                String message = response.optString("message");
                if (!success) {
                    Toast.makeText(BuyActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    /**
                     * 1.要设置一件item的宽度
                     * 2.动态addview margin间距
                     * 3.按钮的selectView效果
                     */
                    int wid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics());
                    int hei = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

                    // "data" holds a JSON array of sizes, each with a sizeid and a sizename.
                    List<SizeBean> list = new Gson().fromJson(response.optString("data"),
                            new TypeToken<List<SizeBean>>() {
                            }.getType());
                    for (SizeBean bean : list) {
                        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.buy_sizeitem, null);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(wid, hei));
                        // Left, right and bottom margins only, so the first row sits flush with
                        // the top of the grid.
                        params.setMargins(margin, 0, margin, margin);
                        tv.setLayoutParams(params);
                        sizeLayout.addView(tv);
                        // The tag carries the sizeid that sizeOnClick copies into the order.
                        tv.setTag(bean.sizeid);
                        tv.setText(bean.sizename);
                        tv.setClickable(true);
                        tv.setOnClickListener(sizeOnClick);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the grid stays empty, so no size can be chosen and buying stays
                // disabled.
                Toast.makeText(BuyActivity.this, "获取尺码数据失败!", Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(request);
    }


    //图片处理
    public static Bitmap resultBitmap = null;
    /**
     * Both bitmaps are set by the screen that starts this one. The effect image is displayed and
     * uploaded as a JPEG; the result image is uploaded as a PNG.
     */
    public static Bitmap effectBitmap = null;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("BuyActivity", "img recycle");
        // The bitmaps are shared statics, so they are recycled and nulled once the screen is left.
        // A later instance will then see null and show the missing-image toast instead of using a
        // recycled bitmap; a screen recreated after a rotation keeps them.
        if (!isFinishing()) {
            return;
        }
        if (effectBitmap != null && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
            effectBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        // Requests a collection once the large bitmaps have been released.
        System.gc();
    }
}
