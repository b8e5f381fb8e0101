/*
 * Covers operator choice by prefix, amount formatting, contact number cleanup, input and network
 * checks, an accepted charge with receipt and printing, a refused charge and the package list. The
 * printer is a paired device picked through ListPairedDevicesActivity, and printed text is read
 * back from captured standard output. Each charge runs chargeresult separately and its result is
 * handed back to charges by hand.
 */
package com.soldetro.recargas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class ChargesTest extends AppTestBase {
	charges openCharges() {
		charges screen = start(charges.class, "UName", "tienda1", "Pass", "1234");
		// sppaq stays null until the screen builds its packages spinner; waiting for it keeps
		// tests off a half-ready screen.
		waitFor(() -> screen.sppaq != null);
		return screen;
	}

	/** Sends the charge screen's request through chargeresult and hands its result back. */
	chargeresult recharge(charges screen, String phone, String amountButton) {
		type(screen, R.id.tPhone, phone);
		if (amountButton != null) click(screen, amountButton);
		click(screen, "Recargar");
		Intent request = shadowOf(screen).getNextStartedActivity();
		chargeresult result = Robolectric.buildActivity(chargeresult.class, request).setup().get();
		click(result, "Aceptar");
		// tAceptB3 turning visible marks that the charge answer has been shown.
		waitFor(() -> result.findViewById(R.id.tAceptB3).getVisibility() == View.VISIBLE);
		// Only accepted charges are handed back; a refused one leaves charges untouched, phone
		// number included.
		if (shadowOf(result).getResultCode() == Activity.RESULT_OK) {
			shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(result).getResultIntent());
		}
		return result;
	}

	void connectPrinter(charges screen) {
		// Pairs one device, picks it from the list and feeds the picker's result back; the printer
		// button shows once the address is taken.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Impresora");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		shadowOf(screen).clickMenuItem(R.id.selprinter);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ListPairedDevicesActivity list = Robolectric.buildActivity(ListPairedDevicesActivity.class, pick).setup().get();
		shadowOf(list.getListView()).performItemClick(0);
		shadowOf(screen).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor(() -> screen.bPrinter.getVisibility() == View.VISIBLE);
	}

	@Test
	public void prefixPicksOperator() {
		charges screen = openCharges();
		Spinner operators = screen.findViewById(R.id.spinner1);
		type(screen, R.id.tPhone, "300");
		// Prefix 300 selects position 2, 3151 position 1 and 3041012 position 12; a full ten-digit
		// number also sets the operator name and id.
		assertEquals(2, operators.getSelectedItemPosition());
		type(screen, R.id.tPhone, "3151");
		assertEquals(1, operators.getSelectedItemPosition());
		type(screen, R.id.tPhone, "3041012");
		assertEquals(12, operators.getSelectedItemPosition());
		type(screen, R.id.tPhone, "3101234567");
		waitFor(() -> "Claro".equals(screen._OperName));
		assertEquals(1, screen._OperID);
	}

	@Test
	public void amountIsFormatted() {
		charges screen = openCharges();
		click(screen, "20.000");
		// Amounts show a comma every three digits: 12345 becomes 12,345.
		assertEquals("20,000", text(screen, R.id.tValor));
		type(screen, R.id.tValor, "12345");
		assertEquals("12,345", text(screen, R.id.tValor));
	}

	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers every query with one row; MatrixCursor rejects rows whose length differs
			// from the projection, so the screen must ask for two columns.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"+57 (310) 555-1234", 2});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactNumberIsCleaned() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "com.android.contacts";
		// Registered under the contacts authority, so the screen's query for the picked data URI
		// reaches this provider.
		Robolectric.buildContentProvider(Contacts.class).create(info);
		charges screen = openCharges();
		click(screen, "Contactos");
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		// Country code, spaces, brackets and hyphen are dropped: +57 (310) 555-1234 becomes
		// 3105551234.
		assertEquals("3105551234", text(screen, R.id.tPhone));
	}

	@Test
	public void rechargeValidatesNumberAmountAndNetwork() {
		charges screen = openCharges();
		// Six digits fail the number check and an empty amount the value check, neither starting
		// chargeresult; with the network removed a valid request only sets the lUP message.
		type(screen, R.id.tPhone, "310123");
		click(screen, "1.000");
		click(screen, "Recargar");
		assertEquals("Número no Válido.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.tPhone, "3101234567");
		type(screen, R.id.tValor, "");
		click(screen, "Recargar");
		assertEquals("Valor no Válido.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(screen, "1.000");
		click(screen, "Recargar");
		assertEquals("No hay Conexión a Internet", text(screen, R.id.lUP));
	}

	@Test
	public void acceptedChargeBuildsReceiptAndPrints() {
		charges screen = openCharges();
		connectPrinter(screen);
		assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(screen).getString("PMAC", ""));
		chargeresult result = recharge(screen, "3101234567", "5.000");
		String shown = text(result, R.id.lUP2);
		assertTrue(shown, shown.startsWith("Carga Realizada Correctamente\r\nCódigo de Operador: "));
		// The operator code is the last word of the success text and must also appear in the
		// stored receipt.
		String code = shown.substring(shown.lastIndexOf(' ') + 1);
		assertEquals("", text(screen, R.id.tPhone));
		assertTrue(screen.lastInvoice.contains("Operador: Claro\r\nNumero: 3101234567\r\nValor: 5000\r\n"));
		assertTrue(screen.lastInvoice.contains(code));
		// Confirming prints the receipt; the buffer is reset before the reprint menu, the test
		// page and the print button so each check sees only its own output.
		confirm();
		assertTrue(printedText().contains("Numero: 3101234567"));
		printed.reset();
		shadowOf(screen).clickMenuItem(R.id.reimpr);
		assertTrue(printedText().contains("Codigo de Operacion:\r\n" + code));
		printed.reset();
		shadowOf(screen).clickMenuItem(R.id.testprinter);
		assertTrue(printedText().contains("Estado: Prueba"));
		printed.reset();
		click(screen, "Imprimir");
		assertTrue(printedText().contains("Numero: 3101234567"));
	}

	@Test
	public void chargeKeepsItsResultWhenTheScreenPauses() {
		String[] charge = {"UName", "tienda1", "Pass", "1234", "tAceptPhone", "3101234567", "tAceptAmount", "2000", "tAceptOper", "Claro", "tPaquete", "null"};
		ActivityController<chargeresult> unsent = open(chargeresult.class, charge);
		// Pausing before Aceptar finishes the screen; after Aceptar, pause and stop do not, and
		// the answer still arrives as RESULT_OK. Destroying it cancels its timer.
		unsent.pause();
		assertTrue(unsent.get().isFinishing());

		ActivityController<chargeresult> controller = open(chargeresult.class, charge);
		chargeresult result = controller.get();
		click(result, "Aceptar");
		controller.pause().stop();
		assertFalse(result.isFinishing());
		waitFor(() -> result.findViewById(R.id.tAceptB3).getVisibility() == View.VISIBLE);
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		controller.destroy();
		assertTrue(cancelled(result.myTimer));
	}

	@Test
	public void refusedChargeShowsServerMessage() {
		charges screen = openCharges();
		// 60000 with no amount button: the shown message begins Saldo Insuficiente, the result is
		// RESULT_CANCELED and the phone number stays on charges.
		type(screen, R.id.tValor, "60000");
		chargeresult result = recharge(screen, "3001234567", null);
		assertTrue(text(result, R.id.lUP2).startsWith("Saldo Insuficiente\r\nCódigo de Transacción:"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
		assertEquals("3001234567", text(screen, R.id.tPhone));
	}

	@Test
	public void packagesAreCachedFilteredAndCharged() {
		charges screen = openCharges();
		String cached = PreferenceManager.getDefaultSharedPreferences(screen).getString("Paquetes", "");
		// The first load stores the package list in the Paquetes preference.
		assertTrue(cached.startsWith("OK***RE610;"));
		Spinner operators = screen.findViewById(R.id.spinner1);
		// Position 5 shows the packages spinner with 8 entries; tapping an operator image cuts it
		// to 2.
		operators.setSelection(5);
		waitFor(() -> screen.sppaq.getVisibility() == View.VISIBLE);
		assertEquals(8, screen.sppaq.getCount());
		screen.findViewById(R.id.imgOperClaro).performClick();
		assertEquals(2, screen.sppaq.getCount());
		// Choosing entry 1 fills the value 25,000 and its description.
		screen.sppaq.setSelection(1);
		waitFor(() -> "25,000".equals(text(screen, R.id.tValor)));
		assertEquals("3 GB por 30 dias", text(screen, R.id.tPaqDesc));
		type(screen, R.id.tPhone, "3101234567");
		// A full number here leaves position 5 and the spinner as they were, so the prefix rule
		// does not override package mode.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(5, operators.getSelectedItemPosition());
		assertEquals(View.VISIBLE, screen.sppaq.getVisibility());
		chargeresult result = recharge(screen, "3101234567", null);
		assertTrue(text(result, R.id.lUP2).startsWith("Carga Realizada Correctamente"));
		// The srchudts menu clears the cached list to an empty string.
		shadowOf(screen).clickMenuItem(R.id.srchudts);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("Paquetes", "x"));
	}
}
