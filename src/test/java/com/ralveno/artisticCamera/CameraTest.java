/*
 * Drives the camera screen, the share screen and the demo screen under Robolectric as a user
 * would, and checks what they show, store and start. setUp registers two cameras through
 * ShadowCamera, copies the pack tree from the assets into the files folder and makes AsyncTask
 * work run inline. open then builds the camera screen and fires surfaceCreated; after that, frame
 * feeds NV21 data to the preview callback and shown reads the bitmap the screen displays. Helpers
 * such as tap, touch, pinch, applyEffect, shop and result turn user actions into clicks, motion
 * events and activity results, and they idle the main looper so posted work lands before the
 * asserts. The fields cw and screen hold the latest screen built by open, and the helpers act on
 * them.
 */
package com.ralveno.artisticCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralveno.activity.DemoActivity;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomLinearLayout;
import com.ralveno.customview.CustomSeekbar;
import com.ralveno.frontscreen.StartActivity;
import com.ralveno.shop.activity.DetailPackActivity;
import com.ralveno.shop.activity.DynamicOverlayActivity;
import com.ralveno.shop.activity.DynamicPackActivity;
import com.ralveno.shop.activity.ShopTabSwipeActivity;
import com.ralveno.shop.db.ShopDbPersister;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen, the share screen and the demo screen, run as a user runs them. The test plays
 * the device's part: the camera infos and parameters, the preview surface, the NV21 frames and the
 * JPEG of a capture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The expected preview size, the first entry of preview-size-values in camera; the first test
     * checks the shown bitmap's width against PW.
     */
    static final int PW = 640, PH = 480;
    Application app;
    /**
     * The activity under test, replaced by each call to open, so helpers read whatever screen was
     * built last.
     */
    CameraWorkspace cw;
    /**
     * Lifecycle controller of cw, used to pause, stop, restart and resume the screen around
     * pickers and captures.
     */
    ActivityController<CameraWorkspace> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run at once on the calling thread, so calibration and photo saving
        // finish inside the click or frame that starts them. Tests that must hold a task back
        // override this again with a list's add.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Camera 0 faces back, has four flash modes and exposure from -4 to 4. Camera 1 faces
        // front, has three flash modes and an exposure range of 0 to 0, which the exposure toast
        // check relies on.
        camera(0, CameraInfo.CAMERA_FACING_BACK, 90, "off,auto,on,torch", "-4", "4");
        camera(1, CameraInfo.CAMERA_FACING_FRONT, 270, "on,off,red-eye", "0", "0");
        // The screen reads its packs from the files folder, so the tree must be there before any
        // screen opens.
        copyTree(Paths.get("src/main/assets/root"), app.getFilesDir().toPath());
    }

    @After
    public void tearDown() {
        // Drops the executor override so the next test starts from the default.
        ShadowPausedAsyncTask.reset();
    }

    /** The pack tree that the first launch copies into the files folder. */
    static void copyTree(Path from, Path to) {
        // Files.walk lists a folder before what it holds, so each directory exists before files
        // are copied into it. The try-with-resources closes the stream.
        try (java.util.stream.Stream<Path> all = Files.walk(from)) {
            // The method reference turns the stream's iterator into an Iterable for the for loop.
            for (Path p : (Iterable<Path>) all::iterator) {
                // The relative path goes through toString because the source and target Path may
                // belong to different file systems; root/Mono/pack.xml lands as
                // files/Mono/pack.xml.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (java.io.IOException e) {
            // IOException becomes unchecked so setUp can call this without a throws clause.
            throw new RuntimeException(e);
        }
    }

    /** A camera as the device describes it. */
    static void camera(int id, int facing, int orientation, String flash, String minExp, String maxExp) {
        // Registers the camera's facing and orientation by id, then opens it once to write the
        // parameters the screen is expected to find.
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera c = Camera.open(id);
        Camera.Parameters p = c.getParameters();
        // Values use the raw Camera.Parameters keys: lists are comma separated and sizes are width
        // x height.
        p.set("preview-size-values", "640x480,1280x720,320x240");
        p.set("picture-size-values", "1280x960,640x480");
        p.set("picture-format", "jpeg");
        // Flash starts off, and the supported list differs per camera, so switching cameras must
        // change which modes the flash button cycles.
        p.set("flash-mode-values", flash);
        p.set("flash-mode", "off");
        p.set("focus-mode-values", "auto,continuous-picture");
        p.set("max-num-focus-areas", "1");
        p.set("min-exposure-compensation", minExp);
        p.set("max-exposure-compensation", maxExp);
        p.set("exposure-compensation", "0");
        p.set("zoom-supported", "true");
        // Zoom runs from 0 to 30 and starts at 0, so the pinch test only needs the zoom to rise
        // above 0.
        p.set("max-zoom", "30");
        p.set("zoom", "0");
        c.setParameters(p);
        // Released so the screen can open the same id itself.
        c.release();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the screen keeps its speed value, sizes and demo flag in this
        // file.
        return app.getSharedPreferences("ArtisticCameraPrefFile", 0);
    }

    static void idle() {
        // Runs main-looper work due within the next 20 ms; waits for slower work, such as hiding
        // the focus marker, pass longer durations directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens the camera screen (already calibrated unless firstRun) and creates its surface. */
    CameraWorkspace open(boolean firstRun) {
        // A stored speed of 10 and a false demo flag skip the first-run timing and the demo layout
        // that the firstRun tests check. With firstRun true, the preferences are left as they are.
        if (!firstRun)
            prefs().edit().putFloat("CameraSpeedValue", 10).putBoolean("showDemolayout", false).commit();
        // setup runs the activity through to resumed and visible, but the preview surface only
        // exists once surface runs.
        screen = Robolectric.buildActivity(CameraWorkspace.class).setup();
        cw = screen.get();
        surface();
        return cw;
    }

    /** The window system creates the preview surface. */
    void surface() {
        // The callbacks are copied before they are called, so a callback that adds or removes
        // callbacks cannot break the loop.
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(cw.mPreview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks()))
            cb.surfaceCreated(h);
        idle();
    }

    /** The camera hands one NV21 frame of a reddish colour to its preview callback. */
    void frame() {
        // NV21 holds width*height luma bytes plus half as many chroma bytes: 640x480 gives 307200
        // + 153600 = 460800 bytes.
        byte[] nv21 = new byte[cw.previewWidth * cw.previewHeight * 3 / 2];
        int y = cw.previewWidth * cw.previewHeight;
        // Every luma byte is 110, a middle brightness.
        java.util.Arrays.fill(nv21, 0, y, (byte) 110);
        // Chroma comes in pairs of V then U. A V above 128 and a U below 128 push the usual
        // YUV-to-RGB conversion toward red and away from blue, to about R 211 and B 60 for these
        // values.
        for (int i = y; i < nv21.length; i += 2) {
            nv21[i] = (byte) 200;       // V
            nv21[i + 1] = (byte) 100;   // U
        }
        // Hands the frame to the preview callback the screen set on its camera, as the device
        // would for each preview frame.
        shadowOf(cw.mCamera).invokePreviewCallback(nv21);
        idle();
    }

    Bitmap shown() {
        // The cast assumes the processed picture is set as a BitmapDrawable; any other drawable
        // makes it throw.
        return ((BitmapDrawable) cw.imageProcessing.getDrawable()).getBitmap();
    }

    static boolean gray(int c) {
        // A pixel counts as gray when red is within 8 of green and green is within 8 of blue.
        // (120,125,130) passes and (120,130,130) fails; red and blue are not compared directly.
        return Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    void tap(ViewGroup parent, String tag) {
        // performClick returns true only when a click listener ran, so the assert also checks that
        // the tagged view reacts. A missing tag throws NullPointerException.
        assertTrue(parent.findViewWithTag(tag).performClick());
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same. The event is recycled after dispatch because
        // MotionEvent.obtain takes it from a pool.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A pack tile of the effects panel, found by its name. */
    CustomLinearLayout tile(String tag) {
        // Matches effects-row tiles by getTAG. A null result means the row no longer shows that
        // tile, which tests use to see the panel move into a pack.
        ViewGroup row = (ViewGroup) cw.findViewById(R.id.imageContainer_packfragment);
        for (int i = 0; i < row.getChildCount(); i++)
            if (tag.equals(((CustomLinearLayout) row.getChildAt(i)).getTAG()))
                return (CustomLinearLayout) row.getChildAt(i);
        return null;
    }

    /** Taps the effects button, the pack and the effect. */
    void applyEffect(String pack, String effect) {
        // The first tap shows the packs, the pack tile opens that pack, and the effect tile
        // applies the effect inside it.
        tap(cw.lowerContainer, "effects");
        tile(pack).performClick();
        idle();
        tile(effect).performClick();
        idle();
    }

    /**
     * The picker covers the camera screen, which pauses; the picker lists the stand-in server's
     * items, the first is picked, and its result reaches the camera screen as it comes back.
     */
    void shop(Intent pick, Class<? extends Activity> pickerClass, int grid) {
        // The picker covers the screen, so the camera screen pauses and stops first, as it would
        // on a device.
        screen.pause().stop();
        Activity picker = Robolectric.buildActivity(pickerClass, pick).setup().get();
        idle();
        android.widget.GridView items = (android.widget.GridView) picker.findViewById(grid);
        assertTrue(items.getAdapter().getCount() > 0);
        // A null view with position 0 and id 0 is enough for the grid's item listener to pick the
        // first item.
        items.performItemClick(null, 0, 0);
        idle();
        // The picker must finish by itself after the pick.
        assertTrue(picker.isFinishing());
        result(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A result reaches the camera screen as it restarts (after pause and stop), then it resumes. */
    void result(Intent pick, int code, Intent data) {
        // Android hands a result to an activity after it restarts and before it resumes, and this
        // order follows that. surface then gives the camera a new preview surface after the stop.
        screen.restart();
        shadowOf(cw).receiveResult(pick, code, data);
        screen.resume();
        surface();
    }

    File png(String name, int w, int h, int color) throws Exception {
        // Writes a w x h picture of one colour as a PNG in the cache folder. Some tests rely on
        // the file name, as with leak_40.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** The shown picture is the frame (default script), then the frame with the effect. */
    @Test
    public void previewShowsTheFrameWithTheCurrentEffect() {
        open(false);
        frame();
        // The first frame runs the default script, so the frame's red tint must show through.
        Bitmap plain = shown();
        assertEquals(PW, plain.getWidth());
        int c = plain.getPixel(PW / 2, PH / 2);
        // Red must exceed blue by more than 40, matching the tint that frame gives.
        assertTrue(Color.red(c) > Color.blue(c) + 40);
        // The view is turned by 90, the back camera's orientation from setUp.
        assertEquals(90f, cw.imageProcessing.getRotation(), 0);

        // After Gray is applied, the next frame must come out with near-equal channels.
        applyEffect("Mono", "Gray");
        frame();
        assertTrue(gray(shown().getPixel(PW / 2, PH / 2)));
    }

    /** A pack opens, an effect applies and its name shows, its slider changes the result, back goes up. */
    @Test
    public void effectsPanelOpensPacksAppliesEffectsAndSliders() {
        open(false);
        frame();
        tap(cw.lowerContainer, "effects");
        assertNotNull(tile("Mono"));
        assertNotNull(tile("Vintage"));
        tile("Mono").performClick();
        idle();
        // Inside a pack, the pack tiles give way to that pack's effects.
        assertNull(tile("Mono"));
        assertNotNull(tile("Gray"));
        tile("Noir").performClick();
        idle();
        assertEquals("Noir", cw.effectName.getText().toString());
        // An effect with a slider shows the seekbar icon.
        assertEquals(View.VISIBLE, cw.seekbarIcon.getVisibility());
        frame();
        // Records the corner colour before the slider moves, to compare afterwards.
        int corner = shown().getPixel(2, 2);

        tap(cw.mainContainer, "seekIcon");
        // The slider is looked up by view id; its name and default value come from the effect's
        // seekbar entry.
        CustomSeekbar bar = (CustomSeekbar) cw.findViewById(6745);
        assertEquals("Shadow", bar.getSeekbarName());
        assertEquals(60, bar.getProgress());
        idle();
        // A touch at the far right end drives the bar near its top, above 90 in the 0 to 100 range
        // of a bar not named opacity.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
        assertTrue(bar.getProgress() > 90);
        frame();
        // The corner's red must change, which shows the slider value reaches the effect.
        assertTrue(Color.red(shown().getPixel(2, 2)) != Color.red(corner));

        // Back steps out one level at a time: first the slider, then the pack's effect list, then
        // the panel itself.
        cw.onBackPressed();
        idle();
        assertNull(cw.getFragmentManager().findFragmentByTag("ArtisticSeekBarFragment"));
        cw.onBackPressed();
        idle();
        assertNotNull(tile("Mono"));
        cw.onBackPressed();
        // Closing the panel needs more looper time, so 500 ms are run before checking that the
        // fragment is gone and the lower bar is fully opaque again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(cw.getFragmentManager().findFragmentByTag("ArtisticPacks"));
        assertEquals(1f, cw.lowerContainer.getAlpha(), 0);
    }

    /** Shuffle applies a random unlocked effect; a fling left shuffles, a fling right goes back. */
    @Test
    public void shuffleAndFlingsWalkRandomEffectsAndTheirHistory() {
        open(false);
        frame();
        tap(cw.lowerContainer, "shuffle");
        // Only unlocked packs qualify, and here that means Mono or Art; Vintage is locked, as
        // lockedPackOpensItsDetailOrTheShop shows.
        String first = cw.scriptAddress;
        assertTrue(first.startsWith("/Live/FXLive/Mono/") || first.startsWith("/Live/FXLive/Art/"));
        frame();
        // The first shuffle records no earlier effect.
        assertFalse(cw.callingObj_prev != null);

        int w = cw.screenWidth, h = cw.screenHeight;
        // The finger moves from 80% to 20% of the width, a fling to the left, which shuffles again
        // and raises max_Value to 1.
        touch(cw.upperView, MotionEvent.ACTION_DOWN, w * 0.8f, h / 2f);
        touch(cw.upperView, MotionEvent.ACTION_UP, w * 0.2f, h / 2f);
        idle();
        assertEquals(1, cw.max_Value);
        frame();
        // A fling to the right steps back to the first shuffled script.
        touch(cw.upperView, MotionEvent.ACTION_DOWN, w * 0.2f, h / 2f);
        touch(cw.upperView, MotionEvent.ACTION_UP, w * 0.8f, h / 2f);
        idle();
        assertEquals(first, cw.scriptAddress);
        frame();
        assertNotNull(shown());
    }

    /** A sticker and an overlay picked from the shop screens, then a capture saves a JPEG with the effect, the overlay and the sticker and opens the share screen. */
    @Test
    public void captureSavesTheProcessedPhotoAndOpensTheShareScreen() throws Exception {
        open(false);
        frame();
        applyEffect("Mono", "Gray");
        frame();

        // The sticker button asks the dynamic pack picker for Camera items.
        tap(cw.lowerContainer, "Stickercamerra");
        Intent pick = shadowOf(cw).getNextStartedActivity();
        assertEquals("Camera", pick.getStringExtra("DynamicItem"));
        shop(pick, DynamicPackActivity.class, R.id.quotes_gridview);
        // One sticker from the pick sits on the upper view, and the delete button shows.
        assertEquals(1, cw.upperView.stickerList.size());
        assertEquals(View.VISIBLE, cw.delete.getVisibility());

        tap(cw.lowerContainer, "Camera Frame");
        Intent overlayPick = shadowOf(cw).getNextStartedActivity();
        shop(overlayPick, DynamicOverlayActivity.class, R.id.overlay_gridview);
        // The overlay file's name ends in _70 and its alpha comes out as 0.7; the same rule gives
        // 0.4 for leak_40 in backRemovesTheOverlayAndEmptyResultsAreIgnored.
        assertTrue(cw.blendPicAddress.endsWith("/frame_70.png"));
        frame();
        assertEquals(0.7f, cw.blendPic.getAlpha(), 0.001);

        // Set before the capture so the picture callback receives a 1280x960 orange JPEG.
        deviceTakes(1280, 960);
        tap(cw.lowerContainer, "capture");
        // 600 ms lets the capture, its inline save and the start of the share screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent share = shadowOf(cw).getNextStartedActivity();
        assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
        File photo = new File(share.getStringExtra("imageAddress"));
        assertEquals("PicStudio", photo.getParentFile().getName());
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(photo.getPath());
        // The capture is wider than tall but is saved taller than wide, so it was turned.
        assertTrue(saved.getHeight() > saved.getWidth());
        // Checks three spots: the centre stays red with little blue, a point at a quarter of the
        // width is gray, and the top-left corner is reddish with green above 60.
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 60);
        assertTrue(gray(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)));
        int edge = saved.getPixel(4, 4);
        assertTrue(Color.red(edge) > Color.green(edge) + 60 && Color.green(edge) > 60);
    }

    /** The host's part of a capture: the device answers with a JPEG of width x height in one orange. */
    private void deviceTakes(int width, int height) {
        // One flat colour, (200, 90, 40), so the saved photo's colours can be checked.
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 90, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // The screen's callback is kept and wrapped: whatever data the camera passes is swapped
        // for this JPEG before the original callback runs. For this reason it must be called after
        // open.
        final Camera.PictureCallback device = cw.photoCallback;
        cw.photoCallback = (data, c) -> device.onPictureTaken(jpeg.toByteArray(), c);
    }

    /** A capture that cannot be read back gives the error toast and no share screen. */
    @Test
    public void unreadableCaptureReportsAnError() {
        open(false);
        frame();
        // Without deviceTakes, the test expects the picture data to be unreadable for the screen,
        // which then shows the error toast.
        tap(cw.lowerContainer, "capture");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(" Some Error Occured ...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cw).getNextStartedActivity());
        // The capture button must be clickable again after the failure.
        assertTrue(cw.capture.isClickable());
    }

    /** A capture whose save is still running when the screen pauses is saved and shared all the same. */
    @Test
    public void captureSavedWhileTheScreenPausesIsKept() {
        open(false);
        frame();
        deviceTakes(640, 480);
        List<Runnable> background = new ArrayList<>();
        // Queues the save task instead of running it, so the screen can pause while the save is
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        tap(cw.lowerContainer, "capture");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The capture queues exactly one background task, the save.
        assertEquals(1, background.size());

        screen.pause();
        // The save finishes after the pause, and the share screen must still start with a readable
        // photo.
        background.get(0).run();
        idle();
        Intent share = shadowOf(cw).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(share.getStringExtra("imageAddress")));
    }

    /** A sticker is moved, scaled by its handle and deleted; five are the limit. */
    @Test
    public void stickersMoveScaleDeleteAndAreLimited() throws Exception {
        open(false);
        frame();
        File sticker = png("sticker.png", 60, 60, Color.RED);
        int w = cw.screenWidth, h = cw.screenHeight;
        // The sticker is placed at the screen centre, where the first touch lands to grab it.
        cw.upperView.addSticker(sticker.getPath(), w / 2, h / 2);
        CameraSticker s = cw.upperView.stickerList.get(0);
        touch(cw.upperView, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        // Moving 30 right and 20 down drags the sticker by the same amount, and its hit region
        // follows.
        touch(cw.upperView, MotionEvent.ACTION_MOVE, w / 2f + 30, h / 2f + 20);
        touch(cw.upperView, MotionEvent.ACTION_UP, w / 2f + 30, h / 2f + 20);
        assertEquals(w / 2f + 30, s.getPosX(), 0.01);
        assertEquals(h / 2f + 20, s.getPosY(), 0.01);
        assertTrue(s.getRegion().contains(w / 2 + 30, h / 2 + 20));

        // The view is drawn first, so the handle position read next is the drawn one.
        cw.upperView.draw(new android.graphics.Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        float hx = cw.upperView.handle.getPosX(), hy = cw.upperView.handle.getPosY();
        touch(cw.upperView, MotionEvent.ACTION_DOWN, hx, hy);
        // Dragging the handle 20 up and 20 left must grow the sticker past 1.1 times its size.
        touch(cw.upperView, MotionEvent.ACTION_MOVE, hx - 20, hy - 20);
        touch(cw.upperView, MotionEvent.ACTION_UP, hx - 20, hy - 20);
        assertTrue(s.getScaleX() > 1.1f);

        // Delete removes the sticker and hides the delete button.
        tap(cw.mainContainer, "camera delete");
        assertEquals(0, cw.upperView.stickerList.size());
        assertEquals(View.INVISIBLE, cw.delete.getVisibility());

        // Five stickers fill the limit, so a sixth request starts no picker and shows the toast
        // instead.
        for (int i = 0; i < 5; i++)
            cw.upperView.addSticker(sticker.getPath(), w / 2, h / 2);
        tap(cw.lowerContainer, "Stickercamerra");
        assertNull(shadowOf(cw).getNextStartedActivity());
        assertEquals("Please delete a clipart to add more", ShadowToast.getTextOfLatestToast());
    }

    /** Dragging the handle around the sticker turns it by the angle the finger turns. */
    @Test
    public void stickerTurnsWithItsHandle() throws Exception {
        open(false);
        frame();
        int w = cw.screenWidth, h = cw.screenHeight;
        cw.upperView.addSticker(png("sticker.png", 60, 60, Color.RED).getPath(), w / 2, h / 2);
        CameraSticker s = cw.upperView.stickerList.get(0);
        touch(cw.upperView, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        // A tap selects the sticker before the drawing pass that places the handle.
        touch(cw.upperView, MotionEvent.ACTION_UP, w / 2f, h / 2f);
        cw.upperView.draw(new android.graphics.Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        float hx = cw.upperView.handle.getPosX(), hy = cw.upperView.handle.getPosY();
        // r and start are the handle's distance and angle from the sticker centre; the moves below
        // stay on that circle.
        double r = Math.hypot(hx - s.getPosX(), hy - s.getPosY()), start = Math.atan2(hy - s.getPosY(), hx - s.getPosX());
        touch(cw.upperView, MotionEvent.ACTION_DOWN, hx, hy);
        // Two moves, at 10 and then 20 degrees past the start; the sticker's angle must end within
        // 0.5 of 20.
        for (int deg = 10; deg <= 20; deg += 10) {
            double a = start + Math.toRadians(deg);
            touch(cw.upperView, MotionEvent.ACTION_MOVE, (float) (s.getPosX() + r * Math.cos(a)), (float) (s.getPosY() + r * Math.sin(a)));
        }
        touch(cw.upperView, MotionEvent.ACTION_UP, hx, hy);
        assertEquals(20f, s.getAngle(), 0.5f);
    }

    /** Back removes the overlay and deletes its file; a picker that returns nothing changes nothing. */
    @Test
    public void backRemovesTheOverlayAndEmptyResultsAreIgnored() throws Exception {
        open(false);
        frame();
        // The name ends in _40, so the overlay's alpha is expected to be 0.4.
        File overlay = png("leak_40.png", 40, 40, Color.YELLOW);
        tap(cw.lowerContainer, "Camera Frame");
        Intent pick = shadowOf(cw).getNextStartedActivity();
        screen.pause().stop();
        DynamicOverlayActivity picker = Robolectric.buildActivity(DynamicOverlayActivity.class, pick).setup().get();
        // The picker is left with back, so nothing is picked and the screen must keep no overlay.
        picker.onBackPressed();
        result(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNull(cw.blendPicAddress);
        tap(cw.lowerContainer, "Camera Frame");
        screen.pause().stop();
        // A hand-built result carries the file path under tempOverlayItem, as a picker would.
        result(shadowOf(cw).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("tempOverlayItem", overlay.getPath()));
        frame();
        assertEquals(0.4f, cw.blendPic.getAlpha(), 0.001);
        // Back with an overlay set removes the overlay and deletes its file; the screen stays.
        cw.onBackPressed();
        assertNull(cw.blendPicAddress);
        assertFalse(overlay.exists());
    }

    /** Flash cycles, exposure slider, touch focus, pinch zoom, the switch to the front camera and back. */
    @Test
    public void cameraControlsDriveTheCamera() {
        open(false);
        frame();
        // The icon starts at auto, and each tap moves to the next mode in the order of modes,
        // wrapping back to auto.
        assertEquals(R.drawable.flash_auto, shadowOf(cw.flash.getDrawable()).getCreatedFromResId());
        String[] modes = {"on", "torch", "off", "auto"};
        int[] icons = {R.drawable.flash_on, R.drawable.flash_torch, R.drawable.flash_off, R.drawable.flash_auto};
        for (int i = 0; i < modes.length; i++) {
            tap(cw.upperContainer, "flash");
            assertEquals(modes[i], cw.mCamera.getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(cw.flash.getDrawable()).getCreatedFromResId());
        }

        tap(cw.upperContainer, "exp");
        assertEquals(View.VISIBLE, cw.verticalSeekbar.getVisibility());
        idle();
        VerticalSeekBar bar = cw.verticalSeekbar;
        // The top of the vertical bar gives 100, which maps to the back camera's maximum
        // compensation of 4.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0);
        assertEquals(100, bar.prog);
        assertEquals(4, cw.mCamera.getParameters().getExposureCompensation());

        tap(cw.upperContainer, "tocuhFocus");
        assertEquals(R.drawable.touch_focus, shadowOf(cw.touchFocus.getDrawable()).getCreatedFromResId());
        float x = cw.screenWidth / 3f, y = cw.screenHeight / 2f;
        // In touch-focus mode, a tap on the upper view requests autofocus with one focus area.
        touch(cw.upperView, MotionEvent.ACTION_DOWN, x, y);
        touch(cw.upperView, MotionEvent.ACTION_UP, x, y);
        assertTrue(shadowOf(cw.mCamera).hasRequestedAutoFocus());
        assertEquals(1, cw.mCamera.getParameters().getFocusAreas().size());
        // After a successful focus, the marker shows and then hides again within 1300 ms.
        shadowOf(cw.mCamera).invokeAutoFocusCallback(true, cw.mCamera);
        assertEquals(View.VISIBLE, cw.focusView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(View.INVISIBLE, cw.focusView.getVisibility());

        // The fingers spread from 200 to 350 px apart, which must raise the zoom above 0.
        pinch(cw.upperView, 200, 300);
        assertTrue(cw.mCamera.getParameters().getZoom() > 0);

        applyEffect("Mono", "Gray");
        cw.onBackPressed();
        idle();
        // Back leaves the Mono pack and the Art tile is tapped, but Gray stays applied, so front
        // camera frames must still come out gray.
        tile("Art").performClick();
        idle();
        tap(cw.upperContainer, "switchCam");
        surface();
        assertEquals("front", cw.Camera_Facing);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera preview is mirrored with a scaleX of -1.
        assertEquals(-1f, cw.imageProcessing.getScaleX(), 0);
        frame();
        frame();
        assertTrue(gray(shown().getPixel(PW / 2, PH / 2)));
        tap(cw.upperContainer, "exp");
        // The front camera's exposure range is 0 to 0, and the screen answers the exp button with
        // a toast.
        assertEquals(" Exposure Not Supported in front camera", ShadowToast.getTextOfLatestToast());

        // Back on the back camera, flash cycles only the back camera's own modes.
        tap(cw.upperContainer, "switchCam");
        surface();
        for (int i = 0; i < modes.length; i++) {
            tap(cw.upperContainer, "flash");
            assertEquals(modes[i], cw.mCamera.getParameters().getFlashMode());
        }
    }

    /** Two fingers move apart on the view. */
    static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Both fingers stay on y 200, centred on x 150.
        float cx = 150, cy = 200;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
        }
        // The span for each event is 200, 200, 250, 300, 350, 350; at 300, for example, the
        // fingers sit at x 0 and x 300.
        float[] spans = {from, from, (from + to) / 2, to, to + 50, to + 50};
        // First finger down, second finger down at index 1, three moves, then the second finger
        // up; the first finger is never lifted.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int k = 0; k < actions.length; k++) {
            pc[0].x = cx - spans[k] / 2;
            pc[0].y = cy;
            pc[1].x = cx + spans[k] / 2;
            pc[1].y = cy;
            // The first event carries one pointer and the rest carry two.
            int n = k == 0 ? 1 : 2;
            // The events are 10 ms apart.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * k, actions[k], n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The first frame runs the calibration, the sizes are stored and the demo shows once. */
    @Test
    public void firstRunCalibratesStoresSizesAndShowsTheDemoOnce() {
        open(true);
        // Child count before calibration, which must be unchanged afterwards.
        int views = cw.surfaceContainer.getChildCount();
        frame();
        idle();
        // A stored speed above 0 means calibration ran.
        assertTrue(prefs().getFloat("CameraSpeedValue", 0) > 0);
        assertEquals(views, cw.surfaceContainer.getChildCount());
        assertTrue(cw.previewWidth > 0);
        // Sizes are stored with the back suffix for the back camera.
        assertEquals(cw.previewWidth, prefs().getInt("previewWidthback", 0));
        assertEquals(cw.pictureWidth, prefs().getInt("pictureWidthback", 0));
        assertEquals(cw.screenWidth, prefs().getInt("surfaceWidthback", 0));
        DemoLayout demo = cw.demoLayout;
        // The demo layout sits on the main container until it is clicked; the click removes it and
        // stores false, so it shows only once.
        assertEquals(cw.mainContainer, demo.getParent());
        demo.performClick();
        assertNull(demo.getParent());
        assertFalse(prefs().getBoolean("showDemolayout", true));

        cw.finish();
        // Reopening with firstRun true writes nothing, but the preferences already hold the speed
        // and the false demo flag.
        open(true);
        frame();
        assertNull(cw.demoLayout);
        assertNotNull(shown());
    }

    /** The timing run of the first frame is handed to a background task, and its result reopens the camera. */
    @Test
    public void firstRunTimesTheDeviceInTheBackground() {
        open(true);
        List<Runnable> background = new ArrayList<>();
        // The timing task is queued rather than run, so the speed stays 0 until it runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        frame();
        idle();
        assertEquals(0f, prefs().getFloat("CameraSpeedValue", 0), 0);
        assertEquals(1, background.size());
        background.get(0).run();
        idle();
        assertTrue(prefs().getFloat("CameraSpeedValue", 0) > 0);
        assertEquals(cw.previewWidth, prefs().getInt("previewWidthback", 0));
        // The result reopens the camera, so a new surface is created before the next frame.
        surface();
        frame();
        assertNotNull(shown());
    }

    /** A locked pack opens its detail when the shop knows it, else the shop with its id. */
    @Test
    public void lockedPackOpensItsDetailOrTheShop() throws Exception {
        open(false);
        frame();
        tap(cw.lowerContainer, "effects");
        // Vintage is locked and not yet in the shop database, so the shop opens with the pack id.
        tile("Vintage").performClick();
        Intent shop = shadowOf(cw).getNextStartedActivity();
        assertEquals(ShopTabSwipeActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("camera_vintage", shop.getStringExtra("packIdIntent"));

        // Stores one shop row for camera_vintage, so the next tap must open the detail screen with
        // that entity.
        new ShopDbPersister(app).PersistRows("{\"entities\":[{\"packId\":\"camera_vintage\",\"type\":\"Camera\",\"title\":\"Vintage\","
                + "\"price\":\"100\",\"modifiedDate\":\"01/01/2026 10:00:00\",\"installed\":\"true\",\"sortOrder\":1,\"thumbnails\":[],\"results\":[]}]}");
        tap(cw.lowerContainer, "effects");
        tile("Vintage").performClick();
        Intent detail = shadowOf(cw).getNextStartedActivity();
        assertEquals(DetailPackActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("camera_vintage", ((com.ralveno.response.ShopEntity) detail.getSerializableExtra("entity")).getPackId());
    }

    /** Back at the top level asks, and OK returns to the start screen. */
    @Test
    public void backAtTheTopAsksAndOkReturnsToStart() {
        open(false);
        frame();
        cw.onBackPressed();
        // At the top level, back asks first; OK starts the start screen and finishes.
        assertTrue(cw.alertDialog.isShowing());
        cw.alertDialog.findViewById(R.id.alertOK).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(cw).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cw.isFinishing());
    }

    /** Share sends the photo through a chooser, delete removes it, back keeps it in the gallery. */
    @Test
    public void shareScreenSharesDeletesAndKeeps() throws Exception {
        // The photo the share screen opens; its size and path go in as extras.
        File photo = png("PicStudio_1.jpg", 90, 160, Color.GREEN);
        Intent in = new Intent(app, ImageShareActivity.class).putExtra("imageWidth", 90).putExtra("imageHeight", 160)
                .putExtra("imageAddress", photo.getPath());
        ImageShareActivity share = Robolectric.buildActivity(ImageShareActivity.class, in).setup().get();
        assertNotNull(((BitmapDrawable) share.clickedImage.getDrawable()).getBitmap());
        View shareButton = share.findViewById(R.id.shareClickedImageContainer);
        // The buttons respond to touch events, so a down and up pair at (1,1) presses them.
        touch(shareButton, MotionEvent.ACTION_DOWN, 1, 1);
        touch(shareButton, MotionEvent.ACTION_UP, 1, 1);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream is a file URI built from the photo path.
        assertEquals("file://" + photo.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        share.onBackPressed();
        assertTrue(share.isFinishing());
        assertTrue(photo.exists());
        // Back keeps the photo and has the media scanner index it.
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));

        // A new share screen for the same photo checks delete.
        share = Robolectric.buildActivity(ImageShareActivity.class, in).setup().get();
        View deleteButton = share.findViewById(R.id.deleteClickedImageContainer);
        touch(deleteButton, MotionEvent.ACTION_DOWN, 1, 1);
        touch(deleteButton, MotionEvent.ACTION_UP, 1, 1);
        assertFalse(photo.exists());
        assertTrue(share.isFinishing());
    }

    /** The demo screen shows its six demo pictures, each on the screen and none over another. */
    @Test
    public void demoScreenShowsTheDemoPictures() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // The demo pictures are the children of exposureDemo's parent.
        ViewGroup root = (ViewGroup) demo.findViewById(R.id.exposureDemo).getParent();
        Rect screen = new Rect(0, 0, root.getWidth(), root.getHeight());
        List<Integer> pics = new ArrayList<>();
        List<Rect> placed = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            ImageView v = (ImageView) root.getChildAt(i);
            pics.add(shadowOf(v.getDrawable()).getCreatedFromResId());
            assertNotNull(((BitmapDrawable) v.getDrawable()).getBitmap());
            // Each picture is a quarter of the screen width wide.
            assertEquals(demo.getResources().getDisplayMetrics().widthPixels / 4, v.getWidth());
            Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            assertTrue(screen.contains(r));
            // Each new picture is checked against every one placed before it.
            for (Rect other : placed)
                assertFalse(Rect.intersects(r, other));
            placed.add(r);
        }
        // The set comparison checks which pictures show, and the size check then rules out
        // duplicates.
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.exposure_demo, R.drawable.focus_capture_demo, R.drawable.shuffle_icon_demo,
                R.drawable.effect_demo, R.drawable.shuffle_demo, R.drawable.pinch_zoom_demo)), new HashSet<>(pics));
        assertEquals(6, pics.size());
    }
}
