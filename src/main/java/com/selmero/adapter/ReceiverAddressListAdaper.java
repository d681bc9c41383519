/*
 * Lists receiver addresses and lets each row be edited or deleted. bindView fills a row from a
 * ReceiverAddressDO, shows the default label, and wires two buttons. Edit opens
 * AddReceiverAddressActivity for a result with the address attached. Delete asks for confirmation
 * and then runs DelReceiverAddrTask, which posts the address id to the address/del endpoint. On a
 * 200 code the task removes that same ItemDataObject from the shared mData and refreshes the list.
 */
package com.selmero.adapter;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.ReceiverAddressDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.AddReceiverAddressActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverAddressListAdaper extends DynamicBaseAdapter {
    private Activity activity;

    public ReceiverAddressListAdaper(Context ctx, int viewTypeCount) {
        super(ctx, viewTypeCount);
        mData = new LinkedList<ItemDataObject>();
        // The context must be an Activity, because the dialog, the task and startActivityForResult
        // all need one; any other Context throws ClassCastException here.
        activity=(Activity)ctx;
    }


    @Override
    protected int mapData2Id(ItemDataObject data) {
        // One layout serves every address, whatever its data.
        return R.layout.activity_receiver_list_item;
    }



    @Override
    protected ViewHolder view2Holder(View v) {

        ReceiverAddressViewHolder holder =new ReceiverAddressViewHolder();
        holder.receiverView=(TextView)v .findViewById(R.id.item_receiver);
        holder.receiverAddressView =(TextView)v .findViewById(R.id.item_address);
        holder.receiverPhoneView = (TextView) v .findViewById(R.id.item_receiver_phone);
        holder.isDefaultView=(TextView)v.findViewById(R.id.is_default);
        holder.editBtnView=(TextView)v.findViewById(R.id.receiver_edit_btn);
        holder.delBtnView=(TextView) v.findViewById(R.id.receiver_del_btn);
        return holder;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, final ItemDataObject data) {
        final ReceiverAddressDO receiverAddressDO = (ReceiverAddressDO)data.getData();
        ReceiverAddressViewHolder holder = (ReceiverAddressViewHolder)viewHolder;
        holder.receiverView.setText(receiverAddressDO.getReceiverName());
        // Province, city and district are joined without separators, then a space and the street
        // address, e.g. "A省" "B市" "C区" "路1号" gives "A省B市C区 路1号"; an empty part is left out.
        holder.receiverAddressView.setText(
                (StringUtils.isEmpty(receiverAddressDO.getReceiverProv()) ? "" : receiverAddressDO.getReceiverProv())
                        .concat(StringUtils.isEmpty(receiverAddressDO.getReceiverCity()) ? "" : receiverAddressDO.getReceiverCity())
                        .concat(StringUtils.isEmpty(receiverAddressDO.getReceiverArea()) ? "" : receiverAddressDO.getReceiverArea())
                        .concat(" ")
                        .concat(receiverAddressDO.getReceiverAddress()));
        holder.receiverPhoneView.setText(receiverAddressDO.getReceiverPhone());
        // Only the string "1" marks the default address; null or any other value hides the label.
        // Both branches run so a reused holder is reset.
        if("1".equals(receiverAddressDO.getReceiverAddrTop())){
            holder.isDefaultView.setVisibility(View.VISIBLE);
        }else{
            holder.isDefaultView.setVisibility(View.GONE);
        }
        holder.delBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        ActivityUtil.showDialog(activity, "确认删除吗?", new DialogEventCallBack() {
                            @Override
                            protected void doConfirm() {
                                Map<String,String> param = new HashMap<String, String>();
                                // The server parameter is named addressid. The ItemDataObject
                                // itself, not a position, goes to the task, so the matching entry
                                // is removed even if rows moved while the request ran.
                                param.put("addressid",receiverAddressDO.getReceiverId());
                                new DelReceiverAddrTask(activity,data,"删除中...").execute(param);
                            }
                        });
            }
        });



        holder.editBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddReceiverAddressActivity.class);
                Bundle bundle = new Bundle();
                // The address travels as a Serializable extra under "addressDo". Request code 1
                // comes back to this activity's onActivityResult so the result can be told apart.
                bundle.putSerializable("addressDo",receiverAddressDO);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * The cast holds while mData is still the LinkedList assigned in the constructor.
     */
    public LinkedList<ItemDataObject> getMData(){
        return (LinkedList<ItemDataObject>)mData;
    }

    /**
     * Takes one Map<String,String> of parameters and yields the parsed JSON reply, or null when
     * the request threw.
     */
    class DelReceiverAddrTask extends TaskWithLoading<Object, JSONObject, Object> {
        private ItemDataObject itemDataObject;
        protected DelReceiverAddrTask(Activity activity, ItemDataObject itemDataObject,String tip) {
            super(activity,tip);
            this.itemDataObject = itemDataObject;
        }
        @Override
        protected Object doInBackground(Object... objArr) {
            Map<String,String> param  = (Map<String,String>)objArr[0];
            JSONObject res = null;
            try {
                // Any exception is only printed and leaves res null, which onPostExecute reports
                // as 网络错误.
                res = OkHttpClientUtil.doPost(MData.url + "address/del", param);
            }catch(Exception e){
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The result is checked in stages. A null reply or one with no "code" field shows
            // 网络错误. A code of 200 removes the item. Any other code shows the server's msg. A
            // JSONException, such as from a non-numeric code or a missing msg, shows its own
            // message.
            JSONObject json = (JSONObject)o;
            if(json==null){
                ActivityUtil.show(activity,"网络错误");
            }else{
                if(!json.has("code")){
                    ActivityUtil.show(activity,"网络错误");
                }else{
                    try {
                        if(json.getInt("code")==200){
                            // remove(Object) matches the ItemDataObject by equals.
                            // notifyDataSetChanged must follow so the list redraws without the
                            // deleted row.
                            mData.remove(itemDataObject);
                            notifyDataSetChanged();
                            ActivityUtil.show(activity,"删除成功");
                        }else{
                            ActivityUtil.show(activity,json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        ActivityUtil.show(activity,e.getMessage());
                    }
                }
            }
        }
    }

    public class ReceiverAddressViewHolder extends ViewHolder {
        public TextView receiverView;
        public TextView receiverAddressView;
        public TextView receiverPhoneView;
        public TextView isDefaultView;
        public TextView delBtnView;
        public TextView editBtnView;
    }

}
