/*
 * Shows a dialog with a wheel of half-hour slots between the timetable start and end stored in
 * PreferenceUtils, and hands the chosen label to mListener. Slots that have passed or are too
 * close to the current time are removed first. onCreateView reads both bounds, getHours builds the
 * ordered slot map, removeUnavailableHours filters it against the clock, and convertToStringTab
 * turns what is left into the picker's displayed labels. When nothing is left, noHoursAvailable
 * swaps the picker for a message. The view holder is shared by these steps and cleared in
 * onDestroyView, so any later use must check it for null.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HourPickerFragment extends DialogFragment {

    /**
     * Maps a slot key to its 'HH:mm' label. Keys are hours, with .5 added for a half hour, so
     * 18:30 is 18.5. Insertion order is the order shown in the picker.
     */
    private LinkedHashMap<Double, String> mPossibleHours = new LinkedHashMap<>();
    /**
     * Labels shown in the picker, aligned by index with the picker's values; null when no slot
     * survives filtering.
     */
    private String[] mHours;
    private
    @Nullable
    Holder mHolderView;
    /**
     * Receives the chosen label; when null the confirm button only dismisses.
     */
    public OnCompleteHourListener mListener;

    public interface OnCompleteHourListener {
        void onCompleteHour(String result);
    }

    public static HourPickerFragment newInstance() {
        return new HourPickerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hour_picker, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mHolderView = new Holder(view);

        String timeTableStart = PreferenceUtils.getTimeTableStart(getContext());
        String timeTableEnd = PreferenceUtils.getTimeTableEnd(getContext());

        // getHours builds every slot in order. removeUnavailableHours then removes slots based on
        // the current clock time.
        mPossibleHours = new LinkedHashMap<>(getHours(timeTableStart, timeTableEnd));
        mPossibleHours = removeUnavailableHours(mPossibleHours, timeTableStart, timeTableEnd);

        mHours = convertToStringTab(mPossibleHours);

        // The holder must already exist here because noHoursAvailable returns early without it; on
        // this path the picker is never configured.
        if (mHours == null) {
            noHoursAvailable();
            return view;
        }

        // The range is 0..length-1, so the picker value indexes mHours directly.
        mHolderView.numberPicker.setMinValue(0);
        mHolderView.numberPicker.setMaxValue(mHours.length - 1);
        mHolderView.numberPicker.setDisplayedValues(mHours);

        mHolderView.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mHours != null) {
                    // This is the displayed label, so a '24:30' slot is reported as '00:30'.
                    String selectedHour = mHours[mHolderView.numberPicker.getValue()];
                    if (mListener != null) {
                        mListener.onCompleteHour(selectedHour);
                    }
                }
                dismiss();
            }
        });

        return view;
    }

    /**
     * Hides the picker, shows the no-hour message and rewires confirm to only close the dialog; no
     * listener is called on this path.
     */
    private void noHoursAvailable() {
        if (mHolderView == null) {
            return;
        }
        mHolderView.numberPicker.setVisibility(View.GONE);
        mHolderView.noHourTextView.setVisibility(View.VISIBLE);
        mHolderView.confirmButton.setEnabled(true);
        mHolderView.confirmButton.setOnClickListener(v -> dismiss());
    }

    /**
     * Copies the map values in insertion order into an array and rewrites hour 24 as 00 for
     * display, so '24:30' becomes '00:30' while '23:30' is kept. It returns null rather than an
     * empty array for an empty map, and onCreateView uses that null as its no-slot signal.
     */
    private String[] convertToStringTab(LinkedHashMap<Double, String> possibleHours) {
        if (possibleHours.isEmpty()) {
            return null;
        }
        List<String> convertedHours = new ArrayList<>(possibleHours.values());
        String[] result = new String[possibleHours.size()];

        for (String hour : convertedHours) {
            String[] splitHour = hour.split(":");
            int hours = Integer.parseInt(splitHour[0]);
            int minutes = Integer.parseInt(splitHour[1]);

            // 24:xx is shown as 00:xx
            String displayedHour = hour;
            if (hours == 24) {
                displayedHour = String.format(Locale.getDefault(), "00:%02d", minutes);
            }
            result[convertedHours.indexOf(hour)] = displayedHour;
        }

        return result;
    }

    /**
     * Walks in 30-minute steps from timeTableStart to timeTableEnd, including both ends, with keys
     * as described for mPossibleHours. Both strings must be 'H:mm' with numeric parts. The loop
     * ends only when a generated label equals timeTableEnd exactly, so the end must be a 'HH:00'
     * or 'HH:30' value that the walk reaches. Example: 22:30 to 01:00 gives keys 22.5, 23, 23.5,
     * 24, 24.5, then 1.
     */
    private LinkedHashMap<Double, String> getHours(String timeTableStart, String timeTableEnd) {
        String[] startTime = timeTableStart.split(":");

        int startHours = Integer.parseInt(startTime[0]);
        int startMinutes = Integer.parseInt(startTime[1]);
        int hours = startHours;
        int minutes = startMinutes;

        LinkedHashMap<Double, String> hours_minutes = new LinkedHashMap<>();
        double slotKey = (minutes > 0) ? startHours + 0.5 : startHours;
        hours_minutes.put(slotKey, timeTableStart);
        while (!timeTableStart.equals(timeTableEnd)) {
            // After 24:30 the walk restarts at 01:00. The midnight hour is labelled 24, not 00,
            // which keeps it after 23:30 in key order.
            if (minutes > 0 && hours == 24) {
                hours = 1;
                minutes = 0;
            } else if (minutes > 0) {
                hours++;
                minutes = 0;
            } else {
                minutes = 30;
            }

            slotKey = (minutes > 0) ? hours + 0.5 : hours;

            // The label is rebuilt at each step and reused as the loop variable that is compared
            // against timeTableEnd.
            timeTableStart = String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            hours_minutes.put(slotKey, timeTableStart);
        }

        return hours_minutes;
    }

    @SuppressWarnings("unused")
    private LinkedHashMap<Double, String> getAvailableHours(LinkedHashMap<Double, String> possibleHours, String timeTableStart, String timeTableEnd) {
        Calendar calendar = Calendar.getInstance();

        int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);

        String[] startTime = timeTableStart.split(":");
        int startHours = Integer.parseInt(startTime[0]);
        @SuppressWarnings("UnusedAssignment") int startMinutes = Integer.parseInt(startTime[1]);

        String[] endTime = timeTableEnd.split(":");
        int endHours = Integer.parseInt(endTime[0]);
        @SuppressWarnings("UnusedAssignment") int endMinutes = Integer.parseInt(endTime[1]);

        LinkedHashMap<Double, String> availableHours = new LinkedHashMap<>(possibleHours);

        if (currentHours < endHours) {
            for (Double hour_minute : possibleHours.keySet()) {
                if (hour_minute >= startHours) {
                    availableHours.remove(hour_minute);
                }
                if (hour_minute <= currentHours) {
                    availableHours.remove(hour_minute);
                }
                if (isTooLate(currentHours, currentMinutes, possibleHours.get(hour_minute))) {
                    availableHours.remove(hour_minute);
                }
            }
        } else {
            for (Double hour_minute : possibleHours.keySet()) {
                if (hour_minute < startHours) {
                    availableHours.remove(hour_minute);
                }
                if (hour_minute <= currentHours) {
                    availableHours.remove(hour_minute);
                }
                if (hour_minute == 24.5) {
                    availableHours.remove(hour_minute);
                }
                if (isTooLate(currentHours, currentMinutes, possibleHours.get(hour_minute))) {
                    availableHours.remove(hour_minute);
                }
            }
        }

        return availableHours;
    }

    @SuppressWarnings("UnusedParameters")
    private LinkedHashMap<Double, String> removeUnavailableHours(LinkedHashMap<Double, String> possibleHours, String timeTableStart, String timeTableEnd) {
        Calendar calendar = Calendar.getInstance();

        int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);

        String[] endTime = timeTableEnd.split(":");
        int endHours = Integer.parseInt(endTime[0]);
        @SuppressWarnings("UnusedAssignment") int endMinutes = Integer.parseInt(endTime[1]);

        LinkedHashMap<Double, String> availableHours = new LinkedHashMap<>(possibleHours);

        // Strictly after 12:00, slots whose key is above the end hour but below the current hour
        // are treated as past. Example with start 18:00, end 02:00 and the time 20:10: keys 18 to
        // 19.5 are removed, 20:00 is removed by isTooLate (-10 minutes), and 20.5 onward, 24, 24.5
        // and the 1 to 2 slots are kept.
        if (currentHours >= 12 && !(currentHours == 12 && currentMinutes == 0)) {
            for (Double hour_minute : possibleHours.keySet()) {
                if (hour_minute > endHours && hour_minute < currentHours) {
                    availableHours.remove(hour_minute);
                }
                if (isTooLate(currentHours, currentMinutes, possibleHours.get(hour_minute))) {
                    availableHours.remove(hour_minute);
                }
            }
        } else {
            // At or before 12:00, keys above 24 (such as 24.5) are dropped, along with every slot
            // whose key is below the current hour. Example with start 08:00 and the time 09:50: 8
            // and 8.5 go by the hour check, 9 and 9.5 go by isTooLate (-50 and -20), 10 goes too
            // (+10), and 10.5 is the first slot kept.
            for (Double hour_minute : possibleHours.keySet()) {
                if (hour_minute > 24) {
                    availableHours.remove(hour_minute);
                }
                if (currentHours > hour_minute) {
                    availableHours.remove(hour_minute);
                }
                if (isTooLate(currentHours, currentMinutes, possibleHours.get(hour_minute))) {
                    availableHours.remove(hour_minute);
                }
            }
        }

        return availableHours;
    }


    /**
     * True when the slot is in the current hour or the next one and at most 15 minutes ahead.
     * This includes slots already passed in the current hour. Example at 14:20: "14:30" gives 10
     * and "14:00" gives -20, so both are true; at 14:50, "15:00" gives 10. Later hours, and
     * "24:xx" labels after midnight, never match. A null label gives false.
     */
    private boolean isTooLate(int currentHours, int currentMinutes, String timeTable) {

        if (timeTable != null) {
            String[] hour_minute = timeTable.split(":");
            int hours = Integer.parseInt(hour_minute[0]);
            int minutes = Integer.parseInt(hour_minute[1]);
            int minutesAway = (hours - currentHours) * 60 + minutes - currentMinutes;
            return (currentHours == hours || currentHours + 1 == hours) && (minutesAway <= 15);
        }

        return false;
    }

    private boolean isTooLate(Calendar current, Calendar selected) {
        long timeInMillisCurrent = current.getTimeInMillis();
        long timeinMillisSelected = selected.getTimeInMillis();
        return (timeinMillisSelected - TimeUnit.MINUTES.toMillis(15)) <= timeInMillisCurrent;

    }

    @SuppressWarnings("UnusedParameters")
    private boolean isNextDay(Calendar current, Calendar selected) {
        return selected.get(Calendar.DAY_OF_MONTH) - current.get(Calendar.DAY_OF_MONTH) > 0;
    }


    /**
     * Caches the three views found in the inflated layout; a new one is created on each
     * onCreateView.
     */
    private static class Holder {
        NumberPicker numberPicker;
        TextView noHourTextView;
        Button confirmButton;

        public Holder(View view) {
            numberPicker = view.findViewById(R.id.hour_picker);
            noHourTextView = view.findViewById(R.id.no_hour_available);
            confirmButton = view.findViewById(R.id.buttonConfirm);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view references once the dialog's view is destroyed; noHoursAvailable checks
        // for this null.
        mHolderView = null;
        super.onDestroyView();
    }
}
