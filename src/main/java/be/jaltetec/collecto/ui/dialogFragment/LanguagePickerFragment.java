/*
 * Shows a dialog with French, Dutch and English buttons and keeps the pending choice as a language
 * code, marked by that button's selected image and accent colour. On confirm it passes the code to
 * the nearest listener and applies it through LocaleHelper. The starting code comes from the
 * arguments set in newInstance and is replaced by the saved state after recreation. A button click
 * stores the button's text, which sanitizeSelectedLanguage converts to 'en', 'fr' or 'nl' before
 * setButtonStyle reads it. Cancel and confirm both dismiss, but cancel changes nothing.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.util.LocaleHelper;

public class LanguagePickerFragment extends DialogFragment {

    private
    @Nullable
    Holder mHolder;

    private
    @Nullable
    String mLanguageSelected;
    /**
     * Key used both for the newInstance argument and for the saved instance state.
     */
    public static final String CURRENT_LANGUAGE_ARGS = "CURRENT_LANGUAGE_ARGS";


    public static LanguagePickerFragment newInstance(String languageSelected) {

        Bundle arguments = new Bundle();
        arguments.putString(CURRENT_LANGUAGE_ARGS, languageSelected);
        LanguagePickerFragment languagePickerFragment = new LanguagePickerFragment();
        languagePickerFragment.setArguments(arguments);
        return languagePickerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle set by newInstance.
        mLanguageSelected = getArguments().getString(CURRENT_LANGUAGE_ARGS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_picker, container, false);
        // After recreation the saved value replaces the argument, so a choice made but not yet
        // confirmed survives rotation.
        if (savedInstanceState != null) {
            mLanguageSelected = savedInstanceState.getString(CURRENT_LANGUAGE_ARGS);
        }

        // requestFeature has to come before the dialog's content is set, which DialogFragment does
        // after onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mHolder = new Holder(view);

        // The argument may already be a code or a localized name; sanitizing first lets
        // setButtonStyle match either one.
        sanitizeSelectedLanguage();
        setButtonStyle(mLanguageSelected);



        mHolder.frenchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the language name in the current locale.
                // sanitizeSelectedLanguage maps it to a code.
                mLanguageSelected = mHolder.frenchBtn.getText().toString();
                sanitizeSelectedLanguage();
                setButtonStyle(mLanguageSelected);
            }
        });

        mHolder.dutchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLanguageSelected = mHolder.dutchBtn.getText().toString();
                sanitizeSelectedLanguage();
                setButtonStyle(mLanguageSelected);
            }
        });

        mHolder.englishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLanguageSelected = mHolder.englishBtn.getText().toString();
                sanitizeSelectedLanguage();
                setButtonStyle(mLanguageSelected);
            }
        });


        mHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no choice the dialog just closes; otherwise the listener is told before the
                // locale is changed.
                if (mLanguageSelected != null) {
                    OnCompleteListener listener = getListener();
                    if (listener != null) {
                        listener.onComplete(mLanguageSelected);
                    }
                    LocaleHelper.setLocale(getActivity(), getResources(), mLanguageSelected);
                }
                dismiss();
            }
        });


        return view;
    }

    /**
     * Maps a button label written in English, French or Dutch to its two-letter code. Codes and
     * unknown text pass through unchanged, so unknown text later highlights no button.
     */
    private void sanitizeSelectedLanguage() {
        if(mLanguageSelected == null)
            return;

        switch (mLanguageSelected){
            case "English":
            case "Anglais":
            case "Engels":
                mLanguageSelected = "en";
                break;
            case "French":
            case "Français":
            case "Frans":
                mLanguageSelected = "fr";
                break;
            case "Dutch":
            case "Néerlandais":
            case "Nederlands":
                mLanguageSelected = "nl";
                break;
        }
    }

    /**
     * Resets all three buttons to unselected first, so only the button for the given code ends up
     * highlighted; a null or unknown code leaves all three unselected. Requires mHolder to be set.
     */
    private void setButtonStyle(String languageSelected) {

        mHolder.frenchSelectedImage.setVisibility(View.INVISIBLE);
        mHolder.dutchSelectedImage.setVisibility(View.INVISIBLE);
        mHolder.englishSelectedImage.setVisibility(View.INVISIBLE);
        mHolder.frenchBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTitle));
        mHolder.dutchBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTitle));
        mHolder.englishBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTitle));

        if (languageSelected == null)
            return;

        switch (languageSelected) {
            case "fr":
                mHolder.frenchSelectedImage.setVisibility(View.VISIBLE);
                mHolder.frenchBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                break;
            case "nl":
                mHolder.dutchSelectedImage.setVisibility(View.VISIBLE);
                mHolder.dutchBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                break;
            case "en":
                mHolder.englishSelectedImage.setVisibility(View.VISIBLE);
                mHolder.englishBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                break;
        }
    }

    /**
     * Checks the target fragment, then the parent fragment, then the activity; the first that
     * implements OnCompleteListener is returned, and null means none of them does.
     */
    @Nullable
    private OnCompleteListener getListener() {
        if (getTargetFragment() instanceof OnCompleteListener) {
            return (OnCompleteListener) getTargetFragment();
        } else if (getParentFragment() instanceof OnCompleteListener) {
            return (OnCompleteListener) getParentFragment();
        } else if (getActivity() instanceof OnCompleteListener) {
            return (OnCompleteListener) getActivity();
        } else {
            return null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current code under the same key the arguments use; onCreateView restores it.
        outState.putString(CURRENT_LANGUAGE_ARGS, mLanguageSelected);
        super.onSaveInstanceState(outState);
    }

    public interface OnCompleteListener {
        void onComplete(String language);
    }

    public class Holder {
        ImageView frenchSelectedImage;
        ImageView dutchSelectedImage;
        ImageView englishSelectedImage;

        Button frenchBtn;
        Button dutchBtn;
        Button englishBtn;
        Button cancelBtn;
        Button confirmBtn;

        public Holder(View view) {
            frenchSelectedImage = view.findViewById(R.id.frenchSelectedImageView);
            dutchSelectedImage = view.findViewById(R.id.dutchSelectedImageView);
            englishSelectedImage = view.findViewById(R.id.englishSelectedImageView);

            frenchBtn = view.findViewById(R.id.french);
            dutchBtn = view.findViewById(R.id.dutch);
            englishBtn = view.findViewById(R.id.english);
            cancelBtn = view.findViewById(R.id.buttonCancel);
            confirmBtn = view.findViewById(R.id.buttonConfirm);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the view references once the view is gone.
        mHolder = null;
        super.onDestroyView();
    }
}
