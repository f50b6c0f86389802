/*
 * Runs the Facebook album screen against a local HTTP server that gives Graph-style replies, with
 * the facebook.graph.url property pointed at it. The server answers the album list, each album's
 * photo list and the two picture files. It records every requested path in paths and turns the
 * path held in failing into an error reply. Tests sign in with the login button, wait on the
 * grid's adapter type and child count, then click through albums, photos, sign-out and failures.
 * The teardown empties the session's static listener lists after each test.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import static com.telveto.photo.editor.effects.photowordtexture.TestPhotos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.SessionEvents;
import com.sun.net.httpserver.HttpServer;
import com.telveto.photo.editor.effects.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAlbumTest {
	/**
	 * Three distinct solid colours let each decoded image be traced to its reply: the thumbnail,
	 * the full source or the cropped file.
	 */
	private static final int PICTURE = Color.rgb(200, 60, 30), SOURCE = Color.rgb(40, 90, 160),
			CROPPED = Color.rgb(30, 160, 70);
	/**
	 * The JSON uses single quotes here, and the handler swaps them for double quotes before
	 * sending.
	 */
	private static final String ALBUMS = "{'data':[{'id':'a1','name':'Holiday','from':{'name':'Ann Lee'},"
			+ "'cover_photo':'c1'},{'id':'a2','name':'Garden','from':{'name':'Ann Lee'},'cover_photo':'c2'}]}";
	/**
	 * Each "@" becomes the server's base address, so every photo's picture and source point at
	 * this server's /picture and /source paths.
	 */
	private static final String PHOTOS = "{'data':[{'picture':'@picture','source':'@source'},"
			+ "{'picture':'@picture','source':'@source'}]}";
	private static final String FAILED = "Could not load from Facebook, please try again.";
	/** A Graph path that gets the Graph's error reply. */
	private volatile String failing;
	/**
	 * The list is synchronized because the server thread adds to it while the test thread counts
	 * it.
	 */
	private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private FacebookAlbum album;
	private GridView grid;

	@Before
	public void startGraph() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] picture = TestPhotos.jpeg(TestPhotos.solid(PICTURE));
		byte[] source = TestPhotos.jpeg(TestPhotos.solid(SOURCE));
		// Port 0 lets the system choose a free port, and the base address below is built from the
		// port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			paths.add(path);
			// /me/albums gets the album list and any path ending in /photos gets the photo list.
			// /picture gets the thumbnail JPEG, and every other path, /source included, gets the
			// source JPEG.
			byte[] body = path.equals("/me/albums") ? ALBUMS.replace('\'', '"').getBytes()
					: path.endsWith("/photos") ? PHOTOS.replace('\'', '"').replace("@", base).getBytes()
					: path.equals("/picture") ? picture : source;
			// The failing path gets a Graph-style error body with status 400 in place of its
			// normal reply.
			if (path.equals(failing))
				body = "{\"error\":{\"message\":\"Invalid token\",\"code\":190}}".getBytes();
			exchange.sendResponseHeaders(path.equals(failing) ? 400 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Graph requests built from this property reach the local server.
		System.setProperty("facebook.graph.url", base);
		// The album adapter names the real Graph address for cover thumbnails: keep those on this
		// machine (the server drops the tunnel request, so the stub stays).
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopGraph() throws Exception {
		server.stop(0);
		// Only the host is cleared, which is enough to turn off the HTTPS proxy for later tests.
		System.clearProperty("https.proxyHost");
		// Each test is a new app process: the screens of earlier tests no longer listen.
		for (String name : new String[] {"authListeners", "logoutListeners"}) {
			// These lists are private static fields, so they are reached by reflection and cleared
			// in place.
			Field listeners = SessionEvents.class.getDeclaredField(name);
			listeners.setAccessible(true);
			((List<?>) listeners.get(null)).clear();
		}
	}

	private void open() {
		album = Robolectric.buildActivity(FacebookAlbum.class).setup().get();
		grid = album.findViewById(R.id.gridview);
	}

	private void signIn() {
		open();
		album.findViewById(R.id.login).performClick();
	}

	private void awaitGrid(Class<?> adapter) throws InterruptedException {
		// Both fixtures hold two entries, so a child count of 2 means the adapter of the expected
		// kind has laid out its full list.
		TestPhotos.waitFor(() -> adapter.isInstance(grid.getAdapter()) && grid.getChildCount() == 2);
	}

	private void assertAlbumsShown() throws InterruptedException {
		awaitGrid(FacebookAlbumAdapter.class);
		assertEquals("Holiday", text(grid.getChildAt(0).findViewById(R.id.album_txt)));
		assertEquals("Garden", text(grid.getChildAt(1).findViewById(R.id.album_txt)));
		// The title must show the from name the albums carry.
		assertEquals("Ann Lee", text(album.findViewById(R.id.title_txt)));
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private void openAlbum(int position) throws InterruptedException {
		awaitGrid(FacebookAlbumAdapter.class);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		awaitGrid(FacebookPhotoAdapter.class);
	}

	private static void offline() {
		// With no active network, the screen should take the device as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private int albumRequests() {
		// Counts only album-list requests among all recorded paths.
		return Collections.frequency(paths, "/me/albums");
	}

	@Test
	public void signingInListsAlbumsAndReturningUserGetsThemAtOnce() throws Exception {
		signIn();
		assertAlbumsShown();
		open();
		assertAlbumsShown();
		// One request comes from the sign-in screen and one from the reopened screen.
		assertEquals(2, albumRequests());

		// Offline, a fresh screen must show the no-internet toast.
		offline();
		open();
		assertEquals("You are not connected to internet, please turn on internet and try again.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumListsItsPhotosAndBackReturnsWithoutRequest() throws Exception {
		signIn();
		openAlbum(1);
		// Position 1 is the second album, id a2, so its photo list is requested by that id.
		assertTrue(paths.contains("/a2/photos"));
		for (int i = 0; i < 2; i++) {
			ImageView cell = grid.getChildAt(i).findViewById(R.id.album_img);
			// Waits until the cell's drawable reports a width of 600, then checks that it came
			// from /picture and not /source.
			TestPhotos.waitFor(() -> cell.getDrawable().getIntrinsicWidth() == 600);
			assertColor(PICTURE, TestPhotos.shown(cell).getPixel(0, 0));
		}

		// The back key on the photo grid returns to the albums. The count staying at 1 shows the
		// list is shown again without asking the server.
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertAlbumsShown();
		assertEquals(1, albumRequests());
	}

	@Test
	public void photoIsCroppedInSketchAndCancelKeepsAlbumOpen() throws Exception {
		signIn();
		openAlbum(0);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// Opening a photo finishes later, so the test waits until an activity has been started for
		// a result.
		TestPhotos.waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
		Intent photo = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(SketchActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("from_facebook", photo.getStringExtra("ImageLocation"));
		// The intent's data is a file holding the full-size source image, not the thumbnail.
		assertColor(SOURCE, BitmapFactory.decodeFile(photo.getData().getPath()).getPixel(0, 0));

		// A SketchActivity built from that intent must ask for a crop of the same file.
		SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, photo).setup().get();
		Intent crop = shadowOf(sketch).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo.getData(), crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing the cropped colour into the crop's output file before answering OK lets the
		// check below tell the crop from the source.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			file.write(TestPhotos.jpeg(TestPhotos.solid(CROPPED)));
		}
		shadowOf(sketch).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("saved", true));
		ImageView image = sketch.findViewById(R.id.sketch_img);
		TestPhotos.waitFor(() -> image.getDrawable() != null);
		assertColor(CROPPED, TestPhotos.shown(image).getPixel(0, 0));

		// A second sketch has its crop cancelled; its result is then handed to the album, which
		// must stay open.
		SketchActivity cancelled = Robolectric.buildActivity(SketchActivity.class, photo).setup().get();
		crop = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		shadowOf(cancelled).receiveResult(crop, Activity.RESULT_CANCELED, null);
		Intent answer = shadowOf(cancelled).getResultIntent();
		// Because the default is true, this passes only if the extra is present and set to false.
		assertFalse(answer.getBooleanExtra("fb_pic_status", true));
		shadowOf(album).receiveResult(photo, shadowOf(cancelled).getResultCode(), answer);
		assertFalse(album.isFinishing());
	}

	@Test
	public void signingOutEmptiesGridAndTitle() throws Exception {
		signIn();
		awaitGrid(FacebookAlbumAdapter.class);
		// A second click on the login button signs out.
		album.findViewById(R.id.login).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals("", text(album.findViewById(R.id.title_txt)));
	}

	@Test
	public void closedScreensStopListeningAndSigningOutNeedsNoAlbums() throws Exception {
		// This screen is created and destroyed before sign-in. Exactly one toast may follow, so
		// the destroyed screen must not react to the sign-in.
		Robolectric.buildActivity(FacebookAlbum.class).setup().destroy();
		signIn();
		assertEquals(1, ShadowToast.shownToastCount());
		awaitGrid(FacebookAlbumAdapter.class);
		// Offline and on a fresh screen, signing out must still empty the grid without fetching
		// albums.
		offline();
		open();
		album.findViewById(R.id.login).performClick();
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void failedRequestsEndTheirWaitAndKeepTheAlbums() throws Exception {
		// The album list fails first: its wait dialog must close and the failure toast must
		// appear.
		failing = "/me/albums";
		signIn();
		Dialog albums = ShadowDialog.getLatestDialog();
		TestPhotos.waitFor(() -> !albums.isShowing());
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		// Next the first album's photos fail. The album list loads, and after the failure the grid
		// must still hold albums.
		failing = "/a1/photos";
		open();
		awaitGrid(FacebookAlbumAdapter.class);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Dialog photos = ShadowDialog.getLatestDialog();
		TestPhotos.waitFor(() -> !photos.isShowing());
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertTrue(grid.getAdapter() instanceof FacebookAlbumAdapter);
		// Points Graph requests away from the local server, and pressing back on the wait dialog
		// that follows must dismiss it.
		System.setProperty("facebook.graph.url", "http://127.0.0.1:1/");
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Dialog unanswered = ShadowDialog.getLatestDialog();
		unanswered.onBackPressed();
		assertFalse(unanswered.isShowing());
	}
}
