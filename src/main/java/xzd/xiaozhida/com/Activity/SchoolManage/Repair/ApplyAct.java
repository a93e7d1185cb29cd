/*
 * Runs the screen for filing a new repair request or editing an existing one, chosen by the "type"
 * extra: "0" is a new request and "1" is an edit of the Repair passed as "repair". onCreate reads
 * that mode, initViews fills the form and starts background downloads of the existing attachments,
 * and the school's SMS support is then read from preferences or asked of the server. Photos from
 * the camera or the picker go through GraffitiAct and are then shrunk into the cache folder before
 * they join the photos list, which the grid adapter shares. Submit, delete and terminate send
 * signed requests, and a success broadcasts refreshAction and closes the screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.util.ApiRequests;
import app.util.PrefsHelper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import cache.CacheFiles;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import app.dialog.BottomMenuPopup;
import app.dialog.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.Items;
import xzd.xiaozhida.com.bean.Repair;

import app.adapter.FileImageAdapter;

/*
    申请/编辑报修
*/
public class ApplyAct extends BaseActivity implements View.OnClickListener {
    Uri imageUri;
    /**
     * Set by launchCamera so the camera result can find the written file. The camera is given
     * EXTRA_OUTPUT, so its result intent carries no image. The attachment loop in initViews also
     * reassigns it.
     */
    File photoFile;
    /**
     * Shared with photoAdapter and changed in place, so list positions are what the grid shows;
     * handler case 0, onPhotoItemClick and onActivityResult case 2 all address items by index.
     * Each item's path is either a remote URL (an attachment still loading) or a local file path.
     */
    List<PhotoItem> photos = new ArrayList<>();
    TextView repairerText;//当前维修人
    TextView placeText;//维修地点
    ImageView addPhotoButton;//添加按钮
    TextView submitButton;//提交申请
    TextView actionButton;//删除/终止报修
    EditText descriptionEdit;//故障描述
    TextView cateText;//维修设备
    CheckBox smsCheckBox;//短信提醒
    LinearLayout contentLayout;
    MyGridView photoGrid;//图片列表
    /**
     * Built with the same photos list and with handler, so it can post messages such as the
     * remove-at-index message that handler case 0 expects.
     */
    FileImageAdapter photoAdapter;

    /**
     * An empty teaching_place_id marks a typed place: submit then sends "0" as the id and takes
     * the place name from placeText.
     */
    FloorInfo selectedFloor = new FloorInfo();
    /**
     * An empty id marks a typed category: submit then sends "0" for cate_id and repair_teacher_id
     * and uses cateText as the name. In edit mode the id is filled from repair.getPid.
     */
    Items selectedItems = new Items();
    /**
     * Read from the "type" extra in onCreate and compared with equals throughout, so a launch
     * without that extra fails in onCreate.
     */
    String mode;   //0-申请   1-编辑
    /**
     * Set only in mode "1". In mode "0" it stays null, and every use is guarded by the mode test
     * first.
     */
    Repair repair;  //当前选中报修
    /**
     * Created afresh on each submit in onClick, so it is null until the first submit; handler case
     * 2 and the submit callbacks only run after one.
     */
    LoadingDialog loadingDialog;//加载中
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //删除位图数据
                    // msg.obj must be a boxed Integer within the bounds of photos, or the cast or
                    // the remove throws.
                    int index = (int) msg.obj;
                    photos.remove(index);
                    photoAdapter.notifyDataSetChanged();
                    break;
                case 1: //请求错误提示信息
                    Toast.makeText(ApplyAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2: //提交申请回调
                    try {
                        String results = (String) msg.obj;
                        // On a non-2xx response the body is null and this throws. The catch below
                        // then closes the dialog and shows a message.
                        JSONObject data = new JSONObject(results);
                        // A body without "code" makes getString throw JSONException, which lands
                        // in the catch below like any other parse failure.
                        String code = data.getString("code");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Only "0" counts as success: listeners for refreshAction are told to
                        // reload and the screen closes. Any other code shows the server's msg and
                        // keeps the form open for another try.
                        if(code.equals("0")){
                            //发送广播
                            LocalBroadcastManager.getInstance(ApplyAct.this).sendBroadcast(new Intent(refreshAction));
                            Toast.makeText(ApplyAct.this,data.getString("msg"),Toast.LENGTH_LONG).show();
                            ApplyAct.this.finish();
                        }else{
                            Toast.makeText(ApplyAct.this,data.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(ApplyAct.this, "提交失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Repaints the grid from photos without changing the list.
                case 1000:
                    photoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts true and is overwritten in onCreate from preferences or later by checkSmsSupport's
     * response. While it is false onSmsChecked forces the box off and shows a toast.
     */
    boolean smsEnabled = true;
    /**
     * Position of the photo opened for editing in GraffitiAct, or -1 when the next graffiti result
     * should simply be appended.
     */
    int index = -1;

    /**
     * Broadcast locally after a successful submit, delete or terminate.
     */
    String refreshAction = "com.oa.abc.REPAIR_REFRESH";

    /**
     * Option 0 is the camera: without CAMERA permission it requests it under code 1, and
     * onRequestPermissionsResult launches the camera on grant. Any other option opens
     * SelectPhotoAct with "type" "0" under request code 1, handled in onActivityResult case 1. The
     * popup is dismissed in every case.
     */
    private void handlePhotoChoice(BottomMenuPopup popup, int option) {
        if (option == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                launchCamera();
            }
        } else {
            Intent intent = new Intent(this, SelectPhotoAct.class);
            intent.putExtra("type", "0");
            startActivityForResult(intent, 1);
        }
        popup.dismiss();
    }

    /**
     * Runs on a worker thread. The PhotoItem keeps the remote URL as its path until the image is
     * decoded and rewritten locally as a quality-100 JPEG. Only then is the path switched to the
     * local file, on the main thread. The adapter is not notified here.
     */
    private static void downloadImage(String url, File fileName, PhotoItem data) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A bad URL leaves the item under its remote path, so an edit submit will refuse to
            // send while it stays in the list.
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(fileName)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // An undecodable stream returns here after the FileOutputStream has already
                // truncated the target file; the item keeps its remote path.
                if (bitmap == null) return;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // The path is changed on the main thread, the same thread that reads paths in
            // submitRepair.
            new Handler(Looper.getMainLooper()).post(() -> data.setPath(fileName.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    //压缩本地图片
    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        repairerText = (TextView) findViewById(R.id.repairerText);
        placeText = (TextView) findViewById(R.id.placeText);
        actionButton = (TextView) findViewById(R.id.actionButton);
        cateText = (TextView) findViewById(R.id.cateText);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        addPhotoButton = (ImageView) findViewById(R.id.addPhotoButton);
        photoGrid = (MyGridView) findViewById(R.id.photoGrid);
        photoAdapter = new FileImageAdapter(this, photos, "0", handler);
        photoGrid.setAdapter(photoAdapter);
        descriptionEdit = (EditText) findViewById(R.id.descriptionEdit);
        smsCheckBox = (CheckBox) findViewById(R.id.smsCheckBox);
        submitButton = (TextView) findViewById(R.id.submitButton);

        // Place, category, content area and add-photo only react in a new request or an edit of a
        // status "00" repair; for other statuses they stay inert. In mode "0" repair is null, and
        // the short-circuit keeps getStatus from being called.
        if (mode.equals("0") || repair.getStatus().equals("00")) {
            placeText.setOnClickListener(this);
            cateText.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            addPhotoButton.setOnClickListener(this);
        }
        // Submit and the action button are always wired, but the action button is hidden in mode
        // "0".
        actionButton.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        if (mode.equals("1")) {//编辑报修

            submitButton.setText("提交编辑");
            actionButton.setVisibility(View.VISIBLE);
            setTitleText("报修编辑");

            // Status "00" offers delete; any other status offers terminate. The click handler
            // picks is_end from the same test.
            if (repair.getStatus().equals("00")) {
                actionButton.setText("删除报修");
            } else {
                actionButton.setText("终止报修");
            }

            placeText.setText(repair.getPlace());
            // Prefilled so that an edit where the place is left alone sends the stored
            // teaching_place_id and name.
            selectedFloor.setTeaching_place_id(repair.getTeaching_place_id());
            selectedFloor.setPlace_name(repair.getPlace());

            if (!TextUtils.isEmpty(repair.getP_cate_name())) {
                cateText.setText(repair.getP_cate_name() + "-" + repair.getCate_name());
            } else {
                cateText.setText(repair.getCate_name());
            }

            selectedItems.setCate_id(repair.getCate_id());
            selectedItems.setCate_name(repair.getCate_name());
            selectedItems.setTeacher_id(repair.getTeacher_id());
            // The pid becomes the selection id, so an empty pid makes submit treat the category as
            // typed: cate_id "0" is sent with cateText as the name.
            selectedItems.setId(repair.getPid());

            //当前维修人展示
            repairerText.setVisibility(View.VISIBLE);
            repairerText.setText("当前维修人:"+repair.getRepair_name()+"  "+repair.getRepair_number());

            descriptionEdit.setText(repair.getDescription());
            // Set before the change listener is attached at the end of initViews, so this initial
            // state does not pass through onSmsChecked.
            if (repair.getSend_sms().equals("1")) {
                smsCheckBox.setChecked(true);
            }else{
                smsCheckBox.setChecked(false);
            }

            // Each attachment is first listed under its remote path. It is then downloaded in the
            // background to a file under external storage named by CacheFiles.getFileName, and the
            // path is switched once the download finishes.
            if (repair.getATTACHMENT_File().size() > 0) {
                for (int i = 0; i < repair.getATTACHMENT_File().size(); i++) {
                    PhotoItem data = new PhotoItem();
                    data.setPath((String) repair.getATTACHMENT_File().get(i));
                    photos.add(data);
                    //先创建一个路径地址
                    photoFile = new File(Environment.getExternalStorageDirectory() + "/" + CacheFiles.getFileName((String) repair.getATTACHMENT_File().get(i)));
                    try {
                        if (!photoFile.exists()) {
                            photoFile.createNewFile();
                        }
                        // photos starts empty and initViews runs once from onCreate, so
                        // photos.get(i) is the item added just above.
                        downloadInBackground((String) repair.getATTACHMENT_File().get(i), photoFile, photos.get(i));
                    } catch (Exception e) {
                        // A failure affects only this attachment: it stays listed under its remote
                        // path and the loop goes on.
                        e.printStackTrace();
                    }
                }
                // One redraw lists every attachment under its remote path. Later path switches do
                // not trigger a redraw on their own.
                photoAdapter.notifyDataSetChanged();
            }

        } else {
            setTitleText("申请报修");
            submitButton.setText("提交申请");
            actionButton.setVisibility(View.GONE);
        }

        // Both listeners are attached after the form is filled, so prefilling neither opens
        // GraffitiAct nor runs the SMS rules.
        photoGrid.setOnItemClickListener((parent, view, position, id) -> onPhotoItemClick(parent, view, position, id));

        smsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSmsChecked(buttonView, isChecked));
    }


    /**
     * Both branches build a cmd object plus a data object, sign the combined JSON with one
     * timestamp, attach each photo as a JPEG part, and send everything through uploadFiles. The
     * response body goes to the handler as message 2, and failures go as message 1 with the
     * loading dialog closed. The call runs asynchronously, so this method returns before any
     * result.
     */
    private void submitRepair() {
        retrofit2.Call<String> call = null;
        retrofit2.Callback<String> callback = null;
        if (mode.equals("1")) { //编辑提交报修
            JSONObject cmd = ApiRequests.buildCmdRequest("edit_repair");
            // Each choice falls back to "0" plus the label text when nothing was picked.
            // replaceAll with "\n\r" removes only that two-character sequence: "A\n\rB" becomes
            // "AB", while "A\r\nB" is sent unchanged. user_id is taken from the repair, not from
            // the logged-in user.
            JSONObject data = ApiRequests.buildJsonPairs("id", repair.getId(), "cate_id", (TextUtils.isEmpty(selectedItems.getId())) ? "0" : selectedItems.getCate_id(), "cate_name", (TextUtils.isEmpty(selectedItems.getId())) ? cateText.getText().toString() : (selectedItems.getCate_name().replaceAll("\n\r", "")), "repair_teacher_id", (TextUtils.isEmpty(selectedItems.getId())) ? "0" : selectedItems.getTeacher_id(), "teaching_place_id", (TextUtils.isEmpty(selectedFloor.getTeaching_place_id())) ? "0" : selectedFloor.getTeaching_place_id(), "place_name", ((TextUtils.isEmpty(selectedFloor.getTeaching_place_id())) ? placeText.getText().toString() : selectedFloor.getPlace_name()).replaceAll("\n\r", ""), "description", descriptionEdit.getText().toString(),"user_id",repair.getUser_id(), "send_sms", smsCheckBox.isChecked() ? "1" : "0");
            String timeStamp = ApiRequests.currentDateTime();
            // The same timeStamp is signed and sent as its own part, so the two must stay paired.
            String sign = ApiRequests.buildSignedBodyAt(timeStamp, ApiRequests.addCondition(cmd, data));

            Map<String, RequestBody> photo = new HashMap<String, RequestBody>();
            for (int i = 0; i < photos.size(); i++) {
                // A photo still under its remote path has no local file to send: its download has
                // not finished or has failed.
                if (photos.get(i).getPath().startsWith("http")) {
                    // The dialog was shown by onClick before this call and must be closed here,
                    // because no request will be made.
                    loadingDialog.dismiss();
                    Toast.makeText(ApplyAct.this, "图片未下载完成,请稍后重试或删除该图片!", Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(photos.get(i).getPath());
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/jpeg"), file);
                // The key carries quote marks so that, once placed inside a name="..." header, for
                // i = 0 and a.jpg it reads name="file0";filename="a.jpg". Edit mode uses only the
                // file's name.
                photo.put("file" + i + "\";filename=\"" + file.getName(), requestFile);
            }
            // The same combined JSON that was signed is sent as plain text.
            RequestBody mobileBody = RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(cmd, data).toString());
            RequestBody stampBody = RequestBody.create(MediaType.parse("text/plain"), timeStamp);
            RequestBody signBody = RequestBody.create(MediaType.parse("text/plain"), sign);
            call = ScalarApiClient.getInstance().getApi().uploadFiles(mobileBody, stampBody, signBody, photo);

            callback = new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {
                        // Called for any HTTP status. A non-2xx response gives a null body, which
                        // the handler's parse turns into the failure toast.
                        String results = response.body();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = results;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            };
        } else {
            JSONObject cmd = ApiRequests.buildCmdRequest("add_repair");
            // A new request sends the logged-in user's id and mobile number and an empty
            // status_log, and has no repair id. Its photos all come from onActivityResult with
            // local paths, so there is no remote-path check here.
            JSONObject data = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId(), "cate_id", (TextUtils.isEmpty(selectedItems.getId())) ? "0" : selectedItems.getCate_id(), "cate_name", (TextUtils.isEmpty(selectedItems.getId())) ? cateText.getText().toString() : (selectedItems.getCate_name().replaceAll("\n\r", "")), "repair_teacher_id", (TextUtils.isEmpty(selectedItems.getId())) ? "0" : selectedItems.getTeacher_id(), "status_log", "", "teaching_place_id", (TextUtils.isEmpty(selectedFloor.getTeaching_place_id())) ? "0" : selectedFloor.getTeaching_place_id(), "place_name", ((TextUtils.isEmpty(selectedFloor.getTeaching_place_id())) ? placeText.getText().toString() : selectedFloor.getPlace_name()).replaceAll("\n\r", ""), "description", descriptionEdit.getText().toString(), "send_sms", smsCheckBox.isChecked() ? "1" : "0","mobile",application.getUserInfo().getMobile_number());
            String timeStamp = ApiRequests.currentDateTime();
            String sign = ApiRequests.buildSignedBodyAt(timeStamp, ApiRequests.addCondition(cmd, data));

            Map<String, RequestBody> photo = new HashMap<String, RequestBody>();
            for (int i = 0; i < photos.size(); i++) {
                File file = new File(photos.get(i).getPath());
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/jpeg"), file);
                // Unlike the edit branch, the filename attribute here is the photo's full local
                // path.
                photo.put("file" + i + "\";filename=\"" + photos.get(i).getPath(), requestFile);
            }
            RequestBody mobileBody = RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(cmd, data).toString());
            RequestBody stampBody = RequestBody.create(MediaType.parse("text/plain"), timeStamp);
            RequestBody signBody = RequestBody.create(MediaType.parse("text/plain"), sign);
            call = ScalarApiClient.getInstance().getApi().uploadFiles(mobileBody, stampBody, signBody, photo);

            callback = new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {
                        String results = response.body();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = results;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            };
        }
        call.enqueue(callback);
    }

    /**
     * Asks whether the current school has SMS enabled. smsEnabled becomes true only when the
     * response has code "0" and flag "1". A network failure, another code, a missing field or an
     * unparsable body all set it to false. The answer is not written to preferences here, so the
     * check repeats while "isOpenSms" stays unset.
     */
    private void checkSmsSupport() {
        retrofit2.Call<String> call = null;
        retrofit2.Callback<String> callback = null;

        JSONObject cmd = ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject data = ApiRequests.buildJsonPairs("center_school_id", application.getSchool().getSchool_id(), "center_school_name", application.getSchool().getSchool_name());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, data));
        // A separate currentDateTime call supplies the timestamp, while the sign comes from
        // buildSignedBody without an explicit time.
        call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(), ApiRequests.currentDateTime(), sign);
        callback = new retrofit2.Callback<String>() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                smsEnabled = false;
            }

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                String results = response.body();
                try {
                    JSONObject data = new JSONObject(results);
                    if (data.getString("code").equals("0")) {
                        String flag = data.getString("flag");
                        smsEnabled = flag.equals("1");
                    } else {
                        smsEnabled = false;
                    }
                } catch (Exception e) {
                    smsEnabled = false;
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(callback);
    }

    /**
     * Decodes a file scaled down by an integer sample size and then runs it through
     * compressBitmap. Landscape 3000x2000: w > h and w > 480, so be = (int)(3000 / 480) = 6.
     * Portrait 1500x4000: h > 800, so be = 5. A square image matches neither branch and decodes at
     * be = 1 whatever its size. An unreadable path leaves the bounds at -1 and be at 1, the second
     * decode returns null, and so does this method.
     */
    public static Bitmap loadScaledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //只读取图片尺寸
        BitmapFactory.decodeFile(filePath, options);
        Bitmap bitmap = null;

        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (options.outHeight / hh);
        }
        // Guards against a zero sample size, which is not reached through the branches above.
        if (be <= 0) be = 1;
        options.inSampleSize = be;//设置缩放比例
        bitmap = BitmapFactory.decodeFile(filePath, options);

        if (bitmap != null) {
            return compressBitmap(bitmap);
        } else {
            return null;
        }
    }


    /**
     * Remembering the position lets the graffiti result under request code 2 replace this item
     * instead of adding a new one. This also applies to an attachment still under its remote path.
     */
    private void onPhotoItemClick(AdapterView parent, View view, int position, long id) {
        //进入图片涂鸦页
        index = position;
        Intent intent = new Intent(ApplyAct.this, GraffitiAct.class);
        intent.putExtra("image", photos.get(position));
        startActivityForResult(intent, 2);
    }

    /**
     * In a new request the user's choice stands. Editing a repair whose status is not "00"
     * restores the saved send_sms value, so the box cannot change. Editing a status "00" repair
     * restores the saved value while the selected repairer is the repair's own teacher, and
     * accepts the change once another repairer is picked. setChecked with an unchanged value does
     * not call this listener again.
     */
    private void onSmsChecked(CompoundButton buttonView, boolean isChecked) {
        if (smsEnabled) {
            if (!mode.equals("0")) {
                if (!repair.getStatus().equals("00")) {
                    smsCheckBox.setChecked(false);
                    if(repair.getSend_sms().equals("1")){
                        smsCheckBox.setChecked(true);
                    }else{
                        smsCheckBox.setChecked(false);
                    }
                }else{
                    if (selectedItems.getTeacher_id().equals(repair.getTeacher_id())) {
                        if(repair.getSend_sms().equals("1")){
                            smsCheckBox.setChecked(true);
                        }else{
                            smsCheckBox.setChecked(false);
                        }
                    } else {
                        smsCheckBox.setChecked(isChecked);
                    }
                }
            } else {
                smsCheckBox.setChecked(isChecked);
            }
        } else {
            smsCheckBox.setChecked(false);
            Toast.makeText(ApplyAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The camera writes directly to a new external-storage file named by the current time in
     * milliseconds, shared through the FileProvider authority. The result comes back as request
     * code 0.
     */
    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                "xzd.xiaozhida.com.provider", photoFile));
        startActivityForResult(intent, 0);
    }

    /**
     * Each call starts its own plain thread. Nothing keeps a reference to it or stops it when the
     * screen closes.
     */
    public void downloadInBackground(String url, File fileName, PhotoItem data) {
        new Thread(() -> {
            downloadImage(url, fileName, data);
        }).start();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) return;
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The media scanner is told about the new camera file before it is handed on for
                // editing.
                Intent intentBc = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intentBc.setData(Uri.fromFile(photoFile));
                this.sendBroadcast(intentBc);

                // The camera path is wrapped in a PhotoItem so that GraffitiAct gets the same
                // extra the picker returns.
                PhotoItem data0 = new PhotoItem();
                data0.setPath(photoFile.getPath());
                Intent targetIntent = new Intent(ApplyAct.this, GraffitiAct.class);
                targetIntent.putExtra("image", data0);
                startActivityForResult(targetIntent, 2);
                break;
            case 1:
                // The picker must return an "image" extra with a path; otherwise nothing happens.
                if (data == null) return;
                PhotoItem target = (PhotoItem) data.getSerializableExtra("image");
                if (target.getPath() == null) return;
                Intent targetIntent1 = new Intent(ApplyAct.this, GraffitiAct.class);
                targetIntent1.putExtra("image", target);
                startActivityForResult(targetIntent1, 2);
                break;
            case 2:
                // A cancelled edit clears index, so the next graffiti result is appended rather
                // than replacing the item clicked earlier.
                if (data == null) {
                    index = -1;
                    return;
                }
                try {
                    //图片缩放压缩
                    Bitmap bitmap = loadScaledBitmap(((PhotoItem) data.getSerializableExtra("image")).getPath());
                    // The reduced copy goes to a file of the same name in the cache folder; the
                    // picked or edited file is left as it is.
                    File file = new File(getCacheDir(), new File(((PhotoItem) data.getSerializableExtra("image")).getPath()).getName());
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }
                    ((PhotoItem) data.getSerializableExtra("image")).setPath(file.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PhotoItem tempData = (PhotoItem) data.getSerializableExtra("image");
                if (tempData.getPath() != null) {
                    // The edited item is removed and appended rather than put back in place: with
                    // [A, B, C] and B edited (index 1), the list becomes [A, C, B'].
                    if (index != -1) {
                        photos.remove(index);
                        index = -1;
                    }
                    photos.add(tempData);
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case 3://维修地点
                if (data == null) return;
                // "1" means typed text and "2" a picked place; any other value changes nothing.
                String re1 = data.getStringExtra("type");
                // Typed text changes the label and clears selectedFloor.
                if (re1.equals("1")) {   //手动输入
                    selectedFloor = new FloorInfo();
                    String re2 = data.getStringExtra("other");
                    placeText.setText(re2);
                } else if (re1.equals("2")) {  //选中楼栋
                    selectedFloor = (FloorInfo) data.getSerializableExtra("selectFloorInfo");
                    // A picked place with an empty id still replaces selectedFloor but leaves the
                    // label alone. Otherwise the label joins building, floor and code, for example
                    // "A" + "3" + "301" + "(Lab)" gives "A3301(Lab)".
                    if (!TextUtils.isEmpty(selectedFloor.getTeaching_place_id())) {
                        if (!TextUtils.isEmpty(selectedFloor.getPlace_name())) {
                            placeText.setText(selectedFloor.getBuilding() + selectedFloor.getFloor() + selectedFloor.getCode() + "(" + selectedFloor.getPlace_name() + ")");
                        } else {
                            placeText.setText(selectedFloor.getBuilding() + selectedFloor.getFloor() + selectedFloor.getCode());
                        }
                    }
                }
                break;
            case 4://维修设备
                if (data == null) return;
                String re3 = data.getStringExtra("type");
                // Typed text changes the label and hides the repairer line. The selectedItems id
                // is cleared.
                if (re3.equals("1")) {   //手动输入
                    // Only the id is cleared; the other fields of selectedItems stay, but submit
                    // ignores them while the id is empty.
                    selectedItems.setId("");
                    String re4 = data.getStringExtra("other");
                    cateText.setText(re4);
                    repairerText.setVisibility(View.GONE);
                } else if (re3.equals("2")) {  //选中分类
                    selectedItems = (Items) data.getSerializableExtra("selectItems");
                    // A picked category shows as item name and category name joined with "-", and
                    // the repairer line shows the category's assigned person.
                    cateText.setText(selectedItems.getItem_name() + "-" + selectedItems.getCate_name());
                    repairerText.setVisibility(View.VISIBLE);
                    repairerText.setText("当前维修人:"+selectedItems.getReal_name()+"  "+selectedItems.getMobile_number());
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint({"ShowToast", "WrongConstant"})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImg) {
            ApplyAct.this.finish();
        } else if (id == R.id.addPhotoButton) {
            // Three photos is the limit enforced here; results that are already pending are not
            // checked against it.
            if (photos.size() < 3) {
                BottomMenuPopup popup = new BottomMenuPopup(this);
                popup.setClippingEnabled(false);
                //计算软键盘高度
                Rect temp = new Rect();
                this.getWindow().getDecorView().getWindowVisibleDisplayFrame(temp);
                int height = this.getWindow().getDecorView().getHeight();
                // The difference between the window height and the bottom of the visible frame is
                // the part that is covered, such as the soft keyboard: a height of 2000 with a
                // visible bottom of 1300 lifts the popup by 700.
                int selfHeight = height - temp.bottom;
                popup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, selfHeight);
                popup.setOnOptionSelectedListener(t -> handlePhotoChoice(popup, t));
            } else {
                Toast.makeText(this, "已达最大选中量!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.placeText) {  //维修地点
            Intent intent = new Intent(ApplyAct.this, SelectAddressAct.class);
            intent.putExtra("selectFloorInfo", selectedFloor);
            intent.putExtra("source", "0");
            startActivityForResult(intent, 3);
        } else if (id == R.id.cateText) {  //维修设备
            Intent intent = new Intent(ApplyAct.this, SelectItemsAct.class);
            intent.putExtra("type", "0");
            intent.putExtra("selectItems", selectedItems);
            startActivityForResult(intent, 4);
        } else if (id == R.id.submitButton) {//提交
            // A field passes if something was picked or if its label no longer equals the
            // placeholder text, so typed text counts. The category is checked before the place.
            if (TextUtils.isEmpty(selectedItems.getId()) && cateText.getText().toString().equals("请选择报修设备")) {
                Toast.makeText(ApplyAct.this, "请选择报修设备", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(selectedFloor.getTeaching_place_id()) && placeText.getText().toString().equals("请选择报修位置")) {
                Toast.makeText(ApplyAct.this, "请选择报修位置", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown before submitRepair, and every exit from it has to close the
                // dialog.
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                submitRepair();
            }
        } else if (id == R.id.actionButton) {//删除/终止报修
            retrofit2.Call<String> call = null;
            retrofit2.Callback<String> callback = null;
            //网络接口回调获取结果
            JSONObject cmd = ApiRequests.buildCmdRequest("del_repair");
            // is_end is "0" for a status "00" repair, which is the delete case, and "1" otherwise,
            // which is the terminate case. A missing mobile number is sent as an empty string.
            // Network failures are shown as a toast.
            JSONObject data = ApiRequests.buildJsonPairs("id", repair.getId(), "user_id", application.getUserInfo().getUserId(), "is_end", repair.getStatus().equals("00") ? "0" : "1", "operator", application.getUserInfo().getName(),"operator_number",(TextUtils.isEmpty(application.getUserInfo().getMobile_number()))?"":application.getUserInfo().getMobile_number());
            String timeStamp = ApiRequests.currentDateTime();
            String sign = ApiRequests.buildSignedBodyAt(timeStamp, ApiRequests.addCondition(cmd, data));
            // The timestamp is signed and sent with the same value. No loading dialog is shown
            // here, and the response is handled directly in this callback instead of through the
            // handler.
            call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(), timeStamp, sign);
            callback = new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {
                        String results = response.body();
                        JSONObject data = new JSONObject(results);
                        String code = data.getString("code");
                        if(code.equals("0")){
                            //发送广播
                            LocalBroadcastManager.getInstance(ApplyAct.this).sendBroadcast(new Intent(refreshAction));
                            Toast.makeText(ApplyAct.this,data.getString("msg"),Toast.LENGTH_LONG).show();
                            ApplyAct.this.finish();
                        }else{
                            Toast.makeText(ApplyAct.this,data.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A missing or unparsable body is only logged; the screen stays as it was
                        // with no message.
                        e.printStackTrace();
                    }
                }
            };
            call.enqueue(callback);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply);
        // repair must be read before initViews, which reads it throughout in edit mode.
        mode = getIntent().getStringExtra("type");
        if (mode.equals("1")) {
            repair = (Repair) getIntent().getSerializableExtra("repair");
        }
        initViews();
        //检查学校支持
        if (Objects.equals(PrefsHelper.get("isOpenSms", "-1"), "-1")) {
            checkSmsSupport();
        } else {
            smsEnabled = Objects.requireNonNull(PrefsHelper.get("isOpenSms", "1")).toString().equals("1");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 1 is the camera permission request from handlePhotoChoice. On grant the camera
        // opens at once, and a denial or an empty result shows a toast.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length == 0 || grantResults[0]
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
            } else {
                launchCamera();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
