/*
 * Concrete file-transfer DAO that supplies the SQLite table schema and a query for unfinished
 * transfers.
 */
package cn.evledex.common.http.filetransfer.db.dao;

import cn.evledex.common.http.filetransfer.db.dao.interfaces.IFileTransferDao;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.values.TransferStatus;

import java.util.List;

public class FileTransferDao extends BaseFileTransferDao<FileTransfer> implements IFileTransferDao {

	@Override
	public List<FileTransfer> findUnFinishTransfer(int transferType) {
		// Selects rows of the given type whose status differs from TransferStatus.success, oldest
		// create_time first. Both values are bound as string parameters.
		String sql = "select * from " + getTableName()
				+" where transfer_type=? and transfer_status !=? order by create_time";
		String[] params = {String.valueOf(transferType), String.valueOf(TransferStatus.success.getValue())};
		return query(sql, params, FileTransfer.class);
	}

	@Override
	protected String getCreateTableSql() {
		// The unique (file_name, local_file_dir) constraint with ON CONFLICT REPLACE makes SQLite
		// delete the older row when a second record for the same local file is inserted. The new
		// row then gets a fresh autoincrement id.
		return "create table if not exists "+getTableName()+"(" +
				"id integer primary key autoincrement," +
				"url text," +
				"file_id text," +
				"transfer_type integer not null," +
				"transfer_status integer," +
				"local_file_dir text," +
				"file_name text," +
				"file_display_name text," +
				"file_size integer," +
				"transfered_size integer," +
				"modify_time integer," +
				"create_time integer, " +
				"unique (file_name,local_file_dir) ON CONFLICT  replace" +
				")";
	}
}
