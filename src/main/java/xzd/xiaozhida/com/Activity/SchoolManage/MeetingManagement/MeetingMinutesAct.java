/*
 * Lets the user collect up to five photos as the minutes of one meeting and upload them. photoList
 * holds the photos first; while there are fewer than five, it ends with two placeholder tiles: a
 * counter tile (or "上传照片" when empty), then "打开相机". A non-empty title marks a placeholder and an
 * empty title marks a photo. Tiles open the camera, the photo picker or a preview screen, and
 * onActivityResult inserts or replaces photos and rebuilds the placeholders. Removal requests and
 * the upload reply arrive through messageHandler; submit sends deletes for uploaded items and then
 * one multipart upload of the local photos.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.adapter.FileListAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import model.MeetingInfo;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import app.util.ApiRequests;
import app.util.JsonUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.SchoolManage.Repair.SelectPhotoAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.View.MyGridView;

public class MeetingMinutesAct extends BaseActivity {

    MyGridView photoGrid;//会议纪要照片
    FileListAdapter photoAdapter;//照片
    /**
     * Shared with photoAdapter and assigned only in onCreate, so it is always changed in place.
     * With 1–4 photos the last two entries are the "n/5" counter and the camera tile, with no
     * photos they are "上传照片" and the camera tile, and with five photos there are no placeholders.
     */
    List<PhotoItem> photoList;

    /**
     * Meeting parameters from the caller; only meeting_list_id is read, for the upload.
     */
    HashMap<String,String> meetingInfo;
    TextView submitButton;//提交
    /**
     * Target of the current camera capture; set by openCamera and read back when request code 0
     * returns.
     */
    File cameraFile;
    Uri cropUri;
    /**
     * Created and shown in submit; messages 1 and 3 are sent only after submit has started an
     * upload, so it is set before they are handled.
     */
    LoadingDialog loadingDialog;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so these
     * cases run on the UI thread. what 0 asks to remove the photo at list position obj, what 1
     * carries the upload reply body, and what 3 carries an error text.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int position = (int) msg.obj;
                    // Checked items go through the server delete and leave the list only if it
                    // succeeds; unchecked items are removed at once.
                    if (photoList.get(position).isChecked()) {
                        deleteAttachment(position);
                    } else {
                        photoList.remove(position);
                        // Size 2 means only the placeholders remain, so the counter tile turns
                        // back into "上传照片".
                        if (photoList.size() == 2) {
                            photoList.get(0).setTitle("上传照片");
                        } else if (photoList.size() == 4) {
                            if (TextUtils.isEmpty(photoList.get(3).getTitle())) {
                                PhotoItem photo = new PhotoItem();
                                photo.setTitle(photoList.size() + "/5");
                                photoList.add(photo);
                                photo = new PhotoItem();
                                photo.setTitle("打开相机");
                                photoList.add(photo);
                            } else {
                                // Two photos plus placeholders: the counter at index 2 becomes
                                // "2/5".
                                photoList.get(photoList.size() - 2).setTitle((photoList.size() - 2) + "/5");
                            }
                        } else {
                            // Otherwise the counter is second to last and shows the photo count,
                            // e.g. size 5 gives "3/5".
                            photoList.get(photoList.size() - 2).setTitle((photoList.size() - 2) + "/5");
                        }
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1://提交
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Upload reply body, possibly null; any parse failure is caught below and
                    // shown as a toast.
                    String result = (String)msg.obj;
                    try {
                        JSONObject res = new JSONObject(result);
                        Toast.makeText(MeetingMinutesAct.this, res.getString("msg"), Toast.LENGTH_LONG).show();
                        // Only code "0" closes the screen; any other code shows the server msg and
                        // leaves the list in place for another try.
                        if (JsonUtil.optString(res,"code").equals("0")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(MeetingMinutesAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Asks the server to delete the item's attachment, using its cache key as attachment_id. The
     * tile is removed only when the reply code is "0"; any other code shows the server msg and
     * keeps the tile.
     */
    private void deleteAttachment(int position) {
        // Final reference so the callback can find the item's current index after the request returns.
        final PhotoItem item = photoList.get(position);
        JSONObject req = ApiRequests.buildCmdRequest("del_meeting_attachment");
        JSONObject json = ApiRequests.buildJsonPairs("attachment_id", photoList.get(position).getCacheKey(), "user_id", application.getUserInfo().getUserId());
        // The request object is built twice from the same inputs, once to sign and once to post.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(req, json));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(req, json).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result = response.body();
                        try {
                            JSONObject res = new JSONObject(result);
                            if (res.getString("code").equals("0")) {
                                // The item is removed by reference, not by the old position,
                                // because the list may have changed while the request was running;
                                // if the item is gone, nothing else changes.
                                if (!photoList.remove(item)) {
                                    return;
                                }
                                // Same placeholder rebuild as message case 0; the two copies must
                                // change together.
                                if (photoList.size() == 2) {
                                    photoList.get(0).setTitle("上传照片");
                                } else if (photoList.size() == 4) {
                                    if (TextUtils.isEmpty(photoList.get(3).getTitle())) {
                                        PhotoItem photo = new PhotoItem();
                                        photo.setTitle(photoList.size() + "/5");
                                        photoList.add(photo);
                                        photo = new PhotoItem();
                                        photo.setTitle("打开相机");
                                        photoList.add(photo);
                                    } else {
                                        photoList.get(photoList.size() - 2).setTitle((photoList.size() - 2) + "/5");
                                    }
                                } else {
                                    photoList.get(photoList.size() - 2).setTitle((photoList.size() - 2) + "/5");
                                }
                                photoAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MeetingMinutesAct.this, res.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_minutes);
        List<PhotoItem> param = (List<PhotoItem>) getIntent().getSerializableExtra("mImageList");
        // The caller must supply the mImageList extra; that deserialized list becomes the shared
        // list.
        photoList = (List<PhotoItem>) getIntent().getSerializableExtra("mImageList");
        Bundle bundle = getIntent().getExtras();
        // A MeetingInfo under the key meeting supplies the meeting parameters.
        MeetingInfo meetingParam = (MeetingInfo) bundle.get("meeting");
        meetingInfo = meetingParam.getParams();
        setTitleText("照片上传");

        //初始化是否有列表
        if (photoList.size() == 0) {//如果没有
            PhotoItem photo = new PhotoItem();
            photo.setTitle("上传照片");
            photoList.add(photo);
            photo = new PhotoItem();
            photo.setTitle("打开相机");
            photoList.add(photo);
        } else if (photoList.size() < 5) {//如果列表里存在照片
            PhotoItem photo = new PhotoItem();
            photo.setTitle(photoList.size() + "/5");
            photoList.add(photo);
            photo = new PhotoItem();
            photo.setTitle("打开相机");
            photoList.add(photo);
        }

        photoGrid = findViewById(R.id.abnormal_photo_grid);
        // The adapter is handed messageHandler, the channel for the what 0 removal messages
        // handled above.
        photoAdapter = new FileListAdapter(this, photoList, messageHandler);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener((parent, view, position, id) -> onPhotoItemClick(parent, view, position, id));

        submitButton = findViewById(R.id.meeting_minutes_submit);
        submitButton.setOnClickListener(view -> submit(view));

    }


    /**
     * 照片点击事件
     */
    private void onPhotoItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The request code chosen here (0 camera, 1 picker, 2 preview) picks the branch in
        // onActivityResult.
        Intent intent;
        int code = 0;
        if (!TextUtils.isEmpty(photoList.get(position).getTitle())) {
            // The camera tile asks for CAMERA with request code 1 when it is missing, and
            // onRequestPermissionsResult opens the camera once it is granted.
            if (photoList.get(position).getTitle().equals("打开相机")) {
                //检查相机权限
                if (ContextCompat.checkSelfPermission(MeetingMinutesAct.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions(MeetingMinutesAct.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    openCamera();
                }
                return;
            }
            // Any other placeholder, the counter or "上传照片" tile, opens the photo picker.
            code = 1;
            //上传照片界面
            intent = new Intent(MeetingMinutesAct.this, SelectPhotoAct.class);
            intent.putExtra("type","3");
        } else {
            code = 2;
            intent = new Intent(MeetingMinutesAct.this, MeetingPreviewPictureAct.class);
            // The whole list is passed, placeholders included; the preview strips them itself, and
            // position stays valid there because photos come first.
            intent.putExtra("image", (Serializable) photoList);
            intent.putExtra("position", position);
        }
        startActivityForResult(intent, code);
    }

    /**
     * 提交
     *
     * @param view
     */
    private void submit(View view) {
        // Size 2 means only the two placeholders, i.e. no photo to send.
        if(photoList.size()==2){
            Toast.makeText(MeetingMinutesAct.this, "未选取上传照片!", Toast.LENGTH_LONG).show();
            return;
        }
        loadingDialog = new LoadingDialog(MeetingMinutesAct.this, "数据加载中...");
        loadingDialog.show();
        // A titled last entry means placeholders are present, so the last two entries are skipped;
        // otherwise the list holds only photos and all are scanned.
        if (!TextUtils.isEmpty(photoList.get(photoList.size() - 1).getTitle())) {
            //遍历所有文件判断是否已经删除，删除调用接口
            for (int i = 0; i < photoList.size() - 2; i++) {
                // Each item flagged uploaded gets a del_meeting_attachment request. These are only
                // enqueued, and the upload below is sent without waiting for them.
                if (photoList.get(i).isUploaded()) {
                    JSONObject req1 = ApiRequests.buildCmdRequest("del_meeting_attachment");
                    JSONObject json1 = ApiRequests.buildJsonPairs("attachment_id", photoList.get(i).getCacheKey(), "user_id", application.getUserInfo().getUserId());
                    String sign1 = ApiRequests.buildSignedBody(ApiRequests.addCondition(req1, json1));
                    ScalarApiClient.getInstance().getApi()
                            .postSigned(ApiRequests.addCondition(req1, json1).toString(), ApiRequests.currentDateTime(), sign1)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    String result = response.body();
                                    try {
                                        JSONObject res = new JSONObject(result);
                                        // A non-"0" reply triggers exactly one retry with the same
                                        // body and signature and a fresh time value; the retry's
                                        // code is not acted on.
                                        if (!res.getString("code").equals("0")) {
                                            ScalarApiClient.getInstance().getApi()
                                                    .postSigned(ApiRequests.addCondition(req1, json1).toString(), ApiRequests.currentDateTime(), sign1)
                                                    .enqueue(new Callback<String>() {
                                                        @Override
                                                        public void onFailure(Call<String> call, Throwable t) {
                                                            Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                                        }

                                                        @Override
                                                        public void onResponse(Call<String> call, Response<String> response) {
                                                            String result = response.body();
                                                            try {
                                                                JSONObject res = new JSONObject(result);
                                                                //重试删除的结果不再处理
                                                                res.getString("code");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            }
        } else {
            // No placeholders, so every entry is a photo and each is scanned.
            for (int i = 0; i < photoList.size(); i++) {
                if (photoList.get(i).isUploaded()) {
                    JSONObject req1 = ApiRequests.buildCmdRequest("del_meeting_attachment");
                    JSONObject json1 = ApiRequests.buildJsonPairs("attachment_id", photoList.get(i).getCacheKey(), "user_id", application.getUserInfo().getUserId());
                    String sign1 = ApiRequests.buildSignedBody(ApiRequests.addCondition(req1, json1));
                    ScalarApiClient.getInstance().getApi()
                            .postSigned(ApiRequests.addCondition(req1, json1).toString(), ApiRequests.currentDateTime(), sign1)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    String result = response.body();
                                    try {
                                        JSONObject res = new JSONObject(result);
                                        // Same single retry as in the branch above.
                                        if (!res.getString("code").equals("0")) {
                                            ScalarApiClient.getInstance().getApi()
                                                    .postSigned(ApiRequests.addCondition(req1, json1).toString(), ApiRequests.currentDateTime(), sign1)
                                                    .enqueue(new Callback<String>() {
                                                        @Override
                                                        public void onFailure(Call<String> call, Throwable t) {
                                                            Toast.makeText(MeetingMinutesAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                                        }

                                                        @Override
                                                        public void onResponse(Call<String> call, Response<String> response) {
                                                            String result = response.body();
                                                            try {
                                                                JSONObject res = new JSONObject(result);
                                                                //重试删除的结果不再处理
                                                                res.getString("code").equals("0");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(MeetingMinutesAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            }
        }

        // upload_type is fixed to hyjy, and meeting_list_id ties the files to this meeting.
        JSONObject req = ApiRequests.buildCmdRequest("upload_meeting_attachment");
        JSONObject json = ApiRequests.buildJsonPairs("upload_user", application.getUserInfo().getUserId(), "upload_type", "hyjy", "meeting_list_id", meetingInfo.get("meeting_list_id"));
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(req, json));
        // Keys carry the list index, so two photos never share a part name.
        Map<String, RequestBody> imgs = new HashMap<>();
        // Same placeholder test as above, so the two trailing tiles are never read as files.
        if (!TextUtils.isEmpty(photoList.get(photoList.size() - 1).getTitle())) {
            for (int i = 0; i < photoList.size() - 2; i++) {
                // Only unchecked (local) photos are sent; checked ones are skipped.
                if (!photoList.get(i).isChecked()) {
                    File file = new File(photoList.get(i).getPath());
                    RequestBody imgBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    // The key closes the quoted part name and appends a filename attribute, so a
                    // header built as name="key" also names the file. Example: index 0 with
                    // subtitle "/123.jpg" gives file0";filename="/123.jpg.
                    imgs.put("file" + i + "\";filename=\"" + photoList.get(i).getSubtitle(), imgBody);
                }
            }
        } else {
            for (int i = 0; i < photoList.size(); i++) {
                if (!photoList.get(i).isChecked()) {
                    File file = new File(photoList.get(i).getPath());
                    RequestBody imgBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    imgs.put("file" + i + "\";filename=\"" + photoList.get(i).getSubtitle(), imgBody);
                }
            }
        }
        // Command JSON, time and signature travel as text/plain parts beside the images; the reply
        // is posted to messageHandler as what 1 and a failure as what 3.
        ScalarApiClient.getInstance().getApi()
                .uploadFiles(
                        RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(req, json).toString()),
                        RequestBody.create(MediaType.parse("text/plain"), ApiRequests.currentDateTime()),
                        RequestBody.create(MediaType.parse("text/plain"), sign),
                        imgs).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Retrofit's body() is null for a non-2xx status; it is still sent as what 1,
                    // where parsing fails and the error is shown.
                    String result = response.body();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }


    //返回事件回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 camera from openCamera, 1 photo picker, 2 preview.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(cropUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                    //发送广播
                    Intent intents = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intents.setData(cropUri);
                    sendBroadcast(intents);
                    PhotoItem photo = new PhotoItem();
                    // cameraFile was set by openCamera before the capture started.
                    photo.setPath(cameraFile.getPath());
                    if (photo.getPath() == null) {
                        return;
                    }
                    // The subtitle keeps the leading slash, e.g. "/storage/x/123.jpg" gives
                    // "/123.jpg"; it becomes the upload file name.
                    photo.setSubtitle(photo.getPath().substring(photo.getPath().lastIndexOf("/")));
                    // Unchecked marks a local photo: it will be uploaded, and on removal it is
                    // dropped without a server call.
                    photo.setChecked(false);
                    // New photos go to the front, which keeps the placeholders at the end.
                    photoList.add(0, photo);
                    // Size 7 means this was the fifth photo (5 + 2 placeholders), so both
                    // placeholders are dropped. Otherwise the counter at size-2 is refreshed, e.g.
                    // from no photos size 3 gives "1/5".
                    if (photoList.size() == 7) {
                        photoList.remove(photoList.size() - 1);
                        photoList.remove(photoList.size() - 1);
                    } else {
                        photoList.get(photoList.size() - 2).setTitle((photoList.size() - 2) + "/5");
                    }
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case 1://相册返回
                // A null data ends handling with the list unchanged.
                if (data == null) {
                    return;
                }
                // The picker returns one PhotoItem under image, handled the same way as a camera
                // photo.
                PhotoItem photo = (PhotoItem) data.getSerializableExtra("image");
                if (photo.getPath() == null) {
                    return;
                }
                photo.setSubtitle(photo.getPath().substring(photo.getPath().lastIndexOf("/")));
                photo.setChecked(false);
                photoList.add(0, photo);
                if (photoList.size() == 7) {
                    photoList.remove(photoList.size() - 1);
                    photoList.remove(photoList.size() - 1);
                } else {
                    photoList.get(photoList.size() - 2).setTitle((photoList.size() - 2) + "/5");
                }
                photoAdapter.notifyDataSetChanged();
                break;
            case 2://预览返回
                // resultCode is not checked; the preview returns RESULT_FIRST_USER + 1, not
                // RESULT_OK.
                if (data == null) {
                    return;
                }
                // Cleared and refilled, not reassigned, because photoAdapter holds this same list
                // object.
                photoList.clear();
                // The preview removed the placeholders, so they are rebuilt below from the photo
                // count.
                photoList.addAll((List<PhotoItem>) data.getSerializableExtra("mImageList"));
                if (photoList.size() == 0) {//如果没有
                    PhotoItem photo1 = new PhotoItem();
                    photo1.setTitle("上传照片");
                    photoList.add(photo1);
                    photo1 = new PhotoItem();
                    photo1.setTitle("打开相机");
                    photoList.add(photo1);
                } else if (photoList.size() >= 5) {
                    photoAdapter.notifyDataSetChanged();
                    return;
                } else {//如果列表里存在照片
                    PhotoItem photo1 = new PhotoItem();
                    photo1.setTitle(photoList.size() + "/5");
                    photoList.add(photo1);
                    photo1 = new PhotoItem();
                    photo1.setTitle("打开相机");
                    photoList.add(photo1);
                }
                photoAdapter.notifyDataSetChanged();
                break;
        }
    }


    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 comes from the camera tile; a granted CAMERA permission opens the camera
        // at once.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 如果拒绝 授权失败
                Toast.makeText(MeetingMinutesAct.this, "权限获取失败!", Toast.LENGTH_SHORT).show();
            } else {
                //授权成功
                openCamera();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the camera with request code 0, writing to a new file in the external storage root.
     * FileProvider.getUriForFile throws if no provider with authority xzd.xiaozhida.com.provider
     * covers that path.
     */
    public void openCamera() {
        // 创建拍照存储的图片文件
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // A millisecond time stamp gives each capture its own name; cameraFile must stay set until
        // the result arrives.
        cameraFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        cropUri = Uri.fromFile(cameraFile);
        // 将File对象转换为Uri并启动照相程序
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                MeetingMinutesAct.this, "xzd.xiaozhida.com.provider", cameraFile));
        startActivityForResult(intent, 0);
    }
}
