/*
 * Shows a swipeable gallery of images passed in the starting Intent's "bundle" extra, with a
 * caption of the form "title n/total". Values not starting with http are set directly as URIs,
 * while http URLs are downloaded on a background thread through the shared OkHttp client and set
 * on the UI thread. The adapter creates one ImageView per page on demand and removes it when the
 * pager discards the page.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.kogrso.kzukwez.R;
import com.telvolio.webapp.MainApplication;

import java.util.List;

import okhttp3.Request;

/**
 * 查看页面中的图片
 */
public class ViewPagerActivity extends Activity {

    private List<String> images;
    private List<String> titles;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // list_image is required; titles may be missing or shorter than the image list, which
        // showTitle allows for.
        images = bundle.getStringArrayList("list_image");
        titles = bundle.getStringArrayList("image_titles");
        // Orientation "1" forces landscape; any other value, or none, keeps the default.
        if ("1".equals(bundle.getString("orientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        title = (TextView) findViewById(R.id.image_title);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewPagerActivity.this);
                // Each instantiation loads afresh, so a page that scrolls back into range is
                // downloaded again.
                loadImage(imageView, images.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // index defaults to 0 when absent; showTitle is called directly so the caption is set even
        // when no page change is reported, as for index 0.
        int index = bundle.getInt("index");
        pager.setCurrentItem(index);
        showTitle(index);
    }

    private void showTitle(int position) {
        // Example: position 2 with titles ["a","b","c"] and 5 images gives "c 3/5"; with no title
        // for that position it gives "3/5".
        String text = titles != null && position < titles.size() ? titles.get(position) + " " : "";
        title.setText(text + (position + 1) + "/" + images.size());
    }

    private void loadImage(final ImageView imageView, final String url) {
        // Content and file URIs take this direct path; https also starts with http, so it goes to
        // the download path.
        if (!url.startsWith("http")) {
            imageView.setImageURI(Uri.parse(url));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // decodeStream returns null for data it cannot decode, which leaves the view
                    // empty; network errors are only logged and the page stays blank.
                    final Bitmap bitmap = BitmapFactory.decodeStream(MainApplication.httpClient
                            .newCall(new Request.Builder().url(url).build()).execute().body().byteStream());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }
}
