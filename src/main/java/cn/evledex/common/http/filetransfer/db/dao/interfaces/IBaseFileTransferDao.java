package cn.evledex.common.http.filetransfer.db.dao.interfaces;

import cn.evledex.library.database.interfaces.IBaseDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

/**
 * Record ids are int here while the base DAO key is Long. transferType and transferStatus are the
 * plain int values stored in the record.
 */
public interface IBaseFileTransferDao<T extends FileTransfer> extends IBaseDao<T, Long>{

	/**
	 * 依据id，删除一条上传/下载信息
	 * @param id
	 * @return
	 */
	public abstract int deleteFileTransferRecord(int id);

	/**
	 * 依据下载条件信息，查询是否存在该下载信息记录
	 * @param fileId
	 * @param localFileDir
	 * @param fileName
	 * @param transferType @see {@link TransferType}
	 * @return
	 */
	public abstract T findTransferInfo(String fileId, String localFileDir,
			String fileName, int transferType);

	/**
	 * 依据下载id，查询是否存在该下载信息记录
	 * @param id
	 * @return
	 */
	public abstract T findTransferInfoById(int id);

	/**
	 * 依据下载id,更新该下载信息记录
	 * @param id
	 * @param entity
	 * @return
	 */
	public abstract int updateTransferInfo(int id, T entity);

	/**
	 * 依据下载id，更新该下载信息记录的下载状态
	 * @param id
	 * @param transferStatus @see {@link TransferStatus}
	 * @return
	 */
	public abstract int updateTransferStatus(int id, int transferStatus);

	/**
	 * 依据下载id，更新该下载信息记录的已下载的文件大小
	 * @param id
	 * @param transferedFileSize
	 * @return
	 */
	public abstract int updateTransferedFileSize(int id,
			long transferedFileSize);
}
