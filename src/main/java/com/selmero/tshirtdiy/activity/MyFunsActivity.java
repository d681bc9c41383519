/*
 * Hosts the fans list. onCreate drops the title bar, registers the activity with the application's
 * list, inflates the shared friends layout and relabels its header. It then places a
 * MyFunsListFragment in the friend_list container unless one is already there. The back button
 * finishes the activity.
 */
package com.selmero.tshirtdiy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.fragment.MyFunsListFragment;
import com.selmero.tshirtdiy.R;

public class MyFunsActivity extends FragmentActivity implements View.OnClickListener {

    private MyFunsListFragment myFunsListFragment;
    private RelativeLayout backView;
    private TextView headTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏

        //把Activity添加到Application类中控制
        EhuaApplication.getInstance().getActivityList().add(this);

        setContentView(R.layout.activity_myfriends_layout);

        initView();
        initFragment();

    }

    private void initView() {
        backView = (RelativeLayout)findViewById(R.id.my_top_back_btn);
        backView.setOnClickListener(this);

        headTextView = (TextView)findViewById(R.id.head_txt_id);
        // The same layout backs the friends and follows screens, so this header text is what marks
        // this screen.
        headTextView.setText("我的粉丝");

    }

    private void initFragment() {

        // After a configuration change the fragment manager has restored the list: reuse it.
        myFunsListFragment = (MyFunsListFragment) getSupportFragmentManager().findFragmentById(R.id.friend_list);
        if(myFunsListFragment == null){
            Bundle bundle = new Bundle();
            // The fragment starts with an empty argument bundle.
            myFunsListFragment = MyFunsListFragment.newInstance(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // commit() schedules the transaction, so the fragment is attached after onCreate
                // returns.
                fragmentTransaction.add(R.id.friend_list, myFunsListFragment).commit();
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
