/*
 * Supplies the pages of a help pager, where each position maps to an image, a text and a title
 * held in three parallel arrays of resource ids. Each page fragment gets the image and text ids as
 * arguments, while the title is resolved separately through getPageTitle.
 */
package es.galmelix.iboe.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.galmelix.iboe.R;
import es.galmelix.iboe.conf.BoeConstants;

public class HelpFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The three arrays are indexed by the same position and must keep the same length, since
     * getCount looks only at this one.
     */
    private final int[] images = new int[] { R.drawable.help_1, R.drawable.help_2,
            R.drawable.help_3, R.drawable.help_4, R.drawable.help_5, R.drawable.help_6,
            R.drawable.help_7, R.drawable.help_8 };
    private final int[] titles = new int[] { R.string.help_title_1, R.string.help_title_2, R.string.help_title_3, R.string.help_title_4, R.string.help_title_5, R.string.help_title_6, R.string.help_title_7, R.string.help_title_8 };
    private final int[] texts = new int[] { R.string.help_text_1, R.string.help_text_2, R.string.help_text_3, R.string.help_text_4, R.string.help_text_5, R.string.help_text_6, R.string.help_text_7, R.string.help_text_8 };
    private Context context;

    public HelpFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each request and carries only the image and text resource
        // ids, not the title.
        Fragment fragment = new HelpObjectFragment();
        Bundle args = new Bundle();
        args.putInt(BoeConstants.PARAM_HELP_PAGE, images[position]);
        args.putInt(BoeConstants.PARAM_HELP_TEXT, texts[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titles[position]);
    }

    @Override
    public int getCount() {
        return images.length;
    }

}
