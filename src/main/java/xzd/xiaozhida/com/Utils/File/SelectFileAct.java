/*
 * Browses external storage below its root directory and lets the user toggle files into a
 * selection. The selection is returned to the print or meeting-minutes screen under result code 2.
 * FileInfo flags are strings: isDirectory "0" means a folder, and select "0" means picked.
 * loadDirectory rebuilds the listing and a new adapter for each folder, marking entries already in
 * selectedFiles. Item clicks either descend into a folder or toggle a file. Back from the title
 * bar or the back key goes up one level at a time until the root, where the screen closes only for
 * flag "1".
 */
package xzd.xiaozhida.com.Utils.File;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.adapter.FileAdapter;

import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.MeetingMinutesAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Print.ApplyPrintAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.FileInfo;

public class SelectFileAct extends BaseActivity
{
    FileAdapter adapter;
    ListView listView;
    Button confirmButton;
    TextView selectedCountText;

    private ArrayList<FileInfo> files = new ArrayList<>();
    /**
     * Static, so the selection is shared by all instances; onCreate replaces it with the "file"
     * extra, which must be non-null.
     */
    public static List<FileInfo> selectedFiles;
    private String rootPath;
    private String currentPath;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al_select_file);

        selectedFiles=(List<FileInfo>) getIntent().getSerializableExtra("file");
        setTitleText("文件选择");

        selectedCountText=findViewById(R.id.title_center);
        selectedCountText.setVisibility(View.VISIBLE);
        selectedCountText.setText("已选文件: "+selectedFiles.size()+"  ");
        listView = findViewById(R.id.listview);
        // Navigation is bounded by this root: navigateUp stops climbing here.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        loadDirectory(rootPath);
        confirmButton = findViewById(R.id.btn_ok);

        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onFileItemClick(parent, view, position, id));
        confirmButton.setOnClickListener((View v) -> onConfirmClick(v));
        backLayout.setOnClickListener((View v) -> onBackButtonClick(v));
    }

    private File[] listDirectory(String path)
    {
        return new File(path).listFiles();
    }

    private void onFileItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FileInfo info=files.get(position);
        // A directory flag of "0" descends into the folder; any other value toggles the file.
        if (info.getIsDirectory().equals("0"))
        {
            loadDirectory(info.getFile_path());
        }
        else
        {
            boolean isFlag=false;
            for(int i=0;i<selectedFiles.size();i++)
            {
                if(selectedFiles.get(i).getFile_path().equals(info.getFile_path()))
                {
                    selectedFiles.remove(i);
                    isFlag=true;
                }
            }
            // If the file was found and removed, it is unpicked with select "1"; otherwise it is
            // added and marked picked with "0".
            if(isFlag)
            {
                files.get(position).setSelect("1");

            }
            else
            {
                selectedFiles.add(info);
                files.get(position).setSelect("0");
            }
        }
        selectedCountText.setText("已选文件: "+selectedFiles.size()+"  ");
        adapter.notifyDataSetChanged();
    }

    private void onConfirmClick(View view)
    {
        Intent intent=null;
        // The flag chooses the receiving screen, and any other value leaves this screen open; the
        // extra must be present.
        if(getIntent().getStringExtra("flag").equals("1"))
        {
            intent = new Intent(SelectFileAct.this, ApplyPrintAct.class);
        }
        else if(getIntent().getStringExtra("flag").equals("2"))
        {
            intent = new Intent(SelectFileAct.this, MeetingMinutesAct.class);
        }
        else
        {
            return;
        }
        intent.putExtra("file", (Serializable) selectedFiles);
        setResult(2,intent);
        finish();
    }

    private void onBackButtonClick(View view)
    {
        navigateUp();
    }

    private void loadDirectory(String path)
    {
        currentPath = path;
        if (files == null)
        {
            files = new ArrayList<>();
        }
        if (!files.isEmpty())
        {
            files.clear();
        }
        File[] filesInDir = listDirectory(path);
        // An unlistable path returns early, with the list already cleared and the old adapter
        // still set.
        if (filesInDir == null)
        {
            return;
        }
        for (File item : filesInDir)
        {
            // Hidden entries are left out of the listing.
            if (!item.isHidden())
            {
                String filePath = item.getAbsolutePath();
                String fileName = item.getName();
                String isDir;
                if (item.isDirectory())
                {
                    isDir = "0";
                }
                else
                {
                    isDir = "1";
                }
                FileInfo info = new FileInfo();
                info.setFile_name(fileName);
                info.setFile_path(filePath);
                info.setIsDirectory(isDir);
                boolean isFlag=false;
                for(int i=0;i<selectedFiles.size();i++)
                {
                    if(selectedFiles.get(i).getFile_path().equals(info.getFile_path()))
                    {
                        isFlag=true;
                    }
                }
                // Uses the same convention as clicks: "0" for a file already in selectedFiles.
                if(isFlag)
                {
                    info.setSelect("0");
                }
                else
                {
                    info.setSelect("1");
                }
                files.add(info);
            }
        }
        adapter = new FileAdapter(this, files);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed on key down, so it walks up the folder tree instead of closing the
        // screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                navigateUp();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void navigateUp()
    {
        // Compares against rootPath as strings; from root/a/b it loads root/a, and at the root
        // only flag "1" returns the selection and closes.
        if (!currentPath.equals(rootPath))
        {
            loadDirectory(new File(currentPath).getParent());
        }
        else
        {
            if (getIntent().getStringExtra("flag").equals("1"))
            {
                Intent intent2 = new Intent(SelectFileAct.this, ApplyPrintAct.class);
                intent2.putExtra("file", (Serializable) selectedFiles);
                setResult(2, intent2);
                finish();
            }
        }
    }
}
