/*
 * Runs the startup sequence: it fetches remote configuration, downloads and unpacks a content
 * package when the remote version is newer than the one stored, loads the package's items into the
 * song database, then opens MainActivity. Control passes through chained async callbacks:
 * startFetch feeds sendRequest, whose response goes to handleResponse, which either opens home or
 * runs downloadUpdate, decryptPackage, extractArchive, loadContentItems and saveItems in that
 * order. State shared between steps lives in fields (fileName, password, downloadedFile,
 * remoteVersionCode) and in PrefsManager. Failures show the retry layout, and its button restarts
 * from startFetch.
 */
package com.gardetro.singkaraokelovetagalog.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.database.SongDatabaseHelper;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;
import com.gardetro.singkaraokelovetagalog.task.ConfigRequestTask;
import com.gardetro.singkaraokelovetagalog.task.DownloadTask;
import com.gardetro.singkaraokelovetagalog.task.FetchTask;
import com.gardetro.singkaraokelovetagalog.util.AppConstants;
import com.gardetro.singkaraokelovetagalog.util.ArchiveUtils;
import com.gardetro.singkaraokelovetagalog.util.CryptoUtils;
import com.gardetro.singkaraokelovetagalog.util.PrefsManager;
import com.gardetro.singkaraokelovetagalog.util.RequestSigner;
import com.gardetro.singkaraokelovetagalog.util.StorageHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity{

	
	private TextView exitText=null, retryText=null, loadingText=null;
	private ProgressBar progressBar;
	private DownloadTask downloadTask;
	private ConfigRequestTask configTask;
	private FetchTask fetchTask;
	private LinearLayout retryLayout, loadingLayout;
	/**
	 * Set from the decrypted response's "version_code" (optInt gives 0 when it is missing) and
	 * written to preferences only in saveItems' onSaved, after every item has been stored.
	 */
	private int remoteVersionCode;
	private StorageHelper storage;
	/**
	 * Comes from the response's "pw" field and is used only by decryptPackage to open the
	 * downloaded archive.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initViews();
		
		storage = StorageHelper.getInstance(this);
		
		//Detect package install
		int versionCode = getVersionCode();
		int lastVersionCode = PrefsManager.getInstance(this).getAppVersionCode();
		// When this build's version code differs from the stored one, the saved content version
		// becomes -1, so any remote version of 0 or more counts as newer in handleResponse.
		// Marking the app not installed makes the config task's onComplete show retry rather than
		// home until saveItems finishes.
		if(lastVersionCode != versionCode) {
			//Set the database version to -1 to force update database
			PrefsManager.getInstance(this).setSavedVersionCode(-1);
			
			//Delete database
			deleteDatabase(SongDatabaseHelper.databaseName);
			
			//Save new version code
			PrefsManager.getInstance(this).setAppVersionCode(versionCode);
			
			//Detect this is an installation or update
			PrefsManager.getInstance(this).setInstalled(false);
		}
		
		//Start fetch data
		startFetch();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including the one that follows openHome's finish().
		SongDao.getInstance(this).release();
	}

	/**
	 * Back is ignored, so the screen closes only through the exit text or openHome.
	 */
	@Override
	public void onBackPressed() {
		//Do nothing
	}
	
	/**
	 * A failed lookup returns -1, which will almost never match the stored code and so triggers
	 * the reset in onCreate.
	 */
	private int getVersionCode() {
		try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
	}
	
	/**
	 * The fetch step is progress 25; the config request that follows is 50. onResult falls back to
	 * the previously stored config when nothing new arrives, and otherwise replaces it. onComplete
	 * always sends the stored config.
	 */
	private void startFetch() {
		fetchTask = new FetchTask(this, new FetchTask.Callback() {
			
			@Override
			public void onStart() {
				showLoading();
				progressBar.setProgress(25);
				loadingText.setText(getString(R.string.please_wait));
			}
			
			@Override
			public void onResult(String cached) {
				if(cached == null) {
					//No cached data, use old cache data
					cached = PrefsManager.getInstance(SplashActivity.this).getCachedConfig();
					
				} else {
					//Save new cached data
					PrefsManager.getInstance(SplashActivity.this).setCachedConfig(cached);
				}
				sendRequest(cached);
				
			}
			
			@Override
			public void onComplete() {
				//Always cached data to continue load
				String cached = PrefsManager.getInstance(SplashActivity.this).getCachedConfig();
				sendRequest(cached);
			}
		});
		
		// Runs on the thread pool executor, so it is not queued behind other AsyncTasks on the
		// default serial executor.
		fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConstants.FETCH_URL);
	}
	
	private void initViews() {
		loadingText = findViewById(R.id.myTextViewLoading);
		progressBar = findViewById(R.id.progressBar);
		retryText = findViewById(R.id.myTextViewRetry);
		retryLayout = findViewById(R.id.myLayoutRetry);
		exitText = findViewById(R.id.myTextViewExit);
		loadingLayout = findViewById(R.id.myLayoutLoading);
		
		exitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		retryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startFetch();
				
			}
		});
	}
	
	/**
	 * Builds a signed, encrypted request from the cached config and sends it. The task's
	 * onComplete opens home only when an earlier run finished saveItems, meaning a positive saved
	 * version and the installed flag are both set. Otherwise it shows retry.
	 */
	private void sendRequest(String cached) {
		
		configTask = new ConfigRequestTask(this, new ConfigRequestTask.Callback() {
			
			@Override
			public void onStart() {
				showLoading();
				progressBar.setProgress(50);
				loadingText.setText(getString(R.string.please_wait));
			}
			
			@Override
			public void onResult(String result) {
				try {
					handleResponse(result);
				} catch (Exception e) {
					e.printStackTrace();
					showRetry();
				}
				
			}
			
			@Override
			public void onComplete() {
				if(PrefsManager.getInstance(SplashActivity.this).getSavedVersionCode() > 0 && PrefsManager.getInstance(SplashActivity.this).isInstalled()){
					openHome();
				}else{
					showRetry();
				}
				
			}
		});
		
		Date date = new Date();
		// Converts milliseconds to whole seconds with integer division, e.g. 12345678 ms becomes
		// 12345.
		long timestamp = date.getTime() / 1000L;
		
		try {
			//Get country code
			String country = "";
			// A null cached value throws a NullPointerException here, and the final catch turns it
			// into the retry screen.
			if(!cached.equals("")) {
				try {
					// The country is read from the cached config and stored. If the config is
					// unparsable or empty, the country stored by an earlier run is used instead.
					country = new JSONObject(cached).optString("country");
					PrefsManager.getInstance(this).setCountry(country);
				} catch (Exception e) {
					country = PrefsManager.getInstance(this).getCountry();
				}
			} else {
				country = PrefsManager.getInstance(this).getCountry();
			}
			//Build signature
			int savedVersion = PrefsManager.getInstance(this).getSavedVersionCode();
			
			// The cached config is sent as Base64 of its bytes in the platform default charset,
			// and the whole signed string is then encrypted before sending.
			String data = RequestSigner.buildRequest(""+timestamp, getPackageName(), Base64.encodeToString(cached.getBytes(), Base64.DEFAULT), country, savedVersion);
			String encrData = CryptoUtils.encrypt(data);
			
			configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConstants.CONFIG_URL, encrData);
			
		} catch (JSONException e) {
			e.printStackTrace();
			showRetry();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			showRetry();
		} catch (Exception e) {
			e.printStackTrace();
			showRetry();
		}
		
		
		
	}
	
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
	}
	
	private void showRetry() {
		loadingLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Expects a JSON object whose "data" field holds an encrypted JSON string. If the field is
	 * empty or missing, the method returns without changing the screen. A parse or decrypt failure
	 * throws to the caller, which shows retry.
	 */
	private void handleResponse(String json) throws Exception {
		//Init json object
		JSONObject jsonResponse = new JSONObject(json);
		String data = jsonResponse.optString("data");
		if (data != null && !data.equals("")) {
			String result = CryptoUtils.decrypt(data);
			
			JSONObject obj = new JSONObject(result);
			remoteVersionCode = obj.optInt("version_code");
			PrefsManager.getInstance(this).setEmailReport(obj.optString("email_report"));
			
			//get country code
			String country = obj.optString("country");
			PrefsManager.getInstance(this).setCountry(country);
			
			int savedVersion = PrefsManager.getInstance(this).getSavedVersionCode();
			String downloadLink = obj.optString("link_file");
			//set password for unzip
			password = obj.optString("pw");
			if (downloadLink != null && !downloadLink.equals("")) {
				// Keeps the text after the last slash, e.g. "a/b/pack.zip" gives "pack.zip". This
				// name is used both to save the download and to find it again in decryptPackage.
				fileName = downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
			}
			
			// Example: after an app update the saved version is -1, so a remote version of 3
			// starts a download. With 3 saved and 3 remote, the app goes straight home. A newer
			// version with no link shows retry.
			if (remoteVersionCode > savedVersion) {
				if (downloadLink != null && !downloadLink.equals("")) {
					//delete old file database before download
					deleteDatabase(SongDatabaseHelper.databaseName);
					downloadUpdate(downloadLink);
				} else {
					showRetry();
				}
			} else {
				openHome();
			}
		}
	}
	/**
	 * Package-private and kept from the last response that had a link. If the current response has
	 * no link, the value from that earlier response remains.
	 */
	String fileName;
	private File downloadedFile;
	/**
	 * Saves the download under the storage root using fileName. onSuccess ignores the file it is
	 * handed, because decryptPackage rebuilds the same path from fileName.
	 */
	private void downloadUpdate(String downloadLink) {
		File saved = new File(storage.getRootDir().getAbsolutePath()+"/"+fileName);
		downloadedFile = saved;
		downloadTask = new DownloadTask(this, saved, new DownloadTask.Listener() {
			
			@Override
			public void onSuccess(File file) {
				//Extract archive
				decryptPackage();
				
			}
			
			@Override
			public void onStart() {
				loadingText.setText(getString(R.string.loading)+"0%");
				progressBar.setProgress(0);
				showLoading();
			}
			
			@Override
			public void onProgress(int percent) {
				loadingText.setText(getString(R.string.loading)+""+percent+"%");
				progressBar.setProgress(percent);
				
			}
			
			@Override
			public void onFailure() {
				showRetry();
				
			}
		});
		
		downloadTask.execute(downloadLink);
	}
	
	/**
	 * Unpacks the password-protected download into data.zip in the storage root. The storage path
	 * is read in onPreExecute on the UI thread. doInBackground always reports true, so
	 * extractArchive always runs next.
	 */
	private void decryptPackage() {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

			String baseDir;
			@Override
			protected void onPreExecute() {
				loadingText.setText(getString(R.string.installing) +"99%");
				progressBar.setProgress(99);
				baseDir = storage.getRootDir().getAbsolutePath();
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Void... arg0) {
				File decryptedFile = new File(baseDir+"/data.zip");
				File input = new File(baseDir+"/"+fileName);
				ArchiveUtils.extractWithPassword(input, decryptedFile, password);
				return true;
				
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onInstalled(result);
			}

			protected void onInstalled(Boolean result) {
				extractArchive();
				super.onPostExecute(result);
			}
			
			
			
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Unzips data.zip into the storage root. Progress compares the uncompressed bytes written with
	 * the compressed archive size, so it can go past 100. For example, 2500 bytes written from a
	 * 1000-byte archive gives 250, which onProgressUpdate clamps to 100.
	 */
	public void extractArchive() {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

			File archivePath;
			private long totalSize=0;
			private long bytesRead=0;


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				bytesRead=0;
				archivePath = new File(StorageHelper.getInstance(SplashActivity.this).getRootDir().getAbsolutePath()+"/data.zip");
				totalSize = archivePath.length();
				loadingText.setText(getString(R.string.installing) +"0%");
				progressBar.setProgress(0);

			};

			@Override
			protected void onProgressUpdate(Integer... val) {

				//update progress
				int percent = val[0]; 
				if (percent > 100) {
					percent = 100;
				}

				loadingText.setText(getString(R.string.installing) + percent+"%");
				progressBar.setProgress(percent);
				super.onProgressUpdate(val);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archivePath)))) {
					ZipEntry zipEntry = null;
					while ((zipEntry = zipInputStream.getNextEntry()) != null) {
						
						String fileName = zipEntry.getName();
						final int BUFFER_SIZE = 8192;
		            	byte[] byteBuff = new byte[BUFFER_SIZE];
		            	
		            	File rootDir = storage.getRootDir();
		            	File file = new File(rootDir.getAbsolutePath(), fileName);
		            	String rootPath = rootDir.getCanonicalPath();
		            	String filePath = file.getCanonicalPath();
		            	// Compares canonical paths, so an entry such as "../x" that resolves
		            	// outside the root throws an IOException. doInBackground then returns
		            	// false and the retry screen is shown.
		            	if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
		            		throw new IOException("Entry is outside of the target directory: " + fileName);
		            	}
		            	// A directory entry is created itself; a file entry only needs its parent
		            	// directory to exist.
		            	File dir = zipEntry.isDirectory() ? file : file.getParentFile();
		            	
	                    //if dir is not exist, create it
	                    if (!dir.isDirectory() && !dir.mkdirs()) {
	                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
	                    }
	                    
	                    if (zipEntry.isDirectory()) {
	                        continue;
	                    }
	                    
	                    //Write file
	                    int count = 0;
	                    FileOutputStream fos = new FileOutputStream(file);
	                    try {
	                        while ((count = zipInputStream.read(byteBuff)) != -1) { 
	                            fos.write(byteBuff, 0, count);
	                            bytesRead += count;

	                            // Skips the division when the archive length is 0.
	                            if (totalSize > 0) {
	                                publishProgress((int) ((bytesRead * 100) / totalSize));
	                            } else {
	                                publishProgress(0);
	                            }
	                        }
	                    } finally {
	                        fos.close();
	                    }
	                    
					}
					
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onExtracted(result);
			}

			// Records the content directory and deletes the downloaded package whether or not
			// extraction succeeded. Only a successful extraction goes on to load items.
			protected void onExtracted(Boolean result) {
				super.onPostExecute(result);
				saveContentDirectory();
				if(result) {
					loadContentItems();
				}else{
					showRetry();
				}
				//delete downloaded file
				downloadedFile.delete();
				
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Stores the name of the first subdirectory that File.list() returns for the storage root, or
	 * an empty string if there is none. File.list() gives no particular order.
	 */
	private void saveContentDirectory() {
		String dirName="";
		//Get dir from archive file.
		for(int index = 0; index < storage.getRootDir().list().length ; index ++) {
			File testFile = new File(storage.getRootDir().getAbsolutePath()+"/"+storage.getRootDir().list()[index]);
			if(testFile.isDirectory()) {
				dirName = storage.getRootDir().list()[index];
				break;
			}
		}
		PrefsManager.getInstance(this).setContentDirectory(dirName);
	}
	/**
	 * Reads data.json from the storage root in the background. A JSON parse error yields null, and
	 * both null and an empty list lead to the retry screen.
	 */
	private void loadContentItems() {
		AsyncTask<Void, Void, List<ContentItem>> task = new AsyncTask<Void, Void, List<ContentItem>>() {
			
			String jsonPath;
			@Override
			protected void onPreExecute() {
				jsonPath = storage.getRootDir().getAbsolutePath()+"/data.json";
				loadingText.setText(getString(R.string.installing) + "99%");
				progressBar.setProgress(99);
				super.onPreExecute();
			}
			
			@Override
			protected List<ContentItem> doInBackground(Void... arg0) {

				String json = ArchiveUtils.readJsonFile(SplashActivity.this, jsonPath);
				List<ContentItem> items = null;
				try {
					items = parseItems(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return items;
			}
			
			@Override
			protected void onPostExecute(List<ContentItem> result) {
				onLoaded(result);
			}

			protected void onLoaded(List<ContentItem> result) {
				super.onPostExecute(result);
				if(result != null && result.size() > 0) {
					saveItems(result);
				} else {
					showRetry();
				}
			}

		};
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Returns an empty list when "items" is missing or empty. Each element's missing fields become
	 * empty strings through optString.
	 */
	private List<ContentItem> parseItems(String json) throws JSONException {
		List<ContentItem> items = new ArrayList<ContentItem>();
		
		JSONArray array = new JSONObject(json).optJSONArray("items");
		if(array != null && array.length() > 0) {
			for(int index = 0 ; index < array.length(); index++) {
				JSONObject obj = array.optJSONObject(index);
				ContentItem item = new ContentItem();
				item.setContent(obj.optString("content"));
				item.setTitle(obj.optString("title"));
				item.setFile(obj.optString("file"));
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Saves items one at a time. Progress is reported after each save as index*100/size, e.g. 4
	 * items give 0, 25, 50, 75. Only after the whole loop are the saved version and the installed
	 * flag set, and later launches rely on both in sendRequest's onComplete.
	 */
	private void saveItems(final List<ContentItem> items) {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			
			@Override
			protected void onPreExecute() {
				loadingText.setText("Starting..."+ "0%");
				progressBar.setProgress(0);
				super.onPreExecute();
			}
			
			@Override
			protected void onProgressUpdate(Integer... progress) {
				loadingText.setText("Starting..." + progress[0]+"%");
				progressBar.setProgress(progress[0]);
				super.onProgressUpdate(progress);
			}
			
			@Override
			protected Boolean doInBackground(Void... arg0) {
				for(int index = 0; index < items.size(); index++) {
					SongDao.getInstance(SplashActivity.this).save(items.get(index));
					publishProgress(index*100/items.size());
				}
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				onSaved(result);
			}

			protected void onSaved(Boolean result) {
				PrefsManager.getInstance(SplashActivity.this).setSavedVersionCode(remoteVersionCode);
				PrefsManager.getInstance(SplashActivity.this).setInstalled(true);
				openHome();
				super.onPostExecute(result);
			}
			
		};
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * finish() removes the splash screen, so Back from MainActivity does not return here.
	 */
	private void openHome() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
