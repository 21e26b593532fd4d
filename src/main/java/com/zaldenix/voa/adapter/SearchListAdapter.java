/*
 * Binds search-result Voa items into card rows. Each row shows a title chosen by the saved
 * language, the matched title and text snippets, read or unread colours, a favourite toggle and a
 * download control. A click on the download control looks up the item's download task by its tag;
 * with no task, login state, VIP status and a stored count of free downloads decide whether to
 * download at once, check credits first, or refuse. Downloads pass through checkNetworkAndDownload
 * to directlyDownload, whose listener posts to the shared handler so the list redraws and, on
 * finish, either raises the free counter or charges credits. The counter lives in ConfigManager
 * under "download_num_with_no_integral" and is read by isOverFreeDownloadLimit.
 */
package com.zaldenix.voa.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.bizs.DLTaskInfo;
import cn.aigestudio.downloader.interfaces.IDListener;
import cn.aigestudio.downloader.interfaces.SimpleDListener;

import com.android.volley.Request;
import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.listener.AnimateFirstDisplayListener;
import com.zaldenix.voa.activity.listener.CommonCallBack;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.UserInfo;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.ProgressWheel;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.adapter.listener.IObserver;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.UserInfoManager;
import com.zaldenix.voa.manager.VoaDataManager;
import com.zaldenix.voa.protocol.UseCreditsRequest;
import com.zaldenix.voa.util.NetWorkStateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IObserver so code outside the list can push favourite changes in through
 * updateCollectState.
 */
public class SearchListAdapter extends BaseAdapter implements IObserver{
	private Context mContext;// context
	private LayoutInflater inflater;
	/**
	 * The three-argument constructor replaces this empty list with the caller's list itself, so
	 * clearList and addList then change that same list object.
	 */
	private List<Voa> mList = new ArrayList<Voa>();// 列表数据

	private DisplayImageOptions mDisplayImageOptions;
	private AnimateFirstDisplayListener animateFirstListener;
	private static final String TAG = SearchListAdapter.class.getSimpleName();
	/**
	 * Compared with >= against the stored counter. With 5, a non-VIP gets free downloads while the
	 * counter is 0 to 4, and the counter reaches 5 after the fifth one finishes; from the sixth
	 * request on, credits are needed.
	 */
	private static final int FREE_DOWNLOAD_LIMIT = 5;

	public SearchListAdapter(Context context) {
		this.mContext = context;
		init();
	}

	public SearchListAdapter(Context context, List<Voa> list, int currCategory) {
		this.mContext = context;
		this.mList = list;
		init();
	}

	/**
	 * 构造函数中的初始化方法
	 */
	private void init() {
		inflater = LayoutInflater.from(mContext);
		animateFirstListener = new AnimateFirstDisplayListener();

		// Appids "215" and "221" get a fade-in displayer with zero duration and no loading
		// placeholder. All other appids get corners rounded by 15 and a placeholder while loading.
		// Both decode as RGB_565.
		if (Constant.getAppid().equals("215")||Constant.getAppid().equals("221")) {
			mDisplayImageOptions = CrashApplication.getInstance()
					.getDefaultDisplayImageOptionsBuilder()
					.displayer(new FadeInBitmapDisplayer(0))
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}else{
			mDisplayImageOptions = CrashApplication.getInstance()
					.getDefaultDisplayImageOptionsBuilder()
					.displayer(new RoundedBitmapDisplayer(15))
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.nearby_no_icon).build();
		}
	}

	public void clearList() {
		mList.clear();
	}

	public void addList(List<Voa> voasTemps) {
		mList.addAll(voasTemps);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Voa curVoa = mList.get(position);
		// Recycled rows keep their old contents, so each text, colour, icon and listener below is
		// set again on every bind for the current item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_newlist_card2,
					null);
		}

		TextView name = (TextView) ViewHolder.get(convertView,R.id.name);
		ImageView imageView = (ImageView) ViewHolder.get(convertView,R.id.image);
		TextView matchingText = (TextView) ViewHolder.get(convertView,R.id.matching);
		TextView matchingTitleText = (TextView) ViewHolder.get(convertView,R.id.matching_title);
		TextView matchingContentText = (TextView) ViewHolder.get(convertView,R.id.matching_content);
		ImageButton collectImageButton = (ImageButton) ViewHolder.get(convertView,R.id.collectbutton);
		ImageButton downloadImageButton = (ImageButton) ViewHolder.get(convertView,R.id.downloadbutton);
		ProgressWheel progressWheel = (ProgressWheel) ViewHolder.get(convertView,R.id.videodownload_wheel);

		ImageLoader.getInstance().displayImage(curVoa.pic, imageView, mDisplayImageOptions,animateFirstListener);

		// The Chinese title is shown only when the stored "applanguage" is exactly "zh"; any other
		// value, including a different Chinese code, shows the English title.
		if (ConfigManager.Instance(mContext).loadString("applanguage").equals("zh")) {
			name.setText(curVoa.title_cn);
		} else {
			name.setText(curVoa.title);
		}

		// isRead 0 gives the unread colour to the title and 0xaa000000 (black with alpha 0xaa) to
		// both snippets. Any other value gives the read colour to all three.
		if (curVoa.isRead == 0) {
			name.setTextColor(Constant.getUnreadColor());
			matchingTitleText.setTextColor(0xaa000000);
			matchingContentText.setTextColor(0xaa000000);
		} else {
			name.setTextColor(Constant.getReadColor());
			matchingTitleText.setTextColor(Constant.getReadColor());
			matchingContentText.setTextColor(Constant.getReadColor());
		}

		matchingText.setText(mContext.getResources().getString(R.string.nladapter_info0));
		// A snippet is wrapped between a prefix string and the nladapter_info3 suffix. The title
		// snippet shows whenever it is non-null, even if empty, while the content snippet also has
		// to be non-empty. Otherwise the text is cleared so a recycled row drops the previous
		// snippet.
		if (curVoa.titleFind != null) {
			matchingTitleText.setText(mContext.getResources().getString(R.string.nladapter_info1) +
										curVoa.titleFind + mContext.getResources().getString(R.string.nladapter_info3));
			
		} else {
			matchingTitleText.setText("");
		}
		if (curVoa.textFind != null && curVoa.textFind.length() != 0) {
			matchingContentText.setText(mContext.getResources().getString(R.string.nladapter_info2) +
										curVoa.textFind + mContext.getResources().getString(R.string.nladapter_info3));
		} else {
			matchingContentText.setText("");
		}

		if (curVoa.favourite) {
			collectImageButton.setImageResource(R.drawable.news_collected);
		} else {
			collectImageButton.setImageResource(R.drawable.news_uncollect);
		}

		// The in-memory flag is flipped first. collect or uncollect then stores the change and
		// calls notifyDataSetChanged, so the icon is redrawn from the new flag.
		collectImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (curVoa.favourite) {
					curVoa.favourite = false;
					uncollect(curVoa.voaid);

				} else {
					curVoa.favourite = true;
					collect(curVoa.voaid);
				}
			}
		});
		
		// One listener serves both the button and the progress wheel. With no task, a logged-in
		// VIP downloads at once. A logged-in non-VIP downloads free under the limit, with a tip
		// toast, or has credits checked over it. A logged-out user under the limit downloads free;
		// over it, they are asked to log in. Example: a non-VIP whose counter is 3 gets a free
		// download.
		View.OnClickListener downBtnOCL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dtag = curVoa.getDownloadTag();
				DLTaskInfo task = DLManager.getInstance(mContext).getDLTaskInfo(dtag);
				if(task == null){
					if(AccountManager.getInstance().checkUserLogin()){
						if(AccountManager.getInstance().isVip(mContext)){
							checkNetworkAndDownload(curVoa);
						}else{
							if(isOverFreeDownloadLimit()){
								checkUserCreditThenDownload(curVoa);
							}else{
								CustomToast.showToast(mContext, R.string.download_with_no_integral_tip , 1500);
								checkNetworkAndDownload(curVoa);
							}
						}
					}else{
						if(isOverFreeDownloadLimit()){
							CustomToast.showToast(mContext, "您还没有登录，请先登录", 2000);
						}else{
							CustomToast.showToast(mContext, R.string.download_with_no_integral_tip , 1500);
							checkNetworkAndDownload(curVoa);
						}
					}
				}else {
					// 按下载任务状态处理点击
					switch (task.state){
						case 0:
							CustomToast.showToast(mContext,"正在初始化",1000);
							break;
						case 1:
							CustomToast.showToast(mContext,"下载任务正在等待",1000);
							break;
						case 2:
						// States 2 and 3 stop the task, while 0 and 1 only show a toast.
						case 3:
							DLManager.getInstance(mContext).stopTask(task);
							break;
						case -1:
						case 4:
							// 重新设置监听并恢复下载
							task.setDListener(new SimpleDListener() {
								@Override
								public void onProgress(int progress) {
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onFinish(File file) {
									if(!AccountManager.getInstance().isVip(mContext)){
										if(isOverFreeDownloadLimit()){
											reduceCredit(curVoa.voaid);
										}else{
											int old = ConfigManager.Instance(mContext).loadInt("download_num_with_no_integral");
											ConfigManager.Instance(mContext).putInt("download_num_with_no_integral", old+1);
										}
									}
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onStop(int progress) {
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onError(int status, String error) {
									handler.sendEmptyMessage(2);
								}
							});
							DLManager.getInstance(mContext).resumeTask(task);
							break;
						case 5:
							// State 5 shows a different toast depending on whether the downloaded
							// file is still on disk.
							if(task.isFileExist()){
								CustomToast.showToast(mContext,"已下载",1000);
							}
							else{
								CustomToast.showToast(mContext,"文件已丢失",1000);
							}
							break;
						default:
							break;
					}
				}
			}
		};

		downloadImageButton.setOnClickListener(downBtnOCL);

		progressWheel.setOnClickListener(downBtnOCL);
		
		
		// This lookup sets what the row shows at bind time, while the click handler looks the task
		// up again at click time, so a click sees the task's current state.
		String dtag = curVoa.getDownloadTag();
		DLTaskInfo task = DLManager.getInstance(mContext).getDLTaskInfo(dtag);
		if(task == null){
			downloadImageButton.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
			downloadImageButton.setImageResource(R.drawable.news_download);
		}else{
			// States 4, 1 and -1 show the wheel with "P", "W" or "E". States 0, 2 and 3 show the
			// wheel with a percentage. State 5 shows the button with the downloaded icon, and no
			// task shows the plain download icon.
			switch (task.state){
				case 4:
					downloadImageButton.setVisibility(View.GONE);
					progressWheel.setVisibility(View.VISIBLE);
					// Maps percent to wheel degrees: 50% gives 50*360/100 = 180. Multiplying
					// before dividing keeps integer precision, since 50/100*360 would be 0.
					progressWheel.setProgress(task.getCurrentPercentage() * 360 / 100);
					progressWheel.setText("P");
					break;
				case 1:
					downloadImageButton.setVisibility(View.GONE);
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.setProgress(0);
					progressWheel.setText("W");
					break;
				case 0:
				case 2:
				case 3:
					downloadImageButton.setVisibility(View.GONE);
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.setProgress(task.getCurrentPercentage() * 360 / 100);
					progressWheel.setText(task.getCurrentPercentage()+"%");
					break;
				case -1:
					downloadImageButton.setVisibility(View.GONE);
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.setProgress(task.getCurrentPercentage() * 360 / 100);
					progressWheel.setText("E");
					break;
				case 5:
					downloadImageButton.setVisibility(View.VISIBLE);
					progressWheel.setVisibility(View.GONE);
					downloadImageButton.setImageResource(R.drawable.news_downloaded);
					break;
				default:
					break;
			}
		}

		return convertView;
	}

	/**
	 * Stores the favourite through VoaDataManager, shows a toast and redraws the list.
	 */
	private void collect(int voaid) {
		VoaDataManager.getInstance().addDataToCollection(voaid);
		Toast.makeText(mContext, "收藏成功，您可在个人中心查看收藏", 1000).show();
		notifyDataSetChanged();
	}

	private void uncollect(int voaid) {
		VoaDataManager.getInstance().deleteDataByCollection(voaid);
		Toast.makeText(mContext, "取消收藏成功", 1000).show();
		notifyDataSetChanged();
	}

	@Override
	public void updateCollectState(int voaId, boolean state) {
		for (Voa voa : mList) {
			if (voa.voaid == voaId) {
				voa.favourite = state;
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Download callbacks post here instead of touching the adapter directly. A Handler built
	 * without a Looper argument uses the looper of the thread that creates the adapter, so
	 * notifyDataSetChanged and the toasts run on that thread. what 0 redraws, 1 shows the
	 * not-enough-credits toast and 2 shows the error toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					notifyDataSetChanged();
					break;
				case 1:
					CustomToast.showToast(mContext, "您的积分不够，您可以通过完成任务获取积分或购买vip！", 2000);
					break;
				case 2:
					CustomToast.showToast(mContext, "出现错误，请稍后重试！", 2000);
					break;
				default:
					break;
			}

		}
	};
	
	/**
	 * 检查网络，并且选择下载
	 * @param downVoa 要下载的对象
	 */
	private void checkNetworkAndDownload(final Voa downVoa){
		// Type 0 shows the no-network toast. Type 1 asks for confirmation first, as the comment
		// below says. Type 2 downloads with no prompt, and any other value does nothing.
		switch (NetWorkStateUtil.getAPNType()) {
			case 0:// 没有网络
				CustomToast.showToast(mContext,R.string.category_check_network, 1000);
				break;
			case 1:
				/*
				 * 如果当前网络状态为手机网络，非wifi状态，提示是否添加
				 */
				AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				View layout =
						inflater
								.inflate(
										R.layout.mydialog,
										null);
				CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_remember);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Log.e(TAG, "isChecked ? "+isChecked);
					}
				});
				dialog .setView(layout);
				dialog.setTitle(R.string.alert);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE,
						mContext.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
								// The download starts only from the positive button; cancel just
								// closes the dialog.
								directlyDownload(downVoa);
							}
						});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						mContext.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.cancel();
							}
						});
				dialog.show();
				break;
			case 2:
				directlyDownload(downVoa);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 直接下载   包括免费和VIP
	 * @param downVoa  要下载的对象
	 */
	private void directlyDownload(final Voa downVoa){
		// VIP status chooses which audio URL getAudioUrl returns. The tag is set to getDownloadTag
		// so that getView and the click handler find this task under the same key.
		boolean isVip = AccountManager.getInstance().isVip(mContext);
		DLTaskInfo task = new DLTaskInfo();
		task.tag = downVoa.getDownloadTag();
		task.filePath = buildSavingDirectory();
		// The name is "temp_audio_" plus voaid plus Constant.getAppend(); voaid 1234 gives
		// "temp_audio_1234" followed by that suffix.
		task.fileName = buildSavingFilename(downVoa);
		task.initalizeUrl(downVoa.getAudioUrl(isVip));
		task.category = Voa.getDownloadCategory();
		task.setDListener(new IDListener() {
			@Override
			public void onPrepare() {
				Log.e(TAG, "Download onPrepare!");
			}

			@Override
			public void onStart(String fileName, String realUrl, int fileLength) {
				Log.e(TAG, "Download onStart!\nfileName : " + fileName + "\nrealUrl : " + realUrl +
						"\nfileLength : " + fileLength);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onStop(int progress) {
				Log.e(TAG, "Download onStop!\nprogress : " + progress);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onProgress(int progress) {
				Log.e(TAG, "Download onProgress!\nprogress : " + progress);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFinish(File file) {
				Log.e(TAG, "Download finish!\nfile path : " + file.getAbsolutePath());
				// VIP status is read again when the download finishes. A non-VIP over the limit is
				// charged through reduceCredit; otherwise the free counter goes up by one.
				// Example: a counter of 4 is under the limit and becomes 5, so the next download
				// goes through credits.
				if(!AccountManager.getInstance().isVip(mContext)){
					if(isOverFreeDownloadLimit()){
						reduceCredit(downVoa.voaid);
					}else{
						int old = ConfigManager.Instance(mContext).loadInt("download_num_with_no_integral");
						ConfigManager.Instance(mContext).putInt("download_num_with_no_integral", old+1);
					}
				}
				handler.sendEmptyMessage(0);
			}
			@Override
			public void onError(int status, String error) {
				Log.e(TAG, "error happen!\nstatus : " + status + " error : " + error);
				handler.sendEmptyMessage(2);
			}
		});
		// Once the task is registered, only its listener callbacks drive the list redraws.
		DLManager.getInstance(mContext).addDownloadTask(task);
	}
	
	/**
	 * 扣除积分
	 */
	private void reduceCredit(int voaid){
		// userId is parsed as an int, and Integer.valueOf throws NumberFormatException if it is
		// not numeric.
		int uid = Integer.valueOf(AccountManager.getInstance().userId);
		UseCreditsRequest request = new UseCreditsRequest(uid, voaid, new RequestCallBack() {
			@Override
			public void requestResult(Request result) {
				UseCreditsRequest rs = (UseCreditsRequest)result;
				if(rs.isRequestSuccessful()){
					CustomToast.showToast(mContext,"下载扣除20积分，您还剩下"+rs.totalcredit+"积分",2000);
				}else{
					CustomToast.showToast(mContext,"oops~,服务器跪了",2000);
				}
			}
		});
		// The request runs on the app's Volley queue. On success the toast shows the remaining
		// total taken from rs.totalcredit.
		CrashApplication.getInstance().getQueue().add(request);
	}
	
	/**
	 * 构造保存目录
	 */
	private String buildSavingDirectory(){
		return ConfigManager.Instance(mContext).loadString("media_saving_path");
	}
	
	/**
	 * 构造保存文件名
	 */
	private String buildSavingFilename(Voa voa){
		return "temp_audio_" + voa.voaid+Constant.getAppend();
	}
	
	/**
	 * 是否超过最大免费下载限制
	 */
	private boolean isOverFreeDownloadLimit(){
		// Reads the stored counter; with a limit of 5, a value of 5 or more returns true.
		int num = ConfigManager.Instance(mContext).loadInt("download_num_with_no_integral");
		return num>=FREE_DOWNLOAD_LIMIT?true:false;
	}
	
	/**
	 * 检查剩余积分是否可以下载
	 */
	private void checkUserCreditThenDownload(final Voa voa){
		// User info is fetched asynchronously, and at least 20 credits are needed to go on to the
		// network check. onNegative only logs, so a failed lookup starts no download.
		UserInfoManager.getUserInfo(AccountManager.getInstance().userId, new CommonCallBack() {
			
			@Override
			public void onPositive(Object object) {
				UserInfo uinfo = (UserInfo)object;
				if(uinfo.credits<20){
					CustomToast.showToast(mContext,"您的积分不够，您可以通过完成任务获取积分或购买vip！",2000);
				}else{
					checkNetworkAndDownload(voa);
				}
			}
			
			@Override
			public void onNegative(Object object) {
				Log.e(TAG,"on Negative");
			}
		});
	}

}
