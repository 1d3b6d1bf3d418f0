/*
 * Shows a grid of games that can be played, bought, downloaded or deleted, built from a list of
 * DownloadInfo entries merged with the games already installed. On the first launch a background
 * thread parses a bundled JSON game list, unzips any bundled archives into the install folder and
 * posts install events. Later launches read a cached list with LoadCacheTask while
 * fetchOnlineGames asks the server for a fresh one, and the online list replaces the cached one
 * when it arrives. EventBus events from download, install and delete work update downloadTasks,
 * installedGames and the adapter. Tapping a cell launches the game, asks for a parent number login
 * before a billing purchase, or starts a download; SKUs in ownedSkus decide which games are
 * locked.
 */
package com.ralnoro.zalvovex.iwawagames.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.zalvovex.config.BuildinGamesState;
import com.ralnoro.zalvovex.babycenter.entity.StartInstallEvent;
import com.ralnoro.zalvovex.iwawagames.event.DownloadFailedEvent;
import com.ralnoro.zalvovex.iwawagames.event.FileInvalidEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameDeletedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstalledEvent;
import com.ralnoro.zalvovex.iwawagames.event.GamesChangedEvent;
import com.ralnoro.zalvovex.iwawagames.util.DownloadInfoCache;
import com.ralnoro.zalvovex.iwawagames.util.FileHelper;
import com.ralnoro.zalvovex.iwawagames.util.Unzipper;
import com.ralnoro.zalvovex.babycenter.download.TaskCallback;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;
import com.ralnoro.zalvovex.iwawagames.download.DownloadItemHolder;
import com.ralnoro.zalvovex.babycenter.download.DownloadManager;
import com.ralnoro.zalvovex.babycenter.download.DownloadService;
import com.ralnoro.zalvovex.babycenter.download.DownloadState;
import com.ralnoro.zalvovex.babycenter.download.DownloadTask;
import com.ralnoro.zalvovex.babycenter.download.ProductType;
import com.ralnoro.zalvovex.iwawagames.game.GameInfo;
import com.ralnoro.zalvovex.iwawagames.game.GameManager;
import com.ralnoro.zalvovex.iwawagames.game.GamePlayerService;
import com.ralnoro.zalvovex.iwawagames.game.GameScanService;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.BaseActivity;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;
import dialogs.BaseDialogFragment;
import app.net.ApiHosts;
import com.ralnoro.iwawahome2.utils.BillingHelper;
import com.ralnoro.iwawahome2.utils.billing.Inventory;
import com.ralnoro.iwawahome2.utils.billing.Purchase;
import com.ralnoro.iwawahome2.utils.billing.PurchaseResult;
import com.ralnoro.registerlib.RegisterConfig;
import com.ralnoro.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressWarnings("deprecation")
public class ZalvoVexGameActivity extends BaseActivity implements BillingHelper.OnPurchaseListener {
	/**
	 * Handle of the in-flight online game-list request; onFinished clears it and onDestroy cancels
	 * it.
	 */
	private Callback.Cancelable pendingRequest;
	private static final String LOG_TAG = "ZalvoVexGameActivity";

    /**
     * Last orientation handled by onConfigurationChanged; it starts undefined, so the first real
     * orientation always counts as a change.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

	private View progressContainer;
	private TextView messageText;
	private Button unlockAllButton;
	private GridView gameGrid;
	private int gridColumns;
	private GameAdapter gameAdapter;
	private DownloadManager downloadManager;
	private GameManager gameManager;
	/**
	 * Rows the grid shows when non-empty. The bundled, cached or online list replaces it
	 * wholesale, and mergeInstalledGames then extends it.
	 */
	private List<DownloadInfo> downloadInfos;
	/**
	 * Download tasks keyed by package name, seeded in initData and kept in step by addDownload and
	 * removeDownload.
	 */
	private Map<String, DownloadTask> downloadTasks;
	/**
	 * Rebuilt by refreshInstalledGames together with installedPackages; both stay null until the
	 * first refresh.
	 */
	private Map<String, GameInfo> installedGames;
	private List<String> installedPackages;
	private LoadCacheTask cacheLoadTask;

	/**
	 * Game to download once the purchase of pendingSku succeeds; null when the unlock-all button
	 * started the purchase.
	 */
	private DownloadInfo pendingDownload;
	private String pendingSku;
	private BillingHelper billingHelper;
	/**
	 * SKUs from the billing inventory; while null, isGameLocked treats every paid product as
	 * unowned.
	 */
	private List<String> ownedSkus;
	private NumberLoginLayout numberLoginLayout;
	private ImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zalvovex_game);

        // initData must run first: initViews reads gridColumns and its login listener uses
        // billingHelper.
        initData();
		initViews();

        // Starts list loading; the loaders hide the spinner that initViews shows.
        loadBuildinGames();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so events posted while the activity is
		// stopped are not delivered to it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only after the game manager reports a finished scan; until then the loading
		// state stays.
		if (gameManager.isScanned()) {
			refreshInstalledGames();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Helper, request and cache task are released so none of their callbacks works on a
		// destroyed activity.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		
		if (cacheLoadTask != null) {
			// Cancelling the AsyncTask keeps its onPostExecute, which touches the views, from
			// running.
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the number login overlay and leaves the activity only when that
		// overlay is hidden.
		if (numberLoginLayout.isShowing()) {
			numberLoginLayout.hide();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The column count is read again only when orientation really changed, because the integer
		// resource can resolve differently for the new configuration.
		if (orientation != newConfig.orientation) {
			gridColumns = getResources().getInteger(R.integer.games_grid_view_columns);
			if (gameGrid != null) {
				gameGrid.setNumColumns(gridColumns);
			}
			notifyGameChanged();
			orientation = newConfig.orientation;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1031 goes to the billing helper. If it throws, a toast is shown and
		// the result still falls through to super as unhandled.
		if (requestCode == 1031) {
			if (billingHelper == null) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				boolean handled = false;
				try {
					handled = billingHelper.handleActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.cant_make_purchases, Toast.LENGTH_SHORT).show();
				}

				if (!handled) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"unused" })
    public void onEventMainThread(FileInvalidEvent event) {
		LogUtil.d("onEvent: FileInvalidEvent");
		// Marks this package's task failed, then stops every download, not just this one.
		DownloadTask task = downloadTasks.get(event.packageName);

		if (task != null) {
			task.setState(DownloadState.FAILURE);
		}
		try {
			downloadManager.stopAllDownload();
			notifyGameChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An IOException whose message holds "ENOSPC" or "No space" is reported as full storage;
		// anything else gets the generic download error.
		if (event.exception instanceof IOException
				&& !TextUtils.isEmpty(event.exception.getMessage())
				&& (event.exception.getMessage().contains("ENOSPC") || event.exception.getMessage().contains("No space"))) {

			showAlert(R.string.error, R.string.check_no_space);
		} else {
			showAlert(R.string.error, R.string.check_game_download_error);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"unused" })
    public void onEventMainThread(GameInstalledEvent event) {
		LogUtil.d("onEvent: GameInstalledEvent");
		// The download manager is told in every case, but the grid is refreshed only when the game
		// manager knows the package.
		downloadManager.gameInstalled(event.packageName);
		GameInfo game = gameManager.getGameInfo(event.packageName);
		if (game != null) {
			refreshInstalledGames();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"unused" })
    public void onEventMainThread(GamesChangedEvent event) {
		refreshInstalledGames();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"unused" })
    public void onEventMainThread(DownloadFailedEvent event) {
		LogUtil.d("onEvent: DownloadFailedEvent");
		try {
			downloadManager.stopAllDownload();
            notifyGameChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Order matters: timeouts and unknown hosts count as network errors before the disk-full
		// check. Since showAlert ignores calls while an alert is up, a burst of failures shows one
		// dialog.
		if (event.exception instanceof SocketTimeoutException
                || event.exception instanceof UnknownHostException) {
			showAlert(R.string.error_network, R.string.check_network_1);
		} else if (event.exception instanceof IOException
                && !TextUtils.isEmpty(event.exception.getMessage())
				&& (event.exception.getMessage().contains("ENOSPC") || event.exception.getMessage().contains("No space"))) {
			
			showAlert(R.string.error, R.string.check_no_space);
		} else {
			showAlert(R.string.error, R.string.check_game_download_error);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"unused" })
    public void onEventMainThread(GameDeletedEvent event) {
		// Posted by deleteGame's background thread and handled here on the main thread, so the
		// maps are only changed on the UI thread. removeDownload ignores a null task when the game
		// had no download.
		removeDownload(downloadTasks.get(event.packageName));
		gameManager.removeGame(event.packageName);
		installedGames.remove(event.packageName);
		installedPackages.remove(event.packageName);
		notifyGameChanged();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"unused" })
	public void onEventMainThread(StartInstallEvent event) {
		System.out.println("StartInstallEvent");
		notifyGameChanged();
	}
	
	private void initData() {
		gridColumns = getResources().getInteger(R.integer.games_grid_view_columns);
		// Tasks are keyed by package name; if two tasks share a package, the later one in the list
		// wins.
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		List<DownloadTask> downloads = downloadManager.getDownloadTaskList();
		downloadTasks = new HashMap<String, DownloadTask>();
		for (DownloadTask task : downloads) {
			downloadTasks.put(task.getPackageName(), task);
		}
		imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.ic_default).setFailureDrawableId(R.drawable.ic_default).build();

		gameManager = GameScanService.getGameManager(getApplicationContext());
		
		// Purchase results come back through this activity's OnPurchaseListener methods.
		billingHelper = new BillingHelper(this);
		billingHelper.setOnPurchaseListener(this);
	}

	private void initViews() {
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZalvoVexGameActivity.this.onBackPressed();
			}
		});

		unlockAllButton = findViewById(R.id.btn_unlock_all);
		unlockAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing pendingDownload means a successful pack purchase only hides the button
				// and starts no download.
				pendingDownload = null;
				pendingSku = "iwawahome.com.ralnoro.gamepack.minigame1";
				showNumberLogin();
			}
		});
		
		messageText = findViewById(R.id.txt_msg);
		progressContainer = findViewById(R.id.progress_container);
		
		gameGrid = findViewById(R.id.grdv_games);
		gameGrid.setNumColumns(gridColumns);
		gameAdapter =  new GameAdapter(ZalvoVexGameActivity.this);
		gameGrid.setAdapter(gameAdapter);
		
		numberLoginLayout = findViewById(R.id.numberlogin_layout);
		// The fast-track callback is what starts the purchase of pendingSku; a failure there only
		// shows a toast.
		numberLoginLayout.setNumberLoginListener(new NumberLoginLayout.NumberLoginListener() {
			@Override
			public void onListener() {

			}

			@Override
			public void onFastTrackListener() {
				try{
				billingHelper.purchase(pendingSku);
				} catch (Exception e) {
					Toast.makeText(ZalvoVexGameActivity.this, R.string.cant_make_purchases, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The grid stays hidden behind the progress view until a list or installed games arrive.
		setLoadingVisible(true);
	}
	
	private void refreshInstalledGames() {
		// Fresh collections each time, so deleted games disappear. Installed games missing from
		// downloadInfos join the grid only when a list loader calls mergeInstalledGames.
		installedGames = new HashMap<String, GameInfo>();
		installedPackages = new ArrayList<String>();
		List<GameInfo> games = gameManager.getInstalledGames();
		if (games != null && !games.isEmpty()) {
			for (GameInfo game : games) {
				installedGames.put(game.getPackageName(), game);
				installedPackages.add(game.getPackageName());
			}
			// The spinner is hidden only if at least one game is installed; an empty result leaves
			// it to the list loaders.
			setLoadingVisible(false);
		}
		notifyGameChanged();
	}

	private void setLoadingVisible(boolean visiable) {
		if (visiable) {
			progressContainer.setVisibility(View.VISIBLE);
			gameGrid.setVisibility(View.GONE);
		} else {
			progressContainer.setVisibility(View.GONE);
			gameGrid.setVisibility(View.VISIBLE);
		}
	}
	private void notifyGameChanged() {
		// Guards calls that come before initViews has created the adapter.
		if (gameAdapter != null) {
			gameAdapter.notifyDataSetChanged();
		}
	}
	private void showNumberLogin() {
		numberLoginLayout.show(Role.PARENT.toString(), null, PasswordType.NUMBER.toString(), false);
	}
	private void showAlert(int title, int msg) {
		// At most one alert at a time, found by tag; a second call while one is showing is
		// dropped.
		if (getFragmentManager()
				.findFragmentByTag("alert-dialog") != null) {
			return;
		}
		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		// Putting it on the back stack lets back dismiss the dialog through the fragment manager.
		ft.addToBackStack(null);
		AlertFragment alert = AlertFragment.newInstance(title, msg);
		alert.show(ft, "alert-dialog");
	}
	
	private void onAlertDismissed() {

	}
	/**
	 * Title and message resource ids travel in the arguments bundle so a recreated fragment can
	 * rebuild the dialog.
	 */
	public static class AlertFragment extends BaseDialogFragment {
		public static AlertFragment newInstance(int title, int msg) {
			AlertFragment f = new AlertFragment();

			Bundle args = new Bundle();
			args.putInt("title", title);
			args.putInt("msg", msg);
			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");
			int msg = getArguments().getInt("msg");
			
			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(title).setMessage(msg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((ZalvoVexGameActivity)getActivity()).onAlertDismissed();
								}}).create();
			
			// FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus, and outside
			// touches do not close it. OK calls onAlertDismissed on the host, which does nothing.
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	        dialog.setCanceledOnTouchOutside(false);
			
			// The retained fragment survives configuration changes instead of being recreated.
			setRetainInstance(true);
			return dialog;
		}
	}
	private void showDeleteConfirm(final String packageName, final String gamePath) {
		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		Fragment prev = getFragmentManager()
				.findFragmentByTag("delete-dialog");
		// Unlike showAlert, an older delete dialog is removed and replaced, so the newest request
		// wins.
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DeleteConfirmFragment dialog = DeleteConfirmFragment
				.newInstance(packageName, gamePath);
		dialog.show(ft, "delete-dialog");
	}
	public static class DeleteConfirmFragment extends BaseDialogFragment {
		public static DeleteConfirmFragment newInstance(final String packageName, final String gamePath) {
			DeleteConfirmFragment f = new DeleteConfirmFragment();
			Bundle args = new Bundle();
			args.putString("packageName", packageName);
			args.putString("gamePath", gamePath);
			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String packageName = getArguments().getString("packageName");
			final String gamePath = getArguments().getString("gamePath");
			
			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.delete_str)
					.setMessage(R.string.sure_delete_file)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((ZalvoVexGameActivity)getActivity()).deleteGame(packageName, gamePath);
								}
							}
							).setNegativeButton(R.string.cancel, null).create();
			
			dialog.getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.setCanceledOnTouchOutside(false);

			setRetainInstance(true);
			return dialog;
		}
	}
	
	private void loadBuildinGames() {
		// This branch runs until markBuildinGamesParsed is called, which happens only when the
		// bundled list parses to a non-empty list.
		if(!BuildinGamesState.isBuildinGamesParsed(this)) {
			new Thread() {
				@Override
				public void run() {
					List<DownloadInfo> downloadInfos = null;
					String jsonString = null;
					// The system-partition list is tried only with a valid register config. When
					// it gives no string, the list bundled in the APK assets is read.
					if (RegisterConfig.isRegisterConfigValid()) {
						File file = new File("/system/res_senca/iwawagames/iwawagames.json");
						if (file.exists()) {
							jsonString = FileHelper.readFileToString(file);
						}
					}
					if (jsonString == null) {
						InputStream input;
						try {
							input = getAssets().open("buildingames/iwawagames.json");
							jsonString = FileHelper.readFileToString(input);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (jsonString != null) {
						downloadInfos = JSON.parseArray(jsonString, DownloadInfo.class);
					}
					final List<DownloadInfo> cachedInfos = downloadInfos;
					final String cachedJson = jsonString;
					if (downloadInfos != null && !downloadInfos.isEmpty()) {
						// The flag is set before the archives are unpacked, so later launches take
						// the cache path whatever the unzip outcome.
						BuildinGamesState.markBuildinGamesParsed(getApplicationContext());

						GameManager gameManager = GameScanService.getGameManager(getApplicationContext());
						String gamesInstallPath = gameManager.getGamesInstallPath();
						List<GameInstalledEvent> installedEvents = new ArrayList<GameInstalledEvent>();
						for (DownloadInfo info : downloadInfos) {
							String assetGamesUrlPrefix = "assets://";
							String downloadUrl = info.getDownloadUrl();
							InputStream stream = null;
							if (downloadUrl.startsWith(assetGamesUrlPrefix)) {
								String pathInAssets = downloadUrl.substring(assetGamesUrlPrefix.length());
								try {
									stream = getAssets().open(pathInAssets);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								try {
									stream = new FileInputStream(new File(downloadUrl));
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								
							}
							if (stream != null) {
								String installPath = gamesInstallPath + File.separator + info.getPackageName() + File.separator;
								File installFolder = new File(installPath);
								// An existing install folder means the game is already there, so
								// its archive is closed and skipped.
								if (installFolder.exists()) {
									try {
										stream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									continue;
								}
								try {
									Unzipper unzipper = new Unzipper(stream, installPath);
									unzipper.unzip();
									// Events are gathered and posted after the loop. MAIN-mode
									// subscribers receive them on the main thread even though they
									// are posted from this worker.
									installedEvents.add(new GameInstalledEvent(info.getPackageName(), installPath));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (stream != null) {
										try {
											stream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
						if (!installedEvents.isEmpty()) {
							for (GameInstalledEvent installedEvent : installedEvents) {
								EventBus.getDefault().post(installedEvent);
							}
						}
					}

					// Results go back to the main thread because they touch views and the fields
					// the adapter reads.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// cachedInfos can be null when nothing parsed; mergeInstalledGames
							// then builds the list from installed games alone.
							ZalvoVexGameActivity.this.downloadInfos = cachedInfos;
							mergeInstalledGames();
							setLoadingVisible(false);
							gameAdapter.notifyDataSetChanged();
							if (!TextUtils.isEmpty(cachedJson)) {
								// The raw JSON is stored so LoadCacheTask can show it on later
								// launches.
								DownloadInfoCache.saveDownloadInfosToCache(ZalvoVexGameActivity.this, cachedJson);
							}
							// The online request starts only after the bundled list is applied, so
							// an online list replaces it rather than the other way round.
							fetchOnlineGames();
						}
					});
				}
			}.start();
		} else {
			// The online request and the cache load run at once. An online success cancels the
			// cache task, so a late cache result cannot overwrite the online list.
			fetchOnlineGames();
			cacheLoadTask = new LoadCacheTask(this);
			cacheLoadTask.execute();
		}
	}

	private void deleteGame(final String packageName, final String gamePath) {
		// A game running in the embedded player is asked to stop, through the player service,
		// before its files are removed.
		if (GamePlayerDelegateActivity.runningGamePackage != null
				&& GamePlayerDelegateActivity.runningGamePackage.equals(packageName)) {
			Intent service = new Intent(this, GamePlayerService.class);
			service.setAction("senca.iwawahome.iwawagames.intent.action.KILL_GAME_EMBED");
			service.putExtra("senca.iwawagame.intent.extra.GAME_PACKAGE", packageName);
			startService(service);
		}
		// The folder is deleted off the main thread; GameDeletedEvent then updates state and the
		// grid on the main thread.
		new Thread() {
			public void run() {
				FileUtils.deleteFolder(gamePath);
				
				EventBus.getDefault().post(
						new GameDeletedEvent(packageName));
			}
		}.start();
	}

	private void fetchOnlineGames() {
		String serverUrl = "https://api.kidsgames.example/home/game/v0/games";
		RequestParams params = new RequestParams(ApiHosts.url(serverUrl));
		Locale defaultLocale = Locale.getDefault();
		// The language tag joins language and country, e.g. Locale en_US gives "en-US"; a locale
		// with no country gives "en-".
		params.addQueryStringParameter("lang", defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
		params.addQueryStringParameter("platform", "android");
		params.addQueryStringParameter("versionCode", String.valueOf(187));
		params.addQueryStringParameter("channel", "Online");
		params.addQueryStringParameter("systemVersion", String.valueOf(Build.VERSION.SDK_INT));

		pendingRequest = x.http().get(params, new Callback.CacheCallback<String>(){
			// onSuccess and onError only record state here; onFinished applies the result after
			// either one.
			private String cachedResult = null;
			private boolean failed = false;

			@Override
			public void onSuccess(String result) {
				if (result != null) {
					cachedResult = result;
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				failed = true;
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				pendingRequest = null;
				// An error, or a body that parses to nothing, leaves the grid as it was.
				if (!failed && cachedResult != null) {
					List<DownloadInfo> downloadInfos = JSON.parseArray(cachedResult, DownloadInfo.class);

					if (downloadInfos != null && !downloadInfos.isEmpty()) {
						// The online list wins, so a cache load still running is cancelled.
						if (ZalvoVexGameActivity.this.cacheLoadTask != null) {
							ZalvoVexGameActivity.this.cacheLoadTask.cancel(true);
							ZalvoVexGameActivity.this.cacheLoadTask = null;
						}

						ZalvoVexGameActivity.this.downloadInfos = downloadInfos;
						mergeInstalledGames();
						setLoadingVisible(false);
						gameAdapter.notifyDataSetChanged();
						DownloadInfoCache.saveDownloadInfosToCache(ZalvoVexGameActivity.this, cachedResult);
					}
				}
			}

			@Override
			public boolean onCache(String result) {
				return false;
			}
		});
	}

	private void mergeInstalledGames() {
		// Adds only installed packages missing from downloadInfos, at the front and in
		// installedPackages order. E.g. list [A,B] and installed [B,C,D] give [C,D,A,B]; a second
		// call adds nothing, because C and D are now in the list.
		if (installedPackages != null && installedPackages.size() > 0) {
			List<String> installedAddition = installedPackages;
			if (downloadInfos != null && !downloadInfos.isEmpty()) {
				List<String> online = new ArrayList<String>();
				for (DownloadInfo info : downloadInfos) {
					online.add(info.getPackageName());
				}
				installedAddition = new ArrayList<String>();
				for (String iPackage : installedPackages) {
					if (!online.contains(iPackage)) {
						installedAddition.add(iPackage);
					}
				}
			}
			if (!installedAddition.isEmpty()) {
				if (downloadInfos == null) {
					downloadInfos = new ArrayList<DownloadInfo>();
				}
				int i = 0;
				for (String iPackage : installedAddition) {
					GameInfo game = installedGames.get(iPackage);

					// The row is built from the installed GameInfo: label, xhdpi icon path,
					// version and SDK bounds, with no download URL.
					DownloadInfo info = new DownloadInfo();
					info.setPackageName(iPackage);
					info.setName(game.loadLabel(this));

					String iconPath = game.getIconPathForDensity("xhdpi");
					info.setIconUrl(iconPath);
					info.setVersionCode(game.getVersionCode());
					info.setVersionName(game.getVersionName());
					info.setMinSdkVersion(game.getUsesSdk().getMinSdkVersion());
					info.setMaxSdkVersion(game.getUsesSdk().getMaxSdkVersion());
					info.setTargetSdkVersion(game.getUsesSdk().getTargetSdkVersion());

					downloadInfos.add(i, info);
					i++;
				}
			}
		}
	}
	private class GameAdapter extends BaseAdapter {

		private Context context;

		public GameAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Rows come from downloadInfos when it is non-empty, otherwise from installedPackages;
			// getItem follows the same rule.
			if (downloadInfos != null && !downloadInfos.isEmpty()) {
				return downloadInfos.size();
			}
			if (installedPackages != null && !installedPackages.isEmpty()) {
				return installedPackages.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (downloadInfos != null && !downloadInfos.isEmpty()) {
				return downloadInfos.get(position);
			}
			if (installedPackages != null && !installedPackages.isEmpty()) {
				return installedPackages.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GameViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_game_item, parent, false);
				holder = new GameViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GameViewHolder) convertView.getTag();
			}

			// When downloadInfos is non-empty, position indexes it. The installed-package fallback
			// is used only when it is null or empty.
			DownloadInfo info = null;
			if (downloadInfos != null && !downloadInfos.isEmpty()) {
				info = downloadInfos.get(position);
			}
			String packageName = null;
			if (info != null) {
				packageName = info.getPackageName();
			} else {
				if (installedPackages != null && !installedPackages.isEmpty()) {
					packageName = installedPackages.get(position);
				}
			}
			// installedGames is null before the first refresh, and then the row gets no game.
			GameInfo game = null;
			if (installedGames != null) {
				game = installedGames.get(packageName);
			}
			// A null packageName finds no task in the HashMap, so the row shows no download state.
			holder.update(info, downloadTasks.get(packageName), game);
			return convertView;
		}
	}
	/**
	 * Keeps the row's info, task and installed game in fields. The listeners set in bindViews read
	 * them when a click happens, so they act on the row last passed to update.
	 */
	private class GameViewHolder extends DownloadItemHolder {
		DownloadInfo downloadInfo;
		GameInfo gameInfo;
		ImageView iconView;
		ImageView clickView;
		TextView stateText;
		ProgressBar progressBar;
		ImageView stateIcon;
		TextView nameText;

		public GameViewHolder(View itemView) {
			super(itemView);
		}
		public void update(DownloadInfo info, DownloadTask task, GameInfo game) {
			this.downloadInfo = info;
			this.downloadTask = task;
			this.gameInfo = game;

			// A listed game uses its remote icon URL; an installed-only game loads its local xhdpi
			// icon file.
			if (info != null) {
				Glide.with(ZalvoVexGameActivity.this).load(info.getIconUrl()).placeholder(R.drawable.ic_default).into(iconView);
			} else if (game != null) {
				String iconPath = game.getIconPathForDensity("xhdpi");
				File iconFile = null;
				if (iconPath != null) {
					iconFile = new File(iconPath);
				}
				Glide.with(ApplicationImpl.instance).load(iconFile).placeholder(R.drawable.ic_default).into(iconView);
			}
			String name = null;
			// The installed label is preferred over the listed name.
			if (game != null) {
				name = game.loadLabel(nameText.getContext());
			} else if (info != null) {
				name = info.getName();
			} else {
				name = "Unknow";
			}
			nameText.setText(name);

			// State priority: installing shows a full bar; waiting or downloading goes to
			// update(task); otherwise an idle badge is chosen.
			if (task != null && task.getState() == DownloadState.INSTALL) {
				System.out.println("安装");
				stateText.setText(R.string.iwawagame_installing);
				int realProgress = 100;
				progressBar.setProgress(realProgress);
				progressBar.setVisibility(View.VISIBLE);
				stateText.setVisibility(View.VISIBLE);
				stateIcon.setVisibility(View.GONE);
			} else if (task != null && (task.getState() == DownloadState.WAITING
                    || task.getState() == DownloadState.STARTED
                    || task.getState() == DownloadState.LOADING)) {
				update(task);
			} else {
				stateText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stateIcon.setVisibility(View.VISIBLE);
				if (game != null) {
					// Example: installed versionCode 3 with listed versionCode 5 shows the update
					// badge; 5 against 5 shows no badge.
					if (info != null && game.getVersionCode() < info.getVersionCode()) {
						clickView.setImageResource(R.drawable.ic_pressed);
						stateIcon.setImageResource(R.drawable.ic_game_gengxin);
					} else {
						clickView.setImageResource(R.drawable.lab_homeapp_pressed);
						stateIcon.setVisibility(View.GONE);
					}
				} else {
					clickView.setImageResource(R.drawable.ic_pressed);
					// A game that is not installed shows a lock or a download badge, depending on
					// isGameLocked.
					if (isGameLocked(info.getProductType(), info.getProductID(), info.getProductPack())) {
						stateIcon.setImageResource(R.drawable.ic_game_suozhu);
					} else {
						stateIcon.setImageResource(R.drawable.ic_game_xiazai);
					}
				}
			}
		}

		@Override
		public void update(DownloadTask task) {
			// For tasks not yet finished, the callback gets a weak reference to this holder as its
			// user tag, so progress can reach the row without keeping a recycled holder alive.
			super.update(task);
			if (task != null && task.getState() != DownloadState.SUCCESS) {
				DownloadManager.ManagerCallback callback = (DownloadManager.ManagerCallback) task.getDownloadCallback();
				if (callback != null) {
					if (callback.getBaseCallback() == null) {
						callback.setBaseCallback(new TaskCallback<>());
					}
					callback.setUserTag(new WeakReference<GameViewHolder>(this));
				}
			}
		}

		@Override
		public void refresh() {
			if (downloadTask != null && (downloadTask.getState() == DownloadState.WAITING
                    || downloadTask.getState() == DownloadState.STARTED
                    || downloadTask.getState() == DownloadState.LOADING)) {
				clickView.setImageResource(R.drawable.ic_pressed);
				if (downloadTask.getState() == DownloadState.WAITING) {
					stateText.setText(R.string.iwawagame_waiting);
                } else {
					stateText.setText(R.string.iwawagame_downloading);
                }
				int realProgress = 0;
				// Percent from bytes: 2,500,000 of 10,000,000 gives 25. A zero or unknown length
				// leaves 0 and avoids dividing by zero.
				if (downloadTask.getFileLength() > 0) {
					realProgress = (int) (downloadTask.getProgress() * 100 / downloadTask.getFileLength());
                }
				progressBar.setProgress(realProgress);
				progressBar.setVisibility(View.VISIBLE);
				stateText.setVisibility(View.VISIBLE);
				stateIcon.setVisibility(View.GONE);
			}
		}

		@Override
		protected void bindViews(View itemView) {
			iconView = itemView.findViewById(R.id.iv_icon);
			clickView = itemView.findViewById(R.id.iv_click);
			clickView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String packageName = null;
					if (downloadInfo != null) {
						packageName = downloadInfo.getPackageName();
					} else if (gameInfo != null) {
						packageName = gameInfo.getPackageName();
					}
					// Taps are ignored while the game is installing or its download is active.
					if (packageName != null
                            && downloadManager.isGameInstalling(packageName)) {
						return;
					}
					if (downloadTask != null && (downloadTask.getState() == DownloadState.WAITING
							    || downloadTask.getState() == DownloadState.STARTED
								|| downloadTask.getState() == DownloadState.LOADING)) {
						return;
					}

					// Plays when installed and not older than the listed version. canGameRun 0
					// launches, 1 shows the need-update toast, and any other value does nothing.
					if (gameInfo != null && (downloadInfo == null || gameInfo.getVersionCode() >= downloadInfo.getVersionCode())) {
						int status = BaseGamePlayerActivity.canGameRun(gameInfo.getUsesSdk().getMinSdkVersion());
						if (status == 0) {
							try {
								Intent intent = new Intent("senca.iwawahome.iwawagames.intent.action.PLAY_GAME_EMBED");
								intent.addCategory("android.intent.category.DEFAULT");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(
										"senca.iwawagame.intent.extra.GAME_INFO",
										gameInfo);
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						} else if (status == 1) {
		                    String text = getString(R.string.app_need_update, getString(R.string.app_name));
		        			Toast.makeText(ZalvoVexGameActivity.this, text, Toast.LENGTH_LONG).show();
						}
					} else if (isGameLocked(downloadInfo.getProductType(), downloadInfo.getProductID(), downloadInfo.getProductPack())){
						pendingDownload = downloadInfo;
						pendingSku = pendingDownload.getProductID();
						showNumberLogin();
					} else {
						// Any old task is dropped before a fresh download starts. The grid is
						// redrawn 100 ms later so the new task shows its state.
						removeDownload(downloadTask);
						try {
							addDownload(downloadInfo);
							v.postDelayed(new Runnable() {
								@Override
								public void run() {
									notifyGameChanged();
								}
							}, 100);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			});
			clickView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String packageName = null;
					if (downloadInfo != null) {
						packageName = downloadInfo.getPackageName();
					} else if (gameInfo != null) {
						packageName = gameInfo.getPackageName();
					}
					if (packageName != null && downloadManager.isGameInstalling(packageName)) {
						return true;
					}
					if (downloadTask != null
							&& (downloadTask.getState() == DownloadState.WAITING
                                || downloadTask.getState() == DownloadState.STARTED
								|| downloadTask.getState() == DownloadState.LOADING)) {
						return true;
					}

					if (gameInfo != null) {
						showDeleteConfirm(gameInfo.getPackageName(), gameInfo.getInstallPath());
					}
					return true;
				}
			});
			stateText = itemView.findViewById(R.id.txt_download_state);
			progressBar = itemView.findViewById(R.id.download_progress);
			stateIcon = itemView.findViewById(R.id.iv_download_state);
			nameText = itemView.findViewById(R.id.txt_name);
		}
	}
	protected void removeDownload(DownloadTask task) {
		// Null tasks are ignored. On DbException the map entry stays as it was.
		if (task != null) {
			try {
				downloadManager.removeDownload(task);
				downloadTasks.remove(task.getPackageName());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private DownloadTask addDownload(DownloadInfo info) throws DbException {
		String packageName = info.getPackageName();
		// Example: package "a.b" uses the targets "a.b.download" and "a.b.zip". Both leftover
		// files are deleted so the new download starts from scratch.
		String downloadLabelTarget = downloadManager.getDownloadTarget(packageName + ".download");
		File labelFile = new File(downloadLabelTarget);
		if (labelFile.exists()) {
			labelFile.delete();
		}
		String zipFileName = packageName + ".zip";
		String zipFileTarget = downloadManager.getDownloadTarget(zipFileName);
		File zipFile = new File(zipFileTarget);
		if (zipFile.exists()) {
			zipFile.delete();
		}

		DownloadTask task = downloadManager.addNewDownload(info.getDownloadUrl(),
                zipFileName,
                downloadLabelTarget,
                info.getIconUrl(),
                info.getPackageName(),
                info.getName(),
                info.getMd5(),
                info.getVersionName(),
                info.getVersionCode(),
                false,
                false,
			new TaskCallback<>());
		// Replaces any older task for the package, so rows look up the new one.
		downloadTasks.put(packageName, task);
		return task;
	}

	private boolean isGameLocked(String productType, String productID, String productPack) {
		boolean ret = false;
		// Locked when the product is not FREE, its SKU is not owned, and it is not CUSTOMFREE with
		// a valid register config.
		if (!ProductType.FREE.value().equals(productType)
				&& (ownedSkus == null || !ownedSkus.contains(productID))
				&& (!ProductType.CUSTOMFREE.value().equals(productType) || !RegisterConfig.isRegisterConfigValid())) {
			ret = true;
			String delim = ",";
			if (ownedSkus != null && ownedSkus.size() > 0 && !TextUtils.isEmpty(productPack)) {
				// Owning any SKU from the comma-separated pack unlocks it, e.g. pack "p1,p2" with
				// p2 owned.
				for (String pp : productPack.split(delim)) {
					if (ownedSkus.contains(pp)) {
						ret = false;
						break;
					}
				}
			}
		}

		return ret;
	}
	
	private void updateUnlockButton() {
		if (ownedSkus != null && ownedSkus.contains("iwawahome.com.ralnoro.gamepack.minigame1")) {
			// INVISIBLE keeps the button's layout space. Only the cache path calls this; the
			// inventory callback repeats the check inline.
			unlockAllButton.setVisibility(View.INVISIBLE);
		} else {
			unlockAllButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSetupFinished(PurchaseResult result) {
	}

	@Override
	public void onQueryInventoryFinished(Inventory inventory) {
		if (inventory != null ) {
			// The inventory replaces ownedSkus, and the redraw updates the lock badges.
			ownedSkus = inventory.getAllOwnedSkus();
			if (ownedSkus.contains("iwawahome.com.ralnoro.gamepack.minigame1")) {
				unlockAllButton.setVisibility(View.INVISIBLE);
			} else {
				unlockAllButton.setVisibility(View.VISIBLE);
			}
			notifyGameChanged();
		}
	}

	@Override
	public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
		if (!result.isFailure() && purchase != null && !TextUtils.isEmpty(purchase.getSku())) {
			// Only the SKU this activity asked for counts. Adding it to ownedSkus makes
			// isGameLocked unlock the game right away.
			if (purchase.getSku().equals(pendingSku)) {
    			ownedSkus.add(purchase.getSku());
    			if (pendingSku.equals("iwawahome.com.ralnoro.gamepack.minigame1")) {
    				unlockAllButton.setVisibility(View.INVISIBLE);
    			}
    			try {
    				if (pendingDownload != null) {
    					addDownload(pendingDownload);
    				}
    				notifyGameChanged();
    			} catch (DbException e) {
    				e.printStackTrace();
    			}
    		}
		} else if (result.getResponse() != -1005) {
			Toast.makeText(this, R.string.cant_make_purchases, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFindPurchase(Purchase purchase) {
	}

	@Override
	public void onNotFindPurchase(Purchase purchase) {
	}

	private class LoadCacheTask extends AsyncTask<Void, Void, List<DownloadInfo>> {
		private Context context;

		public LoadCacheTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<DownloadInfo> doInBackground(Void... params) {
			return DownloadInfoCache.getCachedDownloadInfos(context);
		}

		@Override
		protected void onPostExecute(List<DownloadInfo> result) {
			onCacheLoaded(result);
		}

		protected void onCacheLoaded(List<DownloadInfo> result) {
			// The result may be null; merging still adds installed games, and the spinner hides
			// only if the list ends up non-empty.
			downloadInfos = result;
			mergeInstalledGames();
			if (downloadInfos != null && !downloadInfos.isEmpty()) {
				updateUnlockButton();
				setLoadingVisible(false);
				notifyGameChanged();
			}
			// Clearing the reference keeps fetchOnlineGames from cancelling a task that has
			// already finished.
			cacheLoadTask = null;
		}
	}
}
