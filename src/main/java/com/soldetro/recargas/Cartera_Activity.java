/*
 * Shows one user's portfolio movements and lets the operator post a payment against it. onCreate
 * shows the name and total passed in the intent and at once requests the movement list (request
 * code 18). addPayment checks the amount, asks for confirmation and sends a payment request (code
 * 17). Both requests go through RecargasSocket and share the Done/Res handshake, polled each
 * second by Timer_Tick, which branches on the reply marker. A successful payment returns RESULT_OK
 * and closes the screen, a movement list fills four parallel arrays for rowCarteraAdapter, and
 * other markers show a toast.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Cartera_Activity extends Activity {
    String UserName;
    /**
     * _Fecha, _Credito, _Debito and _Saldo are parallel: index n of each comes from the same reply
     * entry.
     */
    String[] _Fecha;
    String[] _Credito;
    String[] _Debito;
    String[] _Saldo;

    String Cartera;

    String Res = "";
    String Pass;
    String UName;
    Context _This;

    /**
     * Reset to 0 before each request; Timer_Tick acts only when it reads 1 and resets it
     * afterwards, so each reply is processed once.
     */
    Integer Done = 0;
    Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartera);
        Bundle ParamLogin = getIntent().getExtras();
        UName = ParamLogin.getString("UNameC");
        Pass = ParamLogin.getString("PassC");
        UserName = ParamLogin.getString("UserName");
        Cartera = ParamLogin.getString("Cartera");
        TextView tName = (TextView)findViewById(R.id.lNombreUsuarioCartera);
        TextView tCartera = (TextView)findViewById(R.id.lAllCartera);
        tName.setText(UserName);
        // The total is shown as received with a "$ " prefix, e.g. "150000" becomes "$ 150000".
        tCartera.setText("$ "+ Cartera);
        // _This must be set before getPayments starts the timer, because Timer_Tick's toasts and
        // adapter use it.
        _This = this;
        getPayments();
    }

    public void hideKeyBoard(View v){
        try{
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception e){}

    }

    public void addPayment(View v){
        TextView tMount = (TextView) findViewById(R.id.tAbonoCartera);
        // Counts characters, not value: "500" is rejected and "5000" passes. The server can still
        // refuse the amount with RE171.
        if ( tMount.getText().length()<4)
        {
            Toast.makeText(_This, "Valor no Válido", Toast.LENGTH_LONG).show();
        }
        else{
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Abono a Cartera")
                    .setMessage("Se realizará el Abono a Cartera, Desea Continuar?")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The amount field is passed as the view so startPayment can hide the
                            // keyboard from its window token.
                            startPayment(findViewById(R.id.tAbonoCartera));
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        }
    }

    /**
     * Without a connection nothing is sent and no message is shown.
     */
    private void startPayment(View V){
        hideKeyBoard(V);
        if (isConnected())
        {
            ProgressBar pbl = (ProgressBar) findViewById(R.id.PBLLoading);
            TextView tmount = (TextView) findViewById(R.id.tAbonoCartera);
            pbl.setVisibility(View.VISIBLE);
            Done = 0;
            Res = "";
            RecargasSocket s = new RecargasSocket();
            // a carries the amount as typed, p the selected user, and tkn the login credentials
            // plus request code 17.
            s.Data = "o=&a="+tmount.getText()+ "&p=" + UserName + "&pt=&d=3&tkn=" + UName
                    + "*" + Pass + "*17";
            s.vwCartera = this;
            s.wAct = 8;
            s.execute();
            // Cancelling the previous timer keeps a single poller when a payment follows the
            // initial list load.
            if (myTimer != null) myTimer.cancel();
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, 0, 1000);
        }
    }

    /**
     * Same flow as startPayment but with no amount and request code 18. Both set vwCartera and
     * wAct 8, so one Timer_Tick handles either reply.
     */
    private void getPayments(){
        if (isConnected())
        {
            ProgressBar pbl = (ProgressBar) findViewById(R.id.PBLLoading);
            pbl.setVisibility(View.VISIBLE);
            Done = 0;
            Res = "";
            RecargasSocket s = new RecargasSocket();
            s.Data = "o=&a=&p=" + UserName + "&pt=&d=3&tkn=" + UName
                    + "*" + Pass + "*18";
            s.vwCartera = this;
            s.wAct = 8;
            s.execute();
            if (myTimer != null) myTimer.cancel();
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second poller so it doesn't post to a finished activity.
        if (myTimer != null) myTimer.cancel();
    }

    /**
     * True only when an active network reports connected.
     */
    public boolean isConnected(){
        ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = connec.getActiveNetworkInfo();
        if (red !=null && red.isConnected()) {
            return true;
        }
        else{
            return false;
        }
    }

    private void TimerMethod()
    {
        // Timer runs on a background thread, so view work is posted to the UI thread.
        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (Done == 1)
            {
                Done = 0;
                ProgressBar pbl = (ProgressBar) findViewById(R.id.PBLLoading);
                pbl.setVisibility(View.GONE);
                String[] res = split(Res, ";");
                // The marker must come after the first character. On success the result intent
                // goes back to CarteraUsuarios, whose onActivityResult reloads the user list.
                if (res[0].indexOf("***RE170") > 0){
                    Toast.makeText(_This, "Abono realizado Correctamente", Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Result","set 200");
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }
                else if (res[0].indexOf("***RE180") > 0){
                    // Example: "x***RE180;10+0+90+d;" splits into 3 pieces, giving 1 slot per
                    // array; entry 1 fills slot 0 and the trailing empty piece is skipped.
                    if (res.length>1){
                        _Debito = new String[res.length-2];
                        _Credito = new String[res.length-2];
                        _Saldo = new String[res.length-2];
                        _Fecha = new String[res.length-2];
                    }
                    else{
                        _Debito = new String[0];
                        _Credito = new String[0];
                        _Saldo = new String[0];
                        _Fecha = new String[0];
                    }
                    for (int i=1;i<res.length;i++)
                    {
                        // Entries with '+' from index 1 onward are accepted here; any other entry
                        // leaves its slots null.
                        if (res[i].indexOf("+")>0){
                            try{
                                String[] temp = split(res[i],"+");
                                _Debito[i-1] = temp[0];
                                _Credito[i-1] = temp[1];
                                _Saldo[i-1] = temp[2];
                                // Each entry is read in the order debit, credit, balance, date; an
                                // entry with fewer than four parts is caught and leaves the rest
                                // of its slots unset.
                                _Fecha[i-1] = temp[3];
                            }
                            catch (Exception e){
                                System.out.println("----->>>>>>>>>>>>>>>>>");
                            }
                        }
                    }
                    // Arrays are handed over in date, credit, debit, balance order, not the order
                    // they are read from the reply.
                    rowCarteraAdapter adapterCartera = new rowCarteraAdapter(_This,_Fecha,_Credito, _Debito,_Saldo);
                    ListView lvReport = (ListView)findViewById(R.id.lvReport);
                    lvReport.setAdapter(adapterCartera);
                    lvReport.setBackgroundResource(R.drawable.cajadeinformacion);
                    lvReport.setPadding(45,45,45,60);
                }
                else if (res[0].indexOf("***RE171") > 0) {
                    Toast.makeText(_This, "Valor a abonar no válido", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(_This, "Error recibiendo respuesta, por favor validar antes de reintentar.", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Splits on every literal occurrence and keeps empty pieces: split("a+b+c+d", "+") gives four
     * elements, and text without the separator gives one. Each piece is printed to standard
     * output.
     */
    public String[] split(String original, String separator) {
        Vector<String> nodes = new Vector<String>();
        int index = original .indexOf(separator);

        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }

        nodes.addElement(original);

        String[] result = new String[nodes.size()];

        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = nodes.elementAt(loop);
                System.out.println(loop+":"+result[loop]);
            }
        }
        return result;
    }
}
