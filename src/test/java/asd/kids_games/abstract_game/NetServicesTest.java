package asd.kids_games.abstract_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The rows are 85 px high on this screen, enough for their text in the default graphics mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NetServicesTest {
	final Application app = RuntimeEnvironment.getApplication();
	GameHost host;

	@After
	public void tearDown() {
		host.close();
	}

	/** Runs the UI thread's work until the condition holds, for at most five seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			GameHost.idle();
			Thread.sleep(20);
		}
		// Asserting once more makes a timeout fail the test instead of returning with the
		// condition still false.
		assertTrue(condition.getAsBoolean());
	}

	static ViewGroup rows(ScrollView scrollView) {
		return (ViewGroup) scrollView.getChildAt(0);
	}

	static TextView cell(ScrollView scrollView, int row, int column) {
		return (TextView) ((FrameLayout) rows(scrollView).getChildAt(row)).getChildAt(column);
	}

	static String lastName(ScrollView scrollView) {
		// Gives null until the rates are shown; otherwise it gives the last row's name column,
		// trimmed because short names are padded to ten characters.
		return scrollView.getChildCount() == 0 ? null : cell(scrollView, rows(scrollView).getChildCount() - 1, 1).getText().toString().trim();
	}

	/** The port NetServices connects to is fixed; a test's own peer or a dead port take its place. */
	static void setPort(NetServices netServices, int port) throws Exception {
		Field field = NetServices.class.getDeclaredField("serverPort");
		field.setAccessible(true);
		field.setInt(netServices, port);
	}

	static String uniqueName() {
		// Two letters and up to five digits from the clock, so each run is likely to ask for a
		// name the server has not seen.
		return "Nm" + System.nanoTime() % 100000;
	}

	@Test
	public void menuShowsTheServersRates() throws Exception {
		String name = uniqueName();
		Storage.setString("login", app, name);
		Storage.setInt("level", app, 1);
		// A stored score of 40 on level 0 is what the own row shows as its score at the end of the
		// list.
		Storage.setInt("level_0", app, 40);
		host = new GameHost();
		MenuAbstract.RatesFrame rates = ActivityAbstract.menu.ratesFrame;
		// the panel slides in to the stored ratesTarget (0) once the rates arrive
		waitFor(() -> rates.viewParams.topMargin == rates.positions[0].top);
		assertEquals(0, rates.targetPositionId);
		ViewGroup rows = rows(rates.scrollView);
		int last = rows.getChildCount() - 1;
		assertTrue(last >= 1);
		// The top row's first cell is a medal image rather than a rank number.
		assertTrue(((FrameLayout) rows.getChildAt(0)).getChildAt(0) instanceof ImageView);
		assertEquals(Color.WHITE, cell(rates.scrollView, 0, 1).getCurrentTextColor());
		assertEquals(name, lastName(rates.scrollView));
		assertEquals("40", cell(rates.scrollView, last, 2).getText().toString());
		assertEquals(Color.GREEN, cell(rates.scrollView, last, 2).getCurrentTextColor());

		// the rates button toggles the panel and stores where it is
		rates.controlledView.getChildAt(1).performClick();
		// The rates button is the second child of the controlled view; each click flips the target
		// between positions 0 and 1 and stores it as ratesTarget.
		assertEquals(1, Storage.getInt("ratesTarget", app));
		waitFor(() -> rates.viewParams.topMargin == rates.positions[1].top);
		rates.controlledView.getChildAt(1).performClick();
		assertEquals(0, Storage.getInt("ratesTarget", app));
	}

	@Test
	public void nameIsCheckedWithTheServer() throws Exception {
		host = new GameHost();
		MenuAbstract menu = ActivityAbstract.menu;
		EditText field = menu.nameEditText;
		String name = uniqueName();
		// characters that are not allowed are dropped; a free name becomes the login
		field.setText(name + "!");
		// Idling runs the field's text handling, which has dropped the "!" by the time of the
		// check below.
		GameHost.idle();
		assertEquals(name, field.getText().toString());
		// The name check finishes off the UI thread, so the test polls for the login.
		waitFor(() -> name.equals(ActivityAbstract.getLogin()));
		// Enter asks for the rates again, now with the login
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> name.equals(lastName(menu.ratesFrame.scrollView)));
		assertNull(field.getError());

		// another device holds the name
		Storage.setString("device_id", app, "another device");
		// The same name sent with a different device id is refused, and the field then shows
		// loginError.
		field.setText(name);
		waitFor(() -> field.getError() != null);
		assertEquals(app.getString(R.string.loginError), field.getError().toString());

		field.setText("ab");
		// "ab" is refused as too short, and a refused name leaves the stored login as it was.
		waitFor(() -> app.getString(R.string.loginTooShort).equals(String.valueOf(field.getError())));
		assertEquals(name, ActivityAbstract.getLogin());
	}

	@Test
	public void serverDownBreaksNothing() throws Exception {
		host = new GameHost();
		MenuAbstract menu = ActivityAbstract.menu;
		// Waits for the first rates to be shown, so the view kept below is the one the failed
		// request must leave in place.
		waitFor(() -> menu.ratesFrame.scrollView.getChildCount() == 1);
		Object shown = menu.ratesFrame.scrollView.getChildAt(0);
		// Binding to port 0 and closing the socket again leaves a free port that refuses
		// connections.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		setPort(ActivityAbstract.getNetServices(), closed.getLocalPort());
		menu.nameEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		menu.nameEditText.setText(uniqueName());
		// Waits up to five seconds for the name-check thread to end before looking at the result.
		menu.nameChecker.join(5000);
		GameHost.idle();
		assertNull(menu.nameEditText.getError());
		assertEquals("", ActivityAbstract.getLogin());
		// The same child instance shows that the rates view was not rebuilt after the failed
		// request.
		assertSame(shown, menu.ratesFrame.scrollView.getChildAt(0));
	}

	/** Answers one connection with the line and keeps the request. */
	static AtomicReference<String> fakePeer(ServerSocket serverSocket, String reply) {
		AtomicReference<String> request = new AtomicReference<>();
		new Thread(() -> {
			try (Socket socket = serverSocket.accept()) {
				// Reads only the first line of the request, as UTF-8.
				request.set(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
				// Autoflush makes println send the reply at once; any error is swallowed and shows
				// up as the test's own failed wait or assertion.
				new PrintWriter(socket.getOutputStream(), true).println(reply);
			} catch (Exception ignored) {
			}
		}).start();
		return request;
	}

	@Test
	public void ratesReplyParsing() throws Exception {
		host = new GameHost();
		try (ServerSocket serverSocket = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			// After the game_rate header, entries come as rank|name|score triples: 1 Ann 50, 2
			// Abcdefghijkl 40, 3 X 30, 4 Bob 20, 7 Me 9, then 8 Zed, whose score is the ?! marker.
			AtomicReference<String> request = fakePeer(serverSocket,
					"game_rate|1|Ann|50|2|Abcdefghijkl|40|3|X|30|4|Bob|20|7|Me|9|8|Zed|?!|!|!?|");
			NetServices netServices = new NetServices();
			setPort(netServices, serverSocket.getLocalPort());
			ScrollView scrollView = new ScrollView(host.activity);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(700, 500));
			netServices.getGameRates(scrollView);
			waitFor(() -> scrollView.getChildCount() == 1);
			// The field after the device id is empty here; nothing in this test sets a login.
			assertEquals("game_rate|" + netServices.getDeviceID() + "||asd.kids_games.princess_8_india|0|?!|!|!?|", request.get());
			// the incomplete entry (its score is the end marker) ends the list; the last entry is the own row
			assertEquals(5, rows(scrollView).getChildCount());
			String[] icons = {"gold", "silver", "bronze"};
			for (int i = 0; i < 3; i++) {
				ImageView icon = (ImageView) ((FrameLayout) rows(scrollView).getChildAt(i)).getChildAt(0);
				assertTrue(shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getDescription().contains(icons[i]));
			}
			// From rank 4 on, the first cell holds the rank as text: 4 for Bob and 7 for Me.
			assertEquals("4", cell(scrollView, 3, 0).getText().toString());
			assertEquals("7", cell(scrollView, 4, 0).getText().toString());
			// long names cut to nine characters, short ones padded to ten, one character shows "You"
			assertEquals("Ann       ", cell(scrollView, 0, 1).getText().toString());
			assertEquals("Abcdefghi", cell(scrollView, 1, 1).getText().toString());
			assertEquals("    You   ", cell(scrollView, 2, 1).getText().toString());
			assertEquals(Color.WHITE, cell(scrollView, 3, 1).getCurrentTextColor());
			// The last row, Me's, is drawn in green as the own row, while the rows above it are
			// white.
			assertEquals(Color.GREEN, cell(scrollView, 4, 1).getCurrentTextColor());
			// The own row shows its score, 9, from the last complete triple.
			assertEquals("9", cell(scrollView, 4, 2).getText().toString());
		}
	}
}
