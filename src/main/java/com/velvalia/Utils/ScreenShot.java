package com.velvalia.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.util.debug.JTLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏
 */
public class ScreenShot
{
    private static final String TAG = "ScreenShot";

    private static final String SCREEN_SHOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/HanziHero/ScreenShot";

    /**
     * The file of the last shoot(), as the mail attachment; null when it could not be saved.
     */
    public static Uri uri = null;

    /**
     * 截屏并保存为PNG: draws the window now, writes the file on a worker thread, sets uri and then
     * sends the activity's MSG_SCREEN_SHOT_DONE, which closes the progress dialog and opens the
     * mail.
     */
    public static void shoot(final Activity activity)
    {
        final Bitmap bitmap = shootForResult(activity);
        new Thread()
        {
            @Override
            public void run()
            {
                uri = savePng(bitmap);
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
                if (activity instanceof HanziHeroActivity)
                {
                    ((HanziHeroActivity) activity).viewChangingHandler
                            .sendEmptyMessage(HanziHeroActivity.MSG_SCREEN_SHOT_DONE);
                }
            }
        }.start();
    }

    /**
     * 截屏
     *
     * @return the window drawn into a new bitmap, which the caller recycles; null when the window
     *         has no size yet
     */
    public static Bitmap shootForResult(Activity activity)
    {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
        {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Uri savePng(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }
        File dir = new File(SCREEN_SHOT_DIR);
        if (!dir.exists() && !dir.mkdirs())
        {
            JTLog.e(TAG, "can not make " + SCREEN_SHOT_DIR);
            return null;
        }
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return Uri.fromFile(file);
        }
        catch (Exception e)
        {
            JTLog.e(TAG, e.getMessage());
            return null;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }
    }
}
