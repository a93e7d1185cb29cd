/*
 * Shows one evaluation record for a student, lets the teacher edit up to three photo attachments,
 * and offers call and text actions for the student's guardian. onCreate reads the record and the
 * student from the intent, fills the labels, and seeds the photos list from the record's
 * comma-separated attachment keys. It then chains two signed requests: the teacher's class list
 * yields the grade id of the record's class, and that grade id fetches the grade's students so
 * this student's guardian phone can be picked. Network callbacks report to messageHandler by
 * message code (0 guardian found, 1 error toast, 2 success and close, 3 start saving), so widget
 * changes run on the thread that created the activity. New photos come from the camera or a
 * picker, pass through NewGraffitiAct, are shrunk into the cache folder, and on submit are
 * uploaded first; the server ids they receive become their keys before the key list is saved.
 */
package xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import api.ApiPaths;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.PhoneCaller;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.image.ImageLoader;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.BottomMenuPopup;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Activity.SchoolManage.Repair.NewGraffitiAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.SelectPhotoAct;
import xzd.xiaozhida.com.Activity.SendSmsAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.FileCacheManager;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.bean.ClassDetails;
import xzd.xiaozhida.com.bean.DeYuBean;
import xzd.xiaozhida.com.bean.Student;

/**
 * 考评内容详情界面
 */
public class AssessmentProjectAct extends BaseActivity implements View.OnClickListener{
    /**
     * Labels for the record's date, dsp name, score and eva_user_name, plus the guardian line that
     * is filled only when the guardian request succeeds.
     */
    private TextView date_text,dsp_text,sore_text,perType_text,guardian_phone_text;
    /**
     * image1 to image3 show the photo slots in the order of the photos list. call_phone and
     * send_sms get click listeners only when a guardian phone is found; until then they keep the
     * image and behaviour the layout gives them.
     */
    private ImageView image1,image2,image3,call_phone,send_sms;
    /**
     * Each layout wraps one slot's image and delete button. It is hidden while photos has fewer
     * items than the slot's position.
     */
    private RelativeLayout image_layout1,image_layout2,image_layout3;
    /**
     * The record from the "class_detail" extra. Its class name selects the grade, its eva_id keys
     * the delete and save requests, and its attachment string seeds photos. It must be set before
     * bindData and loadClassInfo run.
     */
    ClassDetails classDetails;
    /**
     * The student from the "studentModel" extra. Its school_no picks the guardian row, and its
     * student id is passed to the SMS screen.
     */
    Student student;
    /**
     * Created by the first request that needs it and then reused. The handler dismisses it on
     * codes 0, 1 and 2, so after an upload that ends in code 3 it stays open until the save that
     * follows reports back.
     */
    LoadingDialog loadingDialog;
    File file;
    Uri imageUri;

    /**
     * Re-encodes as JPEG until the encoded size is at most 100 KB or quality 0 has been tried,
     * then decodes it back. Width and height are unchanged, so the returned bitmap takes as much
     * memory as the input; only detail is lost.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        //创建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //将字节数组输出流转化为字节数组byte[]
        byte[] bytes = baos.toByteArray();
        // The loop starts at quality 90 and steps down by 10. For example, a 350 KB encoding at
        // 100 is retried at 90, then 80, and so on, stopping at the first result of 100 KB or
        // less. If even quality 0 is too big, the loop ends with optionLen at -10 and the
        // quality-0 bytes are decoded.
        int optionLen = 90;
        // Integer division rounds down, so an encoding of 100.9 KB counts as 100 and already
        // passes the check.
        int byteLen = bytes.length / 1024;
        while (byteLen > 100 && optionLen >= 0) {
            // Without the reset, the new encoding would be appended after the earlier bytes, and
            // both the size check and the final decode would see the two joined.
            baos.reset();
            //以JPEG格式按当前质量重新压缩，并放在baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, optionLen, baos);
            //该方法返回内存缓冲区的字节数组
            bytes = baos.toByteArray();
            optionLen -= 10;//每次都减少10
            byteLen = bytes.length / 1024;
        }
        //将二进制序列转换成位图
        return BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, null);
    }

    /**
     * First step of the guardian lookup. It posts the user id with the current year and term, then
     * scans the returned table for the first row whose class_name equals the record's class name
     * and hands that row's grade_id to loadStudentGuardian. An empty table, no matching row, a
     * non-zero code, a parse exception or a network failure each end in message 1, which closes
     * the dialog and shows the text.
     */
    private void loadClassInfo(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
        } else if (!loadingDialog.isShowing())
            loadingDialog.show();
        String my_url = ApiPaths.USER_CLASS_LIST;
        JSONObject jb_my = ApiRequests.buildCmdRequest(my_url);
        JSONObject param = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId(),
                "school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term());
        // The same timestamp is sent with the body and also fed into the signature, so both must
        // use this one value.
        String _sign_my = ApiRequests.currentDateTime();
        String _signString = ApiRequests.buildSignedBodyAt(_sign_my, ApiRequests.addCondition(jb_my, param));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jb_my, param).toString(), _sign_my, _signString).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String scode = JsonUtil.optString(jsonObject, "code");
                    // Code "0" means success. For any other code, the server's msg text is shown
                    // unchanged.
                    if (scode.equals("0")) {
                        HashMap<String, Integer> head = ApiRequests.parseColumnIndexMap(json);
                        String[][] body = ApiRequests.parseTable(head.size(), json);
                        DeYuBean deYuBean = null;
                        if (body != null) {
                            for (int j = 0; j < body.length; j++) {
                                String grade_id = ApiRequests.getCell(head, body, j, "grade_id");
                                String class_name = ApiRequests.getCell(head, body, j, "class_name");
                                // Class names are compared by exact string equality. The break
                                // keeps the first matching row.
                                if (classDetails.getClass_name().equals(class_name)) {
                                    deYuBean = new DeYuBean();
                                    deYuBean.setClass_name(class_name);
                                    deYuBean.setGrade_id(grade_id);
                                    break;
                                }
                            }
                            if (deYuBean != null) {
                                // This is called straight from the callback rather than through
                                // the handler, so the loading dialog stays open across both
                                // requests until the second one reports.
                                loadStudentGuardian(deYuBean);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                messageHandler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            messageHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Routes results from the network callbacks. A Handler built with no looper argument binds to
     * the looper of the thread constructing the activity, so these cases run where views may be
     * touched. The obj must match the cast for its code: a Student for 0, and a String for 1 and
     * 2. Code 3 carries nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    Student mStudent = (Student) msg.obj;
                    String telePhone = "";
                    // With guardian_mobile "111,222" only "111" is used. A single number is used
                    // whole. An empty value leaves telePhone empty, and the label then ends after
                    // the name and two spaces.
                    if (!TextUtils.isEmpty(mStudent.getGuardian_mobile())){
                        if (mStudent.getGuardian_mobile().contains(",")){
                            String[] mPhone = mStudent.getGuardian_mobile().split(",");
                            telePhone = mPhone[0];
                        }else {
                            telePhone = mStudent.getGuardian_mobile();
                        }
                    }
                    guardian_phone_text.setText(mStudent.getStudent_name() + "的家长  " + telePhone);
                    // When a number exists, call_phone opens SendSmsAct and send_sms dials, and
                    // each button's icon is set to match the action it now performs.
                    if (!TextUtils.isEmpty(telePhone)){
                        send_sms.setImageResource(R.drawable.tb_call);
                        call_phone.setImageResource(R.drawable.sms_message_normal);
                        // telePhone is reassigned above, so it is not effectively final. The
                        // lambda therefore captures this copy.
                        String finalTelePhone = telePhone;
                        call_phone.setOnClickListener(v -> {
                            // The SMS screen receives the record's dsp name, date and score, the
                            // current user's name, the student's name, and the field student's id
                            // under the teacher_id key.
                            Intent intent = new Intent(AssessmentProjectAct.this, SendSmsAct.class);
                            //类型，德育成果，发送短信传的值
                            intent.putExtra("type", "dycgcx");
                            intent.putExtra("teacher_id", student.getStudent_id());
                            intent.putExtra("teacher_name", application.getUserInfo().getName());
                            intent.putExtra("student_name", mStudent.getStudent_name());
                            intent.putExtra("dsp_name", classDetails.getDspName());
                            intent.putExtra("record_time", classDetails.getEva_date());
                            intent.putExtra("score", classDetails.getScore());
                            startActivity(intent);
                        });
                        send_sms.setOnClickListener(v -> PhoneCaller.callPhone(AssessmentProjectAct.this, finalTelePhone));
                    }else {
                        // With no number, both buttons switch to grey icons and no listeners are
                        // attached here.
                        send_sms.setImageResource(R.drawable.tb_call_hui);
                        call_phone.setImageResource(R.drawable.sms_message_hui);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // Used for every failure path and for "no data". It only closes the dialog and
                // shows the text; the screen stays open.
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    String msgText1 = (String) msg.obj;
                    Toast.makeText(AssessmentProjectAct.this, msgText1, Toast.LENGTH_LONG).show();
                    break;
                // Sent both after a successful delete and after a successful save, so either one
                // closes the screen.
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    String msgText2 = (String) msg.obj;
                    Toast.makeText(AssessmentProjectAct.this, msgText2, Toast.LENGTH_LONG).show();
                    AssessmentProjectAct.this.finish();
                    break;
                case 3:
                    // Sent only after a successful upload. saveAttachments runs here, after
                    // uploadAttachments has written the new ids into the shared photo items, so
                    // the saved list includes them.
                    saveAttachments();
                    break;
            }
        }
    };

    /**
     * Decodes in two passes. The first reads only the size. The second decodes with a whole-number
     * sample size that brings the longer side near 480 for landscape or 800 for portrait, and the
     * result then goes through compressBitmap. For example, 4000x3000 gives 4000/480 = 8.33, cut
     * to 8, about 500x375. 1080x1920 gives 1920/800 = 2.4, cut to 2, so 540x960. Square images and
     * images within the cap decode at full size. Returns null if the second decode fails.
     */
    public static Bitmap decodeSampledBitmap(final String pathString) {

        /** Decoding a bitmap from the local file */
        BitmapFactory.Options aBounds = new BitmapFactory.Options();

        // 只读取图片尺寸，不分配像素内存
        aBounds.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(pathString, aBounds);

        // This must be cleared, or the second decode would again return only bounds and no bitmap.
        aBounds.inJustDecodeBounds = false;

        // 按最大宽480或最大高800计算采样率
        int aScale = 1;

        int aWidth = aBounds.outWidth;
        int aHeight = aBounds.outHeight;

        float aMaxSize;
        if (aWidth > aHeight && aWidth > 480) {
            aMaxSize = 480;
            aScale = (int) (((float) aWidth) / aMaxSize);
        } else if (aWidth < aHeight && aHeight > 800) {
            aMaxSize = 800;
            aScale = (int) (((float) aHeight) / aMaxSize);
        }

        // Keeps the sample size at least 1 before it is handed to the decoder.
        if (aScale <= 0) {
            aScale = 1;
        }

        aBounds.inSampleSize = aScale;

        Bitmap aBitmap = BitmapFactory.decodeFile(pathString, aBounds);

        if (null != aBitmap) {
            return compressBitmap(aBitmap);
        } else {
            return null;
        }

    }

    /**
     * Brings the three slots in line with photos. Slot n is shown when photos has at least n
     * items. An item with a non-empty cache key is drawn by ImageLoader, scoped by the school id
     * and with a placeholder. Otherwise its path is used as a FileCacheManager key, retained, and
     * stored in the view's tag so the next refresh or onDestroy can release it. Slots past the
     * list's end are released and hidden. It must run after every change to photos.
     */
    private void updateImageViews() {
        if (photos.size() >= 1) {//显示第一张照片
            image_layout1.setVisibility(View.VISIBLE);

            // 如果PhotoItem已经有cacheKey，使用ImageLoader加载（最优先）
            if (photos.get(0).getCacheKey() != null && !photos.get(0).getCacheKey().isEmpty()) {
                // The ImageLoader branch sets no tag, so releasing first drops any path key this
                // slot still holds from an earlier local photo.
                releaseViewKey(image1);
                ImageLoader.getInstance().displayCached(AssessmentProjectAct.this, image1,
                    application.getSchool().getSchool_id(), photos.get(0).getCacheKey(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.school_public_img));
            }
            else {
                // 如果没有cacheKey，使用原来的加载方式
                String cacheKey1 = photos.get(0).path;

                // 释放旧的缓存键
                if (image1.getTag() != null) {
                    String oldKey = (String) image1.getTag();
                    FileCacheManager.getInstance().release(oldKey);
                }

                // The tag records the retained key, which lets a later refresh, releaseViewKey or
                // onDestroy release it.
                FileCacheManager.getInstance().retain(cacheKey1);
                image1.setTag(cacheKey1);

                try {
                    // 加载图片，加载完成后回调
                    Bitmap bitmap1 = FileCacheManager.getInstance().loadBitmap(cacheKey1, 0, 0,
                        (bitmap, key, args) -> onFirstImageLoaded(bitmap, key, args), cacheKey1);

                    // A non-null return is shown at once. On null, the placeholder background
                    // stays until onFirstImageLoaded, passed as the callback, sets an image.
                    if (bitmap1 != null) {
                        // 立即显示（可能是缓存）
                        image1.setImageBitmap(bitmap1);
                    } else {
                        // 显示占位图
                        image1.setBackgroundResource(R.drawable.school_public_img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // An empty list hides every slot, because the later slots need two and three items.
            releaseViewKey(image1);
            image_layout1.setVisibility(View.GONE);
        }

        // Same steps as the first slot, using index 1, image2 and onSecondImageLoaded.
        if (photos.size() >= 2) {//显示第二张照片
            image_layout2.setVisibility(View.VISIBLE);

            // 如果PhotoItem已经有cacheKey，使用ImageLoader加载
            if (photos.get(1).getCacheKey() != null && !photos.get(1).getCacheKey().isEmpty()) {
                releaseViewKey(image2);
                ImageLoader.getInstance().displayCached(AssessmentProjectAct.this, image2,
                    application.getSchool().getSchool_id(), photos.get(1).getCacheKey(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.school_public_img));
            } else {
                String cacheKey2 = photos.get(1).path;

                if (image2.getTag() != null) {
                    String oldKey = (String) image2.getTag();
                    FileCacheManager.getInstance().release(oldKey);
                }

                FileCacheManager.getInstance().retain(cacheKey2);
                image2.setTag(cacheKey2);

                try {
                    Bitmap bitmap2 = FileCacheManager.getInstance().loadBitmap(cacheKey2, 0, 0,
                        (bitmap, key, args) -> onSecondImageLoaded(bitmap, key, args), cacheKey2);

                    if (bitmap2 != null) {
                        image2.setImageBitmap(bitmap2);
                    } else {
                        image2.setBackgroundResource(R.drawable.school_public_img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            releaseViewKey(image2);
            image_layout2.setVisibility(View.GONE);
        }

        // Same steps as the first slot, using index 2, image3 and onThirdImageLoaded. Items past
        // the third are kept in photos but never shown.
        if (photos.size() >= 3) {//显示第三张照片
            image_layout3.setVisibility(View.VISIBLE);

            // 如果PhotoItem已经有cacheKey，使用ImageLoader加载
            if (photos.get(2).getCacheKey() != null && !photos.get(2).getCacheKey().isEmpty()) {
                releaseViewKey(image3);
                ImageLoader.getInstance().displayCached(AssessmentProjectAct.this, image3,
                    application.getSchool().getSchool_id(), photos.get(2).getCacheKey(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.school_public_img));
            } else {
                String cacheKey3 = photos.get(2).path;

                if (image3.getTag() != null) {
                    String oldKey = (String) image3.getTag();
                    FileCacheManager.getInstance().release(oldKey);
                }

                FileCacheManager.getInstance().retain(cacheKey3);
                image3.setTag(cacheKey3);

                try {
                    Bitmap bitmap3 = FileCacheManager.getInstance().loadBitmap(cacheKey3, 0, 0,
                        (bitmap, key, args) -> onThirdImageLoaded(bitmap, key, args), cacheKey3);

                    if (bitmap3 != null) {
                        image3.setImageBitmap(bitmap3);
                    } else {
                        image3.setBackgroundResource(R.drawable.school_public_img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            releaseViewKey(image3);
            image_layout3.setVisibility(View.GONE);
        }
    }

    /**
     * Second step of the guardian lookup. It asks for the grade's students with grade_no "0" and
     * an empty school_no for the current year and term. It builds a Student for each row whose
     * school_no equals that of the student from the intent. There is no break, so the last
     * matching row wins. A match sends message 0 with that Student; no match, an error code, an
     * exception or a failure sends message 1.
     */
    private void loadStudentGuardian(DeYuBean mBean){
        String my_url = "get_student_guardian_tel";
        JSONObject jb_my = ApiRequests.buildCmdRequest(my_url);
        JSONObject param = ApiRequests.buildJsonPairs("grade_no", "0",
                "grade_id", mBean.getGrade_id(), "school_no", "",
                "school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term());
        String _sign_my = ApiRequests.currentDateTime();
        String _signString = ApiRequests.buildSignedBodyAt(_sign_my, ApiRequests.addCondition(jb_my, param));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jb_my, param).toString(), _sign_my, _signString).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String scode = JsonUtil.optString(jsonObject, "code");
                    if (scode.equals("0")) {
                        HashMap<String, Integer> head = ApiRequests.parseColumnIndexMap(json);
                        String[][] body = ApiRequests.parseTable(head.size(), json);
                        // This local shadows the student field, which is why the comparison below
                        // names AssessmentProjectAct.this.student explicitly.
                        Student student = null;
                        if (body != null) {
                            for (int j = 0; j < body.length; j++) {
                                String class_name = ApiRequests.getCell(head, body, j, "class_name");
                                String student_id = ApiRequests.getCell(head, body, j, "student_id");
                                String student_name = ApiRequests.getCell(head, body, j, "student_name");
                                String seat_no = ApiRequests.getCell(head, body, j, "seat_no");
                                String mobile_number = ApiRequests.getCell(head, body, j, "mobile_number");
                                String school_no = ApiRequests.getCell(head, body, j, "school_no");
                                String account_id = ApiRequests.getCell(head, body, j, "account_id");
                                String guardian_mobile = ApiRequests.getCell(head, body, j, "guardian_mobile");
                                if (school_no.equals(AssessmentProjectAct.this.student.getSchool_no())) {
                                    student = new Student();
                                    student.setClass_name(class_name);
                                    student.setStudent_id(student_id);
                                    student.setStudent_name(student_name);
                                    student.setSeat_no(seat_no);
                                    student.setMobile_number(mobile_number);
                                    student.setSchool_no(school_no);
                                    student.setAccount_id(account_id);
                                    student.setGuardian_mobile(guardian_mobile);
                                }
                            }
                            if (student != null) {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = student;
                                messageHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                messageHandler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            messageHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Releases the FileCacheManager key held in a view's tag and clears the tag. A second call, or
     * a call on a slot drawn by ImageLoader, releases nothing more.
     */
    private void releaseViewKey(ImageView view) {
        if (view != null && view.getTag() != null) {
            FileCacheManager.getInstance().release((String) view.getTag());
            view.setTag(null);
        }
    }

    // 图片加载回调方法
    private void onFirstImageLoaded(Bitmap bitmap, String key, Object[] args) {
        // A null bitmap leaves the placeholder in place. key and args are not used.
        if (bitmap == null) return;
        image1.setImageBitmap(bitmap);
    }

    /**
     * Same as onFirstImageLoaded, but for the second slot.
     */
    private void onSecondImageLoaded(Bitmap bitmap, String key, Object[] args) {
        if (bitmap == null) return;
        image2.setImageBitmap(bitmap);
    }

    /**
     * Same as onFirstImageLoaded, but for the third slot.
     */
    private void onThirdImageLoaded(Bitmap bitmap, String key, Object[] args) {
        if (bitmap == null) return;
        image3.setImageBitmap(bitmap);
    }

    /**
     * 处理图片来源选择（拍照或从相册选择）
     * @param mPopup 底部菜单弹窗
     * @param position 选项位置（0：拍照，其他：从相册选择）
     */
    private void handleImageSourceChoice(BottomMenuPopup mPopup, int position) {
        Intent intent;
        if (position == 0) {

            // Both choices add a new photo, so codeIndex goes back to -1 and the editor's result
            // is appended instead of replacing a slot.
            codeIndex = -1;
            // Without camera permission, the request uses code 1, and onRequestPermissionsResult
            // starts the camera once it is granted. With permission, the camera starts now.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else
                launchCamera();
        } else {
            codeIndex = -1;
            // The picker answers on request code 1. onActivityResult then sends the chosen image
            // through the editor under code 2.
            intent = new Intent(this, SelectPhotoAct.class);
            intent.putExtra("type", "0");
            startActivityForResult(intent, 1);
        }
        // The popup closes whichever option was picked.
        mPopup.dismiss();
    }

    /**
     * 保存附件信息到服务器
     */
    private void saveAttachments() {
        // Reached directly from submit when there is nothing new to upload, or through message 3
        // after an upload. It sends eva_id, the teacher id and the joined key list. Success gives
        // message 2, which closes the screen; anything else gives message 1. It does not open the
        // loading dialog itself.
        String interfaceName = "save_eva_current_term_attachment";
        JSONObject request = ApiRequests.buildCmdRequest(interfaceName);

        // 构建附件字符串：用逗号分隔的缓存key列表
        StringBuilder attachmentBuilder = new StringBuilder();
        // A comma follows each key and the last comma is cut off, e.g. keys 11 and 12 give
        // "11,12". No photos give an empty string.
        for (int i = 0; i < photos.size(); i++) {
            attachmentBuilder.append(photos.get(i).getCacheKey());
            attachmentBuilder.append(",");
        }

        // 准备请求参数：评估ID、教师ID、附件列表
        JSONObject params = ApiRequests.buildJsonPairs("eva_id", classDetails.getEva_id(),
            "teacher_id", application.getUserInfo().getTeacher_id(),
            "attachment", attachmentBuilder.toString().substring(0, Math.max(0, attachmentBuilder.toString().length() - 1)));

        String timestamp = ApiRequests.currentDateTime();
        String signature = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.addCondition(request, params));

        // 发送请求到服务器
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(request, params).toString(), timestamp, signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        // 附件保存成功，向UI线程发送成功消息
                        Message message = new Message();
                        message.what = 2;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    } else {
                        // 保存失败，向UI线程发送错误消息
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 响应解析失败，发送错误消息
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // 网络请求失败，发送错误消息
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Fills the labels from classDetails and turns the attachment string into photo items that
     * carry only a cache key; for example, "11,12" gives two items. An empty string adds none. If
     * there are more than three keys, all are kept and later saved, but only three are shown, and
     * add_image then refuses more.
     */
    private void bindData(){
        date_text.setText(DateUtils.formatChineseMonthDay(classDetails.getEva_date()));
        dsp_text.setText(classDetails.getDspName());
        sore_text.setText(classDetails.getScore());
        perType_text.setText(classDetails.getEva_user_name());
        if (classDetails.getAttachment().length() > 0){
            String[] url = classDetails.getAttachment().split(",");
            for (String s : url) {
                PhotoItem photoItem = new PhotoItem();
                photoItem.setCacheKey(s);
                photos.add(photoItem);
            }
        }
        updateImageViews();
    }

    /**
     * Binds the view fields and routes the add, edit, delete, delete_btn and submit clicks to
     * onClick. call_phone and send_sms are left for the handler to wire. It must run before
     * bindData, which writes to these views.
     */
    private void initViews(){
        date_text = (TextView) findViewById(R.id.date_text);
        dsp_text = (TextView) findViewById(R.id.dsp_text);
        sore_text = (TextView) findViewById(R.id.sore_text);
        perType_text = (TextView) findViewById(R.id.perType_text);
        ImageView add_image = (ImageView) findViewById(R.id.add_image);
        add_image.setOnClickListener(this);
        image1 = (ImageView) findViewById(R.id.image1);
        image1.setOnClickListener(this);
        ImageView delete_image1 = (ImageView) findViewById(R.id.delete_image1);
        delete_image1.setOnClickListener(this);
        image_layout1 = (RelativeLayout) findViewById(R.id.image_layout1);
        image2 = (ImageView) findViewById(R.id.image2);
        image2.setOnClickListener(this);
        ImageView delete_image2 = (ImageView) findViewById(R.id.delete_image2);
        delete_image2.setOnClickListener(this);
        image_layout2 = (RelativeLayout) findViewById(R.id.image_layout2);
        image3 = (ImageView) findViewById(R.id.image3);
        image3.setOnClickListener(this);
        ImageView delete_image3 = (ImageView) findViewById(R.id.delete_image3);
        delete_image3.setOnClickListener(this);
        image_layout3 = (RelativeLayout) findViewById(R.id.image_layout3);

        guardian_phone_text = (TextView) findViewById(R.id.guardian_phone_text);
        call_phone = (ImageView) findViewById(R.id.call_phone);
        send_sms = (ImageView) findViewById(R.id.send_sms);
        TextView delete_btn = (TextView) findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);
        TextView submit_text = (TextView) findViewById(R.id.submit_text);
        submit_text.setOnClickListener(this);
    }
    /**
     * Ordered list behind the three slots: index n shows in slot n+1 and is the index used by the
     * delete and edit clicks. Items from the server carry a cache key; new ones carry a local path
     * and no key until the upload sets one.
     */
    List<PhotoItem> photos = new ArrayList<>();//已加载和从相机/相册新选择的图片

    /**
     * Uploads only the new photos. mPhotos holds the same objects as photos, so the ids set here
     * show up in photos as well. The signed JSON, the timestamp and the signature go as text
     * parts, plus one JPEG part per file. On code 0 it assigns the ids and sends message 3;
     * otherwise it sends message 1.
     */
    private void uploadAttachments(List<PhotoItem> mPhotos){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
        } else if (!loadingDialog.isShowing())
            loadingDialog.show();
        String interfaceName = "attachment_upload";
        JSONObject request = ApiRequests.buildCmdRequest(interfaceName);
        JSONObject params = ApiRequests.buildJsonPairs("teacher_id",
                application.getUserInfo().getTeacher_id(),
                "path", "deyu",
                "file_type", "3",
                "path_folder_date", "1");

        String timestamp = ApiRequests.currentDateTime();
        String signature = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.addCondition(request, params));
        Map<String, RequestBody> map = new HashMap<>();
        for (int i = 0; i < mPhotos.size(); i++) {
            // The path is the cache-folder copy written in onActivityResult when resampling
            // succeeded; otherwise it is the path returned by the editor.
            File file = new File(mPhotos.get(i).getPath());
            RequestBody requestFile11 = RequestBody.create(MediaType.parse("image/jpeg"), file);

            // For i = 0 and a file named a.jpg, the key is file0";filename="a.jpg, so the file
            // name goes into the part header. The index keeps two files with the same name from
            // overwriting each other in the map.
            map.put("file" + i + "\";filename=\"" + file.getName(), requestFile11);
        }
        RequestBody body1 = RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(request, params).toString());
        RequestBody body2 = RequestBody.create(MediaType.parse("text/plain"), timestamp);
        RequestBody body3 = RequestBody.create(MediaType.parse("text/plain"), signature);


        ScalarApiClient.getInstance().getApi().uploadFiles(body1, body2, body3, map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        // Ids are matched to photos by position: with two new photos, "31,32"
                        // gives the first 31 and the second 32. If there are fewer ids than
                        // photos, the index error is caught below and ends as message 1.
                        String idString = JsonUtil.optString(jsonObject, "last_insert_id");
                        String[] idArray = idString.split(",");
                        for (int i = 0; i < mPhotos.size(); i++) {
                            mPhotos.get(i).setCacheKey(idArray[i]);
                        }
                        // These items are still in photos, so the save started by message 3 sends
                        // a key for every photo.
                        Message message = new Message();
                        message.what = 3;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * 删除考评记录
     * 从服务器删除当前的考评记录
     */
    public void deleteEvaluation(){
        // 显示加载对话框
        if (loadingDialog == null) {
            // Same lazy dialog setup as the other requests; it is closed when the handler gets
            // code 1 or 2.
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
        } else if (!loadingDialog.isShowing())
            loadingDialog.show();

        // 构建删除请求
        String interfaceName = "del_Eva_Data_m";
        // Built with buildDyRequest and "appendData", whereas the other requests here use
        // buildCmdRequest.
        JSONObject request = ApiRequests.buildDyRequest("appendData", interfaceName);

        // 准备请求参数：评估用户ID、评估ID
        JSONObject params = ApiRequests.buildJsonPairs("eva_user_id", application.getUserInfo().getUserName(), "eva_id", classDetails.getEva_id());

        // The params send the current user's getUserName value as eva_user_id, with the record's
        // eva_id.
        String timestamp = ApiRequests.currentDateTime();
        String signature = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.addCondition(request, params));

        // 发送删除请求到服务器
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(request, params).toString(), timestamp, signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String code = JsonUtil.optString(jsonObject, "code");
                    // On success, message 2 shows the server's text and closes the screen.
                    // Deletion starts as soon as delete_btn is clicked.
                    if (code.equals("0")) {
                        // 删除成功，向UI线程发送成功消息
                        Message message = new Message();
                        message.what = 2;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    } else {
                        // 删除失败，向UI线程发送错误消息
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 响应解析失败，发送错误消息
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // 网络请求失败，发送错误消息
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });

    }

    /**
     * 启动相机拍照
     * 创建临时文件保存照片，并启动系统相机应用
     */
    public void launchCamera() {
        //创建拍照存储的图片文件
        Intent bintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        // 启动相机应用并传入通过FileProvider获取的输出Uri
        bintent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "xzd.xiaozhida.com.provider", file));//定义输出的图片Uri
        // Request code 0 routes the camera's result to the first case of onActivityResult.
        startActivityForResult(bintent, 0);
    }

    /**
     * 记录当前要重新拍摄或选择图片的位置索引
     * -1 表示新增图片，其他值表示要替换的位置
     */
    int codeIndex = -1;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes form a chain: 0 (camera) and 1 (picker) both open NewGraffitiAct under code 2,
        // and code 2 shrinks the edited image and then adds it to photos or replaces a slot.
        switch(requestCode){
            case 0:
                if (resultCode == RESULT_OK){
                    Intent intent1 = new Intent("com.android.camera.action.CROP");
                    intent1.setDataAndType(imageUri, "image/*");
                    intent1.putExtra("scale", true);
                    intent1.putExtra("output", imageUri);
                    Intent intentBc = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intentBc.setData(imageUri);
                    this.sendBroadcast(intentBc);
                    // Only the path is set, with no cache key, so submit treats this photo as new
                    // and uploads it.
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setPath(file.getPath());
                    Intent intent = new Intent(this, NewGraffitiAct.class);

                    intent.putExtra("image", photoItem);
                    this.startActivityForResult(intent, 2);
                }
                break;
            case 1:
                // A cancelled pick with no data returns here. A result whose item has no path is
                // also ignored below.
                if (data == null)
                    return;
                PhotoItem photoItem = (PhotoItem) data.getSerializableExtra("image");
                if (photoItem.getPath() == null)
                    return;
                Intent intent1 = new Intent(this, NewGraffitiAct.class);
                intent1.putExtra("image", photoItem);
                startActivityForResult(intent1, 2);
                break;
            case 2:
                if (data == null)
                    return;
                try {
                    // The sampled and recompressed image goes to a file of the same name in the
                    // cache folder, and the edited or picked file is left as it is. uploadAttachments
                    // later sends this smaller version by its path.
                    // Any exception here is only logged, and the photo is still added below.
                    Bitmap bitmap = decodeSampledBitmap(((PhotoItem) data.getSerializableExtra("image")).getPath());
                    if (bitmap != null) {
                        //防止被压缩过小，影响上传时画质
                        File f = new File(getCacheDir(), new File(((PhotoItem) data.getSerializableExtra("image")).getPath()).getName());
                        if (!f.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            f.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(f);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        ((PhotoItem) data.getSerializableExtra("image")).setPath(f.getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PhotoItem photoItem1 = (PhotoItem) data.getSerializableExtra("image");
                // A result with no path changes nothing, and codeIndex keeps its value.
                if (photoItem1.getPath() != null) {
                    // codeIndex is set by the image clicks. Replacing index 1 removes item 1 and
                    // inserts the new item at 1, so the order of the slots is kept. Resetting it
                    // to -1 makes the next result append.
                    if (codeIndex != -1) {
                        photos.remove(codeIndex);
                        photos.add(codeIndex, photoItem1);
                        codeIndex = -1;
                    } else
                        photos.add(photoItem1);
                    updateImageViews();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.submit_text:
                // With no photos the screen closes without saving, unless the record had
                // attachments: then saveAttachments sends an empty list so the deleted ones go.
                if (photos.size() > 0 || classDetails.getAttachment().length() > 0) {
                    List<PhotoItem> mgPhoto = new ArrayList<>();
                    for (int i = 0; i < photos.size(); i++) {
                        // A cache key means the photo already exists on the server; a photo with
                        // only a path is new and is copied into mgPhoto for upload. It keeps its
                        // place in photos, and a successful upload sets its key there.
                        if (photos.get(i).getCacheKey() == null && photos.get(i).getPath() != null) {
                            mgPhoto.add(photos.get(i));
                        }
                    }
                    if (mgPhoto.size() > 0)
                        uploadAttachments(mgPhoto);
                    else
                        saveAttachments();
                } else {
                    finish();
                }
                break;
            // Deleting by position shifts the rest: removing the first of three moves the old
            // second photo into slot one. The refresh then hides the last slot and releases its
            // key.
            case R.id.delete_image1:// 删除第一张图片
                photos.remove(0);
                updateImageViews();
                break;
            case R.id.delete_image2:// 删除第二张图片
                photos.remove(1);
                updateImageViews();
                break;
            case R.id.delete_image3:// 删除第三张图片
                photos.remove(2);
                updateImageViews();
                break;
            // codeIndex marks this slot, so the editor's result replaces index 0 instead of adding
            // a photo.
            case R.id.image1:// 点击第一张图片重新编辑
                codeIndex = 0;
                intent = new Intent(this, NewGraffitiAct.class);
                intent.putExtra("image", photos.get(codeIndex));
                startActivityForResult(intent, 2);
                break;

            case R.id.image2:// 点击第二张图片重新编辑
                codeIndex = 1;
                intent = new Intent(this, NewGraffitiAct.class);
                intent.putExtra("image", photos.get(codeIndex));
                startActivityForResult(intent, 2);
                break;

            case R.id.image3:// 点击第三张图片重新编辑
                codeIndex = 2;
                intent = new Intent(this, NewGraffitiAct.class);
                intent.putExtra("image", photos.get(codeIndex));
                startActivityForResult(intent, 2);
                break;
            case R.id.add_image:
                // The cap matches the three slots. Past it, only a toast is shown.
                if (photos.size() >= 3) {
                    Toast.makeText(AssessmentProjectAct.this, "已达最大选中量!", Toast.LENGTH_LONG).show();
                } else {
                    BottomMenuPopup mPopup = new BottomMenuPopup(AssessmentProjectAct.this);
                    mPopup.setClippingEnabled(false);
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    View rootView = getWindow().getDecorView();
                    int contentViewTop = rootView.getHeight();
                    int visibleHeight = rect.bottom;
                    // The offset is the part of the window below the visible frame. For example, a
                    // decor height of 2340 and a visible bottom of 2214 lift the popup by 126 px.
                    int mPopupBottom = contentViewTop - visibleHeight;
                    mPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, mPopupBottom);
                    // handleImageSourceChoice dismisses the popup after the choice is made.
                    mPopup.setOnOptionSelectedListener(position -> handleImageSourceChoice(mPopup, position));
                }
                break;
            case R.id.delete_btn:
                deleteEvaluation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras must be read before initViews, bindData and loadClassInfo, which use
        // classDetails and student. bindData fills photos before the guardian lookup starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moral_ducation_assessment_project);
        classDetails = (ClassDetails) getIntent().getSerializableExtra("class_detail");
        student = (Student) getIntent().getSerializableExtra("studentModel");
        setTitleText("考评内容详情");
        initViews();
        bindData();
        loadClassInfo();
    }

    @Override
    protected void onDestroy() {
        // Releases the keys retained by any path-loaded slots, so FileCacheManager is not left
        // holding them after the screen is gone.
        releaseViewKey(image1);
        releaseViewKey(image2);
        releaseViewKey(image3);
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 1 matches the camera permission request in handleImageSourceChoice. Below Android
        // M, permissions are granted at install, so nothing runs here. An empty result, such as a
        // cancelled dialog, shows the failure toast.
        switch (requestCode) {
            case 1: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // grantResults为int类型，取grantResults[0]即代表申请的第一个权限
                    // 当grantResults[0]为0的时候就获取权限，如不为0则获取权限失败
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
                    } else {
                        launchCamera();
                    }
                }
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
