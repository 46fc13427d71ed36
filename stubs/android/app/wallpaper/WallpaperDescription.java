// Stand-in for an SDK 36 class that Robolectric's ShadowWallpaperManager names; SDK 35 lacks it.
package android.app.wallpaper;

/**
 * Empty here, unlike the platform class, which holds a wallpaper's component and id.
 */
public final class WallpaperDescription {
}
