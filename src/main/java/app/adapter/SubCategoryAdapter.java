/*
 * Renders subcategory rows and hands a tapped subcategory's id, with fixed coordinates, to the
 * vendor list screen shown by the hosting BaseActivity. The owner fills the public items list.
 * Rows use the same view ids as CategoryAdapter's rows, so one row layout can serve both adapters.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.fragments.VendorListFragment;
import app.model.Category;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.WrapContentDraweeView;

import java.util.ArrayList;

/**
 * Lists subcategories; a tap opens its vendors under the same screen tag. Every item shares
 * the coordinates captured at construction.
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Category> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private String tag;
    /**
     * Coordinates are never refreshed: a location change after construction is not seen until a
     * new adapter is built.
     */
    private double latitude;
    private double longitude;
    private int layoutRes;

    /**
     * The context is cast to BaseActivity on a tap, so it must be one.
     */
    public SubCategoryAdapter(Context context, String tag, double latitude, double longitude, int layoutRes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tag = tag;
        this.latitude = latitude;
        this.longitude = longitude;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(layoutRes, viewGroup, false);
        LocationCategoryHolder viewHolder = new LocationCategoryHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        LocationCategoryHolder categoryHolder = (LocationCategoryHolder) viewHolder;
        final Category obj = items.get(position);
        categoryHolder.nameView.setText(obj.getName());
        // Image paths are relative and are joined to a fixed base address to form the URI.
        categoryHolder.thumbnail.setImageURI(Uri.parse("http://www.citydirectory.example/" + obj.getImage()));
    }

    class LocationCategoryHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView thumbnail;
        AppCompatTextView nameView;
        LinearLayout itemLayout;

        public LocationCategoryHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgCategory);
            nameView = itemView.findViewById(R.id.txtCategory);
            itemLayout = itemView.findViewById(R.id.llCategory);
            // The position is read when tapped through getAdapterPosition, so a recycled holder
            // opens the item it is bound to now, not the one it was created for.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showFragment(VendorListFragment.newInstance(items.get(getAdapterPosition()).getId(),
                            tag, latitude, longitude), true, tag);
                }
            });
        }
    }
}
