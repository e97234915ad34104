/*
 * Holds one process-wide list of stops in a static nested holder. The list stays null until
 * setInstance is called, and setInstance stores the reference it is given.
 */
package be.jaltetec.collecto.util;

import android.support.annotation.Nullable;

import be.jaltetec.collecto.model.CollectoStop;

import java.util.ArrayList;

public class ManageCollectoStop {

    private static class SingletonHolder {
        private static ArrayList<CollectoStop> sInstanceList;
    }

    @Nullable
    public static ArrayList<CollectoStop> getInstance() {
        return SingletonHolder.sInstanceList;
    }

    public static void setInstance(ArrayList<CollectoStop> collectoStopArrayList) {
        SingletonHolder.sInstanceList = collectoStopArrayList;
    }
}
