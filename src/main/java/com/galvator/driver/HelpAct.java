/*
 * Shows a help page in a WebView alongside a sliding navigation menu. Initialize builds the menu,
 * binds the views and loads the help page URL with the session language. ClickMethod turns menu
 * item clicks into screen changes. getResult handles an API reply: it renders the "detail" content
 * as HTML when status is 1, otherwise shows a no-data message. On a failed request it shows a
 * toast instead.
 */
package com.galvator.driver;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import org.json.JSONObject;

public class HelpAct  extends MainActivity implements APIResult {

	private APIResult response;
	private SlidingMenu menu;
	private MenuSlider menu1;
	private ImageView SlideImg;
	private TextView Cancel,Done,helpText,content,nodata;
	private WebView web;
	public static HelpAct help;

	@Override
	public int setLayout() {
		return R.layout.helpact_lay;
	}

	@Override
	public void Initialize() {

		// The static field points at the most recent instance so other code can reach this screen.
		help = this;

		// MenuSlider receives menu while it is still null; menu becomes usable only after the
		// assignment on the next line.
		menu1 = new MenuSlider(this,menu);
		menu = menu1.slidemenu(this);

		SlideImg = (ImageView)findViewById(R.id.slideImg);
		Done=(TextView) findViewById(R.id.cancelTxt);
		Cancel=(TextView) findViewById(R.id.cancelBtn);
		helpText=(TextView) findViewById(R.id.headerTxt);
		web=(WebView) findViewById(R.id.web);
		content=(TextView) findViewById(R.id.textView1);
		nodata=(TextView) findViewById(R.id.textView2);
		
		web.getSettings().setJavaScriptEnabled(true);
		// The language comes from the "Lang" session value, so a stored "en" yields a query ending
		// "lang=en&type=dynamic_page&pagename=help&device_type=1".
		web.loadUrl(CommonData.BasePath+"lang="+SessionSave.getSession("Lang", HelpAct.this)+"&type=dynamic_page&pagename=help&device_type=1");
		helpText.setText(""+getResources().getString(R.string.help));

		// apiRequest passes this field as the callback, so it must be set before any request is
		// sent.
		response = this;
		Done.setVisibility(View.GONE);
		SlideImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

	}

	@Override
	public void ClickMethod(View v) {

		Intent reg = null;
		
		// Cases that call finish() leave no help screen to return to; the others keep it on the
		// back stack. menu_help only closes the menu because this screen is already shown.
		switch (v.getId()) {
		case R.id.menu_home:
    		reg = new Intent(this,FlaggerAct.class);
    		startActivity(reg);
			menu.toggle();
			break;
		case R.id.menu_me:
			reg = new Intent(this,MeAct.class);
			startActivity(reg);
			menu.toggle();
			break;
		case R.id.manage_sales:
			reg = new Intent(this,CalendarView.class);
			startActivity(reg);
			menu.toggle();
			break;
		case R.id.menu_target:
			reg = new Intent(this,SalesTarget.class);
			startActivity(reg);
			menu.toggle();
			break;
		case R.id.menu_mystatus:
			reg = new Intent(this,MyStatus.class);
			startActivity(reg);
			menu.toggle();
			finish();
			break;
		case R.id.menu_statistics:
			reg = new Intent(this,StatisticsAct.class);
			startActivity(reg);
			menu.toggle();
			break;
		case R.id.menu_logout:
			logout();
			menu.toggle();
			break;
		case R.id.menu_assignedtaxi:
			reg = new Intent(this,AssignedTaxiAct.class);
			startActivity(reg);
			menu.toggle();
			finish();
			break;
		case R.id.menu_tellFrd:
			reg = new Intent(this,TellFriendsAct.class);
			startActivity(reg);
			menu.toggle();
			break;

		case R.id.menu_otherdiver:
			reg = new Intent(HelpAct.this,OtherDriverList.class);
			startActivity(reg);
			menu.toggle();
			finish();
			break;
		case R.id.menu_ongoing:
			reg = new Intent(HelpAct.this,OngoingtripAct.class);
			startActivity(reg);
			menu.toggle();
			finish();
			break;
		case R.id.menu_upgoing:
			reg = new Intent(HelpAct.this,UpcomingtripAct.class);
			startActivity(reg);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			menu.toggle();
			break;	
		case R.id.menu_settings:
			// Settings only shows a toast and leaves the menu in its current state.
			ShowToast(HelpAct.this,"You click settings tab");
			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private void apiRequest() {
		String Url = "type=dynamic_page&pagename=help";
		// The reply from APIService arrives in getResult through the callback passed here.
		new APIService(HelpAct.this,response,null,true).execute(Url);
	}

	@Override
	public void getResult(boolean ISsuccess, String response) {
		if(ISsuccess){
			try{
				JSONObject jsonobj=new JSONObject(response);
				// getInt and getJSONObject throw if a key is missing, and the catch below turns
				// that into the no-data message.
				int status = jsonobj.getInt("status");
				if(status == 1){
					JSONObject jsobject=jsonobj.getJSONObject("detail");
					
					// Convert plain-text line breaks and tabs for HTML display
					String contents=jsobject.getString("content");
					// For example, "a\n\tb" becomes "a<BR> b", which keeps the line break when the
					// text is rendered as HTML.
					String first=contents.replace("\n", "<BR>");
					String second=first.replace("\t", " ");

					web.loadData(""+second, "text/html", "UTF-8");
				}
				else
				{
					content.setText("");
					nodata.setVisibility(View.VISIBLE);
					nodata.setText(""+HelpAct.this.getResources().getString(R.string.nodata));
				}
			}catch(Exception e){
				// Any parse error shows the same message as a status other than 1.
				content.setText("");
				nodata.setVisibility(View.VISIBLE);
				nodata.setText(""+HelpAct.this.getResources().getString(R.string.nodata));
			}
		}else{
			// When the request itself fails, the page and labels are left as they were and only a
			// toast appears.
			ShowToast(getApplicationContext(),""+getResources().getString(R.string.check_internet));
		}

	}
}
