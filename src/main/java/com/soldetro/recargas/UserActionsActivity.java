/*
 * Shows one seller-portal user's credit, state and account type, and lets the operator load
 * credit, load on credit, record a portfolio payment, or block or activate that user. onCreate and
 * onResume copy the session cookie and user name from the intent extras into static fields and
 * call getDetails, which fetches the user record and spreads its "+"-separated reply over the
 * views. Each action button opens a confirmation dialog whose Aceptar handler builds form
 * parameters and hands them to sendAction, which posts them and then calls getDetails again to
 * refresh the screen. The static itsBusy flag keeps a second request from starting while one is
 * running, and isCredit, set by the button handlers, picks both the form field and the endpoint.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Vector;

public class UserActionsActivity extends Activity {

	/**
	 * True while a request is in flight; the request callbacks and the offline branches clear it.
	 * Being static, it is shared by every instance of this activity, so a request still running
	 * for a finished instance blocks a new one until its callback clears the flag.
	 */
	public static boolean itsBusy;
	/**
	 * Sent as the Cookie header of every request so the portal sees the existing session.
	 */
	public static String Cookies = "";
	/**
	 * Last response body; cleared before each request and overwritten by whichever callback runs.
	 */
	public static String htmlText = "";
	public static String UserName = "";
	/**
	 * 0 for a plain load, 1 for a load on credit, 2 for a portfolio payment; it is set before the
	 * dialog opens because the confirm handler and sendAction read it later.
	 */
	public int isCredit = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_actions);
		
        Bundle extras = getIntent().getExtras();		
		Cookies     = extras.getString("Cookies");
        UserName    = extras.getString("UserName");
        
        getDetails(UserName);
	}
    @Override
    protected void onResume()
    {
    	super.onResume();
        Bundle extras = getIntent().getExtras();		
		Cookies     = extras.getString("Cookies");
        UserName    = extras.getString("UserName");
        
        // On a fresh start onCreate has just called getDetails as well, so this second call
        // normally returns at once because itsBusy is still true.
        getDetails(UserName);
        
    }
    @Override
    public void onPause() {
        super.onPause();
        // The activity is closed whenever it leaves the foreground, so coming back needs a new
        // launch that carries the extras again.
        finish();
    }

    public void getDetails(final String userName) {
        if (itsBusy) {
            return;
        }
        itsBusy = true;
        findViewById(R.id.PBLLoading).setVisibility(View.VISIBLE);

        // Without a network the screen cannot show anything useful, so it is closed instead of
        // being left empty.
        if (isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient();
            htmlText = "";

            client.addHeader("Cookie", Cookies);
            // Redirects are not followed, so a 3xx reply from the portal is delivered as it is.
            client.setEnableRedirects(false);

            client.get("https://sellers.portal.example/main/getDeviceUser.php?un=" + userName, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    try {
                        // The failure body is only logged; the screen keeps whatever values it
                        // already showed.
                        htmlText = errorResponse != null ? new String(errorResponse) : "";
                        System.out.println(htmlText);
                        findViewById(R.id.PBLLoading).setVisibility(View.GONE);
                        itsBusy = false;

                    } catch (Exception ex) {
                    }

                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    htmlText = new String(response);

                    // The reply is expected to hold at least four "+"-separated fields: [1]
                    // credit, [2] state, [3] account type, with [0] unused here. For
                    // "x+1500+Activo+1" the screen shows "$ 1500", checks the state toggle, labels
                    // bAct1 "Contado" and shows the credit and payment buttons.
                    String[] datum = split(htmlText, "+");
                    // A shorter reply leaves every view unchanged and only releases the busy flag.
                    if (datum.length < 4) {
                        findViewById(R.id.PBLLoading).setVisibility(View.GONE);
                        itsBusy = false;
                        return;
                    }
                    ((TextView) findViewById(R.id.tCredit)).setText("$ " + datum[1]);
                    if (datum[2].startsWith("Activo")) {
                        ((ToggleButton) findViewById(R.id.tgState)).setChecked(true);
                    } else {
                        ((ToggleButton) findViewById(R.id.tgState)).setChecked(false);

                    }
                    // Only the exact value "1" counts as a credit account; any other value hides
                    // the two credit-only buttons.
                    if (datum[3].equals("1")) {
                        ((Button) findViewById(R.id.bAct1)).setText("Contado");
                        findViewById(R.id.bcCredito).setVisibility(View.VISIBLE);
                        findViewById(R.id.bcAbono).setVisibility(View.VISIBLE);
                    } else {
                        ((Button) findViewById(R.id.bAct1)).setText("Cargar");
                        findViewById(R.id.bcCredito).setVisibility(View.GONE);
                        findViewById(R.id.bcAbono).setVisibility(View.GONE);
                    }
                    findViewById(R.id.PBLLoading).setVisibility(View.GONE);
                    itsBusy = false;
                }
                @Override
                public void onRetry(int retryNo) {
                }
            });
        } else {
            findViewById(R.id.PBLLoading).setVisibility(View.GONE);
            itsBusy = false;
            finish();

        }
    }

    /**
     * Handlers for the three load buttons; each stores its mode in isCredit and passes the same
     * value to sendEvent for the prompt text.
     */
    public void sendCredit(View view) {
        isCredit = 0;
        sendEvent(0);
    }
    public void sendcCredit(View view) {
        isCredit = 1;
        sendEvent(1);
    }
    public void sendcAbono(View view) {
        isCredit = 2;
        sendEvent(2);
    }

    private void sendEvent(int isCr) {
        String Act = "la carga";
        if (isCr == 1) {
            Act = "la carga a Crédito";
        } else if (isCr == 2) {
            Act = "un Abono a Cartera";
        }

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Cargar").setMessage("Se realizará " + Act + " por valor de '" + (((EditText) findViewById(R.id.tAmount)).getText()) + "' al usuario '" + UserName + "'\r\n Desea Continuar?").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                RequestParams params = new RequestParams();

                params.put("u", UserName);
                params.put("action", "1");
                // The amount is read again when Aceptar is tapped, not taken from the prompt text.
                params.put("tAmmount", (((EditText) findViewById(R.id.tAmount)).getText()));
                params.put("tObserv", "Cargado desde Recargas - Dispositivo Android");
                // With the commission toggle unchecked the load is flagged to go without
                // commission; when it is checked, no such field is sent.
                if (!((ToggleButton) findViewById(R.id.tgComision)).isChecked()) {
                    params.put("cCargasinComision", "1");
                }
				// Only a load on credit posts its submit value as "buttoncr"; a plain load and a
				// portfolio payment both use "button".
				if (isCredit==1) {
					params.put("buttoncr", "Cargar");
				}
                else {
                	params.put("button", "Cargar");
                }
                sendAction(params);
            }
        }).setNegativeButton("Cancelar", null).show();
    }

    /**
     * A ToggleButton flips before its click handler runs, so the checked state read here is
     * already the state being requested.
     */
    public void changeStatus(View view) {
        String act = "Bloqueado";
        if (((ToggleButton) findViewById(R.id.tgState)).isChecked()) {
            act = "Activo";
        }
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Cambiar Estado").setMessage("Se cambiará el estado a '" + act + "' al usuario '" + UserName + "'\r\n Desea Continuar?").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                RequestParams params = new RequestParams();

                params.put("u", UserName);
                params.put("action", "2");
                // sState is "1" for Activo and "0" for Bloqueado, matching the label shown in the
                // dialog.
                if (!((ToggleButton) findViewById(R.id.tgState)).isChecked()) {
                    params.put("sState", "0");
                } else {
                    params.put("sState", "1");
                }
                params.put("button", "Cambiar");
                sendAction(params);
            }
        }).setNegativeButton("Cancelar", null).show();
    }

    /**
     * Posts an action form with the session cookie, then refreshes the user details whatever the
     * outcome.
     */
    private void sendAction(final RequestParams reqparams) {

        if (itsBusy) {
            return;
        }
        itsBusy = true;
        findViewById(R.id.PBLLoading).setVisibility(View.VISIBLE);
    	if (isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient();
            htmlText = "";
            client.addHeader("Cookie", Cookies);
            client.setEnableRedirects(false);

            String url = "https://sellers.portal.example/main/a.php?seller=app.example";
			// A portfolio payment goes to its own endpoint; isCredit is reset to 0 here so a later
			// request starts from a plain load unless a button sets it again.
			if (isCredit == 2) {
	            isCredit = 0;
	        	url = "https://sellers.portal.example/main/setCarteraPayment.php?seller=app.example";
			}
            client.post(url, reqparams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }
                @Override
                public void onFailure(int statusCode, Header[]headers, byte[] errorResponse, Throwable e) {
                    htmlText = errorResponse != null ? new String(errorResponse) : "";
                    System.out.println(htmlText);
                    // Outcome codes are read only in the failure path, by searching the body for
                    // "s=N&" starting past index 1. Codes are tested from 0 to 9 and the first
                    // match picks the toast, so a body containing "?s=3&" shows "El monto no puede
                    // ser (0).". If no code is found, no toast is shown.
                    if (htmlText.indexOf("s=0&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Acción Realizada Correctamente.", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=1&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Crédito Insuficiente", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=2&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "El Usuario no tiene Crédito Suficiente.", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=3&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "El monto no puede ser (0).", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=4&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Usuario no Encontrado.", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=5&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Estado Incorrecto.", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=6&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Grupo no Encontrado.", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=7&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Número no Permitido.", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=8&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Comisión no Válida.", Toast.LENGTH_LONG).show();
                    } else if (htmlText.indexOf("s=9&") > 1) {
                        Toast.makeText(UserActionsActivity.this, "Tarjeta con recaudo reciente, debe esperar 1 día para poder cambiarla.", Toast.LENGTH_LONG).show();
                    }
                    findViewById(R.id.PBLLoading).setVisibility(View.GONE);
                    itsBusy = false;

                    // itsBusy is cleared first because getDetails would otherwise return at once
                    // without refreshing.
                    getDetails(UserName);

                }
                @Override
                public void onSuccess(int statusCode, Header[]headers, byte[] response) {
                    // A successful reply shows no message; it is logged and the details are
                    // reloaded.
                    htmlText = new String(response);
                    System.out.println(htmlText);
                    findViewById(R.id.PBLLoading).setVisibility(View.GONE);
                    itsBusy = false;

                    getDetails(UserName);
                }
                @Override
                public void onRetry(int retryNo) {
                }
            });
        } else {
        	findViewById(R.id.PBLLoading).setVisibility(View.GONE);
            itsBusy = false;

            // Unlike getDetails, an offline action only shows a toast and leaves the screen open.
            Toast.makeText(this, "No hay Conexión a Internet", Toast.LENGTH_LONG).show();
        }

    }
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Puts a minus sign in front of the amount once, so "500" becomes "-500" and "-500" stays as
     * it is.
     */
    public void putLess(View view) {
        String amnt = ((EditText) findViewById(R.id.tAmount)).getText().toString();
        if (!amnt.startsWith("-")) {
            ((EditText) findViewById(R.id.tAmount)).setText("-" + amnt);
        }
    }

    /**
     * Splits on the literal separator text, not on a regular expression, which is why "+" can be
     * passed as it is. The last piece is always added, so "a+b+" gives ["a","b",""] and an empty
     * string gives [""]. Each piece is also printed to standard output.
     */
    public String[] split(String original, String separator) {
        Vector<String> nodes = new Vector();

        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }

        nodes.addElement(original);

        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = nodes.elementAt(loop);
                System.out.println(result[loop]);
            }
        }
        return result;
    }

}
