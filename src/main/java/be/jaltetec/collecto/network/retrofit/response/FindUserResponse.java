/*
 * Reply to findUser, mirroring the user, orders and addressFavorites fields that UserRequest
 * sends, plus the inherited code.
 */
package be.jaltetec.collecto.network.retrofit.response;

import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.User;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FindUserResponse extends BaseResponse
{
    @SerializedName("user")
    private User mUser;

    @SerializedName("orders")
    private ArrayList<Order> mOrders;

    @SerializedName("addressFavorites")
    private ArrayList<Address> mFavoriteDestinationList;

    /**
     * Each getter returns the parsed object directly, or null when the reply left that field out.
     */
    public User getUser()
    {
        return mUser;
    }

    public ArrayList<Order> getOrders()
    {
        return mOrders;
    }

    public ArrayList<Address> getFavoriteDestinationList()
    {
        return mFavoriteDestinationList;
    }
}
