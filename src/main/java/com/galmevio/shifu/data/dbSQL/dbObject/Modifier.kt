package com.galmevio.shifu.data.dbSQL.dbObject

/** A modifier stored with a basket row; groupId is null for a plain modifier. */
class Modifier(val modifierId: String, val groupId: String?, val amount: Int)
