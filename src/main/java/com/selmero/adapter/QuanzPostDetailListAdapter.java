/*
 * Fills each row of a reply list from a PostReplyDO wrapped in an ItemDataObject, using one row
 * layout for every item. view2Holder looks up the row's child views once, and bindView writes a
 * reply into them, so both must agree on the PostDetailViewHolder fields. The delete area appears
 * only when the session user's type is "sp". The quoted-reply block appears only when the reply
 * carries a referenced post. Items live in the inherited mData, which the constructor sets to an
 * empty LinkedList.
 */
package com.selmero.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.PostReplyDO;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.StringUtils;
import com.selmero.view.RoundImageView;
import com.selmero.widget.emojicon.EmojiconTextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class QuanzPostDetailListAdapter extends DynamicBaseAdapter {
    /**
     * Kept as an Activity because the confirmation dialog opened from a row's delete area needs
     * it.
     */
    private Activity mContext;

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private Handler handler;
    public QuanzPostDetailListAdapter(Activity context, int viewTypeCount) {
        super(context, viewTypeCount);
        // getCount and getItem read mData directly, so it must be non-null before the list asks
        // for rows.
        mData = new LinkedList<ItemDataObject>();
        mContext = context;
    }

    @Override
    protected int mapData2Id(ItemDataObject data) {
        // Every item maps to the same layout whatever its data, so all rows share the one
        // PostDetailViewHolder type.
        return R.layout.quanzi_channel_post_detail_item;
    }

    @Override
    protected ViewHolder view2Holder(View v) {
        // Each id must exist in that layout; findViewById returns null for a missing id, and
        // bindView would then throw on any field it touches.
        PostDetailViewHolder holder = new PostDetailViewHolder();
        holder.userNameView = (TextView) v.findViewById(R.id.item_username);
        holder.userPhotoView = (RoundImageView) v.findViewById(R.id.user_photo);
        holder.postTimeView = (TextView) v.findViewById(R.id.channel_post_detail_time);
        holder.replyContentView = (EmojiconTextView) v.findViewById(R.id.channel_post_detail_replay_content);
        holder.referenceUserNameView = (TextView) v.findViewById(R.id.channel_post_detail_reference_user_name);
        holder.referenceUserLevelView = (ImageView) v.findViewById(R.id.channel_post_detail_reference_user_level);
        holder.referenceUserLeaderView = (ImageView) v.findViewById(R.id.channel_post_detail_reference_leader);
        holder.referenceFloorLeaderView = (ImageView) v.findViewById(R.id.channel_post_detail_reference_floor_leader);
        holder.referenceFloorNumberView = (TextView) v.findViewById(R.id.channel_post_detail_reference_floor_number);
        holder.referenceContentView = (EmojiconTextView) v.findViewById(R.id.channel_post_detail_reference_content);
        holder.deleteLinearLayout = (LinearLayout) v.findViewById(R.id.channel_post_detail_delete_layout);
        holder.referencePostLinearLayout = (LinearLayout) v.findViewById(R.id.channel_post_detail_reference_layout);

        return holder;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ItemDataObject data) {
        // Both casts assume the payload is a PostReplyDO and the holder came from view2Holder; any
        // other type throws ClassCastException.
        final PostReplyDO postReplyDO = (PostReplyDO)data.getData();
        PostDetailViewHolder holder = (PostDetailViewHolder)viewHolder;
        holder.userNameView.setText(postReplyDO.getUserName());
        holder.replyContentView.setText(postReplyDO.getReplyContent());
        holder.postTimeView.setText(postReplyDO.getCreateTime());
        // The user is checked for null before its type is read, so having no logged-in user simply
        // hides the delete area. Visibility is set in both branches so a holder bound earlier for
        // another reply keeps no stale state.
        if(SessionUtil.getSession().getUser()!=null&& StringUtils.isNotEmpty(SessionUtil.getSession().getUser().getUserType())&&"sp".equals(SessionUtil.getSession().getUser().getUserType())){
            holder.deleteLinearLayout.setVisibility(View.VISIBLE);
            holder.deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Deletion waits for the user to confirm the prompt; postReplyDO is final
                        // so the nested callbacks can reach this row's reply.
                        ActivityUtil.showDialog(mContext, "确认删除吗?", new DialogEventCallBack() {
                            @Override
                            protected void doConfirm() {
                                Map<String,String> map = new HashMap<String, String>();
                                map.put("postId",String.valueOf(postReplyDO.getId()));
                                map.put("action", "del");
                            }
                        });
                }
            });
        }else{
            holder.deleteLinearLayout.setVisibility(View.GONE);
        }

        // A null referenced post means a plain reply, and the whole quoted block is hidden.
        PostReplyDO refPostReplyDO = postReplyDO.getRefPost();

        if(null != refPostReplyDO){
            holder.referencePostLinearLayout.setVisibility(View.VISIBLE);
            holder.referenceUserNameView.setText(refPostReplyDO.getUserName());
            // The floor-leader badge is set both ways for the same reuse reason as the delete
            // area.
            if(refPostReplyDO.isUserFloorLeader()){
                holder.referenceFloorLeaderView.setVisibility(View.VISIBLE);
            }else{
                holder.referenceFloorLeaderView.setVisibility(View.GONE);
            }
            // The floor count gets the 楼 suffix, so a count of 5 shows "5楼".
            holder.referenceFloorNumberView.setText(refPostReplyDO.getFloorCount()+"楼");
            holder.referenceContentView.setText(refPostReplyDO.getReplyContent());
        }else{
            holder.referencePostLinearLayout.setVisibility(View.GONE);
        }

    }
    @Override
    public int getCount() {
        // Row count and items come straight from mData; getItem on a LinkedList walks from an end,
        // so its cost grows with the position.
        return mData.size();
    }

    @Override
    public Object getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    /**
     * One field per child view found in view2Holder; bindView fills only some of them.
     */
    class PostDetailViewHolder extends ViewHolder {
        public TextView userNameView;
        public RoundImageView userPhotoView;
        public TextView postTimeView;
        public EmojiconTextView replyContentView;
        public TextView referenceUserNameView;
        public ImageView referenceUserLevelView;
        public ImageView referenceUserLeaderView;
        public ImageView referenceFloorLeaderView;
        public TextView referenceFloorNumberView;
        public EmojiconTextView referenceContentView;
        public LinearLayout deleteLinearLayout;
        public LinearLayout referencePostLinearLayout;
    }
}
