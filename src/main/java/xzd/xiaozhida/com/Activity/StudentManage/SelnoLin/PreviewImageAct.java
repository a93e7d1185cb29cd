/*
 * Previews the image file whose path arrives in the "path" extra; if the file cannot be opened or
 * decoded, a default avatar background is shown instead, and the submit button just closes the
 * screen.
 */
package xzd.xiaozhida.com.Activity.StudentManage.SelnoLin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

public class PreviewImageAct extends BaseActivity implements View.OnClickListener {

    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        imagePath=getIntent().getStringExtra("path");
        setTitleText("图片预览");
        initViews();
    }

    private void initViews() {
        ImageView image = findViewById(R.id.image);
        Bitmap bitmap;
        // try-with-resources closes the stream even when decoding fails. decodeStream returns null
        // for data it cannot decode, and the null check below then treats that case the same as an
        // IOException.
        try (FileInputStream in = new FileInputStream(imagePath)) {
            bitmap= BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap=null;
        }
        // The fallback is applied as the view's background rather than as its image bitmap.
        if(bitmap!=null)
            image.setImageBitmap(bitmap);
        else
            image.setBackgroundResource(R.drawable.avatar_default_small);
        TextView submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_btn:
                 finish();
                break;
        }
    }
}
