/*
 * Records each download and upload as a FileTransfer row in a lazily opened database, and hands
 * runnable work to two schedulers: TransferScheduler for downloads and PlainTransferScheduler for
 * uploads. The synchronized download and upload entry points look up or insert the row and return
 * early for finished or already scheduled transfers. Otherwise they build a TransferTask whose
 * response handler is given the shared listener list. Resume, restart and remove calls first ask
 * the matching scheduler whether the id is live; a live task is stopped through stopDownload or
 * stopUpload with the caller's callback wrapped in a stop listener, otherwise the work runs at
 * once. The database path must be settled by a download, an upload or setDbPath before the first
 * record lookup, because the DAO is built only once.
 */
package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.common.http.asynchttp.DownloadHttpResponseHandler;
import cn.evledex.common.http.asynchttp.DownloadRequestParams;
import cn.evledex.common.http.asynchttp.UploadHttpResponseHandler;
import cn.evledex.common.http.asynchttp.UploadRequestParams;
import cn.evledex.common.http.exception.ExceptionCode;
import cn.evledex.common.http.filetransfer.db.dao.FileTransferDao;
import cn.evledex.common.http.filetransfer.db.dao.interfaces.IFileTransferDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.interfaces.IReDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IReUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IRemoveDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IRemoveUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IResumeDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IResumeUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IStopUploadListener;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.filetransfer.vo.RequestHolder;
import cn.evledex.common.http.filetransfer.vo.UploadData;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.common.http.utils.HashUtils;
import cn.evledex.common.http.utils.TimeUtils;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;
import cn.evledex.common.http.values.TransferType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileTransferManager implements IFileTransferManager
{  
	/**
	 * Created on first use by initDao from dbPath and then reused; a later change to dbPath does
	 * not rebuild it.
	 */
	private IFileTransferDao transferDao = null;
	/**
	 * Both listener lists are synchronized wrappers, but iterating such a list still needs a lock
	 * on the list itself, which is why the notification loops below synchronize on them.
	 */
	private List<IDownloadListener> downloadListeners = null;
	private List<IUploadListener> uploadListeners = null;
	/**
	 * Stays null until initDbPath or setDbPath fills it; while it is null, initDbPath falls back
	 * to the app's default database file.
	 */
	private String dbPath = null;
	
	static final String logTag = FileTransferManager.class.getSimpleName();
	 
	public FileTransferManager()
	{ 
		this.downloadListeners = Collections.synchronizedList(new ArrayList<IDownloadListener>()) ;
		this.uploadListeners = Collections.synchronizedList(new ArrayList<IUploadListener>()) ;
	}
 
	/**
	 * Precondition: the record exists, since the looked-up value is dereferenced without a check;
	 * every caller tests for it first. Clears progress to zero and sets status ready, so the next
	 * download or upload call treats the row as unfinished. Returns the DAO update result.
	 */
	private int resetTransfer(int id)
	{
		initDao();
		FileTransfer vo = this.findTransferInfoById(id);
		vo.setModifyTime(TimeUtils.now().getTime());
		vo.setTransferedSize(0L);
		vo.setTransferStatus(TransferStatus.ready.getValue());
		return transferDao.updateTransferInfo(id, vo);
	}
	
	/**
	 * Returns -1 when no record has this id; otherwise resets progress and resubmits through
	 * resumeUploadTask, whose task id or -1 is passed back.
	 */
	final int restartUpload(Context context, int id)
	{
		int result = -1;
		if(this.findTransferInfoById(id)!=null)
		{
			this.resetTransfer(id);
			result = this.resumeUploadTask(context, id);
		}
		return result;
	} 

	final int restartDownload(Context context,int id, int priority)
	{	
		int result = -1;
		FileTransfer vo = this.findTransferInfoById(id);
		if(vo!=null)
		{
			// The local file is deleted before the reset so the file on disk agrees with the
			// transferred size of zero that resetTransfer writes.
			File file = new File(vo.getLocalFileDir(), vo.getFileName());
			file.delete();
			this.resetTransfer(id);
			result = this.resumeDownloadTask(context, id, priority);
		}
		return result;
	}
	 
	/**
	 * Builds a ready record with zero file and transferred sizes; the zero file size keeps the
	 * completeness checks in download and upload from treating a new row as done. Returns the
	 * DAO's generated id narrowed to int, or -1 when the insert throws.
	 */
	private int insertTransfer(String url,String fileId, String localFilePath, String fileName, String displayFileName, int transferType)
	{
		long result = -1;
		initDao();
		FileTransfer vo = new FileTransfer();
		vo.setCreateTime(TimeUtils.now().getTime());
		vo.setDisplayName(displayFileName);
		vo.setFileName(fileName);
		vo.setFileSize(0L);
		vo.setLocalFileDir(localFilePath);
		vo.setTransferedSize(0L);
		vo.setTransferStatus(TransferStatus.ready.getValue());
		vo.setTransferType(transferType);
		vo.setUrl(url);
		vo.setFileId(fileId); 
		vo.setModifyTime(TimeUtils.now().getTime());
		
		try
		{
			result = transferDao.insert(vo);
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 
		return (int)result;
	}
	 
	/**
	 * Only fills a missing path, so a path given through setDbPath wins; the default is the
	 * transferDb database file resolved through the application context.
	 */
	private void initDbPath(Context context)
	{
		if (dbPath == null)
		{
			dbPath=context.getApplicationContext().getDatabasePath("transferDb").getAbsolutePath();
		}
	} 

	/**
	 * Resubmits a stored upload at normal priority using the stored URL, file id and location. If
	 * the local file is gone, the record is removed instead and -1 is returned, so callers report
	 * failure.
	 */
	final int resumeUploadTask(Context context, int id)
	{ 
		int result = -1;
		FileTransfer vo = this.findTransferInfoById(id);
		if(vo != null)
		{
			File f = new File(vo.getLocalFileDir(), vo.getFileName());
			if(f.exists())
				result = upload(context, vo.getUrl(), vo.getFileId(), vo.getLocalFileDir(), vo.getFileName(), Priority.normalPriority.getValue());
			else
				this.removeUpload(id, null);
		} 
		
		return result;
	}
	
	/**
	 * Resubmits a stored download with the given priority. A missing local file means the recorded
	 * progress no longer matches the disk, so the row is reset to zero first; an existing file
	 * keeps its progress. Returns download's task id, or -1 when no record has this id.
	 */
	final int resumeDownloadTask(Context context, int id, int priority)
	{
		int result = -1;
		FileTransfer vo = this.findTransferInfoById(id);
		if(vo!=null)
		{
			File f = new File(vo.getLocalFileDir(), vo.getFileName());
			if(!f.exists())
				this.resetTransfer(id); 
			// download looks the row up again by file id, location and name, so it reads the reset
			// values rather than the copy fetched above.
			result = download(context, vo.getUrl(), vo.getFileId(), vo.getLocalFileDir(), vo.getFileName(), vo.getDisplayName(), priority);
		}
		return result;
	}
	
	/**
	 * Each lookup and update method calls this first; it creates the DAO from whatever dbPath
	 * holds at that moment.
	 */
	private void initDao()
	{
		if (transferDao == null) { 
			transferDao = DaoManagerFactory.getDaoManager(dbPath).getDataHelper(FileTransferDao.class, FileTransfer.class);
		}
	}
	  
	/**
	 * Running means the scheduler still holds a task with this id; downloads and uploads use
	 * separate schedulers, so an id is checked against only one of them.
	 */
	private static boolean isDownloadRunning(int id)
	{
		return TransferScheduler.containsTask(id);
	}
	
	private static boolean isUploadRunning(int id)
	{
		return PlainTransferScheduler.containsTask(id);
	}

	/**
	 * Does nothing for an unknown id. For downloads the local file is deleted too, while an
	 * upload's source file is left in place. transferDao is used directly because
	 * findTransferInfoById above has already initialised it.
	 */
	final void deleteTransferRecord(int id)
	{
		FileTransfer vo = findTransferInfoById(id);
		if(vo != null)
		{
			if (vo.getTransferType() == TransferType.download.getValue())
			{
				File file = new File(vo.getLocalFileDir(), vo.getFileName());
				if (file.exists())
					file.delete();
			}
			transferDao.deleteFileTransferRecord(id);
		}
	}
	
	@Override
	public void addDownloadListener(IDownloadListener listener)
	{
		// Holding the list lock makes the contains check and the add one step, so concurrent calls
		// cannot register the same listener twice.
		synchronized (downloadListeners)
		{
			if (!downloadListeners.contains(listener))
				downloadListeners.add(listener);
		}
	}

	@Override
	public void addUploadListener(IUploadListener listener)
	{
		synchronized (uploadListeners)
		{
			if (!uploadListeners.contains(listener))
				uploadListeners.add(listener);
		}
	}
	
	@Override
	public void cancelAllTransferTask(Context context, int transferType)
	{
		// Removes every unfinished record of the type, and any type other than download is handled
		// as upload. Live tasks are stopped first inside removeDownload or removeUpload.
		List<FileTransfer> list = this.findUnFinishTransfer(transferType);
		if (transferType == TransferType.download.getValue())
		{
			if (list != null)
			{
				for (FileTransfer vo : list)
				{ 
					removeDownload(vo.getId(), null);
				}
			}
		} 
		else
		{
			if (list != null)
			{
				for (FileTransfer vo : list)
				{
					removeUpload(vo.getId(), null);
				}
			}
		}
	}
	
	@Override
	public int download(Context context, String fileUrl, String localFileDir, String fileName)
	{
		// Uses the file name as the display name; the next overload supplies normal priority.
		return download(context, fileUrl, localFileDir, fileName, fileName);
	}
	
	@Override
	public int download(Context context, String fileUrl, String localFileDir, String fileName,int priority)
	{  
		// The file id is the upper-cased hash of the URL, so repeated requests for the same URL
		// look up the same record.
		String fileId = HashUtils.hash(fileUrl).toUpperCase();
		return download(context, fileUrl,fileId, localFileDir, fileName, fileName, priority);
	}

	@Override
	public int download(Context context, String fileUrl, String localFileDir, String fileName, String displayFileName)
	{
		String fileId = HashUtils.hash(fileUrl).toUpperCase();
		return download(context, fileUrl, fileId, localFileDir, fileName, displayFileName, Priority.normalPriority.getValue());
	}
  
	/**
	 * Synchronized so two callers cannot both miss the lookup and insert duplicate rows for one
	 * file. Returns the record id, or -1 when the insert fails; the id is also returned when the
	 * transfer is already finished or already scheduled, and then no new task is built.
	 */
	@Override
	public synchronized int download(Context context, String fileUrl,String fileId, String localFileDir, String fileName, String displayFileName, int priority)
	{
		AsyncHttpLog.d(logTag, "准备下载..."+"【"+fileName+"】");
		// The path must be known before findTransferInfo triggers the one-time DAO creation.
		initDbPath(context);
		int taskId = -1;
		FileTransfer vo = this.findTransferInfo(fileId,localFileDir, fileName, TransferType.download.getValue());
		if (vo == null)
		{
			taskId = this.insertTransfer(fileUrl,fileId, localFileDir, fileName, displayFileName, TransferType.download.getValue());
			if(taskId==-1)
			{
				AsyncHttpLog.e(logTag, "添加下载任务失败!");
				return taskId;
			}
			vo = this.findTransferInfoById(taskId);
		}
		else
		{
			// The stored record points to another location: drop it and start over
			boolean isFileNameDiff = !vo.getFileName().equals(fileName) || !localFileDir.equals(vo.getLocalFileDir());
			if (isFileNameDiff)
			{
				this.removeDownload(vo.getId(), null);
				// Re-entering does not deadlock because Java monitors are reentrant; the nested
				// call repeats the lookup after the removal.
				return this.download(context, fileUrl, fileId, localFileDir, fileName, displayFileName, priority);
			}
		}
		taskId = vo.getId();
		// When no task is live, reDownload deletes the file, resets the row to ready and calls
		// back into this method, which then takes the unfinished branch instead of looping.
		if (vo.getTransferStatus() == TransferStatus.success.getValue())
		{
			this.reDownload(context, taskId, null, priority);
		}
		else 
		{ 
			long dbFileSize = vo.getTransferedSize();
			// Example: fileSize 1024 with transferedSize 1024 counts as complete and is reported
			// without any request; a fileSize of 0, as on a new row, never counts.
			boolean isComplete = vo != null && dbFileSize == vo.getFileSize() && vo.getFileSize()!=0;
			if (isComplete)
			{
				updateTransferStatus(taskId, TransferStatus.success.getValue());
				// Iterating a synchronized list requires holding its lock, otherwise a concurrent
				// add or remove could break the loop.
				synchronized (downloadListeners)
				{
					for (IDownloadListener listener : downloadListeners)
					{ 
						listener.onDownloadSuccess(taskId);
					}
				}
			}
			else if (!TransferScheduler.containsTask(taskId))
			{
				// Reached only when the scheduler holds no task for this id, so repeated calls do
				// not queue duplicates. The handler is built with the row id and the shared
				// listener list.
				DownloadHttpResponseHandler responseHandler = new DownloadHttpResponseHandler(vo.getId(), downloadListeners);
				updateTransferStatus(taskId, TransferStatus.ready.getValue());
				DownloadRequestParams downloadParams = new DownloadRequestParams();
				downloadParams.setBreakpointsTransfer(true);
				downloadParams.setResponseHandler(responseHandler);
				
				RequestHolder holder = new RequestHolder();
				holder.setUrl(fileUrl);
				holder.setDownloadParams(downloadParams); 
				
				TransferTask task = new TransferTask();
				task.setContext(context);
				task.setHolder(holder);
				task.setId(taskId);
				// The task is queued as ready with the caller's priority, and the scheduler
				// decides when it runs.
				task.setStatus(TransferStatus.ready.getValue());
				task.setType(TransferType.download.getValue()); 
				task.setPriority(priority);
				 
				TransferScheduler.addTask(task); 			
			}	
		} 
		return taskId;
	} 

	@Override
	public FileTransfer findTransferInfo(String fileId,String localFileDir, String fileName, int fileTransferType)
	{
		this.initDao();
		return transferDao.findTransferInfo(fileId,localFileDir, fileName, fileTransferType);
	}
	
	@Override
	public FileTransfer findTransferInfoById(int id)
	{
		this.initDao();
		return transferDao.findTransferInfoById(id);
	}
	
	@Override
	public List<FileTransfer> findUnFinishTransfer(int fileTransferType)
	{
		this.initDao();
		return transferDao.findUnFinishTransfer(fileTransferType);
	}
	

 
	@Override
	public boolean isFileTransfering(int transferType, int id)
	{
		 // Any type other than download is checked against the upload scheduler.
		 boolean transfering = transferType==TransferType.download.getValue()?isDownloadRunning(id):isUploadRunning(id);
		 return transfering;
	}
	

	@Override
	public void pauseAllTransferTask(Context context,int transferType)
	{ 	
		List<Integer> ids = new ArrayList<Integer>();
		// For downloads every id the scheduler holds is marked; uploads are taken from the
		// unfinished records and kept only when their task is live.
		if(transferType==TransferType.download.getValue())
			ids = TransferScheduler.getTaskIds();
		else
		{
			List<FileTransfer> list = this.findUnFinishTransfer(transferType);
			if(list!=null)
			{
				for(FileTransfer vo: list)
				{
					if(isUploadRunning(vo.getId()))
						ids.add(vo.getId());
				}
			}
		}
		if(ids!=null)
		{
			for(Integer i: ids)
			{
				// Rows are marked cancel first, then the whole scheduler of that type is cancelled
				// below.
				updateTransferStatus(i, TransferStatus.cancel.getValue());
			}
		}
		
		if(transferType==TransferType.download.getValue())
			TransferScheduler.cancelAll();
		else
			PlainTransferScheduler.cancelAll();
		 
	}
	  
	@Override
	public void reDownload(Context context,int id, IReDownloadListener listener)
	{
		reDownload(context, id, listener, Priority.normalPriority.getValue());
	}

	/**
	 * A live task is stopped first, with the restart handed to ReDownloadStopListener together
	 * with the context, priority and callback; otherwise restartDownload runs now and the callback
	 * is told at once.
	 */
	@Override
	public void reDownload(Context context,int id, IReDownloadListener listener, int priority)
	{
		if(isDownloadRunning(id))
			stopDownload(id, new ReDownloadStopListener(this, context, priority, listener));
		else
		{ 
			restartDownload(context,id, priority);
			if(listener!=null)
				listener.onReDownloadSuccess(id);
		} 
	} 
	
	@Override
	public void reUpload(Context context, int id,IReUploadListener listener)
	{
		// Reports success only when restartUpload returns a task id; -1, from a missing record or
		// a missing local file, leads to onReUploadFail.
		if (isUploadRunning(id))
		{
			stopUpload(id, new ReUploadStopListener(this, context, listener));
		} 
		else
		{
			int taskId = restartUpload(context,id);
			if (taskId != -1)
			{
				if(listener!=null)
					listener.onReUploadSuccess(id);
			}
			else
			{
				if (listener != null)
				{ 
					AsyncHttpLog.e(logTag , "重新上传失败!");
					listener.onReUploadFail(id, "重新上传失败!"); 
				}
			}
		}
	}
	
	@Override
	public void removeDownload(int id,IRemoveDownloadListener listener)
	{
		// A live task is stopped first, with the removal handed to RemoveDownloadStopListener;
		// otherwise the record and the local file are deleted at once.
		if (isDownloadRunning(id))
		{
			this.stopDownload(id, new RemoveDownloadStopListener(this, listener)); 
		} 
		else
		{
			this.deleteTransferRecord(id); 
			if(listener!=null)
				listener.onRemoveSuccess(id);
		}
	}

	@Override
	public void removeDownloadListener(IDownloadListener listener)
	{
		synchronized (downloadListeners)
		{
			downloadListeners.remove(listener);
		}
	}

	@Override
	public void removeUpload(int id, IRemoveUploadListener listener)
	{
		// Same flow as removeDownload, except that deleting an upload record leaves the local file
		// in place.
		if (isUploadRunning(id))
		{
			this.stopUpload(id, new RemoveUploadStopListener(this, listener)); 
		} 
		else
		{
			this.deleteTransferRecord(id);

			if (listener != null)
				listener.onRemoveUploadSuccess(id);
		}
	}

	@Override
	public void removeUploadListener(IUploadListener listener)
	{
		synchronized (uploadListeners)
		{
			uploadListeners.remove(listener);
		}
	}

	@Override
	public void resumeDownload(Context context,final int id, final IResumeDownloadListener listener)
	{
		resumeDownload(context, id, listener, Priority.normalPriority.getValue());
	}

	@Override
	public void resumeDownload(Context context,final int id, final IResumeDownloadListener listener, int priority)
	{
		// A live task is stopped through ResumeDownloadStopListener; otherwise resumeDownloadTask
		// resubmits it and the callback reports whether a task id or -1 came back.
		if(isDownloadRunning(id))
			stopDownload(id, new ResumeDownloadStopListener(this, context, priority,listener));
		else
		{ 
			int taskId = resumeDownloadTask(context, id, priority);
			if(taskId!=-1)
			{
				if(listener!=null)
					listener.onResumeDownloadSuccess(id);
			}
			else
			{
				if (listener != null)
				{ 
					AsyncHttpLog.e(logTag, "恢复下载失败!");
					listener.onResumeDownloadFail("恢复下载失败!");
				}
			}
		} 
	} 
	
	@Override
	public void resumeUpload(Context context,final int id, final IResumeUploadListener listener)
	{
		// As with downloads, -1 from resumeUploadTask, for example when the local file is gone and
		// the record has been removed, is reported through onResumeUploadFail.
		if (isUploadRunning(id))
		{ 
			this.stopUpload(id, new ResumeUploadStopListener(this, context, listener));
		} 
		else
		{
			int taskId = resumeUploadTask(context, id); 
			if (taskId != -1)
			{
				if(listener!=null)
					listener.onResumeUploadSuccess(id);
			}
			else
			{
				if (listener != null)
				{ 
					AsyncHttpLog.e(logTag, "恢复上传失败!");
					listener.onResumeUploadFail(id, "恢复上传失败!"); 
				}
			}
		}
	}
 
	@Override
	public void retryAllTransferTask(Context context, int transferType)
	{
		// Each unfinished record is restarted from zero through reDownload or reUpload, without
		// callbacks.
		List<FileTransfer> list = this.findUnFinishTransfer(transferType);
		if (transferType == TransferType.download.getValue())
		{
			if (list != null)
			{
				for (FileTransfer vo : list)
				{
					reDownload(context, vo.getId(), null);
				}
			}
		}
		else
		{
			if (list != null)
			{
				for (FileTransfer vo : list)
				{
					reUpload(context, vo.getId(), null);
				}
			}
		}
	} 
	
	@Override
	public void setDbPath(Context context, String dbPath)
	{
		// The given path is stored as is, and passing null lets initDbPath fill in the default.
		// The DAO keeps whichever path was set when it was first created.
		this.dbPath = dbPath;
		this.initDbPath(context);
	}

	@Override
	public int simpleDownload(Context context,String fileUrl, String basePath, String fileName, int priority,IDownloadListener listener)
	{ 
		// DownloadStarter receives this manager and the caller's listener, and its start() result
		// is returned unchanged.
		return new DownloadStarter(this,context,fileUrl,basePath,fileName,priority,listener).start();
	}
	
	@Override
	public int simpleUpload(Context context,String fileUrl, String filePath, String fileName, int priority,IUploadListener listener)
	{
		return new UploadStarter(this,context,fileUrl, filePath, fileName, priority, listener).start();
	}
	

	@Override
	public void stopAllTransferTask()
	{
		// Cancels both schedulers without writing any status, unlike pauseAllTransferTask, which
		// marks the rows cancel first.
		TransferScheduler.cancelAll();
		PlainTransferScheduler.cancelAll();
	}


	@Override
	public void stopDownload(int id,IStopDownloadListener listener)
	{
		 // A found task is cancelled and its row is marked cancel before onStopDownloadSuccess.
		 // When the scheduler holds no task, onStopDownloaded is called instead and nothing is
		 // written.
		 TransferTask task = TransferScheduler.findTask(id);
		 if(task!=null)
		 {
			 task.cancel();
			 updateTransferStatus(id, TransferStatus.cancel.getValue());
			 if(listener!=null)
				 listener.onStopDownloadSuccess(id);
		 } 
		 else
		 { 
			if(listener!=null)
				listener.onStopDownloaded(id);
		 }
	}

	@Override
	public void stopUpload(int id,IStopUploadListener listener)
	{
		  // Mirrors stopDownload against the upload scheduler.
		  TransferTask task = PlainTransferScheduler.findTask(id);
		  if(task!=null)
		  {
			  task.cancel();
			  updateTransferStatus(id, TransferStatus.cancel.getValue());
			  if(listener!=null)
				  listener.onStopUploadSuccess(id);
		  }
		  else
		  {
			if(listener!=null)
				  listener.onStopUploaded(id); 
		  } 
	}
	
	 

	@Override
	public int updateFileTransfer(FileTransfer transferTask, FileTransfer newtaskInfo)
	{
		this.initDao();
		// When the DAO throws, the exception is dropped and 0 is returned; the two update methods
		// below handle errors the same way.
		int result = 0;
		try
		{
			result = transferDao.update(transferTask, newtaskInfo);
		} catch (Exception ex)
		{

		}
		return result;
	}
	
	@Override
	public int updateTransferStatus(int id, int status)
	{
		this.initDao();
		int result = 0;
		try
		{
			result = transferDao.updateTransferStatus(id, status);
		} catch (Exception ex)
		{

		}
		return result;
	}
	
	@Override
	public int updateTransferedFileSize(int id, long transferedSize)
	{
		this.initDao();
		int result = 0;
		try
		{
			result = transferDao.updateTransferedFileSize(id, transferedSize);
		} catch (Exception ex)
		{

		}
		return result;
	}

	@Override
	public int upload(Context context, String fileUrl, String localFileDir, String fileName)
	{ 
		// Uses the same URL-hash file id as download, and the priority defaults to normal.
		String fileId = HashUtils.hash(fileUrl).toUpperCase();
		return upload(context, fileUrl, fileId, localFileDir, fileName, Priority.normalPriority.getValue());
	}

 
	/**
	 * Synchronized like download, so the lookup and insert for one file cannot interleave. Returns
	 * the record id, or -1 when the local file is missing or the insert fails.
	 */
	@Override
	public synchronized int upload(Context context, String fileUrl,String fileId,
			String localFileDir, String fileName, int priority)
	{ 
		AsyncHttpLog.e(logTag,"准备上传...");
		initDbPath(context);
		int taskId = -1;
		File file = new File(localFileDir, fileName);
		FileTransfer vo = null;

		// A missing local file is reported to every upload listener with task id -1 and the
		// default exception code, and no record is created.
		if (!file.exists())
		{
			synchronized (uploadListeners)
			{
				for (IUploadListener listener : uploadListeners)
				{
					listener.onUploadFail(taskId, ExceptionCode.defaultExceptionCode.getCode(), "本地文件不存在!");
				} 
			}
			AsyncHttpLog.e(logTag, "本地文件不存在!");
		} 
		else
		{
			vo = this.findTransferInfo(fileId,localFileDir, fileName, TransferType.upload.getValue());
			if (vo == null)
			{
				taskId = insertTransfer(fileUrl,fileId, localFileDir, fileName, fileName,TransferType.upload.getValue());
				if(taskId==-1)
				{
					AsyncHttpLog.e(logTag, "添加上传任务失败!");
					return taskId;
				}
				vo = this.findTransferInfoById(taskId);
			} 
			taskId = vo.getId();
			// A finished upload is removed and the method re-entered through the reentrant monitor
			// to send the file again, and the nested call's id is returned.
			if (vo.getTransferStatus() == TransferStatus.success.getValue())
			{  
				removeUpload(taskId,null);
				taskId = upload(context, fileUrl, fileId, localFileDir, fileName, priority);
			} 
			else
			{
				long dbFileSize = vo.getTransferedSize();
				// Same rule as for downloads: the transferred size must equal a non-zero file
				// size.
				boolean isComplete = (vo != null && dbFileSize == vo.getFileSize() && vo.getFileSize()!=0);
				if (isComplete)
				{ 
					updateTransferStatus(taskId, TransferStatus.success.getValue());
					synchronized (uploadListeners)
					{
						for (IUploadListener listener : uploadListeners)
						{
							listener.onUploadSuccess(taskId);
						}
					}
				}
				else if (!PlainTransferScheduler.containsTask(taskId))
				{    
					// Reached only when no upload task with this id is queued. The whole file is
					// described as starting at offset 0 and spanning file.length() bytes, and its
					// absolute path goes to the request.
					updateTransferStatus(taskId, TransferStatus.ready.getValue());  
					UploadHttpResponseHandler responseHandler = new UploadHttpResponseHandler(vo.getId(),uploadListeners);
					UploadRequestParams uploadParams = new UploadRequestParams();
					uploadParams.setBreakpointsTransfer(true);
					uploadParams.setFilePath(file.getAbsolutePath()); 
					uploadParams.setUploadData(new UploadData(null, 0, file.length()));
					uploadParams.setResponseHandler(responseHandler);
					
					RequestHolder holder = new RequestHolder();
					holder.setUrl(fileUrl);
					holder.setUploadParams(uploadParams); 
					
					TransferTask task = new TransferTask();
					task.setContext(context);
					task.setHolder(holder);
					task.setId(taskId);
					task.setStatus(TransferStatus.ready.getValue());
					task.setType(TransferType.upload.getValue());  
					
					// Queued on the upload scheduler, which is separate from the one used for
					// downloads.
					PlainTransferScheduler.addTask(task);
				}
			}
		} 
		return taskId; 
	}
 
}
