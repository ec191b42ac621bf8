/*
 * Lists the vendors of one category near a given location. newInstance packs the category id, tag
 * and coordinates into the arguments, and onCreate copies them into fields. onCreateView sets up a
 * vertical RecyclerView and calls loadVendors. loadVendors posts the category and coordinates,
 * parses the JSON reply into Vendor objects added to the vendors list, and hands that list to a
 * VendorAdapter built with the tag. A progress dialog covers the request and is dismissed on
 * success, on a parse failure and on error.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.utils.MessageHelper;
import com.starwebindia.mycityinbox.utils.PostRequest;
import com.starwebindia.mycityinbox.utils.ProgressDialogHelper;
import com.starwebindia.mycityinbox.utils.ResponseCallback;

import app.adapter.VendorAdapter;
import app.model.Vendor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorListFragment extends Fragment {
    private String categoryId;
    private String tag;

    View rootView;
    RelativeLayout rootLayout;
    ProgressDialog progressDialog;
    RecyclerView vendorList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Created anew in onCreateView just before loadVendors, so each new view starts with an empty
     * list and a fresh request.
     */
    ArrayList<Vendor> vendors;

    private double latitude, longitude;
    private Context context;

    /**
     * The keys "cid", "tag", "lati" and "longi" must match those read in onCreate.
     */
    public static VendorListFragment newInstance(String cId, String tag, double latitude, double longitude) {
        VendorListFragment frag = new VendorListFragment();
        Bundle args = new Bundle();
        args.putString("cid", cId);
        args.putString("tag", tag);
        args.putDouble("lati", latitude);
        args.putDouble("longi", longitude);
        frag.setArguments(args);
        return frag;
    }

    private void loadVendors() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("c_id", categoryId);
        // Coordinates are sent as Double.toString text, so 19.07 is sent as "19.07".
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        String url = "http://www.vendorhub.example/mobileapp/getVendors";
        PostRequest request = new PostRequest(context, url, params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The reply must be an object with a "vendors" array, and every element needs
                    // each key read below. One missing key throws JSONException, which ends
                    // parsing and shows the generic error instead of a list.
                    JSONArray vendorsArray = object.getJSONArray("vendors");
                    for (int i = 0; i < vendorsArray.length(); i++) {
                        JSONObject jsonObject = vendorsArray.getJSONObject(i);
                        double distance = Double.parseDouble(jsonObject.getString("distance"));
                        // Formats the distance to two decimals, so "3.14159" becomes "3.14";
                        // String.format uses the default locale, so the decimal separator follows
                        // the device settings.
                        String roundedDistance = String.format("%.2f", distance);
                        // Arguments must follow the Vendor constructor's order; the rounded
                        // distance takes the place of the raw value.
                        Vendor vendor = new Vendor(
                                jsonObject.getString("vendorid"),
                                jsonObject.getString("owner_name"),
                                jsonObject.getString("shop_name"),
                                jsonObject.getString("address"),
                                jsonObject.getString("area"),
                                jsonObject.getString("city"),
                                jsonObject.getString("state"),
                                jsonObject.getString("pincode"),
                                jsonObject.getString("contact_no"),
                                jsonObject.getString("whatsapp_no"),
                                jsonObject.getString("website"),
                                jsonObject.getString("shop_image"),
                                jsonObject.getString("total_reviews"),
                                jsonObject.getString("avg_rating"),
                                jsonObject.getString("about"),
                                roundedDistance,
                                jsonObject.getString("latitude"),
                                jsonObject.getString("longitude")
                        );
                        vendors.add(vendor);
                    }
                    // The adapter is set only when at least one vendor was parsed, so an empty
                    // array leaves the list blank with no message.
                    if (vendors.size() > 0) {
                        VendorAdapter adapter = new VendorAdapter(context, tag);
                        // The adapter is given this same list object rather than a copy.
                        adapter.items = vendors;
                        vendorList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses the error path, so a parse failure shows the same snackbar as a
                    // failed request.
                    onError("Some error found. Please try again!");
                }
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vendors, container, false);
        progressDialog = ProgressDialogHelper.createProgressDialog(context);
        rootLayout = rootView.findViewById(R.id.rlRoot);
        vendors = new ArrayList<>();
        vendorList = rootView.findViewById(R.id.rvVendors);
        // Turning off nested scrolling lets an enclosing scrolling parent handle the scroll.
        vendorList.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        vendorList.setLayoutManager(layoutManager);
        loadVendors();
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
        // Without arguments, the fields keep their defaults: null ids and coordinates of 0.0.
        if (getArguments() != null) {
            categoryId = getArguments().getString("cid");
            tag = getArguments().getString("tag");
            latitude = getArguments().getDouble("lati");
            longitude = getArguments().getDouble("longi");
        }
    }
}
