/*
 * Backs a card-style list of Voa items. getView binds each row's image, title, read count, date
 * and favourite button, plus a download control driven by the DLManager task stored under the
 * item's download tag. A tap on that control first checks login, VIP status and a free-download
 * counter kept in ConfigManager. checkNetworkAndDownload, sometimes after a confirmation dialog,
 * then hands off to directlyDownload, which registers a DLManager task. Download callbacks post
 * messages to the shared handler, which refreshes the list or shows an error toast. When a
 * download finishes, a non-VIP user either has the free counter raised or has credits deducted
 * through reduceCredit.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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

public class NewCardListAdapter extends BaseAdapter implements IObserver {
	private static final String TAG = NewCardListAdapter.class.getSimpleName();
	private Context mContext;
	private List<Voa> mList;
	private LayoutInflater inflater;
	private AnimateFirstDisplayListener animateFirstListener;
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * Row display modes read in getView. modeDelete shows the per-row check image, and
	 * modeCollection or modeDownload hides the favourite and download controls. A change shows
	 * only when rows are bound again.
	 */
	public boolean modeDelete = false;
	public boolean modeDownload = false;
	public boolean modeCollection = false;

	/**
	 * Compared with the persisted counter "download_num_with_no_integral". Counts 0 through 4 are
	 * under the limit, so five counted completions use up the free downloads.
	 */
	private final static int FREE_DOWNLOAD_LIMIT = 5;
	
	public NewCardListAdapter(Context mContext) {
		// Starts from an empty ArrayList so addList and replaceList have a mutable list to fill.
		this(mContext, new ArrayList<Voa>());
	}
	
	public NewCardListAdapter(Context mContext, List<Voa> voaList) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
		// The caller's list is kept by reference, so later edits to it by the caller or by addList
		// and replaceList change what the adapter shows.
		this.mList = voaList;
		init();
	}

	private void init() {
		animateFirstListener = new AnimateFirstDisplayListener();

		// 不该写死~~
		if(!Constant.getAppid().equals("215") && !Constant.getAppid().equals("221")){
			// Every app id except the two listed gets corners rounded with radius 15 and a
			// placeholder while loading. The two listed get a zero-length fade and no placeholder.
			// Both decode as RGB_565, which has no alpha channel.
			mDisplayImageOptions = CrashApplication.getInstance()
					.getDefaultDisplayImageOptionsBuilder()
					.displayer(new RoundedBitmapDisplayer(15))
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.nearby_no_icon)
					.build();
		}else{
			mDisplayImageOptions = CrashApplication.getInstance()
					.getDefaultDisplayImageOptionsBuilder()
					.displayer(new FadeInBitmapDisplayer(0))
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}

	/**
	 * Replaces the backing list by reference and does not refresh, so the caller must call
	 * notifyDataSetChanged. If the list passed in is unmodifiable, later addList or replaceList
	 * calls will throw.
	 */
	public void setList(List<Voa> list) {
		this.mList = list;
	}

	public void addList(List<Voa> voasTemps) {
		this.mList.addAll(voasTemps);
	}
	
	/**
	 * Clears and refills the current list object in place, so any outside reference to it sees the
	 * new contents. Passing that same list empties it before the copy, leaving it empty.
	 */
	public void replaceList(List<Voa> voasTemps) {
		this.mList.clear();
		this.mList.addAll(voasTemps);
	}

	/**
	 * Clears every item's isDelete flag. Rows show the change through getView only while
	 * modeDelete is on.
	 */
	public void deleteAllCancel() {
		for (Voa v : this.mList) {
			v.isDelete = false;
			notifyDataSetChanged();
		}
	}

	public void deleteAll() {
		for (Voa v : this.mList) {
			v.isDelete = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * On an empty list this returns a new Voa instead of null, so callers get default field values
	 * rather than needing a null check.
	 */
	public Voa getFirstItem(){
		return mList.size() !=0 ? mList.get(0) : new Voa();
	}
	
	public Voa getLastItem(){
		return mList.size() !=0 ? mList.get(mList.size()-1) : new Voa();
	}
	
	public List<Voa> getAllItems(){
		return mList;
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
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled and a convertView is reused as it is. Each visibility, image, colour
		// and listener below is therefore set in every branch, or a recycled row would keep the
		// previous item's state.
		final Voa curVoa = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_newlist_card, null);
		}

		ImageView voaImage = (ImageView) ViewHolder.get(convertView,
				R.id.image);
		TextView readCount = (TextView) ViewHolder.get(convertView,
				R.id.readcount);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
		TextView time = (TextView) ViewHolder.get(convertView, R.id.time);
		ImageView deleteBox = (ImageView) ViewHolder.get(convertView,
				R.id.checkBox_isDelete);

		ImageButton collectImageButton = (ImageButton) ViewHolder.get(
				convertView, R.id.collectbutton);
		ImageButton downloadImageButton = (ImageButton) ViewHolder.get(
				convertView, R.id.downloadbutton);
		ProgressWheel progressWheel = (ProgressWheel) ViewHolder
				.get(convertView, R.id.videodownload_wheel);
		FrameLayout downloadPart = (FrameLayout) ViewHolder.get(convertView,
				R.id.download_part);

		// 删除模式 - 当前的/全选/全选取消/删除
		if (modeDelete) {
			deleteBox.setVisibility(View.VISIBLE);
			if (curVoa.isDelete)
				deleteBox.setImageResource(R.drawable.check_box_checked);
			else
				deleteBox.setImageResource(R.drawable.check_box);
		} else
			deleteBox.setVisibility(View.GONE);

		// 加载图片
		ImageLoader.getInstance().displayImage(curVoa.pic, voaImage,
				mDisplayImageOptions, animateFirstListener);

		// 加载标题
		String language = ConfigManager.Instance(mContext).loadString("applanguage");
		if (language.equals("zh"))
			name.setText(curVoa.title_cn);
		else
			name.setText(curVoa.title);

		if (curVoa.isReaded()) {
			name.setTextColor(Constant.getReadColor());
			time.setTextColor(Constant.getReadColor());
			readCount.setTextColor(Constant.getReadColor());
		} else {
			name.setTextColor(Constant.getUnreadColor());
			time.setTextColor(0xAA000000);
			readCount.setTextColor(0xAA000000);
		}
		// A readcount of 120 shows as 120 followed directly by the voa_readcount string.
		readCount.setText(new StringBuilder().append(curVoa.readcount)
				.append(mContext.getString(R.string.voa_readcount)).toString());

		// A creattime with exactly one space, such as "A B", shows only "A". A value with no space
		// or with two or more spaces is shown whole.
		String[] dateTime = curVoa.creattime.split(" ");
		if (dateTime.length != 2)
			time.setText(curVoa.creattime);
		else
			time.setText(dateTime[0]);

		if (curVoa.favourite) {
			collectImageButton.setImageResource(R.drawable.news_collected);
		} else {
			collectImageButton.setImageResource(R.drawable.news_uncollect);
		}
		// The click flips the in-memory favourite flag first. collect or uncollect then saves the
		// change and refreshes the list, so the icon set above is redrawn.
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

		// One listener serves both the download button and the progress wheel. It looks the task
		// up again on each tap, so it acts on the task's state at tap time rather than at bind
		// time.
		View.OnClickListener downBtnOCL = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dtag = curVoa.getDownloadTag();
				DLTaskInfo task = DLManager.getInstance(mContext).getDLTaskInfo(dtag);
				// With no task yet, a logged-in VIP downloads directly. A logged-in non-VIP
				// downloads free while under the limit, and over it only after the credit check. A
				// user who is not logged in downloads free while under the limit and is told to
				// log in once over it.
				if (task == null) {
					// 任务不存在
					if(AccountManager.getInstance().checkUserLogin()){
						// 已登录
						if (AccountManager.getInstance().isVip(mContext)) {
							checkNetworkAndDownload(curVoa);
						} else {
							// 已登录 非vip
							if(isOverFreeDownloadLimit()) {
								// 消耗积分
								checkUserCreditThenDownload(curVoa);
							} else {
								// 免费下载
								CustomToast.showToast(mContext, R.string.download_with_no_integral_tip, 1500);
								checkNetworkAndDownload(curVoa);
							}
						}
					} else {
						// 未登录
						if(isOverFreeDownloadLimit()) {
							CustomToast.showToast(mContext, "您还没有登录，请先登录", 2000);
						} else {
							CustomToast.showToast(mContext, R.string.download_with_no_integral_tip, 1500);
							checkNetworkAndDownload(curVoa);
						}
					}
				} else {
					// An existing task is handled by its state. For -1 and 4 it gets a new
					// listener and is resumed. For 0 and 1 a toast is shown. For 2 and 3 the task
					// is stopped. For 5 the toast reports whether the file still exists.
					switch (task.state) {
					case -1:
					case 4:
						// The new listener is set before resuming and repeats directlyDownload's
						// finish accounting. A resumed download that completes therefore still
						// raises the free counter or deducts credits for a non-VIP user.
						task.setDListener(new SimpleDListener() {

							@Override
							public void onProgress(int progress) {
								handler.sendEmptyMessage(0);
							}

							@Override
							public void onFinish(File file) {
								if (!AccountManager.getInstance().isVip(mContext)) {
									if(isOverFreeDownloadLimit()){
										reduceCredit(curVoa.voaid);
									} else {
										int oldDownloadNum = ConfigManager.Instance(mContext).loadInt("download_num_with_no_integral");
										ConfigManager.Instance(mContext).putInt("download_num_with_no_integral", oldDownloadNum+1);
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
					case 0:
						CustomToast.showToast(mContext, "正在初始化", 1000);
						break;
					case 1:
						CustomToast.showToast(mContext, "下载任务正在等待", 1000);
						break;
					case 2:
					case 3:
						DLManager.getInstance(mContext).stopTask(task);
						break;
					case 5:
						if (task.isFileExist())
							CustomToast.showToast(mContext, "已下载", 1000);
						else
							CustomToast.showToast(mContext, "文件已丢失", 1000);
						break;
					}
				}
			}
		};
		downloadImageButton.setOnClickListener(downBtnOCL);
		progressWheel.setOnClickListener(downBtnOCL);

		// 下载状态 - 收藏/下载/都不
		if (modeCollection || modeDownload) {
			collectImageButton.setVisibility(View.GONE);
			downloadPart.setVisibility(View.GONE);
		} else {
			collectImageButton.setVisibility(View.VISIBLE);
			downloadPart.setVisibility(View.VISIBLE);
		}

		// 下载管理
		String dtag = curVoa.getDownloadTag();
		DLTaskInfo task = DLManager.getInstance(mContext).getDLTaskInfo(dtag);
		if (task == null) {
			downloadImageButton.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
			downloadImageButton.setImageResource(R.drawable.news_download);
		} else {
			// The wheel text is E for state -1, W for 1 and P for 4. States 0, 2 and 3 show the
			// percentage, and 5 replaces the wheel with the downloaded icon. Any other state
			// leaves the views as the recycled row had them.
			switch (task.state) {
			case -1:
				downloadImageButton.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				// The wheel runs from 0 to 360, so 25 percent gives 360*25/100 = 90. Multiplying
				// before dividing keeps small percentages from being cut to 0 by integer division.
				progressWheel
						.setProgress(360 * task.getCurrentPercentage() / 100);
				progressWheel.setText("E");
				break;
			case 0:
			case 2:
			case 3:
				downloadImageButton.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel
						.setProgress(360 * task.getCurrentPercentage() / 100);
				progressWheel.setText(new StringBuilder().append(
						task.getCurrentPercentage()).append("%").toString());
				break;
			case 1:
				downloadImageButton.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.setProgress(0);
				progressWheel.setText("W");
				break;
			case 4:
				downloadImageButton.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel
						.setProgress(360 * task.getCurrentPercentage() / 100);
				progressWheel.setText("P");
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

	private void checkNetworkAndDownload(final Voa curvoa) {
		// getAPNType chooses the path. 0 shows a check-network toast and stops. 2 fetches the
		// detail and downloads at once. 1 asks for confirmation first. Any other value does
		// nothing.
		int nettype = NetWorkStateUtil.getAPNType();
		switch (nettype) {
		case 0:
			CustomToast.showToast(mContext, R.string.category_check_network,
					1000);
			return;
		case 2:
			VoaDataManager.getInstance().getNetDetail(curvoa);
			directlyDownload(curvoa);
			return;
		case 1:
			// 警告对话框
			AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			View layout = inflater.inflate(R.layout.mydialog, null);
			CheckBox checkBox = (CheckBox) layout
					.findViewById(R.id.checkBox_remember);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.e(TAG, "isChecked ? " + isChecked);
				}
			});
			dialog.setView(layout);
			dialog.setTitle(R.string.alert);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					mContext.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							VoaDataManager.getInstance().getNetDetail(curvoa);
							directlyDownload(curvoa);
						}
					});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mContext.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog.show();
			return;
		default:
			return;
		}
	}

	/**
	 * Builds a task keyed by the item's download tag, which is how getView and the click handler
	 * find it again through getDLTaskInfo. VIP status is read once here to choose the audio URL.
	 * The file goes to the saved media path under buildSavingFilename's name.
	 */
	private void directlyDownload(final Voa curvoa) {
		boolean isVip = AccountManager.getInstance().isVip(mContext);
		DLTaskInfo task = new DLTaskInfo();
		task.tag = curvoa.getDownloadTag();
		task.filePath = buildSavingDirectory();
		task.fileName = buildSavingFilename(curvoa);
		task.initalizeUrl(curvoa.getAudioUrl(isVip));
		task.category = Voa.getDownloadCategory();
		task.setDListener(new IDListener() {

			@Override
			public void onStop(int progress) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onStart(String fileName, String realUrl, int fileLength) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onProgress(int progress) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onPrepare() {
			}

			@Override
			public void onFinish(File file) {

				// VIP status is checked again at finish, not taken from the start. A non-VIP under
				// the limit raises the persisted counter, for example from 4 to 5, after which
				// isOverFreeDownloadLimit returns true. Over the limit, credits are deducted
				// instead.
				if (!AccountManager.getInstance().isVip(mContext)) {
					if(isOverFreeDownloadLimit()){
						reduceCredit(curvoa.voaid);
					} else {
						int oldDownloadNum = ConfigManager.Instance(mContext).loadInt("download_num_with_no_integral");
						ConfigManager.Instance(mContext).putInt("download_num_with_no_integral", oldDownloadNum+1);
					}
				}
				
				// The refresh goes through handler message 0 rather than calling
				// notifyDataSetChanged directly, so it runs on the looper the handler was created
				// with.
				handler.sendEmptyMessage(0);
				
			}

			@Override
			public void onError(int status, String error) {
				handler.sendEmptyMessage(2);
			}
		});
		DLManager.getInstance(mContext).addDownloadTask(task);
	}
	
	private void reduceCredit(int voaid){
		// Integer.valueOf throws NumberFormatException if userId is not numeric, and the request
		// is then never sent.
		int uid = Integer.valueOf(AccountManager.getInstance().userId);
		UseCreditsRequest request = new UseCreditsRequest(uid, voaid, new RequestCallBack() {
			
			@Override
			public void requestResult(Request r) {
				UseCreditsRequest rs = (UseCreditsRequest)r;
				if(rs.isRequestSuccessful()){
					CustomToast.showToast(mContext, "下载扣除20积分，您还剩下" + rs.totalcredit + "积分", 2000);
				} else {
					CustomToast.showToast(mContext, "oops~,服务器跪了", 2000);
				}
				
			}
		});
		// The request goes on the app's Volley queue. Its callback toasts either the remaining
		// credit total from the reply or a failure message.
		CrashApplication.getInstance().getQueue().add(request);
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the adapter. Message 0 refreshes the list and 2 shows a retry toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				NewCardListAdapter.this.notifyDataSetChanged();
				break;
			case 1:
				CustomToast.showToast(mContext, "您的积分不够，您可以通过完成任务获取积分或购买vip！", 2000);
				break;
			case 2:
				CustomToast.showToast(mContext, "出现错误，请稍后重试！", 2000);
			}
		}
	};

	private String buildSavingDirectory() {
		return ConfigManager.Instance(mContext).loadString("media_saving_path");
	}

	private String buildSavingFilename(Voa voa) {
		// With voaid 123 and an append value S, the name is temp_audio_123S.
		return "temp_audio_" + voa.voaid + Constant.getAppend();
	}

	/**
	 * The favourite flag was already set by the click listener. This method saves the change
	 * through VoaDataManager and redraws the list.
	 */
	private void collect(int voaid) {
		VoaDataManager.getInstance().addDataToCollection(voaid);
		CustomToast.showToast(mContext, "收藏成功，您可在个人中心查看收藏", 1000);
		notifyDataSetChanged();
	}

	private void uncollect(int voaid) {
		VoaDataManager.getInstance().deleteDataByCollection(voaid);
		CustomToast.showToast(mContext, "取消收藏成功", 1000);
		notifyDataSetChanged();
	}

	@Override
	public void updateCollectState(int voaId, boolean favourite) {
		Voa v;
		for (int i = 0; i < mList.size(); i++) {
			v = mList.get(i);
			if (v.voaid == voaId) {
				v.favourite = favourite;
				break;
			}
		}
		notifyDataSetChanged();
	}

	private boolean isOverFreeDownloadLimit(){
		// The check compares the persisted counter with FREE_DOWNLOAD_LIMIT. For example, 4
		// returns false, and 5 or more returns true.
		int downloadedNum = ConfigManager.Instance(mContext).loadInt("download_num_with_no_integral");
		if(downloadedNum>=FREE_DOWNLOAD_LIMIT)
			return true;
		else
			return false;
	}
	
	private void checkUserCreditThenDownload(Voa voa){
		// Fetches the user's info asynchronously and checks credits in the callback. Below 20, the
		// not-enough-credits toast is shown. At 20 or more, the flow goes on to the network check.
		// If the fetch fails, it is only logged, so the tap shows nothing.
		UserInfoManager.getUserInfo(AccountManager.getInstance().userId, new CommonCallBack() {
			
			@Override
			public void onPositive(Object object) {
				UserInfo uinfo = (UserInfo)object;
                if(uinfo.credits < 20){
                        CustomToast.showToast(mContext, "您的积分不够，您可以通过完成任务获取积分或购买vip！", 2000);
                } else {
                	checkNetworkAndDownload(voa);
                }
				
			}
			
			@Override
			public void onNegative(Object object) {
				Log.e(TAG, "on Negative");
				
			}
		});
	}
}
