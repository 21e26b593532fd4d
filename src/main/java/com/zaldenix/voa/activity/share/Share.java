/*
 * Builds share text and opens a one-key share dialog. The song form posts message 0 to the
 * handler, which saves a screenshot, and shares the screenshot path with text and a link built
 * from the song id. The plain-text form shares the launcher icon as an android.resource URI with
 * the app share URL and name. Both end in shareMessage, which fills the dialog and adds
 * coordinates only when neither is "0".
 */
package com.zaldenix.voa.activity.share;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaldenix.discoverlib.util.GetLocation;
import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.util.ScreenShot;

public class Share {

    private Context mContext;
    public Share(Context ctx) {
        mContext = ctx;
    }

    public void prepareMessage(int shareId, String title, String content) {
         // The handler handles the message later on its looper's thread, not within this call.
         handler.sendEmptyMessage(0);
         String imagePath = Constant.getScreenShotAddr();

         String shareText = mContext.getString(R.string.study_info)+title+"》[ http://music.learning.example/play.jsp?SongId="+
                 shareId+" ]"+content;

         String url = "http://music.learning.example/play.jsp?SongId=" + shareId;
         shareMessage(imagePath, shareText, url, title);
    }

    public void prepareMessage(String info) {
        //获得资源IDid。
        Resources res = mContext.getResources();
        String imagePath = "android.resource://" +
                res.getResourcePackageName(R.drawable.ic_launcher) + "/" +
                res.getResourceTypeName(R.drawable.ic_launcher) +"/" +
                res.getResourceEntryName(R.drawable.ic_launcher);
        Log.e("imagePath", imagePath);

        String url = Constant.getAppshareurl();
        String title = Constant.getAppname();
        shareMessage(imagePath, info, url, title);
    }

    private void shareMessage(String imagePath, String text, String url, String title) {
        NewOneKeyShare oks = new NewOneKeyShare(mContext);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setImagePath(imagePath);
        oks.setImageUrl(url);
        oks.setUrl(url);
        oks.setComment("乐学社的这款应用"+ Constant.getAppname()+"真的很不错啊~推荐！");
        oks.setSite( Constant.getAppname());
        // 添加站点地址
        oks.setSiteUrl(url);
        // Index 0 is latitude and index 1 is longitude, compared as strings.
        String latiLong[] = GetLocation.getInstance(mContext).getLocation();
        // If either value is "0", no location is attached; other values must parse as floats.
        if (!latiLong[1].equals("0") && !latiLong[0].equals("0")) {
            oks.setLatitude(Float.parseFloat(latiLong[0]));
            oks.setLongitude(Float.parseFloat(latiLong[1]));
        }
        oks.setSilent(false);

        // 启动分享
        oks.show(mContext);
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread constructing Share.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What 0 saves the screen to the same path prepareMessage shares.
                case 0:
                    ScreenShot.savePic(mContext, Constant.getScreenShotAddr());
                    break;
                default:
                    break;
            }
        }
    };

}
