/*
 * Pages through a list of drawable resource ids as ImageViews, reporting a huge page count so
 * swiping can go on almost without end while positions wrap back over the list.
 */
package com.caltario.medicalwasteapp.PAD.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<Integer> dates;
    private Context context;
    public ViewPagerAdapter(Context context,List dates){
        this.dates = dates;
        this.context = context;
    }

    public void setDates(List dates){
        this.dates = dates;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, and any other list reports Integer.MAX_VALUE pages
        // whatever its real size. getDatasSize() gives the real size.
        return dates==null?0:Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the pager position onto the list: with 3 images, position 7 shows index 1. The
        // list must hold at least one id here, because the remainder divides by its size.
        position = position%dates.size();
        ImageView icon = new ImageView(context);
        icon.setImageResource(dates.get(position));
        container.addView(icon);
        return icon;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public int getDatasSize(){
        return dates.size();
    }
}
