/*
 * Shows a swipeable full-screen image gallery. The image list and the start position come from an
 * ImageDataListWrapper extra, and each page is a ViewImageFragment that receives one ImageData
 * through its arguments. The activity exposes its back button so each fragment can fade it
 * together with its own overlays.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.ImageData;
import com.renbezo.contaxt.model.ImageDataListWrapper;
import com.renbezo.contaxt.view.ZoomOutPageTransformer;

import java.util.ArrayList;

public class ViewImageActivity extends BaseActivity {

    View backButton;

    ArrayList<ImageData> imageDataList;

    private ViewPager pager;

    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        // get intent data
        ImageDataListWrapper imageDataListWrapper = (ImageDataListWrapper) getIntent().getSerializableExtra("imageDataList");
        imageDataList = imageDataListWrapper.getImageDataList();

        pager = (ViewPager) findViewById(R.id.pager);
        // The true flag makes the pager draw pages in reverse order while the transformer animates
        // them.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pagerAdapter = new ViewImagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Called after setAdapter so the pager has pages to move to; the wrapper's start position
        // picks the first image shown.
        pager.setCurrentItem(imageDataListWrapper.getStartPosition());

        backButton = findViewById(R.id.back_button);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    private class ViewImagePagerAdapter extends FragmentStatePagerAdapter {

        public ViewImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this only when it needs a new page. The image
            // travels in the arguments Bundle, so a fragment the system recreates can read it
            // again.
            ViewImageFragment fragment = new ViewImageFragment();

            Bundle args = new Bundle();
            args.putSerializable("imageData", imageDataList.get(position));
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return imageDataList.size();
        }
    }

    /**
     * Fragments treat this view's visibility as the shared shown/hidden state of the overlays.
     */
    public View getBackButton() {
        return backButton;
    }
}
