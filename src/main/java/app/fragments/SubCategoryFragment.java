/*
 * Shows the subcategories of one category in a three-column grid under a banner slider built from
 * the sliders the home screen stored. Arguments go in through newInstance and come out in
 * onCreate. onCreateView sets up the views and calls loadSubCategories, which posts the category
 * id. If the answer lists subcategories, they are shown with an adapter that carries the tag and
 * coordinates forward. If it lists none, VendorListFragment for the same category is shown in
 * their place, so a category without children leads straight to its vendors.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.adapter.SubCategoryAdapter;
import app.database.HomeDataStore;
import app.model.Category;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.BannerSlider;
import com.starwebindia.mycityinbox.utils.MessageHelper;
import com.starwebindia.mycityinbox.utils.PostRequest;
import com.starwebindia.mycityinbox.utils.ProgressDialogHelper;
import com.starwebindia.mycityinbox.utils.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryFragment extends android.support.v4.app.Fragment {

    // Class Variables
    private Context context;
    /**
     * The only value sent to the server; the other argument fields are only passed forward.
     */
    private String categoryId;
    private String tag;
    private double latitude;
    private double longitude;
    ProgressDialog progressDialog;

    // UI Variables
    View rootView;
    RelativeLayout rootLayout;
    ViewPager sliderPager;
    LinearLayout sliderDots;
    ArrayList<Category> subCategories;
    RecyclerView subCategoryList;
    RecyclerView.LayoutManager layoutManager;

    public SubCategoryFragment() {

    }

    /**
     * The bundle keys must match the ones read in onCreate, or the fields come back null or 0.0.
     */
    public static SubCategoryFragment newInstance(String categoryId, String tag, double latitude, double longitude){
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putString("cid", categoryId);
        args.putString("tag", tag);
        args.putDouble("lati", latitude);
        args.putDouble("longi", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadSubCategories(){
        progressDialog.show();

        // map to store data
        HashMap<String, String> map = new HashMap<>();
        // Only the category id goes in the request; the coordinates are not sent here.
        map.put("c_id", categoryId);

        // creating a Post Request
        new PostRequest(context, "https://www.localdirectory.example/mobileapp/getSubCategory", map, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray subCategoriesArray = jsonObject.getJSONArray("subcategory");
                    for (int i = 0; i < subCategoriesArray.length(); i++){
                        JSONObject subCategory = subCategoriesArray.getJSONObject(i);
                        // Subcategories use the same Category model and keys as top-level
                        // categories.
                        Category category = new Category(subCategory.getString("c_id"), subCategory.getString("category"), subCategory.getString("image"));
                        subCategories.add(category);
                    }

                    if(subCategories.size() > 0){
                        // The adapter receives the tag and coordinates to carry forward, and the
                        // layout id picks the cell design.
                        SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(context, tag, latitude, longitude, R.layout.custom_categories_curve);
                        subCategoryAdapter.items = subCategories;
                        subCategoryList.setAdapter(subCategoryAdapter);
                    }else{
                        // Creating new VendorListFragment
                        VendorListFragment vendorListFragment = VendorListFragment.newInstance(categoryId, tag, latitude, longitude);
                        BaseActivity baseActivity = (BaseActivity) context;
                        // Passes false to showFragment, where the home and menu screens pass true,
                        // and keeps the tag this screen was given.
                        baseActivity.showFragment(vendorListFragment, false, tag);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A parse failure shows the same snackbar as a request error, and the grid
                    // stays empty.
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
        rootView = inflater.inflate(R.layout.fragment_subcategory, container, false);

        progressDialog = ProgressDialogHelper.createProgressDialog(context);

        rootLayout = rootView.findViewById(R.id.rlRoot);
        sliderPager = rootView.findViewById(R.id.vpSlider);
        sliderDots = rootView.findViewById(R.id.sliderCountDots);

        // The sliders come only from the local store, with no request of their own, so they are
        // whatever the home screen last saved.
        BannerSlider slider = new BannerSlider(context, new HomeDataStore(context).getSliders(), sliderPager, sliderDots);
        slider.setupSlider();

        subCategories = new ArrayList<>();
        subCategoryList = rootView.findViewById(R.id.rvSubcategory);
        subCategoryList.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(context, 3);
        subCategoryList.setLayoutManager(layoutManager);

        // Runs on every view creation; subCategories is recreated just above, so items do not pile
        // up.
        loadSubCategories();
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
        // Without arguments, categoryId stays null and is sent as the c_id value.
        if(getArguments() != null){
            categoryId = getArguments().getString("cid");
            tag = getArguments().getString("tag");
            latitude = getArguments().getDouble("lati");
            longitude = getArguments().getDouble("longi");
        }
    }
}
