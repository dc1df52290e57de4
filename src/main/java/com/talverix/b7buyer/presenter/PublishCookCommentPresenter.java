/*
 * Drives the recipe comment page: it loads keyword tags into the view, tracks the rating and the
 * text input, and on submit sends a comment built from the view plus the selected tags. With no
 * images, the comment goes straight to submitReview. With images, the path is compression in a
 * background job, a token fetch, one upload per compressed file, and then submission. Submission
 * waits until a shared Tally holds both a URL per selected image and a finished-progress count per
 * selected image. That Tally lives in the current UploadProgressHandler, which upload completion
 * handlers and progress callbacks both update.
 */
package com.talverix.b7buyer.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidong.photopicker.g;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.talverix.b7buyer.api.UserController;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.job.ImageCompressor;
import com.talverix.b7buyer.job.Tally;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.InputUtils;
import com.talverix.b7buyer.util.JobListener;
import com.talverix.b7buyer.util.JobHandler.Job;
import com.talverix.b7buyer.view.PublishCookCommentActivity;
import com.talverix.b7buyer.view.ui.AutoNextLineLinearLayout;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.AppUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublishCookCommentPresenter extends BasePresenter<PublishCookCommentActivity, UserController> {
  /**
   * Request codes for the preview and picker screens; onActivityResult uses them to choose which
   * result extra to read back.
   */
  private static final int REQUEST_PREVIEW_CODE = 20;
  private static final int REQUEST_PICK_CODE = 10;
  /**
   * Built once in the constructor; each upload uses it together with the token returned by
   * fetchToken.
   */
  private UploadManager uploadManager;
  /**
   * Replaced on every uploadAllImages call, so each batch starts with an empty Tally; completion
   * handlers read this field when they run, not when they were created.
   */
  private UploadProgressHandler uploadProgressHandler;
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The last grid cell opens the picker, the others preview the chosen images
      if (position == getView().getImageAdapter().getCount() - 1) {
        // Started with REQUEST_PICK_CODE, so onActivityResult reads the "select_result" list back
        // into the view.
        PhotoPickerIntent intent = new PhotoPickerIntent(getView());
        intent.a(g.MULTI);
        intent.a(true);
        intent.a(4);
        intent.a(getView().selectedImages);
        getView().startActivityForResult(intent, REQUEST_PICK_CODE);
      } else {
        // The edited list from the preview screen comes back under "preview_result".
        PhotoPreviewIntent intent = new PhotoPreviewIntent(getView());
        intent.a(position);
        intent.a(getView().selectedImages);
        getView().startActivityForResult(intent, REQUEST_PREVIEW_CODE);
      }
    }
  };
  private MyRatingBar.RatingChangeListener ratingChangeListener = new MyRatingBar.RatingChangeListener() {
    @Override
    public void onRatingChanged(float ratingCount) {
      // The float is truncated, so a rating of 3.5 is stored as 3.
      getView().setRating((int) ratingCount);
    }
  };
  private View.OnClickListener submitClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Blocks submission only when the text and the image list are both empty; either one alone
      // is enough to continue.
      if (isInputEmpty()) {
        getView().showError("请至少选择图片或者填写评价");
      } else {
        // The dialog is hidden by the token and upload failure paths; a submitted request finishes
        // the page instead.
        getView().showProgressDialog();
        submitComment();
      }
    }
  };

  private JobListener pickedImagesCallback = new JobListener() {
    @Override
    public void onResult(Job job) {
      // Hands the compressed files from the finished job to the token-and-upload step; a null job
      // ends the flow with nothing further happening.
      if (job != null) {
        ImageCompressor compressor = (ImageCompressor) job;
        uploadImages(compressor.getResults());
      }
    }

    @Override
    public void onResultWithCode(Job job, int code) {

    }
  };

  private JobListener uploadDoneCallback = new JobListener() {
    @Override
    public void onResult(Job job) {
      if (job != null) {
        // The Tally count is raised by progress callbacks, while uploadImage already compared the
        // recorded URL count, so both must equal the selection size before the request is sent.
        Tally tally = (Tally) job;
        // Submit only once every selected image has been uploaded
        if (tally.getCount() == getView().selectedImages.size()) {
          int recipeId = getView().cookbookId;
          JsonArray imageList = tally.getRecorder();
          // The comment is built at this point, so it carries the tags selected when the last
          // upload finishes.
          CommentItem item = buildComment();
          item.setImages(imageList);
          submitCommentRequest(recipeId, item);
        }
      }
    }

    @Override
    public void onResultWithCode(Job job, int code) {

    }
  };

  public PublishCookCommentPresenter(PublishCookCommentActivity activity) {
    super(activity);
    // The model is set before reload, which calls getModel to load tags.
    initModel();
    setListeners();
    initUploadManager();
    reload();
  }

  @Override
  String pageTitle() {
    return "菜谱评论页";
  }

  @Override
  String pageSubtitle() {
    return "";
  }

  @Override
  String pageCategory() {
    return "";
  }

  @Override
  public void initModel() {
    setModel(new UserController(getView()));
  }

  private void initUploadManager() {
    // Uploads go to the upload host of the app's server setting
    uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{
            AppConfig.getServerUrl().replaceFirst("^https?://", "") + "qiniu/upload"})).build());
  }

  @Override
  public void setListeners() {
    getView().imageGrid.setOnItemClickListener(itemClickListener);
    getView().contentEdit.addTextChangedListener(contentWatcher);
    getView().submitButton.setOnClickListener(submitClickListener);
    getView().ratingBar.setOnRatingChangeListener(ratingChangeListener);
  }

  @Override
  public void reload() {
    loadCookbookTags();
  }

  private void loadCookbookTags() {
    // Errors are ignored, which leaves the tag area empty.
    getModel().getCommentKeywordList(new Callback<JsonArray, String>() {
      @Override
      public void onResult(JsonArray param1, String param2) {
        showTags(param1);
      }

      @Override
      public void onError(JsonObject param1) {

      }
    });
  }

  private void showTags(JsonArray recordList) {
    for (int index = 0; index < recordList.length(); index++) {
      // Each tag's text comes from the "content" field; the index is copied into a final local so
      // each click listener toggles its own tag.
      String tag = recordList.getJsonObject(index).getString("content");
      final int tagIndex = index;
      getView().addTag(tag, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getView().toggleTag(tagIndex);
        }
      });
    }
  }

  // Joins the texts of the selected tags with commas
  private String collectSelectedTags() {
    StringBuilder selectedTags = new StringBuilder();
    AutoNextLineLinearLayout layout = getView().tagContainer;
    int size = layout.getChildCount();
    for (int index = 0; index < size; index++) {
      // Every child of the tag container is cast to TextView, so only TextViews may be added
      // there.
      TextView child = (TextView) layout.getChildAt(index);
      if (child.isSelected()) {
        selectedTags.append(child.getText().toString().trim()).append(",");
      }
      // The trailing comma is removed only on the last child: selecting "a" and "c" of "a","b","c"
      // builds "a,c," and then "a,c"; with nothing selected lastIndexOf is -1 and the result is
      // empty.
      int last = selectedTags.lastIndexOf(",");
      if (index == size - 1 && last != -1) {
        selectedTags.deleteCharAt(last);
      }
    }
    return selectedTags.toString();
  }

  private boolean isInputEmpty() {
    String comment = getView().getCommentText();
    List<String> images = getView().selectedImages;
    return AppUtils.isEmpty(comment) && images.size() == 0;
  }

  private void submitComment() {
    int cookbookId = getView().cookbookId;
    List<String> images = getView().selectedImages;
    CommentItem commentItem = buildComment();
    // A null or empty image list skips compression and uploads entirely.
    if (images == null || images.isEmpty()) {
      submitCommentRequest(cookbookId, commentItem);
    } else {
      ImageCompressor compressor = new ImageCompressor();
      compressor.paths = images;
      compressor.maxSize = 1200;
      // The compressor runs off the main thread via lifecycleHelper and reports to
      // pickedImagesCallback.
      lifecycleHelper.post(pickedImagesCallback).postInThread(compressor, 0);
    }
  }

  private void submitCommentRequest(int cookbookId, CommentItem item) {
    // Both outcomes close the page; an error response is not shown to the user here.
    getModel().submitReview(cookbookId, item, new Callback<JsonObject, String>() {
      @Override
      public void onResult(JsonObject param1, String param2) {
        getView().finishPage();
      }

      @Override
      public void onError(JsonObject param1) {
        getView().finishPage();
      }
    });
  }

  private void uploadImages(List<File> files) {
    // A token is fetched for each submission; on failure only the dialog is hidden and no upload
    // starts.
    getModel().fetchToken(new Callback<String, String>() {
      @Override
      public void onResult(String param1, String param2) {
        uploadAllImages(param1, files);
      }

      @Override
      public void onError(JsonObject param1) {
        getView().hideProgressDialog();
      }
    });
  }

  private void uploadAllImages(String token, List<File> files) {
    // Keys share the prefix "<user iid>-<millis>-" and end with the file's index, so user 7 at
    // millis T gets keys "7-T-0", "7-T-1" and so on.
    String currentIid = String.valueOf(AppSession.getUserIid() + "-" + System.currentTimeMillis() + "-");
    uploadProgressHandler = new UploadProgressHandler();
    for (int index = 0; index < files.size(); index++) {
      File file = files.get(index);
      StringBuilder builder = new StringBuilder(currentIid);
      builder.append(index);
      uploadImage(token, builder, file, index);
    }
  }

  private void uploadImage(String token, final StringBuilder fileName, File file, final int index) {
    // The options carry the current uploadProgressHandler, whose progress callbacks raise the
    // Tally count checked by uploadDoneCallback.
    uploadManager.put(file, fileName.toString(), token, new UpCompletionHandler() {
      @Override
      public void complete(String key, ResponseInfo info, JSONObject object) {
        if (info.isOK()) {
          // URLs are gathered here on success, while the count that triggers submission is raised
          // separately in UploadProgressHandler.progress; the tally goes to the upload listener
          // once the last URL is in.
          String url = AppConfig.PHOTO_BASE_URL + key;
          // URLs are recorded in the order completions arrive.
          uploadProgressHandler.pendingComment.record(url);
          if (uploadProgressHandler.pendingComment.getRecorder().size() == getView().selectedImages.size()) {
            lifecycleHelper.post(uploadDoneCallback).postInThread(uploadProgressHandler.pendingComment, 0);
          }
        } else {
          // The message uses a 1-based position; after a failure the recorded URLs never reach the
          // selection size, so no comment is submitted for this batch.
          getView().showError("第" + (index + 1) + "个图片缺省,上传失败,请更换图片");
          getView().hideProgressDialog();
        }
      }
    }, new UploadOptions(null, "mime_type", true, uploadProgressHandler, null));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A canceled result leaves the current selection unchanged.
    if (resultCode == Activity.RESULT_OK) {
      ArrayList<String> images = null;
      switch (requestCode) {
        case REQUEST_PICK_CODE:
          images = data.getStringArrayListExtra("select_result");
          getView().setImages(images);
          break;
        case REQUEST_PREVIEW_CODE:
          images = data.getStringArrayListExtra("preview_result");
          getView().setImages(images);
          break;
        default:
          break;
      }
      // Runs after any OK result, whichever request it was, passing 0 as the length.
      getView().updateSubmitButton(0);
    }
  }

  private TextWatcher contentWatcher
          = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Reads the field itself rather than s, then strips special characters from it.
      String comment = getView().contentEdit.getText().toString();
      String result = InputUtils.stripSpecialChars(comment);
      // Writing back only when the stripped text differs keeps text that is already clean from
      // being set again.
      if (!comment.equals(result)) {
        getView().setContent(result);
      }
      getView().updateLengthCount(result);
      // The length count and the submit button both follow the stripped text.
      getView().updateSubmitButton(result.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  // Counts each finished upload
  private class UploadProgressHandler implements UpProgressHandler {
    /**
     * Holds both the finished-upload count and the recorded URLs for one batch.
     */
    private Tally pendingComment = new Tally();
    @Override
    public void progress(String key, double percent) {
      // Only a report of exactly 1.0 counts one upload as finished.
      if (percent == 1.0) {
        pendingComment.increment();
      }
    }
  }

  /**
   * Adds the comma-joined selected tags as the keyword; used both for text-only submissions and
   * after all uploads finish.
   */
  public CommentItem buildComment() {
    CommentItem commentItem = getView().buildComment();
    commentItem.setKeyword(collectSelectedTags());
    return commentItem;
  }
}
