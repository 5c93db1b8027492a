package com.example.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.compliance.login.LoginActivity;
import com.example.compliance.login.SplashScreen;
import com.example.compliance.resources.CommonResources;
import com.example.notification.GridDataObject;
import com.example.notification.MainActivity;
import com.prinovan.ehs.compliance.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.ComplianceService;

/** Each use of the app, from LoginActivity, against the service stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ComplianceAppTest {

	private static final Path DATA = Paths.get("stubs/service/data.txt");
	private static final String SERVICE = "com.example.compliance.SERVICE_URL";
	private static final String INCORRECT = "Incorrect User Name/Password";

	private HttpServer server;

	// The app reads the service settings once: one port for the whole run, set before it does
	private static int port() throws Exception {
		if (System.getProperty(SERVICE) == null) {
			try (ServerSocket free = new ServerSocket(0)) {
				String url = "http://127.0.0.1:" + free.getLocalPort();
				System.setProperty(SERVICE, url);
				System.setProperty("com.example.compliance.NOTIFICATION_SERVICE_URL", url);
			}
		}
		return new URL(System.getProperty(SERVICE)).getPort();
	}

	@Before
	public void startService() throws Exception {
		server = ComplianceService.start(port(), DATA);
	}

	@After
	public void stopService() {
		server.stop(0);
	}

	// A slow network: the service holds each request until the latch is let go, or gives up after 5 s
	private CountDownLatch holdRequests() throws Exception {
		server.stop(0);
		CountDownLatch answer = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
		server.createContext("/", exchange -> {
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			answer.countDown();
			exchange.close();
		});
		server.start();
		return answer;
	}

	// Idles the main looper until found gives something, for at most 20 s
	private static <T> T await(Supplier<T> found) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = found.get();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private static LoginActivity submit(String userName, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText passwordField = (EditText) login.findViewById(R.id.password);
		((EditText) login.findViewById(R.id.userName)).setText(userName);
		passwordField.setText(password);
		shadowOf(login).setCurrentFocus(passwordField);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
	}

	private static Intent startedFrom(Activity activity) throws InterruptedException {
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	// Opens MainActivity and waits for the reload that its spinners start
	private static MainActivity open(Intent intent) throws InterruptedException {
		ActivityController<MainActivity> created = Robolectric.buildActivity(MainActivity.class, intent).create();
		ListAdapter given = list(created.get()).getAdapter();
		MainActivity main = created.start().postCreate(null).resume().visible().get();
		await(() -> list(main).getAdapter() != given);
		return main;
	}

	// Waits until the saves (on AsyncTask's serial executor) are done and their results shown
	private static void finishSaving() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity signIn() throws InterruptedException {
		return open(startedFrom(submit("jsmith", "safety1")));
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.listEvent);
	}

	private static GridDataObject event(MainActivity main, int position) {
		return (GridDataObject) list(main).getItemAtPosition(position);
	}

	private static View row(MainActivity main, int position) {
		ListView list = list(main);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tap(MainActivity main, int position) {
		list(main).performItemClick(row(main, position), position, position);
	}

	private static String today() {
		return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
	}

	@Test
	public void signInStoresTheAccountAndOpensTheNotifications() throws Exception {
		LoginActivity login = submit("jsmith", "safety1");
		Intent next = startedFrom(login);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", prefs(login).getString(CommonResources.PARENT_CO_ID, null));
		assertEquals("5001", prefs(login).getString(CommonResources.USER_ID, null));
		assertEquals(5, ((java.util.List<?>) next.getSerializableExtra("GridData")).size());
		assertEquals("[--- All ---, Main Plant, North Warehouse, Lab]", next.getStringArrayListExtra("adapter").toString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongUserNameOrPasswordIsRefusedAndOkClearsTheFields() throws Exception {
		for (String[] account : new String[][] { { "nobody", "safety1" }, { "jsmith", "wrong" } }) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			LoginActivity login = submit(account[0], account[1]);
			AlertDialog alert = await(() -> {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != before ? latest : null;
			});
			assertEquals(INCORRECT, shadowOf(alert).getTitle().toString());
			assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("", ((EditText) login.findViewById(R.id.userName)).getText().toString());
			assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
			assertNull(prefs(login).getString(CommonResources.PARENT_CO_ID, null));
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void underMaintenanceOrNoAnswerIsRefused() throws Exception {
		server.stop(0);
		Path data = Files.createTempFile("maintenance", ".txt");
		Files.writeString(data, Files.readString(DATA).replace("maintenance|false", "maintenance|true"));
		server = ComplianceService.start(port(), data);

		LoginActivity login = submit("jsmith", "safety1");
		AlertDialog alert = await(ShadowAlertDialog::getLatestAlertDialog);

		assertEquals("Under Maintenance", shadowOf(alert).getTitle().toString());
		assertNull(prefs(login).getString(CommonResources.PARENT_CO_ID, null));

		server.stop(0);
		login = submit("jsmith", "safety1");
		await(() -> "Sorry something went wrong!! Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void emptyFieldOrNoNetworkIsRefusedBeforeAsking() throws Exception {
		LoginActivity login = submit("jsmith", "");
		assertEquals("Please enter your user name and password for SDS", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		submit("jsmith", "safety1");
		assertEquals("Please check your internet connectivity!!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(prefs(login).getString(CommonResources.PARENT_CO_ID, null));
	}

	@Test
	public void returningUserGoesThroughTheSplashScreen() throws Exception {
		prefs(RuntimeEnvironment.getApplication()).edit().putString(CommonResources.PARENT_CO_ID, "202")
				.putString(CommonResources.USER_ID, "5002").commit();
		LoginActivity returning = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent splashIntent = shadowOf(returning).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splashIntent.getComponent().getClassName());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
		MainActivity main = open(startedFrom(splash));
		assertEquals(1, list(main).getCount());
		assertEquals("Discharge permit filing", event(main, 0).getEventName());
	}

	@Test
	public void listShowsTheCompanyEventsAndDisablesTheMarkedOnes() throws Exception {
		MainActivity main = signIn();
		ListView list = list(main);

		assertEquals(5, list.getCount());
		View first = row(main, 0);
		assertEquals("Air permit renewal", ((TextView) first.findViewById(R.id.eventName)).getText().toString());
		assertEquals("Main Plant", ((TextView) first.findViewById(R.id.event_location)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.event_dueDate)).getText().toString().contains("01/15/2027"));
		assertEquals(9004, event(main, 3).getEventId());
		assertFalse(list.getAdapter().isEnabled(3));
		assertTrue(list.getAdapter().isEnabled(2));
	}

	@Test
	public void spinnersReloadTheListWithBothFilters() throws Exception {
		MainActivity main = signIn();
		Spinner components = (Spinner) main.findViewById(R.id.spinner_first);
		Spinner facilities = (Spinner) main.findViewById(R.id.spinner_second);
		assertEquals("North Warehouse", facilities.getItemAtPosition(2));

		facilities.setSelection(2);
		await(() -> list(main).getCount() == 2);
		assertEquals(9003, event(main, 0).getEventId());
		assertEquals(9005, event(main, 1).getEventId());

		components.setSelection(3); // Inspection
		await(() -> list(main).getCount() == 1);
		assertEquals(9003, event(main, 0).getEventId());

		CountDownLatch answer = holdRequests();
		components.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the screen waited for the service", 1, answer.getCount());
		answer.countDown();
	}

	@Test
	public void tappingARowMarksItCompletedTodayAndTappingAgainUnmarksIt() throws Exception {
		MainActivity main = signIn();
		tap(main, 0);
		TextView completed = (TextView) row(main, 0).findViewById(R.id.event_calender);
		assertTrue(list(main).isItemChecked(0));
		assertEquals(View.VISIBLE, completed.getVisibility());
		assertEquals("Completed Today " + today(), completed.getText().toString().replaceAll("\\s+", " ").trim());

		tap(main, 0);
		assertFalse(list(main).isItemChecked(0));
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.event_calender).getVisibility());
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.event_dueDate).getVisibility());
	}

	@Test
	public void saveSendsTheCheckedEventsAndRemovesThem() throws Exception {
		MainActivity main = signIn();
		tap(main, 0);
		tap(main, 2);
		shadowOf(main).clickMenuItem(R.id.action_save);
		finishSaving();

		assertEquals("SAVED", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list(main).getCount());
		assertEquals(9002, event(main, 0).getEventId());
		assertEquals(9004, event(main, 1).getEventId());

		CountDownLatch answer = holdRequests();
		tap(main, 0);
		shadowOf(main).clickMenuItem(R.id.action_save);
		assertEquals("the screen waited for the service", 1, answer.getCount());
		answer.countDown();
		finishSaving();
	}

	@Test
	public void theDatePickedIsTheDateSaved() throws Exception {
		MainActivity main = signIn();
		tap(main, 0);
		row(main, 0).findViewById(R.id.event_calender).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			shadowOf(main).clickMenuItem(R.id.action_save);
			finishSaving();
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().contains("Event 9001 of 101 completed on 12/03/2026"));
	}

	@Test
	public void saveWithNothingCheckedOrRefusedKeepsTheRows() throws Exception {
		MainActivity main = signIn();
		shadowOf(main).clickMenuItem(R.id.action_save);
		assertEquals("No items selected!! Please select an item to save", ShadowToast.getTextOfLatestToast());

		// another device completes the first event before this one saves it
		new URL(System.getProperty(SERVICE) + "/NotificationService/UpdateNotifications.svc/?key=101&value="
				+ today() + "&id=9001&user=5001").openStream().close();
		tap(main, 0);
		shadowOf(main).clickMenuItem(R.id.action_save);
		finishSaving();
		assertEquals("Sorry something went wrong!! Displayed events could not be saved",
				ShadowToast.getTextOfLatestToast());
		assertEquals(5, list(main).getCount());
		assertEquals(9001, event(main, 0).getEventId());
	}

	@Test
	public void logOutClearsTheAccountAndShowsTheSignInForm() throws Exception {
		MainActivity main = signIn();
		shadowOf(main).clickMenuItem(R.id.action_log_out);
		Intent next = shadowOf(main).getNextStartedActivity();

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(prefs(main).getString(CommonResources.PARENT_CO_ID, null));
		assertNull(prefs(main).getString(CommonResources.USER_ID, null));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(R.id.userName));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void backSendsTheHomeScreenIntent() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MainActivity main = signIn();
		for (Activity activity : new Activity[] { login, main }) {
			activity.onBackPressed();
			Intent home = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_MAIN, home.getAction());
			assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		}
	}
}
