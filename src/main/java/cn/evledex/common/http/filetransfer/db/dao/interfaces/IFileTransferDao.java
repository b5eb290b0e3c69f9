/*
 * Adds one query to the generic record DAO: the unfinished records of one transfer type, given as
 * the number stored in the transfer_type column.
 */
package cn.evledex.common.http.filetransfer.db.dao.interfaces;

import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

import java.util.List;

/**
 * The transfer-record DAO of FileTransferManager: the record operations of IBaseFileTransferDao
 * plus the list of unfinished transfers of a type.
 */
public interface IFileTransferDao extends IBaseFileTransferDao<FileTransfer> {

	public List<FileTransfer> findUnFinishTransfer(int transferType);
}
