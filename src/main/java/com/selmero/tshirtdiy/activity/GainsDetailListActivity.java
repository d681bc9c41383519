/*
 * Shows the user's gains list under a header titled 我的收益, with a back control that finishes the
 * activity. onCreate sets the layout, then wires up the header and places a MyGainsListFragment in
 * the gains_list container.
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
import com.selmero.fragment.MyGainsListFragment;
import com.selmero.tshirtdiy.R;

/**
 *我的收益列表
 */
public class GainsDetailListActivity extends FragmentActivity  implements View.OnClickListener{
	private RelativeLayout backView;
	private TextView headTextView ;
	private MyGainsListFragment myGainsListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. The layout itself must be set before initView and
		// initFragment look up its views and container.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_gains_layout);
		
		initView();
		initFragment();
	}

	private void initView() {
		backView =  (RelativeLayout) this.findViewById(R.id.my_top_back_btn);
		backView.setOnClickListener(this);
		headTextView=(TextView) this.findViewById(R.id.head_txt_id);
		headTextView.setText("我的收益");
	}
	
	private void initFragment(){
        // After the activity is recreated the system has restored the fragment: it is kept, and a
        // new one is added only on a fresh start.
        myGainsListFragment = (MyGainsListFragment) getSupportFragmentManager().findFragmentById(R.id.gains_list);
        if(null == myGainsListFragment){
            Bundle bundle = new Bundle();
            // The fragment gets an empty bundle, so this screen passes it no arguments.
            myGainsListFragment = MyGainsListFragment.newInstance(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.gains_list, myGainsListFragment).commit();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any other id falls to default and is ignored.
		case R.id.my_top_back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}
}
