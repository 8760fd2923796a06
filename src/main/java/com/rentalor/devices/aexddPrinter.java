/*
 * Printer driver base that ties the device-driver lifecycle to a serial port taken from the
 * "kkserial" bridge plugin, and leaves the printing commands to subclasses. Open reads the port
 * address from the driver parameters and stores the returned descriptor in mSerialFd. Each write
 * and read helper passes that descriptor to the serial plugin, so Open must come first. Close
 * resets the descriptor to zero.
 */
package com.rentalor.devices;

import android.content.Context;

import com.rentalor.aexapplibs.R;
import com.rentalor.aexapplibs.appLibsDevices;
import com.rentalor.aexlibs.WebJavaBridge;
import com.rentalor.logger.Log;
import com.rentalor.plugins.OnBackCall;
import com.rentalor.plugins.kkserial;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class aexddPrinter extends appDeviceDriver implements WebJavaBridge.OnJavaBridgePlugin{
	
	private static final String TAG = "printer";
	/**
	 * Set by plugin lookup in both constructors; the single-argument constructor leaves it null if
	 * the lookup throws.
	 */
	protected kkserial serial = null;
	/**
	 * Zero means no port is open.
	 */
	protected int mSerialFd = 0;
	protected Thread pthread = null;

	public aexddPrinter(Context ctx) {
		super(ctx);

		// printer device type
		this.mDeviceType = appLibsDevices.AEX_DEVICE_TYPE_PRINTER;
		try {
			WebJavaBridge.pluginManager.pluginInfo plugin = getPlugin("kkserial");
			serial = (kkserial)plugin.plugin;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public aexddPrinter(Context ctx, JSONObject args){
		super(ctx, args);

		// Stays in use only when the lookup below throws; a successful lookup replaces it.
		serial = new kkserial(ctx);
		// printer device type
		this.mDeviceType = appLibsDevices.AEX_DEVICE_TYPE_PRINTER;
		try {
			WebJavaBridge.pluginManager.pluginInfo plugin = getPlugin("kkserial");
			serial = (kkserial)plugin.plugin;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getDeviceName(){
		return mContext.getString(R.string.DEVICE_NORMAL_PRINTER);
	}

	@Override
	public void onBackCallEvent(int _code, String _msg) {
		Log.d(TAG, String.format("code=%d,msg=%s\n", _code, _msg));
		if(mContext != null && (mContext instanceof OnBackCall)) {
			OnBackCall listener = (OnBackCall) mContext;
			listener.onBackCallEvent(_code, _msg);
		}
	}

	public abstract int print(String data);

	public abstract int printChinese(String data);

	public abstract int reset();

	public abstract int checkStatus();

	public abstract boolean selfTest();

	public abstract void setSize(int size);

	public abstract void setAlign(int align);

	public abstract void ln();

	public abstract void ln(int line);

	public abstract int cutPaper(int feeds);

	public abstract int printQrcode(String qr);

	public abstract int printBarcode(char cmd, char height, char width);

	public boolean Open(){
		String port = mParams.optString(appDeviceDriver.PORT_ADDRESS);
		mSerialFd = serial.serial_open(port);
		// A returned value of zero or below yields false.
		return (mSerialFd > 0);
	}
	public boolean Close(){
		// The held descriptor is passed even when it is zero, and the close result is not checked
		// before returning true.
		serial.native_serial_close(mSerialFd);
		mSerialFd = 0;

		return true;
	}
	
	public int WriteData(byte[] Data, int size){
		int ret = 0;
		ret = serial.serial_write(mSerialFd, Data, size);
		return ret;
	}
	public int WriteDataHex(String Data){
		int ret = 0;
		ret = serial.serial_writeHex(mSerialFd, Data);
		return ret;
	}
	public byte[] ReciveData(int length, int timeout){
		byte[] data = null;
		data = serial.serial_read(mSerialFd, length, timeout);
		return data;
	}
	public String ReciveDataHex(int length, int timeout){
		String data = null;
		data = serial.serial_readHex(mSerialFd, length, timeout);
		return data;
	}
	public abstract int  ReciveDataLoop();

	public JSONObject onExecute(String action, JSONObject args, String callbackId) {
		JSONObject obj = new JSONObject();
		try {
			// Preset to false, so an unmatched action or a failure returns an unsuccessful result.
			obj.put("success", false);
			try {
				if (action.equals("print")) {
					String params = args.optString("params");

				} else if (action.equals("cutPaper")) {
					obj.put("success", true);
				}
			}catch(Exception e){
				obj.put("success", false);
				obj.put("message", e.getLocalizedMessage());
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return obj;
	}
}
