/*
 * Searches users by the typed name and lists each with two amounts, cartera and mora; tapping a
 * row opens Cartera_Activity for that user. A button click sends a RecargasSocket request carrying
 * the search text and the login credentials, then starts a one-second Timer whose task posts
 * Timer_Tick to the UI thread. Timer_Tick waits until the shared Done flag reads 1, splits the
 * reply in Res on ';' and then '+', and fills three parallel arrays that back the list. Coming
 * back from the opened screen repeats the search.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CarteraUsuarios extends Activity {
    /**
     * _Users, _Cartera and _Mora are parallel: index n of each describes the same reply entry, and
     * a tapped list position n reads all three at n.
     */
    String[] _Users;
    String[] _Cartera;
    String[] _Mora;

    String Res = "";
    String Pass;
    String UName;
    Context _This;
    Button bLoadUsers;
    /**
     * Done is the handshake with the socket task. Each request resets it to 0, Timer_Tick handles
     * Res only once it reads 1, and then sets it back to 0 so one reply is handled once.
     */
    Integer Done = 0;
    Timer myTimer;
    private static final int USER_ACTIONS = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartera_usuarios);
        _This = this;
        Bundle ParamLogin = getIntent().getExtras();
        // These credentials are forwarded unchanged in the tkn field of every request and to the
        // detail screen.
        UName = ParamLogin.getString("UNameC");
        Pass = ParamLogin.getString("PassC");
        bLoadUsers = (Button)findViewById(R.id.button3);
        bLoadUsers.setOnClickListener(this::bSearchUser);
    }

    public boolean isConnected(){
        boolean connected = false;
        try{
            ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo red = connec.getActiveNetworkInfo();
            if (red !=null && red.isConnected()){
                connected = true;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(_This, e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return connected;
    }

    /**
     * Does nothing when there is no connection; the keyboard is hidden first so it doesn't cover
     * the list.
     */
    void bSearchUser(View V){
        hideKeyBoard(V);
        if (isConnected())
        {
            try
            {
                ProgressBar pbl = (ProgressBar) findViewById(R.id.PBLLoadingCartera);
                TextView tuser = (TextView) findViewById(R.id.tUNameCartera);
                pbl.setVisibility(View.VISIBLE);
                Done = 0;
                Res = "";
                RecargasSocket s = new RecargasSocket();
                // p carries the typed search text; tkn joins the user name, the password and the
                // request code 16 with '*'.
                s.Data = "o=&a=&p=" + tuser.getText() + "&pt=&d=3&tkn=" + UName
                        + "*" + Pass + "*16";
                // The activity reference and wAct are set before execute() so they are in place
                // when the task runs.
                s.vwCarteraUsuarios = this;
                s.wAct = 7;
                s.execute();
                // Cancelling the previous timer keeps a single poller; without it every search
                // would add another task ticking each second.
                if (myTimer != null) myTimer.cancel();
                myTimer = new Timer();
                // First tick at delay 0, then every 1000 ms. The timer isn't stopped when the
                // reply arrives, so it keeps posting idle ticks until the next search or
                // onDestroy.
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, 1000);
            }
            catch (Exception e){
                Toast.makeText(_This, e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    private final Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (Done == 1)
            {
                Done = 0;
                try {
                    ProgressBar pbl = (ProgressBar) findViewById(R.id.PBLLoadingCartera);
                    pbl.setVisibility(View.GONE);
                    String[] res = split(Res, ";");
                    // indexOf > 0 needs the marker after at least one leading character; a reply
                    // that starts with ***RE160 takes the error branch.
                    if (res[0].indexOf("***RE160") > 0) {

                        if (res.length > 1)
                        {
                            // Sizes allow for the header entry and a trailing empty piece.
                            // Example: Res "x***RE160;ana+5000+200;" splits into 3 pieces, so the
                            // arrays get 1 slot, i=1 fills slot 0, and the empty piece at i=2 has
                            // no '+'.
                            _Users = new String[res.length - 2];
                            _Cartera = new String[res.length - 2];
                            _Mora = new String[res.length - 2];
                        }
                        else
                        {
                            _Users = new String[0];
                            _Cartera = new String[0];
                            _Mora = new String[0];
                        }
                        for (int i = 1; i < res.length; i++) {
                            // Only entries with '+' past index 1 are split into user, cartera and
                            // mora; any other entry leaves its slots null.
                            if (res[i].indexOf("+") > 1) {
                                try {
                                    String[] temp = split(res[i], "+");
                                    _Users[i - 1] = temp[0];
                                    _Cartera[i - 1] = temp[1];
                                    _Mora[i - 1] = temp[2];
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(_This, "Error recibiendo respuesta, por favor validar antes de reintentar.", Toast.LENGTH_LONG).show();
                    }
                    // The adapter is rebuilt even after the error toast, from whatever the arrays
                    // hold at that moment.
                    rowUsersCarteraArrayAdapter adapterCartera = new rowUsersCarteraArrayAdapter(_This, _Users, _Cartera, _Mora);
                    ListView lvReport = (ListView) findViewById(R.id.lvUsuarios);
                    lvReport.setAdapter(adapterCartera);
                    lvReport.setBackgroundResource(R.drawable.cajadeinformacion);
                    lvReport.setPadding(45, 45, 45, 60);
                    lvReport.setOnItemClickListener((parent, view, position, id) -> {
                        try{

                            Toast.makeText(_This, "Usuario Seleccionado: "+ _Users[position], Toast.LENGTH_LONG).show();
                            Intent Report = new Intent();
                            Report.setClass(_This,Cartera_Activity.class);
                            Report.putExtra("UNameC",UName);
                            Report.putExtra("PassC", Pass);
                            Report.putExtra("UserName", _Users[position]);
                            Report.putExtra("Cartera", _Cartera[position]);
                            // USER_ACTIONS makes onActivityResult run the search again when the
                            // detail screen closes.
                            startActivityForResult(Report,USER_ACTIONS);
                        }
                        catch (Exception e){}

                    });

                }
                catch (Exception e){}
            }
        }
    };

    private void TimerMethod()
    {
        // Timer threads can't touch views, so the work is posted to the UI thread.
        runOnUiThread(Timer_Tick);
    }

    /**
     * Splits on every occurrence of the literal separator, keeping empty pieces: "a;b;" gives
     * ["a","b",""], and text without the separator gives a single element, so res[0] exists for
     * any input. Each piece is also printed to standard output.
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

    /**
     * Any failure, such as a null view, is caught so callers continue.
     */
    public void hideKeyBoard(View v){
        try{
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception e){}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling timer so it doesn't keep posting ticks to a destroyed activity.
        if (myTimer != null) myTimer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code. It passes null; hideKeyBoard's catch absorbs the failure of
        // reading a window token from it, so the search still runs with the text still in the
        // field.
        if (requestCode == USER_ACTIONS)
            bSearchUser(null);
    }
}
