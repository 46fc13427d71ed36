// Stand-in for the system wallpaper service, which Robolectric doesn't run: getDrawable()
// answers with the wallpaper set through WallpaperManager.setBitmap.
package live.wallpaper;

import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class ShadowSystemWallpaperManager extends ShadowWallpaperManager {
	/**
	 * Android falls back to the built-in default wallpaper; this gives only setBitmap's bitmap.
	 */
	@Implementation
	protected Drawable getDrawable() {
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				getBitmap(WallpaperManager.FLAG_SYSTEM));
	}
}
