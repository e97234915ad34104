/*
 * Reply to getTimetable carrying a Timetable object alongside the code.
 */
package be.jaltetec.collecto.network.retrofit.response;

import be.jaltetec.collecto.model.Timetable;

import com.google.gson.annotations.SerializedName;

public class TimetableResponse extends BaseResponse
{
    /**
     * Null when the reply has no timetable field.
     */
    @SerializedName("timetable")
    private Timetable mTimetable;

    public Timetable getTimetable()
    {
        return mTimetable;
    }
}
