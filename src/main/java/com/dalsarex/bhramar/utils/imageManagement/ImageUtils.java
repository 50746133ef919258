/*
 * Loads image files into Bitmaps, rescales them by height, writes them as JPEG files under a
 * subfolder of external storage, deletes them, and turns image files or bitmaps into
 * Base64-encoded JPEG strings. The path-based decodeFile overloads wrap the path in a File and
 * hand off to the File overloads. Those read the file twice: once for bounds only, then again for
 * a sampled decode. Exceptions and Errors in decoding and encoding are caught, so callers only
 * ever see a null result. Base64 text comes from Base64.encodeBytes applied to the compressed JPEG
 * bytes.
 */
package com.dalsarex.bhramar.utils.imageManagement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils
{

	/**
	 * Convert to thumbnail.
	 * 
	 * @param miniBitmap
	 *            the mini bitmap
	 * @return the bitmap
	 */
	private static Bitmap convertToThumbnail(Bitmap miniBitmap)
	{
		// Fixed output height; the width follows the source aspect ratio and is truncated by the
		// int cast. For example, 200x100 gives a ratio of 2.0, so the result is 168x84.
		final float TARGET_DENSITY_HEIGHT = 84f;

		Float width = Float.valueOf(miniBitmap.getWidth());
		Float height = Float.valueOf(miniBitmap.getHeight());

		Float ratio = width / height;

		return Bitmap.createScaledBitmap(miniBitmap,
				(int) (TARGET_DENSITY_HEIGHT * ratio), (int) TARGET_DENSITY_HEIGHT, false);
	}
	
	/**
	 * Only shrinks. An image no taller than targetDensityHeight is returned as the same instance.
	 * For example, 1200x900 with a target of 600 has a ratio of about 1.333, giving 800x600.
	 * Scaling uses no filtering.
	 */
	public static Bitmap convertToScale(Bitmap miniBitmap, int targetDensityHeight)
	{
		Float width = Float.valueOf(miniBitmap.getWidth());
		Float height = Float.valueOf(miniBitmap.getHeight());
		if (height > targetDensityHeight) {
			Float ratio = width / height;
			miniBitmap = Bitmap.createScaledBitmap(miniBitmap,
					(int) (targetDensityHeight * ratio), targetDensityHeight, false);
		}

		return miniBitmap;
	}

	/**
	 * Uses isThumbnail false, so the bitmap comes back at half width and half height.
	 */
	public static Bitmap decodeFile(File f)
	{
		return decodeFile(f, false);
	}

	/**
	 * Decodes the file.
	 * 
	 * @param f
	 *            the image file
	 * @param isThumbnail
	 *            whether to subsample down towards thumbnail size
	 * @return the bitmap
	 */
	public static Bitmap decodeFile(File f, boolean isThumbnail)
	{
		Bitmap b = null;
		FileInputStream fis = null;
		FileInputStream fis2 = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only pass: outWidth and outHeight are filled without allocating pixel memory.
			o.inJustDecodeBounds = true;

			fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			int scale = 1;
			if (isThumbnail) {
				int width_tmp = o.outWidth, height_tmp = o.outHeight, zoomLevel = 1;
				while (true) {
					// Halves both sides while each half stays at least 70 pixels; zoomLevel
					// doubles each time. For 1000x600 the sides go to 500x300, 250x150 and 125x75,
					// then 62x37 fails the test, so the scale is 8. If the bounds could not be
					// read, -1/2 is 0, so the scale stays 1.
					if (((width_tmp/2) < 70) || ((height_tmp/2) <70)) {
						break;
					}
					
					width_tmp /= 2;
					height_tmp /= 2;
					zoomLevel *= 2;
				}
				scale = zoomLevel;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			if (!isThumbnail) {
				// Non-thumbnail decodes sample every second pixel in each direction, giving a
				// quarter of the pixels.
				o2.inSampleSize = 2;
			} else {
				o2.inSampleSize = scale;
			}
			// A fresh stream is needed because the bounds pass consumed the first one.
			fis2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis2, null, o2);

		} catch (Exception e) {

		}
		catch (Error e) {
		
		}
		finally {
			// Any exception or Error above leaves b null. Both streams are closed here, whichever
			// step failed.
			try {
				if (fis != null) {
					fis.close();
				}
				if (fis2 != null) {
					fis2.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	
	
	
	/**
	 * A null path yields null instead of an exception.
	 */
	public static Bitmap decodeFile(String filePath, boolean isThumbnail)
	{
        File f = null;
		
		try {
			if (filePath!=null) {
				f = new File(filePath);
			}
			if (f!=null) {
				return decodeFile(f, isThumbnail);
			}
		}
		catch (Exception er) {
			er.printStackTrace();
			return null;
		}

	return null;
	}
	
	
	
	
	/**
	 * Passes true as isProfile and does not read its own isProfile argument.
	 */
	public static Bitmap decodeFile(String filePath, boolean isThumbnail, boolean isProfile)
	{
        File f = null;
		
		try {
			if (filePath!=null) {
				f = new File(filePath);
			}
			if (f!=null) {
				// The three-argument File overload ignores isThumbnail.
				return decodeFile(f, isThumbnail, true);
			}
		}
		catch (Exception er) {
			er.printStackTrace();
			return null;
		}

	return null;
	}
	
	public static Bitmap decodeFile(String filePath)
	{
        File f = null;
		
		try {
			if (filePath!=null) {
				f = new File(filePath);
			}
			if (f!=null) {
				return decodeFile(f, false);
			}
		}
		catch (Exception er) {
			er.printStackTrace();
			return null;
		}

	return null;
	}
	
	
	/**
	 * Gets the imageifrom sd card.
	 * 
	 * @param imagePath
	 *            the image path
	 * @return the imagei from sd card
	 */
	public static Bitmap getImageFromSdCard(String imagePath)
	{
		Bitmap selectedRealImage = null;

		try {
			// Goes through the profile decode path, so the image is decoded without subsampling.
			// Any failure returns null.
			selectedRealImage = decodeFile(imagePath, false, true);
			if (selectedRealImage != null) {
				return selectedRealImage;
			}
		} catch (Error er) {
			if (selectedRealImage != null) {
				selectedRealImage.recycle();
				selectedRealImage = null;
			}
			er.printStackTrace();
			return null;
		} catch (Exception er) {
			if (selectedRealImage != null) {
				selectedRealImage.recycle();
				selectedRealImage = null;
			}
			er.printStackTrace();
			return null;
		}
		
		return null;
	}

	/**
	 * Save imagei into sdcard.
	 * 
	 * @param subFolderName
	 *            the sub folder
	 * @param fileName
	 *            the file name
	 * @param bitmap
	 *            the bitmap
	 * @return the string
	 */
	public static String saveImageIntoSdcard(String subFolderName, String fileName, Bitmap bitmap, boolean isThumbnail)
	{
		// Returns null when any argument is null or when writing fails. Otherwise it returns the
		// written file's path.
		String file_path = null;
		File f = null;
		FileOutputStream fos = null;
		
		 if (subFolderName==null || fileName==null || bitmap == null) {
		 return file_path;
		 }

		try {
			String sdcardPath = Environment.getExternalStorageDirectory().toString();

			// subFolderName is appended directly to the storage root, so it needs a leading
			// separator, as in "/photos".
			File myDir = new File(sdcardPath + subFolderName);
			// The result of mkdirs is not checked, so an existing folder is fine.
			myDir.mkdirs();

			f = new File(myDir, fileName);
			// An existing file of the same name is removed first, so a save replaces it.
			if (f.exists()) {
				f.delete();
			}

			if (f == null) {
				return file_path;
			}

			fos = new FileOutputStream(f);
			// Thumbnails are written at JPEG quality 90, other images at 100.
			if (isThumbnail) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return file_path;
		} finally {
			if (fos != null) {
				try {
					// Flushing and closing happen even when compress throws.
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only when no exception occurred, so f is set here.
		file_path = f.toString();
		return file_path;
	}
	
	public static String saveImageIntoSdcard(String subFolderName, String fileName, Bitmap bitmap)
	{
		return saveImageIntoSdcard(subFolderName, fileName, bitmap, false);
	}
	

	
	
	/**
	 * Delete a file or directory.
	 * 
	 * @param subFolderName
	 *            the sub folder  
	 * @param fileName
	 *            the file name
	 */
	public static void deleteImageFromSdcard(String subFolderName, String fileName)
	{
		try {
			// A null subfolder is a no-op.
			if (subFolderName==null) {
				return;
			}
				String sdcardPath = Environment.getExternalStorageDirectory().toString();
				File myDir = new File(sdcardPath + subFolderName);
		       
				//Delete a file.
				if (fileName!=null) {
					File f = new File(myDir, fileName);
					if (f.exists()) {
						f.delete();
					}
					return;
				}
		        
				//Delete all the files in a directory.
		        if (myDir.exists())
		        {
		            if (myDir.isDirectory())
		            {
		                // Deletes files up to two levels deep, then each child, then the folder
		                // itself. File.delete removes only empty directories, so content nested
		                // deeper keeps those folders in place.
		                String[] children = myDir.list();
		                for (int i = 0; i < children.length; i++)
		                {
		                    File innerDir = new File(myDir, children[i]);
		                    if (innerDir.isDirectory())
		                    {
		                    	String[] children2 = innerDir.list();
			                    for (int j = 0; j < children2.length; j++)
			                    {
			                    	File f2 = new File(innerDir, children2[j]);
			                    	f2.delete();
			                    }
		                    }
		                    
		                    innerDir.delete();
		                }
		            }
		            
		            //Delete the empty folder.
                    myDir.delete();
		        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the imagei base64 string.
	 * 
	 * @param selectedImagePath
	 *            the selected image path
	 * @param makeThumbnail
	 *            the make thumbnail
	 * @return the imagei base64 string
	 */
	public static String getImageBase64String(String selectedImagePath, boolean makeThumbnail)
	{
		if (selectedImagePath == null) {
			return null;
		}
		Bitmap bitmap = null;
		String base64Image = null;
		try {
			// Decodes at full resolution. A null result makes the scaling call throw, which is
			// caught and gives null.
			Bitmap b = BitmapFactory.decodeFile(selectedImagePath);

			// Thumbnails are fixed at height 84; other images are capped at height 600. Either way
			// the result is encoded as JPEG at quality 90.
			if (makeThumbnail) {
				bitmap = convertToThumbnail(b);
			} else {
				bitmap = convertToScale(b, 600);
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

			byte[] array = out.toByteArray();

			base64Image = Base64.encodeBytes(array);

			return base64Image;
		} catch (Error er) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			er.printStackTrace();
		} catch (Exception er) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			er.printStackTrace();
		}

		return null;
	}

	/**
	 * Encodes the bitmap as-is at JPEG quality 50; makeThumbnail is not read.
	 */
	public static String getImageBase64String(Bitmap bitmap, boolean makeThumbnail)
	{
		if (bitmap == null) {
			return null;
		}
		
		String base64Image = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

			byte[] array = out.toByteArray();

			base64Image = Base64.encodeBytes(array);
			return base64Image;
		} catch (Error er) {
			er.printStackTrace();
		} catch (Exception er) {
			er.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Encodes the bitmap as-is at JPEG quality 90, with no resizing.
	 */
	public static String getImageBase64String(Bitmap bitmap)
	{
		if (bitmap == null) {
			return null;
		}
		
		String base64Image = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

			byte[] array = out.toByteArray();

			base64Image = Base64.encodeBytes(array);
			return base64Image;
		} catch (Error er) {
			er.printStackTrace();
		} catch (Exception er) {
			er.printStackTrace();
		}

		return null;
	}
	
	
	/**
	 * Gets the imagei base64 string.
	 * 
	 * @param selectedImagePath
	 *            the selected image path
	 * @return the imagei base64 string
	 */
	public static String getImageBase64String(String selectedImagePath)
	{
		// Non-thumbnail path: heights above 600 are scaled down to 600.
		return getImageBase64String(selectedImagePath, false);
	}
	
	
	public static void displayImageSelectedOnPhone(int requestCode, int resultCode, Intent data) 
	{
		
		
	}
	

	/**
	 * The bounds pass result is not used, and isThumbnail is not read.
	 */
	public static Bitmap decodeFile(File f, boolean isThumbnail, boolean isProfile)
	{
		Bitmap b = null;
		FileInputStream fis = null;
		FileInputStream fis2 = null;
		
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// isProfile sets inSampleSize to 1. Otherwise the default Options value is left, which
			// BitmapFactory also treats as no subsampling.
			if (isProfile) {
				o2.inSampleSize = 1;
			}
			fis2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis2, null, o2);

		} catch (Exception er) {

		}catch (Error er) {
			
		} 
		
		
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fis2 != null) {
					fis2.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
}
