/*
 * Lets the user pick JPEG and PNG images from the device's media store in a grid and hands the
 * picked list back to the caller under result code 1. The incoming "mImageList" extra seeds the
 * selection. The grid adapter receives the activity's handler. Handler messages 0 and 1 add or
 * remove the image at a grid position, and message 1000 redraws the grid. Images are queried on a
 * worker thread only once storage permission is held, and the loaded list is swapped into the
 * shared images list through the same handler.
 */
package xzd.xiaozhida.com.Utils.File;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

public class ImageGridActivity extends BaseActivity
{
    GridView gridView;
    Button confirmButton;
    PhotoGridAdapter adapter;
    /**
     * Backs the grid adapter and is filled by loadImages; the handler's messages 0 and 1 index
     * into it by grid position.
     */
    List<PhotoItem> images = new ArrayList<>();
    /**
     * Current picks: replaced in onCreate by the list passed in, changed through the handler, and
     * returned as the result.
     */
    List<PhotoItem> selectedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al_image_grid);
        setTitleText("图片选择");
        selectedImages=(List<PhotoItem>) getIntent().getSerializableExtra("mImageList");
        // The first entry of the incoming list is dropped before use, so a list of four arrives
        // here as three picks.
        if(selectedImages.size()>0)
        {
            selectedImages.remove(0);
        }
        initViews();
        // Permission is checked after the views exist, because a successful load ends with an
        // adapter refresh.
        checkStoragePermission();
    }

    @Override
    protected void onDestroy()
    {
        // Empties the shared FileCacheManager when the grid goes away.
        FileCacheManager.getInstance().clear();
        super.onDestroy();
    }

    /**
     * Built on the main thread with its looper, so every case here runs there, including the list
     * swap posted by loadImages.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // obj carries the grid position as a boxed Integer; for example, position 2
                    // adds images.get(2).
                    int addedPosition=(int)msg.obj;
                    selectedImages.add(images.get(addedPosition));
                    break;
                case 1:
                    int removedPosition=(int)msg.obj;
                    // Removal relies on PhotoItem equality to find the entry that case 0 added for
                    // the same position.
                    selectedImages.remove(images.get(removedPosition));
                    break;
                case 1000:

                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    public void back(View view)
    {
        clearAndReturn();
    }

    /**
     * Empties the selection before putting it in the result, so this path returns an empty list
     * under result code 1.
     */
    public void clearAndReturn()
    {
        selectedImages.clear();
        Intent intent=new Intent(ImageGridActivity.this, SelectPhotoAct.class);
        intent.putExtra("image", (Serializable) selectedImages);
        setResult(1,intent);
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void initViews()
    {
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener((View v) -> onConfirmClick(v));

        gridView = findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new PhotoGridAdapter(this, images, handler);
        gridView.setAdapter(adapter);
        // The adapter reports the running count, which becomes the button label; for example, 3
        // gives 完成(3).
        adapter.setSelectionListener((int count) -> updateConfirmText(count));
        gridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onItemClick(parent, view, position, id));
        // With carried-over picks, the label and the adapter's count start from that size instead
        // of zero.
        if (selectedImages.size() > 0)
        {
            confirmButton.setText("完成(" + selectedImages.size() + ")");
            adapter.setSelectedCount(selectedImages.size());
        }
    }

    private void checkStoragePermission()
    {
        int storagePermissionState = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(storagePermissionState == PackageManager.PERMISSION_GRANTED)
        {
            loadImagesInBackground();
        }
        else
        {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 100 is what onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode==100)
        {
            // Only one permission is ever requested under code 100, so index 0 is the whole
            // answer; an interrupted request gives none.
            if(grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // 存储权限已被申请, 加载图片资源
                loadImagesInBackground();
            }
            else
            {
                // 存储权限未被申请.
                boolean shouldShowReason = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // If the system would show a rationale, the activity just closes; otherwise a
                // dialog explains the need, and both of its buttons also close the activity.
                if(shouldShowReason)
                {
                    finish();
                }
                else
                {
                    new AlertDialog.Builder(this)
                            .setMessage("选择图片需要赋予访问存储的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", (DialogInterface dialog, int which) -> onPositiveClick(dialog, which))
                            .setNegativeButton("取消", (DialogInterface dialog, int which) -> onNegativeClick(dialog, which))
                            .create()
                            .show();
                }
            }
        }
    }

    private void onPositiveClick(DialogInterface dialog, int which)
    {
        finish();
    }

    private void onNegativeClick(DialogInterface dialog, int which)
    {
        finish();
    }

    private void loadImagesInBackground()
    {
        // The media store query runs off the main thread; results come back through the handler.
        new Thread(() -> loadImages()).start();
    }

    private void loadImages()
    {
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only JPEG and PNG rows, with the most recently modified first.
        Cursor cursor = getContentResolver().query(imageUri, null, "mime_type=\"image/jpeg\" or mime_type=\"image/png\"", null, "date_modified desc");
        if(null != cursor)
        {
            List<PhotoItem> loaded = new ArrayList<>();
            while (cursor.moveToNext())
            {
                PhotoItem imageModel = new PhotoItem();
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                imageModel.path=path;
                long date_added = 0;
                try
                {
                    date_added = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_modified")));
                }
                catch (NumberFormatException ex)
                {
                    date_added = System.currentTimeMillis();
                }
                try
                {
                    imageModel.name=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                }
                catch (NumberFormatException ex)
                {
                    imageModel.name="0";
                }

                // An image starts as picked when its path matches any carried-over selection.
                imageModel.selected = false;
                for (int i = 0; i < selectedImages.size(); i++)
                {
                    PhotoItem selectedImage = selectedImages.get(i);
                    if (imageModel.path.equals(selectedImage.path))
                    {
                        imageModel.selected = true;
                        break;
                    }
                }
                loaded.add(imageModel);
            }
            cursor.close();
            // The swap is posted before message 1000 and both go to the same queue, so the list is
            // replaced before the refresh runs.
            handler.post(() -> {
                images.clear();
                images.addAll(loaded);
            });
            handler.sendEmptyMessage(1000);
        }
    }

    private void updateConfirmText(int selectedCount)
    {
        confirmButton.setText("完成(" + selectedCount + ")");
    }

    /**
     * Returns the current picks as they stand, under result code 1.
     */
    private void onConfirmClick(View view)
    {
        Intent intent=new Intent(ImageGridActivity.this, SelectPhotoAct.class);
        intent.putExtra("image", (Serializable) selectedImages);
        setResult(1,intent);
        finish();
    }

    /**
     * A click here only redraws the grid.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        adapter.notifyDataSetChanged();
    }
    @Override
    public void exitActivity()
    {
        selectedImages=new ArrayList<>();
        Intent intent=new Intent(ImageGridActivity.this, SelectPhotoAct.class);
        intent.putExtra("image", (Serializable) selectedImages);
        setResult(1,intent);
        finish();
    }
}
