/*
 * A dialog fragment created through newInstance, which puts the error type in the fragment's
 * arguments. Because arguments are restored with the fragment, the type is still there after
 * recreation. onCreateView reads the type back to choose one of two messages, and its button
 * dismisses the dialog.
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
import android.widget.TextView;

import be.jaltetec.collecto.R;

/**
 * Tells why a card payment failed: the card was refused (addOrder code 8) or no card is on file
 * (code 9). The button closes it.
 */
public class CreditCardErrorFragment extends DialogFragment {

    private static final String TAG_TYPE_ARGS = "TAG_TYPE_ARGS";

    public enum Type {AUTHORIZATION_REFUSED, NO_CREDIT_CARD_FOUND}

    public static CreditCardErrorFragment newInstance(Type type) {
        Bundle args = new Bundle();
        // Type is an enum, so it can be stored as a Serializable in the bundle.
        args.putSerializable(TAG_TYPE_ARGS, type);

        CreditCardErrorFragment fragment = new CreditCardErrorFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card_error, container, false);

        // Android requires window features to be requested before the dialog's content is set,
        // which is why this is done while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Type type = (Type) getArguments().getSerializable(TAG_TYPE_ARGS);
        TextView message = view.findViewById(R.id.credit_card_error_message);
        // Only AUTHORIZATION_REFUSED shows the refused text. NO_CREDIT_CARD_FOUND, or a null type,
        // shows the not-found text.
        message.setText(type == Type.AUTHORIZATION_REFUSED ? R.string.credit_card_refused : R.string.credit_card_not_found);

        Button closeButton = view.findViewById(R.id.credit_card_error_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
