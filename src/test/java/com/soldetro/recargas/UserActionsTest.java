package com.soldetro.recargas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserActionsTest extends AppTestBase {
	UserActionsActivity open(String user) {
		String cookies = ResellerTest.savedLogIn("distri1", "abcd").getStringExtra("Cookies");
		UserActionsActivity actions = start(UserActionsActivity.class, "Cookies", cookies, "UserName", user);
		waitFor(() -> !UserActionsActivity.itsBusy);
		return actions;
	}

	/** Presses an action with an amount, accepts its dialog and waits for the details to reload. */
	String act(UserActionsActivity actions, String button, String amount) {
		type(actions, R.id.tAmount, amount);
		click(actions, button);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		confirm();
		waitFor(() -> !UserActionsActivity.itsBusy && actions.findViewById(R.id.PBLLoading).getVisibility() == View.GONE);
		return message;
	}

	@Test
	public void loadsPaymentsAndStateReachThePanel() {
		UserActionsActivity actions = open("tienda1");
		assertEquals("$ 50000", text(actions, R.id.tCredit));
		assertEquals("Contado", text(actions, R.id.bAct1));
		assertEquals(View.VISIBLE, actions.findViewById(R.id.bcCredito).getVisibility());

		assertTrue(act(actions, "Contado", "10000").startsWith("Se realizará la carga por valor de '10000'"));
		assertEquals("Acción Realizada Correctamente.", ShadowToast.getTextOfLatestToast());
		assertEquals("$ 60500", text(actions, R.id.tCredit));

		((ToggleButton) actions.findViewById(R.id.tgComision)).setChecked(false);
		assertTrue(act(actions, "Crédito", "5000").startsWith("Se realizará la carga a Crédito"));
		assertEquals("$ 65500", text(actions, R.id.tCredit));

		assertTrue(act(actions, "Abono", "3000").startsWith("Se realizará un Abono a Cartera por valor de '3000'"));
		assertEquals("Acción Realizada Correctamente.", ShadowToast.getTextOfLatestToast());

		type(actions, R.id.tAmount, "1000");
		click(actions, "-");
		act(actions, "Contado", text(actions, R.id.tAmount));
		assertEquals("$ 64500", text(actions, R.id.tCredit));

		actions.findViewById(R.id.tgState).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Se cambiará el estado a 'Bloqueado'"));
		confirm();
		waitFor(() -> !UserActionsActivity.itsBusy && actions.findViewById(R.id.PBLLoading).getVisibility() == View.GONE);
		assertFalse(((ToggleButton) actions.findViewById(R.id.tgState)).isChecked());

		CarteraUsuarios debts = start(CarteraUsuarios.class, "UNameC", "distri1", "PassC", "abcd");
		click(debts, "Buscar");
		ListView list = debts.findViewById(R.id.lvUsuarios);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Cartera: $ 22000", row(list, 0, R.id.lCartera));
	}

	@Test
	public void loadShowsInUsersPurchases() {
		UserActionsActivity actions = open("tienda2");
		assertEquals("Cargar", text(actions, R.id.bAct1));
		assertEquals(View.GONE, actions.findViewById(R.id.bcCredito).getVisibility());
		act(actions, "Cargar", "2000");
		assertEquals("$ 22100", text(actions, R.id.tCredit));

		purchases bought = start(purchases.class, "UName", "tienda2", "Pass", "5678");
		waitFor(() -> bought.Started == 2);
		assertEquals("$ 100", TabsTest.rowText(bought, 0, R.id.lamrec));
		assertEquals("$ 2000", TabsTest.rowText(bought, 1, R.id.lamrec));
		assertEquals("Carga", TabsTest.rowText(bought, 1, R.id.ltyper));
	}

	@Test
	public void panelRefusalsShowTheirMessage() {
		UserActionsActivity actions = open("tienda2");
		act(actions, "Cargar", "10000000");
		assertEquals("Crédito Insuficiente", ShadowToast.getTextOfLatestToast());
		act(actions, "Cargar", "-90000");
		assertEquals("El Usuario no tiene Crédito Suficiente.", ShadowToast.getTextOfLatestToast());
		act(actions, "Cargar", "0");
		assertEquals("El monto no puede ser (0).", ShadowToast.getTextOfLatestToast());
		assertEquals("$ 20000", text(actions, R.id.tCredit));
	}
}
