/*
 * Stamps a randomly chosen bullet-hole picture at each touch point onto a private copy of the
 * system wallpaper and plays the gunshot sound with the same index. The service reads the current
 * wallpaper bitmap when it creates an engine. The engine makes a fresh copy each time it becomes
 * visible, so holes pile up only until it is hidden. A touch-down picks the shared index and calls
 * drawFrame. A press held longer than one second before release flips the static sound flag. While
 * visible, frames are redrawn every 25 ms.
 */
package live.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.Random;

public class ShootingLiveWallpaper extends WallpaperService {
	private final int numOfPics = 4;
	private final Bitmap[] picArray = new Bitmap[numOfPics];
	/**
	 * Static index shared by the picture and sound arrays, so the drawn hole always matches the
	 * sound just played.
	 */
	private static int currentPicNum = 0;
	private final Random rand = new Random();
	private final MediaPlayer[] mediaPlayerArray = new MediaPlayer[numOfPics];
	private static Canvas canvas = null;
	private static Bitmap background;
	private static boolean playSounds = true;
	/**
	 * Set on ACTION_DOWN and read on ACTION_UP to measure how long the press lasted.
	 */
	private static double timeOfTouch;

	private final Handler handler = new Handler();

	@Override
	public Engine onCreateEngine() {
		// Reads the current system wallpaper as a bitmap; each engine later copies it as its
		// drawing base.
		background = ((BitmapDrawable) WallpaperManager.getInstance(
				getApplicationContext()).getDrawable()).getBitmap();
		return new MyWallpaperEngine();
	}

	class MyWallpaperEngine extends Engine {

		private final Paint paint = new Paint();
		private Point point = new Point();
		private Bitmap backgroundCopy;
		private Canvas backgroundCanvas;

		private boolean visible;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			// load all pictures and sounds
			fillPicArray();
			fillSoundArray();

			super.onCreate(surfaceHolder);

			// Without this the engine receives no touches, so neither shots nor the sound toggle
			// would happen.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			backgroundCanvas = null;
			super.onDestroy();
			handler.removeCallbacks(runnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;

			if (visible) {
				// The copy is mutable so backgroundCanvas can draw holes on it, and becoming
				// visible again discards earlier holes.
				backgroundCopy = background.copy(background.getConfig(), true);
				backgroundCanvas = new Canvas(backgroundCopy);
				SurfaceHolder holder = getSurfaceHolder();
				canvas = holder.lockCanvas();
				if (canvas != null) {
					canvas.drawBitmap(backgroundCopy, 0, 0, paint);
					holder.unlockCanvasAndPost(canvas);
				}
			} else {
				// Stops the redraw loop so a hidden wallpaper does no drawing work.
				handler.removeCallbacks(runnable);
				backgroundCanvas = null;
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(runnable);
			backgroundCanvas = null;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				timeOfTouch = System.currentTimeMillis();
				point.x = (int) event.getX();
				point.y = (int) event.getY();
				// generate a number of bullet
				currentPicNum = rand.nextInt(numOfPics);
				// play shot
				if (playSounds)
					mediaPlayerArray[currentPicNum].start();

				drawFrame();
			}

			// a long press toggles the sounds
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// For example, down at 0 ms and up at 1500 ms gives 1500 > 1000, so sound is
				// toggled; a 300 ms tap is not.
				if (System.currentTimeMillis() - timeOfTouch > 1000) {
					playSounds = !playSounds;
					if (playSounds)
						Toast.makeText(getApplicationContext(),
								"live wallpaper is playin sounds",
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(),
								"live wallpaper is not playin sounds",
								Toast.LENGTH_SHORT).show();
				}
			}
		}

		private final Runnable runnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					drawPic();
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Removing the pending callback before posting keeps at most one redraw queued, even
			// when touches also call drawFrame.
			handler.removeCallbacks(runnable);
			if (visible) {
				handler.postDelayed(runnable, 25);
			}
		}

		void drawPic() {
			// The hole is drawn into the persistent copy with its top-left corner 10 px up and
			// left of the touch point, so it stays for later frames.
			backgroundCanvas.drawBitmap(picArray[currentPicNum], point.x - 10,
					point.y - 10, paint);
			// Then the whole copy, with every hole so far, is painted onto the locked surface
			// canvas.
			canvas.drawBitmap(backgroundCopy, 0, 0, paint);
		}

		void fillPicArray() {
			picArray[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bullet1);
			picArray[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bullet2);
			picArray[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bullet3);
			picArray[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bullet4);
		}

		void fillSoundArray() {
			// Releases players from an earlier onCreate before replacing them.
			for (MediaPlayer player : mediaPlayerArray)
				if (player != null)
					player.release();
			mediaPlayerArray[0] = MediaPlayer.create(getBaseContext(),
					R.raw.gun_shot1);
			mediaPlayerArray[1] = MediaPlayer.create(getBaseContext(),
					R.raw.gun_shot2);
			mediaPlayerArray[2] = MediaPlayer.create(getBaseContext(),
					R.raw.gun_shot3);
			mediaPlayerArray[3] = MediaPlayer.create(getBaseContext(),
					R.raw.gun_shot4);
		}
	}
}
