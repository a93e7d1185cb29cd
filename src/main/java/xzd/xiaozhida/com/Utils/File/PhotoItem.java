/*
 * Serializable bean describing one image, passed whole between activities inside Intent extras as
 * lists. Most fields are plain get/set properties. path, name, subtitle and thumbPath are also
 * public, and the adapter and activity read path directly. selected is a separate, package-private
 * flag that PhotoGridAdapter flips in place.
 */
package xzd.xiaozhida.com.Utils.File;

import java.io.Serializable;

public class PhotoItem implements Serializable {

    /**
     * Used by the grid as the cache key and the view tag. SelectPhotoAct also stores the literal
     * "paizhao" here for the entry it keeps at the head of its list.
     */
    public String path;
    public String name;
    private String url;
    private String tag;
    private String cacheKey;
    private String title;
    public String subtitle;
    private String label;
    private String description;
    private String owner;
    private String folder;
    private String mimeType;
    private boolean uploaded;
    public String thumbPath;
    /**
     * Independent of selected: setChecked and isChecked never touch the flag the adapter uses.
     */
    private boolean checked;

    /**
     * Not transient, so Java serialization carries it along with the other fields when the list
     * travels through an Intent.
     */
    boolean selected = false;

    public String getMimeType() {
        return mimeType;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getOwner() {
        return owner;
    }

    public String getFolder() {
        return folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void ignore(String value) {
    }

    public boolean isUploaded() {
        return uploaded;
    }
}
