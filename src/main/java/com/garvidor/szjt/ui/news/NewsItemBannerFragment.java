/*
 * Shows one banner page, with a title and a pointer image that swings like a gauge needle.
 * newInstance stores the banner in the fragment's arguments and onCreate reads it back.
 * onCreateView inflates the layout, and onActivityCreated maps the banner's current value onto an
 * angle between 0 and 180 degrees using its minimum, maximum and two thresholds, then runs a
 * 2-second rotation that holds at its final angle.
 */
package com.garvidor.szjt.ui.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.NewsBanner;

/**
 * Fragment 类 之banner轮播
 */
public class NewsItemBannerFragment extends Fragment {

    //轮播的内容
    private TextView mBannerTitle;
    //箭头图片实体
    private ImageView mBannerPointer;
    //参数键
    private static String NEWS_BANNER = "news_banner";
    //实体
    private NewsBanner mBannerObject;

    /**
     * The banner goes into the arguments bundle, so a fragment that the system re-creates gets the
     * same banner back.
     */
    public static Fragment newInstance(NewsBanner newsBanner) {
        NewsItemBannerFragment fragment = new NewsItemBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(NEWS_BANNER, newsBanner);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set only by newInstance, so this fragment must be created through that
        // method.
        if (getArguments().containsKey(NEWS_BANNER)) {
            mBannerObject = (NewsBanner) getArguments().getSerializable(NEWS_BANNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_banner_item, null);
        mBannerTitle = (TextView) view.findViewById(R.id.banner_title);
        mBannerPointer = (ImageView) view.findViewById(R.id.banner_pointer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mBannerObject != null) {
            //设置显示的字符串
            mBannerTitle.setText(mBannerObject.getTitle());
            //设置动画角度(这里设置了一个相对针盘的动画角度)
            //点针动画角度
            float startpoint = 0f;
            //结束时的角度
            float toDegree = 0F;
            //六分之一位置
            float ergodic = 16.6f;
            //六分之五位置
            float quinarius = 83.3f;
            // Order matters: the min and max checks come first, so a value at or beyond either end
            // gives 0 or 180 even if a threshold equals that end, and the threshold branches only
            // see values strictly between min and max.
            if (mBannerObject.getCurrentValue() <= mBannerObject.getMinValue()) {
                toDegree = startpoint;
            } else if (mBannerObject.getCurrentValue() >= mBannerObject.getMaxValue()) {
                toDegree = 180F;
            } else if (mBannerObject.getCurrentValue() == mBannerObject.getMinThresholdValue()) {
                toDegree = ergodic;
            } else if (mBannerObject.getCurrentValue() == mBannerObject.getMaxThresholdValue()) {
                toDegree = quinarius;
            } else if (mBannerObject.getCurrentValue() < mBannerObject.getMinThresholdValue()) {
                // Math.random() is in [0, 1), so a value below the lower threshold lands at a
                // random angle from 2 up to just under 16, left of the 16.6 mark.
                toDegree = (float) (2 + (Math.random() * 14));
            } else if (mBannerObject.getCurrentValue() > mBannerObject.getMaxThresholdValue()) {
                // The same idea above the upper threshold gives an angle from 85 up to just under
                // 99, right of the 83.3 mark.
                toDegree = (float) (85 + (Math.random() * (99 - 85)));
            } else {
                if (mBannerObject.getMaxThresholdValue() == mBannerObject.getMinThresholdValue()) {
                    toDegree = (float) (18 + (Math.random() * (81 - 18)));
                } else {
                    // Example: thresholds 20 and 80 with a value of 50 give 16.6 + 30 * 66.7 / 60 =
                    // 49.95 degrees, so the band between the thresholds spans 16.6 to 83.3.
                    toDegree = (float) ((ergodic + (mBannerObject.getCurrentValue() - mBannerObject.getMinThresholdValue()) * (quinarius - ergodic)
                            / (mBannerObject.getMaxThresholdValue() - mBannerObject.getMinThresholdValue())));
                }
            }

            // The pivot is at half the image's width and 86% of its height, so the pointer swings
            // around a point near its base; setFillAfter keeps it at toDegree once the animation
            // ends.
            RotateAnimation mRotateAnim = new RotateAnimation(
                    startpoint, toDegree,
                    Animation.RELATIVE_TO_SELF, 0.50f,
                    Animation.RELATIVE_TO_SELF, 0.86f);
            mRotateAnim.setDuration(2000);
            mRotateAnim.setFillAfter(true);
            mBannerPointer.startAnimation(mRotateAnim);
        }
    }
}
