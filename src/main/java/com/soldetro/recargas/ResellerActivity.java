/*
 * Logs a reseller into a web panel through a chain of async HTTP calls with redirects disabled, so
 * each step is decided by reading the Location header or the response body. logIn either posts the
 * credentials fresh or, when the fields still match the saved pair, takes the reloginWCoord
 * shortcut. The fresh path branches in RequestSuccess to an error, straight to loguedCompleted, or
 * to a coordinate-card challenge handled by RequestCoordSuccess and logInCoord. The shared fields
 * _Header, htmlText, Cookies and _Location carry each response into the next step, and getCookies
 * runs after each response so the next request sends the latest cookie. On success it starts
 * LoguedResellerActivity with the credentials and cookie, saves or clears the stored credentials
 * according to the checkbox, and finishes.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Vector;

public class ResellerActivity extends Activity {
/**
 * Cookies holds only the name=value part of the latest Set-Cookie seen and is sent as the Cookie
 * header on later requests; it is null until a response sets it.
 */
public String htmlText,UserName,PassWord,Cookies;
public Header[] _Header;
EditText tPass,tUser;
CheckBox cSavePass;
/**
 * User name and password joined by "-" as loaded from preferences, e.g. "ana" and "k9" give
 * "ana-k9"; logIn compares the current fields against it to decide on the relogin shortcut.
 */
String SavedText="";
/**
 * Set to 1 once coordinates have been submitted, so a challenge page coming back afterwards is
 * shown with an error.
 */
public int CoordSS=0;
/**
 * Absolute URL of the getsesion.php step, fetched by loguedCompleted.
 */
public String _Location="";
Boolean showPass=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reseller);
		tUser=(EditText)findViewById(R.id.tUserNm);
		tPass=(EditText)findViewById(R.id.tPassWd);
		cSavePass=(CheckBox)findViewById(R.id.cSavePass);
		SharedPreferences settings;      
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		tUser.setText(settings.getString("UserName", ""));
		tPass.setText(settings.getString("PassWord", ""));
		SavedText=tUser.getText().toString()+"-"+tPass.getText().toString();
		// A saved user name means credentials were stored with the box checked, because saving
		// with it unchecked writes empty strings.
		if(tUser.getText().toString().length()>0){
			cSavePass.setChecked(true);
		}else{
			cSavePass.setChecked(false);
		}
	}
	public void showHidePass(View view){
		if(!showPass){
			showPass=true;
			((EditText)findViewById(R.id.tPassWd)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			showPass=false;
			((EditText)findViewById(R.id.tPassWd)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	/**
	 * Scans _Header for Set-Cookie lines, strips the prefix and keeps the text before the first
	 * ";", so "Set-Cookie: SID=abc; path=/" gives "SID=abc". When several lines match, the last
	 * one wins, and a null _Header is swallowed with Cookies unchanged.
	 */
	public void getCookies(){
		try{
			String Temp;
			for (Header header : _Header) {
				if (header.toString().indexOf("Set-Cookie") >= 0) {
					Temp = header.toString().replace("Set-Cookie: ", "");
					System.out.println(Temp);
					Cookies=split(Temp, ";")[0];
			    }
			}
		}catch(Exception e){
			
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reseller, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	public void logIn(View view){
        // The spinner is shown before the connectivity check, and the offline branch hides it
        // again.
        findViewById(R.id.PBLLoading).setVisibility(View.VISIBLE);
		 if(isConnected()){
			  UserName= ((EditText)findViewById(R.id.tUserNm)).getText().toString();
			  PassWord= ((EditText)findViewById(R.id.tPassWd)).getText().toString();
			  String NewData=tUser.getText().toString()+"-"+tPass.getText().toString();
			  // An unchanged saved pair skips the coordinate card and uses the relogin endpoint
			  // instead.
			  if(SavedText.equals(NewData)){
				  reloginWCoord();
			  }else{
				  final AsyncHttpClient client = new AsyncHttpClient();
				  htmlText="";
				  RequestParams Params=new RequestParams();
				  System.out.println(UserName);
				  System.out.println("<<<<------>>>>");
				  Params.put("tUserName", UserName);
				  Params.put("tPassWord", PassWord);
				  Params.put("accion", "login");
				  // Redirects stay off so the Location header of the login reply can be inspected
				  // in RequestSuccess.
				  client.setEnableRedirects(false);
				  client.addHeader("Cookie", Cookies);
				  String manufacturer = Build.MANUFACTURER;
          		String model = Build.MODEL;
          		// User agent built from manufacturer, model, SDK level and release, e.g. "Maker
          		// Model (App V 29 - Android V 10)".
          		String Manmodel=manufacturer + " " + model+" (App V "+ Build.VERSION.SDK_INT+" - Android V "+Build.VERSION.RELEASE+")";
				  client.setUserAgent(Manmodel);
				  client.post("https://sellers.example/sesion/login.php", Params, new AsyncHttpResponseHandler() {
				    @Override
				    public void onStart() {
				    }
	
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				    	_Header=headers;
						getCookies();
				    	htmlText=new String(response);
						RequestSuccess();
				    }
				    @Override
				    public void onRetry(int retryNo) {}
	
				    @Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				    	// The library reports status 300 and above as failure, so the redirect
				    	// carrying Location arrives here; it is routed to the same check as a
				    	// success, with null headers turned into an empty array.
				    	_Header=headers==null?new Header[0]:headers;
						getCookies();
				    	htmlText=errorResponse==null?"":new String(errorResponse);
						RequestSuccess();
				    }
				});
			  }
		  }else{
			  findViewById(R.id.PBLLoading).setVisibility(View.GONE);
		  	  ((TextView)findViewById(R.id.lUPEr)).setText("No hay conexi\u00f3n a Internet");}
	  }
  	/**
  	 * Looks at each header containing "Location:" and tests its markers in order: "s=e" means a
  	 * credential error, "://sv" means a user account tried the reseller panel, getsesion.php
  	 * continues straight to the session, and ccard.php fetches the coordinate challenge. Anything
  	 * else is a generic error, and the first marker that matches wins. With no Location header at
  	 * all, ErrorLogin stays true and the generic error is shown.
  	 */
  	public void RequestSuccess(){
  		Boolean ErrorLogin = true;
  		for (Header header : _Header) {
  			if (header.toString().indexOf("Location:") >= 0) {
  				ErrorLogin = false;
		    	System.out.println(header.toString());
		    	System.out.println("Location encontrada, verificando logueo");
				if (header.toString().indexOf("s=e") >= 0) {//Autentication Error
					System.out.println("Error de Usuario o Contrase\u00f1a");
					findViewById(R.id.PBLLoading).setVisibility(View.GONE);
					((TextView)findViewById(R.id.lUPEr)).setText("Error de Usuario o Contrase\u00f1a");
				} else if(header.toString().indexOf("://sv")>=0){//User Login
					System.out.println("Ingresado como usuario");
					((TextView)findViewById(R.id.lUPEr)).setText("Intento de Ingreso de Usuario en Panel Reseller");
				} else if(header.toString().indexOf("getsesion.php")>=0){//Coord Not Required
					System.out.println("No necesita Tarjeta de Coordenadas");
					// Stripping "Location: " leaves the bare URL that loguedCompleted will GET.
					_Location=header.toString().replace("Location: ", "");
					loguedCompleted();
				} else if(header.toString().indexOf("ccard.php")>=0){//Coord Required
					System.out.println("Necesita Tarjeta de Coordenadas");
					final AsyncHttpClient client = new AsyncHttpClient();
					htmlText="";
					client.addHeader("Cookie", Cookies);
					client.setEnableRedirects(false);
					String manufacturer = Build.MANUFACTURER;
					String model = Build.MODEL;
					String Manmodel = manufacturer + " " + model + " (App V " + Build.VERSION.SDK_INT + " - Android V " + Build.VERSION.RELEASE + ")";
					client.setUserAgent(Manmodel);
					client.get("https://sellers.example/sesion/ccard.php", new AsyncHttpResponseHandler() {
				    @Override
				    public void onStart() {
				    }
	
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						_Header=headers;
						getCookies();
				    	htmlText=new String(response);
				    	RequestCoordSuccess();
				    }
				    @Override
				    public void onRetry(int retryNo) {}
	
				    @Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				    	_Header=headers;
						getCookies();
				    	htmlText=errorResponse==null?"":new String(errorResponse);
				    	RequestCoordSuccess();
				    }
				});
				} else {
					((TextView) findViewById(R.id.lUPEr)).setText("Error al Ingresar");
					System.out.println("Error al Ingresar");
					findViewById(R.id.PBLLoading).setVisibility(View.GONE);
				}
			}
		}
  		if (ErrorLogin) {
  			((TextView) findViewById(R.id.lUPEr)).setText("Error al Ingresar");
  			findViewById(R.id.PBLLoading).setVisibility(View.GONE);
  		}
  	}
	/**
	 * Decides from the body alone: a challenge page shows the coordinate form, a body mentioning
	 * getsesion.php completes the login, and anything else is treated as blocked coordinates.
	 */
	private void RequestCoordSuccess(){
		if(htmlText.indexOf("Ingresar Coordenadas")>=0){
			System.out.println("Necesita Tarjeta de Coordenadas");
			// 17 is the length of the marker tag, so start points just past it and the next five
			// characters are taken as the requested coordinate label.
			int start=htmlText.indexOf("<strong id=\"XY1\">")+17;
			int end=5;
			String coord1 = htmlText.substring(start, start+end);
			int start2=htmlText.indexOf("<strong id=\"XY2\">")+17;
			String coord2 = htmlText.substring(start2, start2+end);
			System.out.println(coord1);
			System.out.println(coord2);
			// Swapping the layout means lUPEr, PBLLoading and the coordinate fields must exist in
			// activity_coordenadas, because they are looked up after this call.
			setContentView(R.layout.activity_coordenadas);
			((TextView)findViewById(R.id.tCoord1)).setText("Ingrese Coordenadas "+coord1);
			((TextView)findViewById(R.id.tCoord2)).setText("Ingrese Coordenadas "+coord2);
			// CoordSS is still 0 on the first display, so the error appears only when the
			// challenge returns after a submission.
			if(CoordSS==1){
				System.out.println("Error de Coordenadas");
				System.out.println(_Header);
				System.out.println(htmlText);
				((TextView)findViewById(R.id.lUPEr)).setText("Error de Coordenadas");
			}
			findViewById(R.id.PBLLoading).setVisibility(View.GONE);
		}else if(htmlText.indexOf("getsesion.php")>=0){
			System.out.println("Coordenadas Exitosas - "+htmlText);
			int Start=htmlText.indexOf("https://sellers.");
			int End=Math.min(htmlText.indexOf("getsesion.php")+105, htmlText.length());
			_Location=htmlText.substring(Start, End);
			//Starting LogueDApp					
			loguedCompleted();
			finish();
		}else{
			System.out.println("Coordenadas Bloqueadas");
			((TextView)findViewById(R.id.lUPEr)).setText("Coordenadas Bloqueadas");
			findViewById(R.id.PBLLoading).setVisibility(View.GONE);
		}
	}
	/**
	 * Posts both entered coordinates with the session cookie to the challenge URL; the reply goes
	 * through RequestCoordSuccess exactly like the first challenge fetch.
	 */
	public void logInCoord(View view){//Validate Coord
		findViewById(R.id.PBLLoading).setVisibility(View.VISIBLE);
		CoordSS=1;
		final AsyncHttpClient client = new AsyncHttpClient();
		htmlText="";
		RequestParams Params=new RequestParams();
		Params.put("tC1", ((EditText)findViewById(R.id.tCoor1)).getText().toString());
		Params.put("tC2", ((EditText)findViewById(R.id.tCoor2)).getText().toString());
		Params.put("action", "1");
		client.addHeader("Cookie", Cookies);
		client.setEnableRedirects(false);
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String Manmodel=manufacturer + " " + model+" (App V "+ Build.VERSION.SDK_INT+" - Android V "+Build.VERSION.RELEASE+")";
		client.setUserAgent(Manmodel);
		client.post("https://sellers.example/sesion/ccard.php", Params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				_Header = headers;
				getCookies();
				htmlText = new String(response);
				RequestCoordSuccess();
				System.out.println(htmlText);
			}
			@Override
			public void onRetry(int retryNo) {}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				_Header = headers;
				getCookies();
				htmlText = errorResponse == null ? "" : new String(errorResponse);
				RequestCoordSuccess();
				System.out.println(htmlText);
			}
		});
		
	}
	
	/**
	 * GETs _Location with the current cookie to open the session. Success and failure are handled
	 * the same way, so any reply, including a redirect reported as failure, picks up the newest
	 * cookie and hands off to LoguedResellerActivity.
	 */
	public void loguedCompleted(){
		final AsyncHttpClient client = new AsyncHttpClient();
		htmlText="";
		client.setEnableRedirects(false);
		client.addHeader("Cookie", Cookies);
		System.out.println(_Location+" - "+Cookies);
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String Manmodel = manufacturer + " " + model + " (App V " + Build.VERSION.SDK_INT + " - Android V " + Build.VERSION.RELEASE + ")";
		client.setUserAgent(Manmodel);
		client.get(_Location, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				_Header = headers;
				System.out.println("Getting Cookies");
				getCookies();
				Intent i = new Intent();
				i.putExtra("UserName", UserName);
				i.putExtra("PassWord", PassWord);
				i.putExtra("Cookies", Cookies);
				i.setClass(ResellerActivity.this, LoguedResellerActivity.class);
				startActivity(i);
				SharedPreferences settings;
				SharedPreferences.Editor editor;
				settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				editor = settings.edit();
				// Credentials are stored only when the box is checked; otherwise both are blanked,
				// so the next onCreate shows empty fields with the box unchecked.
				if (cSavePass.isChecked()) {
					System.out.println("Guardar User Details..................");
					editor.putString("UserName", UserName);
					editor.putString("PassWord", PassWord);
				} else {
					System.out.println("No Guardar User Details..................");
					editor.putString("UserName", "");
					editor.putString("PassWord", "");
				}
				editor.commit();
				finish();
			}
			@Override
			public void onRetry(int retryNo) {}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				_Header = headers;
				System.out.println("Getting Cookies");
				getCookies();
				Intent i = new Intent();
				i.putExtra("UserName", UserName);
				i.putExtra("PassWord", PassWord);
				i.putExtra("Cookies", Cookies);
				i.setClass(ResellerActivity.this, LoguedResellerActivity.class);
				startActivity(i);
				SharedPreferences settings;
				SharedPreferences.Editor editor;
				settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				editor = settings.edit();
				if (cSavePass.isChecked()) {
					System.out.println("Guardar User Details..................");
					editor.putString("UserName", UserName);
					editor.putString("PassWord", PassWord);
				} else {
					System.out.println("No Guardar User Details..................");
					editor.putString("UserName", "");
					editor.putString("PassWord", "");
				}
				editor.commit();
				finish();
			}
		});
	}
	
	/**
	 * Posts the saved credentials to the relogin endpoint without a cookie and branches on numeric
	 * markers found past the first character of the body.
	 */
	public void reloginWCoord(){
		findViewById(R.id.PBLLoading).setVisibility(View.VISIBLE);
		final AsyncHttpClient client = new AsyncHttpClient();
		htmlText="";
		RequestParams Params=new RequestParams();
		Params.put("lg", "1");
		Params.put("u", UserName);
		Params.put("p", PassWord);
		client.setEnableRedirects(false);
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String Manmodel=manufacturer + " " + model+" (App V "+ Build.VERSION.SDK_INT+" - Android V "+Build.VERSION.RELEASE+")";
		client.setUserAgent(Manmodel);
		System.out.println("Sending...: \r\n"+UserName);
		client.post("https://sellers.example/sesion/reloginReseller.php", Params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				htmlText  =new String(response);
				_Header=headers;
				getCookies();
				System.out.println("Tring to Login Without Coord: \r\n"+_Header+"\r\n\r\n"+htmlText);
				// The first marker clears the fields, the stored preferences and SavedText, then
				// shows a message and closes the screen.
				if(htmlText.indexOf("161227")>0){
					tUser.setText("");
					tPass.setText("");
					SharedPreferences settings;      
					SharedPreferences.Editor editor;
					settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					editor = settings.edit();
					editor.putString("UserName", "");
					editor.putString("PassWord", "");
					editor.commit();
					SavedText="";
					Toast.makeText(getApplicationContext(), "La Aplicaci\u00f3n se ha cerrado por que las credenciales guardadas no coinciden.", Toast.LENGTH_LONG).show();					
					finish();
				}else if(htmlText.indexOf("161228")>0){
					tUser.setText("");
					tPass.setText("");
					SavedText="";
					Toast.makeText(getApplicationContext(), "La Aplicaci\u00f3n se ha cerrado por que el usuario se encuentra bloqueado.", Toast.LENGTH_LONG).show();					
					finish();
				}else if(htmlText.indexOf("161226")>0){
					 	Intent i=new Intent();
					    i.putExtra("UserName", UserName);
					    i.putExtra("PassWord", PassWord);
					    i.putExtra("Cookies", Cookies);
					    i.setClass(ResellerActivity.this, LoguedResellerActivity.class);
					    startActivity(i);
					    SharedPreferences settings;      
					    SharedPreferences.Editor editor;
					    settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					    editor = settings.edit();
					    if(cSavePass.isChecked()){
					    	System.out.println("Guardar User Details..................");
						    editor.putString("UserName", UserName);
						    editor.putString("PassWord", PassWord);
					    }else{
					    	System.out.println("No Guardar User Details..................");
						    editor.putString("UserName", "");
						    editor.putString("PassWord", "");					    	
					    }
					    editor.commit();
					    finish();
				}else{
					((TextView)findViewById(R.id.lUPEr)).setText("Error Iniciando Sesi\u00f3n");
				}
				findViewById(R.id.PBLLoading).setVisibility(View.GONE);
			}
			@Override
			public void onRetry(int retryNo) {}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				findViewById(R.id.PBLLoading).setVisibility(View.GONE);
			}
		});
	}
	  public void gotoBack(View view){
		  Intent i=new Intent();
		  i.setClass(this, StartMainActivity.class);
		  startActivity(i);
		  finish();
	  }
        /**
         * Returns true only when an active network exists and reports itself connected; a null
         * network info means offline.
         */
        public boolean isConnected()
         {
           ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
           NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
           if (activeNetInfo != null && activeNetInfo.isConnected())
           {
             return true;
           }
           return false;
         }
         /**
          * Splits on a literal substring rather than a regex and always keeps the trailing piece,
          * so "a;b;" gives "a", "b" and "", while text without the match gives itself alone. The
          * match must be non-empty, since an empty one is found at index 0 on every pass and the
          * loop never ends.
          */
         public String[] split(String text, String match) {
             Vector v = new Vector();
             int t=0,ta=0;
             String tempText=text;
             t=tempText.indexOf(match);
             while(t>=0){
                 v.addElement(tempText.substring(0,t));
                 ta=t+match.length();
                 tempText=tempText.substring(ta);
                 t=tempText.indexOf(match);
             }
             v.addElement(tempText);
             String[] vstr=new String[v.size()];
             if(v.size()>0){
                 for(int i=0;i<v.size();i++){
                     vstr[i]=(String) v.elementAt(i);
                     System.out.println(vstr[i]);
                 }
             }
             return vstr;
         }

}
