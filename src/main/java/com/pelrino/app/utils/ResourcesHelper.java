/*
 * Keeps a server-defined set of images as files in app-private storage and serves them as Bitmaps
 * by key. downloadImages reads the server's image version and, when it is newer than the stored
 * one, rebuilds the shared key-to-URL map and persists it as JSON in SharedPreferences. It then
 * starts downloadFiles on a background thread, which saves every image as a PNG and records the
 * new version only if all of them succeed. getImageBitmap resolves a key through a static bitmap
 * cache, then the URL map (reloaded from preferences when needed), then the saved file. A
 * RenderScript blur helper sits alongside.
 */
package com.pelrino.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.webkit.URLUtil;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesHelper {
	
	/**
	 * These maps are static and shared by all callers and by the download thread. The URL map is
	 * refilled by downloadImages or loadLocalKeyToUrl, and the bitmap cache is filled lazily by
	 * getImageBitmap.
	 */
	private static Map<String,String> imageKeyToUrl;
	private static Map<String,Bitmap> imageKeyToBitmap;

	
	private static ResourcesHelper _instance = null;
	Context mContext = null;
	
	private ResourcesHelper(Context context) {
		mContext = context;
		
	}
	
	/**
	 * The Context passed on the first call is kept for the life of the singleton; contexts passed
	 * on later calls are ignored.
	 */
	public static ResourcesHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new ResourcesHelper(context);
		}
		return _instance;
	}
	
	/**
	 * When the stored version is already current, only onDone runs, and
	 * run_after_translations_loaded is skipped. When a newer version is handled, or parsing
	 * throws, run_after_translations_loaded and then onDone are posted to the UI thread. A null
	 * result only hides loading and posts onDone.
	 */
	public void downloadImages(final Activity activity,final Runnable run_after_translations_loaded, final Runnable onDone, Boolean showLoading) {
		
		ConnectionManager.showLoading(activity, showLoading);
		
		ConnectionManager.getInstance(activity).getImages(activity, new OnPostExecute()
		{
			@Override
			public void onPostExecute(String result) {
				
				if  (result != null) {
					try {
						
						Log.d("ResourcesHelper", "response is :"+result);
						
						JSONObject mobileSettings = new JSONObject(result);
						mobileSettings = mobileSettings.getJSONObject("mobilesettings");
						
						int current_version = Integer.parseInt(mobileSettings.getString("image-version"));
						
						
						// Example: server version 5 with stored 5 returns early. Because the
						// stored default is 0, the first run with any positive server version
						// downloads the images.
						if (current_version <= getCurrentImageVersion()) {
							ConnectionManager.hideLoading();
							if (onDone != null)
								activity.runOnUiThread(onDone);
							
							return;
						}
						JSONObject images = mobileSettings.getJSONObject("images");
						
						// Clearing the existing map keeps the same instance that any running
						// download loop iterates.
						if (imageKeyToUrl != null) {
							imageKeyToUrl.clear();
						} else {
							imageKeyToUrl = new HashMap<String,String>();
						}
						Iterator<String> key_list = images.keys();
						while(key_list.hasNext()) {
							String key = (String) key_list.next();
							
							try {
								String url_value = images.getString(key);
								imageKeyToUrl.put(key, url_value);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Persisting the map lets loadLocalKeyToUrl rebuild it after a process
						// restart.
						SharedPreferences settings = activity.getSharedPreferences("com.pelsavia.WE.imageKeyToUrl", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("imageKeyToUrl",  ConnectionManager.gson.toJson(imageKeyToUrl));
						editor.commit();
						
						// downloadFiles returns at once after starting its thread, so the
						// callbacks below can run before any file is written.
						downloadFiles(current_version);
						
					} catch (JSONException e) {
						
						e.printStackTrace();
						
					} catch (NullPointerException e) {
						
						e.printStackTrace();
						
					}
					
					final Runnable run = run_after_translations_loaded;
					if (run!=null)
						activity.runOnUiThread(run);
					
					
				}
				
				ConnectionManager.hideLoading();				
				if (onDone != null)
					activity.runOnUiThread(onDone);
			}
		});
	}
	
	
	/**
	 * Downloads happen on a new thread; a missing URL map ends the call without starting one.
	 */
	private void downloadFiles(final int new_version) {
		
		if (imageKeyToUrl == null) {
			return;
		}
		
		Runnable downloadLoop_run = new Runnable() {
			public void run() {
				
				boolean failed = false;
				
				Set<Entry<String,String>> entries  = imageKeyToUrl.entrySet();
				Iterator<Entry<String, String>> iterator =  entries.iterator();
				while (iterator.hasNext()) {
					Entry<String,String> pairs = iterator.next();
					String value = pairs.getValue();
					HttpURLConnection connection = null;
					// The file name is guessed from the URL alone, so two URLs that yield the same
					// name write to the same file.
					String fileName = URLUtil.guessFileName(value, null, null);
					
					InputStream is = null;
					try {
				        URL imageUrl = new URL(value);
				        connection = (HttpURLConnection) imageUrl.openConnection();
				        connection.setDoInput(true);
				        connection.setDoOutput(false);
				        connection.connect();
				        is = new BufferedInputStream(connection.getInputStream());
				        
				        Bitmap imageBitmap = BitmapFactory.decodeStream(is);
				        // An undecodable image marks the run failed and moves to the next entry;
				        // the finally block still closes the connection.
				        if (imageBitmap == null) {
				        	failed = true;
				        	continue;
				        }
				        
				        FileOutputStream fos;
						try {
							fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
							// Every image is re-encoded as PNG whatever its source format, so the
							// quality argument has no effect.
							imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.close();
						} catch (FileNotFoundException e) {
							Log.d("ResourcesHelper","file not found");
							e.printStackTrace();
							failed = true;
						} catch (IOException e) {
							Log.d("ResourcesHelper","io exception");
							e.printStackTrace();
							failed = true;
						}
				        
					} catch (MalformedURLException e) {
					    e.printStackTrace();
					    failed = true;
					} catch (IOException e) {
					    e.printStackTrace();
					    failed = true;
					} finally {
					    if (connection != null) {
					    	connection.disconnect();
					    }
					    if (is != null) {
					    	try {
								is.close();
							} catch (Exception e) {
								
								e.printStackTrace();
							}
					    }
					}					
				}
				
				// One failed image leaves the stored version unchanged, so the next downloadImages
				// call fetches the whole set again.
				if (failed == false) {
					setCurrentImageVersion(new_version);
				}
				
				// Clearing the bitmap cache on the main thread makes later getImageBitmap calls
				// read the newly written files.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (imageKeyToBitmap != null) {
							imageKeyToBitmap.clear();
						}
					}
				});
			}
		};
		
		
		Thread t = new Thread(downloadLoop_run);
		t.start();
	}	
	
	/**
	 * Returns null when the key is unknown even after reloading from preferences, or when the file
	 * is missing or cannot be decoded. Failed decodes are not cached, so they are retried on every
	 * call.
	 */
	public static Bitmap getImageBitmap(Context context, String key) {
		
		if ((imageKeyToBitmap != null) && (imageKeyToBitmap.get(key) != null)) {
			return imageKeyToBitmap.get(key);
		}
		
		if ((imageKeyToUrl == null) || !imageKeyToUrl.containsKey(key)) {
			
			loadLocalKeyToUrl(context);
			
			if ((imageKeyToUrl == null) || !imageKeyToUrl.containsKey(key)) {
				return null;
			}
		}
		
		
		Bitmap bitmap = null;
		String url   = imageKeyToUrl.get(key);
		String fileName = URLUtil.guessFileName(url, null, null);
		
		
		try {
			FileInputStream fis;
			fis = context.openFileInput(fileName);
			
			bitmap = BitmapFactory.decodeStream(fis);
			
			fis.close();
			if (imageKeyToBitmap==null) {
				imageKeyToBitmap = new HashMap<String,Bitmap>();
			}
			if (bitmap != null) {
				imageKeyToBitmap.put(key, bitmap);
			}
			
		} catch (FileNotFoundException e) {
			Log.d("ResourcesHelper","file not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("ResourcesHelper","io exception");
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * When nothing has been stored, building the JSONObject fails. That exception is caught and
	 * leaves imageKeyToUrl as it was.
	 */
	private static void loadLocalKeyToUrl(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.pelsavia.WE.imageKeyToUrl", Context.MODE_PRIVATE);
		String tmp = settings.getString("imageKeyToUrl", null);
		try {
			JSONObject jobj =new JSONObject(tmp);
			
			imageKeyToUrl = new HashMap<String,String>();
			

			Iterator<String> key_list = jobj.keys();
			while(key_list.hasNext()) {
				String key = (String) key_list.next();
				
				try {
					String url_value = jobj.getString(key);
					imageKeyToUrl.put(key, url_value);					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The version is stored in the same preferences file as the serialized map.
	 */
	private void setCurrentImageVersion(int v) {
		SharedPreferences settings = mContext.getSharedPreferences("com.pelsavia.WE.imageKeyToUrl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("imagesVersionNumber",  v);
		editor.commit();
	}
	
	private int getCurrentImageVersion() {
		SharedPreferences settings = mContext.getSharedPreferences("com.pelsavia.WE.imageKeyToUrl", Context.MODE_PRIVATE);
		return settings.getInt("imagesVersionNumber", 0);
	}
	
	/**
	 * The input is first copied to ARGB_8888 because the U8_4 element works on four bytes per
	 * pixel. If the copy throws, the original bitmap is blurred as given. The result is always a
	 * new ARGB_8888 bitmap of the same size.
	 */
	public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {

	    try {
	    	smallBitmap = RGB565toARGB888(smallBitmap);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }

	    Bitmap bitmap = Bitmap.createBitmap(
	      smallBitmap.getWidth(), 
	      smallBitmap.getHeight(), 
	      Bitmap.Config.ARGB_8888);

	    RenderScript renderScript = RenderScript.create(context);

	    Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap);
	    Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

	    ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, 
	      Element.U8_4(renderScript));
	    blur.setInput(blurInput);
	    blur.setRadius(radius); // radius must be 0 < r <= 25
	    blur.forEach(blurOutput);

	    blurOutput.copyTo(bitmap);
	    // A RenderScript context is created and destroyed on every call.
	    renderScript.destroy();

	    return bitmap;

	}
	
	/**
	 * Works for any source config, not only RGB565, because pixels pass through the packed ARGB
	 * int array. Memory is width times height ints, for example about 4 MB for 1000x1000.
	 */
	private static Bitmap RGB565toARGB888(Bitmap img) throws Exception {
	    int numPixels = img.getWidth() * img.getHeight();
	    int[] pixels = new int[numPixels];

	    //Get the pixels.  Each int is the color values for one pixel.
	    img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

	    //Create a Bitmap of the appropriate format.
	    Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

	    //Set RGB pixels.
	    result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
	    return result;
	}
}
