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
	MainActivity vw;
	chargeresult vw2;
	Details vw3;
	sales vw4;
	purchases vw5;
	resume vw6;
	charges vw7;
	CarteraUsuarios vw8;
	Cartera_Activity vw9;
	String Data;
	int wAct=0;
	@Override
	protected String doInBackground(View... params) {
		Socket SocketP=null;
		try{
			String Response;
			SocketP=new Socket("devices.example", 7000);
			  BufferedReader stdIn = new BufferedReader(new InputStreamReader(SocketP.getInputStream()));
			    PrintWriter out = new PrintWriter(new OutputStreamWriter(SocketP.getOutputStream()),true);
		        String userInput;
        String Data2="";
		        // Device id is taken from whichever activity started this task
		        if(wAct==0){
		        	TelephonyManager tMgr =(TelephonyManager)vw.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw);
		        }else if(wAct==1){
		        	TelephonyManager tMgr =(TelephonyManager)vw2.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw2);
		        }else if(wAct==2){
		        	TelephonyManager tMgr =(TelephonyManager)vw3.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw3);
		        }else if(wAct==3){
		        	TelephonyManager tMgr =(TelephonyManager)vw4.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw4);
		        }else if(wAct==4){
		        	TelephonyManager tMgr =(TelephonyManager)vw5.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw5);
		        }else if(wAct==5){
		        	TelephonyManager tMgr =(TelephonyManager)vw6.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw6);
		        }else if(wAct==6){
		        	TelephonyManager tMgr =(TelephonyManager)vw7.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw7);		        	
		        } else if(wAct==7){
		        	TelephonyManager tMgr =(TelephonyManager)vw8.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw8);		        	
					} else if(wAct==8){
					TelephonyManager tMgr =(TelephonyManager)vw9.getSystemService(Context.TELEPHONY_SERVICE);
					Data2=RecargasSocket.getDeviceId(vw9);
		        }else{
		        	TelephonyManager tMgr =(TelephonyManager)vw7.getSystemService(Context.TELEPHONY_SERVICE);
		        	Data2=RecargasSocket.getDeviceId(vw7);
		        }
		            userInput ="PT\r\n\r\nsetCharge=1&"+Data+"&devid="+Data2+"&t="+"0&2";
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");
		            if(BuildConfig.DEBUG) System.out.println("Send: "+userInput);	
		            out.println(userInput);
		            Response=stdIn.readLine();
		            if(BuildConfig.DEBUG) System.out.println("Response: "+Response);	
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");	
		            System.out.println("****************************************************************");
		        if(wAct==0){
		        	vw.Res=Response;
		        }else if(wAct==1){
		        	vw2.Res=Response;
		        }else if(wAct==2){
		        	vw3.Res=Response;
		        }else if(wAct==3){
		        	vw4.Res=Response;
		        }else if(wAct==4){
		        	vw5.Res=Response;
		        }else if(wAct==5){
		        	vw6.Res=Response;
		        }else if(wAct==6){
		        	vw7.Res=Response;
		        }else if(wAct==7){
		        	vw8.Res=Response;
					} else if(wAct==8){
						vw9.Res=Response;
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
					vw.LogInState=1;
		        }else if(wAct==1){
					vw2.LogInState=2;
		        }else if(wAct==2){
					vw3.LogInState=3;
		        }else if(wAct==3){
					vw4.LogInState=4;
		        }else if(wAct==4){
					vw5.LogInState=5;
		        }else if(wAct==5){
					vw6.LogInState=6;
		        }else if(wAct==7){
		        	vw8.Done=1;
		        } else if(wAct==8){
				vw9.Done=1;
			}
	        }catch(Exception e){
	        	
	        }
			return null;
	}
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
