/*
 * Looks up a month label from the months string array.
 */
package be.jaltetec.collecto.util;

import android.content.Context;
import android.content.res.Resources;

import be.jaltetec.collecto.R;

import java.util.Arrays;

public class MonthAbbreviation {

    /**
     * The month is used directly as a zero-based index; a value outside the array throws
     * IndexOutOfBoundsException.
     */
    public static String getStringMonth(Context context, int month) {
        Resources resources = context.getResources();
        return Arrays.asList(resources.getStringArray(R.array.months)).get(month);
    }
}
