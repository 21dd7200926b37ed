/*
 * Checks the local photo and recording browser against real JPEG files written into a camera's
 * storage folders, using the Robolectric host the tests share. Files are named by time stamp. The
 * rows helper turns each list entry into short text: a date row becomes month/day, and a file row
 * becomes the month, day and hour from characters 5 to 13 of its name, with a right-hand file
 * joined by "+". Files are written before the screen starts. A test reads rows only after waitFor
 * sees the buffer view hidden, since the search runs off the main thread.
 */
package com.zenveza.qsee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenveza.qsee.qclass.FileDate;
import com.zenveza.qsee.qclass.FileItem;
import com.zenveza.qsee.qclass.FileManager;
import com.zenveza.qsee.qclass.ShareMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class FilesTest extends Host {
    private static final String UID = "ABCDEFGHIJ0123456789";

    private static String photo(String stamp) {
        // photo("01_02_10") gives "2026_01_02_10_00_00.jpg", which rows shows as 01_02_10; minutes
        // and seconds are always zero.
        return "2026_" + stamp + "_00_00.jpg";
    }

    private static void jpg(String dir, String... names) throws IOException {
        // The folder is made first so the writes can succeed; each file is a real 64 by 48 JPEG,
        // which viewPhoto checks through the bitmap width.
        new File(dir).mkdirs();
        for (String name : names)
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
    }

    private static String rows(List<?> list) {
        StringBuilder b = new StringBuilder();
        for (Object o : list) {
            if (o instanceof FileDate) b.append(((FileDate) o).month).append('/').append(((FileDate) o).day);
            else {
                FileItem f = (FileItem) o;
                // Characters 5 to 13 keep month, day and hour, so files in one test must differ
                // within that range to be told apart.
                b.append(f.left_name, 5, 13);
                if (f.right_name != null) b.append('+').append(f.right_name, 5, 13);
            }
            b.append(' ');
        }
        return b.toString().trim();
    }

    private static String rows(ListView v) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) l.add(v.getAdapter().getItem(i));
        return rows(l);
    }

    private static View row(ListView v, int i, int id) {
        return v.getAdapter().getView(i, null, v).findViewById(id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void pull(ListView v, int dir) {
        // A positive dir drags down from near the top, a negative one drags up from lower down.
        // The moves run 10, 48, 86, 124, 162, 200 and the release lands at 200, so each drag
        // covers 200 pixels.
        float y = dir > 0 ? 20 : 400;
        touch(v, MotionEvent.ACTION_DOWN, 50, y);
        for (int d = 10; d <= 200; d += 38) touch(v, MotionEvent.ACTION_MOVE, 50, y + dir * d);
        touch(v, MotionEvent.ACTION_UP, 50, y + dir * 200);
        idle();
    }

    private LocalFilesActivity files(int type) {
        LocalFilesActivity f = start(LocalFilesActivity.class,
                new Intent().putExtra("type", type).putExtra("uuid", UID));
        // The buffer view stays visible while the search runs.
        waitFor("files listed", () -> !shown(f, R.id.rl_buffer));
        return f;
    }

    // photos
    @Test
    public void photos() throws Exception {
        startList();
        String dir = FileManager.getIMAGESPath(UID);
        jpg(dir, photo("01_02_10"), photo("01_02_11"), photo("01_02_12"), photo("01_03_09"));
        LocalFilesActivity f = start(LocalFilesActivity.class, new Intent().putExtra("type", 0).putExtra("uuid", UID));
        ListView xl = f.findViewById(R.id.xListView);
        // the search runs on a worker; the rows change only once the UI thread is told
        long end = System.currentTimeMillis() + 40000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
        // The loop above ends once the worker has posted to the main looper, or after 40 s; before
        // any idle call, the list view must already agree with its adapter on the count.
        assertEquals(xl.getCount(), xl.getAdapter().getCount());
        waitFor("files listed", () -> !shown(f, R.id.rl_buffer));
        assertEquals(string(R.string.photoes), text(f, R.id.tv_title));
        // Days come newest first, each a date row followed by its files two to a row, newer on the
        // left; the 1/2 day's three photos make one pair and a lone 01_02_10.
        assertEquals("1/3 01_03_09 1/2 01_02_12+01_02_11 01_02_10", rows(xl));
        assertEquals("2026/1/3", ((TextView) row(xl, 0, R.id.textview_date)).getText().toString());
        // Position 3 is the 01_02_12+01_02_11 row: its right slot shows, while a photo row hides
        // the play icon and, outside edit mode, the delete icon.
        assertEquals(View.VISIBLE, row(xl, 3, R.id.relative_right_video).getVisibility());
        assertEquals(View.INVISIBLE, row(xl, 3, R.id.imageview_play_left).getVisibility());
        assertEquals(View.INVISIBLE, row(xl, 3, R.id.imageview_delete_left).getVisibility());

        jpg(dir, photo("01_04_08"));
        pull(xl, 1);
        waitFor("refreshed", () -> rows(xl).equals("1/4 01_04_08 1/3 01_03_09 1/2 01_02_12+01_02_11 01_02_10"));
        Thread.sleep(200);
        idle();
        jpg(dir, photo("01_01_23"));
        pull(xl, -1);
        // The list held seven rows; loading older files adds the 1/1 date row and its photo, so a
        // count above seven means the page arrived.
        waitFor("more", () -> xl.getAdapter().getCount() > 7);
        idle();
        assertEquals("1/4 01_04_08 1/3 01_03_09 1/2 01_02_12+01_02_11 01_02_10 1/1 01_01_23", rows(xl));

        click(f, R.id.btn_mode);
        assertEquals(string(R.string.tip_toedit), lastToast());
        assertEquals(View.VISIBLE, row(xl, 1, R.id.imageview_delete_left).getVisibility());
        f.onBackPressed();
        assertEquals(string(R.string.tip_edit_cant), lastToast());
        assertFalse(f.isFinishing());
        row(xl, 1, R.id.imageview_delete_left).performClick();
        assertFalse(new File(dir, photo("01_04_08")).exists());
        waitFor("reloaded", () -> !shown(f, R.id.rl_buffer));
        assertEquals("1/3 01_03_09 1/2 01_02_12+01_02_11 01_02_10 1/1 01_01_23", rows(xl));
        click(f, R.id.btn_deleteall);
        assertEquals(0, new File(dir).list().length);
        waitFor("emptied", () -> !shown(f, R.id.rl_buffer));
        assertEquals("", rows(xl));
    }

    // view a photo
    @Test
    public void viewPhoto() throws Exception {
        startList();
        jpg(FileManager.getIMAGESPath(UID), photo("01_02_10"), photo("01_02_11"), photo("01_02_12"));
        LocalFilesActivity f = files(0);
        // Row 1 is the 01_02_12+01_02_11 pair, so the right photo is 01_02_11.
        row(f.findViewById(R.id.xListView), 1, R.id.imageview_photo_right).performClick();
        PlayPhotoActivity p = next(f, PlayPhotoActivity.class);
        ImageView iv = p.findViewById(R.id.iv_photo);
        assertEquals(64, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        // Each step is an optional n (next) or p (previous) and the stamp expected after it. Next
        // moves to older photos and stays on 01_02_10 with a last_photo toast. Previous returns to
        // 01_02_12, and the repeat there gives the first_photo toast checked after the loop.
        String[] steps = {"01_02_11", "n01_02_10", "n01_02_10", "p01_02_11", "p01_02_12", "p01_02_12"};
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) click(p, steps[i].charAt(0) == 'n' ? R.id.ib_next : R.id.ib_preous);
            assertEquals(photo(steps[i].substring(steps[i].length() - 8)), text(p, R.id.tv_title));
            if (i == 2) assertEquals(string(R.string.last_photo), lastToast());
        }
        assertEquals(string(R.string.first_photo), lastToast());

        press(iv, true);
        press(iv, false);
        assertFalse(shown(p, R.id.ib_next) || shown(p, R.id.ib_preous));
        press(iv, true);
        press(iv, false);
        assertTrue(shown(p, R.id.ib_next) && shown(p, R.id.ib_preous));

        int width = iv.getWidth();
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(iv, MotionEvent.ACTION_DOWN, 100, 200);
        touch(iv, second, 100, 200, 200, 200);
        // The fingers start 100 pixels apart and end 200 apart, a ratio of 2, so the image's width
        // doubles.
        touch(iv, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        touch(iv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200);
        touch(iv, MotionEvent.ACTION_UP, 50, 200);
        assertEquals(2 * width, iv.getWidth());
        int left = iv.getLeft();
        // A one-finger drag of 40 right and 30 down must move the left edge by exactly 40.
        touch(iv, MotionEvent.ACTION_DOWN, 100, 100);
        touch(iv, MotionEvent.ACTION_MOVE, 140, 130);
        assertEquals(left + 40, iv.getLeft());
    }

    // recordings
    @Test
    public void recordings() throws Exception {
        startList();
        // Only JPEG thumbnails with .mp4 names are written, into the icons folder; the type 1 list
        // is built from them.
        jpg(FileManager.getICONSPath(UID), "2026_01_02_03_04_05.mp4", "2026_01_02_04_00_00.mp4");
        LocalFilesActivity f = files(1);
        ListView xl = f.findViewById(R.id.xListView);
        assertEquals(string(R.string.record_video), text(f, R.id.tv_title));
        assertEquals("1/2 01_02_04+01_02_03", rows(xl));
        assertEquals(View.VISIBLE, row(xl, 1, R.id.imageview_play_left).getVisibility());
        assertEquals(View.VISIBLE, row(xl, 1, R.id.imageview_play_right).getVisibility());
        row(xl, 1, R.id.imageview_photo_right).performClick();
        PlayVideoActivity v = next(f, PlayVideoActivity.class);
        assertEquals(UID, v.getIntent().getStringExtra("uuid"));
        assertEquals("2026_01_02_03_04_05.mp4", text(v, R.id.tv_title));
        ShadowVideoView video = shadowOf((VideoView) v.findViewById(R.id.videoview_play));
        // The player gets the same name in the videos folder, not in the icons folder where the
        // thumbnail lives.
        assertEquals(FileManager.getVIDEOSPath(UID) + "/2026_01_02_03_04_05.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    // FileManager: day grouping, newest first, paging after __last_file
    @Test
    public void searchRules() throws Exception {
        startList();
        String dir = FileManager.getIMAGESPath(UID);
        jpg(dir, photo("01_02_10"), photo("01_02_11"), photo("01_02_12"), photo("01_03_09"));
        List<Object> l = new ArrayList<>();
        // Mode 0 returns the number of files found and fills l; ShareMethod.__list holds the names
        // in the same newest-first order.
        assertEquals(4, FileManager.SearchLocalFile(l, UID, FileManager.IMAGES, 0));
        assertEquals("1/3 01_03_09 1/2 01_02_12+01_02_11 01_02_10", rows(l));
        assertEquals(Arrays.asList(photo("01_03_09"), photo("01_02_12"), photo("01_02_11"), photo("01_02_10")),
                ShareMethod.__list);
        jpg(dir, photo("01_02_09"), photo("01_01_23"), photo("01_05_00"));
        // Mode 1 adds only files older than the last one listed, here 01_02_09 and 01_01_23, and
        // leaves the newer 01_05_00 out; 01_02_09 fills the empty right slot of the 01_02_10 row.
        assertEquals(2, FileManager.SearchLocalFile(l, UID, FileManager.IMAGES, 1));
        String paged = "1/3 01_03_09 1/2 01_02_12+01_02_11 01_02_10+01_02_09 1/1 01_01_23";
        assertEquals(paged, rows(l));
        // Nothing older remains, so the rows stay as they were.
        assertEquals(0, FileManager.SearchLocalFile(l, UID, FileManager.IMAGES, 1));
        assertEquals(paged, rows(l));
        // Mode 0 rebuilds l rather than appending to it: all seven files, with the new 1/5 day
        // first.
        assertEquals(7, FileManager.SearchLocalFile(l, UID, FileManager.IMAGES, 0));
        assertEquals("1/5 01_05_00 " + paged, rows(l));
    }
}
