/*
 * Shows a list of summary rows from the server, using the same timer and polling scheme as the
 * purchases screen. Here the request is sent without a connectivity check, the token ends in 8,
 * and the task gets this activity as vwResume with wAct 5. A tick acts when LogInState reads 6 and
 * the reply carries "***RE608". Fields go to rowResumeArrayAdapter unformatted, and Started
 * follows the same 0, 1, 2 steps, gating the repeat request in onResume.
 */
package com.soldetro.recargas;

import android.app.ListActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class resume extends ListActivity{
	
	String UName;
	String Pass;
	String Res;
	int LogInState;
	Timer myTimer;
	int Started = 0;
	
	//Create a context to make messages
	Context _This = this;
	
	//Create array variables
		String[] Type;
		String[] Fecha;
		String[] Mensaje;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Getting data from intent
		Bundle extras = getIntent().getExtras();
		UName = extras.getString("UName");
		Pass = extras.getString("Pass");
		
		
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {          
	        @Override
	        public void run() {
	            TimerMethod();
	        }
	    }, 0, 1000);

		//Make request
			RecargasSocket lt = new RecargasSocket();
			//Create Arguments
			lt.Data = "o=&a=&p=&pt=&d=3&tkn="+UName+"*"+Pass+"*8";
			lt.vwResume = this;
			lt.wAct = 5;
			lt.execute(new View[] {null});
		
		Started = 1;

		//Create Loading Aspect
		rowResumeArrayAdapter le = new rowResumeArrayAdapter(_This, new String[] {"TTL"}, new String[] {""}, new String[] {"Cargando..."});
		// The placeholder row's type is "TTL", so the adapter prints its message, "Cargando...",
		// as-is, with an empty date.
		setListAdapter(le);
		
		//Assign background periferycal
		ListView lView = getListView();
		lView.setBackgroundResource(R.drawable.cajadeinformacion);
	    lView.setPadding(45, 45, 45, 60);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the task to the background rather than finishing this activity.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onPause()
	{
	  super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
	  super.onDestroy();
	  myTimer.cancel();
	}
	
	public void onResume()
	{
	  super.onResume();
	  // A repeat request is sent only once a reply has been listed; it is sent whether or not a
	  // network is connected.
	  if(Started == 2)
	  {
			RecargasSocket lt = new RecargasSocket();
			//Create Arguments
			lt.Data = "o=&a=&p=&pt=&d=3&tkn="+UName+"*"+Pass+"*8";
			lt.vwResume = this;
			lt.wAct = 5;
			lt.execute(new View[] {null});
	  }
	}
	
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

	    	if(LogInState == 6)
	    	{
	    		// The value 6 is cleared first so that each reply is parsed only once.
	    		LogInState = 0;
	    		
	    		String[] Res2 = split(Res, ";");
	    		
		    		// The marker must appear after the first character of the first ';' part;
		    		// otherwise the current list stays.
		    		if(Res2[0].indexOf("***RE608") > 0)
					{
		    		  
		    		  Type = new String[0];
		    		  Fecha = new String[0];
		    		  Mensaje = new String[0];
		    		  
					  String[] Data;
					  String[] RowFields;
					  Data = split(Res2[1],"|");
			    		  
					  // As on the purchases screen, the final '|' piece is dropped. Each row needs
					  // type, date and message fields split by '+'.
					  for(int j=0; j< Data.length-1;j++)
					  {
			    			  RowFields = split(Data[j],"+");
			    			  Type = append(Type, RowFields[0]);
			    			  Fecha = append(Fecha, RowFields[1]);
			    			  Mensaje = append(Mensaje, RowFields[2]);
					  }
				  
	            	  //Show the received rows
		    		  rowResumeArrayAdapter le = new rowResumeArrayAdapter(_This, Type, Fecha, Mensaje);
	            	  setListAdapter(le);
		    		
					Started = 2;
				}
				
			}
	    }
	};

	
	// generic method to append to array of any type
	static <T> T[] append(T[] array, T elem) {
	    final int N = array.length;
	    array = Arrays.copyOf(array, N + 1);
	    array[N] = elem;
	    return array;
	}
	
	public boolean isConnected()
    {
        ConnectivityManager connect = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connect.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) 
        {
            return true;
        } else 
        {
            return false;
        }
    }
	
	/**
	 * Splits on a literal separator and always returns at least one element; a trailing separator
	 * yields a trailing empty string.
	 */
	public String[] split(String original, String separator) 
	{
		Vector nodes = new Vector();
		// Parse nodes into vector
		int index = original.indexOf(separator);
		while(index >= 0) 
		{
		nodes.addElement(original.substring(0, index));
		original = original.substring(index + separator.length());
		index = original.indexOf(separator);
		}
		// Get the last node
		nodes.addElement(original);
		// Create split string array
		String[] result = new String[ nodes.size() ];
		if( nodes.size() > 0 ) 
		{
		for(int loop = 0; loop < nodes.size(); loop++) 
		{
		result[loop] = (String)nodes.elementAt( loop );
		System.out.println(loop+":"+result[loop]);
		}
		}
		return result;
	}
}
