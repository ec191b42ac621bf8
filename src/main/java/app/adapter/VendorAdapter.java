/*
 * Binds each Vendor in the public items list to a fixed vendor row layout and opens the vendor's
 * detail screen when the row is tapped. Binding builds display strings from the vendor's fields
 * and loads the shop image from a relative path. The tap passes the whole Vendor object, not just
 * an id, to the detail fragment through the hosting BaseActivity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import app.fragments.VendorDetailFragment;
import app.model.Vendor;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.WrapContentDraweeView;

import java.util.ArrayList;

/**
 * Lists vendors. The screen tag is passed unchanged to the detail screen, both as an argument
 * and as its fragment tag.
 */
public class VendorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Vendor> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    private String tag;

    public VendorAdapter(Context context, String tag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tag = tag;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Unlike the category adapters, this row layout is fixed rather than supplied by the
        // caller.
        View itemView = inflater.inflate(R.layout.custom_vendors, viewGroup, false);
        VendorHolder viewHolder = new VendorHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        VendorHolder vendorHolder = (VendorHolder) viewHolder;
        final Vendor obj = items.get(position);
        // The distance is shown as given with a unit appended, e.g. 2.5 becomes "2.5 km"; no
        // rounding or conversion happens here.
        vendorHolder.distanceView.setText(obj.getDistance() + " km");
        vendorHolder.shopName.setText(obj.getShopName());
        // A total of 12 becomes "(12 reviews)".
        vendorHolder.reviewCount.setText("(" + obj.getTotalReviews() + " reviews)");
        // Joins five address parts in a fixed order, e.g. "12 Main Road, Old Town, Springfield,
        // State - 452001".
        vendorHolder.fullAddress.setText(obj.getAddress() + ", " + obj.getArea() + ", " + obj.getCity() + ", " + obj.getState() + " - " + obj.getPincode());
        vendorHolder.shopImage.setImageURI(Uri.parse("http://www.citydirectory.example/" + obj.getShopImage()));
        // A vendor with no rating yet shows no stars.
        vendorHolder.ratingBar.setRating(obj.getRatingStars());
    }

    class VendorHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView shopImage;
        AppCompatTextView shopName, reviewCount, fullAddress, distanceView;
        RatingBar ratingBar;
        RelativeLayout itemContainer;

        public VendorHolder(View itemView) {
            super(itemView);
            shopImage = itemView.findViewById(R.id.imgShop);
            shopName = itemView.findViewById(R.id.txtShopName);
            reviewCount = itemView.findViewById(R.id.txtTotalReviews);
            fullAddress = itemView.findViewById(R.id.txtFullAddress);
            distanceView = itemView.findViewById(R.id.txtDistance);
            ratingBar = itemView.findViewById(R.id.ratingBarVendor);
            itemContainer = itemView.findViewById(R.id.rlVendor);
            // The handler reads the item when tapped, so it follows whatever vendor the recycled
            // holder currently shows.
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showFragment(VendorDetailFragment.newInstance(items.get(getAdapterPosition()), tag), true, tag);
                }
            });
        }
    }
}
