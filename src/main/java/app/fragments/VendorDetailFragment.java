/*
 * Shows one vendor's details and lets the user dial, message, browse to, map or rate that vendor.
 * newInstance stores the Vendor in the arguments bundle, and onCreate reads it back into the
 * vendor field. onAttach keeps the Context, and onCreateView finds every view, wires the click
 * handlers and calls bindVendor last to fill the views. Rating goes through showRatingDialog,
 * which records the star value in selectedRating as the bar moves, and then submitRating, which
 * posts that value with the session's user id and shows the server's reply in a snackbar.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.utils.MessageHelper;
import com.starwebindia.mycityinbox.utils.PostRequest;
import com.starwebindia.mycityinbox.utils.ProgressDialogHelper;
import com.starwebindia.mycityinbox.utils.ResponseCallback;
import com.starwebindia.mycityinbox.utils.SessionManager;
import com.starwebindia.mycityinbox.utils.WrapContentDraweeView;

import app.model.Vendor;

import java.util.HashMap;

public class VendorDetailFragment extends Fragment {

    /**
     * Set in onCreate from the arguments; bindVendor and every click handler read it, so the
     * fragment relies on being built through newInstance.
     */
    Vendor vendor;
    View rootView;
    RelativeLayout rootLayout;
    ProgressDialog progressDialog;
    /**
     * Last star value picked in the rating dialog, in the string form of a float: 4 stars gives
     * "4.0". It starts at "0", and submitRating sends whatever it holds.
     */
    String selectedRating = "0";

    WrapContentDraweeView shopImage;
    AppCompatTextView shopNameView, avgRatingView, totalReviewsView, fullAddressView;
    AppCompatTextView callView, websiteView, mapView, whatsappView;
    WebView aboutWebView;
    RatingBar ratingBar;

    private Context context;

    /**
     * The vendor goes in under "vendordetail" and is read back under that same key in onCreate; it
     * is stored as a Serializable, so the fragment gets a restored copy from the bundle.
     */
    public static VendorDetailFragment newInstance(Vendor vendor, String tag) {
        VendorDetailFragment frag = new VendorDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("vendordetail", vendor);
        args.putString("tag", tag);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Copies the vendor's fields into the views, so it must run after onCreateView has found them.
     * The address is joined as street, area, city, state and then " - " with the pincode. The
     * image path is appended to a fixed server base, and the about text is rendered as HTML.
     */
    private void bindVendor() {
        shopNameView.setText(vendor.getShopName());
        avgRatingView.setText(vendor.getAvgRating());
        // Wraps the count in text, so 15 shows as "(15 reviews)".
        totalReviewsView.setText("(" + vendor.getTotalReviews() + " reviews)");
        fullAddressView.setText(vendor.getAddress() + ", " + vendor.getArea() + ", " + vendor.getCity() + ", " + vendor.getState() + " - " + vendor.getPincode());
        shopImage.setImageURI(Uri.parse("http://www.vendorhub.example/" + vendor.getShopImage()));
        aboutWebView.loadDataWithBaseURL(null, vendor.getAbout(), "text/html", "utf-8", null);
        ratingBar.setRating(vendor.getRatingStars());
    }

    /**
     * Posts profileid (the session's "userid"), vendorid and selectedRating. A reply of "1" or "0"
     * shows a matching snackbar; any other body shows no message but still dismisses the progress
     * dialog.
     */
    private void submitRating() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        SessionManager sessionManager = new SessionManager(context);
        HashMap<String, String> user = sessionManager.getUserDetails();
        params.put("profileid", user.get("userid"));
        params.put("vendorid", vendor.getVendorId());
        params.put("rating", selectedRating);
        String url = "https://www.vendorhub.example/mobileapp/saveVendorRating";
        PostRequest request = new PostRequest(context, url, params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (response.equals("1")) {
                    new MessageHelper().showSnackbar(rootLayout, "Successfully Submit Rating.");
                } else if (response.equals("0")) {
                    new MessageHelper().showSnackbar(rootLayout, "Some error found. Please try again!");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(String errorMessage) {
                // The progress dialog is dismissed before the message, so the snackbar is not
                // hidden behind it.
                progressDialog.dismiss();
                new MessageHelper().showSnackbar(rootLayout, errorMessage);
            }
        });
        request.send();
    }

    /**
     * The layout is inflated with a null parent because the AlertDialog supplies the container.
     * The listener overwrites selectedRating on every change, so Submit sends the bar's last
     * position.
     */
    private void showRatingDialog() {
        View ratingContentView = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
        RatingBar rb = ratingContentView.findViewById(R.id.ratingBarVendor);
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                selectedRating = String.valueOf(rating);
            }
        });
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(ratingContentView);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        ratingContentView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating dialog closes first; submitRating then shows the progress dialog and
                // sends the recorded value.
                dialog.cancel();
                submitRating();
            }
        });
        ratingContentView.findViewById(R.id.btnNotNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything; selectedRating keeps whatever the bar was moved
                // to.
                dialog.cancel();
            }
        });
    }

    /**
     * PackageManager throws NameNotFoundException when the package is absent, and that exception
     * is the only path that yields false.
     */
    private boolean isWhatsappInstalled() {
        PackageManager packageManager = context.getPackageManager();
        boolean whatsappInstalled;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            whatsappInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsappInstalled = false;
        }
        return whatsappInstalled;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_vendor_detail, container, false);
        // context was set in onAttach, which runs before onCreateView, so it is available here.
        progressDialog = ProgressDialogHelper.createProgressDialog(context);
        rootLayout = rootView.findViewById(R.id.rlRoot);
        shopImage = rootView.findViewById(R.id.imgShop);
        shopNameView = rootView.findViewById(R.id.txtShopName);
        avgRatingView = rootView.findViewById(R.id.txtAvgRating);
        totalReviewsView = rootView.findViewById(R.id.txtTotalReviews);
        fullAddressView = rootView.findViewById(R.id.txtFullAddress);
        ratingBar = rootView.findViewById(R.id.ratingBarVendor);
        callView = rootView.findViewById(R.id.txtCall);
        websiteView = rootView.findViewById(R.id.txtWebsite);
        whatsappView = rootView.findViewById(R.id.txtWhatsapp);
        mapView = rootView.findViewById(R.id.txtMap);
        aboutWebView = rootView.findViewById(R.id.wvAbout);
        rootView.findViewById(R.id.btnGiveRating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call. Any
                // failure, such as no app handling the intent, is caught and printed, so the tap
                // then does nothing.
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + vendor.getContactNo()));
                    context.startActivity(callIntent);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        whatsappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWhatsappInstalled()) {
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                    // The explicit component opens the conversation screen directly; this is only
                    // tried after isWhatsappInstalled has returned true.
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("91" + vendor.getWhatsappNo()) + "@s.whatsapp.net");
                    context.startActivity(sendIntent);
                } else {
                    new MessageHelper().showToast(context, "Whatsapp is not installed. Please install whatsapp");
                }
            }
        });
        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = vendor.getWebsite();
                if (!url.equals("")) {
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(browserIntent);
                }
            }
        });
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The geo URI centers at 0,0 and searches for the vendor's "latitude,longitude" at
                // zoom 21. Setting the package limits handling to the maps app, and the
                // resolveActivity check makes the tap do nothing, rather than throw, when that app
                // is missing.
                Uri gmmIntentUri = Uri.parse("geo:0,0?z=21&q=" + vendor.getLatitude() + "," + vendor.getLongitude());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });
        // Runs last because it writes into the views found above.
        bindVendor();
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
        // Without arguments, vendor stays null.
        if (getArguments() != null) {
            vendor = (Vendor) getArguments().getSerializable("vendordetail");
        }
    }
}
