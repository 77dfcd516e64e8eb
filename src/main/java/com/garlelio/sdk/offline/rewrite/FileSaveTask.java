package com.garlelio.sdk.offline.rewrite;

import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk.offline.download.DownloadItem;
import com.garlelio.util.android.work.WorkItem;
import com.garlelio.util.json.EncodingUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Save a file.
 */
public class FileSaveTask extends WorkItem {
	
	/**
	 * Static, so a single listener serves every save task in the process.
	 */
	private static SaveListener listener;
	
	public interface SaveListener {
		public void onSaved(String url, long size);
	}
	
	private boolean saved = false;
	private final String charset;
	private final byte[] data;
	private final String url;
	private final String text;
	private final DownloadItem owner;
	private final int saveMode;
	private final OfflineItemInfo resource;
	private long fileSize;

	
	public static void setListener(SaveListener l) {
		listener = l;
	}
	
	
	/**
	 * Save files to a cache directory.
	 * @param url: the path to save the file to
	 * @param textToSave: the text to save
	 * @param encoding: the character encoding of the text
	 */
	public FileSaveTask(DownloadItem owner, int saveMode, String textToSave, String url, String encoding, OfflineItemInfo resource) {
		this.charset = encoding;
		this.data = null;
		this.url = url;
		this.text = textToSave;
		this.owner = owner;
		this.saveMode = saveMode;
		this.resource = resource;
	}
	
	
	public FileSaveTask(DownloadItem owner, int saveMode, byte[] dataToSave, String url, OfflineItemInfo resource) {
		this.charset = null;
		this.data = dataToSave;
		this.url = url;
		this.text = null;
		this.owner = owner;
		this.saveMode = saveMode;
		this.resource = resource;
	}
	

	@Override
	public void doWork() {
		// A null url saves nothing, and then no status is set on the owner, even in mode 1.
		if (url != null) {
			boolean canWrite = false;
			File fileToSave = null;
			
			// create the dir structure if needed
			try {
				fileToSave = createFile(url);
			} catch (IOException e) {
				// probably SD card error or something
				if (! isCancelled()) {
					Log2.logException(e);
					App.getApp().getErrorHandler().handleError(e, 2);
				}
			} catch (Throwable t) {
				// catch everything just in case it's an error and not just an exception
				if (! isCancelled()) {
					Log2.logException(t);
				}
			}
			
			if (fileToSave != null) {
				if (data != null) {
					try {
						// save the file to the file system
						org.apache.commons.io.FileUtils.writeByteArrayToFile(fileToSave, data);
						saved = true;
					} catch (IOException e) {
						// probably SD card error or something
						Log2.logException(e);
						App.getApp().getErrorHandler().handleError(e, 2);;
					} catch (Throwable t) {
						// catch everything just in case it's an error and not just an exception
						Log2.logException(t);
					}
					// Set even when the write failed, so status tells "no file" (-4) apart from
					// "write failed" (-5).
					canWrite = true;
				} else if (text != null) {
					// write the string to the file
					saved = writeFile(fileToSave);
					canWrite = true;
				}
			}
			
			// In mode 1 owner must be non-null. The status is 1 on success, -4 if no file or no
			// content, -5 if the write failed.
			if (saveMode == 1) {
				int status;
				if (! canWrite) {
					status = -4;
				} else if (! saved) {
					status = -5;
				} else {
					status = 1;
				}
				owner.setSaveStatus(status);
			}
			
			if (saved) {
				// The size is read after writing and goes to the listener in onComplete.
				fileSize = org.apache.commons.io.FileUtils.sizeOf(fileToSave);
			}
		}
	}

	
	@Override
	protected void onComplete(boolean success, Throwable ex) {
		super.onComplete(success, ex);
		
		// Update resource entity to reflect whether it's been saved
		if (resource != null) {
			if (saved) {
				resource.onSaved(data);
			}
			// The resource is marked saved only if the file was written and the work item itself
			// succeeded.
			OfflineManager.setDownloaded(resource, saved && success);
		}
		
		if (saved && listener != null) {
			listener.onSaved(url, fileSize);
		}
	}
	
	
	/**
	 * Writes the text to the file in the configured charset, UTF-8 if none was given.
	 * @param fileToSave
	 * @return whether the text was written
	 */
	private boolean writeFile(File fileToSave) {
		String encoding = (charset != null) ? charset : "UTF-8";
		String upperEncoding = encoding.toUpperCase();
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		
		try {
			// Both spellings of UTF-8 take this path, and the comparison ignores case thanks to
			// toUpperCase.
			if (upperEncoding.equals("UTF-8") || upperEncoding.equals("UTF8")) {
				// The text is first encoded as UTF-16 and then converted to UTF-8 bytes.
				byte[] bytes = EncodingUtil.convert(text.getBytes("UTF-16"), "UTF-8");
				fos = new FileOutputStream(fileToSave);
				fos.write(bytes);
			} else {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToSave), encoding));
				bw.write(text);
			}
		} catch (UnsupportedEncodingException e) {
			Log2.logException(e);
			// Unknown charsets make the save fail without sending an error report.
			return false;
		} catch (IOException e) {
			App.getApp().getErrorHandler().handleError(e, 2);
			Log2.logException(e);
			return false;
		} catch (Throwable t) {
			Log2.logException(t);
			return false;
		} finally {
			// Only one of bw and fos is ever set; closing bw also closes its inner stream.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					Log2.logException(e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log2.logException(e);
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Creates a file in the filesystem, and recursively creates the path structure in case
	 * it doesn't exist.
	 * @param filePath
	 * @return A File representation of the given path. An empty file will have been created.
	 * @throws IOException
	 */
	public static File createFile(String filePath) throws IOException {
		return createFile(filePath, true);
	}

    public static File createFile(String filePath, boolean makeFile) throws IOException {
        // The path must contain File.separator, otherwise lastIndexOf returns -1 and substring
        // throws.
        String pathName = filePath.substring(0, filePath.lastIndexOf(File.separator));
		File path = new File(pathName);
		// mkdirs is tried up to 4 times with 250 ms between tries, about 1 s in all; after that
		// the code goes on, and createNewFile may then throw.
		int retries = 4;
		if (! path.exists()) {
			boolean result = false;
			while (! result && retries > 0) {
				result = path.mkdirs();
				if (! result) {
					// try again after a short delay
					retries--;
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						Log2.logException(e);
					}
				}
			}
		}
		File f = null;
		if (makeFile) {
			f = new File(filePath);
			// The return value is ignored, so a file that already exists is reused.
			f.createNewFile();
		}
		return f;
	}
}
