/*
 * Serves as an RFID-reader driver that sets its device type and forwards back-call events to the
 * context. It opens no port: Open returns false, Close returns true, writes return 0, and reads
 * return null or "". Bridge actions come through onExecute.
 */
package com.rentalor.devices;

import android.annotation.TargetApi;
import android.content.Context;

import com.rentalor.aexapplibs.appLibsDevices;
import com.rentalor.aexlibs.WebJavaBridge;
import com.rentalor.logger.Log;
import com.rentalor.plugins.OnBackCall;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(19) 
public class aexddNfcReader extends appDeviceDriver implements WebJavaBridge.OnJavaBridgePlugin
{
	private static final String TAG = "NfcReader";
	protected Thread pthread;
	
	public aexddNfcReader(Context ctx) {
		super(ctx);
		mDeviceType = appLibsDevices.AEX_DEVICE_TYPE_RFID_READER;
	}

	public aexddNfcReader(Context ctx,JSONObject args) {
		super(ctx,args);
		mDeviceType = appLibsDevices.AEX_DEVICE_TYPE_RFID_READER;
	}

	@Override
	public void onBackCallEvent(int _code,String _msg) {
		Log.d(TAG, String.format("code=%d,msg=%s\n",_code,_msg) );
		// Only a context that implements OnBackCall receives the event; otherwise it is only
		// logged.
		if( mContext != null && mContext instanceof OnBackCall ) {
			OnBackCall listener = (OnBackCall)mContext;
			listener.onBackCallEvent(_code,_msg);
		}
	}
	
	@Override
	public boolean Open() {
		// The port is read but unused, so opening always fails.
		String port = mParams.optString(PORT_ADDRESS);
		return false;
	}
	
	@Override
	public boolean Close() {
		return true;
	}
	
	@Override
	public int WriteData(byte[] Data,int size) {
		int ret = 0;
		return ret;		
	}
	
	@Override
	public int WriteDataHex(String Data) {
		int ret = 0;
		return ret;
	}

	@Override
	public byte[] ReciveData(int length,int timeout) {
		byte[] data = null;
		return data;
	}
	
	@Override
	public String ReciveDataHex(int length,int timeout) {
		String data = "";
		return data;
	}

	@Override
	public int ReciveDataLoop() {
		return 0;
	}
	
	/**
	 * The result starts with success false. Only "cutPaper" sets success to true; "write" reads
	 * "params" but leaves success false. Any other action also gets false, and a thrown exception
	 * adds its message.
	 */
	public JSONObject onExecute(String action, JSONObject args, String callbackId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("success", false);
			try {
				if (action.equals("write")){
					String str = args.optString("params");
				} else if (action.equals("cutPaper")){
					obj.put("success", true);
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
}
