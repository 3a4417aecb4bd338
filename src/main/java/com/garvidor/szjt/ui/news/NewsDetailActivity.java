/*
 * Shows a plain news item's title, time, content and optional image, and through the static in()
 * picks the screen that fits each item. in() sends chart items to MPLineActivity, map items to
 * MapActivity and any other type here, always passing the news under "extra_news", the key every
 * one of these screens reads. initData fills the text views and decodes the image from a Base64
 * string.
 */
package com.garvidor.szjt.ui.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hualong.framework.kit.ImageKit;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.News;
import com.garvidor.szjt.ui.BackActivity;

public class NewsDetailActivity extends BackActivity {

    TextView mTvTitle, mTvTime, mTvContent;
    ImageView mIvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        setTitle(R.string.msg_type_map);
        initView();
        initData();
    }

    private void initView() {
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvTime = (TextView)findViewById(R.id.tv_time);
        mTvContent = (TextView)findViewById(R.id.tv_content);
        mIvImage = (ImageView)findViewById(R.id.iv_news);
    }

    private void initData() {
        if (getIntent().hasExtra("extra_news")) {
            News news = (News) getIntent().getSerializableExtra("extra_news");
            if (news != null) {
                mTvTitle.setText(news.getTitle());
                mTvTime.setText(news.getTime());
                mTvContent.setText(news.getContent());

                // An empty or null image string hides the image view, so no decode is attempted.
                if (TextUtils.isEmpty(news.getImageData())) {
                    mIvImage.setVisibility(View.GONE);
                } else {
                    mIvImage.setVisibility(View.VISIBLE);
                    // The Base64 text is decoded to bytes, which ImageKit turns into a Bitmap for
                    // the view.
                    Bitmap bitmap = ImageKit.bytesToBitmap(Base64.decode(news.getImageData(), Base64.NO_WRAP));
                    mIvImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    public static void in(Context context, News news) {
        // A null context or news does nothing, so callers can pass either without checking.
        if (context == null || news == null) return;
        if (news.getMessageType() == News.MessageType.CHART) {
            Intent intent = new Intent(context, MPLineActivity.class);
            intent.putExtra("extra_news", news);
            context.startActivity(intent);
        } else if (news.getMessageType() == News.MessageType.MAP) {
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("extra_news", news);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, NewsDetailActivity.class);
            intent.putExtra("extra_news", news);
            context.startActivity(intent);
        }
    }
}
