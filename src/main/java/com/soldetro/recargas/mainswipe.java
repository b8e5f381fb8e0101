/*
 * Hosts the main screen as five icon-only tabs, each starting an activity with the UName and Pass
 * extras; the Details tab also receives Credit. The tab tags act as lookup keys: setPrintPG finds
 * the activity under "First Tab" and casts it to charges, so that tag must stay tied to the
 * charges tab. Back moves the whole task to the background instead of closing it.
 */
package com.soldetro.recargas;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

public class mainswipe extends TabActivity {
    String UName;
    String Pass;
    ViewPager Tab;
    ActionBar actionBar;
    public Details _Details;
    public charges _Charges;
    public purchases _purchases;
    public sales _sales;
    public chargeresult _chargeresult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainswipe);

        Bundle extras = getIntent().getExtras();
        UName = extras.getString("UName");
        Pass = extras.getString("Pass");

        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        Resources resTab = getResources();

        // Tab order follows the addTab calls below, not the variable numbers: Details, charges,
        // purchases, sales, resume.
        TabHost.TabSpec tabSpec0 = tabHost.newTabSpec("Zero Tab");
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("First Tab");
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Second Tab");
        TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("Third tab");
        TabHost.TabSpec tabSpec5 = tabHost.newTabSpec("Fourth tab");

        tabSpec0.setIndicator("", resTab.getDrawable(R.drawable.tabgeneral));
        // Intent to plug in the tab-spec
        Intent inIntent0 = new Intent(mainswipe.this, Details.class);
        // Pass relevant information to the intent
        inIntent0.putExtra("UName", UName);
        inIntent0.putExtra("Pass", Pass);
        // Credit is forwarded from this activity's own launch extras.
        inIntent0.putExtra("Credit", extras.getString("Credit"));
        tabSpec0.setContent(inIntent0);

        tabSpec1.setIndicator("", resTab.getDrawable(R.drawable.tabcargar));
        // Intent to plug in the tab-spec
        Intent inIntent1 = new Intent(mainswipe.this, charges.class);
        // Pass relevant information to the intent
        inIntent1.putExtra("UName", UName);
        inIntent1.putExtra("Pass", Pass);
        tabSpec1.setContent(inIntent1);

        tabSpec2.setIndicator("", resTab.getDrawable(R.drawable.tabcompras));
        // Intent to plug in the tab-spec
        Intent inIntent2 = new Intent(mainswipe.this, purchases.class);
        // Pass relevant information to the intent
        inIntent2.putExtra("UName", UName);
        inIntent2.putExtra("Pass", Pass);
        tabSpec2.setContent(inIntent2);

        tabSpec4.setIndicator("", resTab.getDrawable(R.drawable.tabventas));
        // Intent to plug in the tab-spec
        Intent inIntent4 = new Intent(mainswipe.this, sales.class);
        // Pass relevant information to the intent
        inIntent4.putExtra("UName", UName);
        inIntent4.putExtra("Pass", Pass);
        tabSpec4.setContent(inIntent4);

        tabSpec5.setIndicator("", resTab.getDrawable(R.drawable.resumen));
        // Intent to plug in the tab-spec
        Intent inIntent5 = new Intent(mainswipe.this, resume.class);
        // Pass relevant information to the intent
        inIntent5.putExtra("UName", UName);
        inIntent5.putExtra("Pass", Pass);
        tabSpec5.setContent(inIntent5);

        tabHost.addTab(tabSpec0);
        tabHost.addTab(tabSpec1);
        tabHost.addTab(tabSpec2);
         tabHost.addTab(tabSpec4);
         tabHost.addTab(tabSpec5);

    }

    /**
     * Passes reprint data to the charges tab's ReimprimirAnteriores; it depends on that tab's
     * activity existing under the "First Tab" tag.
     */
    public void setPrintPG(String Time, String OP, String Number, String Value, String Code) {

        ((charges) getLocalActivityManager().getActivity("First Tab")).ReimprimirAnteriores(Time, OP, Number, Value, Code);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }


}
