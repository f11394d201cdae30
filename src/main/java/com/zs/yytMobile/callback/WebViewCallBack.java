/*
 * Exposes three methods, each marked @JavascriptInterface, for JavaScript in a page shown by a
 * WebCommonActivity. reflashDrugid stores a drug id in the activity's drugid field. The other two
 * start JoinDrugListActivity or HealthNewsKeyListActivity, passing their arguments as Intent
 * extras.
 */
package com.zs.yytMobile.callback;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zs.yytMobile.activity.HealthNewsKeyListActivity;
import com.zs.yytMobile.activity.JoinDrugListActivity;
import com.zs.yytMobile.activity.WebCommonActivity;

public class WebViewCallBack {

	private WebCommonActivity context;
	private WebView wb;
	public WebViewCallBack(WebCommonActivity context,WebView wb) {
		this.context = context;
		this.wb = wb;
	}

	@JavascriptInterface
	public void reflashDrugid(String drugid){		
		context.drugid = drugid;
	}
	
	
	@JavascriptInterface
	public void openDrugsSearch(String joinschemeid){
		Intent i = new Intent(context, JoinDrugListActivity.class); 
		// Integer.valueOf throws NumberFormatException when the page passes text that is not a
		// whole number, such as "" or "12a", and then no activity is started.
		i.putExtra("joinschemeid", Integer.valueOf(joinschemeid));
		context.startActivity(i); 
	}


	@JavascriptInterface
	public void openHealthNewKeyList(int keyid,String keyname){
		Intent i = new Intent(context, HealthNewsKeyListActivity.class); 
		i.putExtra("keyid", keyid);
		i.putExtra("keyname", keyname);
		context.startActivity(i);
	}
	

}
