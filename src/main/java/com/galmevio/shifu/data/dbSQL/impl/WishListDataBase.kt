/*
 * Stores wished-for product ids in a one-column SQLite table. addProduct and removeProductFromDB
 * change it, and productList reads the ids back in insertion order.
 */
package com.galmevio.shifu.data.dbSQL.impl

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galmevio.shifu.domain.model.shifu.Product

/** The ids of the products the user wishes for. */
class WishListDataBase(context: Context) : SQLiteOpenHelper(context, "wishlist.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE wishlist (product_id TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    val productList: List<String>
        get() = readableDatabase.rawQuery("SELECT product_id FROM wishlist ORDER BY rowid", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    /**
     * With CONFLICT_IGNORE, adding an id that is already stored does nothing and keeps its
     * original position.
     */
    fun addProduct(product: Product) {
        writableDatabase.insertWithOnConflict("wishlist", null, ContentValues().apply { put("product_id", product.id) },
                SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * Removing an id that is not stored deletes no rows and raises no error.
     */
    fun removeProductFromDB(product: Product) {
        writableDatabase.delete("wishlist", "product_id = ?", arrayOf(product.id))
    }
}
