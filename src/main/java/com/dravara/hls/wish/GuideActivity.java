/*
 * Shows a full-screen, five-page swipe guide and then opens MainActivity. onCreate binds the
 * ViewPager and fills it with GuideStepFragment pages. The page-change listener tracks the
 * selected index so that an extra swipe on the final page leaves; the click callback on the fifth
 * page and the back key leave the same way. Whenever the activity stops, the IS_NEED_GUIDE flag in
 * the user data is set to false, so the guide counts as seen even if the user leaves early.
 */
package com.dravara.hls.wish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ItemAdapter.GuideFragmentPagerAdapter;
import com.dravara.hls.wish.fragments.GuideStepFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    @BindView(R.id.vp_guide) ViewPager vpGuide;

    private final String TAG = GuideActivity.class.getCanonicalName();
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * startPosition is the selected page when a scroll began, endPosition is the page once it
     * settled, and index is the latest value from onPageSelected.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    private int index = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        // Binding has to happen before initView, because initViewPager uses vpGuide right away.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        initViewPager();
    }

    private void initViewPager() {
        if (fragmentList != null) fragmentList.clear();
        Fragment page1 = GuideStepFragment.newInstance("1");
        Fragment page2 = GuideStepFragment.newInstance("2");
        Fragment page3 = GuideStepFragment.newInstance("3");
        Fragment page4 = GuideStepFragment.newInstance("4");
        Fragment page5 = GuideStepFragment.newInstance("5");
        ((GuideStepFragment) page5).setOnClickListener(() -> goMain());
        fragmentList.add(page1);
        fragmentList.add(page2);
        fragmentList.add(page3);
        fragmentList.add(page4);
        fragmentList.add(page5);
        vpGuide.setAdapter(new GuideFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        vpGuide.setCurrentItem(0);
        vpGuide.addOnPageChangeListener(onPageChangeListener);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE://no scroll
                    // Example: with five pages the last index is 4; if a drag starts on page 4 and
                    // the pager comes to rest still on 4, both positions equal 4 and goMain runs.
                    endPosition = index;
                    // Swiping past the last page leaves the guide
                    if (endPosition == startPosition && startPosition == fragmentList.size() - 1) {
                        goMain();
                    }
                    break;
                default:
                    // Every non-idle state records the current page as the start of the gesture.
                    startPosition = index;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            index = position;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on each stop, so leaving by any route, or just sending the app to the background,
        // marks the guide as done.
        setGuideEnd();
    }

    private void goMain() {
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goMain();
    }

    private void setGuideEnd() {
        SharedPreferences.Editor userDataEditor = AjaxApi.getInstance().getUserDataEditor();
        userDataEditor.putBoolean("IS_NEED_GUIDE", false);
        userDataEditor.apply();
    }

    @Override
    public String getScreenName() {
        return "welcome";
    }
}
