/*
 * Lets the user draw red freehand lines over one image and returns a PhotoItem to the caller with
 * result code 2. The image comes from the "image" extra. A path starting with "http" is downloaded
 * on a worker thread and reported to the handler as message 0, while any other path is decoded
 * from file directly. Either way, setupDrawing makes a screen-sized copy that touch moves draw on.
 * Save writes that copy to a new file through saveBitmap and returns its path, confirm returns the
 * item's path, and back returns the item unchanged; cancel closes without a result.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.util.StatusBarUtil;

import app.image.ImageLoader;

import cache.CacheFiles;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class GraffitiAct extends BaseAct implements View.OnClickListener{

    TextView titleView;
    Button confirmButton;
    Button saveButton;
    Button cancelButton;
    PhotoItem imageItem;

    File file;
    ImageView imageView;
    /**
     * The decoded source image; it is left untouched, so drawing happens only on editBitmap.
     */
    private Bitmap            originalBitmap;
    /**
     * The screen-scaled copy that canvas draws into and imageView shows; saveBitmap writes it out.
     */
    private Bitmap            editBitmap;
    private Canvas            canvas;
    private Paint             paint;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 arrives after every download attempt. A null bitmap here means the
                    // URL, the connection or the decoding failed, and the screen closes two
                    // seconds later.
                    editBitmap = originalBitmap;
                    if (editBitmap != null)
                        setupDrawing();
                    else {
                        Toast.makeText(GraffitiAct.this,"当前图片无法获取!",Toast.LENGTH_LONG).show();
                        new Handler().postDelayed(() -> closeActivity(), 2000);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    private void closeActivity(){
        finish();
    }

    /**
     * Scales by the smaller of the two screen-to-image ratios so the whole image fits and keeps
     * its aspect ratio. A 4000x3000 image on a 1080x1920 screen uses 0.27 and becomes 1080x810,
     * while a 540x960 image is enlarged by 2 to 1080x1920.
     */
    private Bitmap scaleToScreen(Bitmap originalBitmap){
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        int windowWidth = point.x;
        int windowHeight = point.y;

        Matrix matrix = new Matrix();
        float scaleWidth = ((float)windowWidth) / width; //缩放率-长
        float scaleHeight = ((float)windowHeight) / height; //缩放率-高
        float scale = Math.min(scaleWidth, scaleHeight); //取小的一边
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("编辑图片");

        imageView = (ImageView) findViewById(R.id.image);
        // A path longer than four characters that starts with "http" counts as remote. Anything
        // else is read as a local file path, synchronously on this thread.
        if (imageItem.getPath().length() > 4 && imageItem.getPath().substring(0, 4).equals("http")) {
            loadImageFromUrl(imageItem.getPath());
        } else {
            file = new File(imageItem.getPath());
            try (FileInputStream in = new FileInputStream(file.getPath())) {
                originalBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A missing or undecodable file leaves originalBitmap null; the user is told and the
            // screen closes after two seconds.
            if (originalBitmap != null){
                setupDrawing();
            }else {
                Toast.makeText(this,"当前图片无法获取!",Toast.LENGTH_LONG).show();
                new Handler().postDelayed(() -> GraffitiAct.this.closeActivity(), 2000);
            }
        }
    }

    /**
     * Runs on the worker thread started by loadImageFromUrl and always ends with message 0, so the
     * main thread decides whether drawing can start.
     */
    private void downloadBitmap(String url) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // originalBitmap is written here on the worker thread and read by the handler once
            // message 0 arrives.
            originalBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupDrawing() {
        // A mutable ARGB_8888 copy is made because a Canvas draws only into a mutable bitmap; the
        // copy is then scaled to fit the screen.
        editBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editBitmap = scaleToScreen(editBitmap); //wh变成和手机一样
        canvas = new Canvas(editBitmap);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);
        canvas.drawBitmap(editBitmap, new Matrix(), paint);
        imageView.setImageBitmap(editBitmap);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            // The last touch point, in view coordinates, from which the next segment starts.
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int newX = (int) event.getX();
                        int newY = (int) event.getY();
                        canvas.drawLine(lastX, lastY, newX, newY, paint);
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        imageView.setImageBitmap(editBitmap);
                        break;
                }
                // Returning true keeps the view receiving the move events that follow a down
                // event.
                return true;
            }
        });
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // The status bar colour is set after the base setup so that it is not overwritten.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.yellowPrimaryDark));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            // Finish and cancel close the screen without setting a result; clicks on any other
            // view return without closing.
            case R.id.btn_finish:
                break;
            case R.id.btn_confirm:
                // Confirm does not write the drawing. For a remote image it returns the path that
                // CacheFiles gives for the URL's file name; otherwise it returns the path as
                // received.
                if (imageItem.getPath().length() > 4 && imageItem.getPath().substring(0, 4).equals("http")) {
                    String cacheDir = CacheFiles.getCacheDirPath();
                    file = new File(cacheDir + File.separator + CacheFiles.getFileName(imageItem.getPath()));
                } else {
                    file = new File(imageItem.getPath());
                }
                imageItem.setPath(file.getPath());
                intent = new Intent(GraffitiAct.this, ApplyAct.class);
                intent.putExtra("image", imageItem);
                setResult(2, intent);
                break;
            case R.id.btn_save:
                if (editBitmap == null) {
                    return;
                }
                // Save writes the drawing to a new file named by the current millis and returns
                // that path; when no file could be written there, the screen stays open.
                String name = String.valueOf(System.currentTimeMillis()) + ".jpg";
                String path = Environment.getExternalStorageDirectory() + "/" + name;
                saveBitmap(path);
                if (!new File(path).exists()) {
                    Toast.makeText(this, "图片保存失败!", Toast.LENGTH_LONG).show();
                    return;
                }
                PhotoItem savedItem = new PhotoItem();
                savedItem.setPath(path);
                intent = new Intent(GraffitiAct.this, ApplyAct.class);
                intent.putExtra("image", savedItem);
                setResult(2, intent);
                break;
            case R.id.btn_cancel:
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffiti);
        new ImageLoader();
        // The caller must pass a PhotoItem with a path as "image", because initViews reads it at
        // once.
        imageItem =  (PhotoItem) getIntent().getSerializableExtra("image");
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the item as received with result code 2, and the false return skips the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(GraffitiAct.this, ApplyAct.class);
            intent.putExtra("image", imageItem);
            setResult(2, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void loadImageFromUrl(String url) {
        // Moves the network read off the main thread; the result comes back through the handler.
        new Thread(() -> downloadBitmap(url)).start();
    }

    /**
     * Writes editBitmap as PNG, creating the file first if missing. IO errors are only logged; the
     * caller checks that the file is there before it returns this path.
     */
    public void saveBitmap(String path){
        File file = new File(path);
        OutputStream out;
        // Both branches write in the same way; the missing-file branch only creates the file
        // first.
        if(!file.exists()){
            try {
                file.createNewFile();
                out = new FileOutputStream(file);
                editBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                out = new FileOutputStream(file);
                editBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
