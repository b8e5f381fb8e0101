/*
 * Shows a list of sales. It sends a sales query through RecargasSocket, built from the UName and
 * Pass extras, and a one-second timer checks on the UI thread whether a reply is ready. When
 * LogInState reaches 4, the reply in Res is split into rows and six parallel arrays, which feed a
 * rowSalesArrayAdapter. Tapping a row whose state contains "1" opens a reprint menu, and that
 * row's fields go to the parent mainswipe activity. Started decides whether onResume queries
 * again.
 */
package com.soldetro.recargas;

import android.app.ListActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

// The "Ventas" Tab

public class sales extends ListActivity implements PopupMenu.OnMenuItemClickListener {
	
    /**
     * Started is 0 before onCreate runs, 1 once the first query is sent, and 2 after a reply has
     * been parsed. onResume only queries again at 2, so the resume that follows onCreate does not
     * send a second request.
     */
    int         Started = 0;
	Context     _This = this;
	Timer       myTimer;
	String      UName, Pass;
    /**
     * Parallel arrays indexed by list position, where entry i of each belongs to the same sale, so
     * Timer_Tick rebuilds all six together.
     */
    String[]    phones, oper, amount, date, ref, state;	
    /**
     * The row chosen in the click handler, read later by onMenuItemClick.
     */
    int			Posit = 0;
	
	/**
	 * Raw reply text, parsed by Timer_Tick only while LogInState is 4.
	 */
	String Res;
    int LogInState;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		Bundle MainBundle = this.getIntent().getExtras();
		UName = MainBundle.getString("UName");
		Pass = MainBundle.getString("Pass");
        
		// Fires at once and then every 1000 ms; onDestroy cancels it so ticks stop with the
		// activity.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {          
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 1000);
		
        RecargasSocket SktTask = new RecargasSocket();
    	// The token joins UName and Pass with '*'; a missing extra would be concatenated as the
    	// text "null".
    	SktTask.Data="o=&a=&p=&pt=&d=3&tkn="+UName+"*"+Pass+"*6";
    	SktTask.vwSales = this;
    	SktTask.wAct=3;
    	SktTask.execute((View) null);
    	
    	Started = 1;
     	// A single "Cargando..." placeholder row with state "0" is shown until the first reply has
     	// been parsed.
     	rowSalesArrayAdapter Adapter = new rowSalesArrayAdapter(_This, new String[] {"Cargando..."}, new String[] {"1"}, new String[] {""},  new String[] {""},  new String[] {""}, new String[] {"0"});
        setListAdapter(Adapter);
                  
        ListView v = getListView();
        v.setBackgroundResource(R.drawable.cajadeinformacion);
        v.setPadding(45,45,45,60);
        
    	//// Set the onClick listener
    	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    			
    			try {
        			// Only rows whose state text contains "1" offer reprint; any exception here,
        			// for example while state is still null before the first reply, is swallowed
        			// and no menu appears.
        			if (state[position].indexOf("1")>=0) {
        				PopupMenu popup = new PopupMenu(sales.this, view);
                        popup.setOnMenuItemClickListener(sales.this);
                        popup.inflate(R.menu.salesreprint);
                        popup.show();
                        Posit = position;
        			} 
				} catch (Exception e) { }
    		}
    	});
    }

    @Override
	public boolean onMenuItemClick(MenuItem mItem)
	{
	    switch (mItem.getItemId())
	    {
	        case R.id.item_print:
		        Toast.makeText(this, "Intentando Reimprimir", Toast.LENGTH_SHORT).show();
		        // Passes the saved row's date, operator label, phone, amount and reference to the
		        // parent; a failure, such as a parent that is not mainswipe, is ignored without a
		        // message.
		        try {
		    		((mainswipe) getParent()).setPrintPG(date[Posit],oper[Posit],phones[Posit],amount[Posit],ref[Posit]);
				} catch (Exception e) { }
	            return true;
	    }
	    
	    // Other menu items are also reported as handled.
	    return true;
	}    
    
    // Android Dispatch Key Event
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing this activity, so
			// the list and its timer stay alive.
			moveTaskToBack (true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myTimer.cancel();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on each return after a successful load.
        if (Started==2) {
            RecargasSocket SktTask = new RecargasSocket();
        	SktTask.Data="o=&a=&p=&pt=&d=3&tkn="+UName+"*"+Pass+"*6";
        	SktTask.vwSales = this;
        	SktTask.wAct=3;
        	SktTask.execute((View) null);
        }
    }

	/**
	 * Runs on the Timer's own thread, so it only hands Timer_Tick to the UI thread, where the list
	 * adapter can be replaced.
	 */
	private void TimerMethod()
	{
	    //This method is called directly by the timer
	    //and runs in the same thread as the timer.
	    
	    //We call the method that will work with the UI
	    //through the runOnUiThread method.
	    this.runOnUiThread(Timer_Tick);
	}
	private Runnable Timer_Tick = new Runnable() {
	    public void run() {
		    // ************ ACTUALIZA ***************
	    	if (LogInState==4) {
	    		// Reset first so the same reply is parsed at most once.
	    		LogInState=0;
	    		//// Procesar la respuesta
	    		String[] ResA=split(Res,";");
	    		// The marker must appear after position 0 of the header; otherwise the current
	    		// list stays as it is and Started does not become 2.
	    		if (ResA[0].indexOf("***RE606")>0) {
	    			// Start from empty arrays so rows from an earlier reply are not kept.
	    			phones = new String[] {};	    			
	    			oper = new String[] {};
		            amount = new String[] {};
		            date = new String[] {};
		            ref = new String[] {};
		            state = new String[] {};

		    		String[] SaleRows=split(ResA[1],"|");
		    		// Stops one short because split keeps the text after the final '|' as an extra
		    		// element: "r1|r2|" gives three pieces and two rows.
		    		for (int i =0;i<SaleRows.length-1;i++) {
	    				// Fields 0 to 5 go to date, phones, amount, oper, ref and state in that
	    				// order; a row with fewer than six fields throws.
	    				String[] SaleFields = split(SaleRows[i],"+");
	    	    	    date = append(date,getDate(SaleFields[0]));
	    	    	    phones = append(phones,SaleFields[1]);
	    	    	    amount = append(amount,SaleFields[2]); 
	    	    	    oper = append(oper,getOper(SaleFields[3]));
	    	    	    ref = append(ref,SaleFields[4]); 
	    	    	    state = append(state,SaleFields[5]);
		    		}
		    		rowSalesArrayAdapter Adapter = new rowSalesArrayAdapter(_This, phones, oper, amount, date, ref, state);
		            setListAdapter(Adapter);
	    			Started = 2;
	    		}    		
	    	}
	    }	
	};
	
	// Auxiliar Methods

    /// Reorganice string date
    private String getDate(String Date) {
    	// Expects at least 14 characters laid out as YYYYMMDDhhmmss and returns "YYYY/MM/DD
    	// hh:mm:ss"; a shorter string throws StringIndexOutOfBoundsException.
    	String Fecha = Date.substring(0,4)+"/";
    	Fecha += Date.substring(4,6)+"/";
    	Fecha += Date.substring(6,8)+" ";
    	Fecha += Date.substring(8,10)+":";
    	Fecha += Date.substring(10,12)+":";
    	Fecha += Date.substring(12,14);
    	return Fecha;
    }   
    
    /// Interpretar la operadora
    private String getOper(String rname) {
        // Prefix checks run top to bottom, so the two-digit codes must stay above the one-digit
        // ones: "14…" yields "Paquetes" here but would get the "1" label if moved below it.
        // Unmatched codes, including the empty string, give "Unknown".
        if (rname.indexOf("30")==0) { return "Conectame"; }
        if (rname.indexOf("31")==0) { return "Comunicamos Mas"; }
        if (rname.indexOf("32")==0) { return "Sip Movil"; }
        if (rname.indexOf("33")==0) { return "Flash Mobile"; }
        if (rname.indexOf("55")==0) { return "WOM"; }
        if (rname.indexOf("56")==0) { return "WOM Paquetes"; }
        if (rname.indexOf("10")==0) { return "Axeso Cash"; }
        if (rname.indexOf("11")==0) { return "Virgin Mov"; }
        if (rname.indexOf("12")==0) { return "Éxito"; }
        if (rname.indexOf("13")==0) { return "ETB"; }
        if (rname.indexOf("14")==0) { return "Paquetes"; }
        if (rname.indexOf("15")==0) { return "WPlay"; }
        if (rname.indexOf("16")==0) { return "Avantel Paq"; }
        if (rname.indexOf("17")==0) { return "ETB Paq"; }
        if (rname.indexOf("18")==0) { return "Movistar Paq"; }
    	if (rname.indexOf("1")==0) { return "Claro"; }
    	if (rname.indexOf("2")==0) { return "Movistar"; }
    	if (rname.indexOf("3")==0) { return "Tigo"; }
    	if (rname.indexOf("4")==0) { return "Uff"; }
    	if (rname.indexOf("5")==0) { return "Une"; }
    	if (rname.indexOf("6")==0) { return "Avantel"; }
    	if (rname.indexOf("7")==0) { return "DirecTV"; }
    	if (rname.indexOf("8")==0) { return "Paquetigos"; }
    	if (rname.indexOf("9")==0) { return "Paquetes"; }
    	return "Unknown";
    }
    
    // Expand arrays
    static <T> T[] append(T[] arr, T element) {
        // Returns a new array one longer with element at the end; callers must keep the returned
        // array, because arr itself does not grow.
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }
    
    // Linea para verificar que hay internet
    public boolean isConnected(){
      // True only when an active network exists and reports itself connected; no active network
      // gives null and so false.
      ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        else {
            return false;
        }
    }

    // Split equivalent; the text after the last delimiter is always kept as the final element
    public String[] split(String strString, String strDelimiter)
    { 
    	// Matches the delimiter literally rather than as a regex, so "|" and "+" need no escaping,
    	// and always returns at least one element: split("a;b;", ";") gives ["a","b",""], and ""
    	// gives [""].
    	Vector<String> vParts = new Vector<String>();
    	int iIndexOfDelimiter = strString.indexOf(strDelimiter);

    	while (iIndexOfDelimiter >= 0)
    	{
    		vParts.addElement(strString.substring(0, iIndexOfDelimiter));
    		// Drops the part and delimiter just consumed, so the next search starts after them.
    		strString = strString.substring(iIndexOfDelimiter + strDelimiter.length());
    		iIndexOfDelimiter = strString.indexOf(strDelimiter);
    	}
    	vParts.addElement(strString);

    	String[] strArray = new String[vParts.size()];
    	if (vParts.size() > 0) {
    		// Each part is also printed to standard output.
    		for (int i = 0; i < vParts.size(); i++) {
    			strArray[i] = vParts.elementAt(i);
    			System.out.println(i+":"+strArray[i]);
    		}
    		
    	}
    	return strArray;
    }
}
