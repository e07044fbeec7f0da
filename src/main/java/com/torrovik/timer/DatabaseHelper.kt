/*
 * Manages the app's SQLite database through ORMLite: it creates and upgrades the schema, keeps
 * timestamped raw copies of the database file in app-specific external storage, and exports and
 * imports a zip of per-entity serialized row lists. On export, writeBackupFiles serializes every
 * row of each entity table into a file in filesDir named after the class, and zipFiles bundles
 * those files for doExport to share. On import, doImport works on a background thread: unzipFile
 * extracts into filesDir, readBackupFiles checks every file through readFile, clears the tables
 * and re-inserts rows through importingBoilerplate, and the Settings unlock fields are saved
 * beforehand and written back afterwards. Separately, copyDbFileToExternalStorage writes
 * "<name>-<millis>" copies and prunes old ones, while restoreLatestDbFile copies the newest copy
 * over the live file and reopens the connection.
 */
package com.torrovik.timer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.j256.ormlite.android.AndroidConnectionSource
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.migrations.FinishDBBuild
import com.torrovik.timer.migrations.IDbMigration
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.ProjectExportEvent
import com.torrovik.timer.models.Settings
import com.torrovik.timer.models.TimeDataEntry
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.io.OutputStream
import java.lang.reflect.Modifier
import java.nio.channels.FileChannel
import java.sql.SQLException
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Handles backing up the timer database from and to SD card storage
 */
class DatabaseHelper(private val mContext: Context) : OrmLiteSqliteOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * Built anew on every read. It lists the entity classes that writeBackupFiles exports, in that
     * order, and the root types that backupClassNames walks to build the deserialization
     * allowlist.
     */
    private val databaseClasses: ArrayList<Class<*>>
        get() {
            val classes: ArrayList<Class<*>> = ArrayList()

            classes.add(Project::class.java)
            classes.add(TimeDataEntry::class.java)
            classes.add(EditLogEntry::class.java)
            classes.add(LoadDataEntry::class.java)
            classes.add(ProjectExportEvent::class.java)
            classes.add(Settings::class.java)
            return classes
        }
    /**
     * Used by copyDbFileToExternalStorage for its row count. getDao throws SQLException when the
     * DAO cannot be built.
     */
    @get:Throws(SQLException::class)
    val timeDataEntryDao: Dao<TimeDataEntry, Long>
        get() = getDao(TimeDataEntry::class.java)

    /**
     * Any failure in writeBackupFiles or zipFiles propagates as a RuntimeException before the
     * chooser opens. DB.zip in filesDir is overwritten on each call. The URI authority packageName
     * + ".fileprovider" must match a FileProvider configured for the app, or getUriForFile throws.
     * The read-grant flag lets the receiving app open the content URI.
     */
    fun doExport(activity: Activity) {
        val backupFiles: List<File> = writeBackupFiles()
        val dbFile = zipFiles(File(mContext.filesDir, "DB.zip"), backupFiles)
        val dbFileUri: Uri = FileProvider.getUriForFile(
            mContext,
            activity.packageName + ".fileprovider", dbFile
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "application/zip"
        shareIntent.putExtra(Intent.EXTRA_STREAM, dbFileUri)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(shareIntent, "Export backup:"))
    }

    /**
     * Does a linear scan for the largest saveTime. Because the comparison is strict, ties keep the
     * first file seen; for saveTimes 100, 300, 300 the first 300 wins. Returns null when the
     * directory has no matching backups.
     */
    fun getLatestDbFile(sd: File): DbFileInfo? {
        val dbFiles: ArrayList<DbFileInfo> = getBackupDbFiles(sd)
        Log.v(TAG, "getLatestDbFile: Found " + dbFiles.size + " files")
        var newestFile: DbFileInfo? = null
        for (file: DbFileInfo in dbFiles) {
            if (newestFile == null || file.saveTime > newestFile.saveTime) {
                newestFile = file
            }
        }
        if (newestFile != null) {
            Log.v(TAG, "getLatestDbFile: Latest file = " + newestFile.name + ", saved at " + newestFile.saveTime)
        }
        return newestFile
    }

    /**
     * A null external directory makes sd!! throw inside the try, so the method returns false. When
     * the copy succeeds, the helper is closed and connectionSource is replaced with one on a
     * freshly opened read-write database, so later getDao calls read the restored file. Any
     * exception is printed and the method returns false.
     */
    fun restoreLatestDbFile(): Boolean {
        val currentDB: File = mContext.getDatabasePath(DATABASE_NAME)
        val sd: File? = mContext.getExternalFilesDir(null)
        Log.v(TAG, "External Storage Directory: $sd")
        try {
            val backupDbFileInfo: DbFileInfo = getLatestDbFile(sd!!) ?: return false
            val backupDbFile = backupDbFileInfo.name
            // getBackupDbFiles sets name on every entry it returns. The fallback only keeps the
            // File argument non-null.
            val newestFile = File(sd, backupDbFile ?: "default.db")
            Log.i(TAG, String.format("newestDb = %s", newestFile.absolutePath))
            if (newestFile.exists()) {
                val src: FileInputStream = FileInputStream(newestFile)
                val dst: FileOutputStream = FileOutputStream(currentDB)
                val srcChannel: FileChannel = src.channel
                val dstChannel: FileChannel = dst.channel
                // Opening the FileOutputStream truncated the live file. The transfer then copies
                // from position 0 up to the source size.
                dstChannel.transferFrom(srcChannel, 0, srcChannel.size())
                srcChannel.close()
                dstChannel.close()
                src.close()
                dst.close()

                // Closes the helper's current connection before a new source is opened on the
                // replaced file.
                close()
                connectionSource =
                    AndroidConnectionSource(SQLiteDatabase.openDatabase(currentDB.absolutePath, null, SQLiteDatabase.OPEN_READWRITE))
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Holds a backup's bare file name, relative to the external files directory, and the
     * millisecond suffix parsed from it.
     */
    inner class DbFileInfo() {
        var name: String? = null
        var saveTime: Long = 0
    }

    /**
     * Backup names have the form "<DATABASE_NAME>-<millis>", e.g. "torrovik.timeclock.db-1234"
     * gives saveTime 1234. A name with no dash or a non-numeric suffix throws in the inner catch
     * and is skipped. Returns an empty list when the directory cannot be listed or on any other
     * error, which also shows an alert.
     */
    private fun getBackupDbFiles(sd: File): ArrayList<DbFileInfo> {
        // Returned only from the outer catch. The successful path returns backupDbFiles.
        val dbFiles: ArrayList<DbFileInfo> = ArrayList()

        try {
            val files: Array<File> = sd.listFiles() ?: return dbFiles
            val backupDbFiles: ArrayList<DbFileInfo> = ArrayList()
            val pattern: Pattern = Pattern.compile("-")

            for (file: File in files) {
                if (file.isFile) {
                    val fileName = file.name
                    Log.v(TAG, "getBackupDbFiles: FileName=$fileName")
                    // Only segments 0 and 1 are used. "torrovik.timeclock.db-12-3" therefore gives
                    // saveTime 12, and any file whose first segment differs from DATABASE_NAME is
                    // ignored.
                    val fileNameArray = pattern.split(fileName)
                    if (fileNameArray[0] == DATABASE_NAME) {
                        val dbFileInfo: DbFileInfo = DbFileInfo()
                        dbFileInfo.name = fileName
                        try {
                            dbFileInfo.saveTime = fileNameArray[1].toLong()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            continue
                        }

                        backupDbFiles.add(dbFileInfo)
                    }
                }
            }

            Log.v(TAG, "getBackupDbFiles: Now going to return the list dbFiles")
            Log.v(TAG, "getBackupDbFiles: Returning " + backupDbFiles.size + " files")
            return backupDbFiles
        } catch (e: Exception) {
            e.printStackTrace()

            ErrorAlert.display(
                mContext, "Error",
                "Something bad happened while trying to get the DB files.  $e"
            )
            return dbFiles
        }
    }

    /**
     * Backs up only when timeData holds more than MIN_TIME_ENTRIES_COUNT_TO_BACKUP_DB rows: 10
     * rows give no backup, 11 rows do. A failed count query returns silently. Otherwise it prunes
     * old copies when the directory is readable and then writes a new copy when it is writable.
     */
    fun copyDbFileToExternalStorage() {
        var timedDataEntriesExist: Boolean = false

        try {
            val res = timeDataEntryDao.queryRaw("SELECT COUNT(id) FROM timeData;")
            for (result: Array<String?> in res) {
                val countResult = result[0]

                // COUNT returns a single row, so this loop runs once with the count as text.
                if (countResult!!.toLong() > MIN_TIME_ENTRIES_COUNT_TO_BACKUP_DB) {
                    timedDataEntriesExist = true
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
            return
        }

        if (!timedDataEntriesExist) {
            return
        }

        try {
            val currentDB: File = mContext.getDatabasePath(DATABASE_NAME)
            val sd: File = mContext.getExternalFilesDir(null)!!
            Log.e(TAG, "Database Path = $currentDB")
            Log.e(TAG, "External Storage Directory = $sd")
            if (sd.canRead()) {
                val dbFiles: ArrayList<DbFileInfo> = getBackupDbFiles(sd)

                // With 11 backups, five passes each rescan the remaining list for the smallest
                // saveTime. Each pass deletes that file and drops it from the list, so the next
                // pass finds the next oldest. That leaves 6, and 7 after the new copy. The result
                // of delete is ignored.
                if (dbFiles.size > MAX_NUMBER_OF_BACKUP_DB_FILES) {
                    // Delete the five oldest backup files
                    for (i in 0..<5) {
                        var oldestFile: DbFileInfo? = null
                        for (file: DbFileInfo in dbFiles) {
                            if (oldestFile == null || file.saveTime < oldestFile.saveTime) {
                                oldestFile = file
                            }
                        }

                        val fileName = if (oldestFile != null) oldestFile.name else "default.db"
                        val toDelete = File(sd, fileName ?: "default.db")
                        toDelete.delete()

                        dbFiles.remove(oldestFile)
                    }
                }
            } else {
                Log.e(TAG, "Can't read SD card.")
            }

            val msg = String.format("%s, %s\n", currentDB.absolutePath, sd.absolutePath)
            Log.i(TAG, msg)
            if (sd.canWrite()) {
                // Locale.US keeps the digits ASCII so getBackupDbFiles can parse them with toLong,
                // e.g. "torrovik.timeclock.db-1234".
                val backupDBFilename = String.format(
                    Locale.US,
                    "%s-%d", DATABASE_NAME,
                    System.currentTimeMillis()
                )
                val backupDB = File(sd, backupDBFilename)

                // Pruning has already run at this point, even when the live file turns out to be
                // missing.
                if (currentDB.exists()) {
                    val src = FileInputStream(currentDB)
                    val dst = FileOutputStream(backupDB)
                    val srcChannel = src.getChannel()
                    val dstChannel = dst.getChannel()
                    dstChannel.transferFrom(srcChannel, 0, srcChannel.size())
                    srcChannel.close()
                    dstChannel.close()
                    src.close()
                    dst.close()
                } else {
                    Log.e(TAG, "Can't read from DB path.")
                }
            } else {
                Log.e(TAG, "Can't write to backup DB.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Serializes the full query result of each entity class with ObjectOutputStream. Each list
     * goes to filesDir under the fully qualified class name, which is the name findFile matches on
     * import, and overwrites any earlier file. Every row object and its field values must be
     * Serializable, or writeObject throws. The first failure aborts the export with a
     * RuntimeException.
     */
    private fun writeBackupFiles(): List<File> {
        val backupDir: File = mContext.getFilesDir()
        if (!backupDir.exists()) backupDir.mkdirs()

        val classes: ArrayList<Class<*>> = databaseClasses
        val files = ArrayList<File>()

        for (clazz: Class<*> in classes) {
            try {
                val file = File(backupDir, clazz.getName())
                if (!file.exists()) {
                    // The file sits directly in filesDir, so this parent is filesDir itself.
                    val dirs = file.getParentFile()
                    dirs?.mkdirs()
                }
                val fileOutputStream = FileOutputStream(file)
                val out = ObjectOutputStream(fileOutputStream)
                // The unchecked cast lets one loop obtain a DAO for each entity class.
                val dao: Dao<Any, *> = getDao(clazz as Class<Any>)
                out.writeObject(dao.queryBuilder().query())
                out.close()
                fileOutputStream.close()
                files.add(file)
            } catch (e: Exception) {
                Log.e(TAG, e.javaClass.name + " occurred.", e)
                throw RuntimeException(e)
            }
        }

        return files
    }

    /**
     * A null file throws from the FileInputStream constructor, so a backup missing one entity's
     * file fails the restore. The streams are closed once the list is read.
     */
    @Throws(Exception::class)
    fun readFile(file: File?): List<*> {
        val fis: FileInputStream = FileInputStream(file)
        // resolveClass runs for every class descriptor in the stream. A name outside this set,
        // such as a different List implementation for the top-level object, makes readObject throw
        // InvalidClassException instead of loading that class.
        val allowedClassNames: Set<String> = backupClassNames()
        val objectInput: ObjectInputStream = object : ObjectInputStream(fis) {
            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                if (desc.name !in allowedClassNames) {
                    throw InvalidClassException(desc.name, "Unexpected class in backup file")
                }
                return super.resolveClass(desc)
            }
        }
        return objectInput.use { it.readObject() as List<*> }
    }

    /**
     * Builds the allowlist by walking types transitively. Starting from the entity classes, it
     * adds each type's name, then queues its array component type, its superclass and the declared
     * type of every non-static, non-transient field. Because names.add returns false for a type
     * already seen, cycles end. Primitives are skipped. For example, a field declared as
     * java.lang.Long adds Long, then Number and Object through the superclass chain. Only declared
     * field types are added, so a value whose runtime class is a subclass of its field's type is
     * rejected.
     */
    private fun backupClassNames(): Set<String> {
        val names = HashSet<String>()
        names.add(java.util.ArrayList::class.java.name)
        val pending = ArrayList<Class<*>>(databaseClasses)
        while (pending.isNotEmpty()) {
            val type = pending.removeAt(pending.size - 1)
            if (type.isPrimitive || !names.add(type.name)) continue
            type.componentType?.let { pending.add(it) }
            type.superclass?.let { pending.add(it) }
            for (field in type.declaredFields) {
                if (!Modifier.isStatic(field.modifiers) && !Modifier.isTransient(field.modifiers)) {
                    pending.add(field.type)
                }
            }
        }
        return names
    }

    /**
     * Matches the exact file name against the fully qualified class name and returns the first
     * match. It returns null when none matches, and readFile then throws for that null.
     */
    private fun findFile(clazz: Class<*>, files: List<File>): File? {
        Log.d(TAG, "class name = '" + clazz.getName() + "'")
        for (file: File in files) {
            val name: String = file.getName()
            Log.d(TAG, "file name = '$name'")
            if (name == clazz.getName()) {
                return file
            }
        }

        return null
    }

    /**
     * Foreign keys are on (see onOpen), and editLog.project_id references projects with ON DELETE
     * RESTRICT. Clearing tables in reverse list order removes referencing rows before Project, and
     * inserting in forward order creates projects before the rows that point at them.
     */
    private fun readBackupFiles(backups: List<File>?) {
        // Try our best just to clear the data.
        val classesToDelete: List<Class<*>> = listOf<Class<*>>(
            Project::class.java,
            Settings::class.java,
            TimeDataEntry::class.java,
            LoadDataEntry::class.java,
            ProjectExportEvent::class.java,
            EditLogEntry::class.java
        )

        try {
            // Every table's file must be present and readable before any table is cleared, so a
            // backup that lacks a file or is corrupt leaves the data as it was.
            for (clazz: Class<*> in classesToDelete) readFile(findFile(clazz, backups ?: emptyList()))

            for (clazz: Class<*> in classesToDelete.asReversed()) {
                try {
                    val dao: Dao<Any, Any> = getDao(clazz as Class<Any>)
                    var name: String? = clazz.simpleName
                    if (name == null) name = "UnknownTable"
                    Log.v(TAG, "DELETE FROM " + name)
                    // A delete builder with no where clause removes every row of the table. The
                    // connection is then committed explicitly only if it is not in auto-commit
                    // mode.
                    dao.deleteBuilder().delete()

                    val conn = dao.getConnectionSource().getReadWriteConnection(name)
                    if (!dao.isAutoCommit(conn)) {
                        dao.commit(conn)
                    }
                    Log.v(TAG, "Remaining count: " + dao.countOf())
                } catch (e: SQLException) {
                    // Walks the cause chain starting from e itself and stops at the first
                    // SQLiteConstraintException, which is logged as ignored.
                    var t: Throwable? = e
                    while (t?.cause != null) {
                        t = t.cause
                        if (t is SQLiteConstraintException) {
                            Log.w(TAG, "SQLiteConstraintException occurred. Ignoring.")
                            break
                        }
                    }
                    if (t == null) {
                        Log.e(TAG, "Failed to delete for " + clazz.getSimpleName(), e)
                        throw e
                    }
                }
            }

            // A null list is treated as empty; the check above has then already thrown.
            val backupFiles: List<File> = backups ?: emptyList()

            // importingBoilerplate finds and reads each class's file a second time, then calls
            // createOrUpdate on every row.
            for (clazz: Class<*> in classesToDelete) {
                val typedClass = clazz as Class<Any>
                val dao: Dao<Any, Int> = getDao(typedClass)
                importingBoilerplate(this, dao, typedClass, backupFiles)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during backup restore", e)
            throw RuntimeException(e)
        }
    }

    /**
     * Each entry is named by the text after the last "/". For example,
     * ".../files/com.torrovik.timer.models.Project" becomes "com.torrovik.timer.models.Project",
     * the name findFile looks for after unzipFile extracts it. zipOutput is overwritten, and any
     * failure is rethrown as a RuntimeException.
     */
    private fun zipFiles(zipOutput: File, databaseFiles: List<File>): File {
        try {
            val destination: OutputStream = FileOutputStream(zipOutput)
            val out: ZipOutputStream = ZipOutputStream(destination)
            val data = ByteArray(BUFFER)

            for (backupFile: File in databaseFiles) {
                val fi: InputStream = FileInputStream(backupFile)
                val origin: BufferedInputStream = BufferedInputStream(fi, BUFFER)

                val name = backupFile.path
                    .substring(backupFile.path.lastIndexOf("/") + 1)

                val entry = ZipEntry(name)
                out.putNextEntry(entry)
                var count: Int
                // read returns at most BUFFER bytes and -1 at the end, and only count bytes are
                // written. A 5000-byte file is therefore written as 2048, 2048 and 904.
                while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                origin.close()
            }
            out.close()
            return zipOutput
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }

    /**
     * Runs on a separate thread. The unlock code and expiry are read before the restore replaces
     * the Settings table and written back afterwards. A failed unzip or restore is logged and
     * shown in an error alert instead of running the callback; the settings step still runs.
     */
    fun doImport(activity: Activity?, file: File?, callback: Runnable?) {
        Log.d(TAG, "Starting import with file: " + (file?.absolutePath) + ", exists: " + (file?.exists()))

        val helper: DatabaseHelper = this
        Thread(Runnable {
            // Carries a failure from the unzip or restore step to the posting step, which shows an
            // alert for it in place of the callback.
            var importError: Exception? = null
            var backupCode: String? = null
            var backupUnlockTime: Long? = null
            try {
                Log.d(TAG, "Preserving settings...")
                val settingsDao: Dao<Settings, Long> = helper.getDao(Settings::class.java)
                // Only the first Settings row is read and, later, written.
                val existingSettings: List<Settings> = settingsDao.queryForAll()
                if (!existingSettings.isEmpty()) {
                    val current: Settings = existingSettings.get(0)
                    backupCode = current.storedUnlockCode
                    backupUnlockTime = current.unlockExpireDate
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while saving registration code", e)
                // When this read fails, backupUnlockTime is cleared. The restore step then leaves
                // the imported row's expiry unchanged, and a newly created row gets a null expiry.
                backupUnlockTime = null
            }

            try {
                Log.d(TAG, "Unzipping file: " + (file?.absolutePath))
                // Extracts into filesDir, the same directory writeBackupFiles uses, so entries
                // with the same names replace earlier export files.
                val backupFiles: MutableList<File> = unzipFile(
                    file,
                    helper.mContext.filesDir
                )
                Log.d(TAG, "Unzipped " + backupFiles.size + " files")
                Log.d(TAG, "Reading backup files")
                helper.readBackupFiles(backupFiles)
            } catch (e: Exception) {
                Log.e(TAG, "Error during unzip or readBackupFiles", e)
                importError = e
            }

            try {
                Log.d(TAG, "Restoring settings...")
                val settingsDao: Dao<Settings, Long> = helper.getDao(Settings::class.java)
                val settingsList: List<Settings> = settingsDao.queryForAll()

                if (settingsList.isEmpty()) {
                    // This branch sets only the expiry. A saved unlock code is not copied onto the
                    // new row.
                    val newSettings: Settings = Settings()
                    newSettings.unlockExpireDate = backupUnlockTime
                    settingsDao.create(newSettings)
                } else {
                    val settings: Settings = settingsList.get(0)
                    // A saved value that is null keeps whatever the imported Settings row holds.
                    if (backupCode != null) {
                        settings.storedUnlockCode = backupCode
                    }
                    if (backupUnlockTime != null) {
                        settings.unlockExpireDate = backupUnlockTime
                    }
                    settingsDao.update(settings)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while restoring unlock code", e)
            }

            try {
                // The callback is posted only when the activity is MainActivity; a null callback
                // becomes a no-op, and a failed import posts its error alert instead.
                if (activity is MainActivity) {
                    val failure = importError
                    // A failure is posted as an alert to the activity's handler. Otherwise the
                    // caller's callback is posted, or an empty Runnable when none was given.
                    activity.getHandler().post(if (failure != null) Runnable {
                        ErrorAlert.display(activity, "Error", "Import failed.  $failure")
                    } else if (callback != null) callback else Runnable {})
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error posting to UI thread", e)
            }
        }).start()
    }


    /**
     * Writes each entry to location/name and returns the written files in entry order. Entries
     * that resolve outside location are not written or listed. For example, "../x" is skipped,
     * while "Project" is kept. The canonical-path check only runs when location is non-null. Any
     * failure is rethrown as a RuntimeException.
     */
    private fun unzipFile(zipInput: File?, location: File?): MutableList<File> {
        val outList: MutableList<File> = ArrayList()
        // Closed in finally, on success or error; closing it closes the file stream too.
        var zis: ZipInputStream? = null

        try {
            val fis: FileInputStream = FileInputStream(zipInput)
            zis = ZipInputStream(fis)
            var ze: ZipEntry?
            while ((zis.getNextEntry().also { ze = it }) != null) {
                val name = ze!!.getName()
                val outFile = File(location, name)
                // Skip entries that would end up outside the target directory
                if (location != null && !outFile.canonicalPath.startsWith(location.canonicalPath + File.separator)) {
                    zis.closeEntry()
                    continue
                }
                outList.add(outFile)
                if (outFile.exists()) outFile.delete()
                val fout: FileOutputStream = FileOutputStream(outFile)
                // Copies one byte per read call until -1 marks the end of the current entry.
                var c: Int = zis.read()
                while (c != -1) {
                    fout.write(c)
                    c = zis.read()
                }
                zis.closeEntry()
                fout.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "unzip", e)
            throw RuntimeException(e)
        } finally {
            zis?.close()
        }

        return outList
    }

    /**
     * The Project table has to exist before the default "Project 1" row is inserted. FinishDBBuild
     * then receives versions 0 to DATABASE_VERSION and seeds through this helper. The
     * ProjectExportEvent and EditLogEntry tables are created last. Any SQLException is rethrown as
     * a RuntimeException, which fails database creation.
     */
    override fun onCreate(db: SQLiteDatabase, connSource: ConnectionSource) {
        try {
            Log.i(TAG, "onCreate")

            TableUtils.createTable(connSource, Project::class.java)

            // Create the default project.
            val projectDao = this.getDao(Project::class.java)
            val defaultProject = Project("Project 1")
            // usedDate is stored in seconds, e.g. 1234567 ms becomes 1234. onUpgrade likewise
            // treats beginDate as seconds when it multiplies by 1000.
            defaultProject.usedDate = System.currentTimeMillis() / 1000
            projectDao.create(defaultProject)

            val migration: IDbMigration = FinishDBBuild()
            migration.upgrade(
                db,
                connSource,
                0,
                DATABASE_VERSION
            )

            migration.seed(this, db, connSource)

            TableUtils.createTable(connSource, ProjectExportEvent::class.java)
            TableUtils.createTable(connSource, EditLogEntry::class.java)
        } catch (e: SQLException) {
            Log.e(TAG, "Can't create database", e)
            throw RuntimeException(e)
        }
    }

    /**
     * Every block whose threshold exceeds oldVersion runs, in ascending order. Upgrading from 15
     * therefore runs the blocks for versions below 16 through below 21. An SQLException is logged,
     * not rethrown, and the blocks after it do not run.
     */
    override fun onUpgrade(db: SQLiteDatabase, connSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        Log.i(TAG, "database onUpgrade")
        android.util.Log.d("DatabaseDebug", "onUpgrade triggered. Old version: " + oldVersion + ", New version: " + newVersion)

        try {
            if (oldVersion < 8) {
                // Create EditLogEntry table.
                TableUtils.createTable(connSource, EditLogEntry::class.java)
            }
            if (oldVersion < 9) {
                // Add offsetMs to TimeDataEntry and LoadDataEntry.
                val timeDataEntryDao = getDao(TimeDataEntry::class.java)
                timeDataEntryDao.executeRaw("ALTER TABLE timeData ADD COLUMN offsetMs INTEGER;")
                for (entry in timeDataEntryDao.queryForAll()) {
                    // beginDate in seconds times 1000 gives the instant in milliseconds. getOffset
                    // returns the default zone's offset at that instant, daylight saving included,
                    // e.g. 3600000 for a zone one hour ahead of UTC.
                    entry.offsetMs = TimeZone.getDefault().getOffset(entry.beginDate * 1000L)
                    timeDataEntryDao.update(entry)
                }

                val loadDataEntryDao = getDao(LoadDataEntry::class.java)
                // executeRaw runs any SQL, so the timeData DAO can alter the loadData table here.
                timeDataEntryDao.executeRaw("ALTER TABLE loadData ADD COLUMN offsetMs INTEGER;")
                for (loadDataEntry in loadDataEntryDao.queryForAll()) {
                    loadDataEntry.offsetMs = TimeZone.getDefault().getOffset(loadDataEntry.beginDate * 1000L)
                    loadDataEntryDao.update(loadDataEntry)
                }
            }

            // Recomputes every offset with the same formula, so an upgrade from below 9 computes
            // them twice.
            if (oldVersion < 12) {
                val timeDataEntryDao = getDao(TimeDataEntry::class.java)
                for (entry in timeDataEntryDao.queryForAll()) {
                    entry.offsetMs = TimeZone.getDefault().getOffset(entry.beginDate * 1000L)
                    timeDataEntryDao.update(entry)
                }

                val loadDataEntryDao = getDao(LoadDataEntry::class.java)
                for (loadDataEntry in loadDataEntryDao.queryForAll()) {
                    loadDataEntry.offsetMs = TimeZone.getDefault().getOffset(loadDataEntry.beginDate * 1000L)
                    loadDataEntryDao.update(loadDataEntry)
                }
            }

            if (oldVersion < 13) {
                val timeDataEntryDao = getDao(TimeDataEntry::class.java)
                for (dataEntry in timeDataEntryDao.queryForAll()) {
                    // A stored 0 is turned into null. Rows with any other editedDate are left
                    // untouched.
                    if (dataEntry.editedDate == 0L) {
                        dataEntry.editedDate = null
                        timeDataEntryDao.update(dataEntry)
                    }
                }
            }

            if (oldVersion < 15) {
                val settingsDao = getDao(Settings::class.java)
                settingsDao.executeRaw("ALTER TABLE settings ADD COLUMN storedUnlockCode VARCHAR;")
            }
            if (oldVersion < 16) {
                val settingsDao = getDao(Settings::class.java)
                settingsDao.executeRaw("ALTER TABLE settings ADD COLUMN unlockExpireDate INTEGER;")
            }
            if (oldVersion < 17) {
                val editLogDao = getDao(EditLogEntry::class.java)
                // The table is renamed, recreated and copied, so the new editLog carries the
                // project_id foreign key. id is not in the INSERT column list, so copied rows
                // receive new AUTOINCREMENT ids in the order they are selected.
                editLogDao.executeRaw("BEGIN TRANSACTION;")
                editLogDao.executeRaw("ALTER TABLE editLog RENAME TO tmp_editLog;")
                editLogDao.executeRaw("CREATE TABLE editLog (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "project_id INTEGER REFERENCES projects(id) ON DELETE RESTRICT," +
                    "message VARCHAR," +
                    "date INTEGER" +
                ");")
                editLogDao.executeRaw("INSERT INTO editLog (project_id, message, date)" +
                    "SELECT project_id, message, date FROM tmp_editLog;")
                editLogDao.executeRaw("DROP TABLE tmp_editLog;")
                editLogDao.executeRaw("COMMIT;")
            }
            if (oldVersion < 18) {
                val settingsDao: Dao<Settings, Long> = getDao(Settings::class.java)
                settingsDao.executeRaw("ALTER TABLE settings ADD COLUMN storedUnlockDate INTEGER;")
            }
            if (oldVersion < 19) {
                val settingsDao: Dao<Settings, Long> = getDao(Settings::class.java)
                settingsDao.executeRaw("ALTER TABLE settings ADD COLUMN operatorName VARCHAR;")
                settingsDao.executeRaw("ALTER TABLE settings ADD COLUMN equipmentID VARCHAR;")
            }
            if (oldVersion < 20) {
                val projectsDao: Dao<Project, Int> = getDao(Project::class.java)
                projectsDao.executeRaw("ALTER TABLE projects ADD COLUMN notes VARCHAR;")
            }
            if (oldVersion < 21) {
                val settingsDao: Dao<Settings, Int> = getDao(Settings::class.java)
                // Existing settings rows take 900 and 0 from these column defaults.
                settingsDao.executeRaw("ALTER TABLE settings ADD COLUMN addLoadAlertTimer INTEGER DEFAULT 900;")
                settingsDao.executeRaw("ALTER TABLE settings ADD COLUMN addLoadAlertTimer_enabled INTEGER DEFAULT 0;") // disabled by default
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Can't upgrade database.", e)
        }
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        if (!db.isReadOnly) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    companion object {
        private const val TAG: String = "DatabaseHelper"
        private const val DATABASE_NAME: String = "torrovik.timeclock.db"
        private const val DATABASE_VERSION: Int = 21
        private const val BUFFER = 2048
        const val MIN_TIME_ENTRIES_COUNT_TO_BACKUP_DB: Int = 10
        /**
         * copyDbFileToExternalStorage prunes only when more than this many backups exist.
         */
        private const val MAX_NUMBER_OF_BACKUP_DB_FILES: Int = 10

        /**
         * Reified wrapper that derives the class from T and passes the DAO and backup list to
         * importingBoilerplate.
         */
        @Throws(Exception::class)
        inline fun <reified T : Any> importClass(helper: DatabaseHelper, backups: List<File>) {
            val clazz: Class<T> = T::class.java
            val dao: Dao<T, Int>? = helper.getDao(clazz)

            importingBoilerplate(helper, dao!!, clazz, backups)
        }

        /**
         * Looks up the file by dao.dataClass. clazz is used only in the log line. Rows are read
         * through readFile's class allowlist and cast unchecked to T. createOrUpdate inserts rows
         * whose id is absent and updates rows whose id exists, so a repeated id in one file ends
         * with its last row. The first SQLException stops the loop and leaves the rows already
         * written in place.
         */
        @Throws(Exception::class)
        fun <T, E> importingBoilerplate(
            helper: DatabaseHelper,
            dao: Dao<T, E>,
            clazz: Class<T>,
            files: List<File>
        ) {
            Log.v(TAG, "Inserting into " + clazz.getSimpleName())
            val fileContents = helper.readFile(
                helper.findFile(dao.dataClass, files)
            ) as List<T>
            for (item: T in fileContents) {
                try {
                    dao.createOrUpdate(item)
                } catch (e: SQLException) {
                    e.printStackTrace()
                    throw e
                }
            }
        }
    }
}
