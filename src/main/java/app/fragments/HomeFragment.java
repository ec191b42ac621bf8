/*
 * Builds the home screen from three parts: a banner slider, a three-column grid of categories and
 * a search box. onCreateView wires the views, the progress dialog and the local HomeDataStore,
 * then calls loadHomeData. On success, loadHomeData replaces the stored sliders and categories and
 * shows them; on error, it falls back to whatever was stored before. A submitted query goes to
 * performLocationSearch, which needs a location permission and a non-zero fix before it opens
 * SearchVendorsFragment with the query and coordinates. onAttach must run before onCreateView
 * because every helper is built from the captured context.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.adapter.CategoryAdapter;
import app.database.HomeDataStore;
import app.model.Category;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.BannerSlider;
import com.starwebindia.mycityinbox.utils.LocationService;
import com.starwebindia.mycityinbox.utils.MessageHelper;
import com.starwebindia.mycityinbox.utils.PostRequest;
import com.starwebindia.mycityinbox.utils.ProgressDialogHelper;
import com.starwebindia.mycityinbox.utils.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends android.support.v4.app.Fragment {

    // Class Variables
    Context context;
    ProgressDialog progressDialog;
    /**
     * Local copy of sliders and categories. It is written after a successful fetch and read back
     * on error; SubCategoryFragment also reads its sliders.
     */
    HomeDataStore dataStore;
    private LocationService locationTracker;
    /**
     * Set from LocationService only when a search is submitted, and stays 0.0 until then.
     */
    private double latitude;
    private double longitude;

    // UI Variables
    View rootView;
    RelativeLayout sliderContainer;
    ViewPager sliderPager;
    LinearLayout sliderDots;
    RecyclerView categoryList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Created empty in onCreateView and appended to during parsing. It is swapped for the stored
     * list when the request fails.
     */
    ArrayList<Category> categories;
    SearchView searchView;

    public HomeFragment() {

    }

    /**
     * Fetches sliders and categories; on success the stored copies are replaced, on error or an
     * unreadable answer the stored copies are shown so the screen works offline.
     */
    private void loadHomeData() {
        // Both onSuccess and onError dismiss the dialog, so it closes whether the request
        // succeeds, fails or returns unreadable JSON.
        progressDialog.show();
        new PostRequest(context, "https://www.localdirectory.example/mobileapp/getHomeData", null, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // Getting JSON Object
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray sliderArray = jsonObject.getJSONArray("slider");

                    // With an empty slider array the stored sliders are kept, but the slider is
                    // not set up on this path.
                    if (sliderArray.length() > 0) {
                        // Replacing the stored slider data
                        dataStore.clearSliders();
                        dataStore.insertSliders(sliderArray);
                        // The slider reads back from the store rather than from the JSON, so it
                        // shows exactly what was saved.
                        BannerSlider slider = new BannerSlider(context, dataStore.getSliders(), sliderPager, sliderDots);
                        slider.setupSlider();
                    }

                    JSONArray categoriesArray = jsonObject.getJSONArray("categories");
                    // getString throws JSONException if an item lacks c_id, category or image.
                    // That sends the whole answer to onError even when earlier items parsed.
                    for (int i = 0; i < categoriesArray.length(); i++) {
                        JSONObject category = categoriesArray.getJSONObject(i);
                        Category cat = new Category(category.getString("c_id"), category.getString("category"), category.getString("image"));
                        categories.add(cat);
                    }

                    // The check is on the parsed list, while the raw JSON array is what gets
                    // stored.
                    if (categories.size() > 0) {
                        // Replacing the stored categories
                        dataStore.clearCategories();
                        dataStore.insertCategories(categoriesArray);
                        CategoryAdapter categoryAdapter = new CategoryAdapter(context, "nav_home", R.layout.custom_categories);
                        categoryAdapter.items = categories;
                        categoryList.setAdapter(categoryAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Routes a parse failure to the same path as a network error, so the snackbar
                    // and the stored data are shown instead of a half-built screen.
                    onError("Some error found. Please try again!");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(String content) {
                progressDialog.dismiss();
                MessageHelper messageHelper = new MessageHelper();
                messageHelper.showSnackbar(sliderContainer, content);

                // show stored data if any
                // loading slider from stored data
                BannerSlider slider = new BannerSlider(context, dataStore.getSliders(), sliderPager, sliderDots);
                slider.setupSlider();
                // loading categories
                categories = dataStore.getCategories();
                if(categories.size() > 0){
                    CategoryAdapter categoryAdapter = new CategoryAdapter(context, "nav_home", R.layout.custom_categories);
                    categoryAdapter.items = categories;
                    categoryList.setAdapter(categoryAdapter);
                }
            }
        }).send();
    }

    /**
     * Opens the vendor search results for the entered text at the current location
     * @param searchText - This is the text which the user has entered in the search view
     */
    private void performLocationSearch(String searchText){
        // Requesting Location Permission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested only when both fine and coarse location are missing, so
            // holding either one is enough to continue. The request goes through the hosting
            // BaseActivity with code 1, and the search is not retried from here.
            ActivityCompat.requestPermissions((BaseActivity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else{
            // Without an available location, the user gets a dialog offering the system location
            // settings instead of a search.
            if(locationTracker.isLocationAvailable()){
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();

                Log.e("latlong", String.valueOf(latitude) + ", " + String.valueOf(longitude));

                // A coordinate of exactly 0 counts as no fix yet. For example, a reading of 0.0,
                // 77.2 is rejected the same way as 0.0, 0.0.
                if (latitude == 0 || longitude == 0) {
                    Toast.makeText(context, "Please try again Gps take some time to initialize", Toast.LENGTH_SHORT).show();
                }else{
                    // show Vendor List according to searchText
                    // creating a new vendorList Fragment
                    SearchVendorsFragment searchVendorsFragment = SearchVendorsFragment.newInstance(searchText, "nav_home", latitude, longitude);
                    BaseActivity baseActivity = (BaseActivity) context;
                    // The same "nav_home" tag is passed to the new fragment, which hands it to its
                    // vendor adapter, and to showFragment.
                    baseActivity.showFragment(searchVendorsFragment, true, "nav_home");

                }

            }else{
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("GPS is settings");
                alertDialogBuilder.setMessage("GPS is not enabled. Please enabled location otherwise you are not able to login");
                alertDialogBuilder.setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                BaseActivity activityContext = (BaseActivity) context;
                                // The settings screen is started from the activity, not the
                                // fragment, with request code 1.
                                activityContext.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                            }
                        });

                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Class Variables
        progressDialog = ProgressDialogHelper.createProgressDialog(context);
        dataStore = new HomeDataStore(context);

        // UI Variables
        sliderContainer = rootView.findViewById(R.id.rlRoot);
        sliderPager = rootView.findViewById(R.id.vpSlider);
        sliderDots = rootView.findViewById(R.id.sliderCountDots);

        // Create Instance of Location Service
        locationTracker = new LocationService(context);

        // Implementing SearchView
        searchView = rootView.findViewById(R.id.searchView);

        // Assumes current activity is the searchable activity
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // The searchable info is looked up from the hosting activity's component, so the context
        // must be that Activity or this cast fails.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(((Activity) context).getComponentName()));
        // Keeps the field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        // Creating SearchView Listners
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves each keystroke to the view's default handling; a search
                // starts only on submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                performLocationSearch(s);
                // Returning true marks the submit as handled, so the SearchView does not also
                // launch its default search intent.
                return true;
            }
        });

        // configuring category list
        categories = new ArrayList<>();
        categoryList = rootView.findViewById(R.id.rvCategory);
        // Turning nested scrolling off lets the grid scroll along with its parent layout rather
        // than on its own.
        categoryList.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(context, 3);
        categoryList.setLayoutManager(layoutManager);

        // Loading Home Data
        loadHomeData();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
