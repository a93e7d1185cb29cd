/*
 * Lets the user draw red freehand strokes over a photo and hands the result back to the calling
 * screen. The photo comes from the PhotoItem in the "image" extra. When the item has a cache key,
 * the photo is downloaded by attachment id; otherwise it is decoded from its local path. Both
 * routes end in setupDrawing, which builds a screen-fitted editable copy and wires touch drawing
 * onto it. Save writes that copy to external storage and returns a new PhotoItem with result code
 * 2, while the back3 button and the Back key return the untouched item with the same code.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.ApiRequests;
import app.util.StatusBarUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.image.ImageLoader;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

/**
 * 实现图片涂抹功能
 */
public class NewGraffitiAct extends BaseAct implements View.OnClickListener {
    File imageFile;
    Button cancelButton,saveButton,submitButton;
    ImageView imageView;
    TextView titleView;
    private Paint paint;
    /**
     * originalBitmap holds the decoded source. editBitmap is the scaled working copy that strokes
     * are drawn into and that save writes out.
     */
    private Bitmap originalBitmap, editBitmap;
    /**
     * canvas and paint are created in setupDrawing and used by the touch listener, so they stay
     * null until an image has loaded.
     */
    private Canvas canvas;
    PhotoItem imageInfo;

    /**
     * Receives what 0 from the download callback once originalBitmap is set, so drawing setup runs
     * on the thread that created this handler. A bitmap left null by bytes that would not decode
     * shows a toast, and the screen closes two seconds later so the message can be read.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                editBitmap = originalBitmap;
                if (editBitmap != null) {
                    setupDrawing();
                } else {
                    Toast.makeText(NewGraffitiAct.this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(NewGraffitiAct.this::closeActivity, 2 * 1000);
                }
            }
        }
    };

    private void closeActivity() {
        finish();
    }

    /**
     * Scales by the smaller of the display-to-image ratios, so the whole image fits the screen
     * with its aspect ratio kept. Example: a 2000x1000 image on a 1080x1920 display gives
     * widthScale 0.54 and heightScale 1.92, so 0.54 is used and the result is 1080x540. A 500x500
     * image on the same display is enlarged by 2.16 to 1080x1080.
     */
    private Bitmap scaleBitmap(Bitmap originalBitmap) {
        int originalHeight = originalBitmap.getHeight();
        int originalWidth = originalBitmap.getWidth();
        Point point = new Point();

        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        int deviceHeight = point.y;
        int deviceWidth = point.x;
        float widthScale = ((float) deviceWidth) / ((float) originalWidth);

        Matrix matrix = new Matrix();
        float heightScale = ((float) deviceHeight) / ((float) originalHeight);
        float minScale = Math.min(heightScale, widthScale);
        matrix.postScale(minScale, minScale);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        submitButton = (Button) findViewById(R.id.back3);
        submitButton.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.back);
        cancelButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title1);
        titleView.setText("编辑图片");
        imageView = (ImageView) findViewById(R.id.img);
        // Any exception here, including a missing "image" extra that leaves imageInfo null, closes
        // the screen at once.
        try {
            // With a cache key the image is fetched from the server, and loading finishes later
            // through the download callback and uiHandler.
            if (imageInfo.getCacheKey() != null) {
                loadAttachment(imageInfo.getCacheKey());
            } else {
                // decodeStream returns null for data it cannot decode, and an IOException also
                // leaves originalBitmap null; both cases reach the toast-and-close branch below.
                imageFile = new File(imageInfo.getPath());
                //对资源的引用
                try (FileInputStream fis = new FileInputStream(imageFile.getPath())) {
                    originalBitmap = BitmapFactory.decodeStream(fis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editBitmap = originalBitmap;
                if (editBitmap != null) {
                    setupDrawing();
                } else {
                    Toast.makeText(this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(NewGraffitiAct.this::finish, 2 * 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 设置画笔
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupDrawing() {
        // The copy is a mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable
        // bitmap; originalBitmap itself stays unchanged.
        editBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editBitmap = scaleBitmap(editBitmap);
        canvas = new Canvas(editBitmap);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);
        canvas.drawBitmap(editBitmap, new Matrix(), paint);
        imageView.setImageBitmap(editBitmap);
        // Touch coordinates on the ImageView are used directly as pixel coordinates in editBitmap.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            int lastX;
            int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only the start point is stored on press, so a single tap draws nothing.
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        break;
                    // Each move event draws one straight segment from the previous point, chaining
                    // the segments into a stroke. It then resets the image so the new pixels show.
                    case MotionEvent.ACTION_MOVE:
                        int ex = (int) event.getX();
                        int ey = (int) event.getY();
                        canvas.drawLine(lastX, lastY, ex, ey, paint);
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        imageView.setImageBitmap(editBitmap);
                        break;
                }
                // Returning true consumes ACTION_DOWN, which keeps the following move events
                // coming to this listener.
                return true;
            }
        });
    }
    /**
     * 修改状态栏颜色
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.My_bg_mian_color));
    }

    @Override
    public void onClick(View v) {
        Intent it;
        String fileName;
        switch (v.getId()) {
            // Returns the item it received, unedited, with result code 2.
            case R.id.back3:
                it = new Intent(this, ApplyAct.class);
                it.putExtra("image", imageInfo);
                setResult(2, it);
                finish();
                break;
            case R.id.save:
                // There is nothing to save until an image has loaded.
                if (editBitmap == null) {
                    break;
                }
                // The name is built from the external storage root and the current time in
                // milliseconds, so each save gets a new file.
                fileName= Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".jpg";
                saveBitmapToFile(fileName);
                // saveBitmapToFile swallows its errors and deletes the file on failure, so
                // existence is the only success signal here.
                if (!new File(fileName).exists()) {
                    Toast.makeText(this, "图片保存失败!", Toast.LENGTH_LONG).show();
                    break;
                }
                // The returned item carries only the new path, not the original cache key.
                PhotoItem savedItem=new PhotoItem();
                savedItem.setPath(fileName);
                it = new Intent(this, ApplyAct.class);
                it.putExtra("image", savedItem);
                setResult(2, it);
                finish();
                break;
            case R.id.back:
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greffiti);
        new ImageLoader();
        // The extra must hold a serialized PhotoItem, because initViews reads it straight away.
        imageInfo = (PhotoItem) getIntent().getSerializableExtra("image");
        initViews();
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The Back key returns the original item with result code 2, the same as the back3
            // button.
            case KeyEvent.KEYCODE_BACK:
                Intent it = new Intent(this, ApplyAct.class);
                it.putExtra("image", imageInfo);
                setResult(2, it);
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // 获取图片
    public void loadAttachment(String lastKey) {
        // Asks the server for the attachment bytes with an "attachment_download" command keyed by
        // attachment_id and signed with the current date-time.
        JSONObject jo = ApiRequests.buildCmdRequest("attachment_download");
        JSONObject jo2 = ApiRequests.buildJsonPairs(
                "attachment_id", lastKey);

        String sign2 = ApiRequests.buildSignedBodyAt(ApiRequests.currentDateTime(),
                ApiRequests.addCondition(jo, jo2));
        // Posts three text/plain parts: the request JSON, a date-time string and the signature.
        Call<ResponseBody> call = ScalarApiClient.getInstance().getApi().uploadFile(
                RequestBody
                        .create(MediaType.parse("text/plain"), ApiRequests.addCondition(jo, jo2).toString()),
                RequestBody.create(MediaType.parse("text/plain"),
                        ApiRequests.currentDateTime()),
                RequestBody.create(MediaType.parse("text/plain"),
                        sign2));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call,
                                  Throwable t) {
                // Log error here since request failed
                t.printStackTrace();
                // A network failure closes the screen without any message.
                finish();
            }

            @Override
            public void onResponse(
                    Call<ResponseBody> call,
                    Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // A 200 response body is read fully into memory and decoded; any other
                        // code closes the screen.
                        byte[] reader = response.body().bytes();
                        originalBitmap = BitmapFactory
                                .decodeByteArray(reader, 0, reader.length);
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
    }
    /**
     * 保存图片
     */
    public void saveBitmapToFile(String fileName){
        // The file is created if it is missing and overwritten if it exists. On an IOException the
        // partial file is deleted.
        File file = new File(fileName);
        if(file.exists() == false){
            try {
                file.createNewFile();
                FileOutputStream fos=new FileOutputStream(file);
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                editBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }else{
            try {
                FileOutputStream fos=new FileOutputStream(file);
                editBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
    }
}
