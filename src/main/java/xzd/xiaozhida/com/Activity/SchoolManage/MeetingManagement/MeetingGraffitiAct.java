/*
 * Lets the user draw red freehand lines over the image passed as the "image" PhotoItem, then hand
 * back the edited copy. Local paths are decoded at once. Paths starting with "http" are downloaded
 * on a worker thread, which stores sourceBitmap and posts message 0 so loadHandler continues on
 * the main thread. initDrawing copies and scales the bitmap to the screen, binds a Canvas to it
 * and draws touch strokes there, marking the item as changed. Save writes drawBitmap to external
 * storage and returns a new PhotoItem through setResult before finishing.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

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
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.util.StatusBarUtil;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class MeetingGraffitiAct extends BaseAct implements View.OnClickListener {
    //加载
    private Handler loadHandler = new Handler() {
        private void closeActivity() {
            finish();
        }
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                drawBitmap = sourceBitmap;
                if (drawBitmap != null) {
                    initDrawing();
                } else {
                    Toast.makeText(MeetingGraffitiAct.this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(this::closeActivity, 2000);
                }
            }
        }
    };

    /**
     * Scales uniformly by the smaller of screen width over bitmap width and screen height over
     * bitmap height, keeping the aspect ratio; photoWidth holds the height and photoHeight the
     * width. For example, a 2000×1000 bitmap on a 1080×1920 screen gives 0.54 and 1.92, so it
     * becomes 1080×540. Smaller images are enlarged the same way.
     */
    private Bitmap scaleToScreen(Bitmap filterBitmap) {
        int photoWidth = filterBitmap.getHeight();
        int photoHeight = filterBitmap.getWidth();
        //设置缩放比例
        Point point = new Point();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        float bitmap_x = (float) width / photoHeight;
        float bitmap_y = (float) height / photoWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(bitmap_y < bitmap_x ? bitmap_y : bitmap_x, bitmap_y < bitmap_x ? bitmap_y : bitmap_x);
        return Bitmap.createBitmap(filterBitmap, 0, 0, filterBitmap.getWidth(), filterBitmap.getHeight(), matrix, true);
    }

    /**
     * sourceBitmap is the decoded original. drawBitmap is the scaled copy that canvas draws into
     * and that Save writes out.
     */
    private Bitmap sourceBitmap, drawBitmap;
    private Canvas canvas;
    private Paint paint;
    Button btnBack, btnSave, btnCancel;
    ImageView imageView;
    File imageFile;
    PhotoItem imageItem;

    private void initViews() {
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_camera_cancel);
        btnCancel.setOnClickListener(this);
        imageView = findViewById(R.id.img_picture);
        // The length check guards the substring call. A path beginning with "http" is fetched in
        // the background; anything else is read as a local file.
        if (imageItem.getPath().length()>4&&imageItem.getPath().substring(0, 4).equals("http"))
            downloadImageAsync(imageItem.getPath());
        else {
            imageFile = new File(imageItem.getPath());
            try (FileInputStream fis = new FileInputStream(imageFile.getPath())) {
                sourceBitmap = BitmapFactory.decodeStream(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For a local file the bitmap is ready now, so drawing starts here instead of through
            // loadHandler.
            drawBitmap = sourceBitmap; //木有从网络下载数据，直接给drawbitmap设置值
            if (drawBitmap != null) {
                initDrawing();
            } else {
                Toast.makeText(this, "当前图片无法获取!", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(this::finish, 2000);
            }
        }

    }

    /**
     * Runs on the thread started by downloadImageAsync. IO failures are logged and leave
     * sourceBitmap null, and message 0 is sent either way, so the main thread decides what to
     * show.
     */
    private void downloadBitmap(String downloadPath) {
        try {
            URL url = null;
            try {
                url = new URL(downloadPath);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            sourceBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadHandler.sendEmptyMessage(0);
    }

    //初始化画布及画笔
    @SuppressLint("ClickableViewAccessibility")
    private void initDrawing() {
        //初始化画布
        drawBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawBitmap = scaleToScreen(drawBitmap);
        canvas = new Canvas(drawBitmap);

        //初始化画笔
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);

        //绘制图片到画布上
        Matrix matrix = new Matrix();
        canvas.drawBitmap(drawBitmap, matrix, paint);
        imageView.setImageBitmap(drawBitmap);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            // The last touch point is kept between events, so each move draws a segment joined to
            // the previous one.
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // A press only records the start point; nothing is drawn until the finger
                    // moves.
                    case MotionEvent.ACTION_DOWN:
                        //获取坐标
                        int dowmX = (int) event.getX();
                        int dowmY = (int) event.getY();
                        //记录下坐标位置
                        lastX = dowmX;
                        lastY = dowmY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //获取坐标
                        int moveX = (int) event.getX();
                        int moveY = (int) event.getY();
                        //开始绘制
                        canvas.drawLine(lastX, lastY, moveX, moveY, paint);
                        //记录当前坐标
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        //实时更新图片
                        imageView.setImageBitmap(drawBitmap);
                        // The uploaded flag marks the image as edited. Save returns a result only
                        // when it is set.
                        imageItem.setUploaded(true);
                        break;
                }
                return true;
            }

        });
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.Gray));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graff_book);
        // initViews reads imageItem, so imageItem must be set first.
        imageItem = (PhotoItem) getIntent().getSerializableExtra("image");
        initViews();
    }

    public void downloadImageAsync(final String url) {
        new Thread(() -> downloadBitmap(url)).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //退出
            case R.id.btn_graffiti_exit:
            case R.id.btn_camera_cancel:
            case R.id.btn_back:
                finish();
                break;
            //保存
            case R.id.btn_save:
                // With no strokes drawn, Save just finishes without a result. The file name is the
                // current time in milliseconds, and saveBitmapToFile writes PNG data into it.
                if (imageItem.isUploaded()) {
                    String path = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";
                    saveBitmapToFile(path);
                    // saveBitmapToFile logs errors instead of throwing and deletes a partial file,
                    // so checking that the file exists is the success check.
                    if (!new File(path).exists()) {
                        Toast.makeText(this, "图片保存失败!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The new item copies the original's metadata but points at the saved file,
                    // unchecked and marked uploaded.
                    PhotoItem imageItem2 = new PhotoItem();
                    imageItem2.setCacheKey(imageItem.getCacheKey());
                    imageItem2.setThumbPath(imageItem.getThumbPath());
                    imageItem2.setUrl(imageItem.getUrl());
                    imageItem2.setDescription(imageItem.getDescription());
                    imageItem2.setTag(imageItem.getTag());
                    imageItem2.setOwner(imageItem.getOwner());
                    imageItem2.setFolder(imageItem.getFolder());
                    imageItem2.setLabel(imageItem.getLabel());
                    imageItem2.setMimeType(imageItem.getMimeType());
                    imageItem2.setChecked(false);
                    imageItem2.setUploaded(true);
                    imageItem2.setPath(path);
                    // The subtitle keeps the leading slash: a path ending ".../123.jpg" gives
                    // "/123.jpg".
                    imageItem2.setSubtitle(imageItem2.getPath().substring(imageItem2.getPath().lastIndexOf("/")));
                    Intent intent = new Intent(MeetingGraffitiAct.this, MeetingPreviewPictureAct.class);
                    intent.putExtra("image", imageItem2);
                    intent.putExtra("imageitems", imageItem);
                    // Result code 0 carries the edited item under "image" and the original under
                    // "imageitems".
                    setResult(0, intent);

                }
                finish();

                break;
        }
    }

    /**
     * Overwrites an existing file; PNG ignores the quality value 100. Write errors are logged and
     * the incomplete file is removed.
     */
    public void saveBitmapToFile(String path) {
        File file = new File(path);
        //将要保存图片的路径
        try {
            if (!file.exists()) {
                file.createNewFile();
                OutputStream bos = new FileOutputStream(file);
                drawBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.close();
            } else {
                OutputStream bos = new FileOutputStream(file);
                drawBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the file lets the caller's exists check report the failure.
            file.delete();
        }

    }


}
