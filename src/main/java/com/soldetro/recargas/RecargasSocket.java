/*
 * Sends one charge request over a raw TCP socket on a background thread and hands the one-line
 * reply back to whichever screen started the task. Before execute(), the caller sets Data, wAct
 * and the screen field that matches wAct. wAct picks the screen that supplies the device id,
 * receives the reply in its Res field, and then gets its LogInState or Done flag set. Those flags
 * are set even when the socket work throws, so a screen polling them sees completion either way,
 * while Res is written only when the exchange succeeds.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class RecargasSocket extends AsyncTask<View, Void, String> {
	MainActivity vwMain;
	chargeresult vwChargeResult;
	Details vwDetails;
	sales vwSales;
	purchases vwPurchases;
	resume vwResume;
	charges vwCharges;
	CarteraUsuarios vwCarteraUsuarios;
	Cartera_Activity vwCartera;
	/**
	 * Query-string fragment spliced between "setCharge=1&" and "&devid=", so it must already be in
	 * key=value form joined by ampersands, with no leading or trailing one.
	 */
	String Data;
	/**
	 * Values 0 to 8 select vwMain through vwCartera in field order. Any other value takes the
	 * device id from vwCharges but writes no Res and sets no flag. With 6, Res is written but no
	 * flag is set.
	 */
	int wAct=0;
	@Override
	protected String doInBackground(View... params) {
		Socket SocketP=null;
		try{
			String Response;
			SocketP=new Socket("devices.example", 7000);
			  BufferedReader stdIn = new BufferedReader(new InputStreamReader(SocketP.getInputStream()));
			    // Autoflush is on, so println pushes the request out before readLine blocks;
			    // without it the request could sit in the buffer while both sides wait.
			    PrintWriter out = new PrintWriter(new OutputStreamWriter(SocketP.getOutputStream()),true);
		        String userInput;
        String DevId="";
		        // Device id is taken from whichever activity started this task
		        if(wAct==0){
		        	DevId=RecargasSocket.getDeviceId(vwMain);
		        }else if(wAct==1){
		        	DevId=RecargasSocket.getDeviceId(vwChargeResult);
		        }else if(wAct==2){
		        	DevId=RecargasSocket.getDeviceId(vwDetails);
		        }else if(wAct==3){
		        	DevId=RecargasSocket.getDeviceId(vwSales);
		        }else if(wAct==4){
		        	DevId=RecargasSocket.getDeviceId(vwPurchases);
		        }else if(wAct==5){
		        	DevId=RecargasSocket.getDeviceId(vwResume);
		        }else if(wAct==6){
		        	DevId=RecargasSocket.getDeviceId(vwCharges);		        	
		        } else if(wAct==7){
		        	DevId=RecargasSocket.getDeviceId(vwCarteraUsuarios);		        	
					} else if(wAct==8){
					DevId=RecargasSocket.getDeviceId(vwCartera);
		        }else{
		        	DevId=RecargasSocket.getDeviceId(vwCharges);
		        }
		            // Wire format is a "PT" line, an empty line, then one parameter line; with
		            // Data "a=1&b=2" and id "xyz" the last line is
		            // "setCharge=1&a=1&b=2&devid=xyz&t=0&2".
		            userInput ="PT\r\n\r\nsetCharge=1&"+Data+"&devid="+DevId+"&t="+"0&2";
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");
		            if(BuildConfig.DEBUG) System.out.println("Send: "+userInput);	
		            out.println(userInput);
		            // Only the first reply line is read; it is null if the server closes without
		            // sending one.
		            Response=stdIn.readLine();
		            if(BuildConfig.DEBUG) System.out.println("Response: "+Response);	
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");
		        if(wAct==0){
		        	vwMain.Res=Response;
		        }else if(wAct==1){
		        	vwChargeResult.Res=Response;
		        }else if(wAct==2){
		        	vwDetails.Res=Response;
		        }else if(wAct==3){
		        	vwSales.Res=Response;
		        }else if(wAct==4){
		        	vwPurchases.Res=Response;
		        }else if(wAct==5){
		        	vwResume.Res=Response;
		        }else if(wAct==6){
		        	vwCharges.Res=Response;
		        }else if(wAct==7){
		        	vwCarteraUsuarios.Res=Response;
					} else if(wAct==8){
						vwCartera.Res=Response;
					}
		        SocketP.close();
			}catch(Exception e){	
	            System.out.println("=====>>>>>>>>>>>>>>>>>>>>>>>Socket: "+e.getMessage());
	            try{ if(SocketP!=null) SocketP.close(); }catch(Exception e2){}
	            System.out.println("****************************************************************");	
	            System.out.println("****************************************************************");	
	            System.out.println("****************************************************************");
			}try{
	        	if(wAct==0){
					vwMain.LogInState=1;
		        }else if(wAct==1){
					vwChargeResult.LogInState=2;
		        }else if(wAct==2){
					vwDetails.LogInState=3;
		        }else if(wAct==3){
					vwSales.LogInState=4;
		        }else if(wAct==4){
					vwPurchases.LogInState=5;
		        }else if(wAct==5){
					vwResume.LogInState=6;
		        }else if(wAct==7){
		        	vwCarteraUsuarios.Done=1;
		        } else if(wAct==8){
				vwCartera.Done=1;
			}
	        }catch(Exception e){
	        	
	        }
			// The outcome travels only through the screen fields, never through the task result.
			return null;
	}
	/**
	 * From Android 10 on, this uses ANDROID_ID. Earlier versions use the telephony device id and
	 * fall back to ANDROID_ID when that is null; the telephony call needs the phone-state
	 * permission.
	 */
	public static String getDeviceId(Context context) {
	    String deviceId;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    } else {
	        final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (mTelephony.getDeviceId() != null) {
	            deviceId = mTelephony.getDeviceId();
	        } else {
	            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
	    }

	    return deviceId;
	}
}
