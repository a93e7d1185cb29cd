/*
 * Collects a venue evaluation made of three star ratings, a text description and up to three
 * photos, and uploads it as one multipart request. Photos come from the camera or from a picker
 * screen, are downscaled by decodeSampledBitmap and compressBitmap, and are kept in imageList,
 * which the grid adapter shows. The adapter also receives the handler, whose message 0 removes a
 * photo by index. Submitting shows a loading dialog and runs submitEvaluate on a background
 * thread. The server reply reaches the handler as message 2, which dismisses the dialog and closes
 * the screen only when the reply code is "0".
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ApiRequests;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import app.http.ScalarApiClient;

import app.dialog.BottomMenuPopup;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.bean.Venues;

import app.adapter.FileImageAdapter;

public class EvaluationAct extends BaseActivity implements View.OnClickListener {

    Venues venue;
    Uri photoUri;
    /**
     * Set by openCamera to the capture target and read back in onActivityResult for request 0.
     */
    File photoFile;

    ImageView addPhotoView;
    GridView imageGrid;

    EditText descriptionEdit;
    RatingBar responseRating;
    RatingBar serviceRating;
    RatingBar hygieneRating;
    TextView submitView;

    /**
     * Holds the chosen photos in display and upload order; the add button refuses more once it
     * holds three.
     */
    List<PhotoItem> imageList = new ArrayList<>();
    FileImageAdapter imageAdapter;

    /**
     * A new dialog is created on each submit click; the handler and the callbacks dismiss it, so
     * they expect a submit to have happened first.
     */
    LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The position is unboxed to int so that remove takes it as an index rather
                    // than as an object to search for.
                    int position = (Integer) msg.obj;
                    imageList.remove(position);
                    imageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    String response2 = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(response2);
                        String code = json.getString("code");
                        // The dialog is closed before either outcome so the screen is usable
                        // again; a parse error in the catch below also closes it, but shows no
                        // message.
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        // Code "0" counts as success: the server's msg is shown and the screen
                        // closes. Any other code shows msg and keeps the form open for another
                        // try.
                        if (code.equals("0")) {
                            Toast.makeText(EvaluationAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(EvaluationAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        // The venue must be passed as the serializable "venues" extra; submitEvaluate reads its id
        // and user_id.
        venue = (Venues) getIntent().getSerializableExtra("venues");
        initTitle();
        initViews();
    }


    private void initTitle() {

        setTitleText("场地评价");

    }

    private void initViews() {
        addPhotoView = (ImageView) findViewById(R.id.image_add);
        addPhotoView.setOnClickListener(this);
        imageGrid = (GridView) findViewById(R.id.grid_image);
        // The adapter shares imageList, so each change to the list must be followed by
        // notifyDataSetChanged; the adapter also gets the handler to send remove requests.
        imageAdapter = new FileImageAdapter(this, imageList, "0", handler);
        imageGrid.setAdapter(imageAdapter);

        descriptionEdit = (EditText) findViewById(R.id.edit_description);
        responseRating = (RatingBar) findViewById(R.id.rating_response);
        serviceRating = (RatingBar) findViewById(R.id.rating_service);
        hygieneRating = (RatingBar) findViewById(R.id.rating_hygiene);
        submitView = (TextView) findViewById(R.id.btn_submit_evaluate);
        submitView.setOnClickListener(this);
    }

    private void submitEvaluate() {
        JSONObject condition = ApiRequests.buildCmdRequest("place_apply_evaluate");

        // Ratings are sent as float text, so four stars becomes "4.0"; the description is sent as
        // typed, possibly empty.
        JSONObject paramData = ApiRequests.buildJsonPairs(
                "id", venue.getId(),
                "operator_user_id", venue.getUser_id(),
                "operator_account_id", MyApplication.getToken(),
                "response_time", responseRating.getRating() + "",
                "field_service", serviceRating.getRating() + "",
                "environment_hygiene", hygieneRating.getRating() + "",
                "desc", descriptionEdit.getText().toString());
        // The signature is computed over the same combined request that is sent as the first text
        // part below.
        String encryption = ApiRequests.buildSignedBody(ApiRequests.addCondition(condition, paramData));

        Map<String, RequestBody> params1 = new HashMap<>();
        // Each photo becomes a JPEG part keyed by its list index, and the key also carries a
        // filename clause: photo 0 at /a/b.jpg gets part name file0 with filename /a/b.jpg. With
        // no photos the map is empty and only the text parts are sent.
        for (int i = 0; i < imageList.size(); i++) {
            RequestBody imagesBody = RequestBody.create(MediaType.parse("image/jpeg"), new File(imageList.get(i).getPath()));
            params1.put("file" + i + "\";filename=\"" + imageList.get(i).getPath(), imagesBody);
        }

        // Three text parts are sent in this order: the request JSON, the current time from
        // currentDateTime, and the signature.
        ScalarApiClient.getInstance().getApi().uploadFiles(
                RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(condition, paramData).toString()),
                RequestBody.create(MediaType.parse("text/plain"), ApiRequests.currentDateTime()),
                RequestBody.create(MediaType.parse("text/plain"), encryption),
                params1).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String response2 = "";
                try {
                    // The body is passed to the handler as message 2, so parsing and UI work run
                    // on the handler's thread.
                    response2 = response.body();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = response2;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                // A network failure dismisses the dialog and shows a message. The screen stays open.
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(EvaluationAct.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Re-encodes as JPEG, lowering quality by 10 each pass until the integer size in KB is at most
     * 100 or quality reaches 0. For example, 150 KB at quality 100 tries 90, then 80, and so on. The result is decoded
     * from that JPEG, so it carries the compression loss.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        while (outputStream.toByteArray().length / 1024 > 100 && quality > 0) {
            // Reset keeps only the newest encoding in the buffer, so the size test measures that
            // pass alone.
            outputStream.reset();
            // Quality steps through 90, 80 and so on down to 0; at 0 the loop stops even if the
            // result is still above 100 KB.
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        return BitmapFactory.decodeStream(inputStream, null, null);
    }


    /**
     * Sampling factor: landscape wider than 480 uses w/480 truncated, and portrait taller than 800
     * uses h/800 truncated. For example, 1920x1080 gives 4 and 1080x1920 gives 2. Square images
     * stay at 1, as does any factor below 1. A file that cannot be decoded throws an IOException.
     */
    public static Bitmap decodeSampledBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        int w = options.outWidth;
        int h = options.outHeight;
        int be = 1;

        if (w > h && w > 480) {
            be = (int) (w / 480f);
        } else if (w < h && h > 800) {
            be = (int) (h / 800f);
        }
        if (be <= 0) be = 1;
        options.inSampleSize = be;

        // This second pass decodes the pixels at the chosen sampling factor.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + path);
        }

        // The sampled image goes through compressBitmap, so the bitmap returned is the one decoded
        // again from the last JPEG pass.
        return compressBitmap(bitmap); //返回压缩的图片
    }


    private void onPhotoSourceChosen(BottomMenuPopup popup, int position) {
        switch (position) {
            // Option 0 opens the camera. Any other option opens SelectPhotoAct with type "1" and
            // request code 1, and the popup is dismissed in both cases.
            case 0://拍照
                openCamera();
                break;
            default://相册
                Intent intentPhoto = new Intent(this, SelectPhotoAct.class);
                intentPhoto.putExtra("type", "1");
                startActivityForResult(intentPhoto, 1);
                break;
        }
        popup.dismiss();
    }


    /**
     * In the shown code editIndex is only ever -1, so new photos are appended. A non-negative
     * value would make the next photo replace that entry, after which the index resets.
     */
    int editIndex = -1;

    /**
     * Request 0 is camera capture and 1 is the picker. The camera's file is overwritten with the
     * downscaled image; a picked file is left as it is, and its downscaled copy of the same name in
     * the cache folder is added to the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoItem imageItem = null;

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// 预期图像输出

                    // The broadcast asks the media scanner to index the captured file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(photoFile));
                    this.sendBroadcast(mediaScanIntent);

                    try {
                        // The downscaled image overwrites the captured file at JPEG quality 100.
                        // If decoding or writing fails, the error is only logged and the captured
                        // file is still added below.
                        Bitmap bitmap = decodeSampledBitmap(photoFile.getPath());
                        File file = new File(photoFile.getPath());//将要保存图片的路径
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    imageItem = new PhotoItem();
                    imageItem.setPath(photoFile.getPath());
                } else {
                    return;
                }

                if (imageItem.getPath() == null) {
                    return;
                }
                if (editIndex != -1) {
                    imageList.remove(editIndex);
                    editIndex = -1;
                }

                imageList.add(imageItem);
                imageAdapter.notifyDataSetChanged();
                break;
            case 1:
                // A picker result with no data or no path is ignored.
                if (data != null && ((PhotoItem) data.getSerializableExtra("image")).getPath() != null) {
                    try {
                        Bitmap bitmap = decodeSampledBitmap(((PhotoItem) data.getSerializableExtra("image")).getPath());
                        // The cache copy keeps only the file name, so two picked files with the
                        // same name from different folders write to the same cache file.
                        File file = new File(getCacheDir(), new File(((PhotoItem) data.getSerializableExtra("image")).getPath()).getName());//将要保存图片的路径
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        }
                        ((PhotoItem) data.getSerializableExtra("image")).setPath(file.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    imageItem = (PhotoItem) data.getSerializableExtra("image");

                    if (editIndex != -1) {
                        imageList.remove(editIndex);
                        editIndex = -1;
                    }
                    imageList.add(imageItem);
                    imageAdapter.notifyDataSetChanged();
                } else return;
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.btn_submit_evaluate:
                // A new dialog is made for each click, then submitEvaluate runs on a new thread so
                // the request setup stays off the UI thread.
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                SubmitThread submitThread = new SubmitThread();
                new Thread(submitThread).start();
                break;
            case R.id.image_add:
                // Three photos is the limit; the add popup opens only below it.
                if (imageList.size() >= 3) {
                    Toast.makeText(this, "已达最大选中量!", Toast.LENGTH_LONG).show();
                } else {
                    final BottomMenuPopup popup = new BottomMenuPopup(this);
                    popup.setClippingEnabled(false);
                    Rect visibleRect = new Rect();
                    this.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                    int screenHeight = this.getWindow().getDecorView().getHeight();
                    // The y offset lifts the popup above whatever hides the bottom of the window.
                    // For example, a decor view 2000 px tall whose visible frame ends at 1850 gets
                    // an offset of 150.
                    popup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight - visibleRect.bottom);
                    // The listener is set after the popup is shown; each choice goes to
                    // onPhotoSourceChosen together with this popup so that it can be dismissed.
                    popup.setOnOptionSelectedListener(position -> onPhotoSourceChosen(popup, position));
                }
                break;
        }
    }


    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is named by the current time in milliseconds, placed in the external
        // storage root, and kept in photoFile for onActivityResult.
        photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        // The camera gets a FileProvider content URI for that file under the app's provider
        // authority and writes the photo there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "xzd.xiaozhida.com.provider", photoFile));
        startActivityForResult(intent, 0);
    }


    /**
     * Wraps submitEvaluate so that onClick can start it on a background thread.
     */
    public class SubmitThread extends Thread {

        @Override
        public void run() {
            submitEvaluate();
        }
    }
}
