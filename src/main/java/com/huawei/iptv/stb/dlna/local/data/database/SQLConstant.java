/*
 * Holds SQL text and column names for the Devices table and for per-device file and folder tables.
 * Those table names are built by joining a prefix, a caller-chosen stem and a suffix. Example:
 * INSERT_PREFIX + "X" + FILE_INSERT_SUFIX gives "insert into X_Files(name, parent_path, file_type,
 * file_size, last_modify_date) values (?, ?, ?, ?, ?)".
 */
package com.huawei.iptv.stb.dlna.local.data.database;

public interface SQLConstant
{
    // Local database storage.
    static final boolean DB_STORE_MODE_IN_LOCAL = false;
    static final String LOCAL_DB_STORE = "/data/data/com.huawei.iptv.stb.dlna/local.db";
    
    // Devices table.
    static final String DEVICE_TYPE = "devices_type";
    static final String DEVICE_SIZE = "size";
    static final String DEVICE_USED = "used";
    static final String DEVICE_FREE = "free";
    static final String DEVICE_PHY_DEV_ID = "physic_dev_id";
    static final String DEVICE_MOUNT_PATH = "mount_path";
    static final String DEVICE_IS_PHY_DEV = "is_physic_dev";
    static final String DEVICE_HAS_SCANNED = "has_scaned";
    
    static final String CREATE_DEVICE_SQL = "CREATE TABLE Devices(devices_type integer,size text,used text,free text,"
            + "used_percent text,physic_dev_id text ,is_physic_dev integer,"
            + "mount_path text,has_scaned integer,PRIMARY KEY (physic_dev_id, mount_path));";
    
    static final String TABLE_DEVICES = "Devices";
    
    static final String DEVICES_SELECT_TYPE_SQL = "select * from Devices where devices_type = ? ";
    
    /**
     * used_percent comes last here, so its value must be the ninth bound argument even though the
     * table declares that column fifth.
     */
    static final String DEVICES_INSERT_SQL = "insert into Devices (devices_type, size, used, free, "
            + "physic_dev_id, mount_path, is_physic_dev, has_scaned, used_percent) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * Yields two rows: the count of rows with the given physic_dev_id and an empty mount_path,
     * tagged PhysicDev, and the count of rows with the given mount_path, tagged Disk. Bind the
     * device ID first and the path second.
     */
    static final String DEVICES_ISEXIST_SQL = "select count(physic_dev_id) as item, \"PhysicDev\" as dev_type from Devices where physic_dev_id = ? "
            + "and mount_path = \"\"  union select count(physic_dev_id) as item, \"Disk\" as dev_type from Devices where mount_path =?";
    
    /**
     * Deletes every row that shares a physic_dev_id with any row at the given mount path, so all
     * mounts of that device are removed, not only the one path.
     */
    static final String DEVICES_DELETE_SQL = "delete from Devices where physic_dev_id in "
            + "(select distinct physic_dev_id from Devices where mount_path = ?)";
    
    /**
     * Deletes only the rows at the given mount path.
     */
    static final String DEVICES_DELETE_CLOUD_SQL = "delete from Devices where mount_path = ? ";
    
    /**
     * Lists the distinct mount paths whose has_scaned equals the bound value, among rows with
     * is_physic_dev 0.
     */
    static final String DEVICES_NEED_SCAN = "select distinct mount_path from Devices where has_scaned = ? and is_physic_dev = 0";
    
    /**
     * Sets the flag to 1 on every row at the path.
     */
    static final String UPDATE_DEVICES_SCAN_FLAG = "update Devices set has_scaned = 1 " + "where mount_path = ?";
    
    static final String DEVICES_HAS_SCANNED = "select has_scaned from Devices " + "where mount_path = ? ";
    
    // Datas for devices to query device information.
    static final String INSERT_PREFIX = "insert into ";
    /**
     * The columns are named here, so values bind in this order even though the table lists
     * last_modify_date before file_size.
     */
    static final String FILE_INSERT_SUFIX = "_Files(name, parent_path, file_type, file_size, last_modify_date) values (?, ?, ?, ?, ?)";
    
    static final String FOLDER_INSERT_SUFIX = "_Folders(name, parent_path, sub_folder_num, file_num) values (?, ?, ?, ?)";
    
    /**
     * With stem X, INDEX_PREFIX + "X" + FOLDER_MIDDLE + "X" + FOLDER_INDEX gives "CREATE INDEX
     * Xfolders_index on X_Folders(parent_path);".
     */
    static final String FOLDER_MIDDLE = "folders_index on ";
    static final String FILE_MIDDLE = "files_index on ";
    
    static final String INDEX_PREFIX = "CREATE INDEX ";
    static final String FOLDER_INDEX = "_Folders(parent_path);";
    
    static final String FILE_INDEX = "_Files(parent_path, file_type);";
    static final String CREATE_SQL_PREFIX = "CREATE TABLE ";
    /**
     * name and parent_path form the primary key, so a file name can appear only once per parent
     * path.
     */
    static final String CREATE_FILE_SQL_SUFFIX = "_Files(name text, parent_path text, file_type integer default 0,last_modify_date text, file_size integer default 0,"
            + "PRIMARY KEY (name, parent_path));";
    
    static final String CREATE_FOLDER_SQL_SUFFIX = "_Folders(name text, parent_path text, sub_folder_num integer default 0,"
            + "file_num integer default 0, PRIMARY KEY (name, parent_path));";
    
    /**
     * DROP_TABLE_PREFIX plus a stem plus one of the suffixes below drops that stem's folder or
     * file table.
     */
    static final String DROP_TABLE_PREFIX = "drop table ";
    static final String DROP_FOLDER_TABLE_SUFFIX = "_Folders;";
    static final String DROP_FILE_TABLE_SUFFIX = "_Files;";
}
