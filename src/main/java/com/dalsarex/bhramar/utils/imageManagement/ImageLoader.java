/*
 * Loads images from URLs into ImageViews through two cache levels: a MemoryCache keyed by URL and
 * a FileCache directory on disk. DisplayImage checks memory on the calling thread; on a miss it
 * shows the stub drawable and submits a PhotosLoader to a five-thread pool. The worker reads the
 * cached file or downloads it, puts the bitmap in memory, and posts a BitmapDisplayer to the
 * handler. The imageViews map records the last URL requested for each view, and both worker and
 * displayer consult it so a view reused for another URL is not given a stale image.
 */
package com.dalsarex.bhramar.utils.imageManagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {                                           //this class is for loading the images from the server
    
    MemoryCache memoryCache=new MemoryCache();
    FileCache fileCache;
    int stubId;
    Context context;
    boolean isLoaded=false;
    /**
     * Written on the calling thread and read from pool threads, hence the synchronized wrapper;
     * weak keys let a discarded ImageView drop out without explicit removal. Each view maps to the
     * URL of its latest request, so a later put overwrites the earlier one.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService; 
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * this loader; construct it on the UI thread so that BitmapDisplayer updates views there.
     */
    Handler handler=new Handler(); 
    
    /**
     * dealId is handed to FileCache, which appends it as a subdirectory of the cache folder when
     * it is not null.
     */
    public ImageLoader(Context context,int stubId,String dealId){
        try
        {
	fileCache=new FileCache(context,dealId);
        this.stubId=stubId;
        this.context = context;
        executorService=Executors.newFixedThreadPool(5);
        }
        catch(Exception e){
        }
        catch(Error e){
        }
    }
    public FileCache getFileCache()
    {
      return fileCache;   
    }

    /**
     * Uses compress true, and the four-argument form then adds show true.
     */
    public void DisplayImage(String url, ImageView imageView,String fileName){               // This is to display image from the url
        try
        {
        DisplayImage(url, imageView,fileName,true);
        }
        catch(Exception e)
        {
            
        }
        catch(Error e)
        {
            
        }
    }
    public void DisplayImage(String url, ImageView imageView,String fileName,boolean compress){               // This is to display image from the url
        DisplayImage(url, imageView,fileName,compress,true);
        
    }
    
    /**
     * With hideImageView true this repeats the five-argument flow but also makes the view VISIBLE
     * on a memory hit; with false it delegates directly and leaves visibility untouched.
     */
    public void DisplayImage(String url, ImageView imageView,String fileName,boolean compress,boolean show, boolean hideImageView)
    {
        if (hideImageView)
        {
            try{
                
            
            if(imageView!=null)	
            imageViews.put(imageView, url);										//Whenever a new image loads,We are putting the image view with the url to the map
    		Bitmap bitmap=memoryCache.get(url);									//Here we are getting image from the cache memory
    		if(bitmap!=null && imageView!=null && (show))	
    		{
    			if(!bitmap.isRecycled()){
    				imageView.setImageBitmap(bitmap);
    				imageView.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			queuePhoto(url, imageView,fileName,compress,show);
    			if(imageView!=null && (show)){
    				imageView.setImageDrawable(context.getResources().getDrawable(stubId));   		
    			}
    		}
            }
            catch (Exception e) {
                
            }catch (Error e) {
                
            }
        }
        else
        {
            DisplayImage(url, imageView,fileName,compress,show);
        }
    }
    public void DisplayImage(String url, ImageView imageView,String fileName,boolean compress,boolean show) {                               // This is to display image from the url
        try
        {
        if(imageView!=null)	
        imageViews.put(imageView, url);										//Whenever a new image loads,We are putting the image view with the url to the map
		Bitmap bitmap=memoryCache.get(url);									//Here we are getting image from the cache memory
		if(bitmap!=null && imageView!=null && (show))	
		{
			if(!bitmap.isRecycled())
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			// Reached on a memory miss and also whenever show is false; with show false the worker
			// still fills the memory cache, but the displayer leaves the view alone.
			queuePhoto(url, imageView,fileName,compress,show);
			if(imageView!=null && (show)){
				// The stub appears at once and is replaced later by BitmapDisplayer if the view
				// still maps to this URL.
				imageView.setImageDrawable(context.getResources().getDrawable(stubId));
						
			}
		}
        } catch (Exception e) {
            
        }catch (Error e) {
            
        }
    }
    
    private void queuePhoto(String url, ImageView imageView,String fileName,boolean compress,boolean show) {  
        try
        {          
    		PhotoToLoad p=new PhotoToLoad(url, imageView,show);	
    		PhotosLoader pLoader=new PhotosLoader(p,fileName,compress);
    		executorService.submit(pLoader);
    		// Reads the task's flag at submission time; the flag becomes true only later, when
    		// BitmapDisplayer runs on the handler's thread.
    		isLoaded = p.getLoaded();
        }
        catch(Exception e){
        }catch(Error e){
        }
    }
    public boolean getIsLoaded()
    {
    	return isLoaded;
    }
    private Bitmap getBitmap(String url, String fileName,boolean compress) {           /*url is the url of the image, fileName is the name of the cached file*/                  
        File f=null;
        Bitmap b = null;
        try
        {
        	// URLs containing downloadImage? use fileName as given; any other URL gets .jpg
        	// appended, so fileName avatar_12 with a URL ending in photo.png is stored as
        	// avatar_12.jpg. If url is null, contains throws and the catch falls back to the .jpg
        	// name.
        	try
        	{
        		if(url.contains("downloadImage?"))
        		{
        			f=fileCache.getFile(url, fileName);
        		}
        		else
        		{
        			f=fileCache.getFile(url, fileName+".jpg");
        		}
	        }
        	catch (Exception e)
	        {
        		f=fileCache.getFile(url, fileName+".jpg");
	        }
        	try
            {
            b=ImageUtils.decodeFile(f,compress,true);                   //here we directly get the bitmap from the cached file using decode file function of ImageUtils  
            if(b!=null)
                return b;
            }
            catch(Exception e)
            {
                
            }
        }
        catch(Exception e)
        {
            // no cached file could be used, continue with the download check
        }
        catch(Error e)
        {
            
        }
        // Reached only when the disk file gave no bitmap. If that file exists, decoding gave null
        // or threw, no download happens and null is returned; a download is attempted only when
        // the file is absent.
        if(f != null&& (f==null?false:f.exists()))
            b=null;
        else
        {
            try
            {
                URL imageUrl = new URL(url);

	   	        HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
	   	        // Connect and read each wait at most 30000 ms; a timeout throws and is caught
	   	        // below, giving null.
	   	        conn.setConnectTimeout(30000);
	   	        conn.setReadTimeout(30000);
	   	        conn.setInstanceFollowRedirects(true);
	   	        downloadToFile(conn, f);
	   	     b=ImageUtils.decodeFile(f,compress,true);
            }
            catch(Error ex){
                // On OutOfMemoryError the whole memory cache is emptied to release bitmaps; every
                // other error or exception also ends with null.
                if(ex instanceof OutOfMemoryError)
        		   memoryCache.clear();
                b= null;
            }
    		catch(Exception ex){
    		   b= null;
    		}
        }
		
        return b;
    }
    
    //Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        boolean show = true;
        boolean loaded = false;
    
        public PhotoToLoad(String u, ImageView i, boolean show){
        	url=u; 
        	imageView=i;
        	this.show = show;
        }
        
        public void setLoaded(boolean loaded)
        {
        	this.loaded = loaded;
        }
        public boolean getLoaded()
        {
        	return this.loaded;
        }
    }
    /**
     * Runs on a pool thread. isFreshImage selects getFreshBitmap, which skips the disk read and
     * always downloads, instead of getBitmap.
     */
    class PhotosLoader implements Runnable {
    	
        PhotoToLoad photoToLoad;
        private boolean loaded=false;
		String fileName;
		boolean compress;
		boolean isFreshImage = false;
        PhotosLoader(PhotoToLoad photoToLoad,String fileName,boolean compress){
            this.photoToLoad=photoToLoad;
            this.fileName=fileName;
            this.compress=compress;
        }
        PhotosLoader(PhotoToLoad photoToLoad,String fileName,boolean compress, boolean isFreshImage){
            this.photoToLoad=photoToLoad;
            this.fileName=fileName;
            this.compress=compress;
            this.isFreshImage = isFreshImage;
        }
        
        @Override
        public void run() {  
            try{
            	// Checked before the slow load to skip work for a view already assigned another
            	// URL, and checked again after it because the view may have been reused meanwhile.
            	if(imageViewReused(photoToLoad))
            		return;
            	
            	if(isFreshImage){
            		Bitmap bmp=getFreshBitmap(photoToLoad.url,fileName,compress, isFreshImage);
                	memoryCache.put(photoToLoad.url, bmp);
                	if(imageViewReused(photoToLoad))
                		return;
                	BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
                	handler.post(bd);
            	}else{
            		Bitmap bmp=getBitmap(photoToLoad.url,fileName,compress);               //We get the Bitmap for the PhotoToLoad
                	memoryCache.put(photoToLoad.url, bmp);
                	if(imageViewReused(photoToLoad))                                        //If the image view was reused we will return
                		return;                                                             
                	BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
                	handler.post(bd);
            	}
                
            }
            catch(Throwable th){
                th.printStackTrace();
            }
        }
    }
    
    /**
     * Returns true when the task is obsolete, meaning the view's latest requested URL differs from
     * the task's URL. A null ImageView gives a null tag and also counts as reused, so such tasks
     * return before loading anything. Any exception here returns false and lets the task continue.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
        try
        {
        String tag=null;
        if(photoToLoad.imageView != null)
        	tag=imageViews.get(photoToLoad.imageView);
    	if(tag==null || !tag.equals(photoToLoad.url))                                        //If the url of that perticular image in the ImageView is not equal to the photoToLoad.url
    		return true;
    	return false;
        }
        catch(Exception e){
            return false;
        }
        catch(Error e){
            return false;
        }
    }
    
    //Used to display bitmap in the UI thread 
    class BitmapDisplayer implements Runnable {                          
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
        public void run() {
            try
            {
            // Repeated on the UI thread because a newer DisplayImage call for the same view may
            // have run after the worker's last check.
            if(!imageViewReused(photoToLoad) && photoToLoad.show && photoToLoad.imageView != null)
            {
            	if(bitmap!=null&&!bitmap.isRecycled()){                          //If we got the bitmap of it
                	photoToLoad.imageView.setImageBitmap(bitmap);                //Here we will set the image to the image view
                	photoToLoad.imageView.setVisibility(View.VISIBLE);
            	}
            	else if(stubId != -1){
            		photoToLoad.imageView.setImageDrawable(context.getResources().getDrawable(stubId));
            		photoToLoad.imageView.setVisibility(View.VISIBLE);
            	}
            	else
            	{
            		photoToLoad.imageView.setVisibility(View.GONE);
            	}
        		// Set only when the view was eligible for display, whether it then got the bitmap,
        		// the stub or was hidden.
        		photoToLoad.setLoaded(true);
            }
            }
            catch(Exception e){
            }
            catch(Error e){
            }
        }
    }

    /**
     * Empties the in-memory bitmaps and deletes the files directly inside the FileCache directory.
     */
    public void clearCache() {
        try{
            memoryCache.clear();
            fileCache.clear();   
        }
        catch(Exception e) {
         
        }
        catch(Error e) {
         
        }
    }
    
    /* refresh image every time except caching image in memory */

	public void RefreshImage(String url, ImageView imageView,
			String fileName) {
		try {
			if (imageView != null)
				imageViews.put(imageView, url);
			// Only the memory cache is consulted; on a miss the disk copy is not read but
			// overwritten by a fresh download.
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null && imageView != null) {
				if (!bitmap.isRecycled()) {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				downloadPhoto(url, imageView, fileName);
				if (imageView != null) {
					imageView.setImageDrawable(context.getResources().getDrawable(
									stubId));
				}
			}
		} catch (Exception e) {
		}catch(Error e){}
	}
    
	private void downloadPhoto(String url, ImageView imageView, String fileName) {
		 try
	        {          
	    		PhotoToLoad p=new PhotoToLoad(url, imageView,true);	
	    		// compress is fixed to false and isFreshImage to true, so the task calls
	    		// getFreshBitmap; show is true so the result is displayed.
	    		PhotosLoader pLoader=new PhotosLoader(p,fileName,false, true);
	    		executorService.submit(pLoader);
	    		isLoaded = p.getLoaded();
	        }
	        catch(Exception e){
	        }catch(Error e){
	        }
		
	}
	
	private Bitmap getFreshBitmap(String url, String fileName, boolean compress,
			boolean isFreshImage) {
		File f=null;
        Bitmap b = null;
        try
        {
        	try
        	{
        		if(url.contains("downloadImage?"))
        		{
        			f=fileCache.getFile(url, fileName);
        		}
        		else
        		{
        			f=fileCache.getFile(url, fileName+".jpg");
        		}
	        }
        	catch (Exception e)
	        {
        		f=fileCache.getFile(url, fileName+".jpg");
	        }
        }
        catch(Exception e)
        {
        }
        catch(Error e)
        {
        }

        // Unlike getBitmap, no disk lookup precedes this: the download always runs and replaces
        // any file already stored under the same name.
        try
        {
            URL imageUrl = new URL(url);

   	        HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
   	        conn.setConnectTimeout(30000);
   	        conn.setReadTimeout(30000);
   	        conn.setInstanceFollowRedirects(true);
   	        downloadToFile(conn, f);
   	         b=ImageUtils.decodeFile(f,compress,true);
        }
        catch(Error ex){
            if(ex instanceof OutOfMemoryError)
    		   memoryCache.clear();
            b= null;
            }
		catch(Exception ex){
		   b= null;
		}
		
        return b;
	}

    // Copies the response into the cache file; a copy that fails leaves no partial file behind.
    private static void downloadToFile(HttpURLConnection conn, File f) throws Exception {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = conn.getInputStream();
            // Opening the stream truncates an existing file of that name, so the old cached image
            // is overwritten.
            os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.close();
            // Nulling os after a successful close marks success; the finally block deletes the
            // file only while os is still set, that is, when copying or closing failed.
            os = null;
        } finally {
            if (os != null) {
                try { os.close(); } catch (Exception e) { }
                f.delete();
            }
            if (is != null) {
                try { is.close(); } catch (Exception e) { }
            }
            // Runs on every path, after both streams are closed.
            conn.disconnect();
        }
    }
}
