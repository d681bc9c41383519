/*
 * Shows shopping-cart items as rows where the user can change quantities and remove items, and
 * reports each change to a TotalPriceChange callback given by the caller. bindView fills a row
 * from a ShopCarItemDO and wires three buttons. Minus and plus rewrite both the shown count and
 * the item's stored count. Delete asks for confirmation and runs DelCartItemTask, which posts the
 * cart id to cart/delete. On a 200 code the task removes the row from mData, refreshes, and fires
 * the callback again after the removal.
 */
package com.selmero.adapter;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.ShopCarItemDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarOrderListAdapter extends DynamicBaseAdapter {

    /**
     * Never checked for null; the count handlers and the delete task all call it directly.
     */
    private  TotalPriceChange totalPriceChange;
    private Activity ctx;

    public ShopCarOrderListAdapter(Context context, TotalPriceChange totalPriceChange, int viewTypeCount) {
        super(context,viewTypeCount);
        mData = new LinkedList<ItemDataObject>();
        // The cast makes an Activity context a precondition; the dialogs and the task need one.
        ctx = (Activity)context;
        this.totalPriceChange =totalPriceChange;
    }

    @Override
    protected int mapData2Id(ItemDataObject itemDataObject) {
        return R.layout.shopcar_list_item;
    }



    @Override
    protected ViewHolder view2Holder(View v) {
       ShopCarOrderViewHolder holder =new ShopCarOrderViewHolder();
          holder.itemIdView =(TextView) v.findViewById(R.id.order_item_itemId);
          holder.itemCountView =(TextView) v.findViewById(R.id.order_item_quantity);
          holder.itemImageView =(ImageView) v.findViewById(R.id.order_item_pic);
          holder.itemNameView =(TextView) v.findViewById(R.id.order_item_title);
          holder.itemPriceView =(TextView) v.findViewById(R.id.order_item_price);
          holder.itemColorView =(TextView) v.findViewById(R.id.order_item_color_name);
          holder.itemSizeView =(TextView) v.findViewById(R.id.order_item_size_name);
          holder.itemZZNameView=(TextView) v.findViewById(R.id.item_creator_text);
          holder.delBtnView =(TextView) v.findViewById(R.id.del_btn);
          holder.addCountView=(ImageView) v.findViewById(R.id.item_buy_count_add_btn);
          holder.delCountView=(ImageView) v.findViewById(R.id.item_buy_count_reduce_btn);
        return holder;
    }


    @Override
    protected void bindView(ViewHolder viewHolder, final ItemDataObject itemData) {
         // The final locals let the click listeners reach this row's holder and item. Listeners
         // are replaced on every bind, so a reused holder always acts on the latest item.
         final ShopCarOrderViewHolder shopcarviewHolder=(ShopCarOrderViewHolder)viewHolder;
         final ShopCarItemDO shopCarItemDO = ((ShopCarItemDO)itemData.getData());
          shopcarviewHolder.itemIdView.setText(shopCarItemDO.getItemId());
          // The count is held as text; the minus and plus handlers parse it back from the view, so
          // view and item must stay in step.
          shopcarviewHolder.itemCountView.setText(shopCarItemDO.getItemCount());
          shopcarviewHolder.itemNameView.setText(shopCarItemDO.getItemTitle());
          setImageDrawable(shopCarItemDO.getItemPic(),shopcarviewHolder.itemImageView);
          // The price gets a ￥ prefix, so "59.00" shows "￥59.00".
          shopcarviewHolder.itemPriceView.setText("￥".concat(shopCarItemDO.getItemPrice()));
          shopcarviewHolder.itemColorView.setText(shopCarItemDO.getColorName());
          shopcarviewHolder.itemSizeView.setText(shopCarItemDO.getSizeName());
          shopcarviewHolder.itemZZNameView.setText(shopCarItemDO.getUserName());
          shopcarviewHolder.delBtnView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                             ActivityUtil.showDialog(ctx, "确认删除吗?", new DialogEventCallBack() {
                                 @Override
                                 protected void doConfirm() {
                                     Map<String, String> map = new HashMap<>();
                                     // The server expects cart_id. The item object, not its
                                     // position, goes to the task so exactly that entry is removed
                                     // later.
                                     map.put("cart_id", shopCarItemDO.getCartId());
                                     DelCartItemTask task = new DelCartItemTask(ctx, "正在删除...", itemData);
                                     task.execute(map);
                                 }
                             });
              }
          });
          shopcarviewHolder.delCountView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                 //数量减1
                 Integer count = Integer.valueOf(shopcarviewHolder.itemCountView.getText().toString());
                  // This button never takes the count below 1: at 1 nothing changes and no
                  // callback fires. From 3, the view and the item both become "2", and then the
                  // callback runs.
                  if(count!=1){
                      count=count-1;
                      shopcarviewHolder.itemCountView.setText(count.toString());
                      shopCarItemDO.setItemCount(count+"");
                      totalPriceChange.totalPriceChange();
                  }
              }
          });
          shopcarviewHolder.addCountView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  //数量加1
                  Integer count = Integer.valueOf(shopcarviewHolder.itemCountView.getText().toString());
                  // There is no upper limit. Each tap adds one, writes the value to both the view
                  // and the item, and fires the callback; for example, 2 becomes 3.
                  count=count+1;
                  shopcarviewHolder.itemCountView.setText(count.toString());
                  shopCarItemDO.setItemCount(count+"");
                  totalPriceChange.totalPriceChange();
              }
          });

    }

    /**
     * Takes one map of parameters and yields the parsed JSON reply, or null when the request
     * threw.
     */
    class DelCartItemTask extends TaskWithLoading<Object, JSONObject, Object> {
        private ItemDataObject itemDataObject;

        protected DelCartItemTask(Activity activity, String tip,  ItemDataObject itemDataObject) {
            super(activity,tip);
            this.itemDataObject = itemDataObject;
        }

        @Override
        protected Object doInBackground(Object... objArr) {
            // The cast is to HashMap, so callers must pass one, which bindView does.
            Map<String,String> map = (HashMap<String,String>)objArr[0];
            JSONObject res = null;
            try {
                res=OkHttpClientUtil.doPostJSON(MData.url + "cart/delete",map);
            } catch (Exception e) {
                // Only printed; res stays null and onPostExecute then shows 网络错误.
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject json= (JSONObject)o;
            if(json==null){
                ActivityUtil.show(ctx,"网络错误");
            }else{
                if(json.has("code")){
                    try {
                        // On 200 the entry is removed, the list redrawn, mData handed back through
                        // the inherited setItemDataObjects, and only then is the callback fired,
                        // so it runs after the item is gone.
                        int code = json.getInt("code");
                        if(code==200){
                            mData.remove(itemDataObject);
                            notifyDataSetChanged();
                            setItemDataObjects(mData);
                            totalPriceChange.totalPriceChange();
                            ActivityUtil.show(ctx,"删除成功");
                        }else{
                            // Other codes show the server's msg with the code appended, so msg
                            // "failed" with code 500 shows "failed,500".
                            ActivityUtil.show(ctx,json.getString("msg")+","+code);
                        }
                    } catch (JSONException e) {
                        // A non-numeric code or a missing msg lands here and is shown as 网络错误.
                        e.printStackTrace();
                        ActivityUtil.show(ctx,"网络错误");
                    }
                }else{
                    ActivityUtil.show(ctx,"网络错误");
                }
            }
            // Here super.onPostExecute runs only after the result has been handled.
            super.onPostExecute(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Takes no arguments; it only signals that a count or the item list changed.
     */
    public interface TotalPriceChange{
        public void totalPriceChange();
    }
}
