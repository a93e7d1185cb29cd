package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import app.image.ImageLoader;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Teacher;

/**
 * A teacher's life photos (at most three), each at the teacher's picture folder plus its file name,
 * cached under the slot index and file name as the profile list does.
 */
public class GeneralLightingAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_lighting);
        setTitleText("生活照");
        Teacher teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        int[] views = {R.id.iv_life_photo1, R.id.iv_life_photo2, R.id.iv_life_photo3};
        for (int i = 0; teacher.getLife_photos() != null && i < Math.min(3, teacher.getLife_photos().size()); i++) {
            String name = teacher.getLife_photos().get(i).getName();
            ImageLoader.getInstance().display(this, (ImageView) findViewById(views[i]),
                    application.getSchoolOrRedirect().getSchool_id(), i + name, teacher.getPicdir() + name,
                    BitmapFactory.decodeResource(getResources(), R.drawable.selector_default_other_01));
        }
    }
}
