/*
 * Lets a user rate a venue on three star bars, write a comment, attach up to three photos and send
 * it all in one multipart upload. Photos come from the camera or from SelectPhotoAct. Each photo
 * is reduced by decodeSampledBitmap and compressBitmap, written to a JPEG file, and that file's
 * path goes into photoList, which the grid adapter shows. The submit click shows a loading dialog,
 * and submitEvaluation then signs a JSON command and uploads it with the files. The network
 * callback forwards the reply to uiHandler, which closes the dialog and finishes the screen on
 * code "0". uiHandler also removes a photo when it is sent message 0.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ApiRequests;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.BottomMenuPopup;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.SelectPhotoAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.bean.Venues;

import app.adapter.FileImageAdapter;

public class EvaluationAct extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "venues" extra. submitEvaluation reads its id and user id, so
     * the screen must be started with that extra.
     */
    Venues venue;
    /**
     * A new dialog is created on each submit click. The callbacks and uiHandler call isShowing on
     * it, so they rely on that click having run first.
     */
    LoadingDialog loadingDialog;

    FileImageAdapter photoAdapter;
    /**
     * Photos to upload, in display order. It is handed to the grid adapter, and each add or remove
     * below is followed by notifyDataSetChanged so the grid matches it.
     */
    List<PhotoItem> photoList = new ArrayList<>();

    GridView photoGrid;
    EditText ratingCommentEdit;
    RatingBar responseTimeBar;
    RatingBar serviceBar;
    RatingBar hygieneBar;
    TextView submitView;

    ImageView addPhotoView;

    /**
     * Re-encodes the bitmap as JPEG until the bytes fit in about 100 KB or quality 0 has been
     * tried, then decodes those bytes into a new Bitmap. The first pass uses quality 100, and later
     * passes step down from 90 by 10 each time.
     */
    public static Bitmap compressBitmap(Bitmap bm) {
        // 先按100%质量压缩一次
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // If this first encode already fits, the loop never runs and the bitmap is encoded only
        // once.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        int options = 90;
        // Integer division by 1024 means the size must reach 101 KB to go on: 103,424 bytes gives
        // 101 and compresses again, while 103,423 bytes gives 100 and stops. After quality 0 has
        // been tried, options is -10 and the loop ends whatever the size.
        while (outputStream.toByteArray().length / 1024 > 100 && options >= 0) {	// 循环判断如果压缩后图片是否大于100kb,大于继续压缩

            // Without the reset, each pass would append to the earlier bytes and the size check
            // could never shrink.
            outputStream.reset();	// 重置outputStream

            // 这里压缩options%，把压缩后的数据存放到outputStream中
            bm.compress(Bitmap.CompressFormat.JPEG, options, outputStream);

            options -= 10;
        }

        // 把压缩后的数据outputStream存放到ByteArrayInputStream中
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

        // 把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(inputStream, null, null);
    }

    /**
     * Must run after setContentView in onCreate. uiHandler is already set here, because field
     * initialisers run before onCreate.
     */
    private void initViews(){
        setTitleText("场地评价");

        addPhotoView = findViewById(R.id.add_photo_view);
        addPhotoView.setOnClickListener(this);

        photoGrid = findViewById(R.id.photo_grid);
        // The adapter is given uiHandler, whose case 0 removes the photo at the position a message
        // carries.
        photoAdapter = new FileImageAdapter(this, photoList, "0", uiHandler);
        photoGrid.setAdapter(photoAdapter);

        ratingCommentEdit = findViewById(R.id.rating_comment_edit);
        responseTimeBar = findViewById(R.id.response_time_bar);
        serviceBar = findViewById(R.id.service_bar);
        hygieneBar = findViewById(R.id.hygiene_bar);

        submitView = findViewById(R.id.submit_view);
        submitView.setOnClickListener(this);
    }

    // 提交评价
    private void submitEvaluation(){
        // Each rating is a float turned into text, so three stars are sent as "3.0". desc is an
        // empty string when nothing was typed. operator_account_id takes the value of
        // MyApplication.getToken().
        JSONObject cmd = ApiRequests.buildCmdRequest("place_apply_evaluate");
        JSONObject content = ApiRequests.buildJsonPairs(
                "id", venue.getId(),
                "operator_user_id", venue.getUser_id(),
                "operator_account_id", MyApplication.getToken(),
                "response_time", String.valueOf(responseTimeBar.getRating()),
                "environment_hygiene", String.valueOf(hygieneBar.getRating()),
                "desc", ratingCommentEdit.getText().toString(),
                "field_service", String.valueOf(serviceBar.getRating()));
        // This one time string both signs the body and is sent as its own part, so the two always
        // match.
        String time = ApiRequests.currentDateTime();
        String operation = ApiRequests.buildSignedBodyAt(time,
                ApiRequests.addCondition(cmd, content));

        // Stays empty when no photos were added, and the three text parts are still uploaded.
        Map<String, RequestBody> params = new HashMap<>();

        for (int i = 0; i < photoList.size(); i++) {
            // 将File转为RequestBody类型
            RequestBody requestFileBody1 = RequestBody.create(MediaType.parse("image/jpeg"),
                    new File(photoList.get(i).getPath()));
            // The key closes the part name's quote and appends a filename attribute. For the first
            // photo at /a/b.jpg, the part header reads name="file0";filename="/a/b.jpg". The index
            // keeps keys distinct, since a map keeps only one value per key.
            params.put("file" + i + "\";filename=\"" + photoList.get(i).getPath(), requestFileBody1);
        }

        // Sends the condition JSON, the time and the signed operation as three text/plain parts
        // together with the photo parts. The reply is handled asynchronously in the callback
        // below.
        ScalarApiClient.getInstance().getApi().
                uploadFiles(
                        RequestBody.create(MediaType.parse("text/plain"),
                                ApiRequests.addCondition(cmd, content).toString()),
                        RequestBody.create(MediaType.parse("text/plain"), time),
                        RequestBody.create(MediaType.parse("text/plain"), operation),
                        params).
                enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On a transport failure only the dialog is closed. No message is shown,
                        // and the entered ratings and photos stay for another try.
                        t.printStackTrace();

                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // The raw reply text goes to uiHandler as message 2, where it is
                            // parsed, the dialog is closed and the result toast is shown.
                            String responseStr = response.body();
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = responseStr;
                            uiHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }
                });
    }


    /**
     * Handler() binds to the looper of the thread that creates it, which for an activity field is
     * the UI thread, so list and view updates made here run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj must be a boxed Integer within photoList's range. Removing an entry
                    // shifts later photos down one place.
                    int pos = (int) msg.obj;
                    photoList.remove(pos);
                    photoAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // 提交评价回复
                    try {
                        String str = (String) msg.obj;
                        JSONObject object = new JSONObject(str);
                        // A reply that is not JSON or has no code throws into the catch below,
                        // which still closes the dialog but shows no toast.
                        String code = object.getString("code");

                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        // Code "0" shows the server's msg and closes the screen. Any other code
                        // shows msg and keeps the screen open for a retry.
                        if (code.equals("0")) {
                            Toast.makeText(EvaluationAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(EvaluationAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };


    /**
     * First decodes only the bounds, which fills outWidth and outHeight without allocating pixels.
     * It then decodes subsampled and passes the result through compressBitmap. A file that cannot
     * be decoded throws an IOException.
     */
    public static Bitmap decodeSampledBitmap(String filePath) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        opts.inJustDecodeBounds = false;
        float muti = 1.0f;
        int width = opts.outWidth;
        int height = opts.outHeight;
        // Scales the long side down toward 480 for landscape or 800 for portrait. A 1920x1080
        // image gives 1920/480 = 4.0, so about 480x270. A 1080x1920 image gives 2.4, truncated to
        // 2, so about 540x960. Square images, and images within the limit, keep 1.
        if (width > height && width > 480) {
            muti = width / 480f;
        } else if (width < height && height > 800) {
            muti = height / 800f;
        }
        // The cast truncates, and the decoder can round a non-power-of-two sample size further
        // down, for example 3 to 2.
        opts.inSampleSize = muti > 0 ? (int) muti : 1;
        Bitmap decoded = BitmapFactory.decodeFile(filePath, opts);
        if (decoded == null) {
            throw new IOException("无法解码图片: " + filePath);
        }
        return compressBitmap(decoded);
    }

    /**
     * Set by openCamera and read back in onActivityResult for request 0, since the camera writes
     * its picture into this file.
     */
    File cameraPhotoFile;
    Uri cameraPhotoUri;
    /**
     * Index 0 takes a picture under request code 0. Any other index opens SelectPhotoAct with type
     * "1" under request code 1. The popup is dismissed after the launch either way.
     */
    private void onPhotoSourceChosen(BottomMenuPopup popup, int index) {
        if (index == 0) {
            openCamera();
        } else {
            Intent intent = new Intent(this, SelectPhotoAct.class);
            intent.putExtra("type", "1");
            startActivityForResult(intent, 1);
        }
        popup.dismiss();
    }

    /**
     * -1 means there is no slot to replace. When it holds a position, the next returned photo
     * removes that entry first and is added at the end, and the field goes back to -1.
     */
    int pendingPhotoIndex = -1;

    /**
     * A camera result other than RESULT_OK, or a picker result with null data, adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the camera.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(cameraPhotoUri, "image/*");
                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);

                // 通知图库更新
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Asks the media scanner to index the new picture so it appears in the gallery.
                mediaScanIntent.setData(cameraPhotoUri);
                sendBroadcast(mediaScanIntent);

                try {
                    // The captured file is reduced and written back over itself at JPEG quality
                    // 100. If decoding or writing fails, the exception is only printed and the
                    // unreduced file is still added below.
                    Bitmap bit = decodeSampledBitmap(cameraPhotoFile.getPath());
                    File myCaptureFile = new File(cameraPhotoFile.getPath());
                    if (!myCaptureFile.exists()) {
                        myCaptureFile.createNewFile();
                    }
                    FileOutputStream bos = new FileOutputStream(myCaptureFile);
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PhotoItem photoItem = new PhotoItem();
                photoItem.setPath(cameraPhotoFile.getPath());

                if (photoItem.getPath() == null) {
                    return;
                }
                if (pendingPhotoIndex != -1) {
                    photoList.remove(pendingPhotoIndex);
                    pendingPhotoIndex = -1;
                }
                photoList.add(photoItem);
                photoAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {
            // Request 1 returns a PhotoItem under "image". Its path must be readable, because a
            // reduced copy of the picked file is written below.
            if (data != null) {
                // The picker must put a serializable PhotoItem under "image". If that extra is
                // missing, the getPath call throws.
                PhotoItem photoItem = (PhotoItem) data.getSerializableExtra("image");
                if (photoItem.getPath() == null) {
                    return;
                }
                // Stays null if reducing fails, and in that case the item keeps the picked file's
                // own path.
                String compressedPath = null;
                try {
                    Bitmap bit = decodeSampledBitmap(((PhotoItem) data.getSerializableExtra("image")).getPath());
                    // The reduced copy goes to the app cache under a millisecond timestamp name,
                    // so the picked file is left untouched.
                    File myCaptureFile = new File(getCacheDir(),
                            System.currentTimeMillis() + ".jpg");
                    if (!myCaptureFile.exists()) {
                        myCaptureFile.createNewFile();
                    }
                    FileOutputStream bos = new FileOutputStream(myCaptureFile);
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    compressedPath = myCaptureFile.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The extra is read again here. This item, with the cache path when one was
                // written, is the one added.
                photoItem = (PhotoItem) data.getSerializableExtra("image");
                if (compressedPath != null) {
                    photoItem.setPath(compressedPath);
                }
                if (pendingPhotoIndex != -1) {
                    photoList.remove(pendingPhotoIndex);
                    pendingPhotoIndex = -1;
                }
                photoList.add(photoItem);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_view:
                // new一个LoadingDialog
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                // Shown before the request so that it covers the whole upload. Only the callbacks
                // or uiHandler close it.
                loadingDialog.show();
                submitEvaluation();
                break;
            case R.id.add_photo_view:
                // 显示上传图片菜单
                if (photoList.size() >= 3) {
                    // The count is checked before the menu opens, so this button can bring the
                    // list to at most three photos.
                    Toast.makeText(this, "已达最大选中量!", Toast.LENGTH_LONG).show();
                } else {
                    BottomMenuPopup photoMenuPop = new BottomMenuPopup(this);
                    photoMenuPop.setClippingEnabled(false);
                    Rect rect = new Rect();
                    View decorView = getWindow().getDecorView();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    // The gap between the window bottom and the visible frame lifts the menu above
                    // a navigation bar. For example, a decor height of 2340 px with a visible
                    // bottom of 2214 px gives 126 px. With no bar, the offset is 0.
                    int bottom = decorView.getHeight() - rect.bottom;
                    photoMenuPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, bottom);

                    // The chosen index goes to onPhotoSourceChosen, which also dismisses the
                    // popup.
                    photoMenuPop.setOnOptionSelectedListener(index -> {
                        onPhotoSourceChosen(photoMenuPop, index);
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_evaluation);

        Intent intent = getIntent();
        venue = (Venues) intent.getSerializableExtra("venues");

        initViews();
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The picture is saved at the root of external storage under a millisecond timestamp name.
        // That File is kept for the result handler.
        cameraPhotoFile = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        // The camera app receives a content Uri from this FileProvider authority. The provider
        // must declare a path that covers this file, or getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(this,
                "xzd.xiaozhida.com.provider", cameraPhotoFile);
        cameraPhotoUri = Uri.fromFile(cameraPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Request code 0 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 0);
    }
}
