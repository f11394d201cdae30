/*
 * Shows a body map in HumanBodyView with three choices (男, 女, 小孩) and a front/back switch. Region
 * buttons are placed beside the end point of each line the view provides. A region button, or a
 * region tapped in the view and passed back through mHandler, opens SymptomListActivity with the
 * sex, region name and code. currentSex is shared between the tab highlight, the view and the
 * extras sent. Buttons are placed only after a global layout pass, because positions and sizes are
 * needed first. Focusing the search box opens the search screen instead of typing here.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.view.HumanBodyView;

import java.util.List;

/**
 * 症状百科
 */
public class SymptomActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {
//	编辑辑搜索框
	private EditText edittext_search;
	//表示当前的性别
	private String currentSex;
	//自定义的view类
	private HumanBodyView hunmanbodyView;
	//每个区域的按钮
	private Button sympto_btn_head, sympto_btn_neck, sympto_btn_chest,
			sympto_btn_all, sympto_btn_hand,sympto_btn_reproduction, sympto_btn_belly, 
			sympto_btn_foot,sympto_btn_back,sympto_btn_location;
	/**
	 * These three layouts act as the sex tabs; clicking one changes currentSex and the image in
	 * the view.
	 */
	private LinearLayout symptom_layout_man,symptom_layout_woman,symptom_layout_body;
	private ImageButton symptom_img_btn_back;
	//选择性别的ImageView
	private ImageView symptom_title_item_man,symptom_title_item_woman,symptom_title_item_body;
	//全局变量图片
	private Bitmap manBitmap,womanBitmap,bodyBitmap;//彩色图
	/**
	 * Grey copies are made once in initWidght from the colour icons and swapped in by
	 * setSelectItem, so the selected tab is in colour and the others are grey.
	 */
	private Bitmap mangrayBitmap,womangrayBitmap ,bodygrayBitmap;//黑白图
	//人体各区域对应的连线
	private List<HumanBodyView.Line> lineList;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_symptom);
		setTitle("症状百科");
		setLeftBtnImg(R.drawable.ic_back);
		initWidght();
	}
	private void initWidght() {
		// The search box sits inside an included layout, so it is looked up through that
		// container.
		View l=findView(R.id.disease_top_searchlayout);	
		edittext_search=(EditText)l.findViewById(R.id.edittext_search);
		edittext_search.setHint("症状");
		edittext_search.setOnFocusChangeListener(SymptomActivity.this);
		
	     // Starting with 男 matches the icons set below, where only the woman and body icons are
	     // greyed.
	     currentSex="男";
        hunmanbodyView=(HumanBodyView) findView(R.id.sympto_humanbudyView);
        // Gives the view this activity's handler, so a tap on a region inside the view reaches
        // mHandler.
        hunmanbodyView.setHandler(mHandler);
        // Entries are read by index in setAllButtonLocation: 0 head to 8 back.
        lineList = hunmanbodyView.getLinelist();
        //  查找按钮位置信息
        sympto_btn_head=(Button) findView(R.id.sympto_btn_head);
        sympto_btn_neck=(Button) findView(R.id.sympto_btn_neck);
        sympto_btn_chest=(Button) findView(R.id.sympto_btn_chest);
        sympto_btn_all=(Button) findView(R.id.sympto_btn_all);
        sympto_btn_belly=(Button) findView(R.id.sympto_btn_belly);
        sympto_btn_reproduction=(Button) findView(R.id.sympto_btn_reproduction);
        sympto_btn_hand=(Button) findView(R.id.sympto_btn_hand);
        sympto_btn_foot =(Button) findView(R.id.sympto_btn_foot);
        //查找LinearLayout控件
        symptom_layout_man=(LinearLayout) findView(R.id.symptom_layout_man);
        symptom_layout_woman=(LinearLayout) findView(R.id.symptom_layout_woman);
        symptom_layout_body=(LinearLayout) findView(R.id.symptom_layout_body);
        //查找切换人体正反面的按钮
        sympto_btn_location=(Button) findView(R.id.sympto_btn_location);
        sympto_btn_back=(Button) findView(R.id.sympto_btn_back);
        //查找选择性别的ImageView控件
        symptom_title_item_man=(ImageView) findView(R.id.symptom_title_item_man);
        symptom_title_item_woman=(ImageView) findView(R.id.symptom_title_item_woman);
        symptom_title_item_body=(ImageView) findView(R.id.symptom_title_item_body);
        //查找图片按钮
        symptom_img_btn_back=(ImageButton) findView(R.id.symptom_img_btn_back);
        //给按钮添加事件
        sympto_btn_head.setOnClickListener(this);
        sympto_btn_neck.setOnClickListener(this);
        sympto_btn_chest.setOnClickListener(this);
        sympto_btn_all.setOnClickListener(this);
        sympto_btn_belly.setOnClickListener(this);
        sympto_btn_reproduction.setOnClickListener(this);
        sympto_btn_hand.setOnClickListener(this);
        sympto_btn_foot.setOnClickListener(this);
        symptom_layout_man.setOnClickListener(this);
        symptom_layout_woman.setOnClickListener(this);
        symptom_layout_body.setOnClickListener(this);
        sympto_btn_location.setOnClickListener(this);
        symptom_img_btn_back.setOnClickListener(this);
        sympto_btn_back.setOnClickListener(this);
        // The casts need the layout's icons to be bitmap drawables; any other drawable type throws
        // ClassCastException here.
        BitmapDrawable woman=(BitmapDrawable) symptom_title_item_woman.getDrawable();
        BitmapDrawable body=(BitmapDrawable) symptom_title_item_body.getDrawable();
        BitmapDrawable man=(BitmapDrawable) symptom_title_item_man.getDrawable();
        manBitmap=man.getBitmap();
        womanBitmap=woman.getBitmap();
        bodyBitmap=body.getBitmap();
        mangrayBitmap=ImageUtil.convertGreyImg(manBitmap);
        womangrayBitmap=ImageUtil.convertGreyImg(womanBitmap);
        bodygrayBitmap=ImageUtil.convertGreyImg(bodyBitmap);
        symptom_title_item_woman.setImageBitmap(womangrayBitmap);
        symptom_title_item_body.setImageBitmap(bodygrayBitmap);
       findView(R.id.sympto_btn_location);
       //布局完成后调整按钮的位置
       final ViewTreeObserver viewTreeObserver = hunmanbodyView.getViewTreeObserver();
       if (viewTreeObserver.isAlive()) {  
    	   //当view树完全初始化和所有的视图的位置和大小应该被认为是稳定的
           viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
               @Override  
               public void onGlobalLayout() { 
            	   setAllButtonLocation();  
               }  
           });  
       } 
	}
	/**
	 * 根据人体正反面和区域对应的连线更新按钮的显隐和位置
	 * @param btn 对应部位的按钮
	 * @param line 按钮对应区域的连线
	 */
	private void updateButtonLocation(Button btn, HumanBodyView.Line line) {
			 // Reloads the list each time, in case the view rebuilt its lines after a change of
			 // sex or side.
			 lineList = hunmanbodyView.getLinelist();
			 int hunmanbodyViewx=(int) hunmanbodyView.getX();//获取当前坐标
			 int hunmanbodyViewy=(int) hunmanbodyView.getY();//获取当前坐标
			 // The head button's size is used for every button, so all region buttons are placed
			 // as if they have its width and height.
			 int buttonHeight=sympto_btn_head.getHeight();//当前的高度
			 int buttonWidth=sympto_btn_head.getWidth();//当前的宽度
			 if (hunmanbodyView.getPositive()) {//是否显示人体正面
	            if (line.isNull() || btn == sympto_btn_back) {//背部按钮在正面不显示
	            	btn.setVisibility(View.GONE);
	            } else {
	                btn.setVisibility(View.VISIBLE);
	                // Example with view x 30 and button width 60: an end point at x 10 gives
	                // 10+30-60-5 = -25, left of the point; at x 100 it gives 100+30+5 = 135, to
	                // its right.
	                if(line.p2.x<20)//连线终点靠近左边时，按钮显示在终点左侧
	                   btn.setX( line.p2.x +hunmanbodyViewx-buttonWidth-5);
	                else
	                	   btn.setX( line.p2.x +hunmanbodyViewx+5);
	                // Centres the button on the end point: y 200, view y 50 and height 40 give
	                // 200+50-20 = 230.
	                btn.setY( line.p2.y +hunmanbodyViewy-buttonHeight/2);//按钮的垂直位置根据区域的位置进行偏移
	            }
	        } else {	
	            // On the back side only the back and whole-body buttons can show, and only when
	            // their line is set; all others are hidden.
	            if (! line.isNull() && (btn == sympto_btn_back || btn == sympto_btn_all)) {
	            	btn.setVisibility(View.VISIBLE);
	                if(line.p2.x<20)
	                	 btn.setX( line.p2.x +hunmanbodyViewx-buttonWidth-5);
		                else
		                   btn.setX( line.p2.x +hunmanbodyViewx+5);
	                btn.setY( line.p2.y +hunmanbodyViewy-buttonHeight/2);
	            } else {
	            	btn.setVisibility(View.GONE);
	            }
	        }
	}
	//设置所有按钮的位置
			 private void setAllButtonLocation() {  
			     // The list must hold at least nine lines, or get throws
			     // IndexOutOfBoundsException.
			     updateButtonLocation(sympto_btn_head, lineList.get(0));   
			     updateButtonLocation(sympto_btn_neck, lineList.get(1));  
			     updateButtonLocation(sympto_btn_chest, lineList.get(2));  
			     updateButtonLocation(sympto_btn_all, lineList.get(3));
			    updateButtonLocation(sympto_btn_hand, lineList.get(4));  
			     updateButtonLocation(sympto_btn_reproduction,lineList.get(5)); 
			     updateButtonLocation(sympto_btn_belly, lineList.get(6));
			     updateButtonLocation(sympto_btn_foot, lineList.get(7));
			    updateButtonLocation(sympto_btn_back, lineList.get(8));   
			 }
	/**
	 * 关闭当前界面
	 */
	@Override
	protected void leftBtnAction() {
		finish();
		
	}
	 @Override  
	 protected void rightBtnAction() {  

	}
	private void setSelectItem() {  
		// Buttons are re-placed first, because changing the sex can change the picture's lines.
		setAllButtonLocation();//当用户按下显示不同的图片的时候需要对按钮进行重新布局
		TextView title_man=(TextView) findView(R.id.symptom_title_txt_man);
		TextView title_woman=(TextView) findView(R.id.symptom_title_txt_woman);
		TextView title_body=(TextView) findView(R.id.symptom_title_txt_body);
		View view_man_select=(View) findViewById(R.id.symptom_title_view_man_select);
		View view_woman_select=(View) findViewById(R.id.symptom_title_view_woman_select);
		View view_body_select=(View) findViewById(R.id.symptom_title_view_body_select);
		// 根据当前选择的性别设置图标和文字
        if (currentSex.equals("男")) {
        	title_man.setTextColor(getResources().getColor(R.color.lightgreen));
        	title_woman.setTextColor(getResources().getColor(R.color.base_grey8));
        	title_body.setTextColor(getResources().getColor(R.color.base_grey8));
        	view_man_select.setVisibility(View.VISIBLE);
        	view_woman_select.setVisibility(View.INVISIBLE);
        	view_body_select.setVisibility(View.INVISIBLE);
        	symptom_title_item_man.setImageBitmap(manBitmap);
        	symptom_title_item_woman.setImageBitmap(womangrayBitmap);
        	symptom_title_item_body.setImageBitmap(bodygrayBitmap);
        } else if (currentSex.equals("女")) {
        	title_woman.setTextColor(getResources().getColor(R.color.lightgreen));
        	title_man.setTextColor(getResources().getColor(R.color.base_grey8));
        	title_body.setTextColor(getResources().getColor(R.color.base_grey8));
        	view_woman_select.setVisibility(View.VISIBLE);
        	view_man_select.setVisibility(View.INVISIBLE);
        	view_body_select.setVisibility(View.INVISIBLE);
        	symptom_title_item_man.setImageBitmap(mangrayBitmap);
        	symptom_title_item_woman.setImageBitmap(womanBitmap);
        	symptom_title_item_body.setImageBitmap(bodygrayBitmap);
        } else {
        	title_body.setTextColor(getResources().getColor(R.color.lightgreen));
        	title_man.setTextColor(getResources().getColor(R.color.base_grey8));
        	title_woman.setTextColor(getResources().getColor(R.color.base_grey8));
        	view_body_select.setVisibility(View.VISIBLE);
        	view_man_select.setVisibility(View.INVISIBLE);
        	view_woman_select.setVisibility(View.INVISIBLE);
        	symptom_title_item_man.setImageBitmap(mangrayBitmap);
        	symptom_title_item_woman.setImageBitmap(womangrayBitmap);
        	symptom_title_item_body.setImageBitmap(bodyBitmap);
        }
    }
	@Override
	public void onClick(View view) {
		//响应下方区域的图片
		if (view == symptom_layout_man) {
			 // The view's sex is set before setSelectItem, so the button re-placement reads the
			 // view's new state.
			 hunmanbodyView.setSex("男");//根据性别设置图片
			 currentSex="男";
			 setSelectItem();//设置选择性别的图标
       } else if(view==symptom_layout_woman){
    	   hunmanbodyView.setSex("女");
           currentSex="女";
           setSelectItem();//设置选择性别的图标
       }else if(view==symptom_layout_body){
    	   hunmanbodyView.setSex("小孩");
           currentSex="小孩";
           setSelectItem();//设置选择性别的图标
       }
		//对应点击头部区域的事件
		else if (view == sympto_btn_head) {
			startAymptoList("头部", 1);
		}
		//对应颈部区域的事件
		 else if (view == sympto_btn_neck) {
			 startAymptoList("颈部", 2);
		}
		 //对应胸部区域的事件
		 else if (view == sympto_btn_chest) {
			 startAymptoList("胸部", 3);
		}
		 //对应全身区域的事件
		 else if (view == sympto_btn_all) {
			 startAymptoList("全身", 0);
		}
		 //对应腹部区域的事件
		 else if (view == sympto_btn_belly) {
			 startAymptoList("腹部", 4);
		}
		 //对应生殖区域的事件
		 else if (view == sympto_btn_reproduction) {
			 startAymptoList("生殖", 5);
		}
		 //对应上肢区域的事件
		 else if (view == sympto_btn_hand) {
			 startAymptoList("上肢", 6);
		}
		 //对应下肢区域的事件
		 else if (view == sympto_btn_foot) {
			 startAymptoList("下肢", 7);
		}
		 //对应背部区域的事件
		 else if (view == sympto_btn_back) {
			 startAymptoList("背部", 8);
		}
		 //切换人体正反面
		 else if(view==sympto_btn_location){
			 // Flips the view between front and back, then re-places the buttons, since visibility
			 // depends on the side shown.
			 boolean isPositive = ! hunmanbodyView.getPositive();
		       hunmanbodyView.setPositive(isPositive);
		       setAllButtonLocation();
	        	 
		}else if(view==symptom_img_btn_back){
			finish();
		}
	}
	/**
	 * 启动症状列表界面
	 * @param bodyname 对应区域的名称
	 * @param code 区域的编号
	 */
	private void startAymptoList(String bodyname, int code) {
		Intent intent = new Intent(this,
				SymptomListActivity.class);
		// For 小孩 the chosen region is ignored and the list always opens for 全身 with code 0.
		if(currentSex.equals("小孩")){
			intent.putExtra("sex", currentSex);
			intent.putExtra("bodyname", "全身");
			intent.putExtra("code", 0);
		}else{
			intent.putExtra("sex", currentSex);
			intent.putExtra("bodyname", bodyname);
			intent.putExtra("code", code);
		}
		startActivity(intent);
	}
	/**
	 * 搜索框获得焦点时跳转到搜索界面
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){  
        	// 启动更多搜索界面显示搜索信息
            Intent intent=new Intent(SymptomActivity.this,CheckMoreSearchInfoActivity.class);
            // Query type 5 selects symptom search on the search screen, with an empty tag name.
            intent.putExtra("querytype", 5);//症状百科类型
            intent.putExtra("tagname", "");//传入疾病类型为空
            startActivity(intent);
            // Clearing focus lets a later tap focus the box again and fire this listener again.
            edittext_search.clearFocus();
            SymptomActivity.this.overridePendingTransition(-1,-1);//界面图像切换
        }
	}
	/**
	 * 接收人体图点击区域的编号和名称，跳转到症状列表
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() has been called are dropped, so no list screen
			// is started while closing.
			if (!isFinishing()) {
				Object string[];
				if (msg.obj != null) {
					// obj must be a String[] whose element 0 is a numeric code and element 1 the
					// name; a non-numeric code makes Integer.valueOf throw NumberFormatException.
					string = (String[]) msg.obj;
					String result = "Code:" + ((String[]) string)[0] + ", Name:"+ ((String[]) string)[1];
					startAymptoList(((String[]) string)[1], Integer.valueOf(((String[]) string)[0]));
				}
			}
		}
	};
}
