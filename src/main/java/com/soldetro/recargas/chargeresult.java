/*
 * Confirms and submits a single top-up and shows its result. onCreate fills the phone number,
 * formatted amount and operator from the intent extras and starts a Timer that posts Timer_Tick to
 * the UI thread once a second. aceptCharge hides the accept and cancel buttons and hands a query
 * string, this activity and lUP2 to a RecargasSocket task. Timer_Tick waits until the public
 * LogInState field is 2 and Res holds the ";"-separated reply, then resets LogInState to 0, shows
 * either a success or an error message and, on success, sets the operator code as the activity
 * result.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class chargeresult extends Activity {
    TextView tAceptPhone;
    TextView tAceptAmount;
    TextView tAceptOper;
    TextView lUP2;
    public int LogInState;
    public mainswipe actSwipe;
    public String Res;
    String Amnt;
    String Paq;
    String UName;
    String Pass;
    /**
     * Zero-based operator position; it is sent as o=OperPos+1, so position 0 becomes o=1.
     */
    long OperPos;
    public static String _Title = "";
    Timer myTimer;
    /**
     * Polled once a second; resetting LogInState to 0 makes each reply be handled only once.
     */
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {

            if (LogInState != 2) {
                return;
            }
            LogInState = 0;

            findViewById(R.id.AceptPB).setVisibility(View.GONE);
            findViewById(R.id.tAceptB3).setVisibility(View.VISIBLE);


            String[] items = split(Res,";");

            // The reply counts as a success only when "***RE200" appears in the first field after
            // index 0. Both branches expect at least three fields, and on success field [2] is the
            // operator code.
            if (items[0].indexOf("***RE200")>0) {
                lUP2.setText("Carga Realizada Correctamente\r\nCódigo de Operador: "+items[2]);
                Intent data = new Intent();
                data.putExtra("OperCode", items[2]);
                data.putExtra("Result", "set 200");
                setResult(RESULT_OK, data);
            }
            else {
                // Failure shows field [1] as the message and field [2] as the transaction code; no
                // activity result is set in this case.
                lUP2.setText(items[1]+"\r\nCódigo de Transacción:\r\n "+items[2]);
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargestatus);

        Bundle extras = getIntent().getExtras();
        UName = extras.getString("UName");
        Pass = extras.getString("Pass");
        Paq = extras.getString("tPaquete");
        OperPos = extras.getLong("OperPos");

        tAceptPhone = (TextView)findViewById(R.id.tAceptPhoneNo);
        tAceptPhone.setText(extras.getString("tAceptPhone"));

        tAceptAmount = (TextView)findViewById(R.id.tAceptValor);
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        // The display uses US grouping, so "15000" appears as "15,000", while Amnt keeps the raw
        // string for the request.
        tAceptAmount.setText(format.format(Double.parseDouble(extras.getString("tAceptAmount"))));
        Amnt = extras.getString("tAceptAmount");

        tAceptOper = (TextView)findViewById(R.id.tAceptOper);
        tAceptOper.setText(extras.getString("tAceptOper"));

        lUP2 = (TextView)findViewById(R.id.lUP2);


        // Runs immediately and then every 1000 ms until onDestroy cancels it.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 1000);

    }


    public void aceptCharge(View view) {

        if (isConnected()) {

            lUP2.setText("Realizando Transacción...");
            findViewById(R.id.AceptPB).setVisibility(View.VISIBLE);

            findViewById(R.id.tAceptB1).setVisibility(View.GONE);
            findViewById(R.id.tAceptB2).setVisibility(View.GONE);


            RecargasSocket mt = new RecargasSocket();
            // With OperPos 2 and amount "5000" this gives
            // "o=3&a=5000&p=<phone>&pt=<package>&d=3&tkn=<user>*<pass>*1".
            mt.Data = "o=" + (OperPos + 1) + "&a=" + Amnt + "&p=" + tAceptPhone.getText() + "&pt=" + Paq + "&d=3&tkn=" + UName + '*' + Pass + '*' + "1";
            mt.vwChargeResult = this;
            mt.wAct = 1;
            mt.execute(lUP2);
        } else {
            lUP2.setText("No hay Conexión a Internet");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // tAceptB1 is still visible only before the charge is accepted; after that, leaving the
        // screen keeps it open so the result can still be shown.
        if (findViewById(R.id.tAceptB1).getVisibility() == View.VISIBLE) {
            endCharge(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer posts ticks to a destroyed activity.
        myTimer.cancel();
    }
    public void cancelCharge(View view) {

        finish();
    }

    public void endCharge(View view) {

        finish();
    }

    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }

    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Same literal-separator split as elsewhere, except that any exception, such as a null input,
     * makes it return null.
     */
    public String[] split(String original, String separator)  {
        try {
        Vector nodes = new Vector();

        // Parse nodes into vector
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement( original );

        // Create split string array
        String[] result = new String[ nodes.size() ];
        if (nodes.size()>0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String)nodes.elementAt( loop ) ;
                System.out.println( loop + ":" + result[loop]);
            }

        }
        return result;
        }  catch (Exception eE) {
            return null;
        }
    }

}
