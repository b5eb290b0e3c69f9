/*
 * Shared DAO logic for file-transfer records on top of BaseDao. Attribute lookups and single-field
 * updates create a fresh entity reflectively and set only the needed fields. They then hand that
 * entity to queryByCondition or updateById. Exceptions are caught and turned into -1 for delete,
 * null for find, or 0 for update.
 */
package cn.evledex.common.http.filetransfer.db.dao;

import cn.evledex.library.database.manager.BaseDao;
import cn.evledex.common.http.filetransfer.db.dao.interfaces.IBaseFileTransferDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

import java.util.List;

public abstract class BaseFileTransferDao<T extends FileTransfer> extends BaseDao<T, Long> implements IBaseFileTransferDao<T> {

	@Override
	public int deleteFileTransferRecord(int id) {
		// Any exception from deleteById becomes -1.
		try {
			return deleteById(id);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public T findTransferInfo(String url, String localFileDir,
			String fileName, int transferType) {
		try {
			// The url argument goes into fileId. The first matching row is returned, or null if
			// none matches or instantiation fails.
			T transfer = getEntityClass().newInstance();
			transfer.setFileId(url);
			transfer.setLocalFileDir(localFileDir);
			transfer.setFileName(fileName);
			transfer.setTransferType(transferType);
			List<T> infoList = queryByCondition(transfer);
			if(infoList != null && infoList.size() > 0) {
				return infoList.get(0);
			}
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return null;
	}

	@Override
	public T findTransferInfoById(int id) {
		return queryById(id);
	}

	@Override
	public int updateTransferInfo(int id, T entity) {
		return updateById(entity, id);
	}

	@Override
	public int updateTransferStatus(int id, int transferStatus) {
		try {
			// The entity carries only the status; any exception, including one from updateById,
			// returns 0.
			T entity = getEntityClass().newInstance();
			entity.setTransferStatus(transferStatus);
			return updateById(entity, id);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public int updateTransferedFileSize(int id, long transferedFileSize) {
		try {
			// Same pattern as the status update, carrying only the transferred size.
			T entity = getEntityClass().newInstance();
			entity.setTransferedSize(transferedFileSize);
			return updateById(entity, id);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}
		return 0;
	}
	
}
