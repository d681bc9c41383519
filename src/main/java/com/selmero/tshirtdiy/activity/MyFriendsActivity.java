/*
 * Hosts the friends list. onCreate drops the title bar, registers the activity with the
 * application's list, inflates the friends layout and places a MyFriendListFragment in its
 * friend_list container unless the fragment manager already holds one there. The header keeps the
 * text the layout defines, and the top back button finishes the activity.
 */
package com.selmero.tshirtdiy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selmero.app.EhuaApplication;
import com.selmero.fragment.MyFriendListFragment;
import com.selmero.tshirtdiy.R;

public class MyFriendsActivity extends FragmentActivity implements View.OnClickListener {

    private MyFriendsActivity thisActivity;
    private Context context;
    private MyFriendListFragment myFriendListFragment;
    private RelativeLayout backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏

        thisActivity = this;
        context = getApplicationContext();

        //把Activity添加到Application类中控制
        EhuaApplication.getInstance().getActivityList().add(this);

        setContentView(R.layout.activity_myfriends_layout);

        initView();
        initFragment();

    }

    private void initView() {
        backView = (RelativeLayout)findViewById(R.id.my_top_back_btn);
        backView.setOnClickListener(this);

    }

    private void initFragment() {

        // After a configuration change the fragment manager has restored the list: reuse it.
        myFriendListFragment = (MyFriendListFragment) getSupportFragmentManager().findFragmentById(R.id.friend_list);
        if(myFriendListFragment == null){
            Bundle bundle = new Bundle();
            // newInstance gets an empty bundle, so the fragment runs with no arguments.
            myFriendListFragment = MyFriendListFragment.newInstance(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // commit() schedules the transaction, so the fragment attaches after onCreate
                // returns.
                fragmentTransaction.add(R.id.friend_list, myFriendListFragment).commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_top_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}//class
