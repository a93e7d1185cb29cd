/*
 * Entry screen listing two face experiments, liveness and detection. On create it resets the
 * shared action list in FaceApplication.tasks to all seven actions, requests the camera permission
 * and initialises the face SDK licence. Before it starts the settings screen or either experiment,
 * startFaceActivity builds a FaceConfig from the shared tasks and shuffle flag plus fixed quality
 * thresholds and stores it in FaceManager. Choices saved by SettingsActivity therefore take effect
 * on the next launch.
 */
package xzd.xiaozhida.com.Face;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConstants;
import app.core.FaceApplication;

import face.FaceAction;
import face.FaceConfig;
import face.FaceManager;

import java.util.Arrays;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

public class MainActivity extends BaseAct {

    /**
     * String resource ids serve both as row labels and as keys in onItemClick, so a new row needs
     * a matching branch there.
     */
    private int[] itemIds = new int[]{
            R.string.face_action_live_exp,
            R.string.face_action_detect_exp,
    };

    /**
     * 初始化人脸SDK序列号
     */
    private void initFaceSdk() {
        FaceManager mgr = FaceManager.getInstance();
        // Failures here are caught in onCreate and shown as a toast, leaving the list usable.
        mgr.init2(this, AppConstants.packageKey, AppConstants.licenseName);
    }

    private void openSettings(View view) {
        try {
            // The settings screen is also opened through startFaceActivity, so the SDK config is
            // rewritten from the current shared state first.
            startFaceActivity(SettingsActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void configureFaceSdk() {
        // Reads the current config, overwrites its fields and stores it back; the actions and
        // shuffle flag come from the shared FaceApplication fields, and every threshold is fixed
        // here.
        FaceConfig config = FaceManager.getInstance().getConfig();
        config.setActions(FaceApplication.tasks);
        config.setShuffleActions(FaceApplication.shuffleActions);
        config.setBlurThreshold(0.5f);
        config.setIlluminationThreshold(40f);
        config.setCropFaceSize(400);
        config.setYawThreshold(10);
        config.setRollThreshold(10);
        config.setPitchThreshold(10);
        config.setMinFaceSize(200);
        config.setNotFaceThreshold(0.6f);
        config.setOcclusionThreshold(0.5f);
        config.setCheckQuality(true);
        config.setThreadCount(2);
        FaceManager.getInstance().setConfig(config);
    }

    private void startFaceActivity(Class cls) {
        // Configuring before each start makes the launched screen use the latest actions and
        // shuffle choice.
        configureFaceSdk();
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void requestPermission(int requestCode, String permission) {
        // A null or empty permission is ignored; below Android M nothing is requested because
        // permissions are granted at install time, and any exception is only printed.
        if (permission != null && permission.length() > 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkPermission = checkSelfPermission(permission);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{permission}, requestCode);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Clearing and refilling on every create discards any earlier selection from the settings
        // screen and restores all seven actions.
        FaceApplication.tasks.clear();
        FaceApplication.tasks.addAll(Arrays.asList((FaceAction.Eye),
                (FaceAction.Mouth), (FaceAction.HeadUp), (FaceAction.HeadDown),
                (FaceAction.HeadLeft), (FaceAction.HeadRight), (FaceAction.HeadLeftOrRight)));
        ExpItemAdapter adapter = new ExpItemAdapter(this.itemIds);
        findViewById(R.id.button_view_settings).setOnClickListener((view) -> openSettings(view));
        RecyclerView recyclerView = findViewById(R.id.list_view_exp);
        // If the RecyclerView has no layout manager yet this is 0; otherwise the first visible
        // position is kept before the manager is replaced.
        int firstIndex = recyclerView.getLayoutManager() != null
                ? ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()
                : 0;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.scrollToPosition(firstIndex);
        recyclerView.setAdapter(adapter);
        requestPermission(99, Manifest.permission.CAMERA);

        try {
            initFaceSdk();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any granted entry counts; a cancelled request returns empty arrays, which leaves this
        // false.
        boolean anyGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                anyGranted = true;
            }
        }
        // 没有任何权限被授予、且未被永久拒绝时重新申请相机权限
        if (!anyGranted && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermission(99, Manifest.permission.CAMERA);
        }
    }

    /**
     * Binds each string id to a clickable row that launches the matching experiment.
     */
    class ExpItemAdapter extends RecyclerView.Adapter<ExpItemAdapter.ExpItemViewHolder> {

        final int[] itemIds;

        ExpItemAdapter(int[] itemIds) {
            this.itemIds = itemIds;
        }

        class ExpItemViewHolder extends RecyclerView.ViewHolder {
            public final TextView label;

            public ExpItemViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.textView_item);
            }
        }

        @Override
        public int getItemCount() {
            return itemIds.length;
        }

        private void onItemClick(int position, View view) {
            try {
                int itemId = itemIds[position];
                if (itemId == R.string.face_action_live_exp) {
                    startFaceActivity(FaceLivenessExpActivity.class);
                } else if (itemId == R.string.face_action_detect_exp) {
                    startFaceActivity(FaceDetectExpActivity.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBindViewHolder(ExpItemAdapter.ExpItemViewHolder holder, int position) {
            holder.label.setText(itemIds[position]);
            // The listener captures the bound position, which stays correct because the id array
            // never changes.
            holder.label.setOnClickListener((view) -> onItemClick(position, view));
        }

        @Override
        public ExpItemAdapter.ExpItemViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with the parent but attachToRoot false lets the RecyclerView attach the
            // row itself.
            return new ExpItemAdapter.ExpItemViewHolder(inflater.inflate(
                    R.layout.layout_exp_item, parent, false));
        }
    }
}
