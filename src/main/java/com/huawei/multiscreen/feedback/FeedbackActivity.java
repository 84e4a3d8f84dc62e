/*
 * Lets the user write a feedback message, an optional contact string and up to four gallery
 * images, then submits them in the background. Typed text passes through two TextWatchers: one
 * trims the message to MAX_COUNT units and keeps the remaining-count label current, the other
 * strips characters in the U+0800 to U+9FA5 range from the contact field. Picked image Uris live
 * in imageList, whose size decides which of the four tiles show and which one offers the add icon;
 * tapping a filled tile opens a large overlay tracked by currentImgIndex. Posting resolves each
 * Uri to a file path, locks the inputs behind a progress dialog and hands everything to
 * FeedbackManager, whose callback re-enables the form on the UI thread and clears it on success.
 */
package com.huawei.multiscreen.feedback;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.feedback.FeedbackManager.OnSubmitStateListener;
import com.huawei.mytimeapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements OnClickListener {
    
    private static final String TAG = "FeedbackActivity";
    
    /**
     * Limit in calculateLength units, not characters: 400 ASCII characters (200.0) are allowed,
     * while 401 (200.5, rounded to 201) are trimmed.
     */
    private static final int MAX_COUNT = 200;
    
    private ImageView mBackBtn = null;
    
    private EditText mFeedbackContent = null;
    
    private EditText mFeedbackContact = null;
    
    private TextView mPostBtn = null;
    
    private TextView mInputNum = null;
    
    private ImageView mAddImg1 = null;
    
    private ImageView mAddImg2 = null;
    
    private ImageView mAddImg3 = null;
    
    private ImageView mAddImg4 = null;
    
    private View mImgLargeLayout = null;
    
    private ImageView mImgLargeIV = null;
    
    private TextView mImgDelete = null;
    
    private ProgressDialog mWaitingDialog = null;
    
    /**
     * Picked image Uris in tile order, so position i belongs to tile i; its size, from 0 to 4,
     * drives refreshImageViews.
     */
    private List<Uri> imageList = new java.util.ArrayList<Uri>(4);
    
    /**
     * Slot shown in the large overlay, or -1 while the overlay is hidden; onBackPressed and
     * deleteChooseImage rely on this sentinel.
     */
    private int currentImgIndex = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    private void initView() {
        setContentView(R.layout.feedback_activity);
        mFeedbackContent = (EditText)findViewById(R.id.feedback_content);
        mFeedbackContent.setSelection(mFeedbackContent.length());
        mFeedbackContent.addTextChangedListener(mFeedbackWatcher);
        
        mInputNum = (TextView)findViewById(R.id.tx_num);
        // Shows the starting allowance before any typing, e.g. 200 for an empty field.
        mInputNum.setText(getString(R.string.chars, MAX_COUNT - getInputCount()));
        
        mFeedbackContact = (EditText)findViewById(R.id.feedback_contact);
        mFeedbackContact.addTextChangedListener(mContactWatcher);
        
        mPostBtn = (TextView)findViewById(R.id.post_btn);
        mPostBtn.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                onPostClick();
            }
        });
        
        mAddImg1 = (ImageView)findViewById(R.id.feedback_img1);
        mAddImg2 = (ImageView)findViewById(R.id.feedback_img2);
        mAddImg3 = (ImageView)findViewById(R.id.feedback_img3);
        mAddImg4 = (ImageView)findViewById(R.id.feedback_img4);
        mImgLargeLayout = findViewById(R.id.feedback_large_image_layout);
        mImgLargeIV = (ImageView)findViewById(R.id.feedback_img_large);
        mImgDelete = (TextView)findViewById(R.id.feedback_img_delete);
        
        // This activity's onClick serves the four tiles, the large image and the delete label,
        // dispatching on view id.
        bindOnClickListener(this,
        		mAddImg1,
        		mAddImg2,
        		mAddImg3,
        		mAddImg4,
        		mImgLargeIV,
        		mImgDelete);
        
        //返回按钮
        mBackBtn = (ImageView) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Attaches l to every non-null view; a null listener leaves all views untouched.
     */
    private void bindOnClickListener(OnClickListener l, View ...views) {
    	if (l == null) {
    		return;
    	}
    	for(View v : views) {
    		if (v != null) {
    			v.setOnClickListener(l);
    		}
    	}
    }
    
    /**
     * Counts chars with codes 1 to 126 as half a unit and every other char, including each half of
     * a surrogate pair, as one, then rounds half up. For example "abc" gives 1.5, which rounds to
     * 2, and "ab" plus one Chinese character gives 0.5 + 0.5 + 1 = 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int)c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }
    
    private void setLeftCount() {
        mInputNum.setText(getString(R.string.chars, MAX_COUNT - getInputCount()));
    }
    
    private long getInputCount() {
        return calculateLength(mFeedbackContent.getText().toString());
    }
    
    /**
     * True when any part of content matches, not only when the whole string does.
     */
    private boolean hasChinese(Pattern pattern, String content) {
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }
    
    private TextWatcher mFeedbackWatcher = new TextWatcher() {
        
        private int editStart;
        
        private int editEnd;
        
        public void afterTextChanged(Editable s) {
            // Trimming starts at the cursor, so the chars removed are the ones just before it,
            // normally the most recently typed or pasted ones.
            editStart = mFeedbackContent.getSelectionStart();
            editEnd = mFeedbackContent.getSelectionEnd();
            // The watcher detaches while deleting so that each s.delete does not re-enter
            // afterTextChanged, and reattaches before the count is refreshed.
            mFeedbackContent.removeTextChangedListener(mFeedbackWatcher);
            // Each pass deletes the char before the cursor and moves the cursor back one; e.g.
            // typing a 201st Chinese character makes the length 201, so one pass removes it and
            // the length is back to 200.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            mFeedbackContent.addTextChangedListener(mFeedbackWatcher);
            setLeftCount();
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
    };
    
    private TextWatcher mContactWatcher = new TextWatcher() {
        
        private String delta = null;
        
        //这里处理中文输入的问题
        private Pattern pattern = Pattern.compile("[\u0800-\u9fa5]");
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Takes everything from the change start to the end of the text, so delta covers the
            // inserted text plus any text after it.
            delta = s.toString().substring(start);
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        public void afterTextChanged(Editable edt) {
            // onTextChanged runs before this for the same edit, so delta is set. On a match the
            // last delta.length() chars are deleted, the same span delta was taken from. That
            // delete fires the watcher again with start at the new end, giving an empty delta that
            // cannot match, which ends the recursion.
            if (hasChinese(pattern, delta)) {
                LogUtil.d(TAG, "<<===afterTextChanged===>> hasChinese -> start = "
                        + (edt.length() - delta.length()) + ", end = " + edt.length());
                edt.delete(edt.length() - delta.length(), edt.length());
            }
        }
    };
    
    /**
     * The message must be non-empty; a blank contact is sent as an empty string.
     */
    private void onPostClick() {
        if (mFeedbackContent == null) {
            return;
        }
        
        String content = mFeedbackContent.getText().toString();
        LogUtil.d(TAG, "<<===onPostClick===>> content = " + content);
        if (!TextUtils.isEmpty(content)) {
            StringBuilder contact = new StringBuilder();
            if (mFeedbackContact != null) {
                String contactStr = mFeedbackContact.getText().toString();
                if (!TextUtils.isEmpty(contactStr)) {
                    contact.append(contactStr);
                }
            }
            submitFeedback(content, contact.toString());
        } else {
            DlnaApplication.showToast(R.string.feedback_input_null, Toast.LENGTH_SHORT);
        } 
    }
    
    /**
     * Disables both fields and shows a progress dialog that a touch outside does not dismiss;
     * submitFinish undoes all of this.
     */
    private void submitting() {
        if (mFeedbackContent != null) {
            mFeedbackContent.setEnabled(false);
        }
        
        if (mFeedbackContact != null) {
            mFeedbackContact.setEnabled(false);
        }
        
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setMessage(getResources().getString(R.string.feedback_submit_onprogress));
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.show();
    }
    
    /**
     * The listener may be called off the UI thread, so all view work is posted through
     * runOnUiThread.
     */
    private void submitFinish(final int status) {
        LogUtil.d(TAG, "<<===submitFinish===>>");
        
        runOnUiThread(new Runnable() {
            
            public void run() {
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                
                if (mFeedbackContent != null) {
                    mFeedbackContent.setEnabled(true);
                }
                
                if (mFeedbackContact != null) {
                    mFeedbackContact.setEnabled(true);
                }
                
                // Success resets the images, tiles and both fields; failure keeps the user's input
                // and only shows a toast. Other status values just leave the re-enabled form as it
                // is.
                switch (status) {
                    case FeedbackManager.SUBMIT_STATE_SUCCESS:
                        if (imageList != null) {
                            imageList.clear();
                        }
                        refreshImageViews();
                        
                        if (mFeedbackContent != null) {
                            mFeedbackContent.setText("");
                        }
                        if (mFeedbackContact != null) {
                            mFeedbackContact.setText("");
                        }
                        
                        DlnaApplication.showToast(R.string.feedback_submit_success, Toast.LENGTH_SHORT);
                        break;
                    case FeedbackManager.SUBMIT_STATE_FAILED:
                        DlnaApplication.showToast(R.string.feedback_submit_failed, Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    /**
     * Shows the waiting state first, then resolves image paths on the calling thread and queues
     * the upload; FeedbackManager returns at once and the result comes back through
     * onSubmitFinish.
     */
    private void submitFeedback(String content, String contact) {
        LogUtil.d(TAG, "<<===submitFeedback===>> content = " + content + ", contact = " + contact);
        
        submitting();
        FeedbackManager.submitFeedback(content, contact, getImagesPath(imageList),
                new OnSubmitStateListener() {
                    
                    public void onSubmitFinish(int status) {
                        submitFinish(status);
                    }
                });
    }
    
    /**
     * Tile ids map to slot indexes 0 to 3; other ids match no case and do nothing.
     */
    public void onClick(View v) {
    	switch(v.getId()) {
    		case R.id.feedback_img1:
    			clickIV(0);
    			break;
    		case R.id.feedback_img2:
    			clickIV(1);
    			break;
    		case R.id.feedback_img3:
    			clickIV(2);
    			break;
    		case R.id.feedback_img4:
    			clickIV(3);
    			break;
    		case R.id.feedback_img_large:
    			hideLargeImage();
    			break;
    		case R.id.feedback_img_delete:
    			deleteChooseImage();
    			break;
    	}
    }

	/**
	 * A filled slot opens its image large. refreshImageViews leaves only one empty tile visible,
	 * the one at index size, so an empty slot here is that next slot and opens the picker.
	 */
	private void clickIV(int index) {
		if(index < imageList.size()){
			showLargeImage(index);
		}else{
			goToGallery(index);
		}
	}
	
	/**
	 * The slot index is sent as the request code so onActivityResult knows which slot to fill.
	 */
	private void goToGallery(int index) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, index);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored. An existing slot is replaced, otherwise the Uri is
		// appended, which keeps tile order because the empty slot clicked sits at index size; e.g.
		// with two images, tile 3 sends code 2 and the Uri lands at position 2.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			LogUtil.d(TAG, "requestCode = "+requestCode+",uri = "+uri.toString());
			if(requestCode < imageList.size()){
				imageList.set(requestCode, uri);
			}else{
				imageList.add(uri);
			}
			refreshImageViews();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Prefers a bitmap decoded for about 100x100 with the given scale type; when the path lookup
	 * or the decode yields nothing, the ImageView loads the Uri itself and keeps its current scale
	 * type.
	 */
	private void initImageView(ImageView v, ScaleType type, Uri uri) {
		if(getBitmap(uri,1)!=null){
			v.setScaleType(type);
			v.setImageBitmap(getBitmap(uri,1));
		}else{
			v.setImageURI(uri);
		}
	}
	
	private void initImageView(ImageView v, ScaleType type, int rid) {
		v.setScaleType(type);
		v.setImageResource(rid);
	}
	
	/**
	 * Shows size + 1 tiles, up to four: filled tiles are cropped to their images and, while there
	 * are fewer than four images, the next tile shows the add icon centred. Sizes outside 0 to 4
	 * change nothing.
	 */
	private void refreshImageViews(){
		if(imageList!=null){
			int size = imageList.size();
			if(size==0){
				initImageViewVisibility(View.VISIBLE,View.GONE,View.GONE,View.GONE,
						View.VISIBLE,View.GONE,View.GONE,View.GONE,View.VISIBLE);
				initImageView(mAddImg1,ScaleType.CENTER,R.drawable.feedback_img_add);
			}else if(size==1){
				initImageViewVisibility(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE,
						View.VISIBLE,View.VISIBLE,View.GONE,View.GONE,View.GONE);
				initImageView(mAddImg1,ScaleType.CENTER_CROP,imageList.get(0));
				initImageView(mAddImg2,ScaleType.CENTER,R.drawable.feedback_img_add);
			}else if(size==2){
				initImageViewVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE,
						View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
				initImageView(mAddImg1,ScaleType.CENTER_CROP,imageList.get(0));
				initImageView(mAddImg2,ScaleType.CENTER_CROP,imageList.get(1));
				initImageView(mAddImg3,ScaleType.CENTER,R.drawable.feedback_img_add);
			}else if(size==3){
				initImageViewVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE,
						View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
				initImageView(mAddImg1,ScaleType.CENTER_CROP,imageList.get(0));
				initImageView(mAddImg2,ScaleType.CENTER_CROP,imageList.get(1));
				initImageView(mAddImg3,ScaleType.CENTER_CROP,imageList.get(2));
				initImageView(mAddImg4,ScaleType.CENTER,R.drawable.feedback_img_add);
			}else if(size==4){
				initImageViewVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE,
						View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
				initImageView(mAddImg1,ScaleType.CENTER_CROP,imageList.get(0));
				initImageView(mAddImg2,ScaleType.CENTER_CROP,imageList.get(1));
				initImageView(mAddImg3,ScaleType.CENTER_CROP,imageList.get(2));
				initImageView(mAddImg4,ScaleType.CENTER_CROP,imageList.get(3));
			}
		}
	}
	
	/**
	 * Sets the visibility of the four tiles from the first four arguments, in tile order.
	 */
	private void initImageViewVisibility(int addimage1,int addimage2,int addimage3,int addimage4,
			int imgspace1,int imgspace2,int imgspace3,int imgspace4,int addimagetv) {
		mAddImg1.setVisibility(addimage1);
		mAddImg2.setVisibility(addimage2);
		mAddImg3.setVisibility(addimage3);
		mAddImg4.setVisibility(addimage4);
	}
	
	/**
	 * Opens the overlay for a slot and hides the post button while it covers the form. Uses a
	 * display-sized decode when the path resolves, otherwise the Uri; an index past the list shows
	 * the add icon.
	 */
	private void showLargeImage(int index) {
		currentImgIndex = index;
		mPostBtn.setVisibility(View.GONE);
		mImgLargeLayout.setVisibility(View.VISIBLE);
		if(index < imageList.size()){
			if(getBitmap(imageList.get(index),0)!=null){
				mImgLargeIV.setImageBitmap(getBitmap(imageList.get(index),0));
			}else{
				mImgLargeIV.setImageURI(imageList.get(index));
			}
		}else{
			mImgLargeIV.setImageResource(R.drawable.feedback_img_add);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Resetting currentImgIndex makes back and delete treat the overlay as closed.
	 */
	private void hideLargeImage() {
		currentImgIndex = -1;
		mImgLargeLayout.setVisibility(View.GONE);
		mPostBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes the image shown in the overlay, if any; later images shift down one slot, and the
	 * tiles are redrawn for the shorter list.
	 */
	private void deleteChooseImage() {
		if(imageList!=null&&currentImgIndex!=-1&&currentImgIndex<imageList.size()){
			imageList.remove(currentImgIndex);
		}
		refreshImageViews();
		hideLargeImage();
	}
	/**
	 * Uris whose path resolves to empty are skipped, so the result can be shorter than images and
	 * its positions no longer match the slots.
	 */
	private List<String> getImagesPath(final List<Uri> images) {
        List<String> paths = new ArrayList<String>();
        if(images != null && !images.isEmpty()) {
            for(Uri uri : images) {
                String path = getFilePathFromContentUri(uri, getContentResolver());
                if(!TextUtils.isEmpty(path)){
                    paths.add(path);
                }
            }
        }
        return paths;
    }
	
	/**
	 * Returns "" when the query yields no cursor or no row, otherwise the DATA value of the first row.
	 */
	private String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
		String[] filePathColumn = {MediaColumns.DATA};
		String filePath = "";
		
		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
		if(null == cursor) {
			return filePath;
		}
		if(!cursor.moveToFirst()) {
			cursor.close();
			return filePath;
		}
		
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		filePath = cursor.getString(columnIndex);
		cursor.close();
		return filePath;
	}
	@Override
	public void onBackPressed() {
		// Back closes the image overlay first; only with no overlay open does it leave the
		// activity.
		if(currentImgIndex!=-1){
			hideLargeImage();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Reads the file path from the DATA column of uri and decodes it; flag 1 targets 100x100 and
	 * any other value the display size. Returns null when the query gives no cursor or no rows.
	 */
	private Bitmap getBitmap(Uri uri,int isFlagThumbnail) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		LogUtil.w(TAG,"getBitmap..........uri.getPath()="+uri.getPath());
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
				null, null);
		Bitmap bitmap = null;
		if (cursor != null) {
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				if(isFlagThumbnail==1){
				    bitmap = getImageThumbnail(filePath, 100, 100);
				}else{
				    bitmap = getImageThumbnail(filePath, getWindowManager().getDefaultDisplay().getWidth(),
                            getWindowManager().getDefaultDisplay().getHeight());
				}
			}else{
				cursor.close();
			}
		}
		return bitmap;
	}
	
	  /**
     * 动态压缩图片
     *
     * @param imagePath  图片路径
     * @param width   需要的宽度
     * @param height  需要的高度
     * @return 压缩后的图片
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills in the image dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inJustDecodeBounds = false;

        int h = options.outHeight;
        int w = options.outWidth;
        // The sample size is the larger of the two whole-number ratios; e.g. a 4000x3000 image for
        // a 100x100 target gives 40 and 30, so be is 40.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth > beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // A target larger than the image makes both ratios 0, e.g. a 500-pixel-wide image for a
        // 1080-wide display; be is then forced to 1, a full-size decode.
        if (be <= 0) {
            be = 1;
        }

        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        return bitmap;
    }
}
