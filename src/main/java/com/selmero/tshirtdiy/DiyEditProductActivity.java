/*
 * Lets the user edit one of their own DIY products, passed in as a serialized ItemInfoDO under the
 * "itemInfo" extra. The picture and prices are shown read-only, while the description and the
 * visibility choice can be changed, and the product can also be deleted. Visibility is tracked in
 * the shared seeFlag string, which initView and onCheckedChanged write and which is read when a
 * save is posted. Back, delete and save each ask for confirmation first; delete and save then run
 * a loading task that posts a parameter map to an endpoint under MData.url in doInBackground and
 * handles the JSON reply in onPostExecute. A successful delete or save sets RESULT_OK and
 * finishes, and a save first opens the item detail screen.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.model.ItemInfoDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.activity.ItemDetailActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DIYBitmapUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyEditProductActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    public String TAG = ItemDetailActivity.class.getName();
    private Context context;
    private Activity thisActivity;
    private RelativeLayout backRelativeLayout;
    private ImageView diyMainPicView;
    private EditText yijiaView;
    private TextView yuanjiaView;
    private TextView totalPriceView;
    private EditText itemDescView;
    private RadioGroup itemSeeView;
    private RadioButton allSeeView;
    private RadioButton selfSeeView;
    private Button delBtnView;
    private Button saveBtnView;
    private ItemInfoDO itemInfoDO;

    /**
     * Visibility value sent as "seeFlag" on save. It starts at "1", initView sets it to "0" or "2"
     * from the item's up state, and onCheckedChanged sets it to "1" or "0".
     */
    private String seeFlag = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_diy_edit_layout);
        context = this.getApplicationContext();
        thisActivity = this;
        // Every later use in initView and in the dialogs dereferences this object, so a missing
        // extra makes initView fail at getPicUrl.
        itemInfoDO = (ItemInfoDO) getIntent().getSerializableExtra("itemInfo");
        initView();
    }

    private void initView(){

        diyMainPicView = (ImageView) findViewById(R.id.diy_item_main_pic);
        ImageLoader loader = VolleySingleton.getInstance().getImageLoader();
        // The Volley listener shows item_image_empty until the request completes and
        // item_image_fail if it fails.
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener
                (diyMainPicView, R.drawable.item_image_empty, R.drawable.item_image_fail);
        loader.get(itemInfoDO.getPicUrl(), imageListener);

        yijiaView = (EditText) findViewById(R.id.diy_item_yijia);
        // The premium is only displayed: the field is disabled so it cannot be edited, and it is
        // never put into the save parameters.
        yijiaView.setText("溢价:".concat(itemInfoDO.getDiyPrice()));
        yijiaView.setEnabled(false);

        yuanjiaView = (TextView) findViewById(R.id.diy_item_yuanjia);
        yuanjiaView.setText("商品原价:".concat(itemInfoDO.getProductPrice()));

        totalPriceView = (TextView) findViewById(R.id.diy_item_total_price);
        totalPriceView.setText("总价:".concat(itemInfoDO.getPrice()));

        itemDescView = (EditText) findViewById(R.id.diy_item_desc);
        itemDescView.setText(itemInfoDO.getTitle());

        itemSeeView = (RadioGroup) findViewById(R.id.diy_item_display_type);
        itemSeeView.setOnCheckedChangeListener(this);
        allSeeView = (RadioButton) findViewById(R.id.see_by_all_rd);
        selfSeeView = (RadioButton) findViewById(R.id.see_by_self_rd);

        // Up state 0 maps to the self-only button and 2 to the everyone button. The listener is
        // already registered, so if check changes the selection, onCheckedChanged runs right after
        // the assignment and applies its own mapping; for state 2 seeFlag can therefore end up
        // "1". Any other state only shows a toast, checks nothing here and keeps the initial "1".
        if(itemInfoDO.getUpState() == 0){
            seeFlag = "0";
            itemSeeView.check(R.id.see_by_self_rd);
        }else if(itemInfoDO.getUpState() == 2){
            seeFlag = "2";
            itemSeeView.check(R.id.see_by_all_rd);
        }else{
            ActivityUtil.showToast(thisActivity,"未知商品上架状态");
        }


        delBtnView = (Button) findViewById(R.id.diy_item_delete);
        delBtnView.setOnClickListener(this);
        saveBtnView = (Button) findViewById(R.id.diy_item_save);
        saveBtnView.setOnClickListener(this);
        backRelativeLayout = (RelativeLayout) findViewById(R.id.head_back_layout);
        backRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.head_back_layout:
                ActivityUtil.showDialog(this, "确定取消编辑吗？", new DialogEventCallBack() {
                    @Override
                    protected void doConfirm() {
                        finish();
                    }
                });
                break;

            case R.id.diy_item_delete:
                ActivityUtil.showDialog(this, "确定删除吗？", new DialogEventCallBack() {
                    @Override
                    protected void doConfirm() {
                        Map<String,String> param = new HashMap<String, String>();
                        // Delete posts the id under the key "itemId", whereas save posts it under
                        // "id".
                        param.put("itemId",itemInfoDO.getItemId()+"");
                        new DelMyProductTask(thisActivity,"删除中...").execute(param);
                    }
                });
                break;

            case R.id.diy_item_save:
                ActivityUtil.showDialog(this, "确定保存吗?", new DialogEventCallBack() {
                    @Override
                    protected void doConfirm() {
                        // Built inside doConfirm, so the description text and seeFlag are read
                        // when the user confirms, not when the button is tapped.
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("id",itemInfoDO.getItemId()+"");
                        params.put("title",itemDescView.getText().toString());
                        params.put("seeFlag",seeFlag);
                        new SaveProductTask(thisActivity,"提交中...").execute(params);
                    }
                });
                break;

            // No click listener is attached to the premium field and it is disabled, so this
            // branch is not reached.
            case R.id.diy_item_yijia:
                ActivityUtil.showToast(thisActivity,"溢价不可更改");
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()){
            case R.id.diy_item_display_type:
                // Only these two buttons change seeFlag; any other checked id, including -1 after
                // the group is cleared, leaves the current value.
                if(checkedId == R.id.see_by_all_rd){
                    seeFlag = "1";
                }else if(checkedId == R.id.see_by_self_rd){
                    seeFlag = "0";
                }
                break;
            default:
                break;
        }
    }



    /**
     * Opens ItemDetailActivity with a Bundle holding a label resource id, the source marker
     * "diyPublish", the item id and the user id; it is used only after a successful save.
     */
    private void showItemDetail(Long itemId, String userId) {

        Bundle bundle = new Bundle();
        bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_index);
        Intent intent = new Intent(DiyEditProductActivity.this, ItemDetailActivity.class);
        bundle.putString("from","diyPublish");
        bundle.putLong("itemId", itemId);
        bundle.putString("userId", userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back press follows the same confirm-then-finish path as the header back area.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtil.showDialog(this, "确定取消编辑吗？", new DialogEventCallBack() {
                @Override
                protected void doConfirm() {
                    finish();
                }
            });
            // consume the key so the activity only closes after confirmation
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static bitmap map in DIYBitmapUtil whenever this screen is destroyed,
        // including after a successful save or delete.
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
    /**
     * Deletes the product: the map posted to diyproduct/del holds only "itemId".
     */
    class DelMyProductTask extends TaskWithLoading<Object,JSONObject,Object>{

        protected DelMyProductTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null result, a reply without "code" and a JSONException all show the same network
            // error; only code 200 counts as success, and any other code shows the server's "msg".
            JSONObject result = (JSONObject) o;
            if (result == null) {
                ActivityUtil.show(thisActivity,"网络错误");
            } else {
                if (result.has("code")) {
                    try {
                        if (result.getInt("code") == 200) {
                            ActivityUtil.show(thisActivity, "删除成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // If the reply lacks "msg", getString throws and the catch below shows
                            // the network error instead.
                            ActivityUtil.show(thisActivity, result.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ActivityUtil.show(thisActivity, "网络错误");
                    }
                } else {
                    ActivityUtil.show(thisActivity,"网络错误");
                }
            }
            // Here super runs last, after the result is handled and possibly after finish has been
            // called.
            super.onPostExecute(o);
        }

        @Override
        protected Object doInBackground(Object... params) {

            Map<String,String> map = (HashMap<String,String>)params[0];
            JSONObject res = null;
            try {
                // Any exception from the request is swallowed and the task returns null, which
                // onPostExecute reports as a network error.
                res = OkHttpClientUtil.doPostJSON(MData.url + "diyproduct/del",map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * Saves the edited title and visibility by posting to diyproduct/update. This goes through
     * doPost, while delete uses doPostJSON.
     */
    public class SaveProductTask extends TaskWithLoading<Object,JSONObject,Object>{

        protected SaveProductTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected Object doInBackground(Object... params) {
            Map<String,String> map = (Map<String,String>)params[0];
            JSONObject res = null;
            try {
                // As with delete, a failing request leaves res null for onPostExecute to report.
                res = OkHttpClientUtil.doPost(MData.url + "diyproduct/update",map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }


        @Override
        protected void onPostExecute(Object o) {
            // Unlike the delete task, super runs before the result is handled.
            super.onPostExecute(o);
            JSONObject result = (JSONObject) o;
            if (result == null) {
                ActivityUtil.showToast(thisActivity,"网络错误");
            } else {
                try {
                    // Success needs both a "code" key and the value 200; a reply without "code"
                    // goes to the else branch, and getString("msg") there can throw into the
                    // catch.
                    if (result.has("code") && result.getInt("code") == 200) {
                        ActivityUtil.showToast(thisActivity, "修改成功");
                        // The detail screen uses the id from "data" in the reply, not the one in
                        // itemInfoDO. A missing "data" or "id" throws a JSONException, and the
                        // catch then toasts the exception message rather than a fixed text.
                        Long itemId = result.getJSONObject("data").getLong("id");
                        String userId = SessionUtil.getSession().getUser().getUserId();
                        // The detail screen is started before setResult and finish, so it opens as
                        // this one closes and the caller still receives RESULT_OK.
                        showItemDetail(itemId,userId);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ActivityUtil.showToast(thisActivity, result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityUtil.showToast(thisActivity,e.getMessage());
                }
            }
        }
    }

}
