/*
 * Abstract base for hardware drivers that holds the Android context and a JSON parameter object
 * and declares the operations concrete drivers implement. Callback events are logged and passed on
 * to the context. getPlugin resolves bridge plugins by short or full class name.
 */
package com.rentalor.devices;

import android.content.Context;

import com.rentalor.aexlibs.WebJavaBridge;
import com.rentalor.logger.Log;
import com.rentalor.plugins.OnBackCall;

import org.json.JSONObject;

public abstract class appDeviceDriver implements OnBackCall{
	private static final String TAG = "DeviceDriver";
	public static  final String PORT_ADDRESS = "portAddress";
	public static final int		delayUint = 1000;
	public int		mDeviceType;


	protected Context mContext = null;
	/**
	 * Holds open-time settings such as PORT_ADDRESS; the single-argument constructor starts it as
	 * an empty object, not null.
	 */
	public JSONObject mParams = null;

	public appDeviceDriver(Context ctx){
		mContext = ctx;
		mParams = new JSONObject();
	}

	public appDeviceDriver(Context ctx, JSONObject args){
		mContext = ctx;
		mParams = args;
	}

	public void setContext(Context ctx){
		mContext = ctx;
	}

	public String getDeviceName(){
		return "Normal Device";
	}

	// Looks the plugin up in the plugins package first, then in the devices package, then by its full name.
	protected WebJavaBridge.pluginManager.pluginInfo getPlugin(String _class) throws ClassNotFoundException {
		WebJavaBridge.pluginManager.pluginInfo plugin = null;
		// A missing class in this package is swallowed, so the next package is tried.
		try {
			plugin = WebJavaBridge.pluginManager.getPlugin(mContext, _class, Class.forName(String.format("com.rentalor.plugins.%s", _class)));
		} catch (ClassNotFoundException e) {
		}

		// A null result from the plugin manager also falls through.
		if(plugin == null){
			try {
				plugin = WebJavaBridge.pluginManager.getPlugin(mContext, _class, Class.forName(String.format("com.rentalor.devices.%s", _class)));
			} catch (ClassNotFoundException e) {
			}
		}
		if(plugin == null){
			// Unlike the earlier attempts, a ClassNotFoundException here reaches the caller.
			plugin = WebJavaBridge.pluginManager.getPlugin(mContext, _class, Class.forName(_class));
		}
		return plugin;
	}

	@Override
	public void onBackCallEvent(int _code, String _msg) {
		Log.d(TAG, String.format("code=%d,msg=%s\n", _code, _msg));
		// Passes the event on only when the context implements OnBackCall; otherwise it is only
		// logged.
		if(mContext != null && (mContext instanceof OnBackCall)) {
			OnBackCall listener = (OnBackCall) mContext;
			listener.onBackCallEvent(_code, _msg);
		}
	}

	public void SetParams(JSONObject args){
		mParams = args;
	}
	
	public abstract boolean Open();
	public abstract boolean Close();
	public abstract int WriteData(byte[] data, int size);
	public abstract int WriteDataHex(String data);
	public abstract byte[] ReciveData(int length, int timeout);
	public abstract String ReciveDataHex(int length, int timeout);
	public abstract int ReciveDataLoop();
}
