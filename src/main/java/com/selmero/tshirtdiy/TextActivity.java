/*
 * An Android screen where the user styles one preview text: editing its words, picking text and
 * shadow colors from a dialog, choosing a font from a list, and dragging four seek bars for shadow
 * radius, shadow x and y offset, and text size. The style lives in one TextStyleBean tagged
 * "current", which onCreate loads from the textstyle table or inserts if missing. Every control
 * changes that bean and reapplies it to the preview TextView. onDestroy writes the bean back with
 * an update on tag='current'. Confirming, from the menu item or the right button, copies the
 * preview's drawing cache into a Bitmap, hands it to DIYActivity.tmpBitmap0, sets RESULT_OK and
 * finishes.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selmero.bean.TextStyleBean;
import com.selmero.utils.DBHelper;

import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for all four seek bars and for clicks; onClick switches on the
 * view id, and in code only vColor1 is registered here.
 */
public class TextActivity extends Activity implements OnSeekBarChangeListener,OnClickListener {

	    /**
		 * 文字样式设置
		 * 
		 */
	    SeekBar sbar1,sbar2,sbar3,sbar4;
	    /**
	     * Swatch showing the current shadow color; clicking it opens the color dialog for the
	     * shadow (which=1).
	     */
	    View vColor1;
	    /**
	     * tv is the preview text (layout id tv1), while the field tv1 is the label for sbar1
	     * (tv_value1); tv2 and tv3 label the offsets and tv4 the text size.
	     */
	    TextView tv,tv1,tv2,tv3,tv4;
	    ListView lv_fonts;
	    //布局
	    View layoutShadow,layoutTvsize;
	    
	    
	    float sizeShard=10; 
	    DBHelper mDBHelper;
	    List<TextStyleBean> styles;
	    /**
	     * Stays null until onCreate finds or builds it; every seek bar and color callback
	     * dereferences it, so it must be set before those fire.
	     */
	    TextStyleBean currentTextStyle=null;
	    /**
	     * Kept so a swatch click can dismiss the open picker.
	     */
	    AlertDialog colorPicker;
	    /**
	     * Cached by showFontDialog so the font list is built only once.
	     */
	    AlertDialog dialogFonts;
	    
	   
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_text);
		
			TextView tv_title=(TextView) findViewById(R.id.tv_title);
			tv_title.setText("文字特效");
			

			tv=(TextView) findViewById(R.id.tv1);
			
			sbar1=(SeekBar) findViewById(R.id.seekBar1);
			sbar1.setOnSeekBarChangeListener(this);
			sbar2=(SeekBar) findViewById(R.id.seekBar2);
			sbar2.setOnSeekBarChangeListener(this);
			sbar3=(SeekBar) findViewById(R.id.seekBar3);
			sbar3.setOnSeekBarChangeListener(this);
			sbar4=(SeekBar) findViewById(R.id.seekBar4);
			sbar4.setOnSeekBarChangeListener(this);
			tv1=(TextView) findViewById(R.id.tv_value1);
			tv2=(TextView) findViewById(R.id.tv_value2);
			tv3=(TextView) findViewById(R.id.tv_value3);
			tv4=(TextView) findViewById(R.id.tv4);
			
			vColor1=findViewById(R.id.v_color1);
			vColor1.setOnClickListener(this);
			
			layoutShadow=findViewById(R.id.layout_shadow);
			// Both panels start hidden; btn_shadow and btn_tvsize toggle them.
			layoutShadow.setVisibility(View.GONE);
			layoutTvsize=findViewById(R.id.layout_tvsize);
			layoutTvsize.setVisibility(View.GONE);
			
			lv_fonts=(ListView) findViewById(R.id.lv_fonts);
			lv_fonts.setVisibility(View.GONE);
			// fontsada is a field initializer, so it already exists when onCreate runs.
			lv_fonts.setAdapter(fontsada);
			lv_fonts.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Each row built by fontsada already carries its asset typeface, so copying it
					// applies the font without another lookup; the typeface is not kept in
					// currentTextStyle, so onDestroy does not save it.
					tv.setTypeface(((TextView)view).getTypeface());
					
					
					lv_fonts.setVisibility(View.GONE);
				}
				
				
				
			});
			
			
			mDBHelper=new DBHelper(this);
			styles=mDBHelper.getTextStyleList();
			
			for(TextStyleBean bean:styles)
			{
				// The loop does not break, so if several rows are tagged "current" the last one
				// wins.
				if(bean.tag.equals("current"))
				{
					currentTextStyle=bean;
					
					currentTextStyle.setStyle(tv);
					// setStyle leaves the size out; the kept size is applied here.
					tv.setTextSize(currentTextStyle.textsize);
					
					vColor1.setBackgroundColor(currentTextStyle.shadow_color);
					tv2.setText(""+currentTextStyle.shadow_offsetx);
					tv3.setText(""+currentTextStyle.shadow_offsety);
					tv4.setText(""+currentTextStyle.textsize);
					// Inverse of the sbar1 mapping in onProgressChanged: radius 0..25 maps onto
					// progress 0..100, e.g. radius 10 gives 10*100/25 = 40. currentTextStyle is
					// set first because setProgress fires onProgressChanged, which writes the
					// quantized value back into the bean (40*25/100 = 10).
					int progress=(int) (currentTextStyle.shadow_radius*100/25);
					
					tv1.setText(""+currentTextStyle.shadow_radius);
					
					sbar1.setProgress(progress);
					// Offsets -20..20 map onto 0..100; offset 5 gives (25*100/40) = 62.5, cast to
					// 62, and the callback turns 62 back into 62*40/100-20 = 4.
					progress=(int) ((currentTextStyle.shadow_offsetx+20)*100/40);
					sbar2.setProgress(progress);
					progress=(int) ((currentTextStyle.shadow_offsety+20)*100/40);
					sbar3.setProgress(progress);
					// Text size 20..60 maps onto 0..100, e.g. size 40 gives 50.
					progress=(int) ((currentTextStyle.textsize -20)*100/40);
					sbar4.setProgress(progress);
				}
			}
			//如果不存在样式为current的记录,则创建并添加该记录
			if(currentTextStyle==null)
			{
				// With no stored row, the defaults come from the preview's layout attributes.
				currentTextStyle=new TextStyleBean();
				currentTextStyle.name="current";
				currentTextStyle.tag="current";
				currentTextStyle.shadow_color=tv.getShadowColor();
				currentTextStyle.shadow_radius=tv.getShadowRadius();
				
				currentTextStyle.shadow_offsetx=tv.getShadowDx();
				currentTextStyle.shadow_offsety=tv.getShadowDy();
				// getTextSize is in px; the style keeps sp, as setTextSize applies it.
				currentTextStyle.textsize=tv.getTextSize()/getResources().getDisplayMetrics().scaledDensity;
				currentTextStyle.textcolor=tv.getTextColors().getDefaultColor();
				
				tv4.setText(""+currentTextStyle.textsize);
				
				// name and tag are both "current", so onDestroy's update on tag='current' finds
				// this row.
				String sql=String.format(Locale.US, "insert into textstyle(name,tag,shadow_color,shadow_radius,shadow_offsetx,shadow_offsety,text_size,text_color) values('%s','%s',%d,%f,%f,%f,%f,%d )"
						,currentTextStyle.name,currentTextStyle.tag,currentTextStyle.shadow_color,currentTextStyle.shadow_radius
						,currentTextStyle.shadow_offsetx,currentTextStyle.shadow_offsety
						,currentTextStyle.textsize,currentTextStyle.textcolor);
				Log.i("info", sql);
				mDBHelper.getWritableDatabase().execSQL(sql);
				
				
			}
			
			
			
			
		}

		/**
		 * Item id 1 is the one onOptionsItemSelected reacts to.
		 */
		public boolean onCreateOptionsMenu(Menu menu) {
			menu.add(0,1,0,"确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			 return super.onCreateOptionsMenu(menu);
		}

		public boolean onOptionsItemSelected(MenuItem item) {
			int id=item.getItemId();
			if(id==1)
			{
				// The cache is enabled only long enough to copy it; createBitmap makes a copy
				// because disabling the cache frees the cached bitmap.
				tv.setDrawingCacheEnabled(true);
				Bitmap bitmap=Bitmap.createBitmap(tv.getDrawingCache());
				tv.setDrawingCacheEnabled(false);
				
				setResult(RESULT_OK);
				// The bitmap travels through DIYActivity's static field; the result itself carries
				// no intent data.
				DIYActivity.tmpBitmap0=bitmap;
				finish();
				
				
				
			}
			
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The arithmetic assumes each bar spans 0 to 100, matching the scaling used when
			// loading in onCreate.
			if(seekBar==sbar1)
			{
				// Integer arithmetic: progress 50 gives 1250/100 = 12; progress 100 gives 25, so
				// within 0..100 the %26 leaves the value unchanged.
				currentTextStyle.shadow_radius=(progress*25/100)%26;
				tv1.setText(String.format("%d", (int)currentTextStyle.shadow_radius));
			}else
			if(seekBar==sbar2)
			{
				// Progress 0 gives -20, 50 gives 0, 100 gives 20; one unit per 2.5 steps of
				// progress.
				currentTextStyle.shadow_offsetx=(progress*40/100)-20;
				tv2.setText(""+(int)currentTextStyle.shadow_offsetx);
			}else
				if(seekBar==sbar3)
				{
					currentTextStyle.shadow_offsety=(progress*40/100)-20;
					tv3.setText(""+(int)currentTextStyle.shadow_offsety);
				}else
					if(seekBar==sbar4)
					{
						// Progress 0 gives size 20, 100 gives 60.
						currentTextStyle.textsize=(progress*40/100)+20;
						tv4.setText(""+(int)currentTextStyle.textsize);
					}
			
			// All shadow values and the size are reapplied whichever bar moved, so the preview
			// always matches the whole bean.
			tv.setShadowLayer(currentTextStyle.shadow_radius, currentTextStyle.shadow_offsetx, currentTextStyle.shadow_offsety, currentTextStyle.shadow_color);
			// setTextSize(float) reads the value as scaled pixels.
			tv.setTextSize(currentTextStyle.textsize);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		
		
		/**
		 * which 0 sets the text color; any other value sets the shadow color and its swatch.
		 */
		void showColorDialog(final int which)
		{
			//颜色选择器
			OnClickListener mClick=new OnClickListener(){
				

				@Override
				public void onClick(View v) {
					// Each swatch's color is read from its background, so every swatch in
					// dialog_color needs a ColorDrawable background or this cast fails.
					ColorDrawable draw=(ColorDrawable) v.getBackground();
					int color=draw.getColor();
					
					// The picker is closed and cleared first; the next call builds a new one.
					if(colorPicker!=null){colorPicker.dismiss();colorPicker=null;}
					
					if(which==0){
						currentTextStyle.textcolor=color;
						tv.setTextColor(currentTextStyle.textcolor);
					}else{
					
						currentTextStyle.shadow_color=color;
					tv.setShadowLayer(currentTextStyle.shadow_radius, currentTextStyle.shadow_offsetx, currentTextStyle.shadow_offsety, currentTextStyle.shadow_color);
					vColor1.setBackgroundColor(currentTextStyle.shadow_color);
					}
					
				}};
			ViewGroup dialogView=(ViewGroup)getLayoutInflater().inflate(R.layout.dialog_color, null);
			ViewGroup content=(ViewGroup) dialogView.findViewById(R.id.ll_content);
			
			int count=content.getChildCount();
			// Two levels: each child of ll_content must be a ViewGroup row, and every child of a
			// row becomes a clickable swatch.
			for(int i=0;i<count;i++)
			{
				ViewGroup row=(ViewGroup) content.getChildAt(i);
				int count2=row.getChildCount();
				for(int j=0;j<count2;j++)
				{
					row.getChildAt(j).setOnClickListener(mClick);
				}
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("颜色选择器");
			builder.setView(dialogView);
			// A fresh dialog is inflated on every call.
			colorPicker=builder.create();
			colorPicker.show();
		}

		@Override
		public void onClick(View v) {
			int id=v.getId();
			// Branches that open a dialog or panel return at once; the tv_title branch does
			// nothing.
			if(id==R.id.btn_left)
			{
				finish();
			}else
			//输出返回位图对象
			if(id==R.id.btn_right)
			{
				// Same snapshot path as the menu item in onOptionsItemSelected.
				tv.setDrawingCacheEnabled(true);
				Bitmap bitmap=Bitmap.createBitmap(tv.getDrawingCache());
				tv.setDrawingCacheEnabled(false);
				
				setResult(RESULT_OK);
				DIYActivity.tmpBitmap0=bitmap;
				finish();
				
			}else
			if(id==R.id.tv_title)
			{}else
			if(id==R.id.v_color1)
			{
				showColorDialog(1);
				return;
			}else
			if(id==R.id.btn_edit)
			{
				// Open panels are closed before the dialog appears.
				this.hideLayoutView();
				showEditDialog(tv.getText().toString());return;
			}else
			if(id==R.id.btn_color)
			{
				this.hideLayoutView();
				showColorDialog(0);return;
				
			}else
			if(id==R.id.btn_font)
			{
				this.hideLayoutView();
				// The inline font list hides itself again when a font is picked.
				lv_fonts.setVisibility(View.VISIBLE);
				return;
			}else
			if(id==R.id.btn_shadow)
			{
				// Shadow and size panels exclude each other: opening one hides the other, and
				// pressing the same button again closes it.
				layoutTvsize.setVisibility(View.GONE);
				
				if(layoutShadow.getVisibility()==View.VISIBLE)
					layoutShadow.setVisibility(View.GONE);
				else
					layoutShadow.setVisibility(View.VISIBLE);
				return;
			}else
			if(id==R.id.btn_tvsize)
			{
				layoutShadow.setVisibility(View.GONE);
				
				if(layoutTvsize.getVisibility()==View.GONE)
					layoutTvsize.setVisibility(View.VISIBLE);
				else
					layoutTvsize.setVisibility(View.GONE);
				return;
			}else
			if(id==R.id.layout_rootview)
			{
				// A tap on the root view closes every panel and the font list.
				this.hideLayoutView();
			}
			
			
		}
		
		
		
		
	    @Override
		protected void onDestroy() {
			// The row tagged 'current' exists here because onCreate either found it or inserted
			// it; the helper is closed right after this write.
			super.onDestroy();
			
			//保存文字样式
			String sql=String.format(Locale.US, "update textstyle set shadow_color=%d,shadow_radius=%f,shadow_offsetx=%f,shadow_offsety=%f,text_size=%f,text_color=%d where tag='current'"
					,currentTextStyle.shadow_color,currentTextStyle.shadow_radius
					,currentTextStyle.shadow_offsetx,currentTextStyle.shadow_offsety
					,currentTextStyle.textsize,currentTextStyle.textcolor);
			Log.i("info", sql);
			mDBHelper.getWritableDatabase().execSQL(sql);
			mDBHelper.close();
		}


		/**
		 * getItem returns null and getItemId 0, so the click handler in onCreate relies on the row
		 * view, not on the position.
		 */
		BaseAdapter fontsada=new BaseAdapter(){

			@Override
			public int getCount() {
				return fonts.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, which is why text, color, typeface and padding are all
				// set again on every call.
				TextView tv=(TextView) convertView;
				if(tv==null)
					tv=new TextView(TextActivity.this);
				String str=fonts[position];
				// Eight asset names get a Chinese display label; every other row shows its file
				// name.
				if(str.equals("xdxwc"))
					str="新蒂下午茶";
				else
					if(str.equals("ygymbxsj"))
						str="叶根友毛笔行书";
					else
						if(str.equals("fzdh"))
							str="方正大黑";
						else
							if(str.equals("fzxkft"))
								str="方正行楷繁体";
							else
								if(str.equals("fzskjt"))
									str="方正尚酷简体";
								else
									if(str.equals("hyxftj"))
										str="汉仪雪峰体简";
									else
										if(str.equals("hyzsf"))
											str="汉仪篆书繁";
										else
											if(str.equals("hzgbyszt"))
												str="汉真广标艺术字体";
				tv.setGravity(Gravity.CENTER);
				tv.setText(str);
				tv.setTextColor(Color.WHITE);
				// Each entry in fonts needs a matching font/<name>.ttf in assets, and the typeface
				// is loaded again on every getView call.
				String strfont="font/"+fonts[position]+".ttf";
				Log.i("font", strfont);
				tv.setTypeface(Typeface.createFromAsset(getAssets(), strfont));
				tv.setTextSize(18);
				tv.setPadding(0, 20, 0, 20);
				return tv;
			}
			
			// Array order is the display order of the list.
			String[] fonts=new String[]{
					"fzxkft","fzskjt","hyzsf","hzgbyszt","xdxwc","ygymbxsj",
					"3Dumb","BerkshireSwash-Regular","EchinosParkScript_PERSONAL_USE_ONLY","Flavors-Regular"
					,"FrederickatheGreat-Regular","Frijole-Regular","HYPED_Font","LilyScriptOne-Regular"
					,"MarcellusSC-Regular","Megrim","Nosifer-Regular","Organo","Porto-400"
			,"Respective","Sacramento-Regular","Silent Reaction","UnifrakturMaguntia-Book","Xiomara-Script"
					
			,"28_Days_Later","abaddon","Abduction","AbductionII","ADISPORT","Allstar","ANAKRONI","AnchorSteamNF","ATOMICCLOCKRADIO","beamie"
			,"Big Lou","BRAD","BudmoJiggler","Colleged","FancyPantsNF","KingBus","la_hotel_viver","Lettrisme","ROLLERBO","SF Automaton Condensed","Wild West Shadow","Zebrures Tryout"
			
			
			};
		};
		
		
		
		/**
		 * The preview text changes only when the positive button is pressed; cancel leaves it as
		 * it was.
		 */
		private void showEditDialog(String str)
		{
			final EditText edt=new EditText(this);
			edt.setHint("点击输入");
			edt.setText(str);
			Builder builder=new AlertDialog.Builder(this).setTitle("编辑文本").setView(edt)
					.setNegativeButton("取消", null).setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
						

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String str=edt.getText().toString();
							tv.setText(str);
						}
					});
			
			builder.create().show();
		}
		
		
		
		private void showFontDialog()
		{
			// The list and dialog are built on the first call only; later calls show the cached
			// dialog.
			if(dialogFonts!=null)
				dialogFonts.show();
			else{
				BaseAdapter ada=new BaseAdapter(){

					@Override
					public int getCount() {
						return fonts.length;
					}

					@Override
					public Object getItem(int position) {
						return null;
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView tv=(TextView) convertView;
						if(tv==null)
							tv=new TextView(TextActivity.this);
						String str=fonts[position];
						if(str.equals("xdxwc"))
							str="新蒂下午茶";
						else
							if(str.equals("ygymbxsj"))
								str="叶根友毛笔行书";
						tv.setGravity(Gravity.CENTER);
						tv.setText(str);
						String strfont="font/"+fonts[position]+".ttf";
						Log.i("font", strfont);
						tv.setTypeface(Typeface.createFromAsset(getAssets(), strfont));
						tv.setTextSize(18);
						tv.setPadding(0, 20, 0, 20);
						return tv;
					}
					
					// A shorter list than fontsada's; only its first two entries get Chinese
					// labels.
					String[] fonts=new String[]{"xdxwc","ygymbxsj"
							,"3Dumb","BerkshireSwash-Regular","EchinosParkScript_PERSONAL_USE_ONLY","Flavors-Regular"
							,"FrederickatheGreat-Regular","Frijole-Regular","HYPED_Font","LilyScriptOne-Regular"
							,"MarcellusSC-Regular","Megrim","Nosifer-Regular","Organo","Porto-400"
					,"Respective","Sacramento-Regular","Silent Reaction","UnifrakturMaguntia-Book","Xiomara-Script"};
				};

				ListView lv=new ListView(this);
				lv.setAdapter(ada);
				lv.setOnItemClickListener(new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						tv.setTypeface(((TextView)view).getTypeface());
						
						// hide, not dismiss, keeps dialogFonts alive for reuse.
						dialogFonts.hide();
					}
					
				});
				Builder builder=new AlertDialog.Builder(this).setTitle("字体").setView(lv)
						.setPositiveButton("取消",null);
				
				
				dialogFonts=builder.create();
				dialogFonts.show();
			}
		}
		
		/**
		 * Closes both panels and the inline font list together.
		 */
		private void hideLayoutView()
		{
			layoutShadow.setVisibility(View.GONE);
			layoutTvsize.setVisibility(View.GONE);
			lv_fonts.setVisibility(View.GONE);
			
		}




}
