/*
 * Turns an avatar reference string into a displayed image. A reference shorter than three
 * characters is read as an index. A longer one is handled as a URL, an asset reference, or a file
 * path. getAvatarList reads the configured avatar list from CustomUtils and checks it, and
 * resolveAvatarPath replaces a short index with the matching list entry. showAvatar chooses a
 * loader from the string's form. If nothing loads, it falls back to loadAvatarBitmap and then to
 * the default kid avatar drawable.
 */
package app.config.xml;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.custom.AvatarsBean;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.bumptech.glide.RequestManager;
import app.util.TextUtil;
import app.util2.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public final class AvatarLoader {

    /**
     * Returns null whenever decoding fails. Null or "" input becomes "", which is shorter than
     * three characters. Integer.valueOf("") then throws, and the catch leaves the result null. A
     * two-character non-number such as "ab" takes the same path.
     */
    public static Bitmap loadAvatarBitmap(Context context, String avatar) {
        Bitmap avatarBmp = null;
        if (avatar == null || "".equals(avatar)) {
            avatar = "";
        }
        // A short reference is an index into the built-in avatars typed array. For example, "3"
        // selects the drawable at position 3.
        if (avatar.length() < 3) {
            try {
                int index = Integer.valueOf(avatar);
                Resources resources = context.getResources();

                TypedArray ta = resources.obtainTypedArray(R.array.buildin_avatars);
                Drawable drawable = ta.getDrawable(index);
                // Recycling returns the TypedArray to the system, so the drawable is fetched
                // before this call and the array is not used afterwards.
                ta.recycle();

                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    avatarBmp = bd.getBitmap();
                } else {
                    // Any non-bitmap drawable is rasterized at its intrinsic size. Opaque
                    // drawables use RGB_565 to save memory; all others use ARGB_8888 to keep
                    // alpha. A drawable with no intrinsic size reports a non-positive width, so
                    // createBitmap throws and the catch returns null.
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    Bitmap bitmap = Bitmap
                            .createBitmap(
                                    width,
                                    height,
                                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                            : Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(canvas);
                    avatarBmp = bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A longer reference is read as a file path and decoded against a 100 by 100 target.
            // BitmapOptions.createOptions is given its own stream, and the decode uses a second
            // stream opened on the same path. A missing file raises FileNotFoundException, an
            // IOException, which is caught. Other exception types are not caught here.
            int SIZE = 100;
            try {
                BitmapFactory.Options option = BitmapOptions.createOptions(
                        new FileInputStream(avatar), SIZE, SIZE);
                FileInputStream in = new FileInputStream(avatar);
                avatarBmp = BitmapFactory.decodeStream(in, null, option);
                in.close();
            } catch (IOException e) {
                System.out.println("" + e.getMessage());
                e.printStackTrace();
            }
        }

        return avatarBmp;
    }

    /**
     * Only the first entry of the list is checked. With useImage, the image list is discarded when
     * that entry neither contains "asset" nor names an existing file. Otherwise the image-file
     * list is used: an "asset" first entry switches to the image list, and any other first entry
     * has its first six characters dropped before the existence check. An empty list makes get(0)
     * throw, and the catch still returns that empty list.
     */
    public static List getAvatarList(boolean useImage) {
        List avatarList = null;
        try {
            CustomBean mCustom = CustomUtils.getInstance().getCustom();
            if (mCustom == null || mCustom.getAvatars() == null) {
                System.out.println("mCustom==null:");
            } else {
                AvatarsBean mAvatar = mCustom.getAvatars();
                if (useImage) {
                    avatarList = mAvatar.getImage();
                    if (avatarList != null) {
                        System.out.println();
                        if (!((String) avatarList.get(0)).contains("asset") && !(new File((String) avatarList.get(0)).exists())) {
                            System.out.println("");
                            avatarList = null;
                        }
                    }
                }
                else {
                    avatarList = mAvatar.getImageFile();
                    if (avatarList != null) {
                        if (!((String) avatarList.get(0)).contains("asset")) {
                            if (!(new File(((String) avatarList.get(0)).substring(6)).exists())) {
                                avatarList = null;
                                System.out.println("getImageFile不存在");
                            }
                        }
                        else {
                            avatarList = mAvatar.getImage();
                        }
                    }
                }
            }

        } catch (Exception e) {
            TextUtil.printError(e, new StringBuilder(""), System.out);
        }

        return avatarList;
    }

    /**
     * If avatar is an index into the list, it is replaced by that entry, but only when the entry
     * contains "asset" or names an existing file. For example, "2" with entry 2 "asset/x.png"
     * returns "asset/x.png". A non-number or an out-of-range index is swallowed and the input is
     * returned unchanged. avatar must be non-null whenever the list is non-empty, because length()
     * is called outside the try.
     */
    public static String resolveAvatarPath(String avatar, List avatarList) {
        if (avatarList != null && avatarList.size() > 0) {
            if (avatar.length() < 3) {
                try {
                    if (((String) avatarList.get(Integer.parseInt(avatar))).contains("asset")) {
                        avatar = (String) avatarList.get(Integer.parseInt(avatar));
                    } else if (new File((String) avatarList.get(Integer.parseInt(avatar))).exists()) {
                        avatar = (String) avatarList.get(Integer.parseInt(avatar));
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        return avatar;
    }

    public static void showAvatar(ImageView avatarView, String avatar) {
        RequestManager req = Glide.with(avatarView.getContext());
        // Clears any pending Glide request on this view first, so an earlier load cannot finish
        // later and overwrite the new avatar.
        req.clear(avatarView);

        if (!TextUtils.isEmpty(avatar) && (avatar.startsWith("https") || avatar.startsWith("http"))) {
            req.load(avatar).placeholder(R.drawable.ic_avatar_default_kid).centerCrop().into(avatarView);
        } else if (!TextUtils.isEmpty(avatar) && avatar.contains("asset")) {
            AppUtils.loadAssetIntoView(avatarView, avatar);
        } else if (avatar != null && !"".equals(avatar) && avatar.length() > 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            avatarView.setImageURI(Uri.parse(avatar));
        } else {
            Bitmap bmp = loadAvatarBitmap(avatarView.getContext(), avatar);
            if (bmp != null) {
                avatarView.setImageBitmap(bmp);
            } else {
                avatarView.setImageResource(R.drawable.ic_avatar_default_kid);
            }
        }
    }
}
