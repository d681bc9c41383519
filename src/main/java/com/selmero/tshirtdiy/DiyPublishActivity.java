/*
 * Collects a premium, a description and a visibility choice for a finished T-shirt design, uploads
 * the design's two bitmaps with those fields, and on success opens the new item's detail screen.
 * The bitmaps are read from the static DIYBitmapUtil.bitmapMap, which this screen clears in
 * onDestroy. Price, style, color and the material map arrive as intent extras. Publish validates
 * the premium before confirming, while buy sends a zero premium with self-only visibility. Both
 * paths build the same parameter map and hand it to SaveProductTask, whose background step
 * compresses and posts the images and whose result step navigates or shows the server's message.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.model.ByteFileDO;
import com.selmero.model.ItemInfoDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.activity.ItemDetailActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DIYBitmapUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DIY商品发布页
 *
 */
public class DiyPublishActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener {

    public String TAG = ItemDetailActivity.class.getName();
    private Context context;
    private Activity thisActivity;
    private String name;
    private String price;
    private String styleid;
    private String colorid;
    /**
     * Keys into DIYBitmapUtil.bitmapMap. The effect image is shown in the preview and uploaded as
     * JPEG, and the result image is only uploaded, as PNG. Both keys also appear in the uploaded
     * file names.
     */
    private static final String EFFECT_IMG = "effectBit";
    private static final String RESULT_IMG = "resultBit";
    /** A premium as the decimal field takes it: digits with at most one point, not the point alone. */
    private static final String PREMIUM = "\\d+\\.?\\d*|\\.\\d+";
    /**
     * Material selections from the "mateData" extra. Only the first non-null value's mate_id is
     * sent, and which entry comes first follows the map's iteration order.
     */
    private Map<String,MateDate> mateMap;

    private ItemInfoDO itemInfoDO;
    private ImageView diyMainPicView;
    /**
     * Premium input. When it loses focus, onFocusChange recomputes the total shown in
     * totalPriceView.
     */
    private EditText yijiaView;
    private TextView yuanjiaView;
    private TextView totalPriceView;
    private EditText itemDescView;

    private RadioGroup itemSeeView;

    private Button publishBtnView;
    private Button buyBtnView;
    private RelativeLayout backRelativeLayout;

    /**
     * Visibility sent on publish: "1" for everyone, "0" for self only. It starts as "1", so
     * publishing without touching the radio group sends public visibility.
     */
    private String seeFlag = "1";
    /**
     * Set to "0" when publish is pressed and to "1" only when buy is confirmed. onPostExecute
     * reads it back and passes it to the detail screen, so it reflects the last path that started
     * a task.
     */
    private String buyFlag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        setContentView(R.layout.activity_diy_publish_layout);
        context = this.getApplicationContext();
        thisActivity = this;

        // Unchecked cast of the serializable extra. It is null if the caller passed no "mateData",
        // and both send paths check for that before iterating.
        mateMap = (Map<String,MateDate >) getIntent().getSerializableExtra("mateData");
        // Used verbatim in the original-price label, and onFocusChange parses it back from there,
        // so it must be a plain number string.
        price = getIntent().getStringExtra("price");
        name = getIntent().getStringExtra("name");
        styleid = getIntent().getStringExtra("styleid");
        colorid = getIntent().getStringExtra("colorid");
        initView();
    }

    private void initView() {
        diyMainPicView = (ImageView) findViewById(R.id.diy_item_main_pic);
        // Skips the preview when the static map has not been created. A missing key just leaves
        // the image empty.
        if (DIYBitmapUtil.bitmapMap !=null){
            Bitmap effectImg = DIYBitmapUtil.bitmapMap.get(EFFECT_IMG);
            diyMainPicView.setImageBitmap(effectImg);
        }



        yijiaView =  (EditText)findViewById(R.id.diy_item_yijia);
        yijiaView.setOnFocusChangeListener(this);

        yuanjiaView = (TextView)findViewById(R.id.diy_item_yuanjia);
        // onFocusChange parses the text after the colon back as the base price, so this label must
        // keep a single ':' directly before the number.
        yuanjiaView.setText("商品原价:"+price);

        totalPriceView = (TextView)findViewById(R.id.diy_item_total_price);
        itemDescView = (EditText)findViewById(R.id.diy_item_desc);

        itemSeeView = (RadioGroup)findViewById(R.id.diy_item_display_type);
        itemSeeView.setOnCheckedChangeListener(this);

        publishBtnView = (Button)findViewById(R.id.diy_item_publish);
        publishBtnView.setOnClickListener(this);

        buyBtnView = (Button)findViewById(R.id.diy_item_buy);
        buyBtnView.setOnClickListener(this);

        backRelativeLayout = (RelativeLayout)findViewById(R.id.head_back_layout);
        backRelativeLayout.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_layout :
                // The back control asks for confirmation, the same as the hardware back key in
                // onKeyDown.
                ActivityUtil.showDialog(this, "确定取消发布吗？", new DialogEventCallBack() {
                    @Override
                    protected void doConfirm() {
                        finish();
                    }
                });
                break;
            case R.id.diy_item_publish :
                // Reset to publish mode first, so the task result is not treated as a purchase.
                buyFlag = "0";
                // Read once here and captured by the dialog callback, so edits made while the
                // dialog is open are not sent.
                final String yiPrice = yijiaView.getText().toString();
                final String itemDesc = itemDescView.getText().toString();
                // empty, or a lone "." (the decimal field allows it): no premium
                if (!yiPrice.matches(PREMIUM)){
                    ActivityUtil.showToast(thisActivity,"请输入溢价");
                    break;
                }
                // The range check uses the truncated integer part: "99.5" becomes 99 and passes,
                // while "100" fails.
                if (Double.valueOf(yiPrice).intValue()>99||Double.valueOf(yiPrice).intValue()<0){
                    ActivityUtil.showToast(thisActivity, "溢价在0~99范围内");
                    break;
                }
                if (StringUtils.isEmpty(seeFlag)){
                    ActivityUtil.showToast(thisActivity,"请选择作品可见度");
                    break;
                }
                ActivityUtil.showDialog(thisActivity, "确定发布吗?", new DialogEventCallBack() {
                    @Override
                    protected void doConfirm() {

                        // The premium is sent as the raw text typed, for example ".5" or "7.", not
                        // as a normalized number.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("diyprice", yiPrice);
                        params.put("title", itemDesc);
                        params.put("seeFlag", seeFlag);

                        // Style and color ids are added only when the intent supplied them.
                        if (StringUtils.isNotEmpty(styleid)){
                            params.put("productid", styleid);
                        }
                        if (StringUtils.isNotEmpty(colorid)){
                            params.put("colorid", colorid);
                        }
                        // only the first non-null material is sent
                        if(mateMap != null&&mateMap.size()>0){
                            for (String key : mateMap.keySet()) {
                                MateDate value = mateMap.get(key);
                                if(value!=null){
                                    params.put("mate_id", value.mate_id);
                                    break;
                                }

                            }
                        }

                        // The task's doInBackground builds and posts the upload, and its
                        // onPostExecute handles the reply.
                        new SaveProductTask(thisActivity, "提交中...").execute(params);

                    }
                });

                break;
            case R.id.diy_item_buy :
                // Buying skips the premium and visibility checks and sends premium "0" and
                // visibility "0", whatever the form holds.
                ActivityUtil.showDialog(this, "无需设置溢价，且商品只有自己可见，确认购买吗?", new DialogEventCallBack() {
                    @Override
                    protected void doConfirm() {
                        // Set inside the confirmation, so cancelling the dialog leaves buyFlag as
                        // it was.
                        buyFlag = "1";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("diyprice", "0");
                        // Unlike publish, the description is read at the moment the dialog is
                        // confirmed.
                        params.put("title", itemDescView.getText().toString());
                        params.put("seeFlag", "0");

                        if (StringUtils.isNotEmpty(styleid)){
                            params.put("productid", styleid);
                        }
                        if (StringUtils.isNotEmpty(colorid)){
                            params.put("colorid", colorid);
                        }
                        // only the first non-null material is sent
                        if(mateMap != null&&mateMap.size()>0){
                            for (String key : mateMap.keySet()) {
                                MateDate value = mateMap.get(key);
                                if(value!=null){
                                    params.put("mate_id", value.mate_id);
                                    break;
                                }

                            }
                        }

                        new SaveProductTask(thisActivity, "提交中...").execute(params);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()){
            case R.id.diy_item_display_type :
                // Any other radio id leaves seeFlag unchanged.
                if(checkedId == R.id.see_by_all_rd){
                    seeFlag = "1";
                }else if (checkedId == R.id.see_by_self_rd){
                    seeFlag = "0";
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.diy_item_yijia:
                if (!hasFocus){
                    // Text that fails PREMIUM counts as 0, for the preview only. Example: premium
                    // "12.5" with the label "商品原价:39.9" gives 52.4, which is shown as "总价:52.4".
                    Double yijia = Double.valueOf(!yijiaView.getText().toString().matches(PREMIUM) ? "0" : yijiaView.getText().toString());
                    // The base price is parsed back from the label set in initView, not taken from
                    // the price field.
                    Double yuanjia = Double.valueOf(yuanjiaView.getText().toString().split(":")[1]);
                    // new BigDecimal(double) keeps each double's exact binary value. Rounding
                    // half-up to two decimals hides the representation error (12.5 + 39.8999…
                    // becomes 52.40) before the result is converted back to double.
                    Double totalPrice = new BigDecimal(yijia.doubleValue()).add(new BigDecimal(yuanjia.doubleValue())).setScale( 2, BigDecimal.ROUND_HALF_UP ).doubleValue();
                    totalPriceView.setText("总价:"+totalPrice);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the detail screen for the new item, telling it that it came from this screen and
     * whether the buy path was used. The caller then finishes this activity.
     */
    private void showItemDetail(Long itemId,String userId,String buyFlag){

        Bundle bundle = new Bundle();
        bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
        Intent intent = new Intent(this, ItemDetailActivity.class);
        bundle.putString("from", "diyPublish");
        bundle.putString("buyFlag", buyFlag);
        bundle.putLong("itemId",itemId);
        bundle.putString("userId",userId);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity closes only if the dialog is
        // confirmed. Other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtil.showDialog(this, "确定取消发布吗？", new DialogEventCallBack() {
                @Override
                protected void doConfirm() {
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Uploads the design in the background. The form-field map is passed as the single execute
     * argument, and the JSONObject reply, or null after an I/O or JSON failure, goes to
     * onPostExecute.
     */
    public class SaveProductTask extends TaskWithLoading<Object, JSONObject, Object> {

        protected SaveProductTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Expects the map built in onClick as the first argument.
            Map<String, String> map = (Map<String, String>) params[0];
            JSONObject response = null;
            List<ByteFileDO> fileDOs = new ArrayList<ByteFileDO>();
            ByteFileDO byteFileDO = new ByteFileDO();
            // Both bitmaps must be in the static map when the task runs. The effect image is sent
            // as JPEG at quality 50, and the result image as PNG, whose quality value has no
            // effect.
            Bitmap bitmap = DIYBitmapUtil.bitmapMap.get(EFFECT_IMG);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);//图片收根据质量进行压缩
            byteFileDO.setData(out.toByteArray());
            // File names join the current time in milliseconds with the map key, as in
            // "<millis>_effectBit.jpg".
            byteFileDO.setFileName(System.currentTimeMillis()+"_"+EFFECT_IMG+".jpg");
            fileDOs.add(byteFileDO);

            ByteFileDO resultFileDO = new ByteFileDO();
            Bitmap resultBitmap = DIYBitmapUtil.bitmapMap.get(RESULT_IMG);
            ByteArrayOutputStream resultOut = new ByteArrayOutputStream();
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, resultOut);//图片收根据质量进行压缩
            resultFileDO.setData(resultOut.toByteArray());
            resultFileDO.setFileName(System.currentTimeMillis()+"_"+RESULT_IMG+".png");
            fileDOs.add(resultFileDO);

            try {
                // Both files and all form fields go in a single upload call to the diyproduct/save
                // path of the base URL. On an exception, the trace is printed and response stays
                // null, which onPostExecute reports as a network error.
                response = OkHttpClientUtil.doPost4UploadByBytes(MData.url + "diyproduct/save", fileDOs, map);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object value) {
            super.onPostExecute(value);
            JSONObject result = (JSONObject) value;
            if (result == null) {
                ActivityUtil.showToast(thisActivity, "网络错误");
            } else {
                try {
                    // Success requires "code" to be 200, and the new item's id is read from
                    // data.id. Any other code shows the server's "msg".
                    if (result.has("code") && result.getInt("code") == 200) {
                        JSONObject data = result.getJSONObject("data");
                        Long itemId = data.getLong("id");
                        // Needs a logged-in session, because the user id is passed to the detail
                        // screen.
                        String userId = SessionUtil.getSession().getUser().getUserId();
                        showItemDetail(itemId, userId,buyFlag);
                        // Finishes after starting the detail screen, so back from there does not
                        // return to this form.
                        finish();
                    } else {
                        ActivityUtil.showToast(thisActivity, result.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityUtil.showToast(thisActivity, e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared map drops both design bitmaps when this screen is destroyed.
        DIYBitmapUtil.bitmapMap.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
