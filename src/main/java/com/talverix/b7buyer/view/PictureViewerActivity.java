/*
 * Shows a comment's images full-screen in a swipeable pager with a row of position dots, reached
 * through the "/app/picture_viewer" route. onCreate must inject the route arguments before
 * readCommentItem pulls the CommentItem out of argsBundle. That item must exist before initData
 * builds the adapter from its image list and initViews creates the dots. The adapter and the dot
 * row both follow the same JsonArray of images, and the page-change listener keeps the dot of the
 * current page orange. Tapping a picture closes the screen.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.lidong.photopicker.widget.ViewPagerFixed;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@Route(path = "/app/picture_viewer")
public class PictureViewerActivity extends BaseActivity {

    /**
     * Page to show first, from the "index" extra (0 when missing); initDots also colors the dot at
     * this index orange.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    int initialIndex;

    /**
     * Read from the "obj" intent extra. It must hold a serializable "commentItem" entry, because
     * readCommentItem reads it without a null check on the bundle.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    Bundle argsBundle;

    private CommentItem commentItem;

    private ViewPagerFixed viewPager;

    private int imageSize;
    private int dotMargin;
    private LinearLayout dotContainer;

    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);
        // argsBundle and initialIndex stay at their defaults until this runs, so it has to come
        // before readCommentItem.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        readCommentItem();
        initData();
        initViews();
    }

    private void readCommentItem() {
        commentItem = (CommentItem) argsBundle.getSerializable("commentItem");
    }

    private void initData() {
        // A null item gives the adapter a null list, which getCount reports as zero pages.
        adapter = new PhotoPagerAdapter(commentItem == null ? null : commentItem.getImages());
        // Side length of each dot in pixels (10dp); dotMargin is the 5dp left gap between dots.
        imageSize = new StringUtils().dpToPx(this, 10.0F);
        dotMargin = new StringUtils().dpToPx(this, 5.0F);
    }

    private void initViews() {
        viewPager = (ViewPagerFixed) findViewById(R.id.view_pager_picture);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot_container);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        initDots();
        // initDots has already colored the dot at initialIndex, so the dot row matches the first
        // page without relying on the listener.
        showInitialPage();
    }

    private void showInitialPage() {
        viewPager.setCurrentItem(initialIndex);
    }

    @Override
    public void showError(String msg) {}

    private void initDots() {
        if (commentItem != null) {
            //有图片时才添加圆点
            JsonArray images = commentItem.getImages();
            if (!StringUtils.isEmpty(images)) {
                // Clearing first keeps a second call from adding another set of dots.
                dotContainer.removeAllViews();
                for (int i = 0; i < images.size(); i++) {
                    View dotView = new View(this);
                    LinearLayout.LayoutParams dotLp =
                            new LinearLayout.LayoutParams(imageSize, imageSize);
                    dotLp.leftMargin = dotMargin;
                    // With 3 images and initialIndex 1, the dots come out gray, orange, gray.
                    dotView.setBackgroundResource(i == initialIndex ? R.drawable.orange_dots : R.drawable.gray_dots);
                    dotContainer.addView(dotView, dotLp);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Child i of dotContainer is the dot for page i, because initDots added them in image
            // order.
            JsonArray images = commentItem.getImages();
            View dot;
            for (int i = 0; i < images.size(); i++) {
                dot = dotContainer.getChildAt(i);
                // Every dot is reset to gray and only the selected one is set to orange; selecting
                // page 2 of 4 leaves dots 0, 1 and 3 gray.
                dot.setBackgroundResource(R.drawable.gray_dots);
                if (i == position) {
                    dot.setBackgroundResource(R.drawable.orange_dots);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class PhotoPagerAdapter extends PagerAdapter {
        private JsonArray images;

        private PhotoPagerAdapter(JsonArray images) {
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new zoomable PhotoView. Picasso loads the URL that
            // AppUtils.prefixBaseUrl builds from the image entry, and shows the same picture while
            // loading and on failure.
            PhotoView photoView = new PhotoView(container.getContext());
            Picasso.with(container.getContext())
                    .load(AppUtils.prefixBaseUrl(images.get(position)))
                    .placeholder(R.mipmap.pic_product_detail_normal)
                    .error(R.mipmap.pic_product_detail_normal)
                    .into(photoView);
            container.addView(photoView, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    PictureViewerActivity.this.finish();
                }
            });
            // The view itself is the page key, so isViewFromObject compares by identity and
            // destroyItem casts the key back to a View.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return StringUtils.isEmpty(images) ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only the pages are refreshed here; the dot row is built once, in initDots.
         */
        public void setImages(JsonArray images) {
            this.images = images;
            notifyDataSetChanged();
        }
    }

}
