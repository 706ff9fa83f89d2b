/*
 * Downloads product label images from UpYun storage into the local label directory on a background
 * thread, and reports progress and the outcome through SyncCallback. startSync lists the account's
 * remote folder and keeps only 8-character subfolders. scanDownloadTasks queues each jpg that is
 * neither shadowed by a same-named .xml or .discard file nor already present locally. downloadNext
 * is then called in a loop, and each call takes the head of the queue. startDownload runs the same
 * loop over a list of remote paths given by the caller. The fields items, pendingDownloads,
 * pendingCount and remoteDir are shared state that each run overwrites.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.ListUtil;

import com.upyun.library.common.UpConfig;
import com.upyun.library.common.UpException;
import com.upyun.library.common.UpYun;
import com.upyun.library.common.UpYun.FolderItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudImageSyncer {

	/**
	 * Lazily created single instance; getInstance is the only place that creates it.
	 */
	private static CloudImageSyncer instance ;
	/**
	 * Worker thread of the current run; startSync returns early while this is set and not
	 * interrupted, and cancel clears it.
	 */
	Thread syncThread;
	private SyncCallback callback;

	/**
	 * Queue size when downloading began; downloadNext uses it as the progress denominator.
	 */
	private int pendingCount;
	/**
	 * Sync mode queues "folder&&file.jpg" entries; startDownload mode holds full remote paths
	 * containing '/'.
	 */
	private List<String> pendingDownloads;

	UpYun upyunClient;
	private List<FolderItem> items;
	private List<File> localFiles;
	/**
	 * Computed once here from the current account, then recomputed at the start of every sync run
	 * so an account change since construction is picked up.
	 */
	private String remoteDir = "/images/collect/" + GlobalState.valririoAccount.getAccount().toLowerCase();

	/**
	 * Written by the caller's thread in cancel and read by the worker in downloadNext, hence
	 * volatile.
	 */
	private volatile boolean cancelled = false;
	// Set once onFinish is sent, so the finally block of startSync does not send it again.
	private boolean finishSent;

	private CloudImageSyncer() {
		upyunClient = new UpYun("your-bucket-name", UpConfig.OPERATER, "YOUR_OPERATOR_PASSWORD");
		pendingDownloads = null;
	}

	public void setCallback(SyncCallback callback) {
		this.callback = callback;
	}

	public static CloudImageSyncer getInstance() {
		if (instance == null) {
			instance = new CloudImageSyncer();
		}

		return instance;
	}

	/**
	 * Returns false when no worker is set. The download loop stops at its next downloadNext call,
	 * so a file already being read is not skipped by the flag.
	 */
	public boolean cancel() {
		if (syncThread != null) {
			cancelled = true;
			syncThread.interrupt();
			syncThread = null;
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 云端数据同步
	 */
	public void startSync() {
		if (syncThread != null && !syncThread.isInterrupted()) {
			return;
		}

		cancelled = false;
		finishSent = false;
		syncThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					remoteDir = "/images/collect/" + GlobalState.valririoAccount.getAccount().toLowerCase();
					// Only folders whose name has exactly 8 characters are kept; plain files and
					// other folders are ignored.
					List<FolderItem> folders = upyunClient.readDir(remoteDir);
					items = new ArrayList<>(folders.size());
					for (FolderItem fi : folders) {
						if ("Folder".equalsIgnoreCase(fi.type) && fi.name != null && fi.name.length() == 8) {
							items.add(fi);
						}
					}

					if (items == null) {
						LogUtil2.printLong("'" + remoteDir + "'目录下没有文件。");
					} else {
						// Reversing the listing order also reverses the order in which folders are
						// scanned and their files queued.
						Collections.reverse(items);
						for (int i = 0; i < items.size(); i++) {
							LogUtil2.printLong(items.get(i));
						}
						LogUtil2.printLong("'" + remoteDir + "'目录总共有 " + items.size() + " 个文件。");
					}
					if (ListUtil.isNotEmpty(items)) {
						// Runs synchronously on this worker thread, including every download, so
						// the finally block below runs only after the queue stops.
						scanDownloadTasks();
					} else {
						finishSent = true;
						callback.onFinish(0);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					// A failed listing is reported as a failed download (2), not as a normal finish.
					finishSent = true;
					callback.onFinish(2);
				}
				catch (UpException e) {
					e.printStackTrace();
					finishSent = true;
					callback.onFinish(2);
				}
				finally {
					// Runs on every path, including exceptions. onFinish is sent here only when the
					// run has not sent it yet. Type 1 is sent when downloads were queued, otherwise 0.
					LogUtil2.printLong("所有下载完成");
					if (!finishSent && pendingCount > 0) {
						callback.onFinish(1);
					}
					else if (!finishSent) {
						callback.onFinish(0);
					}
				}
			}
		});
		syncThread.start();
	}

	/**
	 * 扫描需要下载的文件
	 */
	public void scanDownloadTasks() {
		// Returns without setting finishSent, so in sync mode the finally block of startSync still
		// sends onFinish afterwards.
		if(!NetworkUtils.isNetworkAvailable()){
			callback.onNetworkUnavailable();
			return;
		}
		localFiles = FileUtils.listJpgFiles(ProductImageUploader.labelDir);
		pendingDownloads = new ArrayList<>();
		for (FolderItem item : items) {
			List<FolderItem> files = null;
			try {
				// If listing one folder fails, files stays null and only that folder is skipped;
				// the rest are still scanned.
				files = upyunClient.readDir(remoteDir + File.separator + item.name);
			}
			catch (IOException e){
				e.printStackTrace();
			}
			catch (UpException e) {
				e.printStackTrace();
			}

			if (ListUtil.isNotEmpty(files)) {
				/**
				 * 处理残缺的数据
				 * 标签名称的jpg图片已经打包成xml文件，就忽略该图片
				 * 标签名称的jpg图片已经打包成discard文件，就忽略该图片
				 */
				List<String> deletedImgFilePaths = new ArrayList<>();
				for (FolderItem f: files){
					LogUtil2.printLong(f);
					if(f.name != null && (f.name.endsWith(".xml") || f.name.endsWith(".discard"))){
						// For example "p1.xml" or "p1.discard" both mark "p1.jpg", which the loop
						// below then never queues.
						String deletdImgFile = f.name.replace(".xml", ".jpg").replace(".discard", ".jpg");
						if(!deletedImgFilePaths.contains(deletdImgFile)){
							deletedImgFilePaths.add(deletdImgFile);
						}
					}
				}

				for (FolderItem f : files) {
					if(f.name != null && f.name.endsWith(".jpg") && !deletedImgFilePaths.contains(f.name)) {
						// Existence is checked by file name alone in labelDir, whichever remote
						// folder the file came from.
						boolean localExist = new File(ProductImageUploader.labelDir + File.separator + f.name).exists();
						if (!localExist) {
							// Example: folder "abcdefgh" and file "p1.jpg" give
							// "abcdefgh&&p1.jpg", which downloadNext splits back at "&&".
							String downloadFile = item.name + "&&" + f.name;
							LogUtil2.printLong("dev----->downloadFile:" + downloadFile);
							pendingDownloads.add(downloadFile
							);
						}
					}

				}
			}
		}

		pendingCount = pendingDownloads.size();
		LogUtil2.printLong("下载任务数量" + pendingCount);
		if (pendingCount > 0) {
			// One call per file, so a long queue adds no stack frames.
			while (downloadNext(ProductImageUploader.labelDir, false)) {
			}
		}
		else {
			finishSent = true;
			callback.onFinish(0);
		}
	}

	/**
	 * 下载文件
	 *
	 * @param dowloaderDir 下载路径
	 * @return true when a file was handled and the caller should call again for the next one
	 */
	private boolean downloadNext(String dowloaderDir, boolean isNewLabel) {
		// Checks run in this order: network, then cancellation, then free space. Any of them ends
		// the loop without sending onFinish from here.
		if(!NetworkUtils.isNetworkAvailable()){
			callback.onNetworkUnavailable();
			return false;
		}
		if(cancelled){
			return false;
		}
		if(!FileUtils.hasEnoughFreeSpace()){
			callback.onStorageInsufficient();
			return false;
		}

		if (ListUtil.isNotEmpty(pendingDownloads)) {
			// Counts entries already handled. With pendingCount 5 and 3 left, position is 2,
			// percent is 40 and the progress text is "2/5"; because it is sent before each
			// download, the last report is "4/5".
			int position = pendingCount - pendingDownloads.size();
			int percent = position * 100 / pendingCount;
			LogUtil2.printLong("下载进度=" + percent);
			// Only this call checks for a null callback; the others expect setCallback to have run
			// before startSync or startDownload.
			if (callback != null) {
				callback.onProgress(position + "/" + pendingCount);
			}
			String localPath = null;
			String upyunPath = null;
			if (isNewLabel) {
				if (pendingDownloads.get(0).contains("/")) {
					// Keeps the text from the last '/' onward, so "/a/b/c.jpg" becomes
					// dowloaderDir + "/c.jpg". An entry without '/' leaves both paths null and is
					// dropped below.
					localPath = dowloaderDir + pendingDownloads.get(0).substring(pendingDownloads.get(0).lastIndexOf("/"), pendingDownloads.get(0).length());
					upyunPath = pendingDownloads.get(0);
				}
			} else {
				String folderName = pendingDownloads.get(0).split("&&")[0];
				String fileName = pendingDownloads.get(0).split("&&")[1];
				LogUtil2.printLong("folderName="+folderName+"....fileName="+fileName);
					localPath = dowloaderDir + File.separator + fileName;
					// Rebuilds the remote path as remoteDir/folder/file from the two parts of the
					// queued entry.
					upyunPath = remoteDir + File.separator + folderName + File.separator + fileName;
			}
			if (localPath == null || upyunPath == null) {
				pendingDownloads.remove(pendingDownloads.get(0));
			}else {

				LogUtil2.printLong("dev---->localPath="+localPath+",upyunPath="+upyunPath);
				File dir = new File(dowloaderDir);
				if (!dir.exists()) {
					// mkdir creates only the last directory level.
					dir.mkdir();
				}
				boolean result;
				File localDownloadFile = new File(localPath);
				try {
					// readFile reports success as a boolean, which is only logged.
					result = upyunClient.readFile(upyunPath, localDownloadFile);
					// The entry is dropped whatever the result, and the caller goes on with the
					// next file.
					pendingDownloads.remove(pendingDownloads.get(0));

					LogUtil2.printLong(upyunPath + " 下载" + resultText(result) + "，保存到 " + localDownloadFile.getAbsolutePath());
				}
				catch (IOException e) {
					pendingDownloads.remove(pendingDownloads.get(0));
					e.printStackTrace();
				}
				catch (UpException e) {
					pendingDownloads.remove(pendingDownloads.get(0));
					e.printStackTrace();
				}

			}
		}
		else {
			// Reached once the queue is empty, after the last file.
			finishSent = true;
			// Reached in both sync and startDownload mode.
			callback.onFinish(1);
			return false;
		}
		// True even when this file failed, because its entry was already removed and the next one
		// can go ahead.
		return true;
	}

	/**
	 * 开始下载
	 */
	public void startDownload(List<String> pendingDownloads) {
		// Stores the caller's list itself, and downloadNext removes entries from it as it goes, so
		// it must be mutable and ends up empty.
		this.pendingDownloads = pendingDownloads;
		pendingCount = this.pendingDownloads.size();
		syncThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// There is no finally block here, so onFinish is sent only when the queue runs
				// empty.
				while (downloadNext(ProductImageUploader.newLabelDir, true)) {
				}
			}
		});
		syncThread.start();
	}

	private String resultText(boolean result) {
		return result ? " 成功" : " 失败";
	}

	/**
	 * 同步进度与结果回调
	 */
	public interface SyncCallback {

		 void onProgress(String msg);
		 /**
		  * The type is 0 when there was nothing to download, 1 after queued downloads ran, and 2
		  * when listing the remote folder failed.
		  */
		 void onFinish(int type);
		//无网络
		void onNetworkUnavailable();
		//空间不足
		void onStorageInsufficient();
	}
}
