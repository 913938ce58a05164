package com.pelvalia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;

import com.pelvalia.player.R;

public class PoiIconFactory {

    /**
     * Builds the icon at the glow bitmap's pixel size; the size argument is not used, and the
     * three decoded resource bitmaps are recycled here, so callers get only the new bitmap.
     */
    public static Bitmap createPoiIcon(Context context, int size, int innerColor, int ringColor) {
        Bitmap iconGlow = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_poi_icon_glow);
        Bitmap iconShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_poi_icon_shadow);
        Bitmap iconRing = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_poi_icon_border);

        int width = iconGlow.getWidth();
        int height = iconGlow.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // circle ring
        paint.setAlpha(178);
        // SRC_IN keeps the ring image's alpha but replaces its colour with ringColor, at alpha
        // 178 of 255.
        paint.setColorFilter(new PorterDuffColorFilter(ringColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(iconRing, 0, 0, paint);
        iconRing.recycle();

        // compass shadow
        paint.setAlpha(255);
        // Reset so the shadow keeps its own colours at full opacity.
        paint.setColorFilter(null);
        canvas.drawBitmap(iconShadow, 0, 0, paint);
        iconShadow.recycle();

        // small circle
        paint.setColor(innerColor);
        // setColor also sets alpha from innerColor, so the disc takes that colour's opacity. The
        // radius is a fixed 53 pixels whatever the bitmap size.
        canvas.drawCircle(width/2, height/2, 53, paint);

        // circle cutout
        paint.setAlpha(76);
        // XOR against the drawn disc punches a partly transparent hole of radius 30; the mode is
        // cleared right after so the glow draws normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(width/2, height/2, 30, paint);
        paint.setXfermode(null);
        paint.setAlpha(255);

        // compass glow
        canvas.drawBitmap(iconGlow, 0, 2, paint);
        iconGlow.recycle();

        return bitmap;
    }

}
