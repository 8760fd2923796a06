/*
 * Drives an ID reader over a serial port through the kkserial plugin, which each constructor looks
 * up by name. Open takes the port from mParams under PORT_ADDRESS and keeps the returned
 * descriptor. Every read and write passes that descriptor to the plugin, so Open must come first.
 * Close releases it and resets it to 0. Back-call events are logged and passed to the context when
 * it implements OnBackCall.
 */
package com.rentalor.devices;

import android.content.Context;

import com.rentalor.aexapplibs.appLibsDevices;
import com.rentalor.aexlibs.WebJavaBridge;
import com.rentalor.logger.Log;
import com.rentalor.plugins.OnBackCall;
import com.rentalor.plugins.kkserial;

import org.json.JSONException;
import org.json.JSONObject;

public class aexddIdreader extends appDeviceDriver implements WebJavaBridge.OnJavaBridgePlugin
{
	private static final String TAG = "IDReader";
	/**
	 * Stays null if the plugin lookup throws ClassNotFoundException; that exception is only
	 * printed.
	 */
	protected kkserial serial;
	protected Thread pthread;
	/**
	 * 0 after Close; Open counts only a positive value as success.
	 */
	protected int mSerialFd;
	
	public aexddIdreader(Context ctx) {
		super(ctx);
		mDeviceType = appLibsDevices.AEX_DEVICE_TYPE_IDREADER;
		try {
			WebJavaBridge.pluginManager.pluginInfo plugin = getPlugin("kkserial");
			serial = (kkserial) plugin.plugin;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public aexddIdreader(Context ctx, JSONObject args) {
		super(ctx,args);
		mDeviceType = appLibsDevices.AEX_DEVICE_TYPE_IDREADER;
		try {
			WebJavaBridge.pluginManager.pluginInfo plugin = getPlugin("kkserial");
			serial = (kkserial) plugin.plugin;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackCallEvent(int _code,String _msg) {
		Log.d(TAG, String.format("code=%d,msg=%s\n",_code,_msg) );
		// Only a context that implements OnBackCall receives the event; otherwise it is logged and
		// nothing else happens.
		if( mContext != null && mContext instanceof OnBackCall ) {
			OnBackCall listener = (OnBackCall)mContext;
			listener.onBackCallEvent(_code,_msg);
		}
	}	
	
	/**
	 * The result starts with success false. Any exception thrown while the action is handled also
	 * sets success false and stores the exception's message.
	 */
	public JSONObject onExecute(String action, JSONObject args, String callbackId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("success", false);
			try {
				if( action.equals("queryCard") ) {
				} else if ( action.equals("popCard") ) {
				}
			} catch(Exception e) {
				obj.put("success", false);
				obj.put("message", e.getLocalizedMessage());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public String getDeviceName() {
		return "Idreader Device";
	}

	@Override
	public boolean Open() {
		String port = mParams.optString(PORT_ADDRESS);
		mSerialFd = serial.serial_open(port);
		return mSerialFd>0;
	}
	
	@Override
	public boolean Close() {
		// Always reports true, whatever the plugin does with the descriptor.
		serial.native_serial_close(mSerialFd);
		mSerialFd = 0;
		return true;
	}
	
	@Override
	public int WriteData(byte[] Data,int size) {
		// Returns the plugin's write result unchanged to the caller.
		int ret = serial.serial_write(mSerialFd,Data,size);
		return ret;		
	}
	
	@Override
	public int WriteDataHex(String Data) {
		int ret = serial.serial_writeHex(mSerialFd,Data);
		return ret;
	}

	@Override
	public byte[] ReciveData(int length,int timeout) {
		byte[] data = serial.serial_read(mSerialFd,length,timeout);
		return data;
	}
	
	@Override
	public String ReciveDataHex(int length,int timeout) {
		String data = serial.serial_readHex(mSerialFd,length,timeout);
		return data;
	}
	
	@Override
	public int ReciveDataLoop() {
		return 0;
	}	
}
