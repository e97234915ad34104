/*
 * Shows a web page in a WebView with pull-to-refresh and can put a title into the host activity's
 * toolbar. newInstance stores the URL and title as arguments, onCreate reads them, onCreateView
 * binds the views and onViewCreated configures the WebView and loads the page. When a page
 * finishes loading, the progress view is hidden and the refresh spinner stops.
 */
package be.jaltetec.collecto.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import be.jaltetec.collecto.R;

public class WebViewFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read in onCreate.
     */
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_TITLE = "ARG_TITLE";

    private String mUrl;
    /**
     * Null or empty leaves the toolbar title unchanged.
     */
    @Nullable
    private String mTitle;

    private WebViewFragment.ViewHolder mViewHolder;

    public static WebViewFragment newInstance(String url, @Nullable String title) {
        WebViewFragment webFragment = new WebViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putString(ARG_TITLE, title);
        webFragment.setArguments(bundle);

        return webFragment;
    }

    /**
     * Variant without a title, so the toolbar keeps its current text.
     */
    public static WebViewFragment newInstance(String url) {
        return WebViewFragment.newInstance(url, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments to exist, so the fragment must be created through newInstance.
        mUrl = getArguments().getString(ARG_URL);
        mTitle = getArguments().getString(ARG_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_fragment, container, false);

        mViewHolder = new WebViewFragment.ViewHolder();
        mViewHolder.swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mViewHolder.webView = view.findViewById(R.id.web_view);
        mViewHolder.progress = view.findViewById(R.id.progress);

        // The toolbar title lives in the host activity's layout, not in this fragment's view.
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(mTitle);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewHolder.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page; the spinner is stopped in onPageFinished.
                mViewHolder.webView.reload();
            }
        });
        mViewHolder.webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        mViewHolder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The holder is cleared in onDestroyView, and a page can finish loading after
                // that, so every reference is checked first.
                if (mViewHolder != null && mViewHolder.progress != null && mViewHolder.swipeRefreshLayout != null) {
                    mViewHolder.progress.setVisibility(View.GONE);
                    mViewHolder.swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // JavaScript is enabled before loadUrl so that scripts already run on the first page.
        mViewHolder.webView.getSettings().setJavaScriptEnabled(true);
        mViewHolder.webView.loadUrl(mUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mViewHolder = null;
    }

    /**
     * Static, so it holds no reference to the fragment; it lives only between onCreateView and
     * onDestroyView.
     */
    private static final class ViewHolder {
        SwipeRefreshLayout swipeRefreshLayout;
        WebView webView;
        View progress;
    }
}
