/*
 * Runs the recharge screen: the user picks an operator from a fixed spinner list, or lets the
 * phone prefix pick it, then enters an amount or picks a package or code, and doRecharge hands the
 * data to chargeresult, whose result can produce a printable receipt. The package catalogue is a
 * delimited string cached in default SharedPreferences under "Paquetes"; it is cleared when a date
 * stamp ages or from the menu, and is otherwise fetched through RecargasSocket. A one-second timer
 * parses that string into parallel arrays and the package spinner. Printing goes through
 * PrinterClass over Bluetooth, whose handler reports connection state and saves the connected MAC
 * as "PMAC", or through App's printer when it opens at start. A second timer retries the Bluetooth
 * connection every minute, and onDestroy cancels both timers.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qs.wiget.App;
import com.zkc.helper.printer.Device;
import com.zkc.helper.printer.PrintService;
import com.zkc.helper.printer.PrinterClass;
import com.zkc.helper.printer.PrinterClassFactory;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class charges extends Activity {
	
	/**
	 * Phone and amount inputs; tValor shows grouped digits, so every reader of it strips "." and
	 * "," before sending or printing the amount.
	 */
	EditText tPhone, tValor;
	CustomAdapterPaquetes adapterPaq;

	/**
	 * Parallel arrays indexed by package spinner position: description shown under the spinner,
	 * value copied into tValor, and package number sent as tPaquete. Timer_Tick fills them for all
	 * packages and showPaqs rebuilds them for one operator filter.
	 */
	String[] _PaqDesc, _PaqVal, _PaqNro;
	/**
	 * Package number of the current package selection, set by setPaqDesc and passed to
	 * chargeresult as "tPaquete".
	 */
	String _SelectPaq;
	/**
	 * Operator id read from the selected operator row; doRecharge sends it minus one as "OperPos".
	 */
	long _OperID;
	String _OperName;
	Spinner sp, sppaq, spax;
	Activity _This;
	String UName, Pass;
	/**
	 * Request code for chargeresult; its result is handled in onActivityResult and can build
	 * lastInvoice.
	 */
	private static final int SEND_CHARGE = 3;
	private static final String TAG = "Charges";
	/**
	 * Values of msg.what that mhandler switches on; MESSAGE_WRITE has no branch there.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	

	/**
	 * Request code for the contact picker started by showContacts.
	 */
	public static final int SHOW_CONTACTS = 6;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Static so the printer button and the PrinterClass instance are shared across instances of
	 * this activity; pl is replaced on every onCreate.
	 */
	protected static Button bPrinter = null;
	 public static PrinterClass pl;
	Handler  mhandler = null;
	Handler  handler  = null;
	/**
	 * isOpenCommByApp becomes true once App reports isCanSend; after that the Bluetooth retry
	 * timer does nothing and printing falls back to App when pl is not in state 3.
	 */
	boolean isOpenBluetoothByApp = false;
	boolean isOpenCommByApp = false;
	charges _ThisC;
	/**
	 * Receipt text of the last successful charge, reused by printInvoice and the reprint menu
	 * item.
	 */
	String lastInvoice = "";
	/**
	 * PrinterMac is the saved or last connected address used for retries; SelectedMac holds the
	 * address picked in ListPairedDevicesActivity until mhandler confirms the connection and
	 * copies it over.
	 */
	String PrinterMac = "";
	String SelectedMac = "";
	/**
	 * Package filter buttons; they are looked up only in Timer_Tick, so they stay null until the
	 * package list has been parsed once.
	 */
	RelativeLayout imgAllOp=null, imgClaroOp=null, imgMovistarOp=null, imgTigoOp=null, imgAvantelOp=null, imgVirginOp=null, imgETBOp=null, imgWOMOp=null;
	public BluetoothAdapter mBluetoothAdapter = null;  
	/**
	 * Backing lists for the operator, package and code spinners; list order defines the spinner
	 * positions used elsewhere.
	 */
	public ArrayList<spinnerOperatorsModel> CustomListViewValuesArr = new ArrayList<spinnerOperatorsModel>(); 
	public ArrayList<spinnerPaquetesModel> CustomListViewValuespaqArr = new ArrayList<spinnerPaquetesModel>(); 
	public ArrayList<spinnerAxModel> CustomListViewValuesaxArr = new ArrayList<spinnerAxModel>(); 
	TextView lUP;
	/**
	 * Raw package response; read from the cache in onCreate and polled by Timer_Tick, which clears
	 * it after parsing so it is processed once.
	 */
	String Res;
	Timer myTimer;
	Timer printerTimer;
	  /**
	   * True when Res came from the cache, so Timer_Tick does not write the same value back to
	   * preferences.
	   */
	  Boolean isRecent = false;
	/**
	 * Re-entry guard for the tValor watcher, whose own setText call fires onTextChanged again.
	 */
	Boolean doChangingVle = false;
	/**
	 * True while the package entry is selected; blocks prefix-based operator selection and
	 * triggers an amount reset when the user leaves package mode.
	 */
	Boolean isPaquSelected = false;
	/**
	 * Sets up, in order: package cache expiry, layout and extras, printer handlers and
	 * PrinterClass, fixed operator and code lists, the package fetch or cache load, input
	 * watchers, App's printer, Bluetooth enable and the two timers. The fetch uses UName and Pass,
	 * so the extras must be read before it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		try
		{
			// Expiry check for the package cache: "Updated" holds a yyMMdd stamp and defaults to
			// "0" on first run.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String myDate = preferences.getString("Updated", "0");
			
			
			  SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			  Date resultdate = new Date();
			  
			  String DateNow = sdf.format(resultdate);
			  System.out.println(">>>>>>>>>>>> SavedTime: " + myDate);
			  System.out.println(">>>>>>>>>>>> Current Time: " + DateNow);
			  // Both stamps are compared as integers. Example: stored 10 plus 6 gives 16; current
			  // 17 gives difference -1, so the cache is cleared and the current stamp saved. With
			  // the default "0" the difference is always negative, so the first run stores a
			  // stamp.
			  Integer PassedD = Integer.parseInt(myDate);
			  PassedD += 6;
	          Integer CurrentD = Integer.parseInt(DateNow);
	          Integer Diference = PassedD - CurrentD;
	          System.out.println(">>>>>>>>>>>> Diference: " + Diference);
			  if (Diference < 0)
			  {
				  System.out.println("Updated Paquetes");
				  // Clearing "Paquetes" makes the later marker check fail, which forces a fresh
				  // fetch in this same onCreate.
				  SharedPreferences.Editor editor = preferences.edit();
				  editor.putString("Paquetes", "");
				  editor.putString("Updated", DateNow);
				  editor.commit();
			  }
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage() );
		}
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charges);

		// The launching intent must carry UName and Pass; they form the token of every request and
		// are forwarded to chargeresult.
		Bundle extras = getIntent().getExtras();
		 UName = extras.getString("UName");
		 Pass = extras.getString("Pass");
		 _ThisC = this;
		 
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 // Both start as the saved printer address, so printerTimer can reconnect without the user
		 // choosing a device again.
		 SelectedMac = PrinterMac = preferences.getString("PMAC", "");
		 
		 
		// Receives PrinterClass callbacks: connection state changes in arg1 and bytes read from
		// the printer in obj.
		mhandler = new Handler(){
	       	public void handleMessage(Message msg) {
	       		   
	       		switch (msg.what) {
	       		case MESSAGE_STATE_CHANGE:
	       			
	       			switch (msg.arg1) {
	       			// On arg1 6 the handler writes a command to the printer, shows the printer
	       			// button and persists SelectedMac as "PMAC", making it the address
	       			// printerTimer retries.
	       			case 6:
	       				pl.write(new byte[]{0x1b,0x2b});
	       				
					  
	       				Toast.makeText(getApplicationContext(), "Conectado Correctamente", Toast.LENGTH_SHORT).show();
	       				bPrinter.setVisibility(View.VISIBLE);
	       				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						editor.putString("PMAC", SelectedMac);
						PrinterMac = SelectedMac;
						editor.commit();
						
	       				break;
	       			// Arg1 5, 4 and 2 only show toasts; no state is changed, so printerTimer keeps
	       			// retrying PrinterMac.
	       			case 5:
	       				Toast.makeText(getApplicationContext(), "Fallo al Conectar, Reinicie la impresora e intente nuevamente", Toast.LENGTH_LONG).show();
	       				
	       				break;
	       			case 4:
	       				Toast.makeText(getApplicationContext(), "Conexión Perdida", Toast.LENGTH_LONG).show();
	       				break;
	       			case 2:
	       				Toast.makeText(getApplicationContext(), "Conectando", Toast.LENGTH_SHORT).show();
	       				break;
	       			}
	       			break;
	       		case MESSAGE_READ:
	       			
	       			// The first byte decides the case: 0x13 sets PrintService.isFUll and 0x11
	       			// clears it.
	       			byte[] readBuf = (byte[]) msg.obj;
	       			// construct a string from the valid bytes in the buffer
	       			byte cmd = readBuf[0];
	       			if(cmd == 0x13)
	       			{
	       				PrintService.isFUll = true;
	       			}else if(cmd == 0x11) {
	       				PrintService.isFUll = false;
	       			}
	       			else{
	       				// Any other reply is read as text of arg1 bytes; text containing "800"
	       				// sets imageWidth to 72 and "580" sets it to 48.
	       				String readMessage = new String(readBuf, 0, msg.arg1);
	       				
						if(readMessage.contains("800"))
						{
							PrintService.imageWidth=72;
						}else if(readMessage.contains("580")){
							PrintService.imageWidth = 48;
						}
						
	       			}
	       			break;
	       		}
	       		super.handleMessage(msg);
	       	}
			};
		handler = new Handler(){
				   @Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what)
					{
						case 1:
							Device curdev = (Device)msg.obj;
							
							break;
					}	
				}
		  };

		// Created with both handlers so connection and read events arrive on the UI thread;
		// printerTimer, onActivityResult and the print methods all use this instance.
		pl = PrinterClassFactory.create(0, this, mhandler, handler);
	  
		 try {
			    // Sets ViewConfiguration's private sHasPermanentMenuKey to false through
			    // reflection, so the options menu is offered in the overflow even on devices with
			    // a hardware menu key. Any failure is ignored and only affects how the menu is
			    // reached.
			    ViewConfiguration config = ViewConfiguration.get(this);
			    
			    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			    
			    if(menuKeyField != null) {
			        menuKeyField.setAccessible(true);
			        menuKeyField.setBoolean(config, false);
			    }
			    
			} catch (Exception e) {
			}

		_This = this;

		// Builds the fixed operator list. Positions follow insertion order: 0 id 1, 1 id 2, 2 id
		// 3, 3 id 6, 4 id 7, 5 id 14, 6 id 11, 7 id 12, 8 id 13, 9 id 30, 10 id 31, 11 id 32, 12
		// id 33, 13 id 55. The phone watcher and the position 5 check depend on this order.
		spinnerOperatorsModel sched = new spinnerOperatorsModel();  
	       
	         /******* Firstly take data in model object ******/
	        sched.setOperatorName("Claro");
	        sched.setOpIcon("barraclaro");
	        sched.setOperID("1");
	        
	      /******** Take Model Object in ArrayList **********/
	        CustomListViewValuesArr.add(sched);
	        
	        spinnerOperatorsModel sched2 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched2.setOperatorName("Movistar");
	        sched2.setOpIcon("barramovistar");
	        sched2.setOperID("2");
	        
	      /******** Take Model Object in ArrayList **********/
	        CustomListViewValuesArr.add(sched2);
	        
	        spinnerOperatorsModel sched3 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched3.setOperatorName("Tigo");
	        sched3.setOpIcon("barratigo");
	        sched3.setOperID("3");
	        
	      /******** Take Model Object in ArrayList **********/
	        CustomListViewValuesArr.add(sched3);
	        
	        spinnerOperatorsModel sched4 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched4.setOperatorName("Avantel");
	        sched4.setOpIcon("barraavantel");
	        sched4.setOperID("6");
	        
	      /******** Take Model Object in ArrayList **********/
	        CustomListViewValuesArr.add(sched4);
	        
	        spinnerOperatorsModel sched5 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched5.setOperatorName("DirecTV");
	        sched5.setOpIcon("barradirectv");
	        sched5.setOperID("7");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched5); 
	        
	        // Position 5, id 14, is the package entry; selecting it switches the screen to package
	        // mode.
	        spinnerOperatorsModel sched6 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched6.setOperatorName("Paquetes");
	        sched6.setOpIcon("barrapaquetes");
	        sched6.setOperID("14");
	       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched6); 
		        
	        spinnerOperatorsModel sched7 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched7.setOperatorName("Virgin Mobile");
	        sched7.setOpIcon("barravirgin");
	        sched7.setOperID("11");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched7);
	        
	        spinnerOperatorsModel sched8 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched8.setOperatorName("Éxito");
	        sched8.setOpIcon("barraexito");
	        sched8.setOperID("12");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched8);
	        
	        
	        spinnerOperatorsModel sched9 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched9.setOperatorName("ETB");
	        sched9.setOpIcon("barraetb");
	        sched9.setOperID("13");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched9);
	        
	        spinnerOperatorsModel sched11 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched11.setOperatorName("Conectame");
	        sched11.setOpIcon("barraconectame");
	        sched11.setOperID("30");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched11);
	        
	        spinnerOperatorsModel sched12 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched12.setOperatorName("Comunicamos Mas");
	        sched12.setOpIcon("barracomunicamosmas");
	        sched12.setOperID("31");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched12);
	        
	        spinnerOperatorsModel sched13 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched13.setOperatorName("Sip Movil");
	        sched13.setOpIcon("barrasipmovil");
	        sched13.setOperID("32");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched13);
	        
	        
	        spinnerOperatorsModel sched14 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched14.setOperatorName("Flash Mobile");
	        sched14.setOpIcon("barraflash");
	        sched14.setOperID("33");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched14);
	        
	        
	        spinnerOperatorsModel sched15 = new spinnerOperatorsModel();  
		       
	         /******* Firstly take data in model object ******/
	        sched15.setOperatorName("WOM");
	        sched15.setOpIcon("barrawom");
	        sched15.setOperID("55");
		       
	      /******** Take Model Object in ArrayList **********/
	       
	        CustomListViewValuesArr.add(sched15);

		
		sp=(Spinner) findViewById(R.id.spinner1);
		

        
        // The row layout holds hidden TextViews toperID and toperName that the selection listener
        // reads back.
        CustomAdapterOperators adapter = new CustomAdapterOperators(this, R.layout.spinneroperatorrow, CustomListViewValuesArr,getResources());
        
        /******** Assign adapter to ListView **********/
        sp.setAdapter( adapter );
        // Hides the soft keyboard when the spinner is touched; returning false lets the spinner
        // still handle the touch and open.
        sp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                 hideKeyBoard(v);
                }
                return false;
            }
        });
        // Switches the screen between package mode and amount mode and records the chosen operator
        // id and name.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				try
				{
					// Id and name come from the selected row view, not the model list, so they
					// match what the adapter rendered.
					_OperID = Long.parseLong(((TextView)view.findViewById(R.id.toperID)).getText().toString());
					_OperName = ((TextView)view.findViewById(R.id.toperName)).getText().toString();
					// Package mode needs sppaq and the filter layouts, which Timer_Tick assigns,
					// and the package arrays for setPaqDesc.
					if(position==5)
					{
						if(position==5) // Paquetes
						{
							sppaq.setVisibility(View.VISIBLE);
							imgAllOp.setVisibility(View.VISIBLE);
							imgClaroOp.setVisibility(View.VISIBLE);
							imgMovistarOp.setVisibility(View.VISIBLE);
							imgTigoOp.setVisibility(View.VISIBLE);
							imgAvantelOp.setVisibility(View.VISIBLE);
							imgVirginOp.setVisibility(View.VISIBLE);
							imgETBOp.setVisibility(View.VISIBLE);
							imgWOMOp.setVisibility(View.VISIBLE);
							spax.setVisibility(View.GONE);
							setPaqDesc(sppaq.getSelectedItemPosition());
							findViewById(R.id.tPhone).setEnabled(true);
						}
						else
						{
							spax.setVisibility(View.VISIBLE);
							sppaq.setVisibility(View.GONE);
							imgAllOp.setVisibility(View.GONE);
							imgClaroOp.setVisibility(View.GONE);
							imgMovistarOp.setVisibility(View.GONE);
							imgTigoOp.setVisibility(View.GONE);
							imgAvantelOp.setVisibility(View.GONE);
							imgVirginOp.setVisibility(View.GONE);
							imgETBOp.setVisibility(View.GONE);
							imgWOMOp.setVisibility(View.GONE);
							setAxDesc(spax.getSelectedItemPosition());
							((EditText)findViewById(R.id.tPhone)).setText("Axeso Cash");
							findViewById(R.id.tPhone).setEnabled(false);
						}
							
						// In package mode the amount comes from the package, so the amount buttons
						// and the amount field are hidden.
						findViewById(R.id.imageValor).setVisibility(View.GONE);
						findViewById(R.id.tPaqDesc).setVisibility(View.VISIBLE);
	 		    		findViewById(R.id.b1000).setVisibility(View.GONE);
			    		findViewById(R.id.b2000).setVisibility(View.GONE);
			    		findViewById(R.id.b3000).setVisibility(View.GONE);
			    		findViewById(R.id.b5000).setVisibility(View.GONE);
			    		findViewById(R.id.b10000).setVisibility(View.GONE);
			    		findViewById(R.id.b20000).setVisibility(View.GONE);
			    		findViewById(R.id.tValor).setVisibility(View.GONE);
			    		
			    		setPaqDesc(sppaq.getSelectedItemPosition());
			    		isPaquSelected =true;
					}
					else
					{
						// Amount mode hides every package and code control and shows the fixed
						// amount buttons again.
						sppaq.setVisibility(View.GONE);
						imgAllOp.setVisibility(View.GONE);
						imgClaroOp.setVisibility(View.GONE);
						imgMovistarOp.setVisibility(View.GONE);
						imgTigoOp.setVisibility(View.GONE);
						imgAvantelOp.setVisibility(View.GONE);
						imgVirginOp.setVisibility(View.GONE);
						imgETBOp.setVisibility(View.GONE);
						imgWOMOp.setVisibility(View.GONE);
						spax.setVisibility(View.GONE);
						findViewById(R.id.imageValor).setVisibility(View.VISIBLE);
						findViewById(R.id.tPaqDesc).setVisibility(View.GONE);
						findViewById(R.id.b1000).setVisibility(View.VISIBLE);
			    		findViewById(R.id.b2000).setVisibility(View.VISIBLE);
			    		findViewById(R.id.b3000).setVisibility(View.VISIBLE);
			    		findViewById(R.id.b5000).setVisibility(View.VISIBLE);
			    		findViewById(R.id.b10000).setVisibility(View.VISIBLE);
			    		findViewById(R.id.b20000).setVisibility(View.VISIBLE);
			    		findViewById(R.id.tValor).setVisibility(View.VISIBLE);
			    		findViewById(R.id.tPhone).setEnabled(true);
			    		// Leaving package mode resets the amount to "0" so a package price is not
			    		// sent as a free amount.
			    		if(isPaquSelected)
			    		{
			    			isPaquSelected = false;
			    			tValor.setText("0");
			    		}
			    		
					}
				}
				catch(Exception e)
				{
					
				}
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
		}); 

	

		  	// Ticks every second off the UI thread; TimerMethod moves the work to the UI thread
		  	// because Timer_Tick touches views.
		  	myTimer = new Timer();
		   	myTimer.schedule(new TimerTask() {
		   	    @Override
		   	    public void run() {
		   	        TimerMethod();
		   	    }

		   	}, 0, 1000);
		   	
	
		   	// Res is later polled by Timer_Tick; this line only loads the cached copy.
		   	Res = preferences.getString("Paquetes", "");
		   	
		   	System.out.println("Result Guardado:" + Res);
		   	try
		   	 {
		   		// A cached value counts only when "**RE610" appears after index 0; missing or
		   		// empty cache gives -1 and triggers a fetch.
		   		if (Res.indexOf("**RE610") < 1)
		   		{
		   			//no paquetes guardados
		   			isRecent = false;
		   			// Requests the package list with a token of UName, Pass and a trailing field;
		   			// wAct 6 and vwCharges tell RecargasSocket which action and screen this is.
		   			RecargasSocket Connect = new RecargasSocket();
					 Connect.Data = "o=&a=&p=&pt=&d=" + "3" + "&tkn=" + UName + "*" + Pass +  "*10";
					 Connect.vwCharges  = this;
					 Connect.wAct = 6;
		    		   Connect.execute(new View[]{null});
		   		}
		   		else
		   		{
		   			isRecent = true;
		   		}
		   	 }
		   	catch (Exception Err)
		   	{
		   		isRecent = false;
		   		RecargasSocket Connect = new RecargasSocket();
				 Connect.Data = "o=&a=&p=&pt=&d=" + "3" + "&tkn=" + UName + "*" + Pass +  "*10";
				 Connect.vwCharges  = this;
				 Connect.wAct = 6;
	    		   Connect.execute(new View[]{null});
		   	}


		   	// Six fixed code entries; their order must match the positions in setAxDesc, which
		   	// copies the matching price into tValor.
		   	spinnerAxModel AxLocal5k = new spinnerAxModel();  
		       
	         /******* Firstly take data in model object ******/
		   	AxLocal5k.setAxNro("Axeso5");
		   	AxLocal5k.setAxValor("$ 5.000");
		   	AxLocal5k.setAxName("Código de 1.500 Axeso Cash");
		   	AxLocal5k.setAxIcon("opax");
		        
	      /******** Take Model Object in ArrayList **********/
		   	CustomListViewValuesaxArr.add(AxLocal5k);
	        
	        
	        spinnerAxModel AxLocal10k = new spinnerAxModel();  
		       
	         /******* Firstly take data in model object ******/
		   	AxLocal10k.setAxNro("Axeso5");
		   	AxLocal10k.setAxValor("$ 10.000");
		   	AxLocal10k.setAxName("Código de 3.000 Axeso Cash");
		   	AxLocal10k.setAxIcon("opax");
		        
	      /******** Take Model Object in ArrayList **********/
		   	CustomListViewValuesaxArr.add(AxLocal10k);
		   	
		   	spinnerAxModel AxLocal15k = new spinnerAxModel();  
		       
	         /******* Firstly take data in model object ******/
		   	AxLocal15k.setAxNro("Axeso5");
		   	AxLocal15k.setAxValor("$ 16.000");
		   	AxLocal15k.setAxName("Código de 5.000 Axeso Cash");
		   	AxLocal15k.setAxIcon("opax");
		        
	      /******** Take Model Object in ArrayList **********/
		   	CustomListViewValuesaxArr.add(AxLocal15k);
	        
	        spinnerAxModel AxLocal20k = new spinnerAxModel();  
		       
	         /******* Firstly take data in model object ******/
		   	AxLocal20k.setAxNro("Axeso5");
		   	AxLocal20k.setAxValor("$ 32.000");
		   	AxLocal20k.setAxName("Código de 10.000 Axeso Cash");
		   	AxLocal20k.setAxIcon("opax");
		        
	      /******** Take Model Object in ArrayList **********/
		   	CustomListViewValuesaxArr.add(AxLocal20k);
        
	        
	        spinnerAxModel AxLocal30k = new spinnerAxModel();  
		       
	         /******* Firstly take data in model object ******/
		   	AxLocal30k.setAxNro("Axeso5");
		   	AxLocal30k.setAxValor("$ 48.000");
		   	AxLocal30k.setAxName("Código de 15.000 Axeso Cash");
		   	AxLocal30k.setAxIcon("opax");
		        
	      /******** Take Model Object in ArrayList **********/
		   	CustomListViewValuesaxArr.add(AxLocal30k);
		   	
		   	spinnerAxModel AxLocal60k = new spinnerAxModel();  
		       
	         /******* Firstly take data in model object ******/
		   	AxLocal60k.setAxNro("Axeso5");
		   	AxLocal60k.setAxValor("$ 88.000");
		   	AxLocal60k.setAxName("Código de 30.000 Axeso Cash");
		   	AxLocal60k.setAxIcon("opax");
		        
	      /******** Take Model Object in ArrayList **********/
		   	CustomListViewValuesaxArr.add(AxLocal60k);
        
	        spax=(Spinner) findViewById(R.id.spinnerax);
	    	
	        
	        CustomAdapterAx adapterAx = new CustomAdapterAx(this, R.layout.spinneraxrow, CustomListViewValuesaxArr,getResources());
	        
	        /******** Assign adapter to ListView **********/
	        spax.setAdapter( adapterAx );
	        // Keeps tValor and the description in step with the chosen code entry.
	        spax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					setAxDesc(position);
					
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
	        	
			}); 
		   	
		   	
		   	
		   	

		
		tPhone = (EditText)findViewById(R.id.tPhone);
		lUP = (TextView)findViewById(R.id.lUP);
		tValor = (EditText)findViewById(R.id.tValor);
		// Reformats tValor as digits grouped in US style whenever it changes.
		tValor.addTextChangedListener(new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		int count) {
		// Strips "." and ",", parses and formats with US grouping, then moves the cursor to the
		// end. Example: "10000" or "10.000" becomes "10,000". Text that does not parse, such as an
		// empty field, throws and is left unchanged. The flag stops the nested call that setText
		// triggers.
		if(!doChangingVle){
		doChangingVle=true;

		            try{
			            String sin = tValor.getText().toString().replace(".", "").replace(",", "");
			            String sout =NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(sin));
			            System.out.println("-----------------------" + sout);

		                        tValor.setText(sout);
		 
		                        tValor.setSelection(tValor.getText().length());
		            }catch(Exception e){}
		doChangingVle=false;
		}
		}});
		
		
		
		// Selects the operator from the number's prefix while not in package mode.
		tPhone.addTextChangedListener(new TextWatcher(){

	    		@Override
	    		public void afterTextChanged(Editable s) {
	    		}

	    		@Override
	    		public void beforeTextChanged(CharSequence s, int start, int count,
	    		int after) {

	    		}

	    		@Override
	    		public void onTextChanged(CharSequence s, int start, int before,
	    		int count) {
	    			String OperPhone = tPhone.getText().toString();
	    			
	    				// Nothing is chosen for fewer than three digits or while packages are
	    				// chosen. Prefixes not listed leave the current selection unchanged.
	    				if (OperPhone.length() >= 3 && !isPaquSelected)
	    				{
	    					// Five-digit prefixes are checked first. Example: "30410..." selects
	    					// position 12; "30455..." is cut to "304" and selects position 2.
	    					// Three-digit prefixes then map to positions 2, 0, 1, 6, 3, 6 and 9;
	    					// any other prefix keeps the current operator.
	    					if (OperPhone.length() >= 5)
	    						OperPhone = (String) OperPhone.subSequence(0, 5);
	    					
	    					if (OperPhone.equals("30410") || OperPhone.equals("30411"))
	    						sp.setSelection(12, true);
	    					else
	    					{
	    						OperPhone = (String) OperPhone.subSequence(0, 3);
	    						if (OperPhone.equals("300") || OperPhone.equals("301") || OperPhone.equals("302") || OperPhone.equals("303") || OperPhone.equals("304") || OperPhone.equals("305"))
	    							sp.setSelection(2, true);
	    						else if (OperPhone.equals("310") || OperPhone.equals("311") || OperPhone.equals("312") || OperPhone.equals("313") || OperPhone.equals("314") || OperPhone.equals("320") || OperPhone.equals("321") || OperPhone.equals("322"))
	    							sp.setSelection(0, true);
	    						else if (OperPhone.equals("315") || OperPhone.equals("316") || OperPhone.equals("317") || OperPhone.equals("318"))
	    							sp.setSelection(1, true);
	    						else if (OperPhone.equals("319"))
	    							sp.setSelection(6, true);
	    						else if (OperPhone.equals("350"))
	    							sp.setSelection(3, true);
	    						else if (OperPhone.equals("000"))
	    							sp.setSelection(6, true);
	    						else if (OperPhone.equals("333"))
	    							sp.setSelection(9, true);
	    					}
	    				}
	    			
	    		
	    		}});
	
	
	// Hidden until a printer path is ready: App's printer here or a Bluetooth connection in
	// mhandler.
	bPrinter = (Button)findViewById(R.id.bPrinter);
	
	try
	{
		// If App can send after opening and initialising GPIO, App's printer becomes the print
		// path and Bluetooth retries are skipped. Errors as well as exceptions from these calls
		// are swallowed, so the screen still opens without this path.
		App.open();
		App.openGPIO();
		App.initGPIO();
		if(App.isCanSend)
        {
			isOpenCommByApp = true;
        	bPrinter.setVisibility(View.VISIBLE);
        }
        else
        {
        	System.out.println("<<<<<<<<<<<<<<<</////////////////////////No se puede imprimir, impresora no activada");
        }

	}catch(Exception e)
	{
		
	}catch(Error er)
	{
		
	}
// With a saved printer address and Bluetooth off, the user is asked to turn it on; request code
// REQUEST_ENABLE_BT has no handling in onActivityResult.
if (PrinterMac != "")
{
	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
	if(!mBluetoothAdapter.isEnabled()) { 
		isOpenBluetoothByApp = true;
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT); 
		} 
		else 
		{ 
		Log.d(TAG, "BT not enabled");
		Toast.makeText(this, "Bluetooth Activado para Impresora", Toast.LENGTH_SHORT).show(); 
	}
	}


// Runs at once and then every minute on a timer thread.
printerTimer = new java.util.Timer();
printerTimer.schedule( 
        new java.util.TimerTask() {
            @Override
            public void run() {
               // Skips when there is no saved address or App's printer is in use; otherwise
               // connects only if Bluetooth is on and pl is not in state 3, so a live connection
               // is not restarted.
               if (PrinterMac == "" || isOpenCommByApp == true)
               {
               		System.out.println("Sin Mac");	
               }
               else
               {
            	   	    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            	   	if((mBluetoothAdapter.isEnabled()))
            	   	{
            	   		if (pl.getState() != 3)
            	   		{
            	   			System.out.println("Intentando Conectar a " + PrinterMac);
            	   			pl.connect(PrinterMac);	
            	   		}
            	   		
            	   				
            	   	}
               }	
            }
        }, 
        0, 1000*60 
);



		
	}

	/**
	 * Called on the timer thread; runOnUiThread is needed because Timer_Tick changes views and
	 * adapters.
	 */
	private void TimerMethod()
	{
	    //This method is called directly by the timer
	    //and runs in the same thread as the timer.

	    //We call the method that will work with the UI
	    //through the runOnUiThread method.
	    this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Parses Res once it holds the package marker, builds the package spinner, caches fresh data,
	 * and then clears Res so later ticks do nothing until Res changes.
	 */
	private Runnable Timer_Tick = new Runnable() {
	    public void run() {

	        //This method runs in the same thread as the UI.    	       
	    	try
	    	{
	    		// The marker must appear after index 0; any exception in the parse is swallowed
	    		// and Res stays set, so the next tick tries again.
	    		if (Res.indexOf("***RE610") > 0)
		    	{
		    		   // Only freshly fetched data is written to "Paquetes"; cached data is not
		    		   // written back.
		    		   if (isRecent == false)
		    		   {
		    			   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
								editor.putString("Paquetes", Res);
								editor.commit();
		    		   }
		    			   
		    			  
		    		   isRecent = true;
			    		   System.out.print("Res BErr. " + Res);
			    		   // The payload is split on ";": the first part must contain the marker
			    		   // and the second holds package records separated by "*".
			    		   String[] RES = split(Res,";");
				    		
				    		if (RES[0].indexOf("***RE610") > 0)
				    		{
				    			String[] ResToken = split (RES[1], "*");
				    			_PaqDesc = new String[ResToken.length];
				    			_PaqVal = new String[ResToken.length];
				    			_PaqNro = new String[ResToken.length];
				    			// The loop stops one short of ResToken.length because the record
				    			// text ends with "*", leaving an empty last element (see split).
				    			for (int i = 0; i < (ResToken.length - 1); i++)
						        {
				    				// Record fields by index: 0 package number, 1 description, 2
				    				// name, 3 operator id, 4 value, 5 displayed price.
				    				String[] PaqFields = split(ResToken[i],"/");
				    				

								    spinnerPaquetesModel pdm = new spinnerPaquetesModel();  
								       
							        // Firstly take data in model object
								    pdm.setPaqNro("Paquete " + PaqFields[0]);
								    pdm.setPaqValor("$ " + PaqFields[5]);
						        	pdm.setPaqName(PaqFields[2]);
						        	// The operator id is matched by substring, so two-digit ids
						        	// are tested before single digits. Example: "13" matches the
						        	// "13" test before "1" could; "1" alone falls through to the
						        	// single-digit tests. Unmatched ids get no icon.
						        	if (PaqFields[3].indexOf("11") > -1) //Virgin
						        		pdm.setPaqIcon("opvirgin");
						        	else if (PaqFields[3].indexOf("12") > -1)
						        		pdm.setPaqIcon("opexito");
						        	else if (PaqFields[3].indexOf("13") > -1)
						        		pdm.setPaqIcon("opetb");
						        	else if (PaqFields[3].indexOf("14") > -1)//tigo
						        		pdm.setPaqIcon("optigo");
						        		
						        	else if (PaqFields[3].indexOf("16") > -1) //avantel
						        		pdm.setPaqIcon("opavantel");
						        	else if (PaqFields[3].indexOf("30") > -1)
						        		pdm.setPaqIcon("opconectate");
						        	else if (PaqFields[3].indexOf("31") > -1)
						        		pdm.setPaqIcon("opcomunicamosmas");
						        	else if (PaqFields[3].indexOf("32") > -1)
						        		pdm.setPaqIcon("opsipmovil");
						        	else if (PaqFields[3].indexOf("33") > -1)
						        		pdm.setPaqIcon("opflashmobile");
						        	else if (PaqFields[3].indexOf("55") > -1)
						        		pdm.setPaqIcon("opwom");
						        	
						        	else if (PaqFields[3].indexOf("1") > -1)
						        		pdm.setPaqIcon("opclaro");
						        	else if (PaqFields[3].indexOf("2") > -1)
						        		pdm.setPaqIcon("opmovistar");
						        	else if (PaqFields[3].indexOf("3") > -1)
						        		pdm.setPaqIcon("optigo");
						        	else if (PaqFields[3].indexOf("4") > -1) //uff
						        		pdm.setPaqIcon("opuff");
						        	else if (PaqFields[3].indexOf("5") > -1) //une
						        		pdm.setPaqIcon("opune");
						        	else if (PaqFields[3].indexOf("6") > -1)
						        		pdm.setPaqIcon("opavantel");
						        	else if (PaqFields[3].indexOf("7") > -1)
						        		pdm.setPaqIcon("opdirectv");
						        	else if (PaqFields[3].indexOf("8") > -1)
						        		pdm.setPaqIcon("optigo");
						        	else if (PaqFields[3].indexOf("9") > -1)
						        		pdm.setPaqIcon("opclaro");
						        		
						        		
						        	
						  	      /******** Take Model Object in ArrayList **********/
						        	CustomListViewValuespaqArr.add(pdm);	
						        	// Index i lines up with the row just added to the adapter
						        	// list, so setPaqDesc can use the spinner position directly.
						        	_PaqDesc[i] = PaqFields[1];
	    			    			_PaqVal[i] = PaqFields[4];
	    			    			_PaqNro[i] = PaqFields[0];
						        }
				    			
				    			// The package spinner and filter buttons are looked up here, so
				    			// package mode and the filter click handlers depend on this tick
				    			// having run.
				    			sppaq=(Spinner) findViewById(R.id.spinnerpaq);
				    		
				    			imgAllOp = (RelativeLayout) findViewById(R.id.imgAllOp);
				    			
				    			imgClaroOp = (RelativeLayout) findViewById(R.id.imgOperClaro);
				    			
				    			imgMovistarOp = (RelativeLayout) findViewById(R.id.imgOperMovistar);
				    			
				    			imgTigoOp = (RelativeLayout) findViewById(R.id.imgOperTigo);
				    			
				    			imgAvantelOp = (RelativeLayout) findViewById(R.id.imgOperAvantel);
				    			
				    			imgVirginOp = (RelativeLayout) findViewById(R.id.imgOperVirgin);
				    			
				    			imgETBOp = (RelativeLayout) findViewById(R.id.imgOperETB);
				    			
				    			imgWOMOp = (RelativeLayout) findViewById(R.id.imgOperWOM);
				    		        
				    		        // The adapter is kept in adapterPaq so showPaqs can clear it
				    		        // when filtering.
				    		        adapterPaq = new CustomAdapterPaquetes(_ThisC, R.layout.spinnerpaquetesrow, CustomListViewValuespaqArr,getResources());
				    		        
				    		        /******** Assign adapter to ListView **********/
				    		        sppaq.setAdapter( adapterPaq );
				    		        sppaq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				    					@Override
				    					public void onItemSelected(AdapterView<?> parent, View view, int position,
				    							long id) {
				    						setPaqDesc(position);
				    					}

				    					@Override
				    					public void onNothingSelected(AdapterView<?> parent) {
				    						
				    					}
				    		        	
				    				}); 
		
				    		        // Clearing Res stops further parsing; the cached copy in
				    		        // preferences remains the source for showPaqs.
				    		        Res = "";
				    		} 
		    	}
	    	}
	    	catch (Exception RER)
	    	{
	    	}

	     }
	};

	/**
	 * Splits on a literal delimiter, keeping empty parts, unlike String.split with a regex.
	 * Example: split("a;b;", ";") returns "a", "b", "" and split("", ";") returns one empty
	 * string, so the result is never empty.
	 */
	public String[] split(String strString, String delimiter) {
	    Vector<String> spltAryVctr = new Vector<String>();
	    
	    
 
	    int startPos = strString.indexOf(delimiter);
	    while (startPos >= 0) {
	      spltAryVctr.addElement(strString.substring(0, startPos));
	      strString = strString.substring(startPos + delimiter.length());
	      startPos = strString.indexOf(delimiter);
	    }
	 
	    spltAryVctr.addElement(strString);
	 
	    String[] spltAry = new String[spltAryVctr.size()];
	    if (spltAryVctr.size() > 0) {
	      for (int i = 0; i < spltAryVctr.size(); ++i) {
	        spltAry[i] = spltAryVctr.elementAt(i);
	      }
	    }
	    return spltAry;
	  }


	
	/**
	 * Opens the options menu from a layout button.
	 */
	public void showMenu(View view)
	{
		openOptionsMenu();
	}
	

	
    /**
     * Handles results from the device list, chargeresult and the contact picker; other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    	
    	 // Request code 1985 comes from the selprinter menu item; the chosen address is connected
    	 // at once and saved only when mhandler reports success.
    	 if (requestCode == 1985 ) {
             // When ListPairedDevicesActivity returns with a device to connect
             if (resultCode == Activity.RESULT_OK) {
           	  Bundle b = data.getExtras();
           	  Toast.makeText(getApplicationContext(), "Iniciando Conección: " + b.getString("MAC"), Toast.LENGTH_LONG).show();
           	  pl.disconnect();
           	  pl.connect(b.getString("MAC"));
           	  SelectedMac = b.getString("MAC");
              }
        
    	 }
    	
    	if (requestCode == SEND_CHARGE) {
             
               
             if (resultCode == Activity.RESULT_OK) {
           	  Bundle b = data.getExtras();
           	  // A charge counts as successful when "Result" contains "200"; only then is the
           	  // receipt built and the phone field cleared.
           	  if (b.getString("Result").indexOf("200") >= 0)
           	  {	
           		    
           		  // The amount is printed without separators and the operator name comes from the
           		  // current selection, so the receipt reflects the screen state when the result
           		  // returns.
           		  lastInvoice = "<<<-Recargas APP->>>\r\n"
				        + "Comprobante de Recarga\r\n\r\n"
				        + "Fecha: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\r\n"
				        + "Operador: " + _OperName + "\r\n"
				        + "Numero: " + tPhone.getText().toString() + "\r\n"
				        + "Valor: " + tValor.getText().toString().replace(".", "").replace(",", "") + "\r\n"
				        + "Estado: Recarga Correcta\r\n"
				        + "Codigo de Operacion:\r\n"
				        + b.getString("OperCode") + "\r\n"
				        
             			+ "Recargas APP - Android.";
           		                  
				    // The print offer appears only when pl is in state 3 or App's printer is in
				    // use; printInvoice makes the same choice.
				    if(pl.getState()==3 || isOpenCommByApp == true)
			            {     
				    	
				    	
				    	new AlertDialog.Builder(this)
			  			
			               .setIcon(R.drawable.printer)
			               .setTitle("Imprimir")
			               .setMessage("Desea Imprimir el Comprobante?")
			               .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			 
			                   @Override
			                   public void onClick(DialogInterface dialog, int which) {
			                	   printInvoice(null);
			                    }
			  
			                })
			               .setNegativeButton("No", null)
			               .show();
			  			
			  		
			            }
				    
				    
				    // Clearing the phone number after success avoids recharging the same number
				    // again by mistake.
				    tPhone.setText("");
         	     }
           	  
			}
             
    		
    	 }
    	else if (requestCode == SHOW_CONTACTS && data != null) {
            	 
            	 // Reads the first row's number and type from the picked contact; the cursor is
            	 // closed in finally even if the query or read throws.
            	 Uri contactData = data.getData();
            	 if (contactData != null) {
            	    Cursor c =  null;
            	    try {
            	        c = getContentResolver().query(contactData, new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}, 
            	                null, null, null);
            	        if (c != null && c.moveToFirst()) {
            	            final String number = c.getString(0);
            	            final int type = c.getInt(1);
            	            showSelectedNumber(type, number);
            	        }
            	    } finally {
            	        if (c != null) {
            	            c.close();
            	        }
            	    }
            	 }
         }
    }

    /**
     * Removes dashes, brackets, spaces, the "+57" prefix and any remaining "+". Example: "+57
     * (300) 000-0000" becomes "3000000000", which then drives the operator prefix watcher.
     */
    public void showSelectedNumber(int type, String number) {
    	
    	String NewNumber = number.replace("-", "").replace("(", "").replace(")","").replace(" ", "").replace("+57", "").replace("+", "");
    	
    	tPhone.setText(NewNumber);
    }
	
	
	
	/**
	 * Stops both timers and the Bluetooth connection so no tick runs against a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myTimer.cancel();
		printerTimer.cancel();
		pl.disconnect();
	}
	
	/**
	 * Prints lastInvoice with trailing lines, through pl in state 3 or otherwise App's printer;
	 * with neither it warns and hides the printer button.
	 */
	public void printInvoice(View view)
	{
                    String Text = lastInvoice;
                    
                    if (Text == "")
                    	Toast.makeText(this, "Nada para Imprimir", Toast.LENGTH_SHORT).show();
	            	else
	            	{
	            		// Extra lines feed the paper past the last line of the receipt.
	            		Text += "\r\n";
		                  Text += ".\r\n";
				          Text += ".\r\n";
				          Text += ".\r\n";
	            		if(pl.getState()==3)
	            			pl.printUnicode(Text);
	            		else if (isOpenCommByApp)
	            		{
	            			App.printText(1, 0, Text);
	            		}
			            // Re-checks after printing so the button is hidden once neither print path
			            // is available.
			            if(pl.getState()!=3 && !isOpenCommByApp)
			       		{
		                 Toast.makeText(this, R.string.warmingconnectbluetooth, Toast.LENGTH_LONG).show();
		                 bPrinter.setVisibility(View.GONE);
		            	}
	            	}
	}
	
	
	/**
	 * Inflates the chargesmenu items handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chargesmenu, menu);
		return true;
	}

	
	/**
	 * Handles printer selection, reprint, package refresh and test print; every case falls through
	 * to the superclass call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i ;
		switch (item.getItemId()) {
		
			// Picks a paired device; the result returns with request code 1985.
			case R.id.selprinter:
		
		         i = new Intent();

		         i.setClass(this, ListPairedDevicesActivity.class);
		        
		         startActivityForResult( i, 1985);
		
			break;
			
			case R.id.reimpr:
				
				
				printInvoice(null);
		         
			break;
			
			// Only clears the cache; Res is not refetched until onCreate runs again, which the
			// toast tells the user.
			case R.id.srchudts:
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				editor.putString("Paquetes", "");
				editor.commit();
				
				
				Toast.makeText(this, "Se han actualizado los paquetes, debe reiniciar la aplicación para que los cambios tengan efecto.", Toast.LENGTH_LONG).show();
		
			break;
			
			// Test receipt with fixed sample values.
			case R.id.testprinter:
				
				String Text = "<<<-Recargas APP->>>\r\n"
				        + "Comprobante de Recarga\r\n\r\n"
				        + "Fecha: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\r\n"
				        + "Operador: Operador\r\n"
				        + "Numero: 3000000000\r\n"
				        + "Valor: 0\r\n"
				        + "Estado: Prueba\r\n"
				        + "Codigo de Operacion:\r\n"
				        + "ABCDEFG123456" + "\r\n"
				        
             			+ "Recargas APP - Android.";
				
                  Text += ".\r\n";
		          Text += ".\r\n";
		          Text += ".\r\n";
		          Text += ".\r\n";
		          
				// Tries App's printer first and ignores its failure, then also prints through pl
				// whatever its state.
				try
				{
		         	
					App.printText(1, 0, Text + "\n");

				 }
					catch(Exception e)
					{
							
					}
	         
		          pl.printUnicode(Text);
				
		          
			break;
		}
		
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Back sends the task to the background instead of finishing, so this activity, its timers and
	 * the printer connection stay alive.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Maps code spinner positions 0 to 5 to the amounts listed in the code entries; any other
	 * position leaves tValor unchanged but still sets the description.
	 */
	private void setAxDesc(int position)
	{
		 if (position == 0)
		 {
			 ((EditText)findViewById(R.id.tValor)).setText("5000");
		 }
		 else if (position == 1)
		 {
			 ((EditText)findViewById(R.id.tValor)).setText("10000");
		 }
		 else if (position == 2)
		 {
			 ((EditText)findViewById(R.id.tValor)).setText("16000");
		 }
		 else if (position == 3)
		 {
			 ((EditText)findViewById(R.id.tValor)).setText("32000");
		 }
		 else if (position == 4)
		 {
			 ((EditText)findViewById(R.id.tValor)).setText("48000");
		 }
		 else if (position == 5)
		 {
			 ((EditText)findViewById(R.id.tValor)).setText("88000");
		 }
		((TextView)findViewById(R.id.tPaqDesc)).setText("Redime el código en www.axeso5.com");
	}
	
	/**
	 * Needs the package arrays filled and position within them; tValor receives the package value,
	 * which its watcher then regroups.
	 */
	private void setPaqDesc(int position)
	{
		((EditText)findViewById(R.id.tValor)).setText(_PaqVal[position]);
		String PaqD = _PaqDesc[position]; 
		_SelectPaq = _PaqNro[position];
		((TextView)findViewById(R.id.tPaqDesc)).setText(PaqD);
	}
	
	/**
	 * Opens the package spinner's dropdown from another view.
	 */
	public void openPaqList(View view)
	{
		sppaq.performClick();
	}
	
	
	/**
	 * Dims all filter buttons with semi-transparent black, then highlights the chosen one.
	 */
	private void sepBGPaqButtons(RelativeLayout CurB)
	{
		// semi-transparent black for the unselected operator buttons
		imgAllOp.setBackgroundColor(0x80000000);
		imgClaroOp.setBackgroundColor(0x80000000);
		imgMovistarOp.setBackgroundColor(0x80000000);
		imgTigoOp.setBackgroundColor(0x80000000);
		imgAvantelOp.setBackgroundColor(0x80000000);
		imgVirginOp.setBackgroundColor(0x80000000);
		imgETBOp.setBackgroundColor(0x80000000);
		imgWOMOp.setBackgroundColor(0x80000000);
		
		CurB.setBackgroundColor(Color.parseColor("#c6ff00"));
		
	}
	
	/**
	 * "0" is the filter that showPaqs treats as all operators.
	 */
	public void opAllClick(View view)
	{
		sepBGPaqButtons(imgAllOp);
		showPaqs("0");
	}
	
	public void opClaroClick(View view)
	{
		sepBGPaqButtons(imgClaroOp);
		showPaqs("1");
	}
	
	public void opMovistarClick(View view)
	{
		sepBGPaqButtons(imgMovistarOp);
		showPaqs("2");
	}
	
	public void opTigoClick(View view)
	{
		sepBGPaqButtons(imgTigoOp);
		showPaqs("3");
	}
	
	public void opAvantelClick(View view)
	{
		sepBGPaqButtons(imgAvantelOp);
		showPaqs("6");
	}
	
	public void opVirginClick(View view)
	{
		sepBGPaqButtons(imgVirginOp);
		showPaqs("11");
	}
	
	public void opETBClick(View view)
	{
		sepBGPaqButtons(imgETBOp);
		showPaqs("13");
	}
	
	public void opWOMClick(View view)
	{
		sepBGPaqButtons(imgWOMOp);
		showPaqs("55");
	}
	
	/**
	 * Rebuilds the package spinner and arrays from the cached "Paquetes" string, keeping records
	 * whose operator id equals OpId exactly or all of them for "0"; nothing happens when the cache
	 * lacks the marker.
	 */
	private void showPaqs(String OpId)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String PaqData = preferences.getString("Paquetes", "");
		
		String[] RES = split(PaqData,";");
		int Y = -1;
		// Uses the cache, not Res, because Timer_Tick clears Res after its first parse.
		if (RES[0].indexOf("***RE610") > 0)
		{
			String[] ResToken = split (RES[1], "*");
			_PaqDesc = new String[ResToken.length];
			_PaqVal = new String[ResToken.length];
			_PaqNro = new String[ResToken.length];
			 // Uses adapterPaq from Timer_Tick, so a filter click before the first parse has
			 // nothing to clear.
			 adapterPaq.clear();
			for (int i = 0; i < (ResToken.length - 1); i++)
	        {
				String[] PaqFields = split(ResToken[i],"/");
				
				// Exact match here, unlike the substring test for icons. Example: OpId "1" keeps a
				// record with id "1" but not one with "11".
				if (OpId.equalsIgnoreCase(PaqFields[3]) || OpId == "0")
				{
					System.out.println("It goes here.../" + OpId + "/"+ PaqFields[3] +"/");
					// Y counts kept records, so the arrays are packed from index 0 in spinner
					// order while unused slots at the end stay null.
					Y++;
	        	
	        	 spinnerPaquetesModel pdm = new spinnerPaquetesModel();  
			       
				  
		        // Firstly take data in model object
		        	pdm.setPaqNro("Paquete " + PaqFields[0]);
		        	pdm.setPaqValor("$ " + PaqFields[5]);
		        	pdm.setPaqName(PaqFields[2]);
		        	System.out.println(PaqFields[1]);
		        	if (PaqFields[3].indexOf("11") > -1) //Virgin
		        		pdm.setPaqIcon("opvirgin");
		        	else if (PaqFields[3].indexOf("12") > -1)
		        		pdm.setPaqIcon("opexito");
		        	else if (PaqFields[3].indexOf("13") > -1)
		        		pdm.setPaqIcon("opetb");
		        	else if (PaqFields[3].indexOf("14") > -1)//tigo
		        		pdm.setPaqIcon("optigo");
		        		
		        	else if (PaqFields[3].indexOf("16") > -1) //avantel
		        		pdm.setPaqIcon("opavantel");
		        	else if (PaqFields[3].indexOf("30") > -1)
		        		pdm.setPaqIcon("opconectate");
		        	else if (PaqFields[3].indexOf("31") > -1)
		        		pdm.setPaqIcon("opcomunicamosmas");
		        	else if (PaqFields[3].indexOf("32") > -1)
		        		pdm.setPaqIcon("opsipmovil");
		        	else if (PaqFields[3].indexOf("33") > -1)
		        		pdm.setPaqIcon("opflashmobile");
		        	else if (PaqFields[3].indexOf("55") > -1)
		        		pdm.setPaqIcon("opwom");
		        	
		        	else if (PaqFields[3].indexOf("1") > -1)
		        		pdm.setPaqIcon("opclaro");
		        	else if (PaqFields[3].indexOf("2") > -1)
		        		pdm.setPaqIcon("opmovistar");
		        	else if (PaqFields[3].indexOf("3") > -1)
		        		pdm.setPaqIcon("optigo");
		        	else if (PaqFields[3].indexOf("4") > -1) //uff
		        		pdm.setPaqIcon("opuff");
		        	else if (PaqFields[3].indexOf("5") > -1) //une
		        		pdm.setPaqIcon("opune");
		        	else if (PaqFields[3].indexOf("6") > -1)
		        		pdm.setPaqIcon("opavantel");
		        	else if (PaqFields[3].indexOf("7") > -1)
		        		pdm.setPaqIcon("opdirectv");
		        	else if (PaqFields[3].indexOf("8") > -1)
		        		pdm.setPaqIcon("optigo");
		        	else if (PaqFields[3].indexOf("9") > -1)
		        		pdm.setPaqIcon("opclaro");
		        		
		        		
		        	
		  	      /******** Take Model Object in ArrayList **********/
		        	CustomListViewValuespaqArr.add(pdm);	
		        	_PaqDesc[Y] = PaqFields[1];
	    			_PaqVal[Y] = PaqFields[4];
	    			_PaqNro[Y] = PaqFields[0];
				}
	        }
			 // A new adapter is set so the spinner shows the rebuilt list and selection restarts
			 // at position 0.
			 adapterPaq = new CustomAdapterPaquetes(this, R.layout.spinnerpaquetesrow, CustomListViewValuespaqArr,getResources());
		        
		        /******** Assign adapter to ListView **********/
		     sppaq.setAdapter( adapterPaq );
		}
		
		
	}

	/**
	 * Hides the soft keyboard shown for the window that holds v.
	 */
	public void hideKeyBoard(View v)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }
	 
    /**
     * Fixed amount buttons; the text is set with "." grouping and the tValor watcher regroups it,
     * for example "1.000" becomes "1,000".
     */
    public void am1000(View view)
    {
    	hideKeyBoard(view);
    	tValor.setText("1.000");
    }

    public void am2000(View view)
    {
    	hideKeyBoard(view);
    	tValor.setText("2.000");
    }
    public void am3000(View view)
    {
    	hideKeyBoard(view);
    	tValor.setText("3.000");
    }
    
    public void am5000(View view)
    {
    	hideKeyBoard(view);
    	tValor.setText("5.000");
    }
    
    public void am10000(View view)
    {
    	hideKeyBoard(view);
    	tValor.setText("10.000");
    }
    
    public void am20000(View view)
    {
    	hideKeyBoard(view);
    	tValor.setText("20.000");
    }
    
	
	 /**
	  * Validates input, then opens chargeresult with the number, the amount without separators,
	  * operator, package and credentials; the result returns through SEND_CHARGE.
	  */
	 public void doRecharge(View view) {
		 
		 
		 
		 // Only length is checked: fewer than 10 characters for the number or fewer than 3 for the
		 // formatted amount are rejected. Example: "1,000" passes and "500" passes by length.
		 if (tPhone.getText().toString().length() < 10)
		 {
			 Toast.makeText(getApplicationContext(), "Número no Válido.", Toast.LENGTH_LONG).show();
			 return;
		 }
		 
		 
		 if (tValor.getText().toString().length() < 3)
		 {
			 Toast.makeText(getApplicationContext(), "Valor no Válido.", Toast.LENGTH_LONG).show();
			 return;
		 }
		 
		// Without an active network the request is not sent and lUP shows the message instead.
		if (isConnected())
		 {
			 Intent i = new Intent();
		      
			 i.putExtra("tAceptPhone", tPhone.getText().toString());
			 i.putExtra("tAceptAmount", tValor.getText().toString().replace(".", "").replace(",", ""));
		        
		        i.putExtra("tAceptOper", _OperName);
		        i.putExtra("tPaquete", _SelectPaq);
		        // Sent as a long, one less than the operator id.
		        i.putExtra("OperPos", _OperID - 1);
		        i.putExtra("UName", UName);
		        i.putExtra("Pass", Pass);
		        System.out.print("Oper Selected: " + _OperID);
		       
		         i.setClass(this, chargeresult.class);
		        
		        startActivityForResult(i,SEND_CHARGE);
		 }
		 else
		 {
			 try
			 {
				 lUP.setText("No hay Conexión a Internet");
			 }
			 catch(Exception erre)
			 {
				 
			 } 
		 }
		
	 }
	
	 /**
	  * The picker returns a phone data URI handled under SHOW_CONTACTS in onActivityResult.
	  */
	 public void showContacts(View view) {
		    Intent contactPickerIntent = new Intent(
		            Intent.ACTION_GET_CONTENT);
		    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		    startActivityForResult(contactPickerIntent, SHOW_CONTACTS);
	 }
	 
	 /**
	  * True only when an active network exists and reports itself connected.
	  */
	 public boolean isConnected(){
		    ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		    if (networkInfo != null && networkInfo.isConnected())
		        return true;
		    else
		        return false;   
	 }
	 
	 /**
	  * Rebuilds a receipt from the supplied values and prints it through pl only, without checking
	  * its state or App's printer.
	  */
	 public void ReimprimirAnteriores(String Time, String OP, String Number, String Value, String Code)
	 {
		 String ToPrint = "<<<-Recargas APP->>>\r\n"
			        + "Comprobante de Recarga\r\n\r\n"
			        + "Fecha: " + Time + "\r\n"
			        + "Operador: " + OP + "\r\n"
			        + "Numero: " + Number + "\r\n"
			        + "Valor: " + Value + "\r\n"
			        + "Estado: Recarga Correcta\r\n"
			        + "Codigo de Operacion:\r\n"
			        + Code + "\r\n"
			        
         			+ "Recargas APP - Android.";
		 
		 
            ToPrint += ".\r\n";
            ToPrint += ".\r\n";
            ToPrint += ".\r\n";
            ToPrint += ".\r\n";
            
            pl.printUnicode(ToPrint);
	 }
}
