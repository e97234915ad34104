// Stand-in for Google Maps BitmapDescriptor: a marker image, decoded from the app's resources when a map first needs it.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int mResourceId;
    private Bitmap mBitmap;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Used by the map stand-in: decodes the resource once. Drawables that are not bitmaps (e.g.
     * XML shapes) are drawn at their intrinsic size.
     */
    public Bitmap getBitmap(Context context) {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(context.getResources(), mResourceId);
            if (mBitmap == null) {
                Drawable drawable = context.getResources().getDrawable(mResourceId);
                int width = Math.max(1, drawable.getIntrinsicWidth());
                int height = Math.max(1, drawable.getIntrinsicHeight());
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(mBitmap));
            }
        }
        return mBitmap;
    }
}
