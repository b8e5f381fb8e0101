package com.soldetro.recargas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class SellerLoginTest extends AppTestBase {
	@Test
	public void launcherOpensBothApps() {
		StartMainActivity start = start(StartMainActivity.class);
		click(start, "Recargas");
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		click(start, "Reseller");
		assertEquals(ResellerActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rightLogInOpensTabsWithCredit() {
		MainActivity login = start(MainActivity.class);
		type(login, R.id.tUName, "tienda1");
		type(login, R.id.tPass, "1234");
		click(login, "Ingresar");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent tabs = shadowOf(login).getNextStartedActivity();
		assertEquals(mainswipe.class.getName(), tabs.getComponent().getClassName());
		assertEquals("50000", tabs.getStringExtra("Credit"));
		assertEquals("tienda1", tabs.getStringExtra("UName"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		MainActivity login = start(MainActivity.class);
		type(login, R.id.tUName, "tienda1");
		type(login, R.id.tPass, "mala");
		click(login, "Ingresar");
		waitFor(() -> !text(login, R.id.lUP).isEmpty());
		assertEquals("Usuario o Contraseña Incorrectos", text(login, R.id.lUP));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void accountTabRefreshesAndStoresCredit() {
		Details details = start(Details.class, "UName", "tienda1", "Pass", "1234", "Credit", "1");
		waitFor(() -> text(details, R.id.lLastUpdate).startsWith("Actualizado: "));
		assertEquals("Saldo: $ 50000", text(details, R.id.lCredit));
		assertTrue(text(details, R.id.lLastUpdate).matches("Actualizado: \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		DBRecordSet none = new DBRecordSet(details);
		none.Llamado("SELECT credit FROM credit WHERE 0");
		assertTrue(none.EOF());
		click(details, "Cartera de Usuarios");
		Intent cartera = shadowOf(details).getNextStartedActivity();
		assertEquals(CarteraUsuarios.class.getName(), cartera.getComponent().getClassName());
		assertEquals("tienda1", cartera.getStringExtra("UNameC"));
		assertEquals("1234", cartera.getStringExtra("PassC"));
	}
}
