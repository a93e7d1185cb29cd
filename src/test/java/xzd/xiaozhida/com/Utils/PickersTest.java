/*
 * Drives the shared picture and file tools against a small media store kept in memory, and against
 * files written to the app's cache and external storage. Each test logs in as zhangwei, seeds the
 * Gallery rows or the storage folders, launches a screen and clicks through it. It then checks the
 * result code and extras the screen sets. When one screen opens another for a result, the test
 * launches the second from the recorded intent after a trip through a parcel, and feeds its result
 * back with receiveResult.
 */
package xzd.xiaozhida.com.Utils;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.Activity.ShellTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.FileInfo;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.File.ImageGridActivity;
import xzd.xiaozhida.com.Utils.File.PhotoActivity;
import xzd.xiaozhida.com.Utils.File.SelectFileAct;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared tools that modules open: preview and save a picture, pick photos, pick files (jobs 47-50). */
public class PickersTest extends ShellTestBase {

    /** The phone's media store: the pictures it lists and the ones saved into it. */
    public static class Gallery extends ContentProvider {
        /**
         * Each row matches the cursor's columns in order: id, file path, MIME type, date modified.
         * Tests add rows to list pictures, and insert adds one for each saved picture.
         */
        final List<Object[]> rows = new ArrayList<>();
        /**
         * Saved pictures are written here, so a test can read back the file a row points at.
         */
        final File dir = RuntimeEnvironment.getApplication().getCacheDir();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and sort order: every query returns all rows in
            // the order they were added.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from 1 by list size, so the first save is saved1.jpg with id 1. This
            // holds only while tests never remove rows.
            long id = rows.size() + 1;
            File file = new File(dir, "saved" + id + ".jpg");
            rows.add(new Object[]{id, file.getPath(), "image/jpeg", String.valueOf(id)});
            Uri saved = ContentUris.withAppendedId(uri, id);
            // Without this supplier, the resolver's openOutputStream on the returned Uri would
            // have no file behind it, and the saved bytes would not reach the file the row names.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(saved, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            return saved;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without touching the rows, so a screen that updates a saved
            // picture's values goes on as if it succeeded.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    private Gallery gallery;

    @Before
    public void phone() {
        // Registering under MediaStore.AUTHORITY routes the screens' MediaStore queries and
        // inserts to this provider.
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("zhangwei", "Teach2024");
    }

    /** The grid's photos at first and first + 1 stand side by side on screen, each an 80 dp square. */
    private static void assertSquaresSideBySide(GridView grid, int first) {
        // root lays the window out at 720 px wide, so the grid has child views to measure before
        // the sizes are read.
        root(grid.getRootView());
        View photo = grid.getChildAt(first).findViewById(R.id.image), next = grid.getChildAt(first + 1).findViewById(R.id.image);
        assertBeside(photo, next);
        // Under the PHONE qualifier the density is xhdpi, 2 px per dp, so an 80 dp square is 160 ×
        // 160 px.
        assertEquals(List.of(160, 160), List.of(next.getWidth(), next.getHeight()));
    }

    /** An intent as the system hands it across activities: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel after writing. Without this, reading would start past the data.
        // Serializable extras come back as new objects, as they would in another activity.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 30 picture; its width of 40 is what the preview test waits for to know the
            // image has loaded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void previewSavesThePictureToTheGallery() throws Exception {
        ArrayList<String> urls = new ArrayList<>(List.of(picture("a.png").toURI().toString(), picture("b.png").toURI().toString()));
        PreviewPictureAct preview = launch(PreviewPictureAct.class, new Intent().putStringArrayListExtra("image_urls", urls));
        ViewPager pages = preview.findViewById(R.id.activity_preview_picture_vp);
        assertEquals(2, pages.getAdapter().getCount());
        ImageView shown = preview.findViewById(R.id.image_preview);
        // The image loads after launch, so the test waits until the decoded drawable reports the
        // picture's 40 px width.
        await(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 40);
        shown.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.countConfirm).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // One row means the save went through Gallery.insert, and a non-empty file means the
        // bitmap was written through the registered stream.
        assertEquals(1, gallery.rows.size());
        assertTrue(new File((String) gallery.rows.get(0)[1]).length() > 0);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksOnePhotoOfTheGallery() throws Exception {
        // Two rows with distinct ids and dates; the pick below expects grid position 1 to be
        // d.png.
        gallery.rows.add(new Object[]{7L, picture("c.png").getPath(), "image/png", "200"});
        gallery.rows.add(new Object[]{8L, picture("d.png").getPath(), "image/png", "100"});
        xzd.xiaozhida.com.Utils.SelectImage.SelectPhotoAct pick = launch(xzd.xiaozhida.com.Utils.SelectImage.SelectPhotoAct.class,
                new Intent().putExtra("type", "0"));
        GridView grid = pick.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 2);
        assertSquaresSideBySide(grid, 0);
        // Passing a null view is enough here: the grid's item click listener gets the position,
        // and the screen answers with result code 1 and the chosen PhotoItem.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(pick).getResultCode());
        PhotoItem chosen = (PhotoItem) shadowOf(pick).getResultIntent().getSerializableExtra("image");
        assertTrue(chosen.path.endsWith("d.png"));
    }

    @Test
    public void picksFilesFromTheStorageFolders() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "资料");
        docs.mkdirs();
        new FileOutputStream(new File(docs, "课表.xlsx")).close();
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "通知.txt")).close();
        SelectFileAct pick = launch(SelectFileAct.class, new Intent().putExtra("flag", "1").putExtra("file", new ArrayList<FileInfo>()));
        ListView list = pick.findViewById(R.id.listview);
        assertBeside(pick.findViewById(R.id.title_center), pick.findViewById(R.id.btn_ok));
        // Without a layout pass the list has no child rows, so getChildAt(0) would be null.
        root(pick);
        assertBeside(list.getChildAt(0).findViewById(R.id.file_icon), list.getChildAt(0).findViewById(R.id.name));
        // The test does not assume whether the folder or 通知.txt is listed first, so it finds the
        // 资料 row before opening it.
        int folder = ((FileInfo) list.getAdapter().getItem(0)).getFile_name().equals("资料") ? 0 : 1;
        list.performItemClick(null, folder, folder);
        assertEquals("课表.xlsx", ((FileInfo) list.getAdapter().getItem(0)).getFile_name());
        list.performItemClick(null, 0, 0);
        pick.findViewById(R.id.btn_ok).performClick();
        // Result code 2 and the "file" extra carry the one selected file; its path shows the pick
        // happened inside 资料.
        assertEquals(2, shadowOf(pick).getResultCode());
        List<?> chosen = (List<?>) shadowOf(pick).getResultIntent().getSerializableExtra("file");
        assertEquals(1, chosen.size());
        assertTrue(((FileInfo) chosen.get(0)).getFile_path().endsWith("资料/课表.xlsx"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksSeveralPhotosThroughTheGalleryGrid() throws Exception {
        gallery.rows.add(new Object[]{7L, picture("c.png").getPath(), "image/png", "200"});
        gallery.rows.add(new Object[]{8L, picture("d.png").getPath(), "image/png", "100"});
        xzd.xiaozhida.com.Utils.File.SelectPhotoAct pick = launch(xzd.xiaozhida.com.Utils.File.SelectPhotoAct.class,
                new Intent().putExtra("flag", "1"));
        assertBeside(pick.findViewById(R.id.tv_total_pic_num), pick.findViewById(R.id.btn_pic_confirm));
        ((GridView) pick.findViewById(R.id.mSelectImage_imageListView)).performItemClick(null, 0, 0);
        assertEquals("拍照|从相册选择|取消|", shown(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_gallery).performClick();
        // The gallery button starts ImageGridActivity for a result; the test launches it itself
        // from that intent.
        Intent open = shadowOf(pick).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = launch(ImageGridActivity.class, parcelled(open));
        GridView photos = grid.findViewById(R.id.gridview);
        await(() -> photos.getAdapter().getCount() == 2);
        root(grid);
        assertBeside(photos.getChildAt(0), photos.getChildAt(1)); // the album's photos side by side in a grid
        for (int i = 0; i < 2; i++) {
            // setSelection scrolls the row into view. The grid holds children only for visible
            // rows, so the child index is the position minus the first visible position.
            photos.setSelection(i);
            frames();
            photos.getChildAt(i - photos.getFirstVisiblePosition()).findViewById(R.id.mGridViewItem_iv).performClick();
        }
        frames();
        grid.findViewById(R.id.btn_ok).performClick();
        // Sends the grid's parcelled result back to the picker under the intent it started, which
        // updates the count label and the photo cells.
        shadowOf(pick).receiveResult(open, shadowOf(grid).getResultCode(), parcelled(shadowOf(grid).getResultIntent()));
        assertEquals("已选图片: 2张  ", ((android.widget.TextView) pick.findViewById(R.id.tv_total_pic_num)).getText().toString());
        assertSquaresSideBySide(pick.findViewById(R.id.mSelectImage_imageListView), 1); // after the 拍照 cell
        pick.findViewById(R.id.btn_pic_confirm).performClick();
        assertEquals(1, shadowOf(pick).getResultCode());
        assertEquals(2, ((List<?>) shadowOf(pick).getResultIntent().getSerializableExtra("file")).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewDeletesThePhotoShownAfterAnotherLeftTheStorage() throws Exception {
        File gone = picture("c.png"), kept = picture("d.png");
        xzd.xiaozhida.com.Utils.File.SelectPhotoAct pick = launch(xzd.xiaozhida.com.Utils.File.SelectPhotoAct.class,
                new Intent().putExtra("flag", "1"));
        GridView photos = pick.findViewById(R.id.mSelectImage_imageListView);
        photos.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_gallery).performClick();
        ArrayList<PhotoItem> chosen = new ArrayList<>();
        for (File file : List.of(gone, kept)) {
            PhotoItem item = new PhotoItem();
            item.setPath(file.getPath());
            chosen.add(item);
        }
        // Stands in for the album: code 1 with an "image" list of both paths, the same shape the
        // grid returned above.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, 1, parcelled(new Intent().putExtra("image", chosen)));
        assertTrue(gone.delete()); // the first photo leaves the phone's storage
        // Position 0 is the 拍照 cell, so 1 is the first chosen photo and 2 the second, kept.png,
        // whose file still exists.
        photos.performItemClick(null, 2, 2);
        Intent open = shadowOf(pick).getNextStartedActivityForResult().intent;
        PhotoActivity preview = launch(PhotoActivity.class, parcelled(open));
        preview.findViewById(R.id.btn_delete).performClick(); // the second photo, the one shown
        // The preview's result, handed back to the picker, removes the deleted photo from the
        // chosen list.
        shadowOf(pick).receiveResult(open, shadowOf(preview).getResultCode(), parcelled(shadowOf(preview).getResultIntent()));
        assertEquals("已选图片: 1张  ", ((android.widget.TextView) pick.findViewById(R.id.tv_total_pic_num)).getText().toString());
        pick.findViewById(R.id.btn_pic_confirm).performClick();
        assertEquals(1, shadowOf(pick).getResultCode());
        List<?> files = (List<?>) shadowOf(pick).getResultIntent().getSerializableExtra("file");
        // The file left is the one deleted from storage, so the preview removed the photo it
        // showed, not the other one, even though the other's file is gone.
        assertEquals(List.of(gone.getPath()), List.of(((FileInfo) files.get(0)).getFile_path()));
    }
}
