/*
 * Search lists one distributor's users with debts, opening a user shows loans and payments, and a
 * confirmed payment of 5000 lowers a 20000 debt to 15000 once the search reloads. A payment of 500
 * is refused before any dialog and one of 90000 after confirming.
 */
package com.soldetro.recargas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CarteraTest extends AppTestBase {
	/**
	 * Starts the search with distributor credentials and waits until the result list gets an
	 * adapter.
	 */
	CarteraUsuarios searchDebts() {
		CarteraUsuarios debts = start(CarteraUsuarios.class, "UNameC", "distri1", "PassC", "abcd");
		click(debts, "Buscar");
		ListView list = debts.findViewById(R.id.lvUsuarios);
		waitFor(() -> list.getAdapter() != null);
		return debts;
	}

	Cartera_Activity openUser(CarteraUsuarios debts) {
		ListView list = debts.findViewById(R.id.lvUsuarios);
		shadowOf(list).performItemClick(0);
		// Tapping row 0 must start the movements screen for that user; the test builds it from the
		// same intent.
		Intent request = shadowOf(debts).getNextStartedActivity();
		assertEquals("tienda1", request.getStringExtra("UserName"));
		Cartera_Activity movements = Robolectric.buildActivity(Cartera_Activity.class, request).setup().get();
		ListView report = movements.findViewById(R.id.lvReport);
		waitFor(() -> report.getAdapter() != null);
		return movements;
	}

	void pay(Cartera_Activity movements, String amount) {
		type(movements, R.id.tAbonoCartera, amount);
		click(movements, "Abonar");
		confirm();
		// The spinner going away marks the end of the payment request, accepted or not.
		waitFor(() -> movements.findViewById(R.id.PBLLoading).getVisibility() == android.view.View.GONE);
	}

	@Test
	public void paymentLowersTheDebt() {
		CarteraUsuarios debts = searchDebts();
		ListView list = debts.findViewById(R.id.lvUsuarios);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("tienda1", row(list, 0, R.id.lUserName));
		assertEquals("Cartera: $ 20000", row(list, 0, R.id.lCartera));
		assertTrue(row(list, 0, R.id.lMora).matches("Días Mora: \\d+"));
		// Kept to check that reloading after the payment cancels the search's first timer.
		Timer firstSearch = debts.myTimer;

		Cartera_Activity movements = openUser(debts);
		assertEquals("$ 20000", text(movements, R.id.lAllCartera));
		ListView report = movements.findViewById(R.id.lvReport);
		assertEquals(2, report.getAdapter().getCount());
		assertEquals("$30000", row(report, 0, R.id.tPrestamo));
		assertEquals("$10000", row(report, 1, R.id.tAbono));
		assertEquals("$20000", row(report, 1, R.id.tLVCartera));

		Timer listing = movements.myTimer;
		pay(movements, "5000");
		assertTrue(cancelled(listing));
		assertEquals("Abono realizado Correctamente", ShadowToast.getTextOfLatestToast());
		assertTrue(movements.isFinishing());
		// Hands the movements result back to the search screen, so the list reloads: 20000 - 5000
		// shows 15000.
		shadowOf(debts).receiveResult(shadowOf(debts).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(movements).getResultIntent());
		waitFor(() -> row(list, 0, R.id.lCartera).equals("Cartera: $ 15000"));
		assertTrue(cancelled(firstSearch));
	}

	@Test
	public void invalidPaymentsAreRefused() {
		Cartera_Activity movements = openUser(searchDebts());
		// 500 is refused at once without a dialog; 90000, above the 20000 owed, reaches the dialog
		// but is refused after confirming, and the screen stays open.
		type(movements, R.id.tAbonoCartera, "500");
		click(movements, "Abonar");
		assertEquals("Valor no Válido", ShadowToast.getTextOfLatestToast());
		pay(movements, "90000");
		assertEquals("Valor a abonar no válido", ShadowToast.getTextOfLatestToast());
		assertTrue(!movements.isFinishing());
	}
}
