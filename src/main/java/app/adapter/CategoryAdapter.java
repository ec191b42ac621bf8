/*
 * Shows top-level categories in a RecyclerView and, when one is tapped, opens its subcategory
 * screen with the device's current coordinates. The owner fills the public items list. Each row
 * inflates the layout resource given at construction, shows the name, and loads the image from the
 * item's path joined to a fixed base address. A tap goes through openCategoryWithLocation, which
 * checks location permission, then whether a location is available, then that both coordinates are
 * non-zero. Only then does it ask the hosting BaseActivity to show the fragment under the
 * adapter's tag. The context must be a BaseActivity, since it is cast to one.
 */
package app.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.fragments.SubCategoryFragment;
import app.model.Category;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.LocationService;
import com.starwebindia.mycityinbox.utils.WrapContentDraweeView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled by the owner. Row positions match indexes here, and the tap handler reads it by
     * adapter position at tap time.
     */
    public ArrayList<Category> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private String tag;
    private int layoutRes;

    /**
     * Created once per adapter from the same context and queried on every tap; latitude and
     * longitude keep the last values it returned.
     */
    private LocationService locationHelper;
    private double latitude;
    private double longitude;


    public CategoryAdapter(Context context, String tag, int layoutRes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tag = tag;
        this.layoutRes = layoutRes;
        locationHelper = new LocationService(context);
    }

    /**
     * Runs on a row tap. Example: with permission held and a fix at 22.7, 75.8, the fragment opens
     * for the id of items[position]; with a fix still at 0.0, 0.0, only a toast appears.
     */
    private void openCategoryWithLocation(final int position) {
        // Permission counts as held if either fine or coarse location is granted. Only when both
        // are missing is a request made, for fine location with request code 1, and this call then
        // returns without opening anything.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions((BaseActivity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else {
            if (locationHelper.isLocationAvailable()) {
                latitude = locationHelper.getLatitude();
                longitude = locationHelper.getLongitude();
                Log.e("latlong", String.valueOf(latitude) + ", " + String.valueOf(longitude));
                // A zero in either coordinate is taken as the GPS not having a fix yet, so the
                // screen is not opened.
                if (latitude != 0.0 && longitude != 0.0) {
                    ((BaseActivity) context).showFragment(SubCategoryFragment.newInstance(items.get(position).getId(), tag, latitude, longitude), true, tag);
                } else
                    Toast.makeText(context, "Please try again Gps take some time to initialize", Toast.LENGTH_SHORT).show();
            } else {
                // Location services are off. The dialog offers the system location settings
                // screen, started for a result with request code 1, the same code the permission
                // request uses.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("GPS is settings");
                builder.setMessage("GPS is not enabled. Please enabled location otherwise you are not able to login");
                builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((BaseActivity) context).startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = inflater.inflate(layoutRes, viewGroup, false);
        CategoryHolder viewHolder = new CategoryHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CategoryHolder categoryHolder = (CategoryHolder) viewHolder;
        final Category obj = items.get(position);
        categoryHolder.nameView.setText(obj.getName());
        categoryHolder.thumbnail.setImageURI(Uri.parse("http://www.citydirectory.example/" + obj.getImage()));
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView thumbnail;
        AppCompatTextView nameView;
        LinearLayout itemLayout;

        public CategoryHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgCategory);
            nameView = itemView.findViewById(R.id.txtCategory);
            itemLayout = itemView.findViewById(R.id.llCategory);
            // The listener is set once per holder and looks up the position when tapped, so a
            // recycled holder opens whichever item it currently shows.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategoryWithLocation(getAdapterPosition());
                }
            });
        }
    }
}
