/*
 * Shows the details of one material passed in the launching intent: its image, name, and the
 * author's avatar and name. Below them is a fragment listing products fetched from the server by
 * the material's id. onCreate reads materialDO and fromFlag from the intent, then initView fills
 * the header from materialDO and starts GetUserItemTop20Task unless the device is offline. The
 * task posts mate_id in the background, choosing the endpoint by fromFlag. On a code-200 response
 * it swaps in a MaterialItemsTop20Fragment built from the parsed items. Tapping the main image
 * opens ZoomImageActivity, and the cart icon goes to login or to the cart depending on the
 * session.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.fragment.MaterialItemsTop20Fragment;
import com.selmero.model.ItemDataObject;
import com.selmero.model.MaterialDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.AutoAdjustHeightImageView;
import com.selmero.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材详情
 *
 */
public class ItemMaterialDetailActivity extends FragmentActivity implements View.OnClickListener {

    public String TAG = ItemMaterialDetailActivity.class.getName();
    private static final int DEFAULT_INDEX = 0;

    /**上下文*/
    private Context context;
    private Activity thisActivity;

    private ScrollView containerView;

    /**
     * Taken from the shared VolleySingleton, so image requests go through its queue and cache.
     */
    private ImageLoader imageLoader;
    /**用户历史作品top20*/
    private MaterialItemsTop20Fragment materialItemsTop20Fragment;

    /**返回第一次点击时间*/
    private long firstClickBackTime = 0;

    private AutoAdjustHeightImageView materialBigImageView;
    private TextView itemDescView;
    private TextView titleTextView;

    /**素材的信息*/
    private MaterialDO materialDO;

    /**
     * When this is "1", the background task calls the usercenter endpoint instead of the
     * diyproduct one.
     */
    private String fromFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_material_frame_layout);

        context = getApplicationContext();
        thisActivity = this;
        imageLoader =  VolleySingleton.getInstance().getImageLoader();

        // The intent must carry a serializable "materialDO". The init methods and the image click
        // dereference it without a null check.
        materialDO = (MaterialDO) getIntent().getSerializableExtra("materialDO");
        fromFlag = getIntent().getStringExtra("fromFlag");



        initView();
        addBtnListener();
    }



    /**
     * 将内容都滚动到第一行
     */
    public void initView(){

        containerView = (ScrollView) findViewById(R.id.item_detail_lazy_scroll_view);
        // Scrolls to the top before content is filled in, so the view opens at its first row.
        containerView.smoothScrollTo(0, 0);
        materialBigImageView =  (AutoAdjustHeightImageView) findViewById(R.id.item_detail_main_pic);
        materialBigImageView.setOnClickListener(this);

        itemDescView = (TextView) findViewById(R.id.item_detail_desc_txt);
        titleTextView = (TextView) findViewById(R.id.item_detail_title_top_txt);


        // Header and author info come from materialDO alone. Only the product list below needs a
        // network call.
        initMaterialDetail();

        initUserInfo();

        initMaterialTop20Items();
    }

    private void addBtnListener(){

        RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.itemDetail_top_back_btn);
        backRelativeLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ItemMaterialDetailActivity.this.finish();
            }
        });

        ImageView seeShopCarButton = (ImageView) findViewById(R.id.detail_shopping_cart);
        seeShopCarButton.setOnClickListener(new SeeShopCarClickListener());
    }

    /**
     * 查看购物车
     */
    private class SeeShopCarClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Without a logged-in session the user is sent to LoginActivity rather than to the
            // cart.
            if(!SessionUtil.getSession().isLogin()){
                Intent intent = new Intent(thisActivity,LoginActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(thisActivity,ShopCarActivity.class);
                startActivity(intent);

            }
        }
    }

    /******************************ui component click listener*****************************************/
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.item_detail_main_pic :
                Intent intent = new Intent(thisActivity, ZoomImageActivity.class);
                Bundle bundle = new Bundle();
                // The zoom screen gets the full-size URL from getMateUrl, while the page itself
                // loads getMateUrlsmall.
                bundle.putString("big_image_url", materialDO.getMateUrl());
                intent.putExtras(bundle);
                startActivity(intent);

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void initMaterialDetail(){

        //加载图片
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(materialBigImageView,
                R.drawable.item_image_empty, R.drawable.item_image_fail);
        // item_image_empty shows while the image loads and item_image_fail if the load fails.
        imageLoader.get(materialDO.getMateUrlsmall(), listener);
        titleTextView.setText(materialDO.getMateName());
        itemDescView.setText(materialDO.getMateName());


    }

    public void initMaterialTop20Items() {
        // When offline, only a toast is shown; no task runs and the product list area stays empty.
        if(NetWorkStateUtil.isNoConnected(context)){
            ActivityUtil.show(thisActivity,"亲，你的网络不给力哟");
        }else{
            Map<String,String> params = new HashMap<String, String>();
            params.put("mate_id", materialDO.getMateId());
            // The map is passed as the task's single parameter and read back as params[0] in
            // doInBackground.
            new GetUserItemTop20Task(thisActivity,"加载中...").execute(params);
        }

    }

    private void initUserInfo(){
        RoundImageView itemSourceTagLogoView = (RoundImageView) findViewById(R.id.item_source_tag_logo);
        // centerCrop fills the round avatar without distortion, trimming the overflow.
        itemSourceTagLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.ImageListener tagIconListener = ImageLoader.getImageListener(itemSourceTagLogoView,
                R.drawable.item_image_empty, R.drawable.item_image_fail);
        imageLoader.get(materialDO.getAuthorUserPic(), tagIconListener);
        TextView titleView = (TextView) findViewById(R.id.item_detail_title_txt);
        titleView.setText(materialDO.getAuthorUserName());
    }
    /**
     * 将使用该素材的top20宝贝渲染到界面上
     * @param itemDataObjects
     */
    private void renderUserItemTop20( ArrayList<ItemDataObject> itemDataObjects) {

        Bundle bundle = new Bundle();
        // The list goes to the fragment as a Serializable under the fragment's own key, so it must
        // be an ArrayList.
        bundle.putSerializable(MaterialItemsTop20Fragment.MATERIAL_ITEM_TOP20_TAG,itemDataObjects);
        materialItemsTop20Fragment = MaterialItemsTop20Fragment.newInstance(bundle);

        // The list takes the place of the one in the container (restored after a recreation).
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so each successful load shows
        // only the newest list.
        ft.replace(R.id.item_detail_more_info_content, materialItemsTop20Fragment).commit();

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
     * 查询使用该素材的top20宝贝
     */
    class GetUserItemTop20Task extends TaskWithLoading<Object, JSONObject, Object> {

        protected GetUserItemTop20Task(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected Object doInBackground(Object... params) {
            Map<String, String> map = (Map<String, String>) params[0];
            JSONObject response = null;
            String requestUrl = MData.url + "diyproduct/getDiyProductByMateId";
            // Any value of fromFlag other than "1", including null or empty, keeps the diyproduct
            // endpoint.
            if(StringUtils.isNotEmpty(fromFlag) && "1".equals(fromFlag)){
                requestUrl = MData.url + "usercenter/getDiyProductByMateId";
            }
            try {
                // Any exception is swallowed and leaves response null, which onPostExecute reports
                // as a network error.
                response = OkHttpClientUtil.doPostJSON(requestUrl, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }


        @Override
        protected void onPostExecute(Object jsonObject) {

            JSONObject response = (JSONObject)jsonObject;

            // Each branch calls super.onPostExecute exactly once, so the loading dialog is closed
            // on every path.
            if (null == response) {
                ActivityUtil.show(thisActivity, "网络错误");
                super.onPostExecute(jsonObject);

            } else {


                // A response without "code", or with a code other than 200, renders nothing and
                // shows no message.
                if (response.has("code")) {
                    try {
                        if (response.getInt("code") ==  200) {

                            // The cast relies on parseItemsJsonObject returning an ArrayList,
                            // which renderUserItemTop20 needs for the Bundle.
                            ArrayList<ItemDataObject> itemInfoDOs = (ArrayList<ItemDataObject>) JsonObjectConvertUtil.parseItemsJsonObject(response);
                            renderUserItemTop20(itemInfoDOs);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ActivityUtil.show(thisActivity, e.getMessage());
                    }
                }

                // TaskWithLoading's own post-execution step closes the loading dialog.
                super.onPostExecute(jsonObject);

            }

        }


    }
}
