package xzd.xiaozhida.com.Utils.File;

import androidx.core.content.FileProvider;

/**
 * Shares the camera's output files under the authority "xzd.xiaozhida.com.provider", which the
 * photo screens name; a class of its own, since the app's other FileProvider entry keeps its
 * authority.
 */
public class PhotoFileProvider extends FileProvider {
}
