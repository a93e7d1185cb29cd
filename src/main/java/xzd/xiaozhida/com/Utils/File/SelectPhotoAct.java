/*
 * Activity that builds a list of photos and returns it as FileInfo entries to the screen named by
 * the "flag" extra. The list is treated as having a placeholder with path "paizhao" at index 0.
 * Tapping it opens PhotoSourcePopup for the camera (request 0) or ImageGridActivity (request 1).
 * Tapping any other item opens PhotoActivity (request 3). onActivityResult folds each reply back
 * into photos. On confirm or back, saveAndFinish shrinks each photo, rewrites it in place and sets
 * the result.
 */
package xzd.xiaozhida.com.Utils.File;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.adapter.FileImageAdapter;
import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.MeetingMinutesAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Print.ApplyPrintAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.ApplyAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.FileInfo;

public class SelectPhotoAct extends BaseActivity {

    GridView photoGrid;
    Button confirmButton;
    /**
     * Shared with the adapter. Changes in place need notifyDataSetChanged, while replacing the
     * reference needs a new adapter, as request 3 does.
     */
    ArrayList<PhotoItem> photos = new ArrayList<>();

    /**
     * Set by openCamera and read in the request 0 result, so a photo must be taken through
     * openCamera first.
     */
    File photoFile;//相机拍摄照片文件
    Uri outputUri;//裁剪照片文件

    TextView countText;
    private FileImageAdapter adapter;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        setTitleText("图片选择");

        countText = findViewById(R.id.tv_total_pic_num);
        countText.setVisibility(View.VISIBLE);
        // photos is still empty here, so this shows 0. Later updates subtract the placeholder.
        countText.setText("已选图片: "+photos.size()+"张  ");
        confirmButton = findViewById(R.id.btn_pic_confirm);
        confirmButton.setOnClickListener(this::onConfirmClick);
        // Back clears the list first, so the caller receives an empty file list.
        backLayout.setOnClickListener(this::onClearClick);

        // Index 0 entry; onItemClick recognises it by this path and saveAndFinish skips it.
        PhotoItem initialItem = new PhotoItem();
        initialItem.setPath("paizhao");
        photos.add(initialItem);

        photoGrid = findViewById(R.id.mSelectImage_imageListView);
        adapter = new FileImageAdapter(this, photos, "1", handler);
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only the first result is checked because CAMERA is the only permission
                    // requested under code 1.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        Toast.makeText(SelectPhotoAct.this, "权限获取失败!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;

        switch (requestCode) {
            case 0:
                // A cancelled capture adds nothing.
                if (resultCode == RESULT_OK) {
                    intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(outputUri, "image/*");

                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

                    intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(outputUri);
                    sendBroadcast(intent);

                    PhotoItem inputItem = new PhotoItem();
                    inputItem.setPath(photoFile.getPath());
                    photos.add(inputItem);

                    adapter.notifyDataSetChanged();
                    // Example: placeholder plus two photos gives size 3, shown as 2.
                    countText.setText("已选图片: "+ (photos.size()-1)+"张  ");//计算机器自带的 有一个是paizhao
                }
                break;
            case 1:
                ArrayList<PhotoItem> galleryList = (ArrayList<PhotoItem>) data.getSerializableExtra("image");
                // The list is rebuilt as placeholder plus whatever the gallery returned, so that
                // reply becomes the whole selection.
                photos.clear();

                PhotoItem sourceItem = new PhotoItem();
                sourceItem.setPath("paizhao");
                photos.add(sourceItem);

                photos.addAll(galleryList);
                adapter.notifyDataSetChanged();
                countText.setText("已选图片: "+ (photos.size()-1)+"张  ");
                break;

            case 3:
                if(null!=data){
                    photos.clear();
                    // The reference is replaced, so the old adapter would still show the old list;
                    // a new one is built over the returned list. The count assumes that list still
                    // begins with the placeholder.
                    photos = (ArrayList<PhotoItem>) data.getSerializableExtra("image");
                    adapter = new FileImageAdapter(SelectPhotoAct.this, photos, "1", handler);
                    photoGrid.setAdapter(adapter);

                    countText.setText("已选图片: "+ (photos.size()-1)+"张  ");
                }
                break;
            default:
                break;
        }
    }

    private void onClearClick(View view) {
        photos.clear();
        saveAndFinish();
    }

    private void onConfirmClick(View view) {
        saveAndFinish();
    }
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position).getPath();
        // Position 0 holds the placeholder, so tapping it offers a photo source instead of a
        // preview.
        if(path.equals("paizhao")) {
            new PhotoSourcePopup(SelectPhotoAct.this, photoGrid);
        }else {
            Intent intent = new Intent(SelectPhotoAct.this, PhotoActivity.class);
            intent.putExtra("image", photos);
            intent.putExtra("item", position);
            // The preview receives the full list and the tapped position, and its reply comes back
            // as request 3.
            startActivityForResult(intent, 3);
        }

    }


    @SuppressLint("HandlerLeak")
    Handler handler= new Handler() {
    };


    /**
     * Decodes with a sample factor taken from the long side: width over 480 for landscape, height
     * over 800 for portrait. Square images and unreadable sizes keep factor 1. Returns null when the
     * file cannot be decoded.
     */
    public static  Bitmap decodeSampledBitmap(String filePath) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Reset so the second decodeFile reads pixels rather than only bounds.
        options.inJustDecodeBounds = false;

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // Examples: 1920x1080 gives 1920/480 = 4; 3000x4000 gives 4000/800 = 5; 1000x1000 matches
        // neither branch and stays 1.
        if (width > height && width > 480f) {
            inSampleSize = (int) ((float) width / 480f);
        } else if (width < height && height > 800f) {
            inSampleSize = (int) ((float) height / 800f);
        }
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;

        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        if (decoded == null) {
            return null;
        }
        return compressBitmap(decoded);
    }
    /**
     * Re-encodes as JPEG, lowering quality by 10 from 100 until the size is at most 100 KB or
     * quality reaches 0.
     * Returns the bitmap decoded from those bytes, so its dimensions are unchanged but it carries
     * the JPEG loss.
     */
    public static  Bitmap compressBitmap(Bitmap bitmap) {
        int options = 100;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // Integer division means the loop runs while the output is at least 101*1024 = 103424
        // bytes. It also stops once quality reaches 0, whatever the size. Each pass resets the
        // stream so only the latest encoding is measured.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap0 = BitmapFactory.decodeStream(isBm, null, null);

        return bitmap0;
    }


    //保存并结束
    public void saveAndFinish() {

        ArrayList<FileInfo> fileInfoList = new ArrayList<>();
        // Starts at 1 to skip the placeholder. After onClearClick the list is empty, so nothing
        // runs.
        for (int i=1; i<photos.size(); i++) {
            Bitmap mBitmap;

            try {
                // The file is decoded downsampled and recompressed, then written back over the
                // same path at quality 100, so the file on disk becomes the reduced image.
                mBitmap = decodeSampledBitmap(photos.get(i).getPath());
                if (mBitmap == null) {
                    throw new IOException("无法解码图片: " + photos.get(i).getPath());
                }

                //压缩质量
                File mFile = new File(photos.get(i).getPath());
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                FileOutputStream outputStream = new FileOutputStream(mFile);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

            } catch (IOException e) {
                // A failure is only logged; the item is still added to the result below.
                e.printStackTrace();
            }

            FileInfo inputItem = new FileInfo();
            inputItem.setFile_path(photos.get(i).getPath());
            // Example: "/storage/123.jpg" gives "123.jpg". A path without "/" gives lastIndexOf
            // -1, so the whole path is used.
            int index = photos.get(i).getPath().lastIndexOf("/") ;
            String mName = photos.get(i).getPath().substring(index+1);
            inputItem.setFile_name(mName);

            fileInfoList.add(inputItem);
        }
        Intent intentRes;
        // The flag picks which class the reply intent names. Any other value returns without
        // setting a result or finishing.
        switch (getIntent().getStringExtra("flag")) {
            case "0":
                intentRes = new Intent(SelectPhotoAct.this, ApplyAct.class);
                break;
            case "1":
                intentRes = new Intent(SelectPhotoAct.this, ApplyPrintAct.class);
                break;
            case "2":
                intentRes = new Intent(SelectPhotoAct.this, MeetingMinutesAct.class);
                break;
            default:
                return;
        }
        intentRes.putExtra("file", fileInfoList);
        // setResult only hands this intent back to the caller with result code 1; it does not
        // start the class named in it.
        setResult(1, intentRes);
        finish();
    }

    //选择照片源界面
    public class PhotoSourcePopup extends PopupWindow {
        PhotoSourcePopup(Context context, View parentView) {
            View layout = View.inflate(context, R.layout.popup_photo_source, null);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.act_translate_out);
            layout.startAnimation(animation);
            Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.act_translate_in);
            LinearLayout layout2 = layout.findViewById(R.id.ll_chat_menu);
            layout2.startAnimation(animation2);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set together with outside-touchable so touches outside the
            // content can dismiss the full-screen popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(layout);
            showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            update();

            Button cameraButton = layout.findViewById(R.id.btn_photo_camera);
            Button galleryButton = layout.findViewById(R.id.btn_photo_gallery);
            Button cancelButton = layout.findViewById(R.id.btn_photo_cancel);

            cameraButton.setOnClickListener(this::onCameraClick);
            galleryButton.setOnClickListener(this::onGalleryClick);
            cancelButton.setOnClickListener(this::onCancelClick);
        }

        private void onCameraClick(View view) {
            checkCameraPermission();
            dismiss();
        }
        private void onGalleryClick(View view) {
            // Passes the current list, placeholder included, under "mImageList". The reply is
            // handled as request 1.
            Intent intentPhoto = new Intent(SelectPhotoAct.this, ImageGridActivity.class);
            intentPhoto.putExtra("mImageList",photos);

            startActivityForResult(intentPhoto, 1);
            dismiss();
        }
        private void onCancelClick(View view) {
            dismiss();
        }
    }

    public void checkCameraPermission() {
        int permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // 0 is PackageManager.PERMISSION_GRANTED. Otherwise permission is requested with code 1,
        // and openCamera runs from onRequestPermissionsResult once it is granted.
        if(permission != 0) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }else {
            openCamera();
        }
    }

    public void openCamera() {
        //先构造一个拍照的Activity
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //调用FileProvider.getUriForFile方法将本地真实文件的Uri封装成一个内容提供器的Uri
        photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis()+".jpg");
        outputUri = Uri.fromFile(photoFile);
        Uri pictureUri = FileProvider.getUriForFile(this, "xzd.xiaozhida.com.provider", photoFile);
        //要求：指定输出为拍照Action的Intent，让其将拍摄的照片保存到指定路径
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        startActivityForResult(cameraIntent, 0);
    }

}
