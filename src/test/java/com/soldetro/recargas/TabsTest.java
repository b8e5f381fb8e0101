package com.soldetro.recargas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TabsTest extends AppTestBase {
	static View row(ListActivity tab, int position) {
		ListAdapter adapter = tab.getListView().getAdapter();
		return adapter.getView(position, null, tab.getListView());
	}

	static String rowText(ListActivity tab, int position, int id) {
		return row(tab.getListView(), position, id);
	}

	/** Each tab of mainswipe opens with the user's extras. */
	<T extends ListActivity> T tab(String tag, Class<T> screen) {
		mainswipe tabs = start(mainswipe.class, "UName", "tienda1", "Pass", "1234", "Credit", "50000");
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		return Robolectric.buildActivity(screen, shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent()).setup().get();
	}

	@Test
	public void purchasesShowLoads() {
		purchases tab = tab("Second Tab", purchases.class);
		waitFor(() -> tab.Started == 2);
		assertEquals(2, tab.getListView().getAdapter().getCount());
		assertEquals("$ 2380", rowText(tab, 0, R.id.lamrec));
		assertEquals("Comisión", rowText(tab, 0, R.id.ltyper));
		assertEquals("2026/12/01\r\n08:00:00 ", rowText(tab, 1, R.id.ldater));
		assertEquals("Carga", rowText(tab, 1, R.id.ltyper));
	}

	@Test
	public void salesAndSummaryShowNewCharge() {
		chargeresult charge = start(chargeresult.class, "UName", "tienda1", "Pass", "1234", "tAceptPhone", "3157654321",
				"tAceptAmount", "3000", "tAceptOper", "Movistar", "tPaquete", "null");
		charge.OperPos = 1;
		click(charge, "Aceptar");
		waitFor(() -> charge.findViewById(R.id.tAceptB3).getVisibility() == View.VISIBLE);

		sales tab = tab("Third tab", sales.class);
		waitFor(() -> tab.Started == 2);
		assertEquals(4, tab.getListView().getAdapter().getCount());
		assertEquals("3157654321", rowText(tab, 0, R.id.lamrec));
		assertEquals("  $ 3000 - Movistar", rowText(tab, 0, R.id.ltyper));
		ImageView refused = row(tab, 1).findViewById(R.id.icon);
		assertEquals(R.drawable.no, shadowOf(refused.getDrawable()).getCreatedFromResId());
		ImageView done = row(tab, 0).findViewById(R.id.icon);
		assertEquals(R.drawable.ok, shadowOf(done.getDrawable()).getCreatedFromResId());

		shadowOf(tab.getListView()).performItemClick(1);
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
		shadowOf(tab.getListView()).performItemClick(0);
		assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
		tab.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item_print));
		assertEquals("Intentando Reimprimir", ShadowToast.getTextOfLatestToast());

		resume summary = tab("Fourth tab", resume.class);
		waitFor(() -> summary.Started == 2);
		assertEquals("Total: $ 18000", rowText(summary, 0, R.id.lTotal));
		assertEquals("Total: $ 3000", rowText(summary, 1, R.id.lTotal));
		assertEquals("Fecha: 2026-12-11", rowText(summary, 2, R.id.lDate));
	}

	@Test
	public void closedScreensStopTheirTimers() {
		String[] user = {"UName", "tienda1", "Pass", "1234", "Credit", "50000"};
		ActivityController<purchases> bought = open(purchases.class, user);
		ActivityController<sales> sold = open(sales.class, user);
		ActivityController<resume> summary = open(resume.class, user);
		ActivityController<charges> charge = open(charges.class, user);
		ActivityController<Details> account = open(Details.class, user);
		ActivityController<MainActivity> login = open(MainActivity.class);
		for (ActivityController<?> screen : List.of(bought, sold, summary, charge, account, login)) screen.pause().stop().destroy();
		assertTrue(cancelled(bought.get().myTimer));
		assertTrue(cancelled(sold.get().myTimer));
		assertTrue(cancelled(summary.get().myTimer));
		assertTrue(cancelled(charge.get().myTimer));
		assertTrue(cancelled(charge.get().printerTimer));
		assertTrue(cancelled(account.get().myTimer));
		assertTrue(cancelled(login.get().myTimer));
	}

	@Test
	public void reprintOfASalePrintsItsData() {
		charges screen = start(charges.class, "UName", "tienda1", "Pass", "1234");
		screen.pl.connect("00:11:22:33:44:55");
		screen.ReimprimirAnteriores("2026/12/11 15:45:00", "Tigo", "3009876543", "10000", "4000102");
		String printed = printedText();
		assertTrue(printed.contains("Fecha: 2026/12/11 15:45:00\r\nOperador: Tigo\r\nNumero: 3009876543\r\nValor: 10000\r\n"));
		assertTrue(printed.contains("Codigo de Operacion:\r\n4000102"));
	}
}
