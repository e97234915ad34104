/*
 * Hands out increasing int ids from a static counter that starts at 0 on each process start.
 */
package be.jaltetec.collecto.util;

public class IdFactory {

    private static int id = 0;

    public static int createId() {
        return id++;
    }
}
