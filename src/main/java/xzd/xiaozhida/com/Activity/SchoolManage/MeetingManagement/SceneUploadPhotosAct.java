/*
 * Collects up to five meeting scene photos from the camera or a picker, shows them in a grid, and
 * uploads them as one signed multipart request. The shared images list holds the photos first,
 * then two placeholder items with titles: a counter ("n/5", or "上传照片" when empty) and the camera
 * entry ("打开相机"). When five photos are present, both placeholders are dropped. onCreate builds the
 * list and adapter, grid clicks open the camera, picker or previewer, and onActivityResult merges
 * their results back. uploadPhotos sends deletes for items flagged uploaded, then posts the
 * unchecked files, and the handler applies the reply.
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

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ApiRequests;
import app.util.JsonUtil;

import model.MeetingInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import androidx.core.app.ActivityCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.SelectPhotoAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.View.MyGridView;

import app.adapter.FileListAdapter;

/**
 * Every count check in this class relies on the images layout: photo tiles have an empty title and
 * placeholders have a non-empty one, so sizes include the two placeholders whenever fewer than
 * five photos are listed.
 */
public class SceneUploadPhotosAct extends BaseActivity {
    MyGridView gridView;

    TextView uploadButton;//上传按钮

    /**
     * Shared with the adapter and edited in place; every change is followed by
     * notifyDataSetChanged so the grid matches the list.
     */
    List<PhotoItem> images;//图片数据

    FileListAdapter adapter;//适配器

    LoadingDialog progressDialog;//加载框

    /**
     * Built from the MeetingInfo extra; uploadPhotos reads meeting_list_id from it.
     */
    HashMap<String,String> meetingParams;

    /**
     * Set by openCamera before the camera starts, and read in onActivityResult request 0 to build
     * the new photo's path.
     */
    File photoFile;

    /**
     * A file URI for the same file, used for the media scan broadcast; the camera itself gets a
     * FileProvider URI.
     */
    Uri photoUri;


    /**
     * The handler is also passed to the adapter; every change to images from the upload reply runs
     * here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 carries a list position to remove, 1 carries the upload reply body, and 3
            // carries an error text from the upload.
            switch (msg.what) {
                case 0 :

                    // msg.obj is unboxed to a primitive int, so the remove below takes the
                    // remove-by-index overload rather than remove(Object).
                    int checkedPosition = (int)msg.obj;

                    //判断删除的是否是已上传的图片
                    if (images.get(checkedPosition).isChecked()) {
                        // A checked item is already stored on the server, so it is removed only
                        // after the server confirms the delete.
                        deletePhoto(checkedPosition);
                    } else {
                        // An item that was never uploaded exists only locally and is dropped at
                        // once.
                        images.remove(checkedPosition);

                        //只剩数量栏和拍照栏
                        if (images.size() == 2) {
                            // Size 2 means only the two placeholders are left, so the counter goes
                            // back to its empty-state title.
                            images.get(0).setTitle("上传照片");
                        } else {

                            //最多添加五张，满五张时没有数量栏和拍照栏
                            if (images.size() == 4) {

                                //列表中没有数量栏和拍照栏时补上
                                if (TextUtils.isEmpty(images.get(3).getTitle())) {
                                    // Size 4 after removal comes either from a full list of five
                                    // photos minus one, or from two photos plus placeholders. In
                                    // the first case index 3 is a photo with an empty title, so
                                    // both placeholders are appended and the counter reads "4/5".
                                    PhotoItem photoItem = new PhotoItem();//数量添加栏
                                    photoItem.setTitle(images.size() + "/" + 5);
                                    images.add(photoItem);

                                    photoItem = new PhotoItem();//添加拍照栏
                                    photoItem.setTitle("打开相机");
                                    images.add(photoItem);
                                } else {
                                    // Two photos plus placeholders: index 3 is the camera entry,
                                    // so only the counter at index 2 is set to "2/5".
                                    images.get(images.size() - 2).setTitle((images.size() - 2) + "/" + 5);
                                }
                            } else {
                                // The counter is always second to last; for example, size 5 means
                                // three photos and the title "3/5".
                                images.get(images.size() - 2).setTitle((images.size() - 2) + "/" + 5);
                            }
                        }

                        // Only the local branch refreshes here; deletePhoto refreshes after its
                        // own reply.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1 :

                    // The dialog was created and shown by uploadPhotos before the request was
                    // sent.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    try {
                        String  result = (String) msg.obj;
                        JSONObject object = new JSONObject(result);

                        // Code "0" means every file was stored, so the screen closes without
                        // changing the list.
                        if (JsonUtil.optString(object, "code").equals("0")) {
                            Toast.makeText(SceneUploadPhotosAct.this, "上传成功", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // On a non-zero code, the files listed under "successed" are marked
                            // checked and given their attachment_id as cache key. A later upload
                            // then skips them, and removing one deletes it on the server. An item
                            // matches when its subtitle equals file_name, with or without the
                            // leading slash.
                            JSONArray successed = JsonUtil.optJSONArray(object, "successed");
                            JSONObject jsonObject;
                            for (int i = 0; i < successed.length(); i++) {

                                jsonObject = successed.getJSONObject(i);

                                for (int j = 0; j < images.size(); j ++) {
                                    String fileName = JsonUtil.optString(jsonObject, "file_name");
                                    // Subtitles keep the slash from the path, for example
                                    // "/1234.jpg", while the server may return "1234.jpg".
                                    if (fileName.equals(images.get(j).getSubtitle()) || ("/" + fileName).equals(images.get(j).getSubtitle())) {
                                        // Clearing uploaded stops uploadPhotos from sending a
                                        // delete request for a file the server has just stored.
                                        images.get(j).setUploaded(false);
                                        images.get(j).setChecked(true);
                                        images.get(j).setCacheKey(JsonUtil.optString(jsonObject, "attachment_id"));
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();

                            Toast.makeText(SceneUploadPhotosAct.this, "上传失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Reached when the upload call fails or its callback throws; only the dialog is
                // dismissed and the list is unchanged.
                case 3 :
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(SceneUploadPhotosAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 获取权限结果 onRequestPermissionsResult
     * **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the camera permission request made in onPhotoItemClick.
        switch (requestCode) {
            case 1 : {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // An empty grantResults array means the request was interrupted, and it is
                    // treated like a denial.
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(SceneUploadPhotosAct.this, "权限获取失败!", Toast.LENGTH_SHORT).show();
                    } else {
                        openCamera();
                    }
                }
            }
        }

        // Called for every request code, including ones this activity does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * 删除图片
     * **/
    private void deletePhoto(final int position) {

        // Deletes the server attachment by the item's cache key. Only when the reply code is "0"
        // is the item removed and the placeholders rebuilt, as in the handler. The item is
        // captured when the request is sent and looked up again when the reply arrives.
        final PhotoItem item = images.get(position);
        JSONObject condition = ApiRequests.buildCmdRequest("del_meeting_attachment");
        // The attachment id is the cache key set from the upload reply's attachment_id.
        JSONObject data = ApiRequests.buildJsonPairs("attachment_id", images.get(position).getCacheKey(),
                "user_id", application.getUserInfo().getUserId());

        // The signature covers the condition merged with data; the same merge is serialized as the
        // request body and sent with the current time.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(condition, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(condition, data).toString(),
                ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject object = new JSONObject(result);

                    // getString throws if code is missing; the catch below turns that into a
                    // toast.
                    if (object.getString("code").equals("0")) {
                        // If the captured item is no longer in the list, the reply is ignored so
                        // the placeholders are not adjusted a second time.
                        if (!images.remove(item)) {
                            return;
                        }

                        //只剩数量栏和拍照栏
                        if (images.size() == 2) {
                            images.get(0).setTitle("上传照片");
                        } else {

                            //最多添加五张，满五张时没有数量栏和拍照栏
                            if (images.size() == 4) {

                                //列表中没有数量栏和拍照栏时补上
                                if (TextUtils.isEmpty(images.get(3).getTitle())) {
                                    PhotoItem photoItem = new PhotoItem();//数量添加栏
                                    photoItem.setTitle(images.size() + "/" + 5);
                                    images.add(photoItem);

                                    photoItem = new PhotoItem();//添加拍照栏
                                    photoItem.setTitle("打开相机");
                                    images.add(photoItem);
                                } else {
                                    images.get(images.size() - 2).setTitle((images.size() - 2) + "/" + 5);
                                }
                            } else {
                                images.get(images.size() - 2).setTitle((images.size() - 2) + "/" + 5);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a non-zero code the server's msg is shown and the item stays in the
                        // grid, still checked.
                        Toast.makeText(SceneUploadPhotosAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // On a network failure the item also stays in the list, so the user can tap delete
                // again.
                Toast.makeText(SceneUploadPhotosAct.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * gridview item点击
     * **/
    private void onPhotoItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A non-empty title marks a placeholder tile; photo tiles have an empty title and open the
        // previewer.
        Intent intent;
        int requestCode;

        if (!TextUtils.isEmpty(images.get(position).getTitle())) {
            // The camera entry needs the CAMERA permission; if it is missing, the result arrives
            // in onRequestPermissionsResult with code 1.
            if (images.get(position).getTitle().equals("打开相机")) {

                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
                } else {
                    openCamera();
                }
                return;
            } else {
                // Any other titled tile is the counter, which opens the picker; its PhotoItem
                // comes back in onActivityResult request 1.
                intent = new Intent(this, SelectPhotoAct.class);
                intent.putExtra("type", "2");
                requestCode = 1;
            }
        } else {
            // The previewer gets the whole list, placeholders included, and the tapped index; its
            // edited list comes back under request 2 and replaces images.
            intent = new Intent(this, MeetingPreviewPictureAct.class);
            intent.putExtra("image", (Serializable) images);
            intent.putExtra("position", position);
            requestCode = 2;
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * 上传图片按钮点击
     * **/
    private void uploadPhotos(View v) {
        // Size 2 means the list holds only the two placeholders, so there is nothing to send.
        if (images.size() == 2) {
            Toast.makeText(SceneUploadPhotosAct.this, "未选取上传照片!", Toast.LENGTH_LONG).show();
            return;
        }

        // A new dialog is made on every call; handler cases 1 and 3 dismiss it.
        progressDialog = new LoadingDialog(SceneUploadPhotosAct.this, "数据加载中...");
        progressDialog.show();

        // A titled last item means the placeholders are present, so the loop stops two short of
        // the end; otherwise all five entries are photos.
        if (!TextUtils.isEmpty(images.get(images.size() - 1).getTitle())) {
            for (int i = 0; i < images.size() - 2; i ++) {
                // An item flagged uploaded gets a delete request for its cache key before the new
                // upload is sent.
                if (images.get(i).isUploaded()) {
                    JSONObject condition = ApiRequests.buildCmdRequest("del_meeting_attachment");
                    final JSONObject data = ApiRequests.buildJsonPairs("attachment_id", images.get(i).getCacheKey(),
                            "user_id", application.getUserInfo().getUserId());

                    final String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(condition, data));
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(condition, data).toString(),
                            ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result = response.body();
                                JSONObject object = new JSONObject(result);

                                // On a non-zero code the same body and signature are posted once
                                // more; only a second failure shows the server's msg.
                                if (!object.getString("code").equals("0")) {
                                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(condition, data).toString(),
                                            ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {
                                            try {
                                                String result = response.body();
                                                JSONObject object = new JSONObject(result);

                                                if (!object.getString("code").equals("0")) {
                                                    Toast.makeText(SceneUploadPhotosAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable throwable) {
                                            Toast.makeText(SceneUploadPhotosAct.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            Toast.makeText(SceneUploadPhotosAct.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } else {
            // All five entries are photos here, so every index is checked.
            for (int i = 0; i < images.size(); i ++) {
                if (images.get(i).isUploaded()) {
                    JSONObject condition = ApiRequests.buildCmdRequest("del_meeting_attachment");
                    final JSONObject data = ApiRequests.buildJsonPairs("attachment_id", images.get(i).getCacheKey(),
                            "user_id", application.getUserInfo().getUserId());

                    final String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(condition, data));
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(condition, data).toString(),
                            ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result = response.body();
                                JSONObject object = new JSONObject(result);

                                if (!object.getString("code").equals("0")) {
                                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(condition, data).toString(),
                                            ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {
                                            try {
                                                String result = response.body();
                                                JSONObject object = new JSONObject(result);

                                                if (!object.getString("code").equals("0")) {
                                                    Toast.makeText(SceneUploadPhotosAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable throwable) {
                                            Toast.makeText(SceneUploadPhotosAct.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(SceneUploadPhotosAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            Toast.makeText(SceneUploadPhotosAct.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }

        // The upload is enqueued right after the deletes above and does not wait for their
        // replies.
        JSONObject condition = ApiRequests.buildCmdRequest("upload_meeting_attachment");
        // upload_type "xczp" and meeting_list_id tie the files to this meeting.
        JSONObject data = ApiRequests.buildJsonPairs("upload_user", application.getUserInfo().getUserId(),
                "upload_type", "xczp", "meeting_list_id", meetingParams.get("meeting_list_id"));

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(condition, data));
        // Each key carries the file name inside the part name; for i = 0 and subtitle "/1234.jpg"
        // the key reads file0";filename="/1234.jpg, and the index keeps keys unique.
        Map<String, RequestBody> memberMealMap = new HashMap<>();


        if (!TextUtils.isEmpty(images.get(images.size() - 1).getTitle())) {
            for (int i = 0; i < images.size() - 2; i++) {
                // Checked items are already on the server, so only unchecked files are attached.
                if (!images.get(i).isChecked()){
                    RequestBody fileBody1 = RequestBody.create(
                            MediaType.parse("image/jpeg"), new File(images.get(i).getPath()));
                    memberMealMap.put("file" + i + "\";filename=\"" + images.get(i).getSubtitle(), fileBody1);
                }
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                if (!images.get(i).isChecked()){
                    RequestBody fileBody1 = RequestBody.create(
                            MediaType.parse("image/jpeg"), new File(images.get(i).getPath()));
                    memberMealMap.put("file" + i + "\";filename=\"" + images.get(i).getSubtitle(), fileBody1);
                }
            }
        }

        // The JSON request, the timestamp and the signature go as text/plain parts next to the
        // file parts.
        ScalarApiClient.getInstance().getApi().uploadFiles(RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(condition, data).toString()),
                RequestBody.create(MediaType.parse("text/plain"), ApiRequests.currentDateTime()),
                RequestBody.create(MediaType.parse("text/plain"), sign), memberMealMap)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {
                            String result = response.body();
                            // The body is passed unparsed; handler case 1 parses it and updates
                            // the list.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 3;
                            message.obj = e.getMessage();
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        // A transport failure goes to case 3, which only shows the message.
                        Message message = new Message();
                        message.what = 3;
                        message.obj = throwable.getMessage();
                        handler.sendMessage(message);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 0 :
                // The path comes from photoFile, set in openCamera, because with EXTRA_OUTPUT
                // the camera writes the file itself and returns no path.
                if (resultCode == RESULT_OK) {
                    Intent intentc = new Intent("com.android.camera.action.CROP");
                    intentc.setDataAndType(photoUri, "image/*");
                    intentc.putExtra("scale", true);
                    intentc.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // The broadcast asks the media scanner to index the new photo so it shows up
                    // in the gallery.
                    Intent intents = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intents.setData(photoUri);
                    this.sendBroadcast(intents);

                    PhotoItem image = new PhotoItem();
                    image.setPath(photoFile.getPath());
                    // The subtitle is the path from its last slash on, slash included; for
                    // example, "/storage/1234.jpg" gives "/1234.jpg".
                    image.setSubtitle(image.getPath().substring(image.getPath().lastIndexOf("/")));
                    // Unchecked means not yet on the server, so uploadPhotos will attach it.
                    image.setChecked(false);

                    // Inserted at index 0 so photos stay ahead of the two placeholders.
                    images.add(0, image);

                    // The camera and counter tiles exist only while fewer than five photos are
                    // listed, so size 7 means five photos plus both placeholders. For example,
                    // four photos plus two placeholders plus the new photo gives 7, and both
                    // placeholders are removed.
                    if (images.size() == 7) {
                        images.remove(images.size() - 1);
                        images.remove(images.size() - 1);
                        adapter.notifyDataSetChanged();
                    } else {
                        // For example, one photo plus placeholders plus the new one gives size 4,
                        // and index 2 becomes "2/5".
                        images.get(images.size() - 2).setTitle((images.size() - 2) + "/" + 5);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1 :
                if (intent != null) {
                    PhotoItem image = (PhotoItem) intent.getSerializableExtra("image");//选取的图片
                    // A picker result without a path adds nothing.
                    if (image.getPath() == null) {
                        return;
                    }
                    image.setSubtitle(image.getPath().substring(image.getPath().lastIndexOf("/")));
                    image.setChecked(false);//设置是否已选中

                    images.add(0, image);
                    // Same capacity rule as the camera branch: the sixth photo slot never appears,
                    // because the placeholders go at size 7.
                    if (images.size() == 7) {
                        images.remove(images.size() - 1);
                        images.remove(images.size() - 1);
                        adapter.notifyDataSetChanged();
                    } else {
                        images.get(images.size() - 2).setTitle((images.size() - 2) + "/" + 5);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2 :
                if (intent != null) {
                    // The returned list is treated as photos only, and the placeholders are
                    // appended below from its size.
                    images.clear();
                    images.addAll((Collection<? extends PhotoItem>) intent.getSerializableExtra("mImageList"));

                    if (images.size() == 0) {
                        PhotoItem photoItem = new PhotoItem();//数量添加栏
                        photoItem.setTitle("上传照片");
                        images.add(photoItem);

                        photoItem = new PhotoItem();//添加拍照栏
                        photoItem.setTitle("打开相机");
                        images.add(photoItem);
                    } else {
                        // For example, three returned photos get the counter "3/5" and the camera
                        // entry; five get no placeholders.
                        if (images.size() < 5) {
                            PhotoItem photoItem = new PhotoItem();//数量添加栏
                            photoItem.setTitle(images.size() + "/" + 5);
                            images.add(photoItem);

                            photoItem = new PhotoItem();//添加拍照栏
                            photoItem.setTitle("打开相机");
                            images.add(photoItem);
                        } else {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_upload_photos_act);

        // The size checks below read this local list, while placeholders are added to the field
        // that the adapter shows.
        List<PhotoItem> images = (List<PhotoItem>) getIntent().getSerializableExtra("mImageList");
        this.images = (List<PhotoItem>)getIntent().getSerializableExtra("mImageList");
        // The meeting extra must be a MeetingInfo; its map supplies meeting_list_id for the
        // upload.
        meetingParams = ((MeetingInfo) getIntent().getExtras().get("meeting")).toMap();

        setTitleText("照片上传");

        // No photos yet: the counter gets the empty-state title instead of "0/5".
        if (images.size() == 0) {
            PhotoItem photoItem = new PhotoItem();//数量添加栏
            photoItem.setTitle("上传照片");
            this.images.add(photoItem);

            photoItem = new PhotoItem();//添加拍照栏
            photoItem.setTitle("打开相机");
            this.images.add(photoItem);
        } else if (images.size() < 5) {
            PhotoItem photoItem = new PhotoItem();//数量添加栏
            photoItem.setTitle(images.size() + "/" + 5);
            this.images.add(photoItem);

            photoItem = new PhotoItem();//添加拍照栏
            photoItem.setTitle("打开相机");
            this.images.add(photoItem);
        }

        gridView = findViewById(R.id.gridview);

        // The adapter shares this.images and the handler, so changes made here or in the handler
        // show after notifyDataSetChanged.
        adapter = new FileListAdapter(this, this.images, handler);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((adapterView, view, i, l) -> onPhotoItemClick(adapterView, view, i, l));

        uploadButton = findViewById(R.id.upload_btn);
        uploadButton.setOnClickListener(v -> uploadPhotos(v));
    }

    public void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds, in the external storage root, for
        // example "1234.jpg".
        photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(photoFile);
        // The camera app gets a content URI from the FileProvider authority and writes the photo
        // into photoFile; the result arrives as request 0.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(SceneUploadPhotosAct.this, "xzd.xiaozhida.com.provider", photoFile));
        startActivityForResult(intent, 0);
    }
}
