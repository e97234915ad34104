/*
 * Full-screen, untitled dialog showing a stop's picture, number and address, taken from its
 * arguments. The order button shows a login requirement dialog when there is no cached user or no
 * active session. Otherwise it closes this dialog and adds an OrderFragment for the stop to the
 * activity's frame_container, with animation and a back stack entry.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.ui.fragment.OrderFragment;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.UrlProvider;

import com.squareup.picasso.Picasso;

import java.util.Locale;

public class CollectoStopDetailsDialog extends DialogFragment {

    /**
     * Argument key used by both newInstance and onCreate to store and read the stop.
     */
    private static final String COLLECTO_STOP_ARGS_TAG = "COLLECTO_STOP_ARGS_TAG";
    private static final String TAG_LOGIN_DIALOG_FRAGMENT = "TAG_LOGIN_DIALOG_FRAGMENT";
    private static final String TAG_ORDER_FRAGMENT = "TAG_ORDER_FRAGMENT";
    private static final String TAG_COLLECTO_STOP_ARGS = "TAG_COLLECTO_STOP_ARGS";

    private class Holder {
        private ImageButton buttonClose;
        private ImageView collectoStopImageView;
        private TextView collectoNumberTextView;
        private TextView collectoAddressTextView;
        private Button buttonOrder;

        public Holder(View view) {
            buttonClose = view.findViewById(R.id.buttonCloseDetails);
            collectoStopImageView = view.findViewById(R.id.stopPicture);
            collectoNumberTextView = view.findViewById(R.id.collectoNumberDetail);
            collectoAddressTextView = view.findViewById(R.id.collectoAddressDetail);
            buttonOrder = view.findViewById(R.id.buttonOrder);
        }
    }

    private CollectoStop mCollectoStop;
    @Nullable
    private Holder mHolder;


    public static CollectoStopDetailsDialog newInstance(CollectoStop collectoStop) {
        Bundle args = new Bundle();
        args.putParcelable(COLLECTO_STOP_ARGS_TAG, collectoStop);
        CollectoStopDetailsDialog dialog = new CollectoStopDetailsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The dialog is shown during super.onStart(), so the window size is set afterwards,
            // making the dialog fill the screen in both directions.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCollectoStop = getArguments().getParcelable(COLLECTO_STOP_ARGS_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_collecto_stop_details, container, false);
        mHolder = new Holder(view);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own backgrounds
        // are drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // With no stop, the picture and texts keep their layout defaults, though the buttons are
        // still wired below.
        if (mCollectoStop != null) {
            String urlCollectoStopPicture = UrlProvider.getCollectoStopPicture(mCollectoStop.getNumber());
            // Picasso loads the picture asynchronously. fit() scales it to the ImageView's
            // measured size, and centerInside() keeps its aspect ratio within those bounds.
            Picasso.with(getActivity())
                    .load(urlCollectoStopPicture)
                    .fit()
                    .centerInside()
                    .into(mHolder.collectoStopImageView);
            // The number is zero-padded to four digits: 42 gives "COLLECTO N°0042", while 12345
            // prints all five digits.
            mHolder.collectoNumberTextView.setText(String.format(Locale.getDefault(), "COLLECTO N°%04d", mCollectoStop.getNumber()));
            mHolder.collectoAddressTextView.setText(mCollectoStop.getAddress());
        }
        mHolder.buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mHolder.buttonOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Either a missing cached user or an inactive session sends the user to login. The
                // login dialog is attached through the child fragment manager, so it belongs to
                // this dialog, which stays open.
                if (ManageUser.getUser() == null || !UserAuthStrategyLocator.getUserAuthStrategy().hasActiveSession()) {
                    LogInRequirementFragment.newInstance().show(getChildFragmentManager(), TAG_LOGIN_DIALOG_FRAGMENT);
                } else {
                    if (mCollectoStop != null) {
                        // This dialog is dismissed first, so the order fragment goes through the
                        // activity's manager instead of this fragment's. Using add leaves the
                        // current content underneath, and the back stack entry lets Back remove
                        // the order fragment.
                        dismiss();
                        OrderFragment orderFragment = OrderFragment.newInstance(mCollectoStop);

                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                                    .add(R.id.frame_container, orderFragment, TAG_ORDER_FRAGMENT)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The holder is dropped once the view is gone, so no view references are kept between view
        // lifecycles.
        mHolder = null;
    }
}
