/*
 * Lets the user pick one local JPEG or PNG image and hands it back to the caller as a PhotoItem in
 * the "image" extra, with result code 1. On creation it checks the storage permission. A
 * background thread then queries the media store, newest first. The rows are moved into the shared
 * images list on the main thread, and message 1000 tells the grid adapter, which holds that same
 * list, to redraw. Tapping a cell returns that item, while back or exit returns an empty PhotoItem
 * under the same result code.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

import app.adapter.FileImageAdapter;

public class SelectPhotoAct extends BaseActivity {

    GridView gridView;
    FileImageAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed only inside a handler callback, so the
     * grid never draws a half-filled list.
     */
    List<PhotoItem> images = new ArrayList<PhotoItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_select_photo);
        setTitleText("相片选择");
        // Loading starts here only when permission is already granted, otherwise from
        // onRequestPermissionsResult. The adapter is built after loading starts, but handler
        // messages run only after onCreate returns, so it is set by then.
        requestStoragePermission();
        gridView = (GridView) findViewById(R.id.album_image_gridview);
        adapter = new FileImageAdapter(SelectPhotoAct.this, images, "1", handler);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id)
                -> onImageClicked(parent, view, position, id));
    }

    private void requestStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImagesInBackground();
        } else {
            // Request code 100 is the one matched in onRequestPermissionsResult.
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    private void onImageClicked(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SelectPhotoAct.this, GeneralLightingAct.class);
        // position indexes images directly, which lines up with the grid because the adapter holds
        // this same list.
        intent.putExtra("image", images.get(position));
        setResult(1, intent);
        finish();
    }

    private void closeOnPositive(DialogInterface dialog, int which) {
        finish();
    }

    private void closeOnNegative(DialogInterface dialog, int which) {
        finish();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                adapter.notifyDataSetChanged();
            }
        }
    };


    private void loadImages() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //筛选图片
        String IMAGE_TYPE = "mime_type=\"image/jpeg\" or mime_type=\"image/png\"";
        // The selection keeps only JPEG and PNG rows, returns all columns, and orders rows by
        // newest modification first.
        Cursor mCursor = getContentResolver().query(mImageUri, null, IMAGE_TYPE, null, "date_modified desc");

        // A null cursor leaves the list empty and sends no refresh.
        if (mCursor != null) {
            // Rows are gathered apart; the shared list is refilled on the main thread below.
            List<PhotoItem> loaded = new ArrayList<>();
            while (mCursor.moveToNext()) {
                // 获取图片的路径
                PhotoItem info = new PhotoItem();
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                info.path = path;
                long time = 0;
                try {
                    time = Long.parseLong(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                } catch (NumberFormatException e) {
                    time = System.currentTimeMillis();
                }
                try {
                    // The media store row id becomes the item's name, while the DATA column above
                    // gives its file path.
                    info.name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                } catch (NumberFormatException e) {
                    info.name = "0";
                }

                loaded.add(info);
            }
            mCursor.close();
            // This post is queued before message 1000 on the same handler, so the list is refilled
            // before notifyDataSetChanged runs.
            handler.post(() -> {
                images.clear();
                images.addAll(loaded);
            });
            handler.sendEmptyMessage(1000);
        }
    }

    private void loadImagesInBackground() {
        // Runs the media query on a new thread so onCreate and the permission callback return at
        // once.
        new Thread(() -> loadImages()).start();
    }

    @Override
    public void exitActivity() {
        super.exitActivity();
        // Leaving through the base exit path reports an empty PhotoItem under result code 1, the
        // same code a real pick uses, so only the item's fields tell a cancel from a pick.
        Intent intent = new Intent(SelectPhotoAct.this, GeneralLightingAct.class);
        intent.putExtra("image", new PhotoItem());
        setResult(1, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is answered the same way as exitActivity and finishes here without passing the
            // key to the superclass.
            Intent intent = new Intent(SelectPhotoAct.this, GeneralLightingAct.class);
            intent.putExtra("image", new PhotoItem());
            setResult(1, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Counts as granted only when the first entry is the storage permission and it was
            // granted.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImagesInBackground();
                return;
            } else if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setMessage("选择图片需要赋予访问存储的权限，不开启将无法正常工作！")
                        .setPositiveButton("确定", (dialog, which) -> closeOnPositive(dialog, which))
                        .setNegativeButton("取消", (dialog, which) -> closeOnNegative(dialog, which))
                        .create()
                        .show();
                return;
            }

            // A plain denial, where a rationale could still be shown, closes the screen at once.
            finish();
        }
    }

}
