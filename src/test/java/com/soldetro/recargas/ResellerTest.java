/*
 * Wrong passwords, plain seller accounts and an unreachable portal are refused with messages;
 * accounts without a coordinates card go straight in, those with one must type two card values,
 * and a third wrong try blocks the account. Saved credentials skip typing and are dropped when
 * they stop working. The last test walks the panel's users list, loads list and exit.
 */
package com.soldetro.recargas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ResellerTest extends AppTestBase {
	/**
	 * Value for each coordinate label the screen can ask for, keyed as the label reads after the
	 * prompt text.
	 */
	static final Map<String, String> CARD = Map.of("[A01]", "4821", "[A02]", "1937", "[B01]", "7264", "[B02]", "5518", "[C01]", "3095", "[C02]", "6640");

	/**
	 * Types and clicks without waiting; callers wait for the outcome they expect.
	 */
	static ResellerActivity logIn(String user, String password) {
		ResellerActivity panel = start(ResellerActivity.class);
		type(panel, R.id.tUserNm, user);
		type(panel, R.id.tPassWd, password);
		click(panel, "Ingresar");
		return panel;
	}

	static Intent loggedIn(ResellerActivity panel) {
		// Waits for any started screen, then checks it is the panel and carries a session cookie.
		waitFor(() -> shadowOf(panel).peekNextStartedActivity() != null);
		Intent next = shadowOf(panel).getNextStartedActivity();
		assertEquals(LoguedResellerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("Cookies").startsWith("PHPSESSID="));
		return next;
	}

	/** Logs in again with saved credentials, the quickest way to a panel session. */
	static Intent savedLogIn(String user, String password) {
		// commit writes at once, so the screen started next reads these credentials.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("UserName", user).putString("PassWord", password).commit();
		ResellerActivity panel = start(ResellerActivity.class);
		click(panel, "Ingresar");
		return loggedIn(panel);
	}

	static void enterCoordinates(ResellerActivity panel, boolean right) {
		// Coordinate fields exist only once the card step is shown; the hidden spinner means the
		// previous answer has arrived.
		waitFor(() -> panel.findViewById(R.id.tCoord1) != null && panel.findViewById(R.id.PBLLoading).getVisibility() != android.view.View.VISIBLE);
		String first = text(panel, R.id.tCoord1).replace("Ingrese Coordenadas ", "");
		String second = text(panel, R.id.tCoord2).replace("Ingrese Coordenadas ", "");
		// A wrong try changes only the first value to 0000; the second is always the card's.
		type(panel, R.id.tCoor1, right ? CARD.get(first) : "0000");
		type(panel, R.id.tCoor2, CARD.get(second));
		click(panel, "Ingresar");
	}

	@Test
	public void badPasswordAndPlainSellerStayOut() {
		ResellerActivity panel = logIn("distri1", "mala");
		// A wrong password gives one message; a plain seller's right credentials give another, and
		// no panel opens.
		waitFor(() -> !text(panel, R.id.lUPEr).isEmpty());
		assertEquals("Error de Usuario o Contraseña", text(panel, R.id.lUPEr));
		type(panel, R.id.tUserNm, "tienda1");
		type(panel, R.id.tPassWd, "1234");
		click(panel, "Ingresar");
		waitFor(() -> text(panel, R.id.lUPEr).startsWith("Intento"));
		assertEquals("Intento de Ingreso de Usuario en Panel Reseller", text(panel, R.id.lUPEr));
		assertEquals(null, shadowOf(panel).getNextStartedActivity());
	}

	@Test
	public void unreachablePanelShowsError() {
		// Swaps the default trust store for this test so the portal connection fails; the finally
		// puts the old value back for later tests.
		String trusted = System.getProperty("javax.net.ssl.trustStore");
		System.setProperty("javax.net.ssl.trustStore", "stubs/ninguno.p12");
		try {
			ResellerActivity panel = logIn("distri2", "efgh");
			waitFor(() -> !text(panel, R.id.lUPEr).isEmpty());
			assertEquals("Error al Ingresar", text(panel, R.id.lUPEr));
			assertEquals(android.view.View.GONE, panel.findViewById(R.id.PBLLoading).getVisibility());
		} finally {
			System.setProperty("javax.net.ssl.trustStore", trusted);
		}
	}

	@Test
	public void resellerWithoutCardGoesStraightIn() {
		ResellerActivity panel = logIn("distri2", "efgh");
		((CheckBox) panel.findViewById(R.id.cSavePass)).setChecked(true);
		// Ticked after clicking but before the answer, and the password still ends up saved.
		Intent next = loggedIn(panel);
		assertEquals("distri2", next.getStringExtra("UserName"));
		assertEquals("efgh", PreferenceManager.getDefaultSharedPreferences(panel).getString("PassWord", ""));
	}

	@Test
	public void coordinatesCardLetsRightValuesIn() {
		ResellerActivity panel = logIn("distri1", "abcd");
		enterCoordinates(panel, false);
		waitFor(() -> text(panel, R.id.lUPEr).equals("Error de Coordenadas"));
		enterCoordinates(panel, true);
		loggedIn(panel);
	}

	@Test
	public void wrongCoordinatesBlockTheCard() {
		ResellerActivity panel = logIn("distri1", "abcd");
		// Two wrong tries each give the coordinates error, with the label cleared between them so
		// the next wait sees a new message; the third blocks the card.
		for (int i = 0; i < 2; i++) {
			enterCoordinates(panel, false);
			waitFor(() -> text(panel, R.id.lUPEr).equals("Error de Coordenadas"));
			type(panel, R.id.lUPEr, "");
		}
		enterCoordinates(panel, false);
		waitFor(() -> text(panel, R.id.lUPEr).equals("Coordenadas Bloqueadas"));

		// A saved log in of the blocked user closes the app with a toast.
		PreferenceManager.getDefaultSharedPreferences(panel).edit().putString("UserName", "distri1").putString("PassWord", "abcd").commit();
		ResellerActivity again = start(ResellerActivity.class);
		click(again, "Ingresar");
		waitFor(again::isFinishing);
		assertEquals("La Aplicación se ha cerrado por que el usuario se encuentra bloqueado.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedCredentialsLogInAgain() {
		Intent next = savedLogIn("distri1", "abcd");
		assertEquals("distri1", next.getStringExtra("UserName"));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("UserName", "distri1").putString("PassWord", "vieja").commit();
		ResellerActivity panel = start(ResellerActivity.class);
		// Saved credentials leave the save box ticked; when the saved password no longer works the
		// screen closes and the saved user name is cleared.
		assertTrue(((CheckBox) panel.findViewById(R.id.cSavePass)).isChecked());
		click(panel, "Ingresar");
		waitFor(panel::isFinishing);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(panel).getString("UserName", "x"));
	}

	@Test
	public void passwordShowsAndBackReturnsToStart() {
		ResellerActivity panel = start(ResellerActivity.class);
		click(panel, "Mostrar / Ocultar Contraseña");
		// The toggle switches between visible and hidden password input types; Volver opens the
		// start screen.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) panel.findViewById(R.id.tPassWd)).getInputType());
		click(panel, "Mostrar / Ocultar Contraseña");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) panel.findViewById(R.id.tPassWd)).getInputType());
		click(panel, "Volver");
		assertEquals(StartMainActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void usersListOpensUserActions() {
		LoguedResellerActivity users = Robolectric.buildActivity(LoguedResellerActivity.class, savedLogIn("distri1", "abcd")).setup().get();
		ListView menu = users.findViewById(R.id.lvMenu);
		ListView data = users.findViewById(R.id.lvData);
		// Three menu entries; the users list has two rows, and tapping row 1 opens actions for the
		// second user with the same cookie. The loads list then shows two rows, the first with
		// value 20000 and kind Contado; the third entry opens the start screen.
		assertEquals(3, menu.getAdapter().getCount());
		shadowOf(menu).performItemClick(0);
		waitFor(() -> data.getAdapter() != null);
		assertEquals(2, data.getAdapter().getCount());
		assertEquals("tienda1", row(data, 0, R.id.lUserName));
		assertEquals("Saldo: $ 50000", row(data, 0, R.id.lCredit));
		shadowOf(data).performItemClick(1);
		Intent actions = shadowOf(users).getNextStartedActivity();
		assertEquals(UserActionsActivity.class.getName(), actions.getComponent().getClassName());
		assertEquals("tienda2", actions.getStringExtra("UserName"));
		assertTrue(actions.getStringExtra("Cookies").startsWith("PHPSESSID="));

		shadowOf(menu).performItemClick(1);
		waitFor(() -> data.getAdapter().getCount() == 2 && row(data, 0, R.id.lCredit).equals("20000"));
		assertEquals("tienda2", row(data, 0, R.id.lUserName));
		assertEquals("Contado", row(data, 0, R.id.lState));

		shadowOf(menu).performItemClick(2);
		assertEquals(StartMainActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
	}
}
