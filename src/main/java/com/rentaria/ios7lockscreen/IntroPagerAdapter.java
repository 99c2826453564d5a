package com.rentaria.ios7lockscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
* {@link android.support.v4.app.FragmentPagerAdapter} for the intro pages; each key selects
* one of the page layouts built by IntroPageFragment.
*/
class IntroPagerAdapter extends FragmentPagerAdapter {

    // Keys for the different types of pages, compared against by IntroPageFragment
      protected static final String[] pageKeys = new String[]{
        "1", "2", "3"
      };

      // Number of pages
      private int pageCount;
      
      public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
        // The page count is fixed to the number of keys, which is 3.
        pageCount = pageKeys.length;
      }


    @Override
    public Fragment getItem(int position) {
       // The modulo keeps the index inside pageKeys. With a count of 3 it changes nothing, but
       // position 4 would map to key "2".
       return IntroPageFragment.newInstance(pageKeys[position % pageKeys.length]);
    }

    @Override
    public int getCount() {
      return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The page title is the key itself, "1" to "3".
      return pageKeys[position % pageKeys.length];
    }

  }
