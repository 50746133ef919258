package com.dalsarex.bhramar.utils.imageManagement;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {									                        // this class is for storing the images on the device storage
	
	private File cacheDir;
	
	/**
	 * Uses a "Bhramar" folder on external storage when mounted, else the app cache directory. A
	 * non-null dealId adds a subfolder, so each deal's files can be cleared on their own.
	 */
	public FileCache(Context context,String dealId){						// Here we are initializing sdcard if it is available else it will use the memory of the phone						
	                                                                        //we are storing the images in the folder named Bhramar
		String extState = Environment.getExternalStorageState();
		if(extState.equals(Environment.MEDIA_MOUNTED)){
		    cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"Bhramar");
		}
		else
		    cacheDir=context.getCacheDir();
		String cacheDirPath = cacheDir.getAbsolutePath();
		if(dealId!=null)
		{
		    cacheDirPath =cacheDirPath+"/"+dealId;
		}
		cacheDir=new File(cacheDirPath);
		if(!cacheDir.exists())
			cacheDir.mkdirs();
		
	}
	
	/**
	 * The url is ignored, so two urls with the same fileName share one file.
	 */
	public File getFile(String url, String fileName){					
	   
		File f=new File(cacheDir,fileName);
		return f;
	}
	
	/**
	 * Only direct entries are deleted, and a non-empty subfolder survives because File.delete
	 * removes only empty directories.
	 */
	public void clear(){
		File[] files=cacheDir.listFiles();
		if(files==null)
			return;
		for(File f:files)
			f.delete();
	}
	public int listFile(){
		File[] files=cacheDir.listFiles();
		if(files==null)
			return 0;
		return files.length;
	}
}
