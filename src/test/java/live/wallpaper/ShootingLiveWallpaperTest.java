/*
 * Tests ShootingLiveWallpaper by hosting it in Robolectric the way the wallpaper system would.
 * Before each test the system wallpaper is set to a plain white bitmap, and the service and engine
 * are created. A surface whose canvas draws into the screen bitmap is attached, then the engine is
 * made visible. Tests drive the engine with touch and visibility calls, then read the pixels of
 * screen. They also read private fields by reflection (handler, runnable, mediaPlayerArray,
 * currentPicNum), so renaming those fields breaks these tests.
 */
package live.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Starts the wallpaper as Android's wallpaper system does, and plays the host's part. */
@RunWith(RobolectricTestRunner.class)
public class ShootingLiveWallpaperTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	/**
	 * Both bitmaps share size and config, so sameAs can compare them pixel by pixel.
	 */
	private final Bitmap wallpaper = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
	private final Bitmap screen = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
	private ShootingLiveWallpaper service;
	private WallpaperService.Engine engine;

	@Before
	public void startInHost() throws Exception {
		wallpaper.eraseColor(Color.WHITE);
		WallpaperManager.getInstance(app).setBitmap(wallpaper);
		// Every sound source is given a 100 ms duration and no preparation delay, so a shot stops
		// playing after 100 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// A static field outlives each test, and longPressTogglesTheSounds flips it, so it is set
		// back to true before every test.
		setStaticField(ShootingLiveWallpaper.class, "playSounds", true);
		service = Robolectric.setupService(ShootingLiveWallpaper.class);
		engine = service.onCreateEngine();
		// setupService only creates the service; the host's engine.onCreate call is made here by
		// hand.
		engine.onCreate(engine.getSurfaceHolder());
		// The window system attaches a surface: drawing is allowed, and it shows on screen.
		setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		// Whatever the engine draws on its surface lands in screen, which the tests then read.
		setField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas", new Canvas(screen));
		// Becoming visible draws the first frame; showsTheSystemWallpaper checks only this frame.
		engine.onVisibilityChanged(true);
	}

	@Test
	public void offeredInThePicker() throws Exception {
		PackageManager pm = app.getPackageManager();
		// get(0) throws if the manifest declares no service for the wallpaper action in this
		// package.
		ResolveInfo found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
				.setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
		ServiceInfo si = found.serviceInfo;
		assertEquals("android.permission.BIND_WALLPAPER", si.permission);
		assertEquals(R.string.wallapapr_name, si.labelRes);
		assertEquals(R.string.app_name, si.applicationInfo.labelRes);
		assertEquals(R.drawable.icon, si.applicationInfo.icon);

		// Reads the wallpaper meta-data XML named by the service; the constructor throws if it is
		// missing or malformed.
		WallpaperInfo info = new WallpaperInfo(app, found);
		assertEquals(app.getString(R.string.text), info.loadDescription(pm).toString());
		assertEquals(R.drawable.hit_logo, (int) getField(info, "mThumbnailResource"));
	}

	@Test
	public void everyIdInRNamesItsPackagedResource() throws Exception {
		// Each nested class of R (string, drawable, raw…) must be the resource type of every id it
		// holds.
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(type.getSimpleName(), app.getResources().getResourceTypeName(id));
				assertEquals(field.getName(), app.getResources().getResourceEntryName(id));
			}
		}
	}

	@Test
	public void showsTheSystemWallpaper() {
		assertTrue(wallpaper.sameAs(screen));
	}

	@Test
	public void shootsHolesThatBuildUpUntilHiddenOrDestroyed() {
		MediaPlayer shot = players()[0];
		// A second engine, as a picker preview would make, is created and destroyed; this ends the
		// shared first player.
		WallpaperService.Engine preview = service.onCreateEngine();
		preview.onCreate(preview.getSurfaceHolder());
		preview.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(shot).getState());
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		touch(MotionEvent.ACTION_DOWN, 120, 200);
		// A 20 px hole with its corner 10 px up and left of the touch.
		assertNotEquals(Color.WHITE, screen.getPixel(40, 60));
		assertEquals(Color.WHITE, screen.getPixel(39, 60));
		assertNotEquals(Color.WHITE, screen.getPixel(50, 50));
		assertEquals(Color.WHITE, screen.getPixel(50, 49));
		assertNotEquals(Color.WHITE, screen.getPixel(120, 200));

		// After pending work runs, the next redraw is due 25 ms later.
		looper.idle();
		assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 25),
				looper.getNextScheduledTaskTime());
		looper.idleFor(Duration.ofMillis(100));
		// The redraw still reposts itself after 100 ms; hiding the wallpaper must remove it.
		assertTrue(redrawPending());
		engine.onVisibilityChanged(false);
		assertFalse(redrawPending());

		engine.onVisibilityChanged(true);
		// Showing again redraws only the wallpaper, so earlier holes are gone.
		assertTrue(wallpaper.sameAs(screen));
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		// Destroying clears the redraw even right after a new touch.
		engine.onDestroy();
		assertFalse(redrawPending());
	}

	@Test
	public void playsTheShotOfTheSamePicture() {
		boolean[] seen = new boolean[4];
		int kinds = 0;
		// The picture is picked per shot, so up to 200 shots are fired until all four numbers
		// appear.
		for (int i = 0; i < 200 && kinds < 4; i++) {
			touch(MotionEvent.ACTION_DOWN, 50, 60);
			int n = currentPicNum();
			if (!seen[n]) kinds++;
			seen[n] = true;
			// Picture n maps to bullet1 + n and gun_shot1 + n, so those resource ids must be
			// consecutive.
			Bitmap bullet = BitmapFactory.decodeResource(app.getResources(), R.drawable.bullet1 + n);
			// The bullet's corner is at (40,50), so its pixel (10,10) lands at the touch point
			// (50,60).
			assertEquals(bullet.getPixel(10, 10), screen.getPixel(50, 60));
			for (int k = 0; k < 4; k++) {
				assertEquals(R.raw.gun_shot1 + k, shadowOf(players()[k]).getSourceResId());
				assertEquals(k == n, players()[k].isPlaying());
			}
			// 200 ms outlasts the 100 ms sound, so only the next shot's player is playing.
			looper.idleFor(Duration.ofMillis(200));
		}
		assertEquals(4, kinds);
	}

	@Test
	public void longPressTogglesTheSounds() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		// A 500 ms press is shorter than a long press, so no toast appears.
		Thread.sleep(500);
		touch(MotionEvent.ACTION_UP, 50, 60);
		assertNull(ShadowToast.getTextOfLatestToast());

		longPress();
		assertEquals("live wallpaper is not playin sounds", ShadowToast.getTextOfLatestToast());
		// Lets the sound started by the long press's down event end before the players are
		// checked.
		looper.idleFor(Duration.ofMillis(200));
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		for (MediaPlayer player : players()) assertFalse(player.isPlaying());

		longPress();
		assertEquals("live wallpaper is playin sounds", ShadowToast.getTextOfLatestToast());
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		assertTrue(players()[currentPicNum()].isPlaying());
	}

	private void longPress() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		Thread.sleep(1050); // the wallpaper times the press by the wall clock
		touch(MotionEvent.ACTION_UP, 50, 60);
	}

	private void touch(int action, float x, float y) {
		// Down time 0 and event time now; the wallpaper times presses by the wall clock, not by
		// these fields.
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private boolean redrawPending() {
		Handler handler = getField(service, "handler");
		return handler.hasCallbacks(getField(engine, "runnable"));
	}

	private int currentPicNum() {
		return getStaticField(ShootingLiveWallpaper.class, "currentPicNum");
	}

	private MediaPlayer[] players() {
		return getField(service, "mediaPlayerArray");
	}
}
