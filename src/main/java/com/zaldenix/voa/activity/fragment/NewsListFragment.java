/*
 * Shows a pull-to-refresh list of articles read from the local database, wraps its card adapter in
 * an ad or VIP display strategy chosen in onResume, and overlays a search panel and a category
 * picker. Lifecycle order matters: onAttach creates the database helpers that onCreate uses to
 * load the first 20 rows, onCreateView wires the listeners, and onResume builds or refreshes the
 * strategy adapter. Network callbacks, list clicks and the background database load reach the UI
 * by posting numbered messages to one Handler, which fetches pages, toggles the waiting dialog,
 * shows toasts and opens StudyActivity. Refresh and load-more share the sendRequestMutex flag, and
 * the chosen article is handed on through VoaDataManager.voaTemp.
 */
package com.zaldenix.voa.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.bizs.DLTaskInfo;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.StudyActivity;
import com.zaldenix.voa.activity.fragment.strategy.ad.GoogleAdStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.ZaldenixAdStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.NonVipStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.ShowNewsListContentStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.VipStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.WeikeAdStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.YoudaoAdStrategy;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.activity.sqlite.op.VoaDetailOp;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.activity.widget.pulltorefresh.PullToRefreshListView;
import com.zaldenix.voa.adapter.NewCardListAdapter;
import com.zaldenix.voa.adapter.SearchListAdapter;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaDataManager;
import com.zaldenix.voa.protocol.SearchRequest;
import com.zaldenix.voa.protocol.TitleRequest;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.youdao.sdk.nativeads.YouDaoAdAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the scroll listener behind the PauseOnScrollListener on the article list, so
 * stopping at the bottom row starts a load of older articles.
 */
public class NewsListFragment extends SherlockFragment implements AbsListView.OnScrollListener
{
	/**
	 * Also used as the page name passed to MobclickAgent in onResume and onPause.
	 */
	private static final String TAG = NewsListFragment.class.getSimpleName();
	
	/**
	 * Layout inflated in onCreateView; every findViewById in this class reads from it, so initView
	 * and its helpers must run after inflation.
	 */
	private View root;
	private Context mContext;
	private PullToRefreshListView newsList;
	/**
	 * Adapter the article list actually shows: nla itself after initListData, then whatever the
	 * current strategy's buildWorkAdapter wraps around nla. Item lookups and notifyDataSetChanged
	 * go through this field.
	 */
	private BaseAdapter workAdapter;
	private SearchListAdapter sla;
	/**
	 * Card adapter over the article rows; a new one is built and registered with VoaDataManager on
	 * every initListData call, and the refresh and load-more callbacks write rows into it.
	 */
	private NewCardListAdapter nla;
	/**
	 * Holds only the dialog from the latest message 8; message 9 dismisses whatever this field
	 * holds.
	 */
	private CustomDialog waitingDialog;
	private ProgressBar newsListWaitBar;
	private ListView searchListView;
	private View searchPanel;
	private TextView searchInfo;
	/**
	 * Category picker panel; onResume hides it every time, and the menu item and showCategory
	 * toggle it with the popin and popout animations.
	 */
	private View ll_newlist_category;
	/**
	 * Entries are parsed with Integer.valueOf in showCategory; an entry of -1 leaves currCategory
	 * as it is and skips the reload.
	 */
	private String[] categoryArray;
	/**
	 * List positions for ad rows handed to the ad strategies; onCreate sets it to [2], and the
	 * Youdao case replaces it with [2, 7, 12].
	 */
	private List<Integer> adpos;
	
	private Animation popinAnimation;
	private Animation popoutAnimation;
	private Animation buttonPopin;
	private Animation buttonPopout;
	/**
	 * Starts at -1, which no case constant equals, so the first onResume always builds a strategy.
	 */
	private int contentStrategyCase = -1;
	private ShowNewsListContentStrategy contentStrategy;
	/**
	 * Cleared whenever the strategy or the category list changes; while false, onResume rebuilds
	 * workAdapter and reloads the ad instead of only refreshing it.
	 */
	private boolean listInitialized = false;
	private static final int CASE_VIP = 0;
	private static final int CASE_ZALDENIX = 1;
	private static final int CASE_YOUDAO = 2;
	private static final int CASE_GOOGLE = 3;
	private static final int CASE_WEIKE = 4;
	/**
	 * Rows read for the first screen and after a refresh; PAGECOUNT is the page size for
	 * background loads and older-article pages. Both are 20.
	 */
	private static final int INITCOUNT = 20;
	private static final int PAGECOUNT = 20;
	private VoaDetailOp vdop;
	/**
	 * Search page to request next; message 6 resets it to 1 and each search response adds one,
	 * even when the page came back empty.
	 */
	private int searchCurrPages = 1;
	private VoaOp vop;
	/**
	 * Article most recently opened from either list or the menu.
	 */
	private Voa voa;
	
	private ArrayList<Voa> voaList = new ArrayList<Voa>();
	private String searchWord;
	/**
	 * Reset to 0 after a successful refresh and on a category change.
	 */
	private int index = 0;
	/**
	 * Set before a refresh or load-more request is queued and cleared in both its error and result
	 * callbacks, so at most one of the two is in flight; a refresh that finds it set only ends the
	 * pull animation.
	 */
	private boolean sendRequestMutex = false;

	/**
	 * Read from ConfigManager once in onAttach while still null; a failed read only prints the
	 * stack trace and leaves it null.
	 */
	private String bellvoaid;
	/**
	 * Category filter for every query and request; 0 selects the unfiltered page queries, any
	 * other value the category queries.
	 */
	private int currCategory;

	/**
	 * Runs before onCreate, so vop created here is ready for initListData. Each helper and
	 * animation is created only while null, which keeps them across repeated attaches.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		Log.e(TAG, "run onAttach");
		mContext = activity;
		if (vop == null) {
			vop = new VoaOp();
		}
		if (vdop == null) {
			vdop = new VoaDetailOp();
		}
		if (popinAnimation == null) {
			popinAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.popup_enter);
		}
		if (popoutAnimation == null) {
			popoutAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.popup_exit);
		}
		if (buttonPopin == null) {
			buttonPopin = AnimationUtils.loadAnimation(mContext,
					R.anim.clock_popin);
		}
		if (buttonPopout == null) {
			buttonPopout = AnimationUtils.loadAnimation(mContext,
					R.anim.clock_popout);
		}
		if (bellvoaid == null) {
			try {
				bellvoaid = ConfigManager.Instance(mContext).loadString("bellvoaid");
				Log.e(TAG, "bellvoaid is : " + bellvoaid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e(TAG, "run onCreate");
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search view and category menu
		// are not set up.
		setHasOptionsMenu(true);
		categoryArray = getResources().getStringArray(R.array.newpost_category);
		// currCategory must be set before initListData, which picks its query from it.
		currCategory = initCurrentCategory();
		initListData();
        // Default ad positions for the Zaldenix strategy; switchStrategy rewrites this same list
        // for the Youdao case.
        adpos = new ArrayList<Integer>();
        adpos.add(2);
		Log.e(TAG, "Ad type : " + CrashApplication.getInstance().firstLevel + "\n"
				+ "picurl : " + CrashApplication.getInstance().picUrl + "\n"
				+ "url : " + CrashApplication.getInstance().url + "\n"
				+ "desc : " + CrashApplication.getInstance().description);
	}

	/**
	 * Maps the app id to the starting category: "215" gives 1, "213" gives 200 and any other id
	 * gives 0, the unfiltered list.
	 */
	private int initCurrentCategory()
	{
		int result = 0;
		String appid = Constant.getAppid();
		if(appid.equals("215")){
			result = 1;
		}else if(appid.equals("213")){
			result = 200;
		}else{
			result = 0;
		}
		return result;
	}

	/**
	 * Reads the first INITCOUNT rows for currCategory on the calling thread and puts them behind a
	 * new NewCardListAdapter, which also becomes workAdapter until onResume wraps it.
	 */
	private void initListData() {
		Log.e(TAG, "current category : " + currCategory);
		if (currCategory != 0){
			voaList = (ArrayList<Voa>) vop.findDataByCategory(INITCOUNT, currCategory);
		}else{
			voaList = (ArrayList<Voa>) vop.findDataByPage(INITCOUNT, 0);
		}
		Log.e(TAG, "voalist size : " + voaList.size());
		nla = new NewCardListAdapter(mContext, voaList);
		// Registered so VoaDataManager can notify this adapter; each call registers the newly
		// built adapter.
		VoaDataManager.getInstance().registObserser(nla);
		workAdapter = nla;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.e(TAG, "run onCreateView");
		root = inflater.inflate(R.layout.newlist, container, false);
		initView();
		return root;
	}
	
	private void initView()
	{
		newsListWaitBar = (ProgressBar) root.findViewById(R.id.newlist_waitbar);
		newsList = (PullToRefreshListView) root.findViewById(R.id.news_list);
		newsList.setonRefreshListener(orfl);
		newsList.setOnItemClickListener(oicl);
		newsList.setOnItemLongClickListener(oilcl);
		// The two true flags pause image loading while scrolling and while flinging; this fragment
		// is passed as the wrapped listener, so onScrollStateChanged here still runs.
		newsList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
		initCategoryPart();
		initSearchPanel();
	}

	private void initCategoryPart() {
		ll_newlist_category = root.findViewById(R.id.ll_newlist_category);
		// All eleven category rows and the close view share categoryOcl, which maps the clicked
		// view id to a category index.
		root.findViewById(R.id.ll_category_one).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_two).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_three).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_four).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_five).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_six).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_seven).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_eight).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_nine).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_ten).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_category_eleven).setOnClickListener(categoryOcl);
		root.findViewById(R.id.ll_newlist_category_right).setOnClickListener(categoryOcl);
	}
	
	private void initSearchPanel() {
		searchPanel = root.findViewById(R.id.search_layout);
		searchInfo = (TextView) root.findViewById(R.id.textView_search_info);
		searchListView = (ListView) root.findViewById(R.id.search_list);
		// The search adapter is created once per view and registered with VoaDataManager the same
		// way as nla.
		sla = new SearchListAdapter(mContext);
		VoaDataManager.getInstance().registObserser(sla);
		searchListView.setAdapter(sla);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Message 8 shows the waiting dialog first; message 7, sent after voaTemp is set,
				// opens StudyActivity and closes the dialog again.
				handler.sendEmptyMessage(8);
				voa = (Voa) sla.getItem(position);
				// The current time is stored as the read marker, and the adapter is refreshed so
				// the row redraws as read.
				voa.isRead = System.currentTimeMillis();
				sla.notifyDataSetChanged();
				VoaDataManager.getInstance().voaTemp = voa;
				handler.sendEmptyMessage(7);
			}
		});
		searchListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Only an idle list whose last visible row is its final row asks for the next
					// search page: message 10 when the filter is 0, message 15 otherwise.
					if (view.getLastVisiblePosition() == view.getCount()-1) {
						if (currCategory == 0) {
							handler.sendEmptyMessage(10);
						} else {
							handler.sendEmptyMessage(15);
						}
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
			}
		}));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.e(TAG, "run onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		Log.e(TAG, "run onResume");
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// The category panel always starts hidden when the page comes back.
		ll_newlist_category.setVisibility(View.GONE);

		Log.e(TAG, "nla null? : " + (nla == null));
		// With rows already loaded the wait bar is swapped for the list straight away; otherwise
		// message 2 does it after the database load.
		if (nla != null) {
			newsListWaitBar.setVisibility(View.GONE);
			newsList.setVisibility(View.VISIBLE);
		}
		// Picks the strategy case again on every resume, so a VIP change or a new ad type from
		// CrashApplication takes effect here.
		int curCase = getCaseNumber();
		if (contentStrategyCase != curCase) 
		{
			contentStrategyCase = curCase;
			contentStrategy = switchStrategy(contentStrategyCase);
			listInitialized = false;
		}
		if (!listInitialized) 
		{
			// The strategy wraps nla into the adapter the list shows; after this, workAdapter may
			// no longer be nla.
			workAdapter = contentStrategy.buildWorkAdapter(nla);
			contentStrategy.init(newsList, workAdapter);
			listInitialized = true;
			// Only NonVipStrategy strategies get an ad load; a VipStrategy just shows the wrapped
			// adapter.
			if (contentStrategy instanceof NonVipStrategy) 
			{
				((NonVipStrategy) contentStrategy).loadAd(workAdapter);
			}
		}
		else 
		{
			// Same strategy and list: keep the adapter and only refresh its ads.
			if (contentStrategy instanceof NonVipStrategy) 
			{
				((NonVipStrategy) contentStrategy).refreshAd(newsList, workAdapter);
			}
		}
	}
	
	private int getCaseNumber() {
		// Youdao is the fallback: a VIP account gets CASE_VIP, and otherwise ad types 1, 3 and 4
		// choose Zaldenix, Google and Weike; any other number, such as 2, leaves CASE_YOUDAO.
		int item = CASE_YOUDAO;
		if (AccountManager.getInstance().isVip(mContext)) 
		{
			item = CASE_VIP;
		}
		else 
		{
			// firstLevel must be a decimal number; otherwise Integer.parseInt throws
			// NumberFormatException out of onResume.
			int adType = Integer.parseInt(CrashApplication.getInstance().firstLevel);
			switch (adType) 
			{
			case 1:
				item = CASE_ZALDENIX;
				break;
			case 3:
				item = CASE_GOOGLE;
				break;
			case 4:
				item = CASE_WEIKE;
				break;
			}
		}
		return item;
	}

	private ShowNewsListContentStrategy switchStrategy(int sc) {
		ShowNewsListContentStrategy sncs = null;
		switch (sc) 
		{
		case CASE_ZALDENIX:
			// Receives adpos as it stands at this moment, which is [2] unless a Youdao strategy
			// was built earlier and rewrote the same list.
			sncs = new ZaldenixAdStrategy(mContext, adpos);
			break;
		case CASE_VIP:
			sncs = new VipStrategy();
			break;
		case CASE_YOUDAO:
			// Ad rows go at positions 2, 7 and 12 (s, s+5, s+10). adpos is cleared first because
			// the same list object is also handed to ZaldenixAdStrategy.
			int s=2;
			adpos.clear();
			adpos.add(s);
			adpos.add(s+5);
			adpos.add(s+10);
			sncs = new YoudaoAdStrategy(mContext, adpos);
			break;
		case CASE_GOOGLE:
			sncs = new GoogleAdStrategy();
			break;
		case CASE_WEIKE:
			sncs = new WeikeAdStrategy();
			break;
		default:
			sncs = new YoudaoAdStrategy(mContext, adpos);
		}
		return sncs;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		Log.e(TAG, "run setUserVisibleHint");
		Log.e(TAG, "isVisible? " + isVisibleToUser + " nla null? " + (nla == null));
		// nla is first set in onCreate, so this background load runs only when the page becomes
		// visible before onCreate; message 2 then builds the list from the loaded rows.
		if (isVisibleToUser && nla == null) {
			CrashApplication.getInstance().getCostTimeExecutors().execute(selectDatabaseOp);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.e(TAG, "run onCreateOptionsMenu");
		inflater.inflate(R.menu.main_menu, menu);
		// Assumes the first item of R.menu.main_menu carries a SearchView as its action view.
		SearchView searchView = (SearchView) menu.getItem(0).getActionView();
		// 监听搜索事件
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning true marks the submitted query as handled by this fragment.
				searchAppointArticle(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// 搜索焦点改变事件(展示搜索列表或者现实普通列表)
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showSearchLayout();
				} else {
					hideSearchLayout();
				}
			}
		});
		// appid 221 在action bar以下拉列表显示分类
		if (Constant.getAppid().equals("221")) {
			getSherlockActivity().getSupportActionBar().setTitle(null);
			getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(mContext, R.array.bbccategory,
					R.layout.sherlock_spinner_item);
			list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			getSherlockActivity().getSupportActionBar().setListNavigationCallbacks(list,
					new ActionBar.OnNavigationListener()
					{
						@Override
						public boolean onNavigationItemSelected(int itemPosition, long itemId)
						{
							// Maps the dropdown position to a category number: 0→0, 1→1, 2→4, 3→5,
							// 4→3, 5→2. Any other position keeps currCategory.
							switch (itemPosition) {
							case 0:
								currCategory = 0;
								break;
							case 1:
								currCategory = 1;
								break;
							case 2:
								currCategory = 4;
								break;
							case 3:
								currCategory = 5;
								break;
							case 4:
								currCategory = 3;
								break;
							case 5:
								currCategory = 2;
								break;
							}
							// Reloads the rows, forces a strategy rebuild and calls onResume
							// directly so the new adapter is installed at once.
							initListData();
							listInitialized = false;
							onResume();
							return true;
						}
					});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 返回
		if (item.getItemId() == android.R.id.home) {
			((SlidingFragmentActivity) getActivity()).getSlidingMenu().toggle();
		}
		// 搜索
		else if (item.getItemId() == R.id.mainmenu_search) {
			showSearchLayout();
		}
		// 上次浏览过的文章
		else if (item.getItemId() == R.id.mainmenu_latest) {
			// Id of the last article read, stored under "lately"; if no row has it, the fallback
			// below reopens VoaDataManager.voaTemp when that is set, and otherwise nothing
			// happens.
			int lately = ConfigManager.Instance(mContext).loadInt("lately");
			voa = vop.findDataById(lately);
			if (voa != null) {
				VoaDataManager.getInstance().voaTemp = voa;
				voa.isRead = System.currentTimeMillis();
				// Same order as a list tap: show the dialog, then open the article; the adapter is
				// refreshed so the read marker shows.
				handler.sendEmptyMessage(8);
				handler.sendEmptyMessage(7);
				workAdapter.notifyDataSetChanged();
			} else {
				if (VoaDataManager.getInstance().voaTemp != null) {
					voa = VoaDataManager.getInstance().voaTemp;
					VoaDataManager.getInstance().voaTemp.isRead = System
							.currentTimeMillis();
					handler.sendEmptyMessage(8);
					handler.sendEmptyMessage(7);
					workAdapter.notifyDataSetChanged();
				}
			}
		}
		// 分类选择
		else if (item.getItemId() == R.id.mainmenu_category) {
			// isShown decides the toggle, so a tap on a visible panel plays the exit animation and
			// hides it.
			if (ll_newlist_category.isShown()) {
				ll_newlist_category.startAnimation(popoutAnimation);
				ll_newlist_category.setVisibility(View.GONE);
			} else {
				ll_newlist_category.startAnimation(popinAnimation);
				ll_newlist_category.setVisibility(View.VISIBLE);
				ll_newlist_category.requestFocus();
			}
		}
		// Every branch falls through to the superclass, so the return value always comes from it.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy()
	{
		Log.e(TAG, "run onDestroy");
		super.onDestroy();
		// Passing null removes every pending message and callback, so queued messages do not reach
		// the views after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach()
	{
		Log.e(TAG, "run onDetach");
		super.onDetach();
	}
	
	private void init()
	{
		Log.e(TAG, "run WTF init()");
		Log.e(TAG, "VDM.voasTemp null? " + (VoaDataManager.getInstance().voasTemp == null));
		Log.e(TAG, "VDM.voasTemp.size : " + VoaDataManager.getInstance().voasTemp.size());
		// Message 3 is posted only when voasTemp holds rows.
		if (VoaDataManager.getInstance().voasTemp != null && VoaDataManager.getInstance().voasTemp.size() != 0) {
			handler.sendEmptyMessage(3);
		}
	}

	// 显示搜索layout
	private void showSearchLayout() {
		searchPanel.setVisibility(View.VISIBLE);
		newsList.setVisibility(View.GONE);
	}

	// 隐藏搜索layout，回到文章列表
	private void hideSearchLayout() {
		searchPanel.setVisibility(View.GONE);
		newsList.setVisibility(View.VISIBLE);
	}

	// 搜索指定内容
	public void searchAppointArticle(String inputText) {
		// An empty query starts no search but still rewrites the info text around it.
		if (!inputText.equals("")) {
			searchWord = inputText;
			handler.sendEmptyMessage(6);
		}
		searchInfo.setText(getResources().getString(R.string.category_search_info_1) + inputText
				+ getResources().getString(R.string.category_search_info_2));
	}

	/**
	 * Runs on the CrashApplication executor so the database read stays off the handler thread;
	 * message 2 then shows the rows on the handler thread.
	 */
	private Runnable selectDatabaseOp = new Runnable()
	{
		public void run()
		{
			// The read must finish before message 2 is posted, because the handler copies voasTemp
			// as it finds it.
			getDataFromDatabase();
			handler.sendEmptyMessage(2);
		};
	};

	private void getDataFromDatabase()
	{
		Log.e(TAG, "run getDataFromDB");
		Log.e(TAG, "currCategory : " + currCategory);
		Log.e(TAG, "VDM.voasTemp size : " + VoaDataManager.getInstance().voasTemp.size());
		// Only when voasTemp is non-null does category 0 use the unfiltered page; with a null
		// voasTemp even category 0 takes the category query.
		if(currCategory == 0 && VoaDataManager.getInstance().voasTemp != null){
			if (vop == null) {
				vop = new VoaOp();
			}
			VoaDataManager.getInstance().voasTemp= vop.findDataByPage(PAGECOUNT, 0);
		}else{
			VoaDataManager.getInstance().voasTemp = vop.findDataByPageAndCategory(currCategory, PAGECOUNT, 0);
		}
	}

	private void requestRefresh()
	{
		// Shows the waiting dialog, then message 0 starts the refresh request.
		handler.sendEmptyMessage(8);
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created on the thread that builds the fragment. Callbacks post here so list, dialog and
	 * toast changes happen on that thread. Message codes: 0 refresh, 2 and 3 show voasTemp, 4 end
	 * refresh, 6 new search, 7 open article, 8 show dialog, 9 close dialog, 10 and 15 search page,
	 * 11–14 and 16–17 UI feedback, 1 and 18 reload from the database.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 0:
				// A refresh always asks from id "0"; load-more in onScrollStateChanged sends the
				// last row's voaid instead.
				String max_id = "0";
				if (!sendRequestMutex) {
					sendRequestMutex = true;
					try {
						TitleRequest tr = new TitleRequest(max_id, 1, currCategory,
								new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(VolleyError error)
									{
										handler.sendEmptyMessage(4);// 更新结束
										handler.sendEmptyMessage(9);// 关闭对话框
										if (error instanceof NoConnectionError) {
											handler.sendEmptyMessage(13);
										} else {
											CustomToast.showToast(CrashApplication.getInstance(), "获取列表失败，请稍后重试", 1000);
										}
										sendRequestMutex = false;
									}
								},
								new RequestCallBack()
								{
									@Override
									public void requestResult(Request result)
									{
										// 有新文章时更新数据库
										TitleRequest tr = (TitleRequest)result;
										// Nothing is saved when the response is empty or its first
										// row is not newer than the adapter's first item; the pull
										// animation ends, the dialog closes and message 14 shows a
										// toast.
										if (tr.voasTemps == null || tr.voasTemps.size() == 0
												|| !(tr.voasTemps.get(0).isNewerThan(nla.getFirstItem()))) {
											handler.sendEmptyMessage(4);
											handler.sendEmptyMessage(9);
											handler.sendEmptyMessage(14);
										} else {
											// New rows go into the database first and the list is
											// re-read from it, so the screen shows the top
											// INITCOUNT rows for the current category rather than
											// the raw response.
											vop.saveOrUpdateData(tr.voasTemps);
											if (currCategory == 0) {
												voaList = (ArrayList<Voa>) vop.findDataByPage(INITCOUNT, 0);
											} else {
												voaList = (ArrayList<Voa>) vop.findDataByCategory(INITCOUNT, currCategory);
											}
											// nla gets the new list and workAdapter is notified,
											// because the list shows the wrapper, not nla
											// directly.
											nla.replaceList(voaList);
											workAdapter.notifyDataSetChanged();
											handler.sendEmptyMessage(4);
											handler.sendEmptyMessage(9);
											index = 0;
										}
										sendRequestMutex = false;
									}
								});
						CrashApplication.getInstance().getQueue().add(tr);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// A load-more request is in flight: end this refresh and close its dialog.
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(9);
				}
				break;
			case 1:
				// Saves voasTemp, then re-reads it in the background; the result arrives as
				// message 2.
				vop.saveData(VoaDataManager.getInstance().voasTemp);
				CrashApplication.getInstance().getCostTimeExecutors().execute(selectDatabaseOp);
				break;
			case 3:
				// Only for app id "212" with rows on screen: if the loaded first row has the same
				// voaid as the shown first row, message 14 says there is nothing new, and the rows
				// are still copied below.
				if ("212".equals(Constant.getAppid())&&voaList.size()!=0) {
					Log.e("voaid",VoaDataManager.getInstance().voasTemp.get(0).voaid+":"+voaList.get(0).voaid);
					if (VoaDataManager.getInstance().voasTemp.get(0).voaid == voaList.get(0).voaid) {
						handler.sendEmptyMessage(14);
					}
				}
			case 2:
				// Message 3 goes on here. Rows read back from the database (message 2) skip its
				// refresh check.
				Log.e(TAG, "handler 3 voaList size " + voaList.size());
				// voaList is refilled in place instead of being reassigned.
				voaList.clear();
				if (VoaDataManager.getInstance().voasTemp != null)
					voaList.addAll(VoaDataManager.getInstance().voasTemp);
				Log.e(TAG, "handler 3 nla null? " + (nla == null));
				Log.e(TAG, "handler 3 voaList size : " + voaList.size() + " currCategory : " + currCategory);
				// nla is built here only when the background load ran before onCreate.
				if (nla == null) {
						nla = new NewCardListAdapter(mContext, voaList);
						VoaDataManager.getInstance().registObserser(nla);
				}
				// The list is made visible and the wait bar hidden, then messages 4 and 9 end any
				// refresh and close the dialog.
				workAdapter.notifyDataSetChanged();
				newsList.setVisibility(View.VISIBLE);
				newsListWaitBar.setVisibility(View.GONE);
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(9);
				break;
			case 4:
				newsList.onRefreshComplete();
				break;
			case 6:// 开始搜索任务
				// A new search restarts at page 1 and empties the old results before the first
				// page is fetched.
				searchCurrPages = 1;
				sla.clearList();
				if (currCategory == 0) {
					handler.sendEmptyMessage(10);
				} else {
					handler.sendEmptyMessage(15);
				}
				break;
			case 7:
				// Skipped once the fragment is detached; startActivity and getActivity need an
				// attached activity.
				if (!NewsListFragment.this.isDetached())
				{
					Intent intent = new Intent();
					intent.setClass(mContext, StudyActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					Log.e(TAG, String.valueOf(currCategory));
					// StudyActivity receives the current category under "source"; the article
					// itself is read from VoaDataManager.voaTemp.
					intent.putExtra("source", currCategory);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
					handler.sendEmptyMessage(9);
				}
				break;
			case 8:
				if (!NewsListFragment.this.isDetached())
				{
					// Each message 8 builds and shows a new dialog and stores it in waitingDialog.
					waitingDialog = new WaittingDialog().wettingDialog(mContext);
					waitingDialog.show();
				}
				break;
			case 9:
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
				break;
			case 10:
				SearchRequest sr = new SearchRequest(searchWord, searchCurrPages, new RequestCallBack() {
					@Override
					public void requestResult(Request result) 
					{
						SearchRequest sr = (SearchRequest)result;
						// Non-empty pages are saved before the favourite flags are read back from
						// the database for each row.
						if (sr.voasTemps != null && sr.voasTemps.size() != 0) {
							vop.saveData(sr.voasTemps);
						}
						if (sla != null) {
							if (sr.voasTemps != null && sr.voasTemps.size() != 0) {
								for(int i =0;i<sr.voasTemps.size();i++){
									try {
										Voa voaTemp = vop.findDataById(sr.voasTemps.get(i).voaid);
										if(voaTemp!=null){
											sr.voasTemps.get(i).favourite=voaTemp.favourite;
										}else {
											// A row with no database copy, or whose lookup throws,
											// is marked not favourite.
											sr.voasTemps.get(i).favourite = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
										sr.voasTemps.get(i).favourite = false;
									}
								}
								sla.addList(sr.voasTemps);
							} else {
								// An empty page shows the no-result text; the page counter below
								// still advances and message 11 redraws the list.
								handler.sendEmptyMessage(12);
							}
						}	
						searchCurrPages++;
						handler.sendEmptyMessage(11);
					}
				});
				CrashApplication.getInstance().getQueue().add(sr);
				break;
			case 11:
				sla.notifyDataSetChanged();
				break;
			case 12:
				searchInfo.setText(R.string.category_no_search_result);
				break;
			case 13:
				CustomToast.showToast(mContext, R.string.category_check_network, 1000);
				break;
			case 14:
				CustomToast.showToast(mContext, R.string.newpost_no_new_art, 1000);
				break;
			case 15:
				// Same as message 10 but without copying favourite flags; this path serves any
				// filter other than 0.
				SearchRequest sr1 = new SearchRequest(searchWord, searchCurrPages, new RequestCallBack() {
					@Override
					public void requestResult(Request result) 
					{
						SearchRequest sr = (SearchRequest)result;
						if (sr.voasTemps != null && sr.voasTemps.size() != 0) {
							vop.saveData(sr.voasTemps);
						}
						if (sla != null) {
							if (sr.voasTemps != null && sr.voasTemps.size() != 0) {
								sla.addList(sr.voasTemps);
							} else {
								handler.sendEmptyMessage(12);
							}
						}
						searchCurrPages++;
						handler.sendEmptyMessage(11);
					}
				});
				CrashApplication.getInstance().getQueue().add(sr1);
				break;
			case 16:
				CustomToast.showToast(mContext, R.string.setting_wakeup_notdownload,
						2000);
				break;
			case 17:
				CustomToast.showToast(mContext, R.string.setting_wakeup_bellok,	2000);
				break;
			// Reloads voasTemp in the background and shows it through message 2.
			case 18:
				CrashApplication.getInstance().getCostTimeExecutors().execute(selectDatabaseOp);
				break;
			}
		};
	};

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
	{
	}

	private AdapterView.OnItemLongClickListener oilcl = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Long press asks whether to use the article's audio as the alarm sound; only the
			// positive button has a listener.
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.alert)
					.setMessage(R.string.setting_wakeup_set)
					.setPositiveButton(
							getResources().getString(R.string.alert_btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// The list position is shifted by one before indexing
									// workAdapter: a press on position 3 reads adapter item 2.
									Voa singleVoa = (Voa) workAdapter.getItem(position - 1);
									// The download task is found by the article's download tag;
									// only a completed task whose file still exists can be used.
									DLTaskInfo voaDLTask = DLManager.getInstance(mContext).getDLTaskInfo(
											singleVoa.getDownloadTag());
									if (voaDLTask != null && voaDLTask.isCompleted()) {
										File taskFile = voaDLTask.getDownloadFile();
										if (taskFile.exists()) {
											// The absolute file path is stored under "belladdress"
											// and message 17 confirms it; an unfinished or missing
											// download gives message 16 instead.
											ConfigManager.Instance(mContext).putString("belladdress",
													taskFile.getAbsolutePath());
											handler.sendEmptyMessage(17);
										} else {
											CustomToast.showToast(mContext, "文件已丢失！", 1000);
										}
									} else {
										handler.sendEmptyMessage(16);
									}
								}
							}).show();
			return true;
		}
	};

	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {

			Log.e(TAG, "when list item click vdm.detailsize: " + VoaDataManager.getInstance().voaDetailsTemp.size());
			handler.sendEmptyMessage(8);
			// Same shift by one as the long press; the row is marked read with the current time
			// before the adapter redraws.
			voa = (Voa) workAdapter.getItem(position - 1);
			voa.isRead = System.currentTimeMillis();
			workAdapter.notifyDataSetChanged();
			VoaDataManager.getInstance().voaTemp = voa;
			// Asks VoaDataManager to set the current detail for voaTemp; the callback here does
			// nothing, and message 7 opens StudyActivity right after.
			VoaDataManager.getInstance().setCurrDetail(VoaDataManager.getInstance().voaTemp, new VoaDataManager.DetailCallback(){
				@Override
				public void onDetail(ArrayList<VoaDetail> details) {
				}
			});
			handler.sendEmptyMessage(7);
		}
	};

	private PullToRefreshListView.OnRefreshListener orfl = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			requestRefresh();
		}
	};

	@Override
	public void onScrollStateChanged(final AbsListView parent, int state)
	{
		switch (state)
		{
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Fires only when the list stops on its final row and no refresh or load-more holds
			// the mutex.
			if (parent.getLastVisiblePosition() == parent.getCount()-1 && !sendRequestMutex) {
				sendRequestMutex = true;
				// The voaid of the last shown row marks the page boundary: with a last row of 5000
				// the request sends "5000" and the database is then asked for up to 20 rows older
				// than 5000.
				final int max_id = nla.getLastItem().voaid;
				String maxid = String.valueOf(max_id);
				handler.sendEmptyMessage(8);
					try {
						TitleRequest tr = new TitleRequest(maxid, 1, currCategory, 
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// Any error ends the load with the network toast, message
										// 13, whatever its type, and frees the mutex.
										handler.sendEmptyMessage(9);
										handler.sendEmptyMessage(13);
										sendRequestMutex = false;
									}
								},
								new RequestCallBack() {
									@Override
									public void requestResult(final Request result)
									{
										TitleRequest res = (TitleRequest)result;
										// An empty page shows a toast and leaves the list as it
										// is.
										if (res.voasTemps.size() == 0) {
											CustomToast.showToast(mContext, "没有更多数据", 2000);
										} else {
											// Rows are saved first and the appended page is read
											// back from the database, so it holds up to PAGECOUNT
											// stored rows older than max_id, not only those in the
											// response.
											vop.saveOrUpdateData(res.voasTemps);
											List<Voa> voaListTemp = new ArrayList<Voa>();
											if (currCategory == 0) {
												// App id "221" reads older articles with the
												// time-order queries; other apps use the plain ones.
												if (Constant.getAppid().equals("221")) {
													voaListTemp = vop.findOlderArticlesInTimeOrder(max_id, PAGECOUNT);
												} else {
													voaListTemp = vop.findOlderArticles(max_id, PAGECOUNT);
												}
											} else {
												if (Constant.getAppid().equals("221")) {
													voaListTemp = vop.findOlderArticlesByCategoryInTimeOrder(max_id, PAGECOUNT, currCategory);
												} else {
													voaListTemp = vop.findOlderArticlesByCategory(max_id, PAGECOUNT, currCategory);
												}
											}
											// Rows are appended to nla and the wrapper is
											// notified, since the list shows workAdapter.
											nla.addList(voaListTemp);
											workAdapter.notifyDataSetChanged();
										}
										// The dialog closes and the mutex frees after both the
										// empty and the non-empty case.
										handler.sendEmptyMessage(9);
										sendRequestMutex = false;
									}
								});
						CrashApplication.getInstance().getQueue().add(tr);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
			break;
		}
	}
	
	private View.OnClickListener categoryOcl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The eleven category views map to indexes 0 to 10 for showCategory; the right-hand
			// view only closes the panel, and any other id falls back to index 0.
			int viewId = v.getId();
			if (viewId == R.id.ll_category_one) {
				showCategory(0);
			} else if (viewId == R.id.ll_category_two) {
				showCategory(1);
			} else if (viewId == R.id.ll_category_three) {
				showCategory(2);
			} else if (viewId == R.id.ll_category_four) {
				showCategory(3);
			} else if (viewId == R.id.ll_category_five) {
				showCategory(4);
			} else if (viewId == R.id.ll_category_six) {
				showCategory(5);
			} else if (viewId == R.id.ll_category_seven) {
				showCategory(6);
			} else if (viewId == R.id.ll_category_eight) {
				showCategory(7);
			} else if (viewId == R.id.ll_category_nine) {
				showCategory(8);
			} else if (viewId == R.id.ll_category_ten) {
				showCategory(9);
			} else if (viewId == R.id.ll_category_eleven) {
				showCategory(10);
			} else if (viewId == R.id.ll_newlist_category_right) {
				ll_newlist_category.startAnimation(popoutAnimation);
				ll_newlist_category.setVisibility(View.GONE);
			} else {
				showCategory(0);
			}
		}
	};

	// 分类选择后的显示变化
	private void showCategory(int id) {
		// For index id, the subtitle comes from string resource category(id+1) when it is not
		// empty, and currCategory from categoryArray[id] unless that entry is -1.
		String title = "";
		switch (id) {
		case 0:
			if (!getString(R.string.category1).equals("")) {
				title = getString(R.string.category1);
			}
			// Integer.valueOf throws NumberFormatException if a categoryArray entry is not a
			// number.
			if (Integer.valueOf(categoryArray[0]) != -1) {
				currCategory = Integer.valueOf(categoryArray[0]);
			}
			Log.e("categoryArray[0]", String.valueOf(categoryArray[0]));
			break;
		case 1:
			if (!getString(R.string.category2).equals("")) {
				title = getString(R.string.category2);
			}
			if (Integer.valueOf(categoryArray[1]) != -1) {
				currCategory = Integer.valueOf(categoryArray[1]);
			}
			break;
		case 2:
			if (!getString(R.string.category3).equals("")) {
				title = getString(R.string.category3);
			}
			if (Integer.valueOf(categoryArray[2]) != -1) {
				currCategory = Integer.valueOf(categoryArray[2]);
			}
			break;
		case 3:
			if (!getString(R.string.category4).equals("")) {
				title = getString(R.string.category4);
			}
			if (Integer.valueOf(categoryArray[3]) != -1) {
				currCategory = Integer.valueOf(categoryArray[3]);
			}
			break;
		case 4:
			if (!getString(R.string.category5).equals("")) {
				title = getString(R.string.category5);
			}
			if (Integer.valueOf(categoryArray[4]) != -1) {
				currCategory = Integer.valueOf(categoryArray[4]);
			}
			break;
		case 5:
			if (!getString(R.string.category6).equals("")) {
				title = getString(R.string.category6);
			}
			if (Integer.valueOf(categoryArray[5]) != -1) {
				currCategory = Integer.valueOf(categoryArray[5]);
			}
			break;
		case 6:
			if (!getString(R.string.category7).equals("")) {
				title = getString(R.string.category7);
			}
			if (Integer.valueOf(categoryArray[6]) != -1) {
				currCategory = Integer.valueOf(categoryArray[6]);
			}
			break;
		case 7:
			if (!getString(R.string.category8).equals("")) {
				title = getString(R.string.category8);
			}
			if (Integer.valueOf(categoryArray[7]) != -1) {
				currCategory = Integer.valueOf(categoryArray[7]);
			}
			Log.e("categoryArray[7]", String.valueOf(categoryArray[7]));
			break;
		case 8:
			if (!getString(R.string.category9).equals("")) {
				title = getString(R.string.category9);
			}
			if (Integer.valueOf(categoryArray[8]) != -1) {
				currCategory = Integer.valueOf(categoryArray[8]);
			}
			break;
		case 9:
			if (!getString(R.string.category10).equals("")) {
				title = getString(R.string.category10);
			}
			if (Integer.valueOf(categoryArray[9]) != -1) {
				currCategory = Integer.valueOf(categoryArray[9]);
			}
			break;
		case 10:
			if (!getString(R.string.category11).equals("")) {
				title = getString(R.string.category11);
			}
			if (Integer.valueOf(categoryArray[10]) != -1) {
				currCategory = Integer.valueOf(categoryArray[10]);
			}
			break;
		default:
			title = categoryArray[0];
			currCategory= 0;
			break;
		}
		// The subtitle is set even when it is empty, which clears the previous one.
		getSherlockActivity().getSupportActionBar().setSubtitle(title);
		index = 0;
		// A -1 entry changes neither the category nor the list; any other entry reloads the rows
		// and rebuilds the strategy adapter through onResume. The panel closes in both cases.
		if (Integer.valueOf(categoryArray[id]) != -1) {
			initListData();
			listInitialized = false;
			onResume();
		}
		ll_newlist_category.startAnimation(popoutAnimation);
		ll_newlist_category.setVisibility(View.GONE);
	}
	
	/**
	 * Logs the scroll position relative to ad rows; every cast here requires workAdapter to be a
	 * YouDaoAdAdapter, otherwise ClassCastException is thrown.
	 */
	private void logSomeInfo(){
		StringBuilder sb = new StringBuilder();
        int i;
		// i is the pixel top of the first child view, or 0 when the list has no children.
		View topChildView = newsList.getChildAt(0);
        if (topChildView == null) {
        	i = 0;
    	}else{
    		i = topChildView.getTop();
    	}
        sb.append("i : " + i);
        int j = newsList.getFirstVisiblePosition();
        sb.append(" j : " + j);
        // k starts one row above the first visible position and steps back past ad rows, stopping
        // at 0: with j = 5 and ads at 4 and 3, k ends at 2.
        int k = Math.max(j-1, 0);
        sb.append(" K : " + k + "\n");
        while (((YouDaoAdAdapter)workAdapter).isAd(k) && k > 0) {
        	k--;
        }
        sb.append("after k-- : " + k + "\n");
        int m = newsList.getLastVisiblePosition();
        sb.append("m : " + m + "\n");
        // m steps forward from the last visible position past ad rows, but never beyond the
        // adapter's last index.
        while (((YouDaoAdAdapter)workAdapter).isAd(m) && m < workAdapter.getCount()-1) {
        	m++;
        }
        sb.append("after m++ : " + m + "\n");
        // n converts k to its position in the list without ad rows, through getOriginalPosition.
        int n = ((YouDaoAdAdapter)workAdapter).getOriginalPosition(k);
        sb.append("n : " + n + "\n");
       
        Log.e(TAG, sb.toString());
	}
	
}
