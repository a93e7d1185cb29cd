/*
 * Lets the user pick one JPEG or PNG image from the device's media store and hands it back to the
 * calling screen as a PhotoItem. onCreate checks storage permission, and either starts loading or
 * requests it, with onRequestPermissionsResult resuming the load once granted. Loading runs on a
 * background thread. The rows reach the shared images list and the grid adapter only through
 * handler work on the main thread. The "type" extra chooses the screen class named in the result
 * intent. A tap returns the chosen item under "image" with result code 1, while back and
 * exitActivity return an empty PhotoItem the same way.
 */
package xzd.xiaozhida.com.Utils.SelectImage;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FileImageAdapter;

import androidx.core.app.ActivityCompat;

import xzd.xiaozhida.com.Activity.SchoolManage.Repair.ApplyAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Venue.EvaluationAct;
import xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement.IndividualOperationAct;
import xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement.ModifyAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class SelectPhotoAct extends BaseActivity {
    /**
     * Backing list shared with the grid adapter; it changes only on the main thread, inside the
     * runnable that loadImages posts.
     */
    List<PhotoItem> images = new ArrayList<>();
    GridView gridView;
    FileImageAdapter adapter;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables and
     * messages run there; message 1000 redraws the grid from images.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1000:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private void checkStoragePermission() {
        // With the permission already held, loading starts at once; otherwise request code 100
        // routes the answer to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED) {
            startLoadingImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void exitActivity() {
        super.exitActivity();
        Intent intent = null;
        // Same per-type mapping as onKeyDown: types "0" to "3" return an empty PhotoItem with
        // result code 1 and finish; any other type sets no result here.
        switch (getIntent().getStringExtra("type"))
        {
            case "0":
                intent = new Intent(SelectPhotoAct.this, ApplyAct.class);
                intent.putExtra("image", new PhotoItem());
                setResult(1, intent);
                finish();
                break;
            case "1":
                intent = new Intent(SelectPhotoAct.this, EvaluationAct.class);
                intent.putExtra("image", new PhotoItem());
                setResult(1, intent);
                finish();
                break;
            case "2":
                intent = new Intent(SelectPhotoAct.this, IndividualOperationAct.class);
                intent.putExtra("image", new PhotoItem());
                setResult(1, intent);
                finish();
                break;
            case "3":
                intent = new Intent(SelectPhotoAct.this, ModifyAct.class);
                intent.putExtra("image", new PhotoItem());
                setResult(1, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        setTitleText("相片选择");
        // Loading may start here before the adapter exists. That works because the results touch
        // images and the adapter only through handler work, which the main thread runs after
        // onCreate returns.
        checkStoragePermission();
        gridView = findViewById(R.id.gridview);
        adapter = new FileImageAdapter(SelectPhotoAct.this, images,"1",handler);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent=null;
            // An unknown type returns before any result is set, so the tap is ignored and the
            // screen stays open.
            switch (getIntent().getStringExtra("type"))
            {
                case "0":
                    intent=new Intent(SelectPhotoAct.this,ApplyAct.class);
                    break;
                case "1":
                    intent=new Intent(SelectPhotoAct.this,EvaluationAct.class);
                    break;
                case "2":
                    intent=new Intent(SelectPhotoAct.this,IndividualOperationAct.class);
                    break;
                case "3":
                    intent=new Intent(SelectPhotoAct.this,ModifyAct.class);
                    break;
                default:
                    return;
            }
            intent.putExtra("image",images.get(position));
            setResult(1,intent);
            finish();
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns an empty PhotoItem under "image" with result code 1, the same shape as a
        // pick; returning false leaves the key event unconsumed.
        if(keyCode== KeyEvent.KEYCODE_BACK)
        {
            Intent intent=null;
            switch (getIntent().getStringExtra("type"))
            {
                case "0":
                    intent=new Intent(SelectPhotoAct.this,ApplyAct.class);
                    intent.putExtra("image",new PhotoItem());
                    setResult(1,intent);
                    finish();
                    break;
                case "1":
                    intent=new Intent(SelectPhotoAct.this,EvaluationAct.class);
                    intent.putExtra("image",new PhotoItem());
                    setResult(1,intent);
                    finish();
                    break;
                case "2":
                    intent=new Intent(SelectPhotoAct.this,IndividualOperationAct.class);
                    intent.putExtra("image",new PhotoItem());
                    setResult(1,intent);
                    finish();
                    break;
                case "3":
                    intent=new Intent(SelectPhotoAct.this,ModifyAct.class);
                    intent.putExtra("image",new PhotoItem());
                    setResult(1,intent);
                    finish();
                    break;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100, sent by checkStoragePermission, is handled; loading starts only
        // when the first entry is the storage permission and it was granted.
        if (requestCode == 100) {
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PERMISSION_GRANTED) {
                startLoadingImages();
            } else {
                // A true rationale flag means the user refused without choosing not to be asked
                // again, so the screen just closes; otherwise a dialog explains the need and
                // either button closes the screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    finish();
                } else {
                    //拒绝授权并勾选了不再提醒时提示用户必须开启权限
                    new AlertDialog.Builder(this)
                            .setMessage("选择图片需要赋予访问存储的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", (dialog, which) -> {
                                finish();
                            })
                            .setNegativeButton("取消", (dialog, which) -> {
                                finish();
                            }).create().show();
                }
            }
        }
    }
    private void loadImages() {
        ContentResolver contentResolver = getContentResolver();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 只查询jpeg和png的图片
        Cursor cursor = contentResolver.query(imagesUri, null, MediaStore.Images.Media.MIME_TYPE + "=\"image/jpeg\" or " + MediaStore.Images.Media.MIME_TYPE + "=\"image/png\"", null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            // Rows are gathered apart; the shared list is refilled on the main thread below.
            List<PhotoItem> loaded = new ArrayList<>();
            while (cursor.moveToNext()) {
                PhotoItem item = new PhotoItem();
                //路径，例如：/mnt/sdcard2/tencent/QQ_Images/15806531.jpg
                String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                item.path = photoPath;
                //照片的添加时间，即此照片由存储介质变为当前文件的时间
                long photoAddTime;
                try {
                    photoAddTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                } catch (NumberFormatException e) {
                    // A value that cannot be parsed falls back to the current time in
                    // milliseconds.
                    photoAddTime = System.currentTimeMillis();
                }
                String photoName;
                try {
                    // The MediaStore _ID column is stored as a string in name.
                    photoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                } catch (NumberFormatException e) {
                    photoName = "0";
                }
                item.name = photoName;
                loaded.add(item);
            }
            cursor.close();
            // The runnable is queued before message 1000, and the main-thread queue runs them in
            // that order, so the grid refreshes only after images already holds the new rows.
            handler.post(() -> {
                //先清空，因为adapter里可能会有值，不清空就重复了
                images.clear();
                images.addAll(loaded);
            });

            //查询完之后，给handler发个消息，让它更新照片的界面
            handler.sendEmptyMessage(1000);
        }
    }
    private void startLoadingImages() {
        // Runs the MediaStore query on a new background thread so reading the cursor does not
        // block the main thread.
        new Thread(this::loadImages).start();
    }
}
