/*
 * Feeds a ViewPager one image page per Slider in the public items list. Each page is inflated into
 * the container and keyed by its own view object. It is removed again when the pager destroys it,
 * which is why isViewFromObject compares by identity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.Slider;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.utils.WrapContentDraweeView;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    public ArrayList<Slider> items = new ArrayList<>();

    private Context context;

    public SliderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_slider, container, false);
        WrapContentDraweeView imageView = view.findViewById(R.id.imgSlider);
        imageView.setImageURI(Uri.parse("http://www.citydirectory.example/" + items.get(position).getImage()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on a slide are consumed without any action
            }
        });
        // The pager expects instantiateItem to add the page itself. The returned view then serves
        // as the key passed back to destroyItem and isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
