package android.app.wallpaper;

/** Test-only: Robolectric 4.18's ShadowWallpaperManager names this SDK 36 class, absent from android-all 35. */
public final class WallpaperDescription {
}
