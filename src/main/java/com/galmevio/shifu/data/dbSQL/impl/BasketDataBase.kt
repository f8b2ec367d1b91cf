/*
 * Keeps basket lines in a SQLite table whose key is built from the product id, its discount,
 * promotion and program fields and its chosen modifiers, so one product with different modifier
 * choices takes separate rows. save inserts or overwrites a line, storing its count and its
 * modifiers as Gson JSON. delete removes the row whose key the product produces now, clear empties
 * the table, and productList reads every line back in rowid order.
 */
package com.galmevio.shifu.data.dbSQL.impl

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galmevio.shifu.data.dbSQL.dbObject.Modifier
import com.galmevio.shifu.domain.model.shifu.Product
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The basket kept on the device: one row per basket line, with its chosen modifiers. */
class BasketDataBase(context: Context) : SQLiteOpenHelper(context, "basket.db", null, 1) {

    class BasketItem(val id: String, val modifiers: List<Modifier>, val count: Int)

    private val gson = Gson()
    private val modifiersType = object : TypeToken<List<Modifier>>() {}.type

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE basket (row_key TEXT PRIMARY KEY, product_id TEXT NOT NULL, count INTEGER NOT NULL, modifiers TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Runs a fresh query on every read and closes the cursor through use. Columns come back as 0
     * product_id, 1 count and 2 modifiers, which is why the BasketItem arguments take indexes 0,
     * 2, 1.
     */
    val productList: List<BasketItem>
        get() = readableDatabase.rawQuery("SELECT product_id, count, modifiers FROM basket ORDER BY rowid", null).use { c ->
            generateSequence { if (c.moveToNext()) BasketItem(c.getString(0), gson.fromJson(c.getString(2), modifiersType), c.getInt(1)) else null }.toList()
        }

    /**
     * A key match replaces the whole row. SQLite deletes the old row and inserts a new one with a
     * new rowid, so a changed line moves to the end of productList.
     */
    fun save(product: Product) {
        val values = ContentValues().apply {
            put("row_key", key(product))
            put("product_id", product.id)
            put("count", product.amount)
            put("modifiers", gson.toJson(modifiers(product)))
        }
        writableDatabase.insertWithOnConflict("basket", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The key is recomputed from the product's current state. If its modifiers or flags have
     * changed since save, no row matches and nothing is deleted.
     */
    fun delete(product: Product) {
        writableDatabase.delete("basket", "row_key = ?", arrayOf(key(product)))
    }

    fun clear() {
        writableDatabase.delete("basket", null, null)
    }

    /**
     * Modifiers with amount 0 are dropped, so they affect neither the stored JSON nor the key.
     * Plain modifiers come first with a null groupId, followed by each group's modifiers carrying
     * the group id.
     */
    private fun modifiers(product: Product): List<Modifier> =
            product.modifiers.filter { it.amount > 0 }.map { Modifier(it.modifierId, null, it.amount) } +
                    product.groupModifiers.flatMap { group ->
                        group.modifiers.filter { it.amount > 0 }.map { Modifier(it.modifierId, group.modifierId, it.amount) }
                    }

    /**
     * Parts use toString, so null becomes "null". For example, id p1, a discount flag printing
     * false, no promotion or program, and modifier m1 ×2 in group g1 give
     * "p1|false|null|null|g1/m1x2"; several modifiers are joined with ", ".
     */
    private fun key(product: Product) = listOf(product.id, product.isDiscount, product.promotionId, product.programId,
            modifiers(product).joinToString { "${it.groupId}/${it.modifierId}x${it.amount}" }).joinToString("|")
}
