/*
 * Body for addUser and updateUser, sent as an object with user, orders and addressFavorites
 * fields.
 */
package be.jaltetec.collecto.network.retrofit.request;

import android.support.annotation.Nullable;

import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.User;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserRequest
{
    @SerializedName("user")
    private User mUser;

    @SerializedName("orders")
    private List<Order> mOrders;

    @SerializedName("addressFavorites")
    private List<Address> mFavoriteDestinationList;

    public UserRequest(@Nullable User user)
    {
        // Uses empty lists, so orders and addressFavorites are sent as empty arrays rather than
        // left out.
        this(user, new ArrayList<Order>(), new ArrayList<Address>());
    }

    /**
     * The lists are stored as given, not copied, so changes made to them before serialization show
     * up in the body.
     */
    public UserRequest(@Nullable User user, List<Order> orders, List<Address> addressFavorites)
    {
        mFavoriteDestinationList = addressFavorites;
        mOrders = orders;
        mUser = user;
    }

    public User getUser()
    {
        return mUser;
    }
}
