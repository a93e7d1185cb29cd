/*
 * Lets the user pick one JPEG or PNG image from the device's shared media store and returns it to
 * the calling screen as an activity result. On creation it checks storage permission and either
 * loads at once or asks for it. Loading runs on a background thread that reads the media store
 * into PhotoItem objects. It then uses the main-thread handler to swap them into the list shown by
 * the grid adapter and refresh it. A tap returns the tapped item, while back or exit returns an
 * empty PhotoItem; all of these use result code 1 under the "image" extra.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

import app.adapter.FileImageAdapter;

public class SelectPhotoAct extends BaseActivity {

    /**
     * Backing list shared with the adapter. In this class it is changed only on the main thread,
     * through the handler, so the grid never reads a half-filled list.
     */
    List<PhotoItem> images = new ArrayList<>();
    GridView photo_gv;
    FileImageAdapter adapter;
    /**
     * Built during construction on the main thread, so it runs on the main looper. The loader
     * posts the list swap and then sends what 1000. Both go through the same queue in order, so
     * the adapter is refreshed only after the new items are in place.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override

        public void handleMessage(Message msg) {

            if (msg.what == 1000) {

                adapter.notifyDataSetChanged();

            }

        }

    };

    /**
     * Ends the screen with an empty PhotoItem, so the caller receives result code 1 with no real
     * image.
     */
    @Override

    public void exitActivity() {

        super.exitActivity();

        Intent intent = new Intent(SelectPhotoAct.this, SelectPhotoAct.class);

        intent.putExtra("image", new PhotoItem());

        setResult(1, intent);

        this.finish();

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_select_photo);

        setTitleText("相片选择");

        // If permission is already granted, the loader thread starts here, before the adapter
        // exists. That is still fine because results reach the adapter only through the handler,
        // which cannot run until onCreate has returned on the main thread.
        ensureStoragePermission();

        photo_gv = findViewById(R.id.photo_gv);

        adapter = new FileImageAdapter(SelectPhotoAct.this, images, "1", handler);

        photo_gv.setAdapter(adapter);

        photo_gv.setOnItemClickListener((parent, view, position, id) -> onImageSelected(parent, view, position, id));

    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled here instead of by the default, returning an empty PhotoItem with result
        // code 1 and finishing; returning false after finish keeps the key from being processed
        // further here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(SelectPhotoAct.this, ApplyAct.class);

            intent.putExtra("image", new PhotoItem());

            setResult(1, intent);

            this.finish();

            return false;

        }

        return super.onKeyDown(keyCode, event);

    }

    private void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startImageLoading();
        } else {
            // Request code 100 is what onRequestPermissionsResult matches on; the answer arrives
            // later, so loading starts there instead.
            ActivityCompat.requestPermissions(SelectPhotoAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    // authorize

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 100) {

            // authorize

            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startImageLoading();

            } else {

                // When the system will not show a rationale, a dialog explains the need and either
                // button finishes the screen; when it would, the screen closes at once without a
                // dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    new AlertDialog.Builder(SelectPhotoAct.this)

                            .setMessage("选择图片需要赋予访问存储的权限，不开启将无法正常工作！")

                            .setPositiveButton("确定",(dialog,which) -> onPermissionDialogConfirm(dialog,which))

                            .setNegativeButton("取消",(dialog,which) -> onPermissionDialogCancel(dialog,which))

                            .create().show();

                } else {

                    finish();

                }

            }

        }

    }

    /**
     * The caller's "type" extra chooses which class the result intent names: "0" ApplyAct, "1"
     * EvaluationAct, "2" SceneUploadPhotosAct, "3" MeetingMinutesAct. Any other value ignores the
     * tap and keeps the screen open. The PhotoItem at the tapped grid position goes back under
     * "image".
     */
    private void onImageSelected(AdapterView parent, View view, int position, long id) {
        String stringExtra = getIntent().getStringExtra("type");

        Intent intent;
        switch (stringExtra) {
            case "0":
                intent = new Intent(SelectPhotoAct.this, xzd.xiaozhida.com.Activity.SchoolManage.Repair.ApplyAct.class);
                break;
            case "1":
                intent = new Intent(SelectPhotoAct.this, xzd.xiaozhida.com.Activity.SchoolManage.Repair.EvaluationAct.class);
                break;
            case "2":
                intent = new Intent(SelectPhotoAct.this, xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.SceneUploadPhotosAct.class);
                break;
            case "3":
                intent = new Intent(SelectPhotoAct.this, xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.MeetingMinutesAct.class);
                break;
            default:
                return;
        }
        intent.putExtra("image", images.get(position));
        setResult(1, intent);
        finish();
    }

    private void onPermissionDialogConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void onPermissionDialogCancel(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs off the main thread. It queries external images whose MIME type is JPEG or PNG, newest
     * modification first. Each row gives the file path from DATA and the media _ID as the item
     * name. If the query returns null, nothing is posted and the grid stays empty.
     */
    private void loadImagesFromMediaStore() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor mCursor = getContentResolver().query(mImageUri, null,
                "mime_type=\"image/jpeg\" or mime_type=\"image/png\"",
                null, "date_modified desc");
        if (mCursor != null) {
            // Rows are gathered into a separate list. The shared list is cleared and refilled on the
            // main thread, so a repeated load does not duplicate entries.
            List<PhotoItem> loaded = new ArrayList<>();
            while (mCursor.moveToNext()) {
                PhotoItem photoItem = new PhotoItem();
                photoItem.path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long date;
                try {
                    date = Long.parseLong(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                } catch (NumberFormatException e) {
                    date = System.currentTimeMillis();
                }
                try {
                    photoItem.name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                } catch (NumberFormatException e) {
                    photoItem.name = "0";
                }
                loaded.add(photoItem);
            }
            mCursor.close();
            handler.post(() -> {
                images.clear();
                images.addAll(loaded);
            });
            handler.sendEmptyMessage(1000);
        }
    }

    private void startImageLoading() {
        new Thread(() -> loadImagesFromMediaStore()).start();
    }

}
