/*
 * Lists vendors that match a search text near a location. newInstance packs the query, navigation
 * tag and coordinates into the arguments, and onCreate reads them back. onCreateView then builds a
 * vertical list and calls loadVendors, which posts the query and coordinates. loadVendors turns
 * each entry of the answer's "vendors" array into a Vendor row. Request errors and unreadable
 * answers both end in a snackbar with the list left empty.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.adapter.VendorAdapter;
import app.model.Vendor;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.utils.MessageHelper;
import com.starwebindia.mycityinbox.utils.PostRequest;
import com.starwebindia.mycityinbox.utils.ProgressDialogHelper;
import com.starwebindia.mycityinbox.utils.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVendorsFragment extends android.support.v4.app.Fragment {

    // Class Variables
    private Context context;
    /**
     * Read from the arguments in onCreate. Without arguments, this and the other argument fields
     * stay null or 0.0, and those values are what gets sent.
     */
    private String searchText;
    /**
     * Not used in the request; it is only handed to VendorAdapter.
     */
    private String tag;
    private double latitude;
    private double longitude;
    ProgressDialog progressDialog;

    // UI Variables
    View rootView;
    RelativeLayout rootLayout;
    /**
     * Recreated in onCreateView and appended to by each successful load.
     */
    ArrayList<Vendor> vendors;
    RecyclerView vendorList;
    RecyclerView.LayoutManager layoutManager;

    public SearchVendorsFragment() {

    }

    /**
     * Arguments go in a bundle so they survive the fragment being recreated; the keys must match
     * those read in onCreate.
     */
    public static SearchVendorsFragment newInstance(String searchText, String tag, double latitude, double longitude) {
        SearchVendorsFragment fragment = new SearchVendorsFragment();
        Bundle args = new Bundle();
        args.putString("searchtext", searchText);
        args.putString("tag", tag);
        args.putDouble("lati", latitude);
        args.putDouble("longi", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreate to have filled the arguments and onCreateView to have built the views,
     * because it reads the former and fills vendorList.
     */
    private void loadVendors(){
        progressDialog.show();

        // map to send data
        HashMap<String, String> map = new HashMap<>();
        map.put("search_text", searchText);
        // Coordinates travel as decimal strings; for example, 28.6 becomes "28.6".
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));

        new PostRequest(context, "https://www.localdirectory.example/mobileapp/getVendors", map, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try{
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray vendorsArray = jsonObject.getJSONArray("vendors");
                    for(int i = 0; i < vendorsArray.length(); i++){
                        JSONObject vendor = vendorsArray.getJSONObject(i);
                        // Parsing distance and making it 2 decimal point value
                        String distance = String.format("%.2f", Double.parseDouble(vendor.getString("distance")));
                        // Every field is read with getString, so one missing key throws
                        // JSONException. The answer is then handled as an error and no adapter is
                        // set, even for vendors already parsed.
                        Vendor ven = new Vendor(vendor.getString("vendorid"), vendor.getString("owner_name"), vendor.getString("shop_name"), vendor.getString("address"), vendor.getString("area"), vendor.getString("city"), vendor.getString("state"), vendor.getString("pincode"), vendor.getString("contact_no"), vendor.getString("whatsapp_no"), vendor.getString("website"), vendor.getString("shop_image"), vendor.getString("total_reviews"), vendor.getString("avg_rating"), vendor.getString("about"), distance, vendor.getString("latitude"), vendor.getString("longitude"));
                        vendors.add(ven);
                    }

                    // With no vendors the list gets no adapter and shows nothing.
                    if(vendors.size() > 0){
                        VendorAdapter vendorAdapter = new VendorAdapter(context, tag);
                        vendorAdapter.items = vendors;
                        vendorList.setAdapter(vendorAdapter);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Unreadable JSON ends in the same snackbar as a failed request.
                    onError("Some error found. Please try again!");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(String content) {
                progressDialog.dismiss();
                MessageHelper messageHelper = new MessageHelper();
                messageHelper.showSnackbar(rootLayout, content);
            }
        }).send();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_vendors, container, false);


        progressDialog = ProgressDialogHelper.createProgressDialog(context);
        rootLayout = rootView.findViewById(R.id.rlRoot);

        vendors = new ArrayList<>();
        vendorList = rootView.findViewById(R.id.rvVendors);
        vendorList.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        vendorList.setLayoutManager(layoutManager);

        // vendors is recreated just above, so a repeat load does not add to items from an earlier
        // view.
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
        // getArguments is null when the fragment is built without newInstance; the fields then
        // keep their defaults.
        if(getArguments() != null){
            searchText = getArguments().getString("searchtext");
            tag = getArguments().getString("tag");
            latitude = getArguments().getDouble("lati");
            longitude = getArguments().getDouble("longi");
        }
    }
}
