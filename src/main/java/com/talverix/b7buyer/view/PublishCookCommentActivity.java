/*
 * Screen for writing a recipe comment, reached through the "/app/publish_cook_comment" route: a
 * star rating, up to 200 characters of text, selectable tags and up to four attached images.
 * onCreate creates the image list, sets the page name and binds the views, and only then creates a
 * PublishCookCommentPresenter with this activity, so the views exist before it gets the activity.
 * The public methods let callers fill tags (addTag, toggleTag), set picked images (setImages),
 * collect the rating and text (buildComment) and show or hide the upload dialog. selectedImages is
 * shared by the activity and ImageGridAdapter, which shows each chosen image plus one trailing
 * counter cell. The submit button only changes its background style here, never its enabled state.
 */
package com.talverix.b7buyer.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.presenter.PublishCookCommentPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.view.ui.AutoNextLineLinearLayout;
import com.talverix.b7buyer.view.ui.MyGridView;
import com.talverix.b7buyer.view.ui.MyRatingBar;

import java.io.File;
import java.util.ArrayList;

@Route(path = "/app/publish_cook_comment")
public class PublishCookCommentActivity extends BaseActivity {
    public AutoNextLineLinearLayout tagContainer;
    private ImageGridAdapter imageAdapter;
    private ProgressDialog progressDialog;
    public MyRatingBar ratingBar;
    public EditText contentEdit;
    private TextView titleView;
    private TextView lengthView;
    public Button submitButton;
    public MyGridView imageGrid;
    /**
     * Local file paths of the chosen images in display order; setImages clears and refills this
     * list, and the delete buttons shrink it.
     */
    public ArrayList<String> selectedImages;

    @com.alibaba.android.arouter.facade.annotation.Autowired
    public int cookbookId;

    /**
     * Star count from 1 to 5. buildComment sends it times 10, so 5 stars is sent as 50.
     */
    private int rating = 5;//默认为5星

    public void setRating(int rating) {
        this.rating = rating;
    }

    public ImageGridAdapter getImageAdapter() {
        return imageAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_comment);
        initData();
        bindViews();
        initPresenter();
    }

    private void initData() {
        selectedImages = new ArrayList<>();
        pageName = "recipe_comment_push";
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        ratingBar = (MyRatingBar) findViewById(R.id.rb_recipe_rating);
        tagContainer = (AutoNextLineLinearLayout) findViewById(R.id.ll_child_container);
        contentEdit = ((EditText) findViewById(R.id.et_evaluate));
        lengthView = (TextView) findViewById(R.id.tv_input_length);
        submitButton = (Button) findViewById(R.id.btn_sure);
        imageGrid = (MyGridView) findViewById(R.id.my_gv);

        //最多输入200个字符
        EmojiFilter mEmojiFilter = new EmojiFilter();
        // Both filters run on each edit; the LengthFilter cuts typed or pasted text so the field
        // never holds more than 200 characters.
        InputFilter[] filters = {mEmojiFilter, new InputFilter.LengthFilter(200)};
        contentEdit.setFilters(filters);

        // The button starts gray; updateSubmitButton switches it to orange once a positive rating
        // is passed or an image is selected.
        submitButton.setBackgroundResource(R.drawable.normal_gray_corners1);

        // The adapter reads selectedImages directly, so initData must create the list before this
        // runs.
        imageAdapter = new ImageGridAdapter();
        imageGrid.setAdapter(imageAdapter);
    }

    private void initPresenter() {
        new PublishCookCommentPresenter(this);
    }

    @Override
    public void showError(String msg) {
        AppUtils.showToast(msg, 3000);
    }

    //显示选中的一张或者多张详情图片
    public void setImages(ArrayList<String> list) {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        // list must not be null. Refilling the existing list keeps the same object that
        // ImageGridAdapter reads.
        selectedImages.clear();
        selectedImages.addAll(list);
        // Setting the same adapter again makes the grid rebuild every cell from the new list.
        imageGrid.setAdapter(imageAdapter);
    }


    //显示选中或未选中图片
    public class ImageViewHolder {
        ImageView imageView;
        ImageView deleteView;
        TextView selectedIconView;
    }

    //展示选中和未选中图片的adapter
    public class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per image plus one trailing counter cell, so an empty selection still shows
            // a single cell.
            return selectedImages.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            Object image = null;
            // The counter cell has no image, so its item is null.
            if (position < selectedImages.size()) {
                image = selectedImages.get(position);
            }
            return image;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder ;
            // A row is inflated once and its child views are cached in an ImageViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ImageViewHolder();
                LayoutInflater inflater = LayoutInflater.from(BuyerApplication.getAppContext());
                convertView = inflater.inflate(R.layout.item_image_view, parent, false);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.selectedIconView = (TextView) convertView.findViewById(R.id.tv_selected_icon);
                viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) convertView.getTag();
            }

            if (position == getCount() - 1) {//最后一个位置显示剩余可选数量
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.deleteView.setVisibility(View.INVISIBLE);
                viewHolder.selectedIconView.setVisibility(View.VISIBLE);
                // Remaining slots out of four: with 1 image selected the cell reads "3/4".
                viewHolder.selectedIconView.setText((4-selectedImages.size())+"/4");
            } else {//普通位置显示图片
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.selectedIconView.setVisibility(View.INVISIBLE);
                if (position < 0 || position > selectedImages.size() - 1) return null;
                final String path = selectedImages.get(position);

                // Paths are loaded as local files; a failed load shows the default error image.
                final File imageFile = new File(path);
                Picasso.with(BuyerApplication.getAppContext())
                        .load(imageFile)
                        .error(R.mipmap.default_error)
                        .into(viewHolder.imageView);
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // remove(Object) drops only the first matching path. Afterwards the grid
                        // is refreshed and the button is restyled with a rating of 0, so it stays
                        // orange only while images remain.
                        if (selectedImages.contains(path)) {
                            selectedImages.remove(path);
                        }
                        notifyDataSetChanged();
                        updateSubmitButton(0);
                    }
                });
            }

            return convertView;
        }
    }

    //设置标签文字和背景
    public void setTagText(TextView tagView, String tagText) {
        tagView.setText(tagText);
        tagView.setBackgroundResource(R.drawable.selector_black_to_orange1_corner10);
    }

    //添加一个标签
    public void addTag(String tagText, View.OnClickListener listener) {
        TextView tagView = new TextView(this);
        tagView.setText(tagText);
        // Padding is in pixels: 20 on the left and right, 10 on the top and bottom.
        tagView.setPadding(20, 10, 20, 10);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(AppSession.tagTextSize);
        tagView.setOnClickListener(listener);
        tagView.setTextColor(getResources().getColor(R.color.color_importance3));
        tagView.setBackgroundResource(R.drawable.selector_black_to_orange1_corner10);
        tagContainer.addView(tagView);
    }

    //切换子标签为选中或者未选中
    public void toggleTag(int position){
        // Out-of-range positions are ignored. The child is cast to TextView, which holds for every
        // tag addTag adds.
        if (position < 0 || position > tagContainer.getChildCount() - 1) return;
        TextView child = (TextView) tagContainer.getChildAt(position);
        child.setSelected(!child.isSelected());
        // Selected tags get white text and unselected ones color_importance3, the color addTag
        // starts with.
        child.setTextColor(child.isSelected() ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.color_importance3));
    }

    //改变文字的选中状态
    public void toggleTextSelected(TextView tagView) {
        tagView.setSelected(!tagView.isSelected());
        tagView.setTextColor(tagView.isSelected() ? getResources().getColor(R.color.white) :
                getResources().getColor(R.color.color_importance3));
    }

    //更新输入框文字的个数
    public void updateLengthCount(String content) {
        // Shows the character count of the string passed in, so "hello" shows 5; the method does
        // not read contentEdit itself.
        lengthView.setText("" + content.length());
    }

    //返回评论数据模型，包含评分和内容
    public CommentItem buildComment() {
        CommentItem newComment = new CommentItem();
        // The text is trimmed, so a comment of only spaces is sent as an empty string.
        String content = contentEdit.getText().toString().trim();
        newComment.setScore(rating * 10);
        newComment.setContent(content);
        return newComment;
    }

    public void finishPage() {
        finish();
        // finish() only requests the close, so the dismiss that follows still runs within this
        // same call.
        hideProgressDialog();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        // Each call makes a new dialog and overwrites the reference, so hideProgressDialog
        // dismisses only the latest one.
        progressDialog = new ProgressDialog(this);
        // Outside taps cannot close the dialog; setCancelable is left unchanged, so the back key
        // still can.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在上传...");
        progressDialog.show();
    }

    public String getCommentText() {
        return contentEdit.getText().toString().trim();
    }

    public void setContent(String content) {
        contentEdit.setText(content);
        // Puts the caret at the end of the new text.
        contentEdit.setSelection(content.length());
    }

    //参数大于0或已选择图片时，提交按钮显示为可用样式；否则显示为灰色
    public void updateSubmitButton(int minimumRatingStar) {
        // A rating of 0 with no images gives the gray style; a rating of 3, or any selected image,
        // gives the orange style.
        boolean buttonEnable = minimumRatingStar > 0 || !selectedImages.isEmpty();
        submitButton.setBackgroundResource(buttonEnable ? R.drawable.orange_button_style2
                : R.drawable.normal_gray_corners1);
    }
}
