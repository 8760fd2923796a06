/*
 * Hosts one WebView as this fragment's view and loads the URL given in the fragment arguments
 * under "url". Page script reaches Java through an inner javaBridge registered as "javaBridge":
 * plugin actions run on worker threads and answer by calling a script callback. Every script call
 * goes through sendJavaScript, which hops onto the UI thread through the activity. A progress
 * dialog opens when a load starts or on refresh and closes when a page finishes. Device events
 * come in through onDeviceEvent and go to the script function last stored by setEventFunction.
 */
package com.rentalor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rentalor.aexlibs.WebJavaBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewFragment extends Fragment implements WebJavaBridge.OnJavaBridgeListener {
	/**
	 * Built once, in the first onCreateView, then returned again on each later view re-creation,
	 * so page state survives the view being torn down.
	 */
	WebView webview;
	/**
	 * Replaced by bindBrowser during view creation; onDeviceEvent builds one if it is still null.
	 */
	public javaBridge jb = null;

	protected Activity getKKMain() {
		return getActivity();
	}
	
	/**
	 * Gives "" when there are no arguments or no "url" entry; loadUrl then does nothing, and
	 * shouldOverrideUrlLoading compares every link against this value.
	 */
	private String getUrl() {
		String url = "";
		Bundle data = getArguments();
		if(data!=null) {
			CharSequence args = data.getCharSequence("url");
			if(args!=null) {
				url = args.toString();
			}
		}
		return url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Activity kkmain = getKKMain();
		LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Later calls skip setup and hand back the same WebView, which onDestroyView has already
		// detached from its old parent so it can be attached again.
		if(webview == null) {
			webview = new WebView(kkmain);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(true);
			WebViewClient client = new ChildBrowserClient(kkmain);
			webview.setWebViewClient(client);
			webview.setWebChromeClient(new ChildChromeClient(kkmain));
			webview.setId(0x05);
			// A scale of 0 leaves the initial zoom to the WebView's default.
			webview.setInitialScale(0);
			webview.setLayoutParams(wvParams);
			webview.requestFocus();
			webview.requestFocusFromTouch();
			jb = new javaBridge(kkmain,webview);
			// Registering the bridge before the first load matters, because a JavaScript interface
			// is only seen by pages loaded after it is added.
			bindBrowser(webview);
			loadUrl(getUrl());
		}
		return webview;
	}
	
	@Override
	public void onDestroyView() {
        if(webview!=null) {
	        // The reused WebView must leave its old parent here, or adding it to the next
	        // container would fail because it still has a parent.
	        ViewGroup parentViewGroup = (ViewGroup)webview.getParent();
	        if (null != parentViewGroup)
	        {
	        	parentViewGroup.removeView(webview);
	        }
		}
        super.onDestroyView();
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the refresh item never appears.
		setHasOptionsMenu(true);
	}
	
	protected ProgressDialog spinnerDialog = null;

	/**
	 * Only one dialog is kept: any open one is dismissed first. The new one is indeterminate and
	 * cancelable, and cancelling clears the field so spinnerStop does not dismiss it a second
	 * time.
	 */
	public void spinnerStart(String title, String message) {
		if (spinnerDialog != null) {
			spinnerDialog.dismiss();
			spinnerDialog = null;
		}
		spinnerDialog = ProgressDialog.show(getActivity(), title, message, true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					spinnerDialog = null;
				}
		});
	}

	public void spinnerStop() {
		if (spinnerDialog != null) {
			spinnerDialog.dismiss();
			spinnerDialog = null;
		}
	}
	
	@SuppressLint("NewApi")
	public void loadUrl(final String url) {
		Activity me = getKKMain();
		// Does nothing when the fragment has no activity or the URL is null or empty. Otherwise
		// the work is posted to the UI thread, because WebView calls must happen there.
		if(me==null || url==null || url.isEmpty())
			return;
		me.runOnUiThread (new Runnable() {
			public void run() {
				String loading = "请稍后,正在加载...";
				if(loading!=null) {
					String title = "";
					String message = "正在加载...";
					if(loading.length()>0) {
						// The text is split at its first ASCII comma: "A,B" gives title "A" and
						// message "B". With no comma, or a comma at index 0, the title is empty
						// and the whole text becomes the message.
						int comma = loading.indexOf(',');
						if (comma > 0) {
							title = loading.substring(0, comma);
							message = loading.substring(comma+1);
						} else {
							title = "";
							message = loading;
						}
					}
					spinnerStart(title, message);
				}
				int currentLoadUrlTimeout = 30000;
				Runnable r = new Runnable() { 
				    public void run() { 
						try { 
						    synchronized (this) { 
			          			wait(currentLoadUrlTimeout); 
			        		} 
						} catch(InterruptedException ex) {
						      ex.printStackTrace();
						    }
					} 
				}; 
				Thread thread = new Thread(r);
				thread.start();
				
				webview.loadUrl(url);
			}
		});		
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		MenuItem m;
		m = menu.add("刷新");
		m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				spinnerStart("请稍后","正在载入...");
				// Clears the registered event function before reloading, so the reloaded page has
				// to register its own.
				if(jb!=null)
					jb.setEventFunction("");
				webview.reload();
				return true;
			}
		});
	}
	
	/**
	 * Keeps the activity but overrides nothing, so the WebView gets default chrome behaviour.
	 */
	public class ChildChromeClient extends WebChromeClient
	{
		private Activity ctx;

		public ChildChromeClient(Activity mContext)
		{
			ctx = mContext;
		}
	}
	public class ChildBrowserClient extends WebViewClient
	{
		private Activity ctx;

		public ChildBrowserClient(Activity mContext)
		{
			ctx = mContext;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}		
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Closes the dialog opened by loadUrl or by refresh. deviceInfo is then set again,
			// because each new page starts with a fresh set of script globals.
			spinnerStop();
			if (jb != null) {
				sendJavaScript(String.format("deviceInfo=%s;", jb.getDeviceInfo() ));
			}
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale)
		{
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Only pages of the fragment's own origin may reach javaBridge: others are not loaded.
			Uri to = Uri.parse(url), home = Uri.parse(getUrl());
			// Example: a link with the same scheme and host:port as the start URL falls through to
			// the default, and the WebView loads it. A different scheme or port returns true, so
			// nothing loads. With no "url" argument the home scheme is null, so every link that
			// has a scheme is blocked.
			if (!TextUtils.equals(to.getScheme(), home.getScheme()) || !TextUtils.equals(to.getAuthority(), home.getAuthority()))
				return true;
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	final class javaBridge {
		private Handler mHandler = new Handler();
		private static final String LOG_TAG = "javaScriptGap";
		private Context mCtx = null;
		private WebView mAppView = null;
		private String mEventFunc = null;

		public javaBridge(Context ctx,WebView appView){
			mCtx = ctx;
			mAppView = appView;
		}

		@JavascriptInterface
		public void jbExecuteAction(final String _class, final String action, final String args, final String callbackId){
			mHandler.post(new Runnable() {
				public void run() {
					Runnable run = new Runnable() {
				        public void run() {
							String keep = "false";
							try {
								JSONObject obj = new JSONObject(args);
								JSONObject result = WebJavaBridge.runJavaBridgeAction(mCtx,_class,action, obj, callbackId);
								keep = result.optString("keep");
								if(keep.isEmpty()) {
									keep = "false";
								}
								sendJavaScript(String.format("%s(%s,%s);", callbackId,keep,result.toString()));
							} catch (JSONException e) {
								e.printStackTrace();
								sendJavaScript(String.format("%s(false,{success:false,message:%s});",callbackId,JSONObject.quote(e.getLocalizedMessage())));
							}
				        }
				    };
					Thread thread = new Thread(run);
					thread.start();					
				}
			});
		}

		@JavascriptInterface
		public void openUrl(final String url, final boolean fullscreen, String callbackId){
			final Activity kkmain = getKKMain();
			mHandler.post(new Runnable() {
				public void run() {
					String keep = "false";
					JSONObject result = new JSONObject();
				}
			});
			
		}	
		
		@JavascriptInterface
		public String getDeviceInfo() {
			JSONObject result = new JSONObject();
			final String androidId = mCtx==null ? "" : Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				result.put("version","1.1");
				result.put("serial",androidId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    return result.toString();
		}
		
		@JavascriptInterface
		public void setEventFunction(final String event) {
			mHandler.post(new Runnable() {
				public void run() {
					mEventFunc = event;
				}
			});
		}
		
	}

	/**
	 * Replaces any existing jb and queues the deviceInfo assignment. It then exposes the new
	 * bridge to script under the name "javaBridge".
	 */
	private void bindBrowser(WebView appView) {
		jb = new javaBridge(getKKMain(),appView);
		sendJavaScript(String.format("deviceInfo=%s;",jb.getDeviceInfo()));
		appView.addJavascriptInterface(jb, "javaBridge");
	}
	
	public void onDeviceEvent(int _code,String args) {
		// Upper-case hex with no padding: 255 becomes "FF". The script call becomes
		// fn(true,'FF',{}) when args is null or empty.
		String code = String.format("%X", _code);
		if(jb==null) {
			jb = new javaBridge(getKKMain(),webview);
		}
		if(jb.mEventFunc!=null) {
			if(args==null || args.equals("")) {
				args = "{}";
			}
			sendJavaScript(String.format("%s(true,'%s',%s);", jb.mEventFunc,code,args));
		} else {
			// Events that arrive before a page registers a function are only printed to stdout and
			// then dropped.
			System.out.printf("Device Event has no func:%s\r\n", args);
		}
	}

	public void onSendJavaScript(String jscode) {
		sendJavaScript(jscode);
	}
	
	public void sendJavaScript(String jscode) {
		// The code is sent as a single javascript: URL, so CR/LF pairs and lone CR or LF are all
		// removed: "a=1;\r\nb=2;" becomes "a=1;b=2;".
		final String singleLine = jscode.replaceAll("\r\n", "").replaceAll("\r","").replaceAll("\n", "");
		Activity me = getKKMain();
		if(me==null)
			return;
		me.runOnUiThread(new Runnable() {
			public void run() {
				// Checked on the UI thread because the fragment's view may never have been
				// created.
				if(webview!=null) {
					webview.loadUrl(String.format("javascript:%s", singleLine ));
				}
			}
		});
	}
	
}
