/*
 * Opens the app's stack database, first copying the bundled asset of the same name into the app's
 * database directory when no file is there yet. The getReadableDatabase override decides whether
 * to copy; copyDatabase overwrites the file with the asset's bytes and then opens it through the
 * parent. The lifecycle callbacks do nothing, so the tables come only from the copied file.
 */
package com.zalnetor.todock.stack.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream

class StackDbHelper (
    private val context: Context
) : SQLiteOpenHelper(context, DB_NAME, null, DATABASE_VERSION) {

    private var dbPath: File = context.getDatabasePath(DB_NAME)

    fun copyDatabase(): SQLiteDatabase {

        //コピー先がなければフォルダを作成
        if (!dbPath.exists()) {
            val dirPath = dbPath.parent!!
            val dir = File(dirPath)
            if (!dir.exists()) {
                //ディレクトリ作成
                dir.mkdirs()
            }
            //ファイル作成
            dbPath.createNewFile()
        }

        //assets/stack.dbを読み出す
        context.assets.open(DB_NAME).use { inStream ->
            //コピー先
            FileOutputStream(dbPath, false).use { outStream ->
                //コピーする
                inStream.copyTo(outStream)
            }
        }

        //do not this function recursion
        return super.getReadableDatabase()
    }

    override fun getReadableDatabase(): SQLiteDatabase {
        var db: SQLiteDatabase? = null
        val dbPathStr = dbPath.canonicalPath
        // An empty canonical path also forces a copy. Otherwise an existing file is opened as is
        // and never overwritten here.
        if (0 == dbPathStr.length) {
            db = copyDatabase()
        } else {
            if (!dbPath.exists()) {
                db = copyDatabase()
            } else {
                db = super.getReadableDatabase()
            }
        }
        return db
    }

    override fun onCreate(db: SQLiteDatabase) { }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) { }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        const val DATABASE_VERSION = 1
        const val DB_NAME = "stack.db"
    }
}
