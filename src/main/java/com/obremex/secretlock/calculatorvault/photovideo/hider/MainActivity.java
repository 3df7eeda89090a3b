/*
 * Shows the vault's main screen, which lists the contents of AppUtils.currentDir in a grid or a
 * list. When that directory is unset it falls back to a locker folder under the app's private
 * files directory. loadFileList builds the static fileList on a background task and then creates a
 * HiderGridAdapter over it. Delete, restore, sort and export callbacks all edit that list and then
 * call notifyDataSetChanged. onCreate wires the views, preferences and buttons, onResume
 * re-registers the face-down sensor and checks for an app update, and onStop schedules
 * LockCheckTask, which can close the vault after the user leaves it.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.ListApplicationActivity;
import com.obremex.secretlock.calculator.applock.NumberProgressBar;
import com.obremex.secretlock.calculatorvault.adapter.HiderGridAdapter;
import com.obremex.secretlock.calculatorvault.adapter.PathListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One activity serves as the item click and long-click listener for both the grid view and the
 * list view. It also serves as the animation listener for the four fab and fade animations loaded
 * in onCreate, and its handlers for those do nothing.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements OnItemClickListener,
        OnItemLongClickListener,AnimationListener{
	/**
	 * Request codes checked in onActivityResult. After an OK result, each of these three clears
	 * the lists and reloads the folder, while code 1001 belongs to the in-app update flow.
	 */
	private static final int IMPORTING_REQUEST_CODE = 1023;
	private static final int MOVE_REQUEST_CODE = 9510;
	private static final int READ_REQUEST_CODE = 423;
	/**
	 * Set to the position of the last file opened through onItemClick. Because it is static, it is
	 * shared by every instance of the activity.
	 */
	static int lastClickedPosition;
	/**
	 * Built by loadAd and replaced each time the ad is closed or fails to load, so
	 * showFullscreenAd must only run after loadAd has run once.
	 */
	public static InterstitialAd fullscreenAd;
    /**
     * Set in onCreate, and read by the static refresh methods and by the animation loads that use
     * it as their context.
     */
    public static MainActivity instance;
    /**
     * Replaced on every loadFileList and every grid/list switch, and each replacement wraps the
     * current static fileList.
     */
    HiderGridAdapter adapter;
    FloatingActionButton addButton, appLockButton;
    FrameLayout calcButton,settingButton,cancelButton,
    		sortButton,gridStyleButton,listStyleButton,
    		deleteButton,infoButton,moveButton,restoreButton;
    GridView gridView;
    /**
     * Read from the "selectedPos" preference when face-down mode is on. ShakeSensorListener then
     * uses 0 to go to the home screen, 1 to launch a stored package and 2 to open a stored URL.
     */
    public int selectedPosition;
    ListView listView;
	RelativeLayout headerLayout, addBtnLayout, headerEditLayout;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	// Runs the check scheduled at each stop; cancelled at destroy.
	Timer lockCheckTimer;
	/**
	 * Holds the rows shown by the adapter. doInBackground assigns it a new list, so edits made
	 * before onPostExecute go to the list object that was current at that moment.
	 */
	public static ArrayList<HiderItem> fileList=new ArrayList<HiderItem>();
	/**
	 * Built fresh by each buildList call and returned as the new fileList.
	 */
	ArrayList<HiderItem> tempList;
	/**
	 * Scratch fields that the buildList loops overwrite for each entry. currentUrl holds the URL
	 * the face-down action opens.
	 */
	File currentFile;
	String currentPath,currentUrl;
	/**
	 * Shared by the grid and list scroll listeners to tell the scroll direction apart.
	 */
	private int lastFirstVisibleItem;
    TextView emptyText;
    View nightView;
    /**
     * Copy of fileList made after each load. It is cleared together with fileList before a reload.
     */
    ArrayList<HiderItem> allItems = new ArrayList<HiderItem>();
	/**
	 * Launch counter. It is read in onCreate and stored back plus one in onDestroy, and the value
	 * 10 can trigger the hint dialog.
	 */
	int appUseCount;
	PopupWindow sortPopup;
    SharedPreferences prefs,hintPrefs;
    ToggleButton hintToggle;
    SharedPreferences.Editor prefsEditor,hintEditor;
    /**
     * newestFirst and foldersFirst persist as "isNewFirst" and "foldersFirst". openingFolder
     * selects the enter animation, and shakeTriggered limits the face-down action.
     */
    boolean newestFirst,foldersFirst,inSelectionMode,gridMode,
			openingFolder,shakeTriggered;
    /**
     * Set by the first back press at the vault root and cleared 2000 ms later by a posted
     * Runnable.
     */
    boolean backPressedOnce;
    Animation fabScaleUp, fadeOut, fabScaleDown, fadeIn;
	/**
	 * Name of the vault's root folder. At this folder the app-lock button shows and back press
	 * needs a double tap to leave.
	 */
	private  String lockerFolderName="locker1762";
	com.google.android.play.core.appupdate.AppUpdateManager updateManager;
	//Sensors.
	Sensor sensor;
	SensorManager sensorManager;
	private SensorEventListener shakeListener = new ShakeSensorListener();
	RadioGroup.OnCheckedChangeListener sortChangeListener = new SortChangeListener();
    /**
     * Only ever shows the "add files" hint and never hides it. It is called after delete and
     * restore, when the list may have become empty.
     */
    private void updateEmptyView() {
    	if(adapter.getCount()<1){
    		emptyText.setVisibility(View.VISIBLE);
    		emptyText.setText(getResources().getString(R.string.add_files_string));
    	}
	}
    /**
     * Removes everything inside the directory depth first, so each subdirectory is empty before
     * its own delete call. The directory itself is left for the caller to delete.
     */
    private void deleteRecursive(File fileOrDirectory) {
        for (File child : fileOrDirectory.listFiles()) {
        	if(child.isDirectory()) {
        		deleteRecursive(child);
            }
        	child.delete();
        }
    }
	void showRatePrompt(){
	    // The Handler binds to the calling thread's looper, so the info dialog opens on the UI
	    // thread 2000 ms after the call.
	    new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
	    		AppUtils.showInfoDialog(MainActivity.this,prefsEditor);
            }
        }, 2000);
	}
    /**
     * Requests a fresh interstitial ad. The listener reloads on close and on failure, so a new ad
     * is requested each time the previous one ends or fails.
     */
    public void loadAd() {
        fullscreenAd = new InterstitialAd(getApplicationContext());
        fullscreenAd.setAdUnitId(getString(R.string.string_fullscreen_ID));
        final AdRequest adRequest = new AdRequest.Builder().build();

        fullscreenAd.loadAd(adRequest);
        fullscreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadAd();

            }
        });
    }
    /**
     * Shows the ad only once it has finished loading. Otherwise the call does nothing.
     */
    public static void showFullscreenAd() {
		if(fullscreenAd.isLoaded()) {
            fullscreenAd.show();
        }
	}
    
    public void showToast(String message){
    	// The toast appears 1000 ms later on the thread that called this method, which here is
    	// always the UI thread.
    	new Handler().postDelayed(new ToastRunnable(message), 1000);
    }

    private void loadFileList() {
    	// Three steps run in order. onPreExecute fixes currentDir and the app-lock button on the
    	// UI thread, doInBackground builds the new fileList off it, and onPostExecute creates the
    	// adapter and the empty-state text.
    	new AsyncTask<Void, Void, Void>() {

    		// Sorts entries by lastModified, oldest first, and splits them into folders and files.
    		// It reverses each group when newestFirst is set and joins the groups in foldersFirst
    		// order. Example: files a (t=1) and b (t=3) plus folder F (t=2), with newestFirst true
    		// and foldersFirst false, give [b, a, F].
    		private ArrayList<HiderItem> buildList(String path) {
    			tempList=new ArrayList<HiderItem>();
    			ArrayList<HiderItem> folders=new ArrayList<HiderItem>();
    			ArrayList<HiderItem> files=new ArrayList<HiderItem>();
    			File filesList[]=new File(path).listFiles();
    			// Arrays.sort on objects is stable, so entries with equal timestamps keep their
    			// listing order.
    			Arrays.sort(filesList, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		        for (File file : filesList) {
		        	currentFile = file;
		            if (currentFile.isDirectory()) {  
		                    currentPath = currentFile.getAbsolutePath();  
		                    int lastSlash = currentPath.lastIndexOf("/");                      
		                    String fileName = currentPath.substring(lastSlash+1,currentPath.length());  
		                    // The folder name is taken as the text after the last "/" of the
		                    // absolute path.
		                    folders.add(new HiderItem(currentPath, false,fileName,false,AppUtils.TYPE_FOLDER));
		                }
		        }
		        // The listing is sorted oldest first, so "newest first" reverses it, separately for
		        // folders and files.
		        if(newestFirst&&!folders.isEmpty()){
		        	Collections.reverse(folders);
		        }
		        for (File file : filesList) {
		        	currentFile = file;
		            if (!currentFile.isDirectory()) {  
		                int type;
		                currentPath = currentFile.getAbsolutePath();
		                String fileName=currentFile.getName();
		                boolean isImage=false;
		                // The type comes from a substring test on the whole path in this order:
		                // image, then video, then text. A path containing both "png" and "txt"
		                // therefore counts as an image.
		                if (currentPath.contains("jpg")||currentPath.contains("jpeg")
		                		||currentPath.contains("JPG")||currentPath.contains("JPEG")
		                		||currentPath.contains("PNG")||currentPath.contains("png")||currentPath.contains("gif")) {
		                    type = AppUtils.TYPE_IMAGE;
		                    isImage=true;
		                }
		                else if (currentPath.contains("mp4")||currentPath.contains("3gp")
		                	||currentPath.contains("avi")||currentPath.contains("wmv")||currentPath.contains("mkv")) {
		                    type = AppUtils.TYPE_VIDEO;
		                    // isImage is set for videos as well, so it is true for every image or
		                    // video item.
		                    isImage=true;
		                }
		                else if (currentPath.contains("txt")) {
		                    type= AppUtils.TYPE_TEXT;
		                }
		                else {
		                	// Anything that matches no pattern is typed as an image but keeps
		                	// isImage false.
		                	type= AppUtils.TYPE_IMAGE;
		                }
		                files.add(new HiderItem(currentPath,true,fileName,isImage,type));
		            }
		        }
		        if(newestFirst&&!files.isEmpty()){
		        	Collections.reverse(files);
		        }
		        if(foldersFirst){
		        	tempList.addAll(folders);
		        	tempList.addAll(files);
		        }else{
		        	tempList.addAll(files);
		        	tempList.addAll(folders);
		        }
    			return tempList;
    		}
			@Override
			protected Void doInBackground(Void... params) {
	        	// Runs on a worker thread and replaces the shared list reference before allItems
	        	// is refilled from it.
	        	fileList=buildList(AppUtils.currentDir);
	        	 allItems.clear();
	        	 for(HiderItem item: fileList)
	        	 {
	        		
	        		 allItems.add(item);
	        	 }
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if (gridMode) {
					// The static layout id is set just before the adapter is created, choosing
					// grid rows here and list rows in the other branch.
					HiderGridAdapter.layoutResId = R.layout.raw_item_grid;
					adapter = new HiderGridAdapter(MainActivity.this, fileList,false);
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(MainActivity.this);
					gridView.setOnItemLongClickListener(MainActivity.this);
					// The enter animation plays only when a folder was just opened. onItemClick
					// sets openingFolder true and onBackPressed sets it false.
					if (openingFolder) {
						gridView.startAnimation(AnimationUtils.loadAnimation(
								instance, R.anim.activitychange));
					}
				} else {
					HiderGridAdapter.layoutResId = R.layout.raw_item_list;
					adapter = new HiderGridAdapter(MainActivity.this, fileList,false);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
                    listView.setOnItemClickListener(MainActivity.this);
                    listView.setOnItemLongClickListener(MainActivity.this);
					if (openingFolder) {
						listView.startAnimation(AnimationUtils.loadAnimation(
								instance, R.anim.activitychange));
					}
				}
				if(fileList.size()>0){
		    		emptyText.setVisibility(View.GONE);
		    	}else {
		    		emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(R.string.add_files_string));
				}
				super.onPostExecute(result);
			}
			
			@Override
			protected void onPreExecute() {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("Loading data...");
				emptyText.setTypeface(AppUtils.typeface);
				// A null value, or a path shorter than five characters, counts as unset and resets
				// to the vault root.
				if(AppUtils.currentDir==null||AppUtils.currentDir.length()<5){
        			AppUtils.currentDir = getFilesDir() + "/" + lockerFolderName;  
        		} 
	    		 File curDir=new File(AppUtils.currentDir);       	   
		        // The app-lock button is visible only at the vault root and hidden inside
		        // subfolders.
		        if (curDir.getName().equals(lockerFolderName)) {       
		            appLockButton.setVisibility(View.VISIBLE);
		        } else {
		        	appLockButton.setVisibility(View.GONE);
		        }	
				super.onPreExecute();
			}
		}.execute();
     }	

    @SuppressLint("WrongConstant")
	private void exitSelectionMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}
		inSelectionMode=false;
		adapter.setCheckVisibility(View.GONE);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		addBtnLayout.setVisibility(View.VISIBLE);
		addButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaleup_and_come));
		if(appLockButton.getVisibility()==View.VISIBLE){
			appLockButton.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.btn_scaleup_and_come));
		}
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_animation);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				headerEditLayout.setVisibility(View.GONE);
			}
		});
		headerEditLayout.startAnimation(animation);
		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_edit_animation));
	}
    
    @SuppressLint("WrongConstant")
	private void enterSelectionMode(int position) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.toolbar_color_selected_dark));		
		}
		headerEditLayout.setVisibility(View.VISIBLE);
		addButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaledown_and_go));
		// A second Animation object is loaded, so the app-lock button does not share one instance
		// with the add button.
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.btn_scaledown_and_go);
		if(appLockButton.getVisibility()==View.VISIBLE){
			appLockButton.startAnimation(anim);
		}
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_animation);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}
			public void onAnimationRepeat(Animation animation) {
			}
			// The normal header and the add-button row are hidden only after the animation ends,
			// so they stay visible while sliding out.
			public void onAnimationEnd(Animation animation) {
				headerLayout.setVisibility(View.GONE);
				addBtnLayout.setVisibility(View.GONE);				
			}
		});
		headerLayout.startAnimation(animation);
		headerEditLayout.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_edit_animation));
		adapter.setCheckVisibility(View.VISIBLE);
		if(position>=0){
		   adapter.selectItem(position);
		}
	    adapter.notifyDataSetChanged();
		inSelectionMode=true;
	}
		
	/**
	 * Builds a popup with two radio groups, one for time order and one for folders-versus-files.
	 */
	private void showSortPopup() {
		sortPopup = new PopupWindow(MainActivity.this);
		View v = getLayoutInflater().inflate(R.layout.sort_popup, null);
		RadioButton radioNew = (RadioButton) v.findViewById(R.id.radioNew);
		RadioButton radioOld = (RadioButton) v.findViewById(R.id.radioOld);
		RadioButton radioFolders = (RadioButton) v.findViewById(R.id.radioFolders);
		RadioButton radioFiles = (RadioButton) v.findViewById(R.id.radioFiles);
		// The radios are checked before the listener is attached, so these setChecked calls do not
		// run SortChangeListener.
		if(newestFirst){
			radioNew.setChecked(true);
		}else{
			radioOld.setChecked(true);
		}
		if(foldersFirst){
			radioFolders.setChecked(true);
		}else{
			radioFiles.setChecked(true);
		}
		RadioGroup radioGroup1 = (RadioGroup) v.findViewById(R.id.radioGroup1);
		RadioGroup radioGroup2 = (RadioGroup) v.findViewById(R.id.radioGroup2);
		radioGroup1.setOnCheckedChangeListener(sortChangeListener);
		radioGroup2.setOnCheckedChangeListener(sortChangeListener);
		sortPopup.setContentView(v);
		sortPopup.setHeight(LayoutParams.WRAP_CONTENT);		
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.setOutsideTouchable(true);
		sortPopup.setFocusable(true);
		sortPopup.setWidth((int) AppUtils.dpToPx(150, MainActivity.this));
		// Drops the popup 10 px right of the sort button and 50 dp up, so it overlaps the button.
		sortPopup.showAsDropDown(findViewById(R.id.rlSort), 10, -(int) AppUtils.dpToPx(50, MainActivity.this));
	}

    /**
     * Puts a folder row at the top of the shared list and redraws it without reloading from disk.
     */
    public void addIntruderSelfie(String filePath) {
    	fileList.add(0, new HiderItem(filePath, false,"IntruderSelfie",false,AppUtils.TYPE_FOLDER));
		adapter.notifyDataSetChanged();
    }
	
	/**
	 * Removes the exported item from the shared list, redraws, and shows a delayed toast.
	 */
	public void onFileExported(HiderItem file){
		fileList.remove(file);
		adapter.notifyDataSetChanged();
		showToast("File Exported");
	}
	/**
	 * Same as onFileExported, with a delete message.
	 */
	public void onFileDeleted(HiderItem file){
		fileList.remove(file);
		adapter.notifyDataSetChanged();
		showToast("File Deleted");
	}
	/**
	 * Redraws the open vault's rows from fileList; does nothing while no vault is open.
	 */
	public static void refreshView() {
		if (instance != null && instance.adapter != null) {
			instance.adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Applies the current night-mode setting to the open vault screen and redraws its rows.
	 */
	public static void refreshState() {
		if (instance != null && instance.nightView != null) {
			AppUtils.applyNightMode(instance.nightView);
		}
		refreshView();
	}
    /**
     * Starts an update only when one is available and the immediate type is allowed. Its result
     * comes back to onActivityResult with code 1001.
     */
    private void startUpdateFlow(com.google.android.play.core.appupdate.AppUpdateInfo updateInfo) {
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this, 1001);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Installs an update that has already downloaded. It is bound to the snackbar's Restart
     * action.
     */
    private void completeUpdate(View view) {
        updateManager.completeUpdate();
    }
    /**
     * The snackbar stays until the user acts, because its length is indefinite.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Restart", this::completeUpdate);
        snackbar.setActionTextColor(getResources().getColor(android.R.color.white));
        snackbar.show();
    }
    /**
     * A first press arms a 2000 ms window. A second press inside that window opens
     * Calculator_Activity and then lets the default back handling finish this screen.
     */
    private void handleBackPress() {
        if (backPressedOnce) {
            startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "back twice to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	if(requestCode==READ_REQUEST_CODE){
        		fileList.clear();
        		allItems.clear();
        	}
        	else if(requestCode==MOVE_REQUEST_CODE){
        		// Selection mode is left before the reload, because the moved items no longer
        		// belong to this folder.
        		exitSelectionMode();
        		fileList.clear();
        		allItems.clear();
        		showToast("File(s) Moved");
        	}else if(requestCode==IMPORTING_REQUEST_CODE) {
        		// "addCount" and "rateCount" both grow by one on every successful import, and the
        		// changes are written with one commit.
        		int count = prefs.getInt("addCount", 0);
				// The rate prompt shows after the first two imports; "addCount" counts them.
				if (count < 2) {
					showRatePrompt();
				}
				prefsEditor.putInt("addCount", count + 1);
				count = prefs.getInt("rateCount", 0);
				boolean neverRate = prefs.getBoolean("neverRate", false);
				// count already holds "rateCount", so the dialog shows on the sixth and ninth
				// import unless "neverRate" is set. For example, rateCount 5 shows it and is then
				// stored as 6.
				if ((count == 5 || prefs.getInt("rateCount", 0) == 8)
						&& !neverRate) {
					AppUtils.showRateDialog(instance, prefs);
				}
				prefsEditor.putInt("rateCount", count + 1);
				prefsEditor.commit();
				fileList.clear();
        		allItems.clear();
        		showToast("File Added");
        	}else {
        		if (requestCode == 1001) {
                    showUpdateSnackbar();
                }
        		return;
            }
        	loadFileList();
        }
    }

	@Override
	protected void onDestroy() {
		if (prefsEditor != null) {
			prefsEditor.putInt("appUse", appUseCount + 1);
			prefsEditor.commit();
		}
		if (lockCheckTimer != null)
			lockCheckTimer.cancel();
		super.onDestroy();
	}

    @Override
	public void onBackPressed() {
		if (inSelectionMode) {
			exitSelectionMode();
		} else {
			File currentDir =new File(AppUtils.currentDir);
			if(currentDir.getName().trim().equalsIgnoreCase(lockerFolderName))  {
                handleBackPress();
			} else {	
				AppUtils.currentDir = currentDir.getParent();
				openingFolder = false;
				Animation animation = AnimationUtils.loadAnimation(instance,R.anim.exit);				
				animation.setAnimationListener(new ExitAnimationListener());				
				if (fileList.size()<=0){
					loadFileList();
				}				
				else {
					if (gridMode) {
						gridView.startAnimation(animation);
					} else {
						listView.startAnimation(animation);
					}
				}
			}
		}
	}
			
    @SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The screen stays on and the window runs full screen while the vault is open.
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadAd();
        // Runs only on the first creation and not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            c.b.a.a_2.a_3 builder = new c.b.a.a_2.a_3(this);
            builder.g();
            builder.e();
        }
        updateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(getApplicationContext());
        fabScaleUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_scale_up);
        fabScaleDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_scale_down);
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);
        fabScaleUp.setAnimationListener(this);
        fadeOut.setAnimationListener(this);
        fabScaleDown.setAnimationListener(this);
        fadeIn.setAnimationListener(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored settings, read with these defaults: list view, oldest first, and folders first.
		gridMode = prefs.getBoolean("isGrid", false);
		newestFirst = prefs.getBoolean("isNewFirst", false);
		foldersFirst = prefs.getBoolean("foldersFirst", true);
		prefsEditor = prefs.edit();
		instance = MainActivity.this;
		nightView = findViewById(R.id.viewNightMode);
		AppUtils.applyNightMode(nightView);
		emptyText=(TextView)findViewById(R.id.textView2);
		emptyText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.textView3)).setTypeface(AppUtils.typeface);
		appUseCount = prefs.getInt("appUse", 0);
		
		// The hint appears 1000 ms after launch while "showHinttNew" is still at its default of
		// true. It also appears when the stored launch count is exactly 10 and "forgetHintNew" is
		// unset.
		if (prefs.getBoolean("showHinttNew", true)
				|| (!prefs.getBoolean("forgetHintNew", false) && appUseCount==10)) {
			new Handler().postDelayed(new HintDialogRunnable(), 1000);
		}
		
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	HiderGridAdapter.holderInitialized=false;   	
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Screen size is stored statically for use by other code.
    	AppUtils.screenHeight = metrics.heightPixels;
    	AppUtils.screenWidth = metrics.widthPixels;
		headerLayout = (RelativeLayout) findViewById(R.id.header);
		addBtnLayout = (RelativeLayout) findViewById(R.id.rl_addBtn);
		headerEditLayout = (RelativeLayout) findViewById(R.id.header_edit);		
		// Only a null currentDir is replaced here, and the folder is created if it does not exist
		// yet.
		if(AppUtils.currentDir==null){
			AppUtils.currentDir = getFilesDir() + "/" + lockerFolderName;
		}
		File file = new File(AppUtils.currentDir);						
    	if (!file.exists()) {
    		file.mkdirs();
    	}
    	addButton = (FloatingActionButton) findViewById(R.id.add_btn);
    	gridStyleButton=(FrameLayout)findViewById(R.id.grid_style);
    	listStyleButton=(FrameLayout)findViewById(R.id.list_style);
    	calcButton=(FrameLayout)findViewById(R.id.rlCalc);
    	settingButton=(FrameLayout)findViewById(R.id.rlSetting);
    	sortButton=(FrameLayout)findViewById(R.id.rlSort);
    	cancelButton=(FrameLayout)findViewById(R.id.rlCancel);
    	restoreButton=(FrameLayout)findViewById(R.id.rlRestore);
    	moveButton=(FrameLayout)findViewById(R.id.rlMove);	
    	deleteButton=(FrameLayout)findViewById(R.id.rlDelete);
    	infoButton=(FrameLayout)findViewById(R.id.rlInfo);
    	appLockButton=(FloatingActionButton)findViewById(R.id.btn_applock);    	  	
        listView=(ListView)findViewById(R.id.listView1);
    	listView.setOnItemClickListener(MainActivity.this);    	
    	// The add and app-lock buttons hide when the first visible row moves down, meaning the
    	// user scrolls toward later items. They show again when it moves back up.
    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (lastFirstVisibleItem < firstVisibleItem) {
					addButton.setVisibility(View.GONE);
					appLockButton.setVisibility(View.GONE);
		    	}
		    	if (lastFirstVisibleItem > firstVisibleItem) {
		    		addButton.setVisibility(View.VISIBLE);
		    		appLockButton.setVisibility(View.VISIBLE);
		    	}
		    	lastFirstVisibleItem = firstVisibleItem;				
			}
		});
    	gridView=(GridView)findViewById(R.id.gridView1);
    	gridView.setOnItemClickListener(this);
    	// This is the same scroll logic as the list view, and both views share
    	// lastFirstVisibleItem.
    	gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (lastFirstVisibleItem < firstVisibleItem) {
					addButton.setVisibility(View.GONE);
					appLockButton.setVisibility(View.GONE);
		    	}
		    	if (lastFirstVisibleItem > firstVisibleItem) {
		    		addButton.setVisibility(View.VISIBLE);
		    		appLockButton.setVisibility(View.VISIBLE);
		    	}
		    	lastFirstVisibleItem = firstVisibleItem;				
			}
		});
    	gridView.setOnItemLongClickListener(this);
    	if(gridMode){
    		listStyleButton.setVisibility(View.VISIBLE);
    	    gridStyleButton.setVisibility(View.GONE);	    
    	}else{
    		gridStyleButton.setVisibility(View.VISIBLE);
    		listStyleButton.setVisibility(View.GONE);
    	}
    	loadFileList();
    	// When "isNew" is set, the intruder activity opens over the vault.
    	if(prefs.getBoolean("isNew", false)){
    		startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
    	}
    	try{
    		// The accelerometer listener is registered only when face-down mode is enabled. A
    		// device with no accelerometer makes get(0) throw, and that exception is caught and
    		// logged.
    		if(prefs.getBoolean("faceDown", false)){
    			selectedPosition=prefs.getInt("selectedPos", 0);
       	 	    sensorManager =(SensorManager) getSystemService(SENSOR_SERVICE);
       	 	    sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
       	 	    sensorManager.registerListener(shakeListener, sensor,
       	 	    SensorManager.SENSOR_DELAY_NORMAL);
       	 	}
    	}catch (Exception e) {
    		e.printStackTrace();
    	}    	
		addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An import that returns RESULT_OK triggers the rate logic and a reload in
				// onActivityResult.
				startActivityForResult(new Intent(getApplicationContext(), ImportActivity.class),IMPORTING_REQUEST_CODE);
			}
		});
		sortButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSortPopup();
			}
		});
		settingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SettingActivity.class));
				overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exitSelectionMode();
				
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Asks for confirmation before DeleteConfirmListener deletes the selected items in
				// the background.
				final Dialog dialog = new Dialog(MainActivity.this,R.style.Theme_AppCompat_Dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				View deleteDialogView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
				((TextView) deleteDialogView.findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
				((TextView) deleteDialogView.findViewById(R.id.tv_dialogText)).setTypeface(AppUtils.typeface);
				dialog.setContentView(deleteDialogView);
				deleteDialogView.findViewById(R.id.rlConfirm).setOnClickListener(new DeleteConfirmListener(dialog));
				deleteDialogView.findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener(dialog));				
				dialog.show();
				
			}
		});
		restoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The default restore target is a folder named after the app on external storage.
				if (AppUtils.restoreDir == null) {
					AppUtils.restoreDir = Environment.getExternalStorageDirectory() + "/"
							+ getResources().getString(R.string.app_name);
				}
				ArrayList<String> optionList =new ArrayList<String>();
				// The list is kept parallel to optionList by index. RestoreChooserListener reads
				// the path at the tapped position.
				final ArrayList<String> pathList =new ArrayList<String>();
				optionList.add("Calculator folder (internal memory)");
				pathList.add(AppUtils.restoreDir);
				File[] dirs=ContextCompat.getExternalFilesDirs(getApplicationContext(), "Calculator");
				if(dirs!=null) 
				{
					for(File dir: dirs) {
                    }
				}
				final Dialog dialog = new Dialog(MainActivity.this,R.style.Theme_AppCompat_Dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				View optionDialogView = getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
				((TextView) optionDialogView.findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);		
				ListView listView=(ListView)optionDialogView.findViewById(R.id.lvDirs);
				PathListAdapter adapter=new PathListAdapter(optionList, pathList, getApplicationContext());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new RestoreChooserListener(dialog, pathList));
				dialog.setContentView(optionDialogView);				
				dialog.show();
				
			}
		});
		appLockButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    // Opens the app-lock list and then shows the interstitial ad if one is loaded.
			    Intent intent = new Intent(instance, ListApplicationActivity.class);
                startActivity(intent);
                showFullscreenAd();
			}
		});
		calcButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The calculator button behaves exactly like a back press.
				onBackPressed();				
			}
		});
		moveButton.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				// This local list shadows the static fileList and holds only the paths of the
				// selected items.
				ArrayList<String> fileList=adapter.getSelectedPaths();
				if(fileList.size()>0){
					Intent intent=new Intent(getApplicationContext(),MoveFileActivity.class);
					intent.putExtra("filePaths", fileList);
					// An OK result from the move screen leaves selection mode and reloads the
					// folder.
					startActivityForResult(intent, MOVE_REQUEST_CODE);
				}else{
					showToast("Select atleast one item");
				}
			}
		});
		infoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppUtils.showInfoDialog(MainActivity.this,prefsEditor);
			}
		});
		gridStyleButton.setOnClickListener(new OnClickListener() {
			// Saves grid mode, resets the adapter's holder flag, and builds a new grid adapter
			// over the same shared list. Selection state held by the old adapter is not carried
			// over.
			public void onClick(View v) {
				gridMode=true;
				prefsEditor.putBoolean("isGrid", true);
				prefsEditor.commit();
		    	HiderGridAdapter.layoutResId=R.layout.raw_item_grid;
		    	HiderGridAdapter.holderInitialized=false;
		        listStyleButton.setVisibility(View.VISIBLE);
		        gridStyleButton.setVisibility(View.GONE);
		        adapter =new HiderGridAdapter(MainActivity.this,MainActivity.fileList,false);
		        gridView.setAdapter(adapter);
		        gridView.setVisibility(View.VISIBLE);
		        listView.setVisibility(View.GONE);
			}
		});

		listStyleButton.setOnClickListener(new OnClickListener() {
			// Mirror of the grid switch, this time for list rows.
			public void onClick(View v) {
				gridMode=false;
				prefsEditor.putBoolean("isGrid", false);
				prefsEditor.commit();
		    	HiderGridAdapter.layoutResId=R.layout.raw_item_list;
		    	HiderGridAdapter.holderInitialized=false;
		        listStyleButton.setVisibility(View.GONE);
		        gridStyleButton.setVisibility(View.VISIBLE);
		        adapter =new HiderGridAdapter(MainActivity.this,MainActivity.fileList,false);
		        listView.setAdapter(adapter);
		        listView.setVisibility(View.VISIBLE);
		        gridView.setVisibility(View.GONE);
			}
		});
        AdView adView = (AdView) findViewById(R.id.adMobView);
        // Loads the banner ad at the bottom of the screen.
        adView.loadAd(new AdRequest.Builder().build());
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			HiderItem item = fileList.get(position);
			if (item .isFile) {
				lastClickedPosition=position;
				if (item.type== AppUtils.TYPE_TEXT) {
					Intent noteIntent=new Intent(getApplicationContext(), ViewNoteActivity.class);
			        noteIntent.putExtra("filePath", item.path);
			        startActivityForResult(noteIntent,READ_REQUEST_CODE);
				}else if (item.type == AppUtils.TYPE_IMAGE) {
					Intent intent = new Intent(getApplicationContext(),
							ViewImageActivity.class);
					// The image viewer receives only the item name, while the note and video
					// viewers receive the full path.
					intent.putExtra("name", item.name);
					startActivity(intent);					
				} else if (item.type==AppUtils.TYPE_VIDEO) {
					Intent intent = new Intent(getApplicationContext(),
							VideoViewNEWActivity.class);
					intent.putExtra("videoPath", item.path);
					startActivity(intent);
				}
			} else {
				HiderGridAdapter.holderInitialized=false;
	    		// The shared list is emptied before the folder reload starts.
	    		fileList.clear();
				AppUtils.currentDir = item.path;
				openingFolder = true;
				loadFileList();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		enterSelectionMode(position);
		return true;
	}
    
    @Override
	protected void onResume() {
	    if(nightView!=null)
            AppUtils.applyNightMode(nightView);
    	if(prefs==null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	}
    	try {
    		if(sensorManager!=null)
			    sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	super.onResume();
        try {
        // Checks for an update on every resume, and a failure to query is logged and ignored.
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdateFlow(appUpdateInfo));
        } catch (Exception e) {
        e.printStackTrace();
        }
    	
	}
    @Override
	public void onStart() {
		super.onStart();
	}   
   
	@Override
	public void onStop() {
		super.onStop();
		try {
    		if(sensorManager!=null){
    		   sensorManager.unregisterListener(shakeListener);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(telephonyManager!=null){
        if (lockCheckTimer == null)
            lockCheckTimer = new Timer();
        lockCheckTimer.schedule(new LockCheckTask(), 1000);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	
	}
	/**
	 * Deletes the selected items one by one behind a horizontal progress dialog whose maximum is
	 * the item count.
	 */
	class DeleteTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;
		ArrayList<HiderItem> files;
		public DeleteTask(ArrayList<HiderItem> files){
			this.files=files;
		}
		@Override
		protected Void doInBackground(Void... params) {
			int i=0;
			for (HiderItem file : files) {
				File f=new File(file.path);
				if (f.isDirectory()) {
	        		deleteRecursive(f);
			    }
				// For a directory, deleteRecursive has already emptied it, so this call can remove
				// the directory itself.
				f.delete();
				// The shared list is changed on the UI thread, together with the adapter's refresh.
				MainActivity.this.runOnUiThread(() -> {
					fileList.remove(file);
					adapter.notifyDataSetChanged();
				});
				// The pre-increment gives a progress of 1 after the first item and n after the
				// last.
				publishProgress(++i);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {}
			exitSelectionMode();
			adapter.notifyDataSetChanged();
			updateEmptyView();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPreExecute() {			
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			progressDialog.setMax(files.size());
			super.onPreExecute();
		}
	}
	/**
	 * Moves each selected item out of the vault into AppUtils.restoreDir and keeps its path
	 * relative to currentDir. A progress bar shows per-file progress and a counter shows which
	 * item is being processed.
	 */
	class UnhideTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;
		ArrayList<HiderItem> items;
		NumberProgressBar progressBar;
		int totalCount;
		int currentIndex=1;
		TextView countText;
		String mimeType;
		/**
		 * onProgressUpdate only moves the bar forward. Resetting this to -1 before publishing 0
		 * lets the bar drop back to zero for the next file.
		 */
		int lastProgress=-1;
		public UnhideTask(ArrayList<HiderItem> items){
			this.items=items;
		}
		/**
		 * Restores a folder's files depth first and deletes each subfolder after its contents are
		 * moved. The top folder is deleted by doInBackground.
		 */
		private void restoreFolder(File folder){
			for(File child: folder.listFiles()){	            	
            	if (child.isDirectory()) {
                    	restoreFolder(child);
                    	child.delete();
                    }else{
                		lastProgress=-1;
                    	publishProgress(0); 
                    	restoreFile(child);
                    }   
        	}
		}
		/**
		 * Tries a rename first and falls back to a stream copy with progress. Media files are then
		 * passed to the media scanner.
		 */
		private void restoreFile(File file){
			String path=file.getAbsolutePath();
			String fileName=file.getName().toLowerCase();
			// The extension is the text after the last dot. A name without a dot uses the whole
			// lowercased name.
			String extension=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
			if (extension.equals("jpg")||extension.equals("jpeg")||extension.equals("png")||extension.equals("gif")) {
				mimeType="image/*";
              }else if (extension.equals("mp4")||extension.equals("3gp")||extension.equals("avi")
              	||extension.equals("mkv")||extension.equals("wmv")) {
            	  mimeType="video/*";
              }else if (extension.equals("txt")) {
            	  // Text and unknown types get an empty MIME type, so the length check below skips
            	  // the media scan for them.
            	  mimeType ="";
  			}else{
  				mimeType ="";
  			}
			// Maps the vault path onto the restore folder by string replacement. For example,
			// currentDir /x/locker1762 and restoreDir /sd/App turn /x/locker1762/F/a.jpg into
			// /sd/App/F/a.jpg.
			File newFile=new File(path.replace(AppUtils.currentDir, AppUtils.restoreDir));
        	if(!newFile.getParentFile().exists()){
        		newFile.getParentFile().mkdirs();
        	}
        	// File.renameTo can fail, for example across file systems. The stream copy runs only
        	// when it does.
        	if (!file.renameTo(newFile)) {
                 InputStream in = null;
                 OutputStream out = null;
                 try {
					in = new FileInputStream(file);
					out=new FileOutputStream(newFile); 
					byte[] buf = new byte[1024];
					long total = 0;
		            int rc = 0;
		            // available() serves as the file size. For an empty file the first read
		            // returns -1, so the loop body and its division never run.
		            int fileSize= in.available();
		            while ((rc = in.read(buf)) != -1) {
		            	total += rc;
		            	// total is a long, so total*100 cannot overflow. For a 4096-byte file, the
		            	// first 1024-byte block reports 25.
		            	int progress=(int)((total*100)/fileSize);
		            	publishProgress(progress);
		            	out.write(buf, 0, rc);           	
		            }
		            out.flush();
	               	out.close();
	               	in.close();
	               	if(!file.delete()){
	            	  // When a plain delete of the source fails, AppUtils.forceDelete is tried.
	            	  AppUtils.forceDelete(file);
	                }	              
	            	if(mimeType.length()>2){
	            		AppUtils.scanMediaFile(getApplicationContext(), newFile, mimeType);
	            	}
				} catch (Exception e) {
					// Fallback when the stream copy throws: the streams are closed, AppUtils.copyFile
					// is tried once more, and only its IOException produces the failure toast.
					try {
						if (in != null) in.close();
						if (out != null) out.close();
					} catch (IOException e2) {
					}
					try {
						AppUtils.copyFile(file, newFile);
						if(mimeType.length()>2){
		            		AppUtils.scanMediaFile(getApplicationContext(), newFile, mimeType);
		            	}
					} catch (IOException e1) {
						MainActivity.this.runOnUiThread(new ExportFailedToast());
					}
				}
            }
		}
		@Override
		protected Void doInBackground(Void... params) {
			for (HiderItem item : items) {
				File file =new File(item.path);
				MainActivity.this.runOnUiThread(new ProgressTextRunnable(file));
				if (!file.isDirectory()) {
					restoreFile(file);
				} else {
					// An empty folder skips restoreFolder and is simply deleted.
					if((file.list()).length>0){
						restoreFolder(file);
					}
					file.delete();
				}
				// Removes the item from the shared list shown by the adapter, on the UI thread
				// together with the adapter's refresh.
				MainActivity.this.runOnUiThread(() -> {
					fileList.remove(item);
					adapter.notifyDataSetChanged();
				});
				lastProgress=-1;
            	publishProgress(0); 
				// Incremented after each item. ProgressTextRunnable reads it on the UI thread for
				// the next counter text.
				currentIndex++;
			}
			return null;
		}
		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Void result) {
			try {
				AppUtils.restoreDir = Environment.getExternalStorageDirectory() + "/"
						+ getResources().getString(R.string.app_name);
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {}
			adapter.notifyDataSetChanged();
			updateEmptyView();
			onBackPressed();
			Toast.makeText(MainActivity.this, "Files are restored",Toast.LENGTH_LONG ).show();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The bar only moves to values greater than the last one shown, so repeated or lower
			// values are skipped.
			if(values[0]-lastProgress>0){
			     progressBar.setProgress(values[0]);
			     lastProgress=values[0];
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPreExecute() {			
			progressDialog = new ProgressDialog(MainActivity.this);
			View progressDialogView = getLayoutInflater().inflate(R.layout.progress_dialog, null);				
			progressDialog.show();
			progressDialog.setContentView(progressDialogView);
			progressDialog.setCancelable(false);
			progressBar =(NumberProgressBar)progressDialogView.findViewById(R.id.progressBar1);
			TextView text=(TextView)progressDialogView.findViewById(R.id.textView2);
			((TextView)progressDialogView.findViewById(R.id.tvTitle)).setText("Unhiding..");
			countText=(TextView)progressDialogView.findViewById(R.id.tvCount);
			totalCount=items.size();
			countText.setText("1/"+totalCount);
			countText.setTypeface(AppUtils.typeface);
			text.setTypeface(AppUtils.typeface);
			text.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.textslidedown));
			super.onPreExecute();
		}
		
		class ProgressTextRunnable implements Runnable {
					private final File file;
					
					ProgressTextRunnable(File file) {
						this.file=file;
					}
					
					public void run() {
						// Directory items get an extra "(directory)" line under the count.
						if(file.isDirectory()){
							countText.setText(currentIndex+"/"+totalCount+"\n(directory)");
						}
						else{
							countText.setText(currentIndex+"/"+totalCount);
						}
					}
		}
		/**
		 * Shown on the UI thread when AppUtils.copyFile also throws.
		 */
		class ExportFailedToast implements Runnable {
			public void run() {
				Toast.makeText( getApplicationContext(), "Exception,File Export Failed..", Toast.LENGTH_LONG ).show();
			}
		}	
	}
	// Closes the vault when a call is active, another app is in front or the screen is off
	class LockCheckTask extends TimerTask{
	    @SuppressLint("WrongConstant")
		@Override
		public void run() {
	    	try {
	    		// Finishes the vault during a call or when another package is in front. A screen
	    		// that is off also finishes it and opens Calculator_Activity with CLEAR_TOP. Both
	    		// checks run on every pass, and any exception is logged.
	    		if(AppUtils.isInCall(telephonyManager) || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())){
				    finish();
			    }
	    		if (!AppUtils.isScreenOn(powerManager)) {
					MainActivity.this.finish();
				    Intent i=new Intent(getApplicationContext(), Calculator_Activity.class);
				    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(i);	
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	/**
	 * Shows the hint dialog. Both the text link and the button save the user's choice, but only
	 * the button closes the dialog.
	 */
	class HintDialogRunnable implements Runnable {
		@SuppressLint("WrongConstant")
		public void run() {
			final Dialog diag = new Dialog(
					MainActivity.this,
					R.style.Theme_AppCompat_Dialog);
			diag.getWindow().setBackgroundDrawable(
					new ColorDrawable(
							Color.TRANSPARENT));
			View dialogView = getLayoutInflater().inflate(
					R.layout.hint_forgetpwd_dialog, null);
			diag.setContentView(dialogView);
			hintToggle = (ToggleButton) dialogView.findViewById(R.id.toggleButton1);
			hintToggle.setVisibility(View.VISIBLE);
			hintToggle.setChecked(false);
			dialogView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hintPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					hintEditor = hintPrefs.edit();
					// A checked toggle sets "forgetHintNew", which stops the tenth-launch hint.
					// Clearing "showHinttNew" stops the default hint.
					if (hintToggle.isChecked()) {
						hintEditor.putBoolean("forgetHintNew", true);
					}
					hintEditor.putBoolean("showHinttNew",false);
					hintEditor.commit();								
				}
			});
			dialogView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hintPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					hintEditor = hintPrefs.edit();
					if (hintToggle.isChecked()) {
						hintEditor.putBoolean("forgetHintNew", true);
					}
					hintEditor.putBoolean("showHinttNew",false);
					hintEditor.commit();	
					diag.dismiss();							
				}
			});
			diag.show();
		}
	}
	/**
	 * Delivers a delayed toast for showToast.
	 */
	class ToastRunnable implements Runnable {
		private final String message;
		ToastRunnable(String message) {
			this.message=message;
		}
		@SuppressLint("WrongConstant")
		public void run() {
	        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
		}
	} 
	/**
	 * Runs the configured escape action when the phone is laid face down. The action runs once,
	 * because shakeTriggered is only ever set to true in this class.
	 */
	class ShakeSensorListener implements SensorEventListener {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		@SuppressLint("WrongConstant")
		public void onSensorChanged(SensorEvent event) {
			try {
				float aZ = event.values[2];
				// Device lies face down: z acceleration close to -g
				if((aZ<=9 || aZ>=10) && aZ>-10 && aZ<-9){
					if(!shakeTriggered){
					    shakeTriggered = true;
					    if(selectedPosition==1){
						   	AppUtils.launchApp(getApplicationContext(), getPackageManager(),prefs.getString("Package_Name", null));
					    }
					    if(selectedPosition==2){
					    	currentUrl=prefs.getString("URL_Name", null);
					        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl) ));
					    }
						if(selectedPosition==0){
						    Intent startMain = new Intent(Intent.ACTION_MAIN);
						    startMain.addCategory(Intent.CATEGORY_HOME);
						    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    startActivity(startMain);							
						}                	
					}
				}            
			} catch (Exception e) {
			}
		}
	}
	class SortChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {	
			switch (checkedId) {
			case R.id.radioNew:
				newestFirst=true;
				break;
			case R.id.radioOld:
				newestFirst=false;
				break;
			case R.id.radioFolders:
				foldersFirst=true;
				break;
			case R.id.radioFiles:
				foldersFirst=false;
				break;
			}	
			ArrayList<HiderItem> folders=new ArrayList<HiderItem>();
			ArrayList<HiderItem> files=new ArrayList<HiderItem>();
			for (HiderItem item : fileList) {
				if(item.isFile){
					files.add(item);
				}else{
					folders.add(item);
				}
			}
			// Reversing assumes the list is in the other time order, which holds because each
			// order radio fires only when its checked state changes.
			if(checkedId==R.id.radioNew||checkedId==R.id.radioOld){
				if(!folders.isEmpty()){
					Collections.reverse(folders);
				}
				if(!files.isEmpty()){
				    Collections.reverse(files);
				}
			}
			fileList.clear();
			if(foldersFirst){
				fileList.addAll(folders);
				fileList.addAll(files);
			}else{
				fileList.addAll(files);
				fileList.addAll(folders);
			}
			if(gridMode){
				gridView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			}else{
				listView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			}
			adapter.notifyDataSetChanged();
			// Both flags are saved so the next buildList uses the same order.
			prefsEditor.putBoolean("isNewFirst", newestFirst);
		    prefsEditor.putBoolean("foldersFirst", foldersFirst);
			prefsEditor.commit();
			sortPopup.dismiss();
		}
	}
	/**
	 * Sets the restore target from the tapped path and starts UnhideTask on the selected items.
	 */
	class RestoreChooserListener implements AdapterView.OnItemClickListener {
		private final ArrayList<String> paths;
		private final Dialog dialog;
		RestoreChooserListener(Dialog diag, ArrayList<String> paths) {
			this.paths=paths;
			dialog=diag;
		}
		public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
			dialog.dismiss();
			// The tapped position indexes the pathList built next to optionList.
			AppUtils.restoreDir=paths.get(position);
			ArrayList<HiderItem> items= adapter.getSelectedItems();
			if(items.size()<1){
				Toast.makeText(getApplicationContext(), "No items selected to restore", 2000).show();
			}
			else{			     
	    		 if (AppUtils.restoreDir == null) {
	    			 AppUtils.restoreDir = Environment.getExternalStorageDirectory() + "/"
	    					 + getResources().getString(R.string.app_name);
	    		 }
	    		 // The target folder is created before any file is moved into it.
	    		 File restoreFolder =new File(AppUtils.restoreDir);
	    		 if(!restoreFolder.exists()){
	    			 restoreFolder.mkdirs();
	    		 }
    			 new UnhideTask(items).execute();
    		 }
		}
	}
	/**
	 * Reloads only after the exit animation ends, so the old folder's rows animate out before the
	 * parent's rows replace them.
	 */
	class ExitAnimationListener implements AnimationListener {
		public void onAnimationEnd(Animation animation) {
			loadFileList();
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationStart(Animation animation) {
		}
	}
	/**
	 * Closes the dialog without taking any action.
	 */
	class CancelClickListener implements View.OnClickListener {
		private final Dialog dialog;
		CancelClickListener(Dialog dialog) {	
			this.dialog=dialog;
		}
		public void onClick(View v) {
			dialog.dismiss();		
        }
	}
	/**
	 * Collects the selection before closing the dialog, then starts DeleteTask only when at least
	 * one item is selected.
	 */
	class DeleteConfirmListener implements View.OnClickListener {
		private final Dialog dialog;
		DeleteConfirmListener(Dialog dialog) {	
			this.dialog=dialog;
		}
		public void onClick(View v) {
			ArrayList<HiderItem> items=adapter.getSelectedItems();
			dialog.dismiss();
			if(items.size()<1){
				Toast.makeText(getApplicationContext(), "No items selected to delete", 2000).show();
			}
			else{
				new DeleteTask(items).execute();
			}			
		}
	}
}
