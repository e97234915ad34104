/*
 * Holds process-wide session state in static fields: user, last location, favourite addresses,
 * orders and taxi. Each getter returns null until its setter has run. OrderManager reads the user
 * and orders from here. It expects the orders to be set whenever a user is set.
 */
package be.jaltetec.collecto.util;

import android.location.Location;
import android.support.annotation.Nullable;

import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.Taxi;
import be.jaltetec.collecto.model.User;

import java.util.List;

public class ManageUser {

    private static class SingletonHolder {
        private static User sInstance;
        private static Location sUserLocation;
        private static List<Address> sFavoriteLocations;
        private static List<Order> sOrders;
        private static Taxi sTaxi;
    }

    /**
     * Sets only the user, orders and favourites, leaving the location and taxi as they were.
     */
    public static void updateUserInfo(User user, List<Address> favouriteLocations, List<Order> orders) {
        ManageUser.setUser(user);
        ManageUser.setOrders(orders);
        ManageUser.setFavoriteLocations(favouriteLocations);

    }

    @Nullable
    public static User getUser() {
        return SingletonHolder.sInstance;
    }

    public static void setUser(User user) {
        SingletonHolder.sInstance = user;
    }

    public static void setFavoriteLocations(List<Address> favoriteLocations) {
        SingletonHolder.sFavoriteLocations = favoriteLocations;
    }

    @Nullable
    public static List<Address> getFavoriteLocations() {
        return SingletonHolder.sFavoriteLocations;
    }

    public static void setOrders(List<Order> orders) {
        SingletonHolder.sOrders = orders;
    }

    @Nullable
    public static List<Order> getOrders() {
        return SingletonHolder.sOrders;
    }

    /**
     * Stores the reference it is given; a later null clears the location.
     */
    public static void updateUserLocation(Location location) {
        SingletonHolder.sUserLocation = location;
    }

    @Nullable
    public static Location getUserLocation() {
        return SingletonHolder.sUserLocation;
    }

    public static void setTaxi(Taxi taxi) {
        SingletonHolder.sTaxi = taxi;
    }

    @Nullable
    public static Taxi getTaxi() {
        return SingletonHolder.sTaxi;
    }
}
