/*
 * Keeps one process-wide request queue, with a disk cache in the CacheUtils directory, and one
 * image loader on top of it, all in static fields. initConnect or getGloableQueue must run before
 * addRequest or cancelAllRequest. getGloableLoader must run before loadImage, and a queue must
 * exist before getCachedImageFile, since these methods use the fields directly. getImageListener
 * adapts image results to an ImageView with default and error drawables.
 */
package com.evledex.thinkmail.lib.helper.net;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;

import java.io.File;

public class VolleyConnectManager {
    private static DiskBasedCache mDiskCache;
    /** 全局请求队列对象 */ 
	private static RequestQueue sRequestQueue; 
	
	private static ImageLoader sImageLoader;
	
	/** 内存缓存容量 */
	private static final int MEM_CACHE_SIZE = 
			((ActivityManager)ThinkMailSDKManager.instance.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 4;
	
	public static void initConnect(Context context){
		getGloableQueue(context);
	}
	
	public static RequestQueue getGloableQueue(Context context){
		if(sRequestQueue == null){
			sRequestQueue = newRequestQueue(context);
		}
		VolleyLog.setTag("Volley[ThinkMail]");
		return sRequestQueue;
	}
	
	public static RequestQueue newRequestQueue(Context context){
		return newRequestQueue(context,null);
	}
	
	public static RequestQueue newRequestQueue(Context context,HttpStack stack){
		
		// The cache location comes from the SDK manager's application, not from the context
		// argument.
		File cacheDir = CacheUtils.getExternalCacheDir(ThinkMailSDKManager.instance.getApplication());
		
		if(stack == null){
			stack = new HurlStack();
		}
		
		Network network = new BasicNetwork(stack);
		
		// Each new queue replaces mDiskCache, so getCachedImageFile looks in the cache of the most
		// recently created queue.
		mDiskCache = new DiskBasedCache(cacheDir);
		RequestQueue queue = new RequestQueue(mDiskCache, network);
		// Starting the queue launches its dispatchers; without this, added requests would wait
		// unprocessed.
		queue.start();
		return queue;
	}
	
	public static ImageLoader getGloableLoader(Context context){
		if(sImageLoader == null){
			sImageLoader = new ImageLoader(getGloableQueue(context), new BitmapLruCache(MEM_CACHE_SIZE));
		}
		
		return sImageLoader;
	}
	
	public static Request addRequest(Request<?> request,Object tag){
		// A null tag leaves any tag already on the request, which cancelAllRequest(Object) later
		// matches.
		if(tag != null){
			request.setTag(tag);
		}
		return sRequestQueue.add(request);
	}

	public static Request addRequest(Request<?> request){
		return addRequest(request,null);
	}
	
	public static void cancelAllRequest(RequestQueue.RequestFilter filter){
		sRequestQueue.cancelAll(filter);
	}
	
	public static void cancelAllRequest(Object tag){
		sRequestQueue.cancelAll(tag);
	}
	
	public static File getCachedImageFile(final String url){
		return mDiskCache.getFileForKey(url);
	}
	
	public static ImageLoader.ImageContainer loadImage(String requestUrl,	ImageLoader.ImageListener imageListener){
		// Zero width and height ask the image loader for the bitmap without scaling.
		return loadImage(requestUrl, imageListener, 0, 0);
	}
	
	public static ImageLoader.ImageContainer loadImage(String requestUrl,	ImageLoader.ImageListener imageListener,	int maxWidth,	int maxHeight){
		return sImageLoader.get(requestUrl, imageListener, maxWidth, maxHeight);
	}
	
	public static ImageLoader.ImageListener getImageListener(final ImageView view,final Drawable defaultImageDrawable,final Drawable errorImageDrawable,final boolean visible){
		return new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(visible){
					view.setVisibility(View.VISIBLE);
					if(errorImageDrawable != null){
						view.setImageDrawable(errorImageDrawable);
					}

				}else{
					view.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onProccessPost(int total,int now) {
			}
			@Override
			public void onProccessResponse(int total) {
			}
			
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate){
				view.setVisibility(View.VISIBLE);
				if(response.getBitmap() != null){
					// A bitmap delivered later, rather than during the load call, cross-fades from
					// the default drawable over 100 ms; an immediate one is set at once.
					if (!isImmediate && defaultImageDrawable != null) {

						TransitionDrawable transitionDrawable = new TransitionDrawable(
								new Drawable[] {
										defaultImageDrawable,
										new BitmapDrawable(
												ThinkMailSDKManager.instance.getApplication().getResources(),response.getBitmap()) });

						transitionDrawable.setCrossFadeEnabled(true);
						view.setImageDrawable(transitionDrawable);
						transitionDrawable.startTransition(100);
						
					} else {
						view.setImageBitmap(response.getBitmap());
					}
				
				}else if(defaultImageDrawable != null){
					if(visible){
						view.setVisibility(View.VISIBLE);
						view.setImageDrawable(defaultImageDrawable);
					}else{
						view.setVisibility(View.GONE);
					}
					
				}
			}
		};
	}
	

}
