/*
 * Shows a page whose HTML is fetched through the server. newInstance stores a url under "urls",
 * and onCreate reads it into pageUrl. onCreateView sets up a WebView with JavaScript enabled and
 * calls loadPage. loadPage posts pageUrl and renders the returned body as HTML, with a progress
 * dialog shown until the request ends either way.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.utils.MessageHelper;
import com.starwebindia.mycityinbox.utils.PostRequest;
import com.starwebindia.mycityinbox.utils.ProgressDialogHelper;
import com.starwebindia.mycityinbox.utils.ResponseCallback;

import java.util.HashMap;

public class WebPageFragment extends Fragment {
    private String pageUrl;
    RelativeLayout rootLayout;
    View rootView;
    ProgressDialog progressDialog;
    WebView webView;
    private Context context;

    /**
     * The WebView never loads pageUrl itself; the server endpoint receives it as the "url"
     * parameter and returns the markup to display.
     */
    private void loadPage() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", pageUrl);
        String url = "https://www.vendorhub.example/mobileapp/loadData";
        PostRequest request = new PostRequest(context, url, params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // No base URL is given, so relative links and resources in the returned markup
                // have no host to resolve against.
                webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                progressDialog.dismiss();
            }

            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                new MessageHelper().showSnackbar(rootLayout, errorMessage);
            }
        });
        request.send();
    }

    public static WebPageFragment newInstance(String url) {
        WebPageFragment frag = new WebPageFragment();
        Bundle args = new Bundle();
        // The key "urls" must match the one onCreate reads.
        args.putString("urls", url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview_pages, container, false);
        // context comes from onAttach, which has already run by this point.
        progressDialog = ProgressDialogHelper.createProgressDialog(context);
        rootLayout = rootView.findViewById(R.id.rlRoot);
        webView = rootView.findViewById(R.id.wvPages);
        webView.getSettings().setJavaScriptEnabled(true);
        loadPage();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageUrl = getArguments().getString("urls");
        }
    }
}
